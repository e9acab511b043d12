/*
 * Builds the combo-box list of fund codes for the current user, optionally headed by an "ALL"
 * entry. reloadData fills the list from the user's preferred funds, or from the whole fixed-code
 * model "12" when scoping to funds is off or the user has no preferred funds. A separate
 * single-selection model holds the chosen index. Every reload or selection change notifies
 * registered ListDataListeners with a whole-list CONTENTS_CHANGED event.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;

import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.SingleSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

//////////////////////////////////////////////////////////////////
// FundPrefModel
// 

public class FundPrefModel extends DefaultPopModel implements ComboBoxModel {

    /**
     * Remembers the last flag passed to reloadData so the no-argument reload keeps the same "ALL"
     * choice; reloadData overwrites this default on construction.
     */
    boolean m_bShowAllOption = true;

    private SingleSelectionModel m_selectionModel;

    protected EventListenerList listenerList = new EventListenerList();

    public FundPrefModel() {
	this(true);
    }

    public FundPrefModel(boolean bShowAllOption) {

        m_selectionModel = new DefaultSingleSelectionModel();
	// listenerList is set by its field initializer before this body runs, so the change event
	// fired at the end of the reload has a valid list.
	reloadData(bShowAllOption);
    }

    public synchronized void reloadData() {
	reloadData(m_bShowAllOption);
    }

    public synchronized void reloadData(boolean bShowAllOption) {

	// Clearing first stops a reload from appending duplicate entries to the previous contents.
	clear();
	m_bShowAllOption = bShowAllOption;
    
	user CurrentU = user.getCurrentUser();
	List funds = CurrentU.getPreferredFunds();
	List descriptions = CurrentU.getPreferredFundsDesc();
	if (m_bShowAllOption) {
	    add(new DefaultPopModel.Entry("ALL", "ALL"));
	}
             
	// Falls back to the complete code list when the option is off or the user has no preferred
	// funds, for either a null or an empty list.
	if (!EOFactory.getEOBoolean("init_scope_to_funds", false) || 
	    funds == null || funds.size() == 0) {
               
	    PopModel model = fixcodes.getInstance().getModel("12");
	    Iterator iter = model.iterator();
	    DefaultPopModel.Entry entry;
	    while (iter.hasNext()) {
		entry = (DefaultPopModel.Entry) iter.next();
		add(entry);
	    }
	} else {
               
               
	    int cnt = funds.size();
	    for (int i = 0; i < cnt; i++) {
		// The descriptions list is read at the same index as funds, so when present it needs at
		// least as many items as funds; without it the code doubles as the description.
		if (descriptions != null) {
		    add(new DefaultPopModel.Entry(funds.get(i), descriptions.get(i)));
		} else {
		    add(new DefaultPopModel.Entry(funds.get(i), funds.get(i)));
		}
	    }
	}         
	fireContentsChanged();
    }

    public int getColumnCount() {
	// One column per ten entries plus one, capped at five: 25 entries gives 25/10+1 = 3 columns,
	// 60 entries gives 7, reduced to 5.
	int columns = (size() / 10) + 1;
	return columns > 5 ? 5 : columns;
    }

    public synchronized int getSize() {
	return size();
    }

    public synchronized Object getElementAt(int index) {

	PopModel.Entry entry = getEntry(index);
	// The combo box sees fund codes, not entries, so getSelectedItem and getIndexOf work with
	// codes.
	return entry != null ? entry.getCode() : null;
    }

    public synchronized void setSelectedItem(Object element) {
	// Any index below -1 is clamped to -1, leaving nothing selected.
	m_selectionModel.setSelectedIndex(Math.max(-1, getIndexOf(element)));
	fireContentsChanged();
    }

    public synchronized Object getSelectedItem() {

	int index = m_selectionModel.getSelectedIndex();
    
	if (index < 0) {
	    return null;
	}

	return getElementAt(index);
    }

    public synchronized Object getSelectedValue() {
            
	int index = m_selectionModel.getSelectedIndex();
	if (index < 0) {
	    return null;
	}
             
	DefaultPopModel.Entry entry = (DefaultPopModel.Entry) getEntry(index);
        
	if (entry == null) { 
	    return null;
	}  
    
	java.lang.Object value = entry.getValue();
	// Returns the entry's stored value only when it is a PortlocaList.Entry; otherwise callers get
	// the fund code, the same as getSelectedItem.
	if (value instanceof PortlocaList.Entry) {
	    return value;
	} else {
	    return entry.getCode();
	}
    }

    public void addListDataListener(ListDataListener l) {
	listenerList.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
	listenerList.remove(ListDataListener.class, l);
    }

    private void fireContentsChanged() {
	Object[] listeners = listenerList.getListenerList();
	ListDataEvent e = null;
	// Listener pairs are stored as class then listener, so the loop steps back two at a time and
	// reads the listener at i+1; the event is built once, lazily, and reused.
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
	    if (listeners[i] == ListDataListener.class) {
		if (e == null) {
		    e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
		}
		((ListDataListener) listeners[i + 1]).contentsChanged(e);
	    }
	}
    }
}
