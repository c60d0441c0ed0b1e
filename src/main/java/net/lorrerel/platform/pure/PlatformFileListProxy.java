package net.lorrerel.platform.pure;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileSelection;
import net.lorrerel.platform.PlatformManager;

/**
 * Class is a proxy for a Transferable that additionally provides data for
 * PlatformFileSelection.platformFileListFlavor and DataFlavor.javaFileListFlavor
 * 
 * @see DataFlavor#javaFileListFlavor
 * @see PlatformFileSelection.platformFileListFlavor
 * 
 */
public class PlatformFileListProxy implements Transferable
{

	private Transferable dropData;
	/**
	 * Built once in the constructor. It is null when the wrapped data offers none of the three
	 * file flavors or the conversion fails, and then only the wrapped flavors are served.
	 */
	private List platformFileData;

	/**
	 * Constructs a new PlatformFileListProxy with the specified Transferable
	 * 
	 * @param dropData
	 *            The Transferable to encapsulate this proxy
	 */
	PlatformFileListProxy( Transferable dropData )
	{
		this.dropData = dropData;
		// Converts eagerly, so the wrapped data is read at construction even if no file flavor is
		// ever requested.
		platformFileData = convertToPlatformFileList( dropData );
	}

	/**
	 * Returns an object which represents the data to be transferred.
	 * 
	 * @param flavor
	 *            the requested flavor for the data
	 * @see DataFlavor#getRepresentationClass
	 * @exception IOException
	 *                if the data is no longer available in the requested flavor.
	 * @exception UnsupportedFlavorException
	 *                if the requested data flavor is not supported.
	 */
	public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
	{
		// do the "rules" that the transferable spec requires
		try
		{
			// The wrapped data wins; the derived lists are used only when it rejects the flavor.
			return dropData.getTransferData( flavor );
		}
		catch( UnsupportedFlavorException ex )
		{
			if( flavor.equals( PlatformFileSelection.platformFileListFlavor ) )
			{
				if( platformFileData == null )
					throw ex;
				else
					return platformFileData;
			}
			else if( flavor.equals( DataFlavor.javaFileListFlavor ) )
			{
				List fileList = new ArrayList();
				if( platformFileData == null )
					throw ex;
				for( int i = 0; i < platformFileData.size(); i++ )
				{
					Object o = platformFileData.get( i );
					// Every element is treated as a PlatformFile. A new File list is rebuilt from
					// the absolute paths on each request.
					File file = new File( ( (PlatformFile)o ).getAbsolutePath() );
					fileList.add( file );
				}
				return fileList;
			}
			else
			{
				throw ex;
			}
		}
	}

	/**
	 * Returns true if the specified DataFlavor is supported.
	 * 
	 * @param f
	 *            The DataFlavor to query
	 */
	public boolean isDataFlavorSupported( DataFlavor f )
	{
		// Mirrors getTransferData: the derived flavors count only when a platform list exists.
		return ( dropData.isDataFlavorSupported( f ) ||
		        ( f.equals( PlatformFileSelection.platformFileListFlavor ) && platformFileData != null ) ||
		        ( f.equals( DataFlavor.javaFileListFlavor ) && platformFileData != null ) );
	}

	/**
	 * Returns an array of DataFlavor objects indicating the flavors the data can
	 * be provided in
	 * 
	 * @return An array of the supported data flavors
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		if( platformFileData != null )
		{
			DataFlavor[] dropDataFlavors = dropData.getTransferDataFlavors();
			// Derived flavors go first. Example: 3 wrapped flavors give an array of 5, with the
			// platform list at 0, the Java file list at 1 and the wrapped flavors at 2 to 4.
			DataFlavor[] flavors = new DataFlavor[dropDataFlavors.length + 2];
			System.arraycopy( dropDataFlavors, 0, flavors, 2, dropDataFlavors.length );
			flavors[0] = PlatformFileSelection.platformFileListFlavor;
			flavors[1] = DataFlavor.javaFileListFlavor;
			return flavors;
		}
		else
		{
			// TODO Should we do a defense copy here?
			return dropData.getTransferDataFlavors();
		}
	}

	private List convertToPlatformFileList( Transferable dropData )
	{
		List platformFileData = null;

		try
		{
			// Order of preference: an existing platform list as is, then a Java file list, then
			// URI list text.
			if( dropData.isDataFlavorSupported( PlatformFileSelection.platformFileListFlavor ) )
			{
				return (List)dropData.getTransferData( PlatformFileSelection.platformFileListFlavor );
			}
			if( dropData.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
			{
				List fileList = (List)dropData.getTransferData( DataFlavor.javaFileListFlavor );
				platformFileData = convertFileListToPlatformFileList( fileList );
			}
			else if( dropData.isDataFlavorSupported( PlatformFileSelection.uriListFlavor ) )
			{
				Reader uriListReader = PlatformFileSelection.uriListFlavor.getReaderForText( dropData );
				try
				{
					String uriList = readerToString( uriListReader );
					platformFileData = convertURIListToPlatformFileList( uriList );
				}
				finally
				{
					uriListReader.close();
				}
			}
		}
		catch( IOException ex )
		{
			// I/O failures are logged and unsupported flavors are not; both leave the proxy
			// without file data.
			Log.write( ex );
			platformFileData = null;
		}
		catch( UnsupportedFlavorException ex )
		{
			platformFileData = null;
		}
		return platformFileData;
	}

	private String readerToString( Reader reader ) throws IOException
	{
		CharArrayWriter writer = new CharArrayWriter();
		char[] chars = new char[100];

		int charsRead;
		while( ( charsRead = reader.read( chars ) ) != -1 )
			writer.write( chars, 0, charsRead );

		return new String( writer.toCharArray() );
	}

	private List convertURIListToPlatformFileList( String data )
	{
		List list = new ArrayList();
		// Splitting on both CR and LF means CRLF line ends produce no empty tokens. Lines starting
		// with # are comments in a URI list.
		StringTokenizer st = new StringTokenizer( data, "\r\n" );
		while( st.hasMoreTokens() )
		{
			String s = st.nextToken();
			if( s.startsWith( "#" ) )
			{
				continue;
			}

			try
			{
				// Lines that are not valid URIs, or that File rejects as non-file or relative
				// URIs, are skipped. The result may be empty but is never null.
				URI uri = new URI( s );
				File file = new File( uri );
				list.add( PlatformManager.fileFromLocalPath( file ) );
			}
			catch( URISyntaxException ignore )
			{
			}
			catch( IllegalArgumentException ignore )
			{
			}
		}
		return list;
	}

	private List convertFileListToPlatformFileList( List fileList )
	{
		List platformFileData = new ArrayList();
		Iterator i = fileList.iterator();
		while( i.hasNext() )
		{
			// Each element must be a File. A ClassCastException here is not caught by
			// convertToPlatformFileList.
			File file = (File)i.next();
			platformFileData.add( PlatformManager.fileFromLocalPath( file.getAbsolutePath() ) );
		}
		return platformFileData;
	}

}
