package net.lorrerel.common.jndi.spi.memory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.Binding;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingListener;
import javax.naming.event.ObjectChangeListener;

/**
 * The naming listeners of one context, each with its target and scope. Names are dot-separated
 * and relative to that context.
 */
public class MemoryContextEventModel {

    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    public void addNamingListener(String target, int scope, NamingListener l) {
        registrations.add(new Registration(target, scope, l));
    }

    /**
     * Removes every registration of the listener.
     */
    public void removeNamingListener(NamingListener l) {
        registrations.removeIf(r -> r.listener == l);
    }

    /**
     * Returns whether any registered listener is an instance of {@code type}.
     */
    public boolean hasListeners(Class<? extends NamingListener> type) {
        for (Registration r : registrations) {
            if (type.isInstance(r.listener)) {
                return true;
            }
        }
        return false;
    }

    public void fireObjectAdded(EventContext source, String name, Object obj) {
        fire(NamespaceChangeListener.class, name,
                new NamingEvent(source, NamingEvent.OBJECT_ADDED, new Binding(name, obj), null, null));
    }

    public void fireObjectRemoved(EventContext source, String name, Object obj) {
        fire(NamespaceChangeListener.class, name,
                new NamingEvent(source, NamingEvent.OBJECT_REMOVED, null, new Binding(name, obj), null));
    }

    public void fireObjectChanged(EventContext source, String name, Object obj) {
        fire(ObjectChangeListener.class, name,
                new NamingEvent(source, NamingEvent.OBJECT_CHANGED, new Binding(name, obj), new Binding(name, obj), null));
    }

    /**
     * Dispatches the event to every listener of the type whose target and scope cover the name.
     */
    private void fire(Class<? extends NamingListener> type, String name, NamingEvent event) {
        for (Registration r : registrations) {
            if (type.isInstance(r.listener) && r.covers(name)) {
                event.dispatch(r.listener);
            }
        }
    }

    private static class Registration {
        private final String target;
        private final int scope;
        private final NamingListener listener;

        Registration(String target, int scope, NamingListener listener) {
            this.target = target;
            this.scope = scope;
            this.listener = listener;
        }

        /**
         * OBJECT_SCOPE covers the target itself, ONELEVEL_SCOPE the names one component below it,
         * SUBTREE_SCOPE the target and everything below it. The empty target is the context.
         */
        boolean covers(String name) {
            if (name.equals(target)) {
                return scope != EventContext.ONELEVEL_SCOPE;
            }
            String prefix = target.isEmpty() ? "" : target + ".";
            if (!name.startsWith(prefix) || name.length() == prefix.length()) {
                return false;
            }
            return scope == EventContext.SUBTREE_SCOPE
                    || (scope == EventContext.ONELEVEL_SCOPE && name.indexOf('.', prefix.length()) < 0);
        }
    }
}
