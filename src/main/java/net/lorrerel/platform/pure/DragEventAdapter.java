package net.lorrerel.platform.pure;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformFileSelection;

/**
 * Translates DragEvents to a more streamlined, specific, and consistent manner
 * 
 * 
 */
public class DragEventAdapter implements PlatformDragEvent
{
	/**
	 * Chosen once in the constructor from the concrete event type and never replaced; every public
	 * method below delegates to it.
	 */
	private EventState eventState;

	/**
	 * Constructs a new DragEventAdapter with the specified internal event
	 * 
	 * @param event
	 *            The event that provides the underlying data for this
	 *            DragEventAdapter
	 */
	public DragEventAdapter( DropTargetEvent event )
	{
		if( event == null )
			throw new NullPointerException( "event" );

		// A plain DropTargetEvent, such as the one dragExit receives, matches neither subclass and
		// gets DefaultEventState.
		if( event instanceof DropTargetDragEvent )
			eventState = new DragEventState( (DropTargetDragEvent)event );
		else if( event instanceof DropTargetDropEvent )
			eventState = new DropEventState( (DropTargetDropEvent)event );
		else
			eventState = new DefaultEventState( event );
	}

	private EventState getEventState()
	{
		return eventState;
	}

	/**
	 * Returns the underlying DropTargetEvent
	 */
	protected DropTargetEvent getEvent()
	{
		return getEventState().getEvent();
	}

	/**
	 * Returns the current (x,y) location of the drag, in the coordinate system
	 * of the Component that fired this event.
	 * 
	 */
	public Point getLocation()
	{
		return getEventState().getLocation();
	}

	/**
	 * Rejects the drag operation.
	 */
	public void reject()
	{
		getEventState().reject();
	}

	/**
	 * Returns true if the specified data flavor is supported
	 * 
	 * @param flavor
	 *            The data flavor to be checked.
	 */
	public boolean isDataFlavorSupported( DataFlavor flavor )
	{
		// The platform file list is reported as available when the event offers either a Java file
		// list or a URI list, because PlatformFileListProxy can build the platform list from
		// either.
		if( flavor.equals( PlatformFileSelection.platformFileListFlavor ) )
			return getEventState().isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ||
					getEventState().isDataFlavorSupported( PlatformFileSelection.uriListFlavor );
		else
			return getEventState().isDataFlavorSupported( flavor );
	}

	/**
	 * Accepts the drag operation.
	 */
	public void accept()
	{
		getEventState().accept();
	}

	/**
	 * Returns the transferable for processing the drag operation.
	 */
	public Transferable getTranferable()
	{
		return getEventState().getTranferable();
	}

	/**
	 * Informs the DragSource whether the Drop completed or not. The
	 * dropComplete method must be called by a target in its
	 * DropTargetListener.drop() method after all processing of the drop is
	 * complete.
	 * 
	 * @see DropTargetContext#dropComplete
	 * 
	 * @param success
	 *            true if the drop was successful, false if not
	 */
	public void dropComplete( boolean success )
	{
		// Goes straight to the event's DropTargetContext and does not pass through the state
		// object.
		getEvent().getDropTargetContext().dropComplete( success );
	}

	/**
	 * Returns the source as reported by the internal DropTargetEvent
	 * 
	 * @see java.util.EventObject#getSource()
	 */
	public Object getSource()
	{
		return getEvent().getSource();
	}

	/**
	 * Returns the actions that the source is willing to perform: NONE , COPY ,
	 * MOVE , LINK or COPY_OR_MOVE .
	 */
	public int getDropAction()
	{
		return getEventState().getDropAction();
	}

	/**
	 * State for events that are neither drag nor drop: it has no location and no data, and accept,
	 * reject and getDropAction throw UnsupportedOperationException.
	 */
	private static class DefaultEventState implements EventState
	{
		private DropTargetEvent event;

		public DefaultEventState( DropTargetEvent event )
		{
			this.event = event;
		}

		public DropTargetEvent getEvent()
		{
			return event;
		}

		public Point getLocation()
		{
			return null;
		}

		public void reject()
		{
			throw new UnsupportedOperationException();
		}

		public boolean isDataFlavorSupported( DataFlavor flavor )
		{
			return false;
		}

		public void accept()
		{
			throw new UnsupportedOperationException();
		}

		public Transferable getTranferable()
		{
			return null;
		}

		public int getDropAction()
		{
			throw new UnsupportedOperationException();
		}

	}

	private static class DragEventState implements EventState
	{
		private DropTargetDragEvent dragEvent;

		public DragEventState( DropTargetDragEvent dragEvent )
		{
			this.dragEvent = dragEvent;
		}

		public DropTargetEvent getEvent()
		{
			return getDragEvent();
		}

		private DropTargetDragEvent getDragEvent()
		{
			return dragEvent;
		}

		public Point getLocation()
		{
			return getDragEvent().getLocation();
		}

		public void reject()
		{
			getDragEvent().rejectDrag();
		}

		public boolean isDataFlavorSupported( DataFlavor flavor )
		{
			return getDragEvent().isDataFlavorSupported( flavor );
		}

		public void accept()
		{
			DropTargetDragEvent event = getDragEvent();
			// Accepts with the event's own unmapped action. Only getDropAction applies
			// DnDModifierMapper.
			event.acceptDrag( event.getDropAction() );
		}

		public Transferable getTranferable()
		{
			// No data is handed out while dragging. Only the drop state returns a transferable.
			return null;
		}

		public int getDropAction()
		{
			return DnDModifierMapper.getInstance().getMappedAction( getDragEvent().getDropAction() );
		}

	}

	private static class DropEventState implements EventState
	{
		private DropTargetDropEvent dropEvent;

		public DropEventState( DropTargetDropEvent dropEvent )
		{
			this.dropEvent = dropEvent;
		}

		private DropTargetDropEvent getDropEvent()
		{
			return dropEvent;
		}

		public DropTargetEvent getEvent()
		{
			return getDropEvent();
		}

		public Point getLocation()
		{
			return getDropEvent().getLocation();
		}

		public void reject()
		{
			getDropEvent().rejectDrop();
		}

		public boolean isDataFlavorSupported( DataFlavor flavor )
		{
			return getDropEvent().isDataFlavorSupported( flavor );
		}

		public void accept()
		{
			DropTargetDropEvent event = getDropEvent();
			event.acceptDrop( event.getDropAction() );
		}

		public Transferable getTranferable()
		{
			// Each call builds a new proxy, which reads and converts the drop data again. The
			// proxy also answers the platform and Java file list flavors.
			return new PlatformFileListProxy( getDropEvent().getTransferable() );
		}

		public int getDropAction()
		{
			return DnDModifierMapper.getInstance().getMappedAction( getDropEvent().getDropAction() );
		}

	}

	/**
	 * Behaviour that differs by event type, kept behind the adapter.
	 */
	private static interface EventState
	{
		DropTargetEvent getEvent();

		Point getLocation();

		void reject();

		boolean isDataFlavorSupported( DataFlavor flavor );

		void accept();

		Transferable getTranferable();

		int getDropAction();

	}

}
