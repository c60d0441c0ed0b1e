/*
 * Tests PlatformFileListProxy, which wraps a Transferable and adds the platform file list and Java
 * file list flavors when the source offers a Java file list or URI list that can be read. Other
 * flavors and data pass through from the source. offer builds a one-flavor source that other tests
 * in the package reuse.
 */
package net.lorrerel.platform.pure;

import static net.lorrerel.platform.PlatformFileSelection.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.*;
import java.io.*;
import java.util.List;
import net.lorrerel.platform.*;
import org.junit.jupiter.api.Test;

class PlatformFileListProxyTest {

    /**
     * Offers one flavor. If the data is an IOException, getTransferData throws it, which stands
     * for unreadable data.
     */
    static Transferable offer(DataFlavor flavor, Object data) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {flavor};
            }

            public boolean isDataFlavorSupported(DataFlavor f) {
                return flavor.equals(f);
            }

            public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException, IOException {
                if (!flavor.equals(f))
                    throw new UnsupportedFlavorException(f);
                if (data instanceof IOException)
                    throw (IOException) data;
                return data;
            }
        };
    }

    @Test
    void javaFileListAlsoServedAsPlatformFiles() throws Exception {
        File a = new File("a.txt");
        PlatformFileListProxy proxy = new PlatformFileListProxy(offer(DataFlavor.javaFileListFlavor, List.of(a)));
        // The platform flavor comes first, then the added Java file list flavor, then the source's
        // own, so it appears twice.
        assertArrayEquals(new DataFlavor[] {platformFileListFlavor, DataFlavor.javaFileListFlavor,
                DataFlavor.javaFileListFlavor}, proxy.getTransferDataFlavors());
        assertTrue(proxy.isDataFlavorSupported(platformFileListFlavor));
        List<?> files = (List<?>) proxy.getTransferData(platformFileListFlavor);
        // The relative a.txt comes back as an absolute file.
        assertEquals(a.getAbsoluteFile(), ((PlatformFile) files.get(0)).toFile());
    }

    @Test
    void uriListKeepsOnlyFileEntries() throws Exception {
        // Of the six lines, the comment, the http URI, the non-URI and the relative path are
        // dropped. Lines may end in CRLF or LF, and %20 is decoded to a space, leaving 2 files.
        String uris = "# comment\r\nfile:/tmp/a.txt\r\nhttp://example.com/b\r\nnot a uri\nrel/c\nfile:/tmp/d%20e\n";
        PlatformFileListProxy proxy = new PlatformFileListProxy(offer(uriListFlavor, uris));
        assertEquals(2, ((List<?>) proxy.getTransferData(platformFileListFlavor)).size());
        assertEquals(List.of(new File("/tmp/a.txt"), new File("/tmp/d e")),
                proxy.getTransferData(DataFlavor.javaFileListFlavor));
        // The source's own flavor still returns the raw text unchanged.
        assertEquals(uris, proxy.getTransferData(uriListFlavor));
    }

    @Test
    void withoutFileDataKeepsOnlyItsOwnFlavors() throws Exception {
        StringSelection text = new StringSelection("x");
        // Plain text and an unreadable URI list both keep exactly the source's flavors, with
        // neither file flavor.
        for (Transferable t : new Transferable[] {text, offer(uriListFlavor, new IOException("unreadable"))}) {
            PlatformFileListProxy proxy = new PlatformFileListProxy(t);
            assertArrayEquals(t.getTransferDataFlavors(), proxy.getTransferDataFlavors());
            for (DataFlavor f : new DataFlavor[] {platformFileListFlavor, DataFlavor.javaFileListFlavor}) {
                assertFalse(proxy.isDataFlavorSupported(f));
                assertThrows(UnsupportedFlavorException.class, () -> proxy.getTransferData(f));
            }
        }
        // Flavors the proxy does not add are served by the source.
        assertEquals("x", new PlatformFileListProxy(text).getTransferData(DataFlavor.stringFlavor));
    }
}
