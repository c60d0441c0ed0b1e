/*
 * A single shared class loader whose parent is the loader of this class. It searches plugin code
 * only after normal parent delegation fails, checking the PluginLoader's own class loader first
 * and then each module's loader in turn. PluginLoader and its module list are fetched again on
 * every lookup, so modules present at lookup time are searched. Single-resource lookups stop at
 * the first hit, while findResources gathers matches from every loader.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import net.lorrerel.common.module.Module;

/**
 * A PluginClassLoader loads classes for plugins. This is really
 * just a chain of classloaders that goes to the plugin loader and all
 * of the modules loaded by the plugin loader.
 */
public class PluginClassLoader extends ClassLoader {

    private static PluginClassLoader instance;

    private PluginClassLoader(ClassLoader parent) {
        super(parent);
    }


    /**
     * The instance is created lazily; synchronization keeps two threads from each creating one.
     */
    public static synchronized PluginClassLoader getInstance() {
        if (instance == null) {
            instance = new PluginClassLoader(PluginClassLoader.class.getClassLoader());
        }
        return instance;
    }


    /**
     * ClassLoader.loadClass calls this only after the parent cannot find the class. The first
     * module that loads the name wins.
     */
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        PluginLoader pluginLoader = PluginLoader.getInstance();
        Class<?> clazz;
        try {
            clazz = pluginLoader.getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            for (Module module : pluginLoader.getModules()) {
                try {
                    ClassLoader loader = module.getClassLoader();
                    clazz = loader.loadClass(name);
                    return clazz;
                } catch (ClassNotFoundException cne) {
                    // try the next module
                }
            }
            // The per-module ClassNotFoundExceptions are discarded, so this exception carries only
            // the class name.
            throw new ClassNotFoundException(name);
        }

        return clazz;
    }

    protected Enumeration<URL> findResources(String name) throws IOException {
        PluginLoader pluginLoader = PluginLoader.getInstance();

        List<URL> resources = new ArrayList<URL>();

        // URLs from the plugin loader come first, then those from each module in order. No URL is
        // removed as a duplicate when several loaders report it.
        resources.addAll(Collections.list(pluginLoader.getClassLoader().getResources(name)));
        for (Module module : pluginLoader.getModules()) {
            resources.addAll(Collections.list(module.getClassLoader().getResources(name)));
        }

        return Collections.enumeration(resources);
    }

    protected URL findResource(String name) {
        PluginLoader pluginLoader = PluginLoader.getInstance();

        // A non-null result from the plugin loader is returned without consulting any module.
        URL resource = pluginLoader.getClassLoader().getResource(name);
        if (resource == null) {
            for (Module module : pluginLoader.getModules()) {
                resource = module.getClassLoader().getResource(name);
                if (resource != null) {
                    break;
                }
            }
        }

        return resource;
    }


}
