package net.lorrerel.platform;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Creates the platform's files and tells what the platform supports.
 */
public interface PlatformFileFactory
{
	PlatformFile createPlatformFile( String parentPath, String childPath );

	PlatformFile createPlatformFile( File file );

	/**
	 * Returns the version of the specification this factory implements.
	 */
	int getSpecificationVersion();

	boolean supportsAttributes();

	boolean supportsReadOnly();

	boolean supportsEdit();

	boolean supportsSymLinks();

	/**
	 * Returns the special folder of the type, or null when the platform has none.
	 */
	PlatformFile getSpecialFolder( PlatformManager.FolderType type );

	/**
	 * Returns the special icon of the type, or null when the platform has none.
	 */
	BufferedImage getSpecialIcon( PlatformManager.IconType type, int preferredIconSize );
}
