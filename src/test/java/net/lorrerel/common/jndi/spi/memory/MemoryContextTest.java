/*
 * Tests the in-memory JNDI context reached through an InitialContext, whose names use dots between
 * components, as in "a.b.v". Covers binding, lookup from any level, rename across subcontexts,
 * listing in bind order, Reference and LinkRef resolution, destroying subcontexts, the naming
 * exceptions for bad names, and views that share bindings but keep their own environment.
 */
package net.lorrerel.common.jndi.spi.memory;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import org.junit.jupiter.api.Test;

class MemoryContextTest {

    /**
     * Several tests create "a" and never remove it, so each call is expected to start from an
     * empty namespace.
     */
    static Context newContext() throws NamingException {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, MemoryInitialContextFactory.class.getName());
        return new InitialContext(env);
    }

    /**
     * Must be public with a no-argument constructor, because the naming manager creates it by
     * class name from a Reference. It receives only the last name, so "a.r" yields "made:r".
     */
    public static class Factory implements ObjectFactory {
        @Override
        public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable<?, ?> env) {
            return "made:" + name;
        }
    }

    @Test
    void bindsLooksUpRebindsAndUnbindsDottedNames() throws NamingException {
        Context ctx = newContext();
        ctx.createSubcontext("a");
        Context b = ctx.createSubcontext("a.b");
        ctx.bind("a.b.v", 1);
        assertEquals(1, ctx.lookup("a.b.v"));
        assertEquals(1, b.lookup("v"));
        assertEquals(1, ((Context) ctx.lookup("a")).lookup("b.v"));
        // A CompositeName whose one component is "a.b.v" is split on the dots the same way as a
        // plain string.
        assertEquals(1, ctx.lookup(new CompositeName("a.b.v")));
        assertEquals("a.b", ((Context) ctx.lookup("a.b")).getNameInNamespace());
        ctx.rebind("a.b.v", 2);
        assertEquals(2, b.lookup("v"));
        ctx.unbind("a.b.v");
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("a.b.v"));
        // Unbinding a name that is no longer bound does not throw.
        ctx.unbind("a.b.v");
    }

    @Test
    void renamesAcrossContextsKeepingTheOldBindingOnFailure() throws NamingException {
        Context ctx = newContext();
        ctx.createSubcontext("a");
        ctx.createSubcontext("b");
        ctx.bind("a.v", "x");
        ctx.bind("b.taken", "t");
        ctx.rename("a.v", "b.w");
        assertEquals("x", ctx.lookup("b.w"));
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("a.v"));
        // A rename onto a bound name fails and leaves the source binding in place.
        assertThrows(NameAlreadyBoundException.class, () -> ctx.rename("b.w", "b.taken"));
        assertEquals("x", ctx.lookup("b.w"));
        assertThrows(NameNotFoundException.class, () -> ctx.rename("missing", "b.x"));
        assertThrows(NameNotFoundException.class, () -> ctx.lookupLink("missing"));
    }

    @Test
    void listsInOrderAndResolvesReferences() throws NamingException {
        Context ctx = newContext();
        ctx.createSubcontext("a");
        ctx.bind("a.s", "str");
        ctx.bind("a.r", new Reference("java.lang.CharSequence", Factory.class.getName(), null));
        ctx.createSubcontext("a.sub");
        // Entries come back in bind order, and a Reference reports its target class name rather
        // than Reference.
        assertEquals(List.of("s:java.lang.String", "r:java.lang.CharSequence",
                "sub:" + MemoryContext.class.getName()),
                Collections.list(ctx.list("a")).stream()
                        .map(p -> p.getName() + ":" + p.getClassName()).collect(Collectors.toList()));
        // listBindings resolves the Reference through Factory, and the subcontext prints as its
        // full name.
        assertEquals(List.of("s=str", "r=made:r", "sub=a.sub"),
                Collections.list(ctx.listBindings("a")).stream()
                        .map(b -> b.getName() + "=" + b.getObject()).collect(Collectors.toList()));
        assertEquals("made:r", ctx.lookup("a.r"));
    }

    @Test
    void resolvesRelativeAndAbsoluteLinks() throws NamingException {
        Context ctx = newContext();
        ctx.createSubcontext("x");
        ctx.createSubcontext("x.y");
        ctx.bind("x.y.z", 42);
        // A link without a leading dot is resolved from the root.
        ctx.bind("abs", new LinkRef("x.y.z"));
        assertEquals(42, ctx.lookup("abs"));
        ctx.createSubcontext("s");
        ctx.createSubcontext("s.a");
        ctx.bind("s.a.b", 1);
        // A leading dot makes the link relative to the context that holds it, so ".a.b" stored in
        // s means s.a.b.
        ctx.bind("s.rel", new LinkRef(".a.b"));
        ctx.bind("s.abs", new LinkRef("x.y.z"));
        assertEquals(1, ctx.lookup("s.rel"));
        assertEquals(42, ctx.lookup("s.abs"));
        // lookupLink returns the LinkRef itself, unresolved.
        assertEquals(new LinkRef(".a.b"), ctx.lookupLink("s.rel"));
        ctx.rename("abs", "s.moved");
        // Renaming moves the LinkRef unchanged.
        assertEquals(new LinkRef("x.y.z"), ctx.lookupLink("s.moved"));
    }

    @Test
    void destroysOnlyEmptySubcontexts() throws NamingException {
        Context ctx = newContext();
        ctx.createSubcontext("a");
        ctx.createSubcontext("a.b");
        ctx.bind("s", "str");
        // A subcontext can only be destroyed once it is empty, so a.b has to go first.
        assertThrows(ContextNotEmptyException.class, () -> ctx.destroySubcontext("a"));
        assertThrows(NotContextException.class, () -> ctx.destroySubcontext("s"));
        ctx.destroySubcontext("a.b");
        ctx.destroySubcontext("a");
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("a"));
    }

    @Test
    void reportsNamingErrors() throws NamingException {
        Context ctx = newContext();
        ctx.createSubcontext("a");
        ctx.bind("s", "str");
        assertThrows(NameAlreadyBoundException.class, () -> ctx.bind("s", "other"));
        assertThrows(NameAlreadyBoundException.class, () -> ctx.createSubcontext("a"));
        assertEquals("str", ctx.lookup("s"));
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("missing"));
        // A missing middle component gives NameNotFoundException; a middle component that is not a
        // context gives NotContextException.
        assertThrows(NameNotFoundException.class, () -> ctx.lookup("missing.x"));
        assertThrows(NotContextException.class, () -> ctx.lookup("s.x"));
        assertThrows(NotContextException.class, () -> ctx.bind("s.x", 1));
        assertThrows(InvalidNameException.class, () -> ctx.bind("", 1));
        // A composite name with two components, a and b, is refused; dotted names must arrive as
        // one component.
        assertThrows(InvalidNameException.class, () -> ctx.lookup(new CompositeName("a/b")));
    }

    @Test
    void lookupViewSharesBindingsButNotEnvironmentChanges() throws NamingException {
        Context ctx = newContext();
        // Looking up the empty name returns another context object over the same bindings.
        Context view = (Context) ctx.lookup("");
        // addToEnvironment returns the previous value, null here, and changes only this view's
        // environment.
        assertNull(view.addToEnvironment("k", "v"));
        assertEquals("v", view.getEnvironment().get("k"));
        assertNull(ctx.getEnvironment().get("k"));
        view.bind("shared", 1);
        assertEquals(1, ctx.lookup("shared"));
        // Names are joined with dots, the prefix first.
        assertEquals("a.b.c", view.composeName("b.c", "a"));
    }
}
