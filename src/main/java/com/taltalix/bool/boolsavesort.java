package com.taltalix.bool;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * This class is able to save a sort to a sort file.
 */
public class boolsavesort implements WindowListener {
	/**
	 * Event id sent to iiievent listeners after a sort has been saved under a name.
	 */
	public static final int SAVE = 0;
	private EventListenerList m_ListenerList = new EventListenerList();
	private boolbuildsortinfo m_BuildSortInfo;
	private SortEditor m_BoolSortEditor;
	private boolsavesortnamepanel m_SortNamePanel;
	private iiidialog m_SortNameDialog;
	private iiipanel m_parentPanel;
	private String m_sSortName;
	/**
	 * Save commands are told of every file write in fireSaveAction. iiievent listeners get SAVE
	 * afterwards through fireAction.
	 */
	private Vector m_SaveCommandListeners = new Vector();
	/**
	 * Set by the dialog callback or by save(), and reset when the user does not answer Yes or the
	 * file write fails. saveAs reads it after show()
	 * returns, so this relies on show() blocking until the dialog closes.
	 */
	private boolean m_bDoSave = false;
	
	public boolsavesort( SortEditor bqe, String name, iiipanel p ) {
		m_BoolSortEditor = bqe;
		m_sSortName = name;
		m_parentPanel = p;
		m_BuildSortInfo = new boolbuildsortinfo();
	}
	
	
	
	public void addSaveCommand( iboolsavecommand saveCommand ) {
		m_SaveCommandListeners.addElement( saveCommand );
	}
	
	public void removeSaveCommand( iboolsavecommand saveCommand ) {
		m_SaveCommandListeners.removeElement( saveCommand );
	}
	
	private void fireSaveAction( String name, boolsortinfo sortInfo ) {
		Enumeration e = m_SaveCommandListeners.elements();
		while( e.hasMoreElements() ) {
			iboolsavecommand saveCommand = (iboolsavecommand)e.nextElement();
			saveCommand.saveAction( name, sortInfo );
		}
	}
	
	/**
	 * Saves the current sort.
	 */
	public void save() {
		save( null );
	}
	
	/**
	 * Saves the given sort, or the current sort from the editor if none is given.
	 * @param updatedSortInfo the sort to save, may be null
	 */
	public void save( boolsortinfo updatedSortInfo ) {
		// If there is no sort name, then call saveAs
		if( m_sSortName == null ) {
			// With no current name there is nothing to overwrite, so the user is asked for one.
			saveAs( updatedSortInfo );
			return;
		}
		
		
		// Get the updated sort info, if necessary
		if( updatedSortInfo == null )
			updatedSortInfo = getUpdatedSortInfo();
		
		// getUpdatedSortInfo has already shown the error.
		if( updatedSortInfo == null )
			return;
		
		// Confirm the save operation with the user
		milstring ms = milstring.getInstance();
		int respond = JOptionPane.showConfirmDialog( m_parentPanel,
																								 ms.format("Save Sort '%0'?",m_sSortName),
																								 ms.getString("Confirm Saving"),
																								 JOptionPane.YES_NO_OPTION );
		if( respond != JOptionPane.YES_OPTION ) {
			return;
		}
		
		// Save the sort
		m_bDoSave = true;
		startSaveSort( m_sSortName, updatedSortInfo );
		if( !m_bDoSave )
			return;
		
		// notify the event listeners of the save
		updatedSortInfo.setName( m_sSortName );
		fireAction( SAVE, updatedSortInfo );
	}
	
	/**
	 * Saves the current sort under a chosen name.
	 */
	public void saveAs() {
		saveAs( null );
	}
	
	/**
	 * Opens the "Save As" dialog
	 * @param updatedSortInfo
	 */
	public void saveAs( boolsortinfo updatedSortInfo ) {
		// Ask the SortEditor for the current SortInfo if one was not
		// passed in
		if( updatedSortInfo == null ) {
			updatedSortInfo = getUpdatedSortInfo();
		}
		
		// The count limit is checked before any name is chosen, so a full file refuses Save As
		// even when the chosen name would replace an existing sort.
		if( updatedSortInfo == null || !okayToSave() ) {
			return;
		}
		
		// Configure the SaveNamePanel and dialog
		m_bDoSave = false;
		// A null list is the failure signal, and no dialog is opened.
		List sortInfoList = m_BuildSortInfo.getSortInfoList();
		if( sortInfoList == null ) {
			showErrorMessage("Error getting sort name from server." );
			return;
		}
		
		// The flag is set before startSave, which clears it again if the user declines to confirm.
		m_SortNamePanel = new boolsavesortnamepanel( m_sSortName, updatedSortInfo, sortInfoList, new iboolsavecommand() {
			public void saveAction( String name, boolsortinfo sInfo, List lSortInfo ) {
				m_bDoSave = true;
				startSave( name, sInfo, lSortInfo );
			}
			
			public void closeDialog() {
				closeSortNameDialog();
			} } );
		
		m_SortNamePanel.startPanel();
		m_SortNamePanel.setBorder( BorderFactory.createEmptyBorder(3,3,3,3) );
		
		// create dialog
		m_SortNameDialog = new iiidialog( m_SortNamePanel,
		                                     m_parentPanel.getTopLevelFrame(),
		                                     milstring.getInstance().getString("Enter Sort Name For Saving"),
		                                     true );
		m_SortNameDialog.addWindowListener(this);
		m_SortNameDialog.pack();
		m_SortNameDialog.show();
		
		// if the user actually saved a sort, and m_sSortName was updated
		if( m_bDoSave ) {
			// m_sSortName now holds the chosen name, set through updateSortName in startSaveSort.
			updatedSortInfo.setName( m_sSortName );
			fireAction( SAVE, updatedSortInfo );
		}
	}
	
	/**
	 * Names are compared exactly after trimming, and the first match decides. Stored templates can
	 * only be replaced by users with full template authorization.
	 */
	private void startSave( String name, boolsortinfo sInfo, List lSortInfo ) {
		name = name.trim();
		
		// Make sure there is a sort name
		if( name == null || name.length() == 0 ) {
			showErrorMessage("No sort to save to.");
			m_bDoSave = false;
			return;
		}
		
		// Check whether this sort name is already used by an existing sort
		milstring ms = milstring.getInstance();
		String mesg = ms.format("Save Sort '%0'?",name);
		Iterator iter = lSortInfo.iterator();
		
		while( iter.hasNext() ) {
			boolsortinfo info = (boolsortinfo)iter.next();
			if( name.equals( info.getName() ) ) {
				if( info.isTemplate() && !boolmanagerPanel.hasFullTemplateAuthorization() ) {
					showErrorMessage( "A template with this name already exists.  You are not authorized to overwrite this template." );
					m_bDoSave = false;
					return; 
				}
	
				mesg = ms.format( "The sort '%0' already exists."+
				                   "  Do you want to replace the existing sort?", 
				                   name );
				break;
			}
		}
		
		int respond = JOptionPane.showConfirmDialog( m_parentPanel,
		                                                       mesg,
		                                                       ms.getString("Confirm Saving"),
		                                                       JOptionPane.YES_NO_OPTION );
		if( respond != JOptionPane.YES_OPTION ) {
			m_bDoSave = false;
			return;
		}
		
		// The dialog is disposed only once the user confirms. After No it stays open so another
		// name can be chosen.
		closeSortNameDialog();
		
		// start saving...
		startSaveSort( name, sInfo );
	}
	
	/**
	 * The file write comes first, and a failed write leaves the editor, the name and the listeners
	 * untouched.
	 */
	private void startSaveSort( String name, boolsortinfo sortInfo ) {
		// Save the sort to file
		boolean saved = m_BuildSortInfo.saveSortToFile( name, sortInfo );
		if( !saved ) {
			showErrorMessage("Error saving sort to file");
			m_bDoSave = false;
			return;
		}
		
		// Update the displayed SortInfo on the sort editor
		m_BoolSortEditor.changeSortOnTable( sortInfo.getSort() );
		
		// update this objects sort name
		updateSortName( name );
		
		// notify the save listeners that a sort has been saved
		fireSaveAction( name, sortInfo );
	}
	/**
	 * Before a sort is saved, the number of sorts that are in the sort file
	 * is examined.  If there is too many sorts in the sort file, the sort
	 * CAN NOT be saved.
	 * @return boolean: true - ok to save.  false - can not save
	 */
	private boolean okayToSave() {
		// first, check how many sorts are already in the sort file
		int count = m_BuildSortInfo.getNumberOfSortInFile();
		// -1 is the failure value from getNumberOfSortInFile.
		if( count == -1 ) {
			showErrorMessage( "Error getting the amount of sorts." );
			return false;
		}
		
		// secondly, get the max number of sorts that can be stored
		int max = m_BuildSortInfo.getMaxSortInFile();
		if( max < 1 ) {
			showErrorMessage( "Error getting the MAX number of sorts." );
			return false;
		}
		
		// third, if there is no room for one more sort, then can't save.
		if( ( count + 1 ) > max ) {
			showErrorMessage( "Can not store over the maximum number(%0) of sorts!", new Object[]{ String.valueOf( max ) } );
			return false;
		}
		return true;
	}
	
	/**
	 * Retrieves the <CODE>SortInfo</CODE> from the sort editor.
	 * @return boolsortinfo that contains updated sort and sort name
	 */
	private boolsortinfo getUpdatedSortInfo() {
		boolsortinfo updatedSortInfo = m_BoolSortEditor.getSortInfo();
		boolsort updatedSort = updatedSortInfo.getSort();
		
		// make sure there is a valid sort
		System.out.println("before saving, returning sort: "+updatedSort);
		if( updatedSort == null ) {
			showErrorMessage("Invalid sort.");
			return null;
		}
		return updatedSortInfo;
	}
	
	/**
	 * A new sort name needs to be used by other classes
	 * when the sort is saved.
	 * @param name the new sort name
	 */
	public void updateSortName( String name ) {
		// Later calls to save() write under this name after only a confirmation, without showing
		// the dialog.
		m_sSortName = name;
	}
	
	/**
	 * Removes and destroys the sort name dialog.
	 */
	private void closeSortNameDialog() {
		// The fields are nulled at the end, so this must run only once per dialog. The listener is
		// removed first so disposing triggers no callbacks here.
		m_SortNameDialog.removeWindowListener( this );
		m_SortNameDialog.dispose();
		m_SortNameDialog = null;
		m_SortNamePanel.removeAll();
		m_SortNamePanel.prepareForGc();
		m_SortNamePanel = null;
	}
	
	private void showErrorMessage( String msg ) {
		showErrorMessage( msg, null );
	}

	private void showErrorMessage( String msg, Object[] args ) {
	  milstring ms = milstring.getInstance();
		// With args the message is a format pattern filled from them, otherwise it is looked up as
		// a plain string.
		String message = (args!=null)? ms.format( msg, args ) : ms.getString(msg);
		JOptionPane.showMessageDialog( m_parentPanel,
		                               message,
		                               ms.getString("Error Message"),
		                               JOptionPane.ERROR_MESSAGE );
	}
	
	// clean up
	public boolean exit() {
		// After this the object cannot be used: adding or removing a save command throws.
		m_parentPanel = null;
		m_BoolSortEditor = null;
		m_BuildSortInfo = null;
		m_SaveCommandListeners.removeAllElements();
		m_SaveCommandListeners = null;
		return true;
	}
	
	/**
	 * Invoked when a window has been opened.
	 */
	public void windowOpened( WindowEvent e ) {
		if( e.getSource() == m_SortNameDialog ) {
			m_SortNamePanel.sortNameTextFieldGainFocus();
		}
	}
	
	/**
	 * Invoked when a window is in the process of being closed.
	 * The close operation can be overridden at this point.
	 */
	public void windowClosing( WindowEvent e ) {
		// Closing the window takes the same cleanup as Cancel, and m_bDoSave stays false, so no
		// SAVE is fired.
		if( e.getSource() == m_SortNameDialog ) {
			closeSortNameDialog();
		}
	}
	
	public void windowActivated( WindowEvent e ) {}
	public void windowClosed( WindowEvent e ) {}
	public void windowDeactivated( WindowEvent e ) {}
	public void windowDeiconified( WindowEvent e ) {}
	public void windowIconified( WindowEvent e )  {}
	
	//--------------------------------------------
	// Event handling methods
	//--------------------------------------------
	public void addiiieventlistener( iiieventlistener l ) {
		m_ListenerList.add( iiieventlistener.class, l );
	}
	
	public void removeiiieventlistener( iiieventlistener l ) {
		m_ListenerList.remove( iiieventlistener.class, l );
	}
	
	public void fireAction( int nId ) {
		fireAction( nId, null, null );
	}
	
	public void fireAction( int nId, Object Data ) {
		fireAction( nId, Data, null );
	}
	
	public void fireAction( int nId, Object Data, AWTEvent e ){
		iiievent event = new iiievent( this, nId, Data, e );
		fireAction( event );
	}
	
	/**
	 * The listener array holds pairs of class and listener, hence the step of 2. Walking from the
	 * end notifies the most recently added listener first.
	 */
	public void fireAction( iiievent Action ){
		// Guaranteed to return a non-null array
		Object[] listeners = m_ListenerList.getListenerList();
		
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for( int i=listeners.length-2; i>=0; i-=2 ){
			if( listeners[i]==iiieventlistener.class ){
				iiieventlistener l = (iiieventlistener)listeners[i+1];
				l.processiiievent( Action );
			}
		}
	}
	
	public interface SortEditor {
		public boolsortinfo getSortInfo();
		public void changeSortOnTable( boolsort sort );
	}
}
