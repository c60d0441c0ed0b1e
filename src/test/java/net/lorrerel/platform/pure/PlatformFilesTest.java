/*
 * Tests PlatformManager's file factory methods and the capabilities reported by the pure platform
 * factory.
 */
package net.lorrerel.platform.pure;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;
import org.junit.jupiter.api.Test;

class PlatformFilesTest {

    @Test
    void filesFromParentChildPathAndFile() {
        File expected = new File("dir", "a.txt");
        // Parent and child, a path string, and a File must all give the same file.
        for (PlatformFile f : new PlatformFile[] {PlatformManager.fileFromLocalPath("dir", "a.txt"),
                PlatformManager.fileFromLocalPath(expected.getPath()),
                PlatformManager.fileFromLocalPath(expected)}) {
            assertEquals(expected, f.toFile());
            // A relative path becomes absolute against the working directory.
            assertEquals(expected.getAbsolutePath(), f.getAbsolutePath());
        }
    }

    @Test
    void serverPathRoundTrip() {
        PlatformFile f = PlatformManager.fileFromLocalPath("dir", "a.txt");
        // The server path uses forward slashes and ends with /dir/a.txt, and converting it back
        // gives the absolute file.
        String serverPath = f.toServerPath();
        assertTrue(serverPath.endsWith("/dir/a.txt"), serverPath);
        assertEquals(f.toFile().getAbsoluteFile(), PlatformManager.fileFromServerPath(serverPath).toFile());
    }

    @Test
    void pureFactorySupportsNothingSpecial() {
        PurePlatformFileFactory factory = new PurePlatformFileFactory();
        // The pure factory reports no attributes, read-only, edit or symlink support, and version
        // 140.
        assertFalse(factory.supportsAttributes() || factory.supportsReadOnly() || factory.supportsEdit()
                || factory.supportsSymLinks());
        assertEquals(140, factory.getSpecificationVersion());
        for (PlatformManager.FolderType type : PlatformManager.FolderType.values()) {
            // Every folder type yields null, both from the factory and from PlatformManager.
            assertNull(factory.getSpecialFolder(type));
            assertNull(PlatformManager.getSpecialFolder(type));
        }
        // A null file at size 32 gives no icon.
        assertNull(factory.getSpecialIcon(null, 32));
    }
}
