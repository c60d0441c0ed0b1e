/*
 * Resolves per-user folders for temporary files, application data, local application data, logs,
 * preferences and caches, most of them placed under a folder named after the product taken from
 * Configuration. One instance, created when the class initializes, picks a PathnameStrategy from
 * the generic OS flavor. The static getters ask that strategy for a path and call mkdirs when
 * requested. The log and cache folders can instead come from configuration keys. The default
 * strategy asks PlatformManager for a special folder and, when it has none, falls back along a
 * chain that ends at a folder under user.home.
 */
package net.lorrerel.common;

import java.io.File;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * This is a clever little utility for getting platform-aware
 * folders for application data.  The <code>getXXXFolder()</code>
 * methods give back a <code>File</code> object specifying where you
 * should store certain things, and ensures that the folder exists on
 * disk (if you specify <code>true</code> as the parameter) by calling
 * <code>File.mkdirs()</code> on it.
 */
public class FileUtilities {

    /**
     * Eager creation means PlatformManager is queried once, when the class first initializes, and
     * the chosen strategy stays fixed from then on.
     */
    private static FileUtilities instance = new FileUtilities();
    private PathnameStrategy strategy;

    private FileUtilities() {
        // The Unix strategy differs from the default only in the user.home fallback, where it uses
        // a dot-prefixed folder name.
        if (PlatformManager.getGenericOSFlavor().equals("unix")) {
            strategy = new UnixPathnameStrategy();
        } else {
            strategy = new DefaultPathnameStrategy();
        }
    }


    private PathnameStrategy getStrategy() {
        return strategy;
    }


    private static FileUtilities getInstance() {
        return instance;
    }

    public static File getTempFolder(boolean createOnDisk) {
        // The default strategy ignores the product name here and returns java.io.tmpdir itself,
        // but getProductName still runs and throws if no product is configured.
        File temp = getInstance().getStrategy().getTempFolder(getProductName());
        createOnDisk(temp, createOnDisk);
        return temp;
    }

    public static File getApplicationDataFolder(boolean createOnDisk) {
        File appData = getInstance().getStrategy().getApplicationDataFolder(getProductName());
        createOnDisk(appData, createOnDisk);
        return appData;
    }

    public static File getLocalApplicationDataFolder(boolean createOnDisk) {
        File appData = getInstance().getStrategy().getLocalApplicationDataFolder(getProductName());
        createOnDisk(appData, createOnDisk);
        return appData;
    }

    public static File getLogFolder(boolean createOnDisk) {
        // A configured path overrides the strategy entirely. The product name is only needed when
        // no path is configured.
        String logPath = getPathFromConfiguration("net.lorrerel.common.Log.directory");
        File logFolder;
        if (logPath == null) {
            logFolder = getInstance().getStrategy().getLogFolder(getProductName());
        } else {
            logFolder = new File(logPath);
        }
        createOnDisk(logFolder, createOnDisk);
        return logFolder;
    }

    public static File getPreferencesFolder(boolean createOnDisk) {
        return getPreferencesFolder(getProductName(), createOnDisk);
    }

    private static File getPreferencesFolder(String productName, boolean createOnDisk) {
        File prefs = getInstance().getStrategy().getPreferencesFolder(productName);
        createOnDisk(prefs, createOnDisk);
        return prefs;
    }


    public static File getCacheFolder(boolean createOnDisk) {
        // Like the log folder, a configured path here skips both the strategy and the product-name
        // check.
        String path = getPathFromConfiguration("net.lorrerel.JXDK.cache.DiskCache.diskCacheBase");
        File cacheFolder;
        if (path == null) {
            cacheFolder = getInstance().getStrategy().getCacheFolder(getProductName());
        } else {
            cacheFolder = new File(path);
        }
        createOnDisk(cacheFolder, createOnDisk);
        return cacheFolder;
    }

    private static String getPathFromConfiguration(String key) {
        String path = Configuration.getInstance().getString(key);
        if (path != null) {
            // Separators are replaced before property references are expanded, so slashes inside
            // substituted property values are left as they are. For example, "logs/app" becomes
            // "logs\app" on a platform that uses a backslash separator.
            path = path.replace('/', File.separatorChar);
            path = StringUtilities.replaceProperties(path, System.getProperties());
        }
        return path;
    }

    /**
     * Every strategy-based lookup passes through here, so a missing product name fails each getter
     * except the log and cache getters that have a configured path.
     */
    private static String getProductName() {
        String productName = Configuration.getInstance().getProductName();
        if (productName == null) {
            throw new IllegalStateException("Product name not specified in configuration.");
        }
        return productName;
    }

    private static void createOnDisk(File file, boolean createOnDisk) {
        if (createOnDisk) {
            // The boolean from mkdirs is not checked, so callers receive the File whether or not
            // the folder was actually created.
            file.mkdirs();
        }
    }


    private interface PathnameStrategy {


        File getApplicationDataFolder(String productName);

        File getLocalApplicationDataFolder(String productName);

        File getLogFolder(String productName);

        File getPreferencesFolder(String productName);

        File getCacheFolder(String productName);

        File getTempFolder(String productName);

    }


    /**
     * Each lookup tries a PlatformManager special folder and falls back when it returns null. Logs
     * and preferences fall back to application data. The cache falls back to a "cache" folder
     * under local application data, which itself may fall back to application data. With no
     * special folders at all, the cache for product Foo resolves to user.home/Foo/cache.
     */
    private static class DefaultPathnameStrategy implements PathnameStrategy {


        public File getApplicationDataFolder(String productName) {
            PlatformFile file = PlatformManager.getSpecialFolder(PlatformManager.FolderType.APPLICATION_DATA);
            if (file != null) {
                return new File(file.toFile(), productName);
            } else {
                return getDefaultApplicationDataFolder(productName);
            }
        }

        /**
         * This is a protected hook overridden by UnixPathnameStrategy; it is reached only when no
         * APPLICATION_DATA special folder exists.
         */
        protected File getDefaultApplicationDataFolder(String productName) {
            return new File(System.getProperty("user.home"), productName);
        }

        public File getCacheFolder(String productName) {
            PlatformFile file = PlatformManager.getSpecialFolder(PlatformManager.FolderType.USER_CACHES);
            if (file != null) {
                return new File(file.toFile(), productName);
            } else {
                // This call may cascade: when local application data is unavailable, it resolves
                // through getApplicationDataFolder.
                return new File(getLocalApplicationDataFolder(productName), "cache");
            }
        }

        public File getLocalApplicationDataFolder(String productName) {
            PlatformFile file = PlatformManager.getSpecialFolder(PlatformManager.FolderType.LOCAL_APPLICATION_DATA);
            if (file != null) {
                return new File(file.toFile(), productName);
            } else {
                return getApplicationDataFolder(productName);
            }
        }

        public File getLogFolder(String productName) {
            PlatformFile file = PlatformManager.getSpecialFolder(PlatformManager.FolderType.USER_LOGS);
            if (file != null) {
                return new File(file.toFile(), productName);
            } else {
                return getApplicationDataFolder(productName);
            }
        }


        public File getPreferencesFolder(String productName) {
            PlatformFile file = PlatformManager.getSpecialFolder(PlatformManager.FolderType.USER_PREFERENCES);
            if (file != null) {
                return new File(file.toFile(), productName);
            } else {
                return getApplicationDataFolder(productName);
            }
        }

        public File getTempFolder(String productName) {
            return new File(System.getProperty("java.io.tmpdir"));
        }
    }



    private static class UnixPathnameStrategy extends DefaultPathnameStrategy {

        @Override
        protected File getDefaultApplicationDataFolder(String productName) {
            // For a product named Foo this gives a hidden folder, user.home/.Foo.
            return new File(System.getProperty("user.home"), '.' + productName);
        }

    }


}
