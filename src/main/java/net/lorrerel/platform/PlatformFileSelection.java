package net.lorrerel.platform;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavors of platform file transfers.
 */
public class PlatformFileSelection
{
	/**
	 * A java.util.List of PlatformFile.
	 */
	public static final DataFlavor platformFileListFlavor = new DataFlavor(
	        "application/x-net-lorrerel-platform-file-list; class=java.util.List", "Platform File List" );

	/**
	 * A text/uri-list as a String.
	 */
	public static final DataFlavor uriListFlavor = new DataFlavor( "text/uri-list; class=java.lang.String",
	        "URI List" );

	private PlatformFileSelection()
	{
	}
}
