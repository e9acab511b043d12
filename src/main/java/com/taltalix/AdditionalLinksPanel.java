package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.DeleteRecord;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.LicenseRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AdditionalLinksPanel extends iiipanel 
	implements 	ILSListener,
				milprintable,
				recordlistener,
				PopupMenuListener,
			    popuplistener {
	/**
	 * These IDs are given to the menu items and come back from popupevent.getID().
	 */
	private static final int EDIT_LINK = 1;
	private static final int REMOVE_LINK = 2;

	private static String Description;
		
    //////////////
    //  Fields  //
    //////////////

    /**
     * The panel that holds the link labels
     */
    private JPanel 		m_LinkPanel;

    /**
     * The model on which this panel depends
     */
    private ILSModel 	m_ILSModel;

    /**
     * The popup menu for the link labels
     */
    private iiipopupmenu 	m_PopupMenu;

	/**
	 * Menu item for editing a link
	 */
	private iiimenuitem m_updateItem;
	
	/**
	 * Menu item for removing a link
	 */
	private iiimenuitem m_removeItem;
	
	/**
	 * List that holds labels being added for a particular item (construct one list
	 * for the class to avoid the overhead of creating a new list every time
	 * we want to update the view)
	 */
	private List 		m_labels;
	
	/**
	 * true if we're operating in a DCB system
	 */
	private boolean 	m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	/**
	 * Description -- change depending on ILS model
	 */
	private JLabel		m_Desc;
    
    ///////////////////
    //  Constructor  //
    ///////////////////

    /**
     * The default constructor
     */
    public AdditionalLinksPanel() {
        super( new BorderLayout() );
        
        m_labels = new ArrayList();
        // The model is still null here, so the non-license wording is used until setILSModel.
        m_Desc = new JLabel( getDescription() );
        add( m_Desc, BorderLayout.NORTH);
        
        // Labels are left-aligned with a 5-pixel horizontal gap and no vertical gap.
        m_LinkPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );
        m_LinkPanel.setBorder( BorderFactory.createEmptyBorder( 3, 0, 0, 0 ) );
        
        JScrollPane sp = new HorizontalScrollPane(m_LinkPanel);
        // Each scroll-arrow step moves 50 pixels.
        sp.getHorizontalScrollBar().setUnitIncrement(50);
        
        add( sp, BorderLayout.CENTER );

		m_PopupMenu = new iiipopupmenu();
		m_updateItem = new iiimenuitem("", EDIT_LINK);
		m_PopupMenu.addMenuItem(m_updateItem);
		m_removeItem = new iiimenuitem("", REMOVE_LINK);
		m_PopupMenu.addMenuItem(m_removeItem);
		m_PopupMenu.setEnabled( true );
		m_PopupMenu.addPopupListener( this );
		m_PopupMenu.addPopupMenuListener( this );
		
        // start out invisible
        setVisible(false);
    }

    
    //////////////////////////
    //  Instance Methods  //
    //////////////////////////

	/** 
	 * Method to return the description label for this panel based on current
	 * model
	 * 
	 * @return the description
	 */
	public String getDescription() {
		String raw = null;
		// The wording depends on the linked record, so the text is recomputed on each update.
		if ((m_ILSModel != null) && (m_ILSModel.getLinkedRecord() instanceof LicenseRecord)) { 
			raw = "Also linked to Resource record(s):";
		} else {
			raw = !CheckinRecord.supportsMonoHoldings() && !VolumeRecord.isAvailable() ? "Also linked to Bib record(s):" : "Also linked to record(s):";
		}
		
		// The static field is overwritten on every call and is shared by all instances.
		Description = milstring.getInstance().getString(raw);
		return Description;
	}
	
    /**
     * Set the ILS model for this panel
     */
    public void setILSModel( ILSModel model )
    {
        // Unregistering from the old model first stops it from sending events to a panel it no
        // longer drives. A null model is allowed and hides the panel.
        if( m_ILSModel != null )
            m_ILSModel.removeILSListener( this );
        m_ILSModel = model;
        if( m_ILSModel != null )
            m_ILSModel.addILSListener( this );
        
        updateView(true);
    }

    /**
     * Update the view based on the current model
     * @param allowVisible true if it's okay to set the visibility
     */
    public void updateView(boolean allowVisible) {
        // (re)establish labels
    	m_Desc.setText(this.getDescription());
    	
        // Popup registrations must be dropped before removeAll(); afterwards the old labels can no
        // longer be reached through the panel and would stay registered with the popup.
        int cnt = m_LinkPanel.getComponentCount();
        for( int i=0; i<cnt; i++) {
            Component c = m_LinkPanel.getComponent(i);
            m_PopupMenu.removePopupComponent(c);
        }
        m_LinkPanel.removeAll();

        // if the "linked" record is an item or license record, add labels
        // for the other records it is linked to
        int addlLinks = 0;
        if( m_ILSModel != null ) {
            WorkRec rec = m_ILSModel.getLinkedRecord();
            WorkRec brec = m_ILSModel.getParentRecord();
			// With no parent, bibID is null, equals() never matches, and no label is marked
			// current.
			RecordID bibID = brec != null ? brec.getRecordID() : null;
			
			//Item or license record?
			if (rec instanceof ItemRecord || rec instanceof LicenseRecord) {
				getLabels(rec, bibID, m_labels);
				addlLinks = m_labels.size();
				for (int i = 0; i < addlLinks; i++) {
					LinkLabel label = (LinkLabel)m_labels.get(i);
					m_LinkPanel.add(label);
					m_PopupMenu.addPopupComponent(label);
				}
			}
        }
        
        // Taken before visibility changes, so a panel that was showing and is now being hidden
        // still gets a relayout and a parent repaint.
        boolean needRepaint = isVisible() || addlLinks > 0; 

        // The two branches cover every case: the panel shows only with at least one label and
        // allowVisible set. An empty result always hides it.
        if (addlLinks > 0 && allowVisible) {
            setVisible(true);
        } else if (addlLinks <= 0 || !allowVisible) {
			setVisible(false);
		}

		if (needRepaint) {
			revalidate();
			if (getParent() != null)
				getParent().repaint();
		}
    }
    
    /**
     * Given an irec and bibID, generate a list of labels for display in the view
     * @param irec the irec (ItemRecord, LicenseRecord)
     * @param bibID bib (or resource) id of the current parent
     * @param labels to return the labels
     */
    private void getLabels(WorkRec irec, RecordID bibID, List labels) {
		// The list is shared across calls, so callers must use its contents before the next call.
		labels.clear();

		//Generate a label for each Bib (or resource) record linked to the irec, including the current parent
		RecordLink[] bibLinks = LinkUtils.getLinksOfType(irec, irec instanceof ItemRecord ? RecordType.BIB : RecordType.ERM);
		Map labelMap = new Hashtable();
		LinkLabel curLabel = null;
		for (int i = 0; i < bibLinks.length; i++) {
			RecordLink link = bibLinks[i];

			//Current parent -- don't add if this is a license record
			if (link.getRecordID().equals(bibID) && irec instanceof LicenseRecord)
				continue;
						
			LinkLabel label = new LinkLabel(link);
			labels.add(label);
			labelMap.put(link, label);
			
			//Current parent?
			if (link.getRecordID().equals(bibID)) {
				curLabel = label;
				label.setCurrent();
			}
		}
		
		//For item records, pick up any dependent holdings and volume records
		if (irec instanceof ItemRecord) {
			RecordLink[] holdLinks = LinkUtils.getLinksOfType(irec, RecordType.CHECKIN);
			for (int i = 0; i < holdLinks.length; i++) {
				RecordLink holdLink = holdLinks[i];
				WorkRec hrec = WorkRec.getRecord(this, holdLink.getRecordID(), RecordOp.READ);
				
				//Find the associated bib
				RecordLink[] links = LinkUtils.getLinksOfType(hrec, RecordType.BIB);
				if (links.length > 0) {
					// Only the holdings record's first bib link is checked. The label is found
					// only if that link matches a key put into labelMap above; otherwise the
					// holdings link is not shown.
					LinkLabel label = (LinkLabel)labelMap.get(links[0]);
					if (label != null)
						label.setHoldingsLink(holdLink);
				}
				hrec.close();
			}
			
			RecordLink[] volumeLinks = LinkUtils.getLinksOfType(irec, RecordType.VOLUME);
			for (int i = 0; i < volumeLinks.length; i++) {
				RecordLink volumeLink = volumeLinks[i];
				WorkRec vrec = WorkRec.getRecord(this, volumeLink.getRecordID(), RecordOp.READ);
				
				//Find the associated bib
				RecordLink[] links = LinkUtils.getLinksOfType(vrec, RecordType.BIB);
				if (links.length > 0) {
					LinkLabel label = (LinkLabel)labelMap.get(links[0]);
					if (label != null) {
						label.setVolumeLink(volumeLink);
					}
				}
				vrec.close();
			}			
			
			//Hide the current parent's label if it has neither a holdings nor a volume link
			if (curLabel != null) {
				if (curLabel.getHoldingsLink() == null && curLabel.getVolumeLink() == null) {
					// For item records the current parent was kept only so holdings or volume
					// links could attach to it. Without either, it says nothing new and is
					// dropped.
					labels.remove(curLabel);
				}
			}
		}
	
		//Mark the last label so it gets no trailing comma
		if (labels.size() > 0)
			((LinkLabel)labels.get(labels.size()-1)).setLast();
    }
    
    ////////////////////////////
    //  ILSListener Methods  //
    ///////////////////////////

    /**
     * Called by the model to notify of actions
     */
    public void ILSAction( ILSEvent e )
    {
        switch( e.getId() )
        {
          case 20:
			updateView(true);	
			break;
			
		  case 40:
			  Object newValue = e.getNewValue();
			  if (newValue instanceof ILSModel.ParentView) {
				  ILSModel.ParentView view = (ILSModel.ParentView)newValue;
				  //If in VIEW or EDIT mode, don't re-establish visibility
				  if (view == ILSModel.VIEW_VIEW || view == ILSModel.EDIT_VIEW) {
					  // updateView(false) still rebuilds the labels but always leaves the panel
					  // hidden in these modes.
					  updateView(false);
				  } else {
					  updateView(true);
				  }
			  } 
			  newValue = null;	//Release the reference
			break;
          default:
        }
    }

    ////////////////////////////////
    //  milprintable Methods  //
    ///////////////////////////////

    /**
     * Add the data for this panel to the list
     */
    public void addPrintData( List lst )
    {
		int cnt = m_LinkPanel.getComponentCount();
		// Nothing is printed when the panel holds no labels.
		if (cnt > 0) {
			lst.add(getDescription());

			StringBuffer buf = new StringBuffer();
			ArrayList list = new ArrayList();
			for (int i = 0; i < cnt; i++) {
				Component c = m_LinkPanel.getComponent(i);
				if (c instanceof LinkLabel) {
					// Each label already carries its trailing comma. Labels "b1," and "b2(c3)"
					// print as "b1, b2(c3) ".
					buf.append(((LinkLabel)c).getText()).append(' ');
				}
			}
			// Print rows are a two-element list: the joined link text and an empty second column.
			list.add(buf.toString());
			list.add("");
			lst.add(list);
		}
    }
    
    ////////////////////////
    //  Action Methods  //
    ////////////////////////

    /**
     * Called whe the user makes a selection from a popup window
     */
    public void popupAction(popupevent e)
    {
		// get the popup component and the action requested
		iiipopupmenu menu = (iiipopupmenu)e.getSource();
		Component c = menu.getInvoker();
		// The menu can be invoked from something other than a link label; such actions are
		// ignored.
		if (!(c instanceof LinkLabel))
			return;
		LinkLabel label = (LinkLabel)c;
		
		switch(e.getID()) {
			case EDIT_LINK:
				editLink(label);
				break;
			case REMOVE_LINK:
				removeLink(label);
				break;
		}
    }
    
    /**
     * Called by the UI to edit the record behind the specified label
     */
    private void editLink(LinkLabel label) {
		// Holdings take precedence over volume, and volume over bib. The record is opened for
		// writing.
		RecordLink link = label.getLinkForEditing();

        WorkRec linkRec = WorkRec.getRecord(this, link.getRecordID(), RecordOp.WRITE);
        ShowRecord sr = new ShowRecord();
        
        // The listener is removed once showDialog returns, so only record events raised while the
        // dialog runs are forwarded.
        VolumeRecordChangedListener listener = new VolumeRecordChangedListener();
        sr.addRecordListener(listener);
        sr.showDialog(this, linkRec, "Edit Record");
        sr.removeRecordListener(listener);
    }
    
    /**
     * Called by the UI to remove the link represented by the specified label
     */
    private void removeLink(LinkLabel label) {
		// Without a model or linked record there is nothing to unlink.
		WorkRec.Child irec = m_ILSModel != null ? m_ILSModel.getLinkedRecord() : null;
		if (irec == null)
			return;
		RecordLink bibLink = label.getLink();
		RecordLink holdLink = label.getHoldingsLink();
		RecordLink volumeLink = label.getVolumeLink();
		
		milmsgbox dlg = new milmsgbox("Confirm Delete", milmsgbox.YESORNO_DIALOG);
		String rawMessage = label.getRemoveConfirmationText();
		dlg.addMessage(milstring.getInstance().getString(rawMessage));
		// A response of 0 means the user confirmed. Any other value cancels.
		Integer response = (Integer)dlg.showDialog( this );

		//No?
		if (response.intValue() != 0)
			return;
			
		//Removing a holdings record?
		if (holdLink != null) {
		
			//Remove link from holdings record to irec
			WorkRec hrec = WorkRec.getRecord(this, holdLink.getRecordID(), RecordOp.READ);
			hrec.suspendChanges();
			LinkUtils.removeLink(hrec, irec);
			hrec.resumeChanges();
			hrec.close();
			
			//If the label is current, simply save the irec and update the view
			if (label.isCurrent()) {
				if (RecordUtils.updateRecord(irec, this)) {
					updateView(true);
				}
				return;
			}
		} //End of holdings stuff
		
		//Removing a volume record?
		if (volumeLink != null) {
		
			//Remove link from volume record to irec
			WorkRec vrec = WorkRec.getRecord(this, volumeLink.getRecordID(), RecordOp.READ);
			vrec.suspendChanges();
			LinkUtils.removeLink(vrec, irec);
			vrec.resumeChanges();
			// Removing a volume link also strips every 'v' variable field from the item before it
			// is saved.
			FieldUtils.removeFields(irec, FieldSelector.getVarFields( 'v' ));
			vrec.close();

			if (RecordUtils.updateRecord(irec, this)) {
				updateView(true);
			}
			
			//Notify the tree model				
			fireRecordEvent( 41, irec );
			return;
		} //End of volume stuff
		
		
		//Else, just remove the link from the current bib to the irec (calling a different method depending on type of irec)
		WorkRec.Parent brec = (irec instanceof LicenseRecord) ? (ERMRecord)WorkRec.getRecord(this, bibLink.getRecordID(), RecordOp.WRITE) : (BibRecord)WorkRec.getRecord(this, bibLink.getRecordID(), RecordOp.WRITE);		
		DeleteRecord dr = new DeleteRecord() {			
			/**
			 *  Called to determine whether the system should allow deletion of
			 *  a multiple-linked record.
			 */
			public boolean multipleLinks(RecordID recID, RecordID linkedID, RecordID[] parents) {
				//Always remove, since just a link removal
				return true;
			}
		};

		boolean b = RecordUtils.deleteLinkedRecord( brec, irec, dr, this );		
		brec.close();
		
		//Notify the tree model				
		fireRecordEvent( 41, irec );
		
		//We need to update the view only if a link was successfully removed
		if (b) {
			updateView(true);
		}
    }

    /**
     * Called when the popup menu is canceled
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
    }    
    
    /**
     * Called when the popup menu will become invisible
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// get the popup component and the action requested
		iiipopupmenu menu = (iiipopupmenu)e.getSource();
		Component c = menu.getInvoker();


		if (!(c instanceof LinkLabel))
			return;
		LinkLabel label = (LinkLabel)c;
		
		//Set the current text
		milstring ms = milstring.getInstance();
		// The menu text is set from the invoking label just before the menu shows.
		m_updateItem.setText(ms.getString(label.getUpdateText()));
		m_removeItem.setText(ms.getString(label.getRemoveText()));
    }

	/**
	 * Adds a RecordListener
	 */	 	
	public void addRecordListener( recordlistener l )
	{
		listenerList.add( recordlistener.class, l );
	}

	/**
	 * Removes a RecordListener
	 */
	public void removeRecordListener( recordlistener l )
	{
		listenerList.remove( recordlistener.class, l );
	}

	/**
	 * Fires a RecordEvent of the specified type to all registered listeners.
	 * The source of the event is this presentation object and the specified
	 * record is used to build the RecordID that will be the argument of
	 * the event.
	 */
	private void fireRecordEvent( int actionID, WorkRec currentRec )
	{
		recordevent recordEvent = new recordevent( this, actionID,
			currentRec == null ? null : currentRec.getRecordID() );
		Object[] listeners = listenerList.getListenerList();
		// The listener array holds class/listener pairs, so stepping by 2 from the end notifies in
		// reverse registration order.
		for( int i = listeners.length-2; i >= 0; i -= 2 )
		{
			if( listeners[i] == recordlistener.class )
			{
				((recordlistener)listeners[i+1]).recordAction( recordEvent );
			}
		}
	}
	
	/**
	 * Record events are currently ignored
	 */
	public void recordAction(recordevent e) {
	}
	
	/**
	 * Class to hold link information and draw the labels
	 */
	private static class LinkLabel extends SelectableLabel {	
		//Link to current bib/erm record
		private RecordLink im_bibLink;

		private RecordLink im_holdingsLink;
		
		private RecordLink im_volumeLink;

		//Last linked record?
		private boolean im_bLast;
		
		//Current bib?
		private boolean im_bCurrent;
		
		/**
		 * Constructor
		 */
		private LinkLabel(RecordLink link) {
			// The link must be non-null because updateText() dereferences it straight away.
			im_bibLink = link;
			updateText();
		}

		/**
		 * Mark that this is the last in a series
		 */
		private void setLast() {
			im_bLast = true;
			updateText();
		}
		
		/**
		 * Mark as the current entity
		 */
		private void setCurrent() {
			im_bCurrent = true;
		}

		/**
		 * @return if this is the current record
		 */
		private boolean isCurrent() {
			return im_bCurrent;
		}
		
		/**
		 * @return the bib link that this label is associated with
		 */
		private RecordLink getLink() {
			return im_bibLink;
		}

		/**
		 * @return the holdings link that this label is associated with
		 */
		private RecordLink getHoldingsLink() {
			return im_holdingsLink;
		}

		/**
		 * Set the holdings object that this label references, if any
		 */
		private void setHoldingsLink(RecordLink link) {
			im_holdingsLink = link;
			updateText();
		}

		/**
		 * @return the volume link that this label is associated with
		 */
		private RecordLink getVolumeLink() {
			return im_volumeLink;
		}

		/**
		 * Set the Volume object that this label references, if any
		 */
		private void setVolumeLink(RecordLink link) {
			im_volumeLink = link;
			updateText();
		}
		
		/**
		 * Update the text to show the identity of this record
		 */
		private void updateText() {
			StringBuffer buf = new StringBuffer();
			// Example: bib "b1" with holdings "c2", not last, gives "b1(c2),".
			buf.append(im_bibLink.getRecordID().getName());
			
			//Got a volume or holdings record?
			if (im_holdingsLink != null) {
				buf.append('(').append(im_holdingsLink.getRecordID().getName()).append(')');
			}
			if (im_volumeLink != null) {
				buf.append('(').append(im_volumeLink.getRecordID().getName()).append(')');
			}
			
			//Last element?
			if (!im_bLast) {
				buf.append(',');
			}
			setText(buf.toString());
		}
		
		/**
		 * @return the RecordLink object that should be used for editing
		 */
		private RecordLink getLinkForEditing() {
			if (im_holdingsLink != null)
				return im_holdingsLink;
				
			if (im_volumeLink != null)
				return im_volumeLink;

			return im_bibLink;
		}
		
		/**
		 * @return the text to use in the menu to update this link
		 */
		private String getUpdateText() {
			if (im_holdingsLink != null)
				return "Update holdings record";

			if (im_volumeLink != null)
				return "Update Volume Record";

			return im_bibLink.getRecordType() == RecordType.ERM ? "Update resource record" : "Update bibliographic record";
		}

		/**
		 * @return the text to use in the menu to remove this link
		 */
		private String getRemoveText() {
			if (im_holdingsLink != null)
				return "Remove link to holdings record";

			if (im_volumeLink != null)
				return "Remove Link to Volume Record";

			return im_bibLink.getRecordType() == RecordType.ERM ? "Remove link to resource record" : "Remove link to bibliographic record";
		}
		
		/**
		 * @return the text to use in the "Are you sure?" message
		 */
		private String getRemoveConfirmationText() {
			if (im_holdingsLink != null)
				return "Are you sure you want to unlink this holdings record?";

			if (im_volumeLink != null)
				return "Are you sure you want to unlink this volume record?";

			return im_bibLink.getRecordType() == RecordType.ERM ? "Are you sure you want to unlink this resource record?" : "Are you sure you want to unlink this bibliographic record?"; 
		}
	}
	
	/**
	 * Class to handle RecordEvents -- if a volume record is updated, forward the volume record
	 * to the ILS model as an ILSEvent, as long as we are not in a DCB system
	 */
	private class VolumeRecordChangedListener implements recordlistener {
		public void recordAction(recordevent e) {
			switch (e.getID()) {
				//Updated volume?
				case 0:
					//Not a DCB setup?
					if (!m_bIsDCB && e.getRecord().getRecordType() == RecordType.VOLUME) {
						ILSEvent event = new ILSEvent(this, 21, e.getRecord());
						m_ILSModel.fireILS(event);
					}
					break;
			}
		}
	}
}
