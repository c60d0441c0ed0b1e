package net.lorrerel.common.jndi.spi.memory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.event.EventContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingListener;
import javax.naming.event.ObjectChangeListener;
import javax.naming.spi.NamingManager;

import net.lorrerel.common.jndi.SingletonName;

/**
 * In-memory context implemenation.
 */
public class MemoryContext implements EventContext {
    
    /**
     * A single parser is shared by every context, so all contexts split names the same way.
     */
    private static final NameParser parser = new MemoryContextNameParser();

    /**
     * Map from names to bindings. Insertion order is preserved.
     */
    private final Map<String, Object> bindings;

    /**
     * Parent context of this context. If <code>null</code>, this is the root
     * context. 
     */
    private final MemoryContext parent;

    /**
     * Name of this context in its parent's {@link #bindings}.
     */
    private final String contextName;
    
    /**
     * Bind environment.
     */
    private Hashtable environment;    

    /**
     * Model for all event-related methods.
     */
    private final MemoryContextEventModel eventModel;
    
    /**
     * Indicates whether this object owns its {@link #environment} (i.e. clone the
     * environment if it's going to be modified).
     */
    private boolean ownsEnvironment;


    //-----------------------------------------------------------------------
    // Instance creation
    //-----------------------------------------------------------------------

    /**
     * Creates a new memory context.
     * 
     * @param parent Link to the parent context
     * @param contextName Name of this context in the parent context's bindings
     * @param environment The environment for the new obejct
     * @param ownsEnvironment Flag to indicate if the new object owns the {@link #environment}
     */
    MemoryContext(
            MemoryContext parent,
            String contextName,
            Hashtable environment,
            boolean ownsEnvironment
    ) {
        // Each context built this way gets its own empty bindings map and its own listener model.
        // Only the empty-name lookup view shares them.
        this(parent, contextName, environment, ownsEnvironment, new LinkedHashMap<String, Object>(), new MemoryContextEventModel());
    }
    
    /**
     * Creates a new memory context.
     * 
     * @param parent Link to the parent context
     * @param contextName Name of this context in the parent context's bindings
     * @param environment The environment for the new obejct
     * @param ownsEnvironment Flag to indicate if the new object owns the {@link #environment}
     * @param bindings The bindings of this context object
     * @param eventModel The model of all the event-related methods in EventContext
     */
    MemoryContext(
            MemoryContext parent,
            String contextName,
            Hashtable environment,
            boolean ownsEnvironment,
            Map<String, Object> bindings,
            MemoryContextEventModel eventModel
    ) {
        // Rejecting a null bindings map here means no later map access needs a null check.
        if (MemoryContext.parser == null || bindings == null) {
            // This shouldn't happen
            throw new NullPointerException();
        }
        this.parent = parent;
        this.contextName = contextName;
        this.bindings = bindings;
        this.ownsEnvironment = ownsEnvironment;
        this.environment = environment;
        this.eventModel = eventModel;
    }


    //-----------------------------------------------------------------------
    // Environment manipulation
    //-----------------------------------------------------------------------
    @Override
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // The environment is copied first if it is shared, so the parent or sibling views never
        // see the change. The previous value, or null, is returned.
        return getOwnEnvironment().put(propName, propVal);
    }
    
    @Override
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        // Callers get a copy, so editing the returned table never alters this context.
        return (Hashtable) environment.clone();
    }
    
    @Override
    public Object removeFromEnvironment(String propName) throws NamingException {
        // Clone a shared environment first because it may be used by other objects
        return getOwnEnvironment().remove(propName);
    }
    
    /**
     * Ensures that this object owns {@link #environment} (i.e. creating a new
     * copy if the object doesn't own it).
     */
    private Hashtable getOwnEnvironment() {
        // Copy-on-write. Until the first write, a non-owning context shares the creator's table
        // and sees the creator's in-place changes. After the first write it has its own copy and
        // later writes go straight in.
        if (!ownsEnvironment) {
            environment = (Hashtable) environment.clone();
            ownsEnvironment = true;
        }
        return environment;
    }

    //-----------------------------------------------------------------------
    // Binding management
    //-----------------------------------------------------------------------
    
    @Override
    public Object lookup(String name) throws NamingException {
        return lookup(createName(name));
    }

    @Override
    public Object lookup(Name name) throws NamingException {

        // If the name is empty, return a new context instance that points to this
        // instance
        if (name.isEmpty()) {
            // The view shares the bindings map, event model, parent and name, so binds and
            // listeners made through it act on this context. It does not own the environment, so
            // environment edits made through it stay local.
            return new MemoryContext(parent, contextName, environment, false, bindings, getEventModel());
        }

        // Parse the name
        Name parsedName = parseName(name);
        
        // If there's only one component
        if (parsedName.size() == 1) {
            // Links and references are resolved. A null after resolution is reported as unbound.
            Object result = getBinding(parsedName.get(0), true, true);
            if (result == null) {
                throw new NameNotFoundException(name + " not found");
            }
            return result;
        }
        
        // If there are more than one components, lookup the first component, and use
        // that as the context for the next component
        Context context = lookupSingleContext(parsedName.get(0));
        // The remaining components go through the child's own lookup, so each level consumes one
        // component and applies its own link and reference handling.
        try {
            // Pass the rest of the name into the next context
            return context.lookup(parsedName.getSuffix(1));
        } finally {
           context.close();
        }
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
        bind(createName(name), obj);
    }

    @Override
    public void bind(Name name, Object obj) throws NamingException {
        
        if (obj == null) {
            throw new NullPointerException("obj");
        }
        
        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot bind empty name");
        }

        Name parsedName = parseName(name);
        
        if (parsedName.size() == 1) {

            // Only one component, bind in this context
            String bindingName = parsedName.get(0);
            // The raw stored value is checked, so any existing entry blocks bind, including a
            // link. Replacing an entry is left to rebind.
            if (bindings.get(bindingName) != null) {
                throw new NameAlreadyBoundException(name + " is already bound");
            }
            putBinding(bindingName, obj);
        } else {
            
            // More than one component, get the parent context
            Context context = lookupContext(getPrefix(parsedName));
            try {
                // Pass the prefix-stripped version of the name
                context.bind(getAtomicName(parsedName), obj);
            } finally {
                context.close();
            }            
            
        }
    }
    
    @Override
    public void rebind(String name, Object obj) throws NamingException {
        rebind(createName(name), obj);
    }
    
    @Override
    public void rebind(Name name, Object obj) throws NamingException {
        
        if (obj == null) {
            throw new NullPointerException("obj");
        }
        
        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot destroy empty name");
        }

        Name parsedName = parseName(name);
        
        if (parsedName.size() == 1) {
            
            // Only one component, bind in this context
            String bindingName = parsedName.get(0);
            
            // Fire a removal event for the old binding
            Object oldBinding = getBinding(bindingName, false, false);
            
            // The unresolved stored value is reported as removed before the new one is put.
            // Listeners therefore see a removed event followed by an added event and a changed
            // event.
            if (oldBinding != null) {
                fireObjectRemoved(bindingName, oldBinding);
            }
            
            putBinding(bindingName, obj);  
            
        } else {

            // More than one component, get the parent context
            Context context = lookupContext(getPrefix(parsedName));
            try {
                // Pass the prefix-stripped version of the name
                context.rebind(getAtomicName(parsedName), obj);
            } finally {
                context.close();
            }            
            
        }

    }
    
    @Override
    public void unbind(String name) throws NamingException {
        unbind(createName(name));
    }
    
    @Override
    public void unbind(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot destroy empty name");
        }
        Name parsedName = parseName(name);
        
        if (parsedName.size() == 1) {
            // Remove binding from this context
            String bindingName = parsedName.get(0);
            // Unbinding a name that is not bound does nothing: no exception and no event.
            Object obj = getBinding(bindingName, false, false);
            if (obj != null) {                    
                removeBinding(bindingName, obj);
            }
        } else {
            // Remove binding from child context
            Context context = lookupContext(getPrefix(parsedName));
            try {
                // Pass the prefix-stripped version of the name
                context.unbind(getAtomicName(parsedName));
            } finally {
                context.close();
            }            
        }
    }
    
    @Override
    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(createName(name));
    }
    
    @Override
    public Context createSubcontext(Name name) throws NamingException {
        if (name.isEmpty()) {
            throw new InvalidNameException("Can't bind empty name");
        }

        name = parseName(name);
        if (name.size() == 1) {
            String atomicName = getAtomicName(name);
            // The child points to this context as its parent, and shares this environment without
            // owning it.
            Context subContext = createChild(atomicName);
            // bind fails with NameAlreadyBoundException if the name is taken. It also runs
            // getStateToBind and fires the add and change events for the new child.
            bind(atomicName, subContext);
            return subContext;
        } else {
            Context ctx = lookupContext(getPrefix(name));
            return ctx.createSubcontext(getAtomicName(name));
        }
    }
    
    /**
     * Factory method for the subcontext.
     * 
     * @param name Name of the newly created context
     * @return Newly created context
     */
    private MemoryContext createChild(String name) {
        return new MemoryContext(this, name, environment, false);
    }
    
    @Override
    public void destroySubcontext(String name) throws NamingException {
        destroySubcontext(createName(name));
    }
    
    @Override
    public void destroySubcontext(Name name) throws NamingException {

        if (name.isEmpty()) {
            throw new InvalidNameException("Cannot destroy empty name");
        }

        Name parsedName = parseName(name);

        if (parsedName.size() == 1) {
            // Only one component, destroy in this context
            
            String bindingName = parsedName.get(0);
            
            Object obj = getBinding(bindingName, false, false);
            if (obj != null) {
                
                if (!(obj instanceof Context)) {
                    throw new NotContextException(bindingName + " isn't a context");
                }
                
                Context context = (Context) obj;
                // Only an empty context can be removed. A missing name is silently ignored, as in
                // unbind.
                if (context.list("").hasMore()) {
                    throw new ContextNotEmptyException(name + " isn't empty");
                }
                removeBinding(bindingName, context);
            }
        } else {
            // More than one component, get the parent context
            Context context = lookupContext(getPrefix(parsedName));
            try {
                // Pass the prefix-stripped version of the name
                context.destroySubcontext(getAtomicName(parsedName));
            } finally {
                context.close();
            }            
        }
    }
    
    @Override
    public void rename(String oldName, String newName) throws NamingException {
        rename(createName(oldName), createName(newName));
    }
    
    @Override
    public void rename(Name oldName, Name newName) throws NamingException {

        if (oldName.isEmpty() || newName.isEmpty()) {
            throw new InvalidNameException("Empty binding not supported");
        }

        // Parse names
        Name parsedOldName = parseName(oldName);
        Name parsedNewName = parseName(newName);
        
        // Find old and new contexts
        Context oldContext = null;
        Context newContext = null;
        try {

            // For a one-component name this context is used directly. close() does nothing here,
            // so the finally block does not harm it.
            if (parsedOldName.size() == 1) {
                oldContext = this;
            } else {
                oldContext = lookupContext(getPrefix(parsedOldName));
            }

            if (parsedNewName.size() == 1) {
                newContext = this;
            } else {
                newContext = lookupContext(getPrefix(parsedNewName));
            }

            // Transfer binding
                        
            // Extract the atomic names
            String oldAtomicName = getAtomicName(parsedOldName);
            String newAtomicName = getAtomicName(parsedNewName);
                                        
            // Look up the old object and bind 
            Object boundObject = oldContext.lookupLink(oldAtomicName);
            // Binding before unbinding means that if the new name is taken, bind throws and the
            // old binding stays in place.
            newContext.bind(newAtomicName, boundObject);
            oldContext.unbind(oldAtomicName);
        } finally {
            if (oldContext != null) {
                oldContext.close();
            }
            if (newContext != null) {
                newContext.close();
            }
        }
    }
    
    @Override
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        return list(createName(name));
    }
    
    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        if (name.isEmpty()) {
            // Returns list of currently bound names
            return new NameIterator(new ArrayList<>(bindings.keySet()));
        } else {
            Context context = lookupContext(name);
            try {
                // The enumeration is returned after the context is closed. This works here because
                // close() does nothing.
                return context.list("");
            } finally {
                context.close();
            }
        }
    }
    
    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        return listBindings(createName(name));
    }
    
    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        if (name.isEmpty()) {
            // Returns list of currently bound names
            return new BindingIterator(new ArrayList<>(bindings.keySet()));
        } else {
            Context context = lookupContext(name);
            try {
                return context.listBindings("");
            } finally {
                context.close();
            }
        }
    }
    
    @Override
    public Object lookupLink(String name) throws NamingException {
        return lookupLink(createName(name));
    }
    
    @Override
    public Object lookupLink(Name name) throws NamingException {

        if (name.isEmpty()) {
            throw new InvalidNameException("Can't bind empty name");
        }

        Name parsedName = parseName(name);

        if (parsedName.size() == 1) {
            // Links are returned as stored, but references are still resolved.
            Object result = getBinding(parsedName.get(0), false, true);
            if (result == null) {
                throw new NameNotFoundException(name + " not found");
            }
            return result;
        } else {
            Context context = lookupContext(getPrefix(parsedName));
            try {
                // Pass the prefix-stripped version of the name
                return context.lookupLink(getAtomicName(parsedName));
            } finally {
                context.close();
            }            
        }
    }
    
    @Override
    public void close() throws NamingException {
        // Nothing to do
    }
    
    //-----------------------------------------------------------------------
    // Name manipulation
    //-----------------------------------------------------------------------
    
    @Override
    public String getNameInNamespace() throws NamingException {
        // The root context, which has no parent, has the empty name.
        if (parent == null) {
            return "";
        }

        Name name = getParser().parse("");
        name.add(contextName);
        MemoryContext ancestor = parent;
        // The walk stops at the root, whose contextName is null. For context "b" under "a" under
        // the root, the components are ["a", "b"].
        while (ancestor != null && ancestor.contextName != null) {
            name.add(0, ancestor.contextName);
            ancestor = ancestor.parent;
        }
        return name.toString();
    }
    
    @Override
    public Name composeName(Name name, Name prefix) throws NamingException {
        
        // An empty side returns the other side unchanged and unparsed.
        if (name.isEmpty()) {
            return prefix;
        }
        if (prefix.isEmpty()) {
            return name;
        }
        
        name = parseName(name);
        prefix = parseName(prefix);

        // Only compound names of this namespace are combined. A name the parser returns as
        // composite means federation, which is refused.
        if (name instanceof CompositeName || prefix instanceof CompositeName) {
            throw new OperationNotSupportedException("Doesn't support federation");
        }

        Name result = (Name) prefix.clone();
        result.addAll(name);
        // The combined name is wrapped as one composite component. For example, prefix "a" and
        // name "b.c" give the single component "a.b.c".
        return new CompositeName().add(result.toString());
    }
    
    @Override
    public String composeName(String name, String prefix) throws NamingException {
        return composeName(createName(name), createName(prefix)).toString();
    }
    
    @Override
    public NameParser getNameParser(Name name) throws NamingException {
        return getParser();
    }
    
    @Override
    public NameParser getNameParser(String name) throws NamingException {
        return getNameParser(createName(name));
    }
    

    //-----------------------------------------------------------------------
    // Event management
    //-----------------------------------------------------------------------
    
    @Override
    public void addNamingListener(Name target, int scope, NamingListener l) throws NamingException {
        // Listeners are keyed by the string form of the name.
        addNamingListener(target.toString(), scope, l);
    }
    
    @Override
    public void addNamingListener(String target, int scope, NamingListener l) throws NamingException {
        getEventModel().addNamingListener(target, scope, l);
    }

    @Override
    public boolean targetMustExist() {
        // Listeners may be registered for names that are not bound yet.
        return false;
    }
    
    @Override
    public void removeNamingListener(NamingListener l) {
        getEventModel().removeNamingListener(l);
    }

    /**
     * Returns the event model for this context.
     * 
     * @return Event model of this context
     */
    private MemoryContextEventModel getEventModel() {
        return eventModel;
    }
    
    //-----------------------------------------------------------------------
    // Misc
    //-----------------------------------------------------------------------

    @Override
    public String toString() {
        try {
            return getNameInNamespace();
        } catch (NamingException ex) {
            return "ERROR: " + ex;
        }
    }

    //-----------------------------------------------------------------------
    // Helpers
    //-----------------------------------------------------------------------


    /**
     * Parses a Java name (i.e. dot-separated) into a {@link Name} object.
     * @param name Name to be parsed
     * @return Parsed name
     */
    private Name createName(String name) throws NamingException {
        return getParser().parse(name);
    }
    
    private static NameParser getParser() {
        return MemoryContext.parser;
    }
    
    /**
     * Parses a {@link Name} into this namespace's {@link Name}.
     */
    private Name parseName(Name name) throws NamingException {
        
        // A one-component CompositeName is re-split by this namespace's parser. For example,
        // composite "a.b" (one component) becomes ["a", "b"]. More components would mean
        // federation, so they are rejected.
        if (name instanceof CompositeName) {
            if (name.size() > 1) {
                throw new InvalidNameException(name.toString() + " has more components than namespace can handle");
            }
            return getParser().parse(name.get(0));
        }
        return name;
    }
    
    /**
     * Returns the last component in a non-empty name.
     */
    private String getAtomicName(Name name) {
        // Precondition: the name is non-empty. For "a.b.c" this returns "c".
        return name.get(name.size() - 1);
    }
    
    private Name getPrefix(Name name) {
        // All components except the last. For "a.b.c" this returns "a.b".
        return name.getPrefix(name.size() - 1);
    }

    /**
     * Looks up the name and ensure it's a {@link Context}.
     */
    private Context lookupContext(Name name) throws NamingException {
        // The full lookup is used, so links and references along the path are resolved before the
        // type check.
        Object context = lookup(name);
        if (!(context instanceof Context)) {
            throw new NotContextException(name + " not a context");
        }
        return (Context) context;
    }
    
    /**
     * Looks up the binding with the given name in the current context and
     * ensure it's a context.
     */
    private Context lookupSingleContext(String name) throws NamingException {
        // Only the first component is resolved here, and links and references are resolved before
        // the type check.
        Object context = getBinding(name, true, true);
        if (context == null) {
            throw new NameNotFoundException(name + " not found");
        }
        if (!(context instanceof Context)) {
            throw new NotContextException(name + " not a context");
        }
        return (Context) context;
    }

    private String getBindingClassName(String name) throws NamingException {
        // The raw map is read so an unbound name gives NameNotFoundException.
        Object binding = bindings.get(name);
        if (binding == null) {
            throw new NameNotFoundException(name + " not bound");
        } else if (binding instanceof Reference && !(binding instanceof LinkRef)) {
            Reference ref = (Reference) binding;
            return ref.getClassName();
        } else {
            return getBinding(name, true, true).getClass().getName();
        }
    }
    
    /**
     * Returns the value of binding with the given name, optionally resolve link
     * and references. Possible value are (resolveLink, resolveReference):
     * 
     * <ul>
     * <li>(true, *): Returns object to which link refers</li>
     * <li>(false, true): Returns object to which reference refers</li>
     * <li>(false, false): Returns the object itself</li>
     * </ul>
     * 
     * @param name Binding name
     * @param resolveLink <code>true</code> if link should be resolved
     * @param resolveReference <code>true</code> if reference should be resolved
     */
    private Object getBinding(String name, boolean resolveLink, boolean resolveReference) throws NamingException {
        // Look up name in bindings
        Object binding = bindings.get(name);
        
        // Resolve link
        if (resolveLink) {
            // Non-link values, including null, pass through unchanged.
            binding = resolveLink(binding);
        }
        
        // Resolve reference
        if (resolveReference) {
            try {
                // NamingManager hands back the object itself when no factory applies. Every
                // failure, unchecked ones included, is rethrown as a NamingException with the
                // original as root cause.
                binding = NamingManager.getObjectInstance(binding, new SingletonName(name), this, environment);
            } catch (Exception ex) {
                NamingException ne = new NamingException("getObjectInstance for " + name + " failed");
                ne.setRootCause(ex);
                throw ne;
            }
        }
        
        return binding;
    }

    /**
     * Resolves the link object by looking up the name specified by the link.
     * If the binding isn't a link, it's not resolved.
     * 
     * @param linkData Link object.
     * @return Object pointed to by the link
     */
    private Object resolveLink(Object linkData) throws NamingException {
        if (linkData instanceof LinkRef) {
            String link = ((LinkRef) linkData).getLinkName();
            
            // Those with leading dots are resolved with lookup
            if (link.startsWith(".")) {
                
                // Lookup the name
                return lookup(link.substring(1));
            } else {
                
                // Lookup the name in the initial context, the root of this tree
                MemoryContext root = this;
                while (root.parent != null) {
                    root = root.parent;
                }
                return root.lookup(link);
            }
        } else {
            return linkData;
        }
    }

    /**
     * Adds {@code object} to {@link #bindings} with key as {@code name}. Also
     * does the following:
     * <ol>
     * <li>Calls {@link NamingManager#getStateToBind} to get the binding object</li>
     * <li>Calls {@link #fireObjectAdded} and {@link #fireObjectChanged}</li>
     * </ol>
     * 
     * @param name Name of object to be added
     * @param object Binding object to be added
     */
    private void putBinding(String name, Object object) throws NamingException {
        // Get the state to be bound
        Object objectToBind = NamingManager.getStateToBind(object,
                new SingletonName(name), this, environment);
        // The state returned by getStateToBind is stored, not the object passed in, and that
        // stored state is what listeners receive. The map is updated before the events fire, so
        // listeners already see the new binding.
        bindings.put(name, objectToBind);
        fireObjectAdded(name, objectToBind);
        fireObjectChanged();
    }

    /**
     * Removes the {@code object} from the context with its key {@code name}
     * from the {@link #bindings}. Also fires event using {@link #fireObjectRemoved}
     * and {@link #fireObjectChanged}.
     * 
     * @param name Name of object to be removed
     * @param object Binding object to be removed
     */
    private void removeBinding(String name, Object object) throws NamingException {
        // The entry is removed before the events fire, so listeners see it already gone.
        bindings.remove(name);
        fireObjectRemoved(name, object);
        fireObjectChanged();
    }

    //-----------------------------------------------------------------------
    // Event model helpers.
    //-----------------------------------------------------------------------

    /**
     * Checks if there are any listeners of the {@code type} attached in any of
     * the parent contexts.
     * 
     * @param type Listener type to be checked
     * @return {@code true} if at least one listeners of {@code type} is
     *         registered for this context or its parents
     */
    private boolean hasListeners(Class<? extends NamingListener> type) {
        // Events are sent only if this context or some ancestor has a listener of that type. Views
        // from an empty-name lookup share the model, so they count too.
        MemoryContext ctx = this;
        boolean hasListeners = false;
        while (ctx != null) {
            if (ctx.getEventModel().hasListeners(type)) {
                hasListeners = true;
                break;
            }
            ctx = ctx.parent;
        }
        return hasListeners;
    }

    /**
     * Finds any listeners that has declared interest in {@code name} and all
     * its parent contexts, and fires object-added event.
     * 
     * @param name Name of added object
     * @param object New object bound to {@code name}
     */
    private void fireObjectAdded(String name, Object object) throws NamingException {
        if (hasListeners(NamespaceChangeListener.class)) {
            MemoryContext ctx = this;
            String fullName = name;
            while (ctx != null) {
                ctx.getEventModel().fireObjectAdded(ctx, fullName, object);
                // Each ancestor gets the name relative to itself. For "x" bound in "b" under "a":
                // "b" is told "x", "a" is told "b.x", and the root is told "a.b.x".
                fullName = ctx.contextName + "." + fullName;
                ctx = ctx.parent;
            }
        }
    }

    /**
     * Finds any listeners that has declared interest in {@code name} and all
     * its parent contexts, and fires object-removed event.
     * 
     * @param name Name of removed object
     * @param object Old object loosing its binding
     */
    private void fireObjectRemoved(String name, Object object) throws NamingException {
        if (hasListeners(NamespaceChangeListener.class)) {
            MemoryContext ctx = this;
            String fullName = name;
            while (ctx != null) {
                ctx.getEventModel().fireObjectRemoved(ctx, fullName, object);
                fullName = ctx.contextName + "." + fullName;
                ctx = ctx.parent;
            }
        }
    }
    
    /**
     * Finds any listeners that has declared interest on any of the name bound to
     * this context or its parent, and fires object-changed event.
     */
    private void fireObjectChanged() throws NamingException {
        if (hasListeners(ObjectChangeListener.class)) {
            MemoryContext ctx = this;
            // The changed object is always this context. Its name is "" to itself, "b" to its
            // parent and "a.b" to the grandparent.
            String fullName = "";
            while (ctx != null) {
                ctx.getEventModel().fireObjectChanged(ctx, fullName, this);
                if (fullName.length() == 0) {
                    fullName = ctx.contextName;                    
                } else {
                    fullName = ctx.contextName + "." + fullName;
                }
                ctx = ctx.parent;
            }
        }
    }
    
    //-----------------------------------------------------------------------
    // NamingEnumeration implementations
    //-----------------------------------------------------------------------

    private abstract class NameIteratorBase<T> implements NamingEnumeration<T> {
        /**
         * Wraps an iterator over the names.
         */
        protected final Iterator<String> iter;

        /**
         * The iterator is taken once, from the name snapshot supplied by the caller.
         */
        protected NameIteratorBase(Iterable<String> names) {
            this.iter = names.iterator();
        }

        @Override
        public void close() throws NamingException {
            // Nothing to do
        }

        @Override
        public boolean hasMore() throws NamingException {
            return hasMoreElements();
        }

        @Override
        public boolean hasMoreElements() {
            return iter.hasNext();
        }

        @Override
        public abstract T next() throws NamingException;

        @Override
        public T nextElement() {
            // nextElement cannot throw the checked NamingException, so it is wrapped in a
            // NoSuchElementException with the original as cause.
            try {
                return next();
            } catch (NamingException ex) {
                NoSuchElementException nsee = new NoSuchElementException(ex.getMessage());
                nsee.initCause(ex);
                throw nsee;
            }
        }
    }
    
    private class NameIterator extends NameIteratorBase<NameClassPair> {

        public NameIterator(Iterable<String> names) {
            super(names);
        }

        /**
         * Returns name-class pair of the next element.
         * 
         * @return Name-class pair
         */
        @Override
        public NameClassPair next() throws NamingException {
            String name = iter.next();
            String clazz = getBindingClassName(name);
            return new NameClassPair(name, clazz);
        }
    }

    private class BindingIterator extends NameIteratorBase<Binding> {

        public BindingIterator(Iterable<String> names) {
            super(names);
        }

        /**
         * Returns name-value pair of the next
         * element.
         */
        @Override
        public Binding next() throws NamingException {
            String name = iter.next();
            Object val = getBinding(name, true, true);
            return new Binding(name, val);
        }
    }

}
