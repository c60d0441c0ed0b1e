/*
 * Tests DragListenerAdapter, which installs a DropTarget on a component and turns each drop target
 * callback into a PlatformDragEvent for a PlatformDragListener. Events are fed straight to the
 * DropTarget, and the Drag and Drop subclasses answer flavor and data queries themselves. A proxy
 * listener fills two parallel lists with the callback names and their events, which the tests
 * inspect.
 */
package net.lorrerel.platform.pure;

import static java.awt.dnd.DnDConstants.*;
import static net.lorrerel.platform.PlatformFileSelection.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.datatransfer.*;
import java.awt.dnd.*;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import javax.swing.JPanel;
import net.lorrerel.platform.*;
import org.junit.jupiter.api.Test;

// With no native drag the DropTargetContext has no peer, so the events below supply the data.
class DragListenerAdapterTest {

    /**
     * Location given to every event, checked after forwarding.
     */
    static final Point AT = new Point(3, 4);
    final List<String> calls = new ArrayList<>();
    final List<PlatformDragEvent> events = new ArrayList<>();

    /**
     * Attaches a recording proxy listener to a fresh panel and returns the DropTarget the adapter
     * installed on it.
     */
    DropTarget attach() throws Exception {
        JPanel panel = new JPanel();
        DragListenerAdapter.attachToComponent(panel, (PlatformDragListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PlatformDragListener.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    events.add((PlatformDragEvent) a[0]);
                    return null;
                }));
        return panel.getDropTarget();
    }

    /**
     * Drag event with the given user action over source actions copy, move and link. It answers
     * flavor checks from the supplied transferable.
     */
    static class Drag extends DropTargetDragEvent {
        final Transferable data;

        Drag(DropTarget dt, int action, Transferable data) {
            super(dt.getDropTargetContext(), AT, action, ACTION_COPY_OR_MOVE | ACTION_LINK);
            this.data = data;
        }

        public boolean isDataFlavorSupported(DataFlavor f) {
            return data.isDataFlavorSupported(f);
        }
    }

    /**
     * Drop event with action move that returns its own transferable. acceptDrop records the action
     * instead of reaching a peer; -1 means it was never accepted.
     */
    static class Drop extends DropTargetDropEvent {
        final Transferable data;
        int accepted = -1;

        Drop(DropTarget dt, Transferable data) {
            super(dt.getDropTargetContext(), AT, ACTION_MOVE, ACTION_COPY_OR_MOVE);
            this.data = data;
        }

        public Transferable getTransferable() {
            return data;
        }

        public void acceptDrop(int action) {
            accepted = action;
        }
    }

    @Test
    void eventsReachListenerWithLocationAndAction() throws Exception {
        DropTarget dt = attach();
        Transferable text = new StringSelection("");
        dt.dragEnter(new Drag(dt, ACTION_COPY, text));
        dt.dragOver(new Drag(dt, ACTION_MOVE, text));
        dt.dropActionChanged(new Drag(dt, ACTION_LINK, text));
        dt.drop(new Drop(dt, text));
        assertEquals(List.of("dragEnter", "dragOver", "dropActionChanged", "drop"), calls);
        // The drop reports move, the action set in the Drop constructor.
        int[] actions = {ACTION_COPY, ACTION_MOVE, ACTION_LINK, ACTION_MOVE};
        for (int i = 0; i < 4; i++) {
            assertEquals(AT, events.get(i).getLocation());
            assertEquals(actions[i], events.get(i).getDropAction());
        }
    }

    @Test
    void fileOrUriListDragReportsPlatformFlavorButNoData() throws Exception {
        DropTarget dt = attach();
        // File lists and URI lists are both reported as the platform file list flavor during a
        // drag, plain strings are not, and no transferable is given before the drop.
        for (DataFlavor f : new DataFlavor[] {DataFlavor.javaFileListFlavor, uriListFlavor, DataFlavor.stringFlavor}) {
            // The data is never read while dragging, so an empty string is enough.
            dt.dragOver(new Drag(dt, ACTION_COPY, PlatformFileListProxyTest.offer(f, "")));
            PlatformDragEvent e = events.remove(0);
            assertEquals(f != DataFlavor.stringFlavor, e.isDataFlavorSupported(platformFileListFlavor));
            assertTrue(e.isDataFlavorSupported(f));
            assertNull(e.getTranferable());
        }
    }

    @Test
    void dropOffersPlatformFiles() throws Exception {
        DropTarget dt = attach();
        File file = new File("/tmp/a.txt");
        Drop drop = new Drop(dt, PlatformFileListProxyTest.offer(DataFlavor.javaFileListFlavor, List.of(file)));
        dt.drop(drop);
        PlatformDragEvent e = events.get(0);
        // At drop time, the Java file list is served as platform files.
        List<?> files = (List<?>) e.getTranferable().getTransferData(platformFileListFlavor);
        assertEquals(file, ((PlatformFile) files.get(0)).toFile());
        // accept forwards the event's drop action, move, to acceptDrop.
        e.accept();
        assertEquals(ACTION_MOVE, drop.accepted);
    }

    @Test
    void exitHasNoLocationNorData() throws Exception {
        DropTarget dt = attach();
        dt.dragEnter(new Drag(dt, ACTION_COPY, new StringSelection("")));
        // An exit event has no location and no flavors, and accepting it is unsupported.
        dt.dragExit(new DropTargetEvent(dt.getDropTargetContext()));
        PlatformDragEvent e = events.get(1);
        assertEquals("dragExit", calls.get(1));
        assertNull(e.getLocation());
        assertFalse(e.isDataFlavorSupported(DataFlavor.stringFlavor));
        assertThrows(UnsupportedOperationException.class, e::accept);
    }
}
