package com.taltalix.bool;

import com.taltalix.FieldSpecList;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sorterpanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A Panel that edits a boolsortinfo object.
 */
public class boolsortinfopanel extends iiipanel
   implements  ActionListener,
               ItemListener,
               iiieventlistener
{

	private static final String CHECKIN_CARD_CODE = "cc";

	private sorterpanel m_BoolSortEditorPanel;
	private boolsavesort m_BoolSaveSort;
		
	private boolsortinfo m_BoolInfo;   
	
	/**
	 * Popup entry tied to a record type. The one-argument form takes the record type's identifier
	 * and display text; the other takes a given code and description and marks the entry as
	 * allowing card search.
	 */
	private static class RectypeEntry extends DefaultPopModel.Entry 
	{
		private RecordType im_rectype;
		private boolean im_bAllowsCardSearch;

		private RectypeEntry(RecordType rectype) 
		{
			super(rectype.getIdentifier(), rectype.getDisplay());
			im_rectype = rectype;
		}

		private RectypeEntry(RecordType rectype, String code, String desc) 
		{
			super(code, desc);
			im_rectype = rectype;
			im_bAllowsCardSearch = true;
		}
	}

	public boolsortinfopanel(boolsortinfo sortInfo)
	{
		this(sortInfo, true);
	}
	
	public boolsortinfopanel(boolsortinfo sortInfo, boolean editable)
	{	
		super(new BorderLayout());
		
		// The panel keeps this object itself, not a copy; getBoolInfo and setInfo replace its
		// sort.
		m_BoolInfo = sortInfo;           
      
		// A missing sort or field spec starts the editor with an empty list.
		if (sortInfo.getSort() == null ||
		    m_BoolInfo.getSort().getFieldSpec() == null)
		{
		    m_BoolSortEditorPanel = new sorterpanel(new FieldSpecList());
		}
		else
		{
		    m_BoolSortEditorPanel = new sorterpanel(m_BoolInfo.getSort().getFieldSpec());		
		}
        
		m_BoolSortEditorPanel.startPanel();

		// Saves take this panel's edited info; the saver's save event is passed on through
		// processiiievent.
		m_BoolSaveSort = new boolsavesort( new boolsavesort.SortEditor() {
			public boolsortinfo getSortInfo() { return getBoolInfo(); }
			public void changeSortOnTable( boolsort sort ) { }
		}, null, this );
		m_BoolSaveSort.addiiieventlistener( this );
		
		updateView();
	
	}
    
	// Gets the model, which is updated from the views
	public boolsortinfo getBoolInfo()
	{
		// Each call replaces the model's sort with a new boolsort built from the editor, so the
		// returned object reflects unsaved edits.
		updateModel();
		return m_BoolInfo;
	}
	
	/** Sets the view to reflect the componentry
	 * @param sortInfo The componentry to reflect
	 */
	public void setInfo(boolsortinfo sortInfo)
	{          
		setInfo(sortInfo, false);
	}
    
	/** Sets the view to reflect the componentry
	 * @param sortInfo The componentry to reflect
	 */
	public void setInfo(boolsortinfo sortInfo, boolean bAllowEmptyRectype)
	{
		// Null leaves the panel unchanged.
		if (sortInfo == null)
		{
			return;
		}
      
		// Only the sort is taken; the held object's name, record type and template flag stay as
		// they are.
		m_BoolInfo.setSort(sortInfo.getSort());      
	
	   updateView();
	}

	public void setLastRecord( RecordID lastID )
	{
	}

	/** Saves the information */
	public void save()
	{
		System.out.println("save " + getBoolInfo());
		m_BoolSaveSort.save((boolsortinfo)getBoolInfo().clone());
	}
    
	/** Saves the information as a new list */
	public void saveAs()
	{
		System.out.println("save as " + getBoolInfo());
		m_BoolSaveSort.saveAs((boolsortinfo)getBoolInfo().clone());
	}
    
	/** Lays out the panel to its correct size
	 */
	public void pack()
	{	
		JPanel p = new JPanel();


		JPanel rectypePanel = new JPanel(new BorderLayout());
		rectypePanel.add(p, BorderLayout.NORTH );
		rectypePanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));

		JPanel rectypeRangePanel = new JPanel(new BorderLayout());
		rectypeRangePanel.add(rectypePanel, "North");

		
		add(m_BoolSortEditorPanel, "Center");         
	}

	public void setEditable(boolean b)
	{
		m_BoolSortEditorPanel.setEditable(b);		
	}

	/** Used to give focus to the field that there is.
	 */
	public void requestFocus()
	{
		super.requestFocus();
	}

	private void updateView()
	{
		boolsort sort = m_BoolInfo.getSort() == null ? null : boolsort.newInstance(m_BoolInfo.getSort());
        FieldSpecList list = sort == null || sort.getFieldSpec() == null ? null : FieldSpecList.newInstance
	    (m_BoolInfo.getSort().getFieldSpec());

		// A sort without a field spec shows as an empty list in the editor.
		if (sort == null || sort.getFieldSpec() == null)
		{
		    m_BoolSortEditorPanel.updateSort(new FieldSpecList());
		}
		else
		{
		    m_BoolSortEditorPanel.updateSort(list);
		}
	}

	private void updateModel()
	{
   // If the editor model is null, the new boolsort has a null field spec.
   m_BoolInfo.setSort(new boolsort(m_BoolSortEditorPanel.getModel()));
	}   

	public sorterpanel getSorterPanel(){
		return m_BoolSortEditorPanel;
	}

	/** Used by subclases to get status edit events
	 * @param e The action event
	 */
	public void actionPerformed(ActionEvent e)
	{    
	}

	/** Used by subclases to get status edit events
	 * @param e The action event
	 */
	public void itemStateChanged(ItemEvent e)
	{    		
	}
	
	
	
	/** Registers a listener
	 * @param l The listener to add
	 */
	public void addiiieventlistener(iiieventlistener l)
	{
		listenerList.add(iiieventlistener.class, l);
	}

	/** Unregisters a listener
	 * @param l The listener to remove
	 */
	public void removeiiieventlistener(iiieventlistener l)
	{
		listenerList.remove(iiieventlistener.class, l);
	}

	/** Sends an event to the registered listeners
	 * @param nID The id of the event
	 * @param data The data of the event
	 */
	protected void fireAction(int nID, Object data)
	{
		iiievent e = null;
		Object [] listeners = listenerList.getListenerList();
		// The listener array holds class and listener in pairs, so the loop steps by two from the
		// end, notifying the last registered listener first.
		for (int i=listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == iiieventlistener.class)
			{
				// One event is built only when a matching listener exists, and all of them share
				// it.
				if(e==null) e = new iiievent(this, nID, data, null);
				iiieventlistener l = (iiieventlistener) listeners[i+1];
				l.processiiievent(e);
			}
		}
	}

	/** Passes events with id 0 on to the listeners
	 * @param e The event
	 */
	public void processiiievent(iiievent e)
	{
		// Only id 0 is forwarded; other ids are dropped.
		if (e.getId() == 0)
		{
			fireAction(e.getId(), e.getData());
		}

	}

}
