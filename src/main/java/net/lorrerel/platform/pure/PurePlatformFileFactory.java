package net.lorrerel.platform.pure;

import java.awt.image.BufferedImage;
import java.io.File;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileFactory;
import net.lorrerel.platform.PlatformManager;

/**
 * An implementation of {@link PlatformFileFactory} for creating PurePlatformFiles
 * 
 * 
 */
public class PurePlatformFileFactory implements PlatformFileFactory
{

	/**
	 * Creates a new PurePlatformFile instance.
	 * 
	 * @see PlatformFileFactory#createPlatformFile(String, String)
	 */
	public PlatformFile createPlatformFile( String parentPath, String childPath )
	{
		// Arguments are passed on unchecked.
		return new PurePlatformFile( parentPath, childPath );
	}

	/**
	 * Creates a new PurePlatformFile instance.
	 * 
	 * @see PlatformFileFactory#createPlatformFile(File)
	 */
	public PlatformFile createPlatformFile( File file )
	{
		return new PurePlatformFile( file );
	}

	/**
	 * Returns the Version of Specification this factory implements.
	 * 
	 * @see PlatformFileFactory#getSpecificationVersion()
	 */
	public int getSpecificationVersion()
	{
		// Fixed constant reported to callers that check which specification the factory
		// implements.
		return 140;
	}

	/**
	 * Returns false
	 * 
	 * Pure implementations do not support file attributes
	 */
	public boolean supportsAttributes()
	{
		return false;
	}

	/**
	 * Returns false
	 * 
	 * Pure implementations do not support setting files to read only
	 */
	public boolean supportsReadOnly()
	{
		return false;
	}

	/**
	 * Returns false
	 * 
	 * Editing files from the system is not currently supported in the Pure
	 * implementation
	 */
	public boolean supportsEdit()
	{
		return false;
	}

	/**
	 * Returns false
	 * 
	 * Sym links are not supported in the Pure implementation
	 */
	public boolean supportsSymLinks()
	{
		return false;
	}

	/**
	 * Returns null
	 * 
	 * Special folders are not currently supported by the Pure implementation
	 * 
	 * @see PlatformFileFactory#getSpecialFolder(FolderType)
	 */
	public PlatformFile getSpecialFolder( PlatformManager.FolderType type )
	{
		// Returns null for every folder type, so callers must handle null.
		return null;
	}

	/**
	 * Returns null
	 * 
	 * Special Icons are not currently supported by the Pure implementation
	 * 
	 * @see PlatformFileFactory#getSpecialIcon(IconType, int)
	 */
	public BufferedImage getSpecialIcon( PlatformManager.IconType type, int preferredIconSize )
	{
		// Returns null for every icon type and size, so callers must handle null.
		return null;
	}
}
