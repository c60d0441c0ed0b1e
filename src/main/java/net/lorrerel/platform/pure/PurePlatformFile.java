/*
 * Wraps one java.io.File for the platform layer, giving back the file, its absolute path, and a
 * server path with '/' between names.
 */
package net.lorrerel.platform.pure;

import java.io.File;

import net.lorrerel.platform.PlatformFile;

/**
 * A PlatformFile over a java.io.File.
 */
public class PurePlatformFile implements PlatformFile
{
	private final File file;

	public PurePlatformFile( String parentPath, String childPath )
	{
		this( new File( parentPath, childPath ) );
	}

	public PurePlatformFile( File file )
	{
		this.file = file;
	}

	public File toFile()
	{
		return file;
	}

	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}

	/**
	 * The absolute path with '/' separators.
	 */
	public String toServerPath()
	{
		// On Windows a path such as C:\a\b becomes C:/a/b; where the separator is already '/', the
		// path comes back unchanged.
		return getAbsolutePath().replace( File.separatorChar, '/' );
	}
}
