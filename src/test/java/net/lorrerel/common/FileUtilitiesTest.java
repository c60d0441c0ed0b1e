/*
 * Checks where FileUtilities puts each per-user folder when user.home is a JUnit temp folder and
 * the product name comes from a system property. With the product "Prod", the application, local,
 * log and preferences folders all resolve to ".Prod" under home, and the cache folder to its
 * "cache" child. Each test starts from a copy of all system properties and puts that copy back
 * afterwards, so its changes do not carry over.
 */
package net.lorrerel.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Properties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilitiesTest {

    static final String PRODUCT = "net.lorrerel.common.Configuration.productName";
    static final String LOG_DIR = "net.lorrerel.common.Log.directory";

    @TempDir
    File home;
    /**
     * Copied when JUnit builds the instance for a test, before setUp changes anything.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @BeforeEach
    void setUp() {
        System.setProperty("user.home", home.getPath());
        System.setProperty(PRODUCT, "Prod");
        // Cleared so no outside setting overrides the defaults these tests expect.
        System.clearProperty(LOG_DIR);
        System.clearProperty("net.lorrerel.JXDK.cache.DiskCache.diskCacheBase");
    }

    @AfterEach
    void restore() {
        System.setProperties(saved);
    }

    @Test
    void foldersUnderHome() {
        File app = new File(home, ".Prod");
        // Passing true is expected to create the folder, as the next line checks.
        assertEquals(app, FileUtilities.getApplicationDataFolder(true));
        assertTrue(app.isDirectory());
        assertEquals(app, FileUtilities.getLocalApplicationDataFolder(false));
        assertEquals(app, FileUtilities.getLogFolder(false));
        assertEquals(app, FileUtilities.getPreferencesFolder(false));
        assertEquals(new File(app, "cache"), FileUtilities.getCacheFolder(false));
        assertEquals(new File(System.getProperty("java.io.tmpdir")), FileUtilities.getTempFolder(false));
    }

    @Test
    void configuredLogFolder() {
        // The ${user.home} placeholder is expected to be filled from the system property set in
        // setUp.
        System.setProperty(LOG_DIR, "${user.home}/logs/app");
        File expected = new File(new File(home, "logs"), "app");
        assertEquals(expected, FileUtilities.getLogFolder(true));
        assertTrue(expected.isDirectory());
    }

    @Test
    void missingProductName() {
        System.clearProperty(PRODUCT);
        // Without a product name, even the temp folder, whose path does not contain it, is
        // expected to fail.
        assertThrows(IllegalStateException.class, () -> FileUtilities.getApplicationDataFolder(false));
        assertThrows(IllegalStateException.class, () -> FileUtilities.getTempFolder(false));
    }
}
