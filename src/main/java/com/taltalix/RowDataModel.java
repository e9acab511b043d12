package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 *  Deals with a set of data which could/should be made up of a very large # of elements
 *  the goal is to only make the elements in a nicely sized subset to help assure
 *  processing and memory does not get tied up/spiked on creating large sets of elements into memory at once.
 *  Items are idetified by an index which should go 0 to n-1 where n is # of elements
 */

public abstract class RowDataModel
{

	public static final int CLEAR_DATA = 1;
	public static final int UPDATE_ROW_COUNT = 2;

	protected Vector	m_Data;
	protected int		m_nNumElements;	//number of actual elements in the list
	protected EventListenerList m_ListenerList;
	protected int m_nPageSize = 20;

	/**
	 * Called from this constructor through refresh(), before the subclass's field initializers
	 * run, so it must not rely on them.
	 */
	protected abstract int getExpectedNumberObjects();
	/**
	 * Must return the elements for [begin, end) in order. Extra elements are ignored, and missing
	 * ones leave null slots that are fetched again on the next access.
	 */
	protected abstract Vector createData(int beginIndexInclusive, int endIndexExclusive, String timeStamp);

	/**
	 *	Creates the listener list and the data list, then fills the data list with null references.
	 */
	public RowDataModel()
	{
		m_ListenerList  = new EventListenerList();
		m_Data = new Vector();
		refresh();
	}

	/**
	 *	If index is valid, the Object at that position in the list is returned
	 */
	public Object elementAt(int index)
	{
		Object item = null;

		// Out-of-range indexes give null. A null slot fetches the whole page that holds it.
		synchronized (m_Data)
		{
			if ((index >= 0) && (index < size()))
			{
				item = m_Data.elementAt(index);
				if (item == null)
				{
					createData(index);
				}
				// Read again because createData may have filled the slot. It is still null if the
				// fetch returned nothing.
				return m_Data.elementAt(index);
			}
		}
		return null;
	}

	 /**
	 *	Returns the number of elements in the list.
	 */
	public int size()
	{
		return m_nNumElements;
	}


	/**
	 *	resets the number of elements to the expected number of objects and clears them
	 */
    public void refresh()
    {
		synchronized (m_Data)
		{
			m_nNumElements = getExpectedNumberObjects();
			m_Data.removeAllElements();
			for (int i=0; i<m_nNumElements; i++)
				m_Data.addElement(null);
		}
		fireiiievent(null, CLEAR_DATA);
    }

    /**
     * Just refreshes the number of elements this model holds, does not clear them.
     */
    public void refreshNumRows()
    {
      // Does not call getExpectedNumberObjects. m_nNumElements must already be updated, and the
      // list only ever grows.
      synchronized (m_Data)
  	{
  	  int currentSize = m_Data.size();
  	  if (currentSize < m_nNumElements)
  	  {
  		for (int i=currentSize; i<m_nNumElements; i++)
  			m_Data.addElement(null);
 	  }
  	}
  	fireiiievent(null, UPDATE_ROW_COUNT);
    }

	/**
	 * creates a batch of data from something in the pagesize to call createData(beginIndexInclusive, endIndexExclusive)
	 * @param index
	 */
	private void createData(int index)
	{
		createData(index, null);
	}
	/**
	 * creates a batch of data from something in the pagesize to call createData(beginIndexInclusive, endIndexExclusive, timeStamp)
	 * @param index
	 */
	private void createData(int index, String timeStamp)
	{
		synchronized (m_Data)
		{
			// Checked again under the lock, since another thread may have filled this page.
			if (m_Data.elementAt(index) != null) return;  // Be sure we still want this data.

			// Pages are aligned to m_nPageSize: with 20 and index 47, the block is 40 to 60, cut
			// to 55 when there are 55 elements.
			int beginBlockInclusive = (index/m_nPageSize)*m_nPageSize;
			int endBlockExclusive = beginBlockInclusive+m_nPageSize;
			if (endBlockExclusive > m_nNumElements)
				endBlockExclusive = m_nNumElements;

			Vector v = createData(beginBlockInclusive, endBlockExclusive, timeStamp);
			// An empty result leaves the slots null.
			if (v.size() > 0)
			{
				setDataAtIndex(v, beginBlockInclusive, endBlockExclusive);
			}
		}
	}

	/**
	 * Copies the elements of v into the data list, starting at beginIndexInclusive
	 */
	protected void setDataAtIndex(Vector v, int beginIndexInclusive, int endIndexExclusive)
	{
		synchronized (m_Data)
		{
			int iV = 0;
			// Stops at the end of the block or when v runs out.
			for (int i = beginIndexInclusive; (i < endIndexExclusive) && (iV < v.size()); i++)
			{
				try
				{
					m_Data.setElementAt(v.elementAt(iV),i);
				} catch (ArrayIndexOutOfBoundsException e)
				{
					System.out.println("you are in trouble....redo your algorithm!");
					return;
				}
				iV++;
			}
		}
	}

	/**
	 *	sets the number of items to cache
	 */
	public void setPageSize(int size)
	{
		// Must be above zero, or createData divides by zero. Rows already cached are kept.
		m_nPageSize = size;
	}

	/**
	 * Adds an iiieventlistener to the listener list.
	 */
	public void addiiieventlistener(iiieventlistener listener)
	{
		if (listener != null)
			m_ListenerList.add(iiieventlistener.class, listener);
	}

	 /**
	 * Removes an iiieventlistener from the listener list.
	  */
	public void removeiiieventlistener(iiieventlistener listener)
	{
		if (listener != null)
			m_ListenerList.remove(iiieventlistener.class, listener);
	 }

	 /**
	 * just creates an iiievent with a user defined object and a type & broadcasts it
	  */
	 public void fireiiievent(Object Data, int code)
	 {
		 iiievent e;
		 e = new iiievent(this, code, Data);

		 Object[] listeners = m_ListenerList.getListenerList();
		 // Process the listeners last to first, notifying
		 // those that are interested in this event
		 for (int i = listeners.length-2; i>=0; i-=2)
		 {
			 if (listeners[i]==iiieventlistener.class)
			 {
				 iiieventlistener al = (iiieventlistener)listeners[i+1];
				 al.processiiievent(e);
			 }
		 }
	 }
}
