package net.lorrerel.platform;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * A drag or drop event at a drop target, the same on every platform.
 */
public interface PlatformDragEvent
{
	Point getLocation();

	void reject();

	boolean isDataFlavorSupported( DataFlavor flavor );

	void accept();

	Transferable getTranferable();

	void dropComplete( boolean success );

	Object getSource();

	int getDropAction();
}
