package net.lorrerel.common.module;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * One plugin module: a jar with its own class loader.
 */
public class Module {

    private final ClassLoader classLoader;

    /**
     * @param jarFile The module's jar.
     * @param parent The parent of the module's class loader.
     */
    public Module(File jarFile, ClassLoader parent) {
        try {
            classLoader = new URLClassLoader(new URL[] {jarFile.toURI().toURL()}, parent);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(jarFile.toString(), e);
        }
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }
}
