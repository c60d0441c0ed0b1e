/*
 * Wraps an AWT drag gesture so platform-neutral code can start a drag and read its origin,
 * component and input events. Both startDrag variants wrap the transferable in a
 * PlatformFileListProxy and the caller's listener in an InternalDragSourceListener, then hand both
 * to AWT with a copy-no-drop starting cursor. From then on AWT calls the internal listener, which
 * resets the cursor from the mapped drop action before forwarding each callback to the caller's
 * listener, if one was given.
 */
package net.lorrerel.platform.pure;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.platform.PlatformDragGestureEvent;

public class DragGestureEventAdapter implements PlatformDragGestureEvent
{
	private static final Logger LOG = Logger.getLogger( DragGestureEventAdapter.class.getName() );
	private DragGestureEvent event;

	DragGestureEventAdapter( DragGestureEvent event )
	{
		this.event = event;
	}

	public void startDrag( Image dragImage, Point imageOffset, Shape dragShape, Transferable transferable,
	        DragSourceListener l )
	{
		try
		{
			// The drag shape is not passed on, and isDragShapeSupported reports false to match; a
			// failed start is logged, not rethrown, so the caller sees no error.
			event.startDrag( DragSource.DefaultCopyNoDrop, dragImage, imageOffset,
			        new PlatformFileListProxy( transferable ), new InternalDragSourceListener( l ) );
		}
		catch( InvalidDnDOperationException e )
		{
			LOG.log( Level.SEVERE, "", e );
		}
	}

	public void startDrag( Shape dragShape, Transferable transferable, DragSourceListener l )
	{
		try
		{
			event.startDrag( DragSource.DefaultCopyNoDrop, new PlatformFileListProxy( transferable ),
			        new InternalDragSourceListener( l ) );
		}
		catch( InvalidDnDOperationException e )
		{
			LOG.log( Level.SEVERE, "", e );
		}
	}

	public Point getLocation()
	{
		// This is the point where the gesture began, not the current pointer position.
		return event.getDragOrigin();
	}

	public Component getComponent()
	{
		return event.getComponent();
	}

	public boolean isDragImageSupported()
	{
		return DragSource.isDragImageSupported();
	}

	public boolean isDragShapeSupported()
	{
		return false;
	}

	public Enumeration<InputEvent> getEvents()
	{
		return new IteratorEnumeration<InputEvent>( event.iterator() );
	}

	public InputEvent getTriggerEvent()
	{
		return event.getTriggerEvent();
	}

	/**
	 * Forwards to the wrapped iterator, keeping only a reference to it, so nextElement fails the
	 * way Iterator.next does once the gesture's events run out.
	 */
	private static class IteratorEnumeration<T> implements Enumeration<T>
	{
		private Iterator<T> iter;

		public IteratorEnumeration( Iterator<T> iter )
		{
			this.iter = iter;
		}

		public boolean hasMoreElements()
		{
			return iter.hasNext();
		}

		public T nextElement()
		{
			return iter.next();
		}

	}

	/**
	 * Each drag-in-progress callback sets the cursor first and then forwards; a null listener is
	 * allowed, in which case only the cursor is updated.
	 */
	protected static class InternalDragSourceListener implements DragSourceListener
	{
		private final DragSourceListener listener;

		public InternalDragSourceListener( DragSourceListener listener )
		{
			this.listener = listener;
		}

		public void dragEnter( DragSourceDragEvent e )
		{
			setCursor( e );
			if( listener != null )
				listener.dragEnter( e );
		}

		public void dragOver( DragSourceDragEvent e )
		{
			setCursor( e );
			if( listener != null )
				listener.dragOver( e );
		}

		public void dropActionChanged( DragSourceDragEvent e )
		{
			setCursor( e );
			if( listener != null )
				listener.dropActionChanged( e );
		}

		public void dragExit( DragSourceEvent dse )
		{
			// DragSourceEvent carries no drop action, so the action chosen when the gesture was
			// recognized is read from the trigger and mapped, and the cursor becomes the no-drop
			// variant of that action.
			int dropAction = DnDModifierMapper.getInstance().getMappedAction(
			        dse.getDragSourceContext().getTrigger().getDragAction() );

			DragSourceContext context = dse.getDragSourceContext();
			if( ( dropAction & DnDConstants.ACTION_COPY ) != 0 )
			{
				context.setCursor( DragSource.DefaultCopyNoDrop );
			}
			else if( ( dropAction & DnDConstants.ACTION_MOVE ) != 0 )
			{
				context.setCursor( DragSource.DefaultMoveNoDrop );
			}
			else if( ( dropAction & DnDConstants.ACTION_LINK ) != 0 )
			{
				context.setCursor( DragSource.DefaultLinkNoDrop );
			}
			else
			{
				context.setCursor( DragSource.DefaultCopyNoDrop );
			}

			if( listener != null )
				listener.dragExit( dse );
		}

		public void dragDropEnd( DragSourceDropEvent dsde )
		{
			if( listener != null )
				listener.dragDropEnd( dsde );
		}

		private void setCursor( DragSourceDragEvent e )
		{
			DragSourceContext context = e.getDragSourceContext();
			int dropAction = DnDModifierMapper.getInstance().getMappedAction( e.getDropAction() );
			// Bits are tested in the order copy, move, link, so a mapped ACTION_COPY_OR_MOVE
			// (value 3) shows the copy cursor, while an action with none of these bits, such as
			// ACTION_NONE, shows copy-no-drop.
			if( ( dropAction & DnDConstants.ACTION_COPY ) != 0 )
			{
				context.setCursor( DragSource.DefaultCopyDrop );
			}
			else if( ( dropAction & DnDConstants.ACTION_MOVE ) != 0 )
			{
				context.setCursor( DragSource.DefaultMoveDrop );
			}
			else if( ( dropAction & DnDConstants.ACTION_LINK ) != 0 )
			{
				context.setCursor( DragSource.DefaultLinkDrop );
			}
			else
			{
				context.setCursor( DragSource.DefaultCopyNoDrop );
			}
		}

	}

}
