/*
 * Reports a recognized drag gesture's component, location and input events, and can start a drag
 * in one of two forms: with an image, its offset and a shape, or with a shape alone.
 */
package net.lorrerel.platform;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.util.Enumeration;

/**
 * A recognized drag gesture, from which a drag can be started.
 */
public interface PlatformDragGestureEvent
{
	/**
	 * Both forms take the data to transfer and the AWT listener that receives the drag source's
	 * events.
	 */
	void startDrag( Image dragImage, Point imageOffset, Shape dragShape, Transferable transferable,
	        DragSourceListener l );

	void startDrag( Shape dragShape, Transferable transferable, DragSourceListener l );

	Point getLocation();

	Component getComponent();

	boolean isDragImageSupported();

	boolean isDragShapeSupported();

	Enumeration<InputEvent> getEvents();

	InputEvent getTriggerEvent();
}
