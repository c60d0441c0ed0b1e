/*
 * Installs one AWT drag gesture recognizer per component and routes recognized gestures to a
 * single platform-neutral listener. attachToComponent finds or creates the adapter kept as a
 * JComponent client property, then registers the listener; removeFromComponent only clears the
 * listener and leaves the recognizer in place. Each recognized gesture is wrapped in a
 * DragGestureEventAdapter before delivery.
 */
package net.lorrerel.platform.pure;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.TooManyListenersException;

import javax.swing.JComponent;

import net.lorrerel.common.Configuration;
import net.lorrerel.platform.PlatformDragGestureListener;

/**
 * Provides a means for translating Pure DnD specfic events into platform
 * agnostic events. This class should be added as the DragGestureListener for a
 * given Component. Futhermore, only JComponents are supported
 * 
 * 
 */
public class DragGestureListenerAdapter implements DragGestureListener
{
	private static final String PROPERTY = "net.lorrerel.platform.pure.DragGestureListenerAdapter";

	/**
	 * Read once when the class loads, so later configuration changes do not alter the actions
	 * offered.
	 */
	private static final boolean LINK_DND_SUPPORTED = Configuration.getInstance().getBoolean(
	        PROPERTY + ".DnDLinkSupported" );

	private PlatformDragGestureListener listener = null;

	private DragGestureListenerAdapter()
	{
		// do nothing
	}

	/**
	 * @throws TooManyListenersException
	 */
	public void addListener( PlatformDragGestureListener listener ) throws TooManyListenersException
	{

		// At most one listener is held; a second add throws even when it passes the same instance.
		if( this.listener == null )
		{
			this.listener = listener;
		}
		else
		{
			throw new TooManyListenersException();
		}
	}

	public void removeListener( PlatformDragGestureListener listener )
	{
		// Matches by identity, so removing a different listener leaves the current one in place.
		if( this.listener == listener )
		{
			this.listener = null;
		}
	}

	/**
	 * @throws TooManyListenersException
	 */
	public static void attachToComponent( Component component, PlatformDragGestureListener listener )
	        throws TooManyListenersException
	{
		DragGestureListenerAdapter adapter = getDragGestureListenerAdapter( component );
		// For a component that is not a JComponent the lookup always returns null, so each call
		// installs another recognizer and adapter that removeFromComponent cannot later find.
		if( adapter == null )
		{
			adapter = new DragGestureListenerAdapter();
			DragSource dragSourceInstance = DragSource.getDefaultDragSource();

			int supportedActions = DnDConstants.ACTION_COPY_OR_MOVE;
			if( LINK_DND_SUPPORTED )
			{
				supportedActions |= DnDConstants.ACTION_LINK;
			}
			dragSourceInstance.createDefaultDragGestureRecognizer( component, // the component to observe
			        supportedActions, // recognize both move and copy actions
			        adapter ); // the listener

			setDragGestureListenerAdapter( component, adapter );
		}
		adapter.addListener( listener );
	}

	public static void removeFromComponent( Component component, PlatformDragGestureListener listener )
	{
		DragGestureListenerAdapter adapter = getDragGestureListenerAdapter( component );
		if( adapter != null )
		{
			adapter.removeListener( listener );
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.
	 * DragGestureEvent)
	 */
	public void dragGestureRecognized( DragGestureEvent event )
	{
		// Gestures that arrive while no listener is registered are dropped.
		if( listener != null )
		{
			listener.dragGestureRecognized( new DragGestureEventAdapter( event ) );
		}
	}

	private static void setDragGestureListenerAdapter( Component comp, DragGestureListenerAdapter adapter )
	{
		if( comp instanceof JComponent )
		{
			JComponent jComp = (JComponent)comp;
			jComp.putClientProperty( PROPERTY, adapter );
		}
	}

	/**
	 * Only JComponents can hold client properties, so any other component has no stored adapter.
	 */
	private static DragGestureListenerAdapter getDragGestureListenerAdapter( Component comp )
	{
		DragGestureListenerAdapter adapter = null;
		if( comp instanceof JComponent )
		{
			JComponent jComp = (JComponent)comp;
			adapter = (DragGestureListenerAdapter)jComp.getClientProperty( PROPERTY );
		}
		return adapter;
	}
}
