package net.lorrerel.platform;

/**
 * Receives the drag and drop events of a drop target.
 */
public interface PlatformDragListener
{
	void dragEnter( PlatformDragEvent e );

	void dragOver( PlatformDragEvent e );

	void dragExit( PlatformDragEvent e );

	void drop( PlatformDragEvent e );

	void dropActionChanged( PlatformDragEvent e );
}
