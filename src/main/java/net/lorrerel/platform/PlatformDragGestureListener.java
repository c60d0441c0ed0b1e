package net.lorrerel.platform;

/**
 * Receives the drag gestures recognized on a component.
 */
public interface PlatformDragGestureListener
{
	void dragGestureRecognized( PlatformDragGestureEvent e );
}
