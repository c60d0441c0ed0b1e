package net.lorrerel.common;

/**
 * The library's configuration. Its values are the JVM's system properties (set with
 * <code>-Dkey=value</code>), read each time a value is asked for.
 */
public class Configuration {

    private static final Configuration instance = new Configuration();

    private Configuration() {
    }

    public static Configuration getInstance() {
        return instance;
    }

    /**
     * Returns the value of the key, or null when it is not set.
     */
    public String getString(String key) {
        return System.getProperty(key);
    }

    public String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    /**
     * Returns the value as an int, or the default when the key is not set or not a number.
     */
    public int getInt(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }

    /**
     * True only when the value is "true" (in any case); false when the key is not set.
     */
    public boolean getBoolean(String key) {
        return Boolean.getBoolean(key);
    }

    /**
     * The product name under which the application's folders are made, or null when not set.
     */
    public String getProductName() {
        return getString("net.lorrerel.common.Configuration.productName");
    }
}
