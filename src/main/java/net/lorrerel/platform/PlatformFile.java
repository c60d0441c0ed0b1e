package net.lorrerel.platform;

import java.io.File;

/**
 * A file of the platform, known by its local path and by its server path.
 */
public interface PlatformFile
{
	/**
	 * Returns the local file.
	 */
	File toFile();

	String getAbsolutePath();

	/**
	 * Returns the absolute path with '/' separators, which
	 * {@link PlatformManager#fileFromServerPath(String)} turns back into the file.
	 */
	String toServerPath();
}
