/*
 * Checks the naming events of the in-memory context by registering listeners at several names and
 * scopes, changing bindings, and comparing a short text log for each listener. Rec fails the test
 * on any exception event. While building its log, Rec checks that every event comes from an
 * EventContext, that an added event has no old binding and a removed one no new binding, and that
 * a change event carries the same name on both sides. Ns collects namespace events and Ch collects
 * object-change events.
 */
package net.lorrerel.common.jndi.spi.memory;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.NamingListener;
import javax.naming.event.ObjectChangeListener;

import org.junit.jupiter.api.Test;

class MemoryContextEventTest {

    abstract static class Rec implements NamingListener {
        final List<NamingEvent> events = new ArrayList<>();

        @Override
        public void namingExceptionThrown(NamingExceptionEvent e) {
            fail(e.getException());
        }

        /** "+name=value" for added, "-name=value" for removed, "~name" for changed. */
        List<String> log() {
            List<String> out = new ArrayList<>();
            for (NamingEvent e : events) {
                assertInstanceOf(EventContext.class, e.getSource());
                Binding nb = e.getNewBinding();
                Binding ob = e.getOldBinding();
                if (e.getType() == NamingEvent.OBJECT_ADDED) {
                    assertNull(ob);
                    out.add("+" + nb.getName() + "=" + nb.getObject());
                } else if (e.getType() == NamingEvent.OBJECT_REMOVED) {
                    assertNull(nb);
                    out.add("-" + ob.getName() + "=" + ob.getObject());
                } else {
                    assertEquals(NamingEvent.OBJECT_CHANGED, e.getType());
                    assertEquals(nb.getName(), ob.getName());
                    out.add("~" + nb.getName());
                }
            }
            return out;
        }
    }

    static class Ns extends Rec implements NamespaceChangeListener {
        public void objectAdded(NamingEvent e) { events.add(e); }
        public void objectRemoved(NamingEvent e) { events.add(e); }
        public void objectRenamed(NamingEvent e) { events.add(e); }
    }

    static class Ch extends Rec implements ObjectChangeListener {
        public void objectChanged(NamingEvent e) { events.add(e); }
    }

    @Test
    void namespaceEventsFollowScopeWithRelativeNames() throws NamingException {
        Context ctx = MemoryContextTest.newContext();
        EventContext root = (EventContext) ctx.lookup("");
        Ns sub = new Ns();
        Ns one = new Ns();
        Ns obj = new Ns();
        Ns inB = new Ns();
        Ns inA = new Ns();
        // Registered before "a" exists, so the root listeners also see "a" being created, logged
        // as "+a=a" because a subcontext prints as its full name.
        root.addNamingListener("", EventContext.SUBTREE_SCOPE, sub);
        root.addNamingListener("", EventContext.ONELEVEL_SCOPE, one);
        // An object-scope listener can be placed on a name that is not yet bound and still
        // receives that name's events.
        root.addNamingListener("a.b.x", EventContext.OBJECT_SCOPE, obj);
        ((EventContext) ctx.createSubcontext("a")).addNamingListener("", EventContext.SUBTREE_SCOPE, inA);
        // One composite component holding dots, as an initial context passes it.
        EventContext b = (EventContext) ctx.createSubcontext(new CompositeName("a.b"));
        b.addNamingListener("", EventContext.ONELEVEL_SCOPE, inB);
        // bind shows as an addition, rebind as a removal followed by an addition rather than a
        // change, and unbind as a removal.
        ctx.bind("a.b.x", 1);
        ctx.rebind("a.b.x", 2);
        ctx.unbind("a.b.x");
        ctx.bind("a.y", 3);
        assertEquals(List.of("+a=a", "+a.b=a.b", "+a.b.x=1", "-a.b.x=1", "+a.b.x=2", "-a.b.x=2",
                "+a.y=3"), sub.log());
        // One-level scope at the root sees only its direct child "a", not names further down.
        assertEquals(List.of("+a=a"), one.log());
        // Names are relative to the context the listener was added to, here "a".
        assertEquals(List.of("+b=a.b", "+b.x=1", "-b.x=1", "+b.x=2", "-b.x=2", "+y=3"), inA.log());
        assertEquals(List.of("+a.b.x=1", "-a.b.x=1", "+a.b.x=2", "-a.b.x=2"), obj.log());
        assertEquals(List.of("+x=1", "-x=1", "+x=2", "-x=2"), inB.log());
        // The event source is the very context object the listener was added through.
        assertSame(b, inB.events.get(0).getSource());
    }

    @Test
    void changeEventsReachTheTargetUntilListenersAreRemoved() throws NamingException {
        Context ctx = MemoryContextTest.newContext();
        ctx.createSubcontext("a");
        ctx.createSubcontext("a.b");
        EventContext root = (EventContext) ctx.lookup("");
        Ch ch = new Ch();
        Ns ns = new Ns();
        root.addNamingListener("a.b", EventContext.OBJECT_SCOPE, ch);
        root.addNamingListener("", EventContext.SUBTREE_SCOPE, ns);
        ctx.bind("a.b.x", 1);
        ctx.bind("a.y", 2);
        // For an object-scope listener, binding inside a.b counts as a change of a.b itself, while
        // a.y, outside it, gives nothing.
        assertEquals(List.of("~a.b"), ch.log());
        assertSame(ctx.lookup("a.b"), ch.events.get(0).getNewBinding().getObject());
        assertEquals(List.of("+a.b.x=1", "+a.y=2"), ns.log());
        // Each listener is removed through a different view: ch through root, and ns through a
        // fresh lookup of the root, which must still find it.
        root.removeNamingListener(ch);
        ((EventContext) ctx.lookup("")).removeNamingListener(ns);
        ctx.unbind("a.b.x");
        // Neither removed listener hears the unbind.
        assertEquals(1, ch.events.size());
        assertEquals(2, ns.events.size());
    }
}
