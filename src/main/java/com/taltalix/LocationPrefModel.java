/*
 * Builds a combo box model of location choices for the current user and keeps its own selection
 * index alongside the inherited entry list. reloadData fills it in this order: an optional ALL
 * entry, optional portloca entries, then either the user's preferred locations or, when the
 * init_scope_to_locs option is off or the user has none, every entry of the fixcodes model 02. The
 * selection is an index into that list. getSelectedItem reads it back as the entry's code, and
 * getSelectedValue returns the PortlocaList.Entry for portloca rows. Listeners get one
 * contents-changed event per reload.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.SingleSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class LocationPrefModel extends DefaultPopModel implements ComboBoxModel
{
	public static final String ALL = "ALL";

	/**
	 * The selection is stored as a position, so after the entries change it has to be restored by
	 * code.
	 */
	private SingleSelectionModel m_selectionModel;
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Flags from the last reloadData call, reused by the no-argument reload.
	 */
	private boolean m_bShowAllOption;
	private boolean m_bShowPortloca;
	private Vector m_PortLocaNums;
	private Vector m_PortLocaDesc;

	public LocationPrefModel()
	{
		this( false, false);
	}

	public LocationPrefModel( boolean bShowAllOption, boolean bShowPortloca)
	{
		m_selectionModel = new DefaultSingleSelectionModel();
		reloadData( bShowAllOption, bShowPortloca);
	}

	public synchronized void reloadData()
	{
		reloadData( m_bShowAllOption, m_bShowPortloca);
	}

	public synchronized void reloadData( boolean bShowAllOption, boolean bShowPortloca)
	{
		// Empties the model first so a reload replaces the entries instead of appending to them.
		// The selected code is selected again afterwards, wherever it now stands.
		Object oldSelection = getSelectedItem();
		clear();

		m_bShowAllOption = bShowAllOption;
		m_bShowPortloca = bShowPortloca;

		user CurrentU = user.getCurrentUser();

		List locations = CurrentU.getPreferredLocations();
		List descriptions = CurrentU.getPreferredLocationsDesc();

		if ( m_bShowAllOption )
		{
			add( new Entry( ALL, ALL ) );
		}

		if ( bShowPortloca )
		{
			Vector Portlocalist = PortlocaList.getInstance().getPortlocas();

			for ( int i = 0; i< Portlocalist.size(); i++)
			{
				PortlocaList.Entry pEntry = ( PortlocaList.Entry ) Portlocalist.elementAt(i);
				// Portloca rows use the description as their code and keep the PortlocaList.Entry
				// as their value, which getSelectedValue hands back.
				add( new Entry( pEntry.getDescription(), pEntry));
			}
		}

		if ( EOFactory.getEOBoolean( "init_scope_to_locs", false ) &&
				locations != null && locations.size() != 0 )
		{
			int cnt = locations.size();
			for ( int i=0; i<cnt; i++)
			{
				if ( descriptions != null)
				{
					// A non-null descriptions list must hold at least as many items as locations,
					// because it is read at the same index.
					add( new Entry( locations.get(i), descriptions.get(i) ) );
				}
				else
				{
					add( new Entry( locations.get(i), locations.get(i) ) );
				}
			}
		}
		else
		{
			PopModel model = fixcodes.getInstance().getModel( "02" );
			Iterator iter = model.iterator();
			while ( iter.hasNext())
			{
				add( ( Entry ) iter.next() );
			}
		}

		// setSelectedItem turns any negative index into -1, so a code missing after the reload,
		// such as ALL once that option is off, leaves nothing selected.
		setSelectedItem( oldSelection );
		// An empty model reports the range -1 to -1.
		fireContentsChanged( this, size() > 0 ? 0 : -1, size() - 1 );
	}

	public int getColumnCount()
	{
		// One column per ten entries, capped at five: 25 entries give 3 columns, and 40 or more
		// give 5.
		int columns = ( size() / 10 ) + 1;
		return (columns > 5 ? 5 : columns);
	}

	public synchronized int getSize()
	{
		return this.size();
	}
	public synchronized Object getElementAt( int index )
	{
		PopModel.Entry entry = getEntry( index );
		return ( entry != null ? entry.getCode() : null );
	}

	public synchronized void setSelectedItem( Object element )
	{
		m_selectionModel.setSelectedIndex( Math.max( -1, getIndexOf( element ) ) );
	}

	public synchronized Object getSelectedItem()
	{
		int index = m_selectionModel.getSelectedIndex();
		if ( index < 0 )
		{
			return null;
		}
		else
		{
			return getElementAt( index );
		}
	}
	public synchronized Object getSelectedValue()
	{
		int index = m_selectionModel.getSelectedIndex();
		if ( index < 0 )
		{
			return null;
		}
		else
		{
			DefaultPopModel.Entry entry = ( DefaultPopModel.Entry ) getEntry( index );
			if ( entry == null )
			{
				return null;
			}
			else
			{
				Object value = entry.getValue();

				if (value instanceof PortlocaList.Entry)   
				{
					return value;
				}
				else
				{					
				return entry.getCode();
				}
			}
		}
	}

	public void addListDataListener( ListDataListener l )
	{
		listenerList.add(ListDataListener.class, l);
	}

	public void removeListDataListener( ListDataListener l )
	{
		listenerList.remove(ListDataListener.class, l);
	}

	protected void fireContentsChanged( Object source, int index0, int index1 )
	{
		Object[] listeners = listenerList.getListenerList();
		ListDataEvent e = null;

		// The listener array holds class and listener pairs and is walked from the end; the event
		// is created once, and only if a ListDataListener is registered.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ListDataListener.class)
			{
				if ( e == null )
				{
					e = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1 );
				}
				((ListDataListener)listeners[i+1]).contentsChanged(e);
			}
		}
	}
}
