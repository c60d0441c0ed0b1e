package net.lorrerel.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorrerel.common.module.Module;

/**
 * Loads the plugin modules: every jar in the folder <code>plugins</code> of the application data
 * folder, in name order, read once when the loader is created.
 */
public class PluginLoader {

    private static PluginLoader instance;

    private final List<Module> modules = new ArrayList<Module>();

    private PluginLoader() {
        File[] jars = new File(FileUtilities.getApplicationDataFolder(false), "plugins").listFiles(
                (folder, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                modules.add(new Module(jar, getClassLoader()));
            }
        }
    }

    public static synchronized PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    public List<Module> getModules() {
        return modules;
    }

    /**
     * The loader that loaded this class, and the parent of every module's loader.
     */
    public ClassLoader getClassLoader() {
        return PluginLoader.class.getClassLoader();
    }
}
