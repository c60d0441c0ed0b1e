package net.lorrerel.platform;

import java.io.File;

import net.lorrerel.platform.pure.PurePlatformFileFactory;

/**
 * Entry point to the platform's files and folders, through the one factory it holds.
 */
public class PlatformManager
{
	private static final PlatformFileFactory factory = new PurePlatformFileFactory();

	public enum FolderType
	{
		APPLICATION_DATA, LOCAL_APPLICATION_DATA, USER_CACHES, USER_LOGS, USER_PREFERENCES
	}

	public enum IconType
	{
	}

	private PlatformManager()
	{
	}

	/**
	 * Returns "windows", "mac" or "unix", from the os.name system property.
	 */
	public static String getGenericOSFlavor()
	{
		String osName = System.getProperty( "os.name" ).toLowerCase();
		if( osName.startsWith( "windows" ) )
			return "windows";
		else if( osName.startsWith( "mac" ) )
			return "mac";
		else
			return "unix";
	}

	/**
	 * Returns the special folder of the type, or null when the platform has none.
	 */
	public static PlatformFile getSpecialFolder( FolderType type )
	{
		return factory.getSpecialFolder( type );
	}

	public static PlatformFile fileFromLocalPath( String parent, String child )
	{
		return factory.createPlatformFile( parent, child );
	}

	public static PlatformFile fileFromLocalPath( String path )
	{
		return factory.createPlatformFile( new File( path ) );
	}

	public static PlatformFile fileFromLocalPath( File file )
	{
		return factory.createPlatformFile( file );
	}

	/**
	 * Returns the file of a server path, as {@link PlatformFile#toServerPath()} gives it.
	 */
	public static PlatformFile fileFromServerPath( String serverPath )
	{
		return factory.createPlatformFile( new File( serverPath.replace( '/', File.separatorChar ) ) );
	}
}
