package net.lorrerel.platform.pure;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.TooManyListenersException;

import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

/**
 * Provides a means for translating Pure DnD specfic events into platform
 * agnostic events.
 * 
 * 
 */
public class DragListenerAdapter implements DropTargetListener
{
	/**
	 * Must be non-null: the event methods call it without a check.
	 */
	private PlatformDragListener listener;

	/**
	 * Constructs a new DragListenerAdapter with the specified internal
	 * PlatformDragListener
	 * 
	 * @param listener
	 */
	private DragListenerAdapter( PlatformDragListener listener )
	{
		try
		{
			// A freshly built instance has no listener yet, so this add cannot throw.
			addDropTargetListener( listener );
		}
		catch( TooManyListenersException ignore )
		{
			// Only new instances of the class are used with this private
			// constructor,
			// so we should never get here.
		}
	}

	/**
	 * Adds the specified PlatformDragListener. Currently, the number of
	 * listeners is limited to one.
	 * 
	 * @param listener
	 *            the PlatformDragListener to add
	 * @throws TooManyListenersException
	 */
	public void addDropTargetListener( PlatformDragListener listener ) throws TooManyListenersException
	{
		if( this.listener == null )
		{
			this.listener = listener;
		}
		else
		{
			throw new TooManyListenersException();
		}
	}

	/**
	 * Attaches a drop target listener to the specified AWT component.
	 * 
	 * @param component
	 *            The AWT component to register for dnd operations
	 * @throws TooManyListenersException
	 */
	public static void attachToComponent( Component component, PlatformDragListener listener )
	        throws TooManyListenersException
	{
		// Each call creates a new adapter and DropTarget and replaces whatever drop target the
		// component had. Because of that, the one-listener limit is never reached through this
		// method.
		DragListenerAdapter adapter = new DragListenerAdapter( listener );
		DropTarget dt = new DropTarget();
		dt.addDropTargetListener( adapter );
		component.setDropTarget( dt );
	}

	/**
	 * Removes the specified PlatformDragListener from the specified Component.
	 * DragListenerAdapters cannot be removed from components at this time, so
	 * this method is basically a no-op that sets the DropTarget of the Component
	 * to null.
	 * 
	 * @param component
	 *            a Component to remove a PlatformDragListener from
	 * @param listener
	 *            the PlatformDragListener to remove
	 */
	public static void removeFromComponent( Component component, PlatformDragListener listener )
	{
		// The listener argument is ignored. Any drop target is cleared, including one not set by
		// this class.
		component.setDropTarget( null );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent
	 * )
	 */
	public void dragEnter( DropTargetDragEvent e )
	{
		PlatformDragEvent dragEvent = new DragEventAdapter( e );
		listener.dragEnter( dragEvent );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public void dragExit( DropTargetEvent e )
	{
		// dragExit delivers a plain DropTargetEvent, so the wrapper has no location or data, and
		// its accept, reject and getDropAction throw.
		PlatformDragEvent dragEvent = new DragEventAdapter( e );
		listener.dragExit( dragEvent );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent
	 * )
	 */
	public void dragOver( DropTargetDragEvent e )
	{
		PlatformDragEvent dragEvent = new DragEventAdapter( e );
		listener.dragOver( dragEvent );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	public void drop( DropTargetDropEvent e )
	{
		// The listener is responsible for calling dropComplete after it has handled the drop.
		PlatformDragEvent dragEvent = new DragEventAdapter( e );
		listener.drop( dragEvent );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent
	 * )
	 */
	public void dropActionChanged( DropTargetDragEvent e )
	{
		PlatformDragEvent dragEvent = new DragEventAdapter( e );
		listener.dropActionChanged( dragEvent );
	}

}
