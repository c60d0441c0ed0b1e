/*
 * Tests how Swing drag gestures reach platform listeners. attachToComponent installs the default
 * drag gesture recognizer on a component, with one listener per component kept under a client
 * property. DragGestureEventAdapter.startDrag hands the file list and the caller's listener to the
 * DragSource. InternalDragSourceListener sets the cursor from the current drop action before
 * forwarding each callback. A dynamic proxy records, in order, each callback name and the cursor
 * in effect at that moment.
 */
package net.lorrerel.platform.pure;

import static java.awt.dnd.DnDConstants.*;
import static java.awt.dnd.DragSource.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.dnd.*;
import java.awt.event.*;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.List;
import javax.swing.JPanel;
import net.lorrerel.platform.*;
import org.junit.jupiter.api.Test;

class DragGestureListenerAdapterTest {

    /**
     * Shared log of everything the listeners observed, in call order.
     */
    final List<Object> seen = new ArrayList<>();

    static MouseEvent mouse(Component c, int id, int x) {
        // Left-button event at (x, 6) with a click count of 1.
        return new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, 6, 1, false, BUTTON1);
    }

    /**
     * Builds a real gesture event. A default recognizer allowing copy, move and link is created on
     * a fresh panel, and the press is fed to it so the recognizer holds it as its trigger event.
     */
    static DragGestureEvent gesture(DragSource ds, int action) {
        MouseEvent press = mouse(new JPanel(), MOUSE_PRESSED, 5);
        DragGestureRecognizer r = ds.createDefaultDragGestureRecognizer(press.getComponent(),
                ACTION_COPY_OR_MOVE | ACTION_LINK, null);
        ((MouseListener) r).mousePressed(press);
        return new DragGestureEvent(r, action, press.getPoint(), List.of(press));
    }

    static DragSourceContext context(int action) {
        // Context with no cursor, image, offset or listener, carrying an empty text selection.
        return new DragSourceContext(gesture(getDefaultDragSource(), action), null, null, null,
                new StringSelection(""), null);
    }

    /**
     * Proxy listener that logs each method name and the context's cursor at call time, so the
     * tests can see the cursor was set before forwarding.
     */
    DragSourceListener recorder() {
        return (DragSourceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DragSourceListener.class}, (p, m, a) -> {
                    seen.add(m.getName());
                    seen.add(((DragSourceEvent) a[0]).getDragSourceContext().getCursor());
                    return null;
                });
    }

    @Test
    void mouseGestureReachesListener() throws Exception {
        JPanel panel = new JPanel();
        DragGestureListenerAdapter.attachToComponent(panel, e -> seen.addAll(
                List.of(e.getComponent(), e.getLocation(), e.getTriggerEvent(), e.getEvents().nextElement())));
        MouseEvent press = mouse(panel, MOUSE_PRESSED, 5);
        // The drag moves 35 pixels past the press, which is enough for the recognizer to fire. The
        // listener then sees the component, the origin (5, 6), the trigger press, and the press
        // again as the first event.
        panel.dispatchEvent(press);
        panel.dispatchEvent(mouse(panel, MOUSE_DRAGGED, 40));
        assertEquals(List.of(panel, new Point(5, 6), press, press), seen);
        // The recognizer is the panel's first mouse listener and is limited to copy or move.
        assertEquals(ACTION_COPY_OR_MOVE, ((DragGestureRecognizer) panel.getMouseListeners()[0]).getSourceActions());
    }

    @Test
    void oneListenerPerComponent() throws Exception {
        JPanel panel = new JPanel();
        PlatformDragGestureListener a = e -> fail(), b = e -> {};
        DragGestureListenerAdapter.attachToComponent(panel, a);
        // Removing a listener that is not attached is ignored, so a stays attached and attaching b
        // is rejected.
        DragGestureListenerAdapter.removeFromComponent(panel, b);
        assertThrows(TooManyListenersException.class, () -> DragGestureListenerAdapter.attachToComponent(panel, b));
        DragGestureListenerAdapter.removeFromComponent(panel, a);
        ((DragGestureListener) panel.getClientProperty(DragGestureListenerAdapter.class.getName()))
                .dragGestureRecognized(gesture(getDefaultDragSource(), ACTION_COPY));
        DragGestureListenerAdapter.attachToComponent(panel, b);
        // Reattaching reuses the existing recognizer rather than adding a second mouse listener.
        assertEquals(1, panel.getMouseListeners().length);
    }

    @Test
    void startDragWithFilesGivesCursorFeedback() throws Exception {
        List<DragSourceContext> started = new ArrayList<>();
        // A DragSource that records every context it creates, so the test can inspect them even
        // though the drag itself is refused.
        DragSource ds = new DragSource() {
            protected DragSourceContext createDragSourceContext(DragGestureEvent g, Cursor c, Image i, Point o,
                    Transferable t, DragSourceListener l) {
                DragSourceContext ctx = super.createDragSourceContext(g, c, i, o, t, l);
                started.add(ctx);
                return ctx;
            }
        };
        DragGestureEventAdapter e = new DragGestureEventAdapter(gesture(ds, ACTION_LINK));
        File a = new File("/tmp/a");
        // The files are offered only in the platform file list flavor.
        Transferable files = PlatformFileListProxyTest.offer(PlatformFileSelection.platformFileListFlavor,
                List.of(PlatformManager.fileFromLocalPath(a)));
        // Under Xvfb the component has no window: the peer refuses the drag, and the adapter only logs that.
        e.startDrag(null, files, recorder());
        e.startDrag(null, null, null, files, recorder());
        for (DragSourceContext ctx : started) {
            // Both overloads create a context. Each starts with the copy no-drop cursor and offers
            // the same files as a Java file list.
            assertEquals(DefaultCopyNoDrop, ctx.getCursor());
            assertEquals(List.of(a), ctx.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
            // Entering with a link action makes the forwarded listener see the link-drop cursor,
            // once for each context.
            ctx.dragEnter(new DragSourceDragEvent(ctx, ACTION_LINK, ACTION_LINK, 0));
        }
        assertEquals(List.of("dragEnter", DefaultLinkDrop, "dragEnter", DefaultLinkDrop), seen);
    }

    @Test
    void internalListenerSetsCursorByActionThenForwards() {
        DragSourceContext ctx = context(ACTION_COPY);
        DragSourceListener l = new DragGestureEventAdapter.InternalDragSourceListener(recorder());
        // The cursor follows the effective drop action. Move gives MoveDrop and link gives
        // LinkDrop. Move masked by a target action of none gives the no-drop cursor for the
        // gesture's copy action. Copy-or-move gives CopyDrop.
        l.dragEnter(new DragSourceDragEvent(ctx, ACTION_MOVE, ACTION_MOVE, 0));
        l.dragOver(new DragSourceDragEvent(ctx, ACTION_LINK, ACTION_LINK, 0));
        l.dropActionChanged(new DragSourceDragEvent(ctx, ACTION_MOVE, ACTION_NONE, 0));
        l.dragOver(new DragSourceDragEvent(ctx, ACTION_COPY_OR_MOVE, ACTION_COPY_OR_MOVE, 0));
        // Exit and drop end both reset the cursor to the no-drop form of the gesture's action.
        l.dragExit(new DragSourceEvent(ctx));
        l.dragDropEnd(new DragSourceDropEvent(ctx));
        assertEquals(List.of("dragEnter", DefaultMoveDrop, "dragOver", DefaultLinkDrop, "dropActionChanged",
                DefaultCopyNoDrop, "dragOver", DefaultCopyDrop, "dragExit", DefaultCopyNoDrop, "dragDropEnd",
                DefaultCopyNoDrop), seen);
        // With no wrapped listener, the cursor is still updated and nothing is forwarded.
        l = new DragGestureEventAdapter.InternalDragSourceListener(null);
        for (int action : new int[] {ACTION_MOVE, ACTION_LINK}) {
            ctx = context(action);
            ctx.setCursor(DefaultCopyDrop);
            l.dragExit(new DragSourceEvent(ctx));
            // The no-drop cursor follows the gesture's action: move gives MoveNoDrop and link
            // gives LinkNoDrop.
            assertEquals(action == ACTION_MOVE ? DefaultMoveNoDrop : DefaultLinkNoDrop, ctx.getCursor());
        }
    }
}
