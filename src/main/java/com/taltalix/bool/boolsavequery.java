/*
 * Saves the query currently in a QueryEditor to the server. save reuses the known name after a Yes
 * confirmation, or falls back to saveAs when there is none. saveAs checks the server's query
 * limit, then opens a name dialog whose callback trims the name, confirms or refuses an overwrite,
 * and saves. A successful server save pushes the saved partial query back into the editor, records
 * the name, notifies the save commands and sets m_bDoSave, after which the caller fires a SAVE
 * event to iiievent listeners.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.editor.QueryEditor;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milstring;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

public class boolsavequery implements WindowListener {
	/**
	 * Event id sent to iiievent listeners after a successful save; the event data is the saved
	 * query info.
	 */
	public static final int SAVE = 0;
	private EventListenerList m_ListenerList = new EventListenerList();	

	private boolbuildqueryinfo m_BuildQueryInfo;
	private  QueryEditor m_BoolQueryEditor;
	private boolsavequerynamepanel m_QueryNamePanel;
	private iiidialog  m_QueryNameDialog;
	private iiipanel  m_parentPanel;
	private String m_sQueryName;
	private Vector m_SaveCommandListeners = new Vector();
	/**
	 * Success flag cleared before each save attempt, set only by saveInfoToServer when the server
	 * save succeeds, and read afterward to decide whether to fire SAVE.
	 */
	private boolean m_bDoSave = false;

	public boolsavequery(final QueryEditor queryeditor, final String name, final iiipanel pnl){
		m_BoolQueryEditor = queryeditor;
		m_sQueryName = name;
		m_parentPanel = pnl;
		// Looks up the bean registered as savedSearchManager and wraps it; the cast requires that
		// bean to be a SavedSearchManager.
		m_BuildQueryInfo = new boolbuildqueryinfo((SavedSearchManager)
				new RetrieveMillenniumWSBean().findBeanByName( "savedSearchManager" ));
	}

	public boolean supportsEnhancedQueries() {
		return m_BuildQueryInfo.supportsEnhancedQueries();
	}

	public void addSaveCommand(final iboolsavecommand save){
		m_SaveCommandListeners.addElement(save);
	}

	public void removeSaveCommand(final iboolsavecommand save){
		m_SaveCommandListeners.removeElement(save);
	}

	/**
	 * Calls the two-argument saveAction on each save command in registration order, separate from
	 * the three-argument callback the name dialog uses.
	 */
	private void fireSaveAction(final String sName, final boolqueryinfo queryInfo){
		Enumeration e = m_SaveCommandListeners.elements();
		while (e.hasMoreElements())
		{
			iboolsavecommand save = (iboolsavecommand) e.nextElement();
			save.saveAction(sName, queryInfo);
		}
	}

	public void save() {
		save(null);
	}

	public void save(boolqueryinfo info) {
		// Without a name there is nothing to save over, so the user goes through the name dialog
		// instead.
		if (m_sQueryName == null) {
			saveAs(info);
			return;
		}
		if(info == null) info = getUpdatedQueryInfo();
		if (info == null) return;
		milstring ms = milstring.getInstance();
		int respond = JOptionPane.showConfirmDialog(
				m_parentPanel,
				ms.format("Save Query '%0'?",m_sQueryName),
				ms.getString ("Confirm Saving"),
				JOptionPane.YES_NO_OPTION);
		if (respond != JOptionPane.YES_OPTION) { return; }

		m_bDoSave = false;
		saveInfoToServer(m_sQueryName, info);
		if (!m_bDoSave) { return; }
		// Reached only when the server save succeeded; the name is stamped on the info before SAVE
		// carries it to listeners.
		info.setName(m_sQueryName);
		fireAction(SAVE, info);
	}

	public void saveAs() {
		saveAs(null);
	}

	public void saveAs(boolqueryinfo updatedQueryInfo) {
		// Instead of just saving query to file, this method will take care of getting the list
		// of all files stored on server and displaying error to user is some file info is
		// wrong or there is no more room for queries.
		if(updatedQueryInfo == null) updatedQueryInfo = getUpdatedQueryInfo();
		if(updatedQueryInfo == null) return;
		// The count check runs before any name is chosen, so every save through here is counted as
		// adding one more query.
		if(!okayToSave()) return;

		m_bDoSave = false;
		// The existing infos fill the dialog's name list and let confirmName detect overwrites;
		// null means the server lookup failed.
		List<boolqueryinfo> queryInfoList = m_BuildQueryInfo.getQueryInfoList();

		if(queryInfoList == null) {
			showErrorMessage("Error getting query name from server.");
			return;
		}

		m_QueryNamePanel = new boolsavequerynamepanel(
				m_sQueryName,
				updatedQueryInfo,
				queryInfoList,
				new iboolsavecommand() {
					public void saveAction(String chosenName, boolqueryinfo info, List existingInfos) {
						// Save the query to the file now
						boolsavequery.this.m_bDoSave = false;
						// Null becomes empty and surrounding spaces are dropped, so " q1 " is
						// saved as "q1"; a blank name shows an error and leaves the dialog open.
						String normalizedName = Strings.nullToEmpty(chosenName).trim();
						if(normalizedName.isEmpty()) {
							showErrorMessage("No query to save to.");
							return;
						}
						// On Yes, confirmName closes the dialog before the server save runs; on No
						// the dialog stays open for another name.
						if(confirmName(normalizedName, existingInfos)) saveInfoToServer(normalizedName, info);
					}

					@Override public void closeDialog() { closeQueryNameDialog(); }
				});

		m_QueryNamePanel.startPanel();
		m_QueryNamePanel.setBorder(BorderFactory.createEmptyBorder( 3, 3, 3, 3));
		m_QueryNameDialog = new iiidialog(m_QueryNamePanel, m_parentPanel.getTopLevelFrame(),
				milstring.getInstance().getString("Enter Query Name For Saving"), true);
		m_QueryNameDialog.addWindowListener(this);
		m_QueryNameDialog.pack();
		m_QueryNameDialog.show();

		// This check relies on show returning only after the dialog closes, by which time a
		// successful callback has set m_bDoSave and m_sQueryName.
		if(m_bDoSave) {
			updatedQueryInfo.setName(m_sQueryName);
			fireAction(SAVE, updatedQueryInfo);
		}
	}

	/** user need to confirm saving the name */
	private boolean confirmName(String name, List existingInfos) {
		// Only the first info whose name equals the chosen one counts. An existing template is
		// refused unless the user has full template authorization, otherwise the prompt asks about
		// replacing. Returns true only on Yes, after closing the name dialog.
		milstring ms = milstring.getInstance();
		String mesg = ms.format("Save Query '%0'?",name);
		for(Object obj : existingInfos) {
			boolqueryinfo existingInfo = (boolqueryinfo) obj;
			if(!name.equals(existingInfo.getName())) continue;
			if(existingInfo.isTemplate() && !boolmanagerPanel.hasFullTemplateAuthorization()) {
				showErrorMessage("A template with this name already exists.  You are not authorized to overwrite this template.");
				return false;
			}
			mesg = ms.format("The query '%0' already exists.  Do you want to replace the existing query?",name);
			break;
		}
		int respond = JOptionPane.showConfirmDialog(
				m_parentPanel,
				mesg,
				ms.getString ("Confirm Saving"),
				JOptionPane.YES_NO_OPTION);
		if (respond != JOptionPane.YES_OPTION) {
			return false;
		}
		closeQueryNameDialog();
		return true;
	}

	private void saveInfoToServer(String name, boolqueryinfo queryInfo) {
		// Saves the query to the file, then updates the query name and notifies the save listeners.
		boolean saved = m_BuildQueryInfo.saveQueryToFile(name, queryInfo);
		if(saved) {
			m_bDoSave = true;
			// Update the editor with the saved query
			m_BoolQueryEditor.setPartialQuery(queryInfo.getPartialQuery());
			// Keeping the name means a later plain save overwrites this query without asking for a
			// name.
			updateQueryName(name);
			fireSaveAction(name, queryInfo);
		} else  showErrorMessage("Error saving query to file");
	}

	private boolean okayToSave() {
		// Check if it is okay to save.  Need to check if the number of queries that the server can handle
		// and compare that to the number of queries currently stored on the server.
		int count = m_BuildQueryInfo.getNumberOfQueryInFile();
		// -1 is the lookup's error result.
		if(count == -1) {
			showErrorMessage("Error getting the amount of queries.");
			return false;
		}
		int max = m_BuildQueryInfo.getMaxQueryInFile();
		if(max < 1) {
			showErrorMessage("Error getting the MAX number of queries.");
			return false;
		}
		// With count 50 and max 50, 51 > 50 blocks the save; count 49 passes and takes the last
		// slot.
		if(count + 1 > max) { // Remember we are adding the query that we are saving
			showErrorMessage("Can not store over the maximum number(%0) of queries!", new Object[] {String.valueOf(max)});
			return false;
		}
		return true;
	}

	private boolqueryinfo getUpdatedQueryInfo() {
		// Reject the query if any term has invalid data.
		Optional<QueryEditor.InvalidTerm> ifInvalidTerm = m_BoolQueryEditor.firstInvalidTerm(false);
		// The term index is zero-based, so index 0 is reported as term #1.
		if(ifInvalidTerm.isPresent()) {
			showErrorMessage(
					"Not all fields in term #%0 have valid data.",
					new Object[] { String.valueOf(ifInvalidTerm.get().index()+1) });
			return null;
		}

		final boolqueryinfo updatedQueryInfo;
		// An editor that can supply a full query info is used as is; otherwise its partial query
		// is wrapped in a new info with an empty name, which is replaced on a successful save.
		if (m_BoolQueryEditor instanceof QueryInfoSupplier) {
			updatedQueryInfo = ((QueryInfoSupplier)m_BoolQueryEditor).getQueryInfo();
		} else {
			PartialQuery partialQuery = m_BoolQueryEditor.getPartialQuery();
			updatedQueryInfo = boolqueryinfo.Create.withNameAndQuery("",partialQuery);
		}

		PartialQuery updatedQuery = updatedQueryInfo.getPartialQuery();
		System.out.println("before saving, returning query: " + updatedQuery);

		if(updatedQuery == null) {
			showErrorMessage("Invalid query.");
			return null;
		}

		return updatedQueryInfo;
	}

	public void updateQueryName(final String sName) {
		m_sQueryName = sName;
	}

	private void closeQueryNameDialog(){
		// Needs a live dialog and panel, since both are nulled at the end and a second call would
		// fail; the listener is detached before dispose so no further events arrive from the
		// discarded dialog.
		m_QueryNameDialog.removeWindowListener(this);
		m_QueryNameDialog.dispose();
		m_QueryNameDialog = null;
		m_QueryNamePanel.removeAll();
		m_QueryNamePanel.prepareForGc();
		m_QueryNamePanel = null;
	}

	private void showErrorMessage( String msg ) {
		showErrorMessage( msg, null );
	}

	private void showErrorMessage( String msg, Object[] args ) {
		milstring ms = milstring.getInstance();
		// Without arguments the message is only looked up; with arguments its %0 placeholders are
		// filled, as in the maximum-count message.
		String message = args != null ? ms.format( msg, args ) : ms.getString( msg );
		JOptionPane.showMessageDialog(
				m_parentPanel, message, ms.getString("Error Message"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Drops the parent panel, editor, query store and save commands, so the object cannot save
	 * afterward; always returns true.
	 */
	public boolean exit(){
		m_parentPanel = null;
		m_BoolQueryEditor = null;
		m_BuildQueryInfo = null;
		m_SaveCommandListeners.removeAllElements();
		m_SaveCommandListeners = null;
		return true;
	}

	public void  windowOpened(final WindowEvent e) {
		if (e.getSource() == m_QueryNameDialog) {
			m_QueryNamePanel.queryNameTextFieldGainFocus();
		}
	}

	public void  windowClosing(final WindowEvent e) {
		// Closing the dialog from its window frame runs the same cleanup as Cancel.
		if (e.getSource() == m_QueryNameDialog) { closeQueryNameDialog(); }
	}

	public void  windowActivated(final WindowEvent e) {}
	public void  windowClosed(final WindowEvent e) {}
	public void  windowDeactivated(final WindowEvent e) {}
	public void  windowDeiconified(final WindowEvent e) {}
	public void  windowIconified(final WindowEvent e) {}


	public void addiiieventlistener(final iiieventlistener l) {
		m_ListenerList.add(iiieventlistener.class, l);
	}

	/**
	 * remove an iiieventlistener
	 *
	 * @param l The listener to remove.
	 */
	public void removeiiieventlistener(final iiieventlistener l) {
		m_ListenerList.remove(iiieventlistener.class, l);
	}

	/**
	 * Create an iiievent and notify all listeners
	 *
	 * @param	nId The event id
	 */
	public void fireAction(final int nId)
	{
		fireAction(nId, null, null);
	}

	public void fireAction(final int nId, final Object Data)
	{
		fireAction(nId, Data, null);
	}

	public void fireAction(final int nId, final Object Data, final AWTEvent e)
	{
		iiievent event = new iiievent(this, nId, Data, e);
		fireAction(event);
	}

	public void fireAction(final iiievent Action) {
		// The array holds class and listener in pairs, so stepping back by two from length-2
		// visits listeners from last added to first; with two listeners the length is 4 and i
		// takes 2 then 0.
		Object[] listeners = m_ListenerList.getListenerList();
		/* must process array in reverse order */
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == iiieventlistener.class) {
				((iiieventlistener) listeners[i + 1]).processiiievent(Action);
			}
		}
	}
}
