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
 * Class that manages the saving of a user-defined export. This class manages
 * what is done when the 'Save' and 'Save As' buttons are pressed.
 * 
 */
public class boolsavelistexp implements WindowListener {
	/** Save the list */
	public static final int SAVE = 0;

	// Event listener list
	private EventListenerList m_ListenerList = new EventListenerList();

	// Build list information
	private boolbuildlistexpinfo m_BuildListInfo;

	// Interface to table editor
	private ListEditor m_BoolListEditor;

	// List name panel
	private boolsavelistexpnamepanel m_ListExpNamePanel;

	// Dialog containing list name panel
	private iiidialog m_ListNameDialog;

	// Parent panel
	private iiipanel m_parentPanel;

	// String that contains the list name
	private String m_sListName;

	// Vector of objects to be informed of saves
	private Vector m_SaveCommandListeners = new Vector();

	// Flag to true if we should continue saving after closing list name dialog
	private boolean m_bDoSave = false;

	/**
	 * Constructor
	 */
	public boolsavelistexp(ListEditor bqe, String name, iiipanel panel) {
		// Store the table editor
		m_BoolListEditor = bqe;

		// Store the the list name
		m_sListName = name;

		// Store the parent panel
		m_parentPanel = panel;

		// Create object to get and save then number of lists
		m_BuildListInfo = new boolbuildlistexpinfo();
	}

	/**
	 * Add an object to be informed of saving
	 */
	public void addSaveCommand(iboolsavecommand saveCommand) {
		// A command added twice is not filtered and will be told of each save twice.
		m_SaveCommandListeners.addElement(saveCommand);
	}

	/**
	 * Remove an object to be informed of saving
	 */
	public void removeSaveCommand(iboolsavecommand saveCommand) {
		// removeElement drops only the first matching entry.
		m_SaveCommandListeners.removeElement(saveCommand);
	}

	/**
	 * Inform listeners that a list has been saved with a given name
	 */
	private void fireSaveAction(String name, boollistexpinfo listInfo) {
		// Save commands are told in the order they were added, and only after the export has been
		// written.
		Enumeration e = m_SaveCommandListeners.elements();
		while (e.hasMoreElements()) {
			// Get next listener
			iboolsavecommand saveCommand = (iboolsavecommand) e.nextElement();

			// Inform them of the save
			saveCommand.saveAction(name, listInfo);
		}
	}

	/**
	 * Saves the list to a file
	 */
	public void save() {
		save(null);
	}

	/**
	 * Saves the list to a file
	 */
	public void save(boollistexpinfo updatedListInfo) {
		// If the list does not yet have a name, do a save as
		if (m_sListName == null) {
			// Without a name there is nothing to confirm, so the export name dialog takes over,
			// including its own limit check.
			saveAs(updatedListInfo);
			return;
		}

		// Get updated list info
		if (updatedListInfo == null)
			updatedListInfo = getUpdatedListExpInfo();
		// A null result means the editor's export was invalid, and the error has already been
		// shown.
		if (updatedListInfo == null)
			return;

		// Confirm saving
		milstring ms = milstring.getInstance();
		// m_sListName is non-null here because of the check above.
		int respond = JOptionPane.showConfirmDialog(m_parentPanel, ms.format("Save Export '%0'?", m_sListName), ms
				.getString("Confirm Saving"), JOptionPane.YES_NO_OPTION);
		if (respond != JOptionPane.YES_OPTION)
			return;

		// Save the list
		startSaveList(m_sListName, updatedListInfo);
		if (!m_bDoSave)
			return;

		// Update the list name on the boollistexpinfo object
		updatedListInfo.setName(m_sListName);

		// Fire an action stating a list has been saved
		fireAction(SAVE, updatedListInfo);
	}

	/**
	 * Brings up a dialog box that allows the user to specify the name of the
	 * list to be saved
	 */
	public void saveAs() {
		saveAs(null);
	}

	/**
	 * Brings up a dialog box that allows the user to specify the name of the
	 * list to be saved
	 */
	public void saveAs(boollistexpinfo updatedListInfo) {
		// Get updated list info
		if (updatedListInfo == null)
			updatedListInfo = getUpdatedListExpInfo();
		// Both checks run before any dialog appears; okayToSave refuses when the file already
		// holds its maximum number of exports.
		if (updatedListInfo == null || !okayToSave())
			return;

		// Set save flag to false
		m_bDoSave = false;

		// Get information on the lists that have been saved
		List listInfoList = m_BuildListInfo.getListExpInfoList();
		// m_bDoSave was just reset so that a save from an earlier dialog is not counted again.
		if (listInfoList == null) {
			showErrorMessage("Error getting list name from server.");
			return;
		}

		// Create a ListNamePanel
		m_ListExpNamePanel = new boolsavelistexpnamepanel(m_sListName, updatedListInfo, listInfoList,
				new iboolsavecommand() {
					// Called by the name panel with the entered name. The flag is cleared first,
					// and only a successful write raises it.
					public void saveAction(String chosenName, boollistexpinfo listExpInfo, List lListExpInfo) {
						// Set save flag
						m_bDoSave = false;

						// Start the save
						startSave(chosenName, listExpInfo, lListExpInfo);
					}

					// Lets the name panel dispose the dialog itself; m_bDoSave keeps its current
					// value.
					public void closeDialog() {
						// Close the dialog box
						closeListNameDialog();
					}
				});
		m_ListExpNamePanel.startPanel();
		m_ListExpNamePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		// Add a name panel to a dialog box
		m_ListNameDialog = new iiidialog(m_ListExpNamePanel, m_parentPanel.getTopLevelFrame(), milstring.getInstance()
				.getString("Enter Export Name For Saving"), true);
		// Registered so the name field gets focus on opening and a title bar close gets the same
		// cleanup.
		m_ListNameDialog.addWindowListener(this);
		m_ListNameDialog.pack();
		// The check below relies on show() not returning until the dialog has been disposed, so
		// m_bDoSave then holds the outcome of the dialog.
		m_ListNameDialog.show();

		// Did we do a save?
		if (m_bDoSave) {
			// Update the list name on the boollistexpinfo object
			updatedListInfo.setName(m_sListName);

			// Fire an action stating a list has been saved
			fireAction(SAVE, updatedListInfo);
		}
	}

	/**
	 * Confirms the chosen name and saves the export under it
	 */
	private void startSave(String name, boollistexpinfo sInfo, List lListInfo) {
		// Remove leading and trailing blanks
		name = name.trim();
		// Trimming comes first, so a name of only blanks is rejected as empty and the dialog stays
		// open.
		if (name == null || name.length() == 0) {
			showErrorMessage("No list to save to.");
			return;
		}

		// If the list already exists prompt for overwriting
		milstring ms = milstring.getInstance();
		String mesg = ms.format("Save Export '%0'?", name);
		Iterator iter = lListInfo.iterator();
		while (iter.hasNext()) {
			boollistexpinfo info = (boollistexpinfo) iter.next();
			// Names match exactly and case-sensitively; the first match decides the prompt.
			if (name.equals(info.getName())) {
				// If we can't save the template, return error message
				if (info.isTemplate() && !boolmanagerPanel.hasFullTemplateAuthorization()) {
					// Replacing an existing template needs full template authorization; without it
					// the save stops and the dialog stays open.
					showErrorMessage("A template with this name already exists.  You are not authorized to overwrite this template.");
					return;
				}
				// An existing plain export only changes the wording, asking to replace it.
				mesg = ms.format("The export '%0' already exists.  Do you want to replace the existing export?", name);
				break;
			}
		}
		int respond = JOptionPane
				.showConfirmDialog(m_parentPanel, mesg, ms.getString("Confirm Saving"),
						JOptionPane.YES_NO_OPTION);
		// On No or close the flag stays cleared (saveAction cleared it) and the dialog stays open for
		// another name. On Yes the dialog is closed before the write, whatever its result.
		if (respond != JOptionPane.YES_OPTION) {
			return;
		}

		// List name dialog no longer needed
		closeListNameDialog();

		// Start the list saving
		startSaveList(name, sInfo);
	}

	/**
	 * Saves the export under the given name
	 */
	private void startSaveList(String name, boollistexpinfo listInfo) {
		// Only a successful write updates the editor, the stored name and the save commands; on
		// failure the old name is kept.
		boolean saved = m_BuildListInfo.saveListExpToFile(name, listInfo);
		m_bDoSave = saved;
		if (saved == false) {
			showErrorMessage("Error saving list to file");
		} else {
			// Update the list on the table editor
			m_BoolListEditor.changeListExpOnTable(listInfo.getListExp());

			// Store list name
			updateListName(name);

			// Tell the various listeners that we have saved a list
			fireSaveAction(name, listInfo);
		}
	}

	/**
	 * Returns a flag to true if save is possible
	 */
	private boolean okayToSave() {
		// Get number of lists in file
		int count = m_BuildListInfo.getNumberOfListExpInFile();
		// -1 signals that the count could not be read.
		if (count == -1) {
			showErrorMessage("Error getting the amount of lists.");
			return false;
		}

		// Get the MAX number of list that can be stored in file
		int max = m_BuildListInfo.getMaxListExpInFile();
		// A limit below 1 is treated as unreadable, since no export could ever be stored.
		if (max < 1) {
			showErrorMessage("Error getting the MAX number of lists.");
			return false;
		}

		// Can not store over the maximum number of lists
		if (count + 1 > max) {
			// The new export must still fit: with a limit of 5, a count of 4 passes (4 + 1 = 5)
			// and a count of 5 is refused.
			showErrorMessage("Can not store over the maximum number(%0) of lists!", new Object[] { String.valueOf(max)});
			return false;
		}

		return true;
	}

	/**
	 * Gets the updated list from the editor table
	 */
	private boollistexpinfo getUpdatedListExpInfo() {
		// Get updated list info from the table editor
		boollistexpinfo updatedListInfo = m_BoolListEditor.getListExpInfo();

		// Get list from table editor
		boollistexp updatedList = updatedListInfo.getListExp();
		System.out.println("before saving, returning list: " + updatedList);
		// A null export aborts the save; callers stop on the null return without further messages.
		if (updatedList == null) {
			showErrorMessage("Invalid list.");
			return null;
		}

		return updatedListInfo;
	}

	/**
	 * Updates the list name
	 */
	public void updateListName(String name) {
		m_sListName = name;
	}

	/**
	 * Closes the list name dialog
	 */
	private void closeListNameDialog() {
		// Remove listener from parent
		m_ListNameDialog.removeWindowListener(this);

		// Dispose of the dialog box
		m_ListNameDialog.dispose();
		// With the field cleared, later events from the disposed dialog fail the source checks in
		// the window handlers.
		m_ListNameDialog = null;

		// Clean up panel
		m_ListExpNamePanel.removeAll();
		m_ListExpNamePanel.prepareForGc();
		// Dropping the panel means the next saveAs builds a fresh one.
		m_ListExpNamePanel = null;
	}

	/**
	 * Shows an error dialog with an OK button
	 */
	private void showErrorMessage(String msg) {
		showErrorMessage(msg, null);
	}

	/**
	 * Shows an error dialog with an OK button
	 */
	private void showErrorMessage(String msg, Object[] args) {
		milstring ms = milstring.getInstance();
		// msg is a milstring key; with args it is formatted, filling %0 from args[0].
		String message = (args != null) ?ms.format(msg, args) : ms.getString(msg);
		JOptionPane.showMessageDialog(m_parentPanel, message, ms.getString("Error Message"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Call this when this panel is concidered exited, as in removed.
	 */
	public boolean exit() {
		// Clean up
		m_parentPanel = null;
		m_BoolListEditor = null;
		m_BuildListInfo = null;
		m_SaveCommandListeners.removeAllElements();
		// After exit the editor, storage and save command references are cleared.
		m_SaveCommandListeners = null;

		// Always reports success.
		return true;
	}

	/* WindowListener stuff to handle closing of list name dialog box */

	/**
	 * Invoked the first time a window is made visible.
	 */
	public void windowOpened(WindowEvent event) {
		if (event.getSource() == m_ListNameDialog) {
			// Puts the cursor in the name field when the dialog first appears.
			m_ListExpNamePanel.listNameTextFieldGainFocus();
		}
	}

	/**
	 * Invoked when the user attempts to close the window from the window's
	 * system menu. If the program does not explicitly hide or dispose the
	 * window while processing this event, the window will be hidden.
	 */
	public void windowClosing(WindowEvent event) {
		if (event.getSource() == m_ListNameDialog) {
			// A title bar close runs the same cleanup as the panel's own close; if saveAction was
			// never called, saveAs fires no SAVE event.
			closeListNameDialog();
		}
	}

	/**
	 * Invoked when a window has been closed as the result of calling dispose on
	 * the window.
	 */
	public void windowClosed(WindowEvent event) {

	}

	/**
	 * Invoked when the Window is no longer the active Window. Only a Frame or a
	 * Dialog can be the active Window. The native windowing system may denote
	 * the active Window or its children with special decorations, such as a
	 * highlighted title bar. The active Window is always either the focused
	 * Window, or the first Frame or Dialog that is an owner of the focused
	 * Window.
	 */
	public void windowDeactivated(WindowEvent event) {
	}

	/**
	 * Invoked when the Window is set to be the active Window. Only a Frame or a
	 * Dialog can be the active Window. The native windowing system may denote
	 * the active Window or its children with special decorations, such as a
	 * highlighted title bar. The active Window is always either the focused
	 * Window, or the first Frame or Dialog that is an owner of the focused
	 * Window.
	 */
	public void windowActivated(WindowEvent event) {
	}

	/**
	 * Invoked when a window is changed from a minimized to a normal state.
	 */
	public void windowDeiconified(WindowEvent event) {
	}

	/**
	 * Invoked when a window is changed from a normal to a minimized state. For
	 * many platforms, a minimized window is displayed as the icon specified in
	 * the window's iconImage property.
	 * 
	 * @see java.awt.Frame#setIconImage
	 */
	public void windowIconified(WindowEvent event) {
	}

	/*** The following EventLister functions provide method 
	 ** by which other panel that may want to know when a save list
	 ** is preformed can add them selfs to the list or remove them
	 * selfs from the list.
	 ***/

	/**
	 * Adds an IIIEventListener to this class.
	 */
	public void addiiieventlistener(iiieventlistener l) {
		// Listeners added here receive the SAVE event, with the updated export info as data.
		m_ListenerList.add(iiieventlistener.class, l);
	}

	/**
	 * Removes an IIIEventListener from this class.
	 */
	public void removeiiieventlistener(iiieventlistener l) {
		m_ListenerList.remove(iiieventlistener.class, l);
	}

	/**
	 * This actually just calls fireAction(nId, null, null).
	 */
	public void fireAction(int nId) {
		fireAction(nId, null, null);
	}

	/**
	 * This actually just calls fireAction(nId, Data, null);
	 */
	public void fireAction(int nId, Object Data) {
		fireAction(nId, Data, null);
	}

	/**
	 * This function is used to preform actions. It will create an IIIEvent and
	 * fire it to the IIIEventListener.
	 */
	public void fireAction(int nId, Object Data, AWTEvent e) {
		// The event carries this object as source; the id, data and AWT event pass through
		// unchanged.
		iiievent Action = new iiievent(this, nId, Data, e);
		fireAction(Action);
	}

	/**
	 * This fires/runs an IIIEvent, aka an IIIEvent is preformed.
	 */
	public void fireAction(iiievent Action) {
		// Process the listeners last to first, notifying
		// those that are interested in this event
		Object[] listeners = m_ListenerList.getListenerList();
		// The listener array holds (class, listener) pairs, so the step is 2 and i + 1 is the
		// listener; the last added is notified first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == iiieventlistener.class) {
				iiieventlistener l = (iiieventlistener) listeners[i + 1];
				l.processiiievent(Action);
			}
		}
	}

	/**
	 * The editor supplies the export info to save and takes the saved export back once the write
	 * succeeds.
	 */
	public interface ListEditor {
		/**
		 * Get the list information from the table editor
		 */
		public boollistexpinfo getListExpInfo();

		/**
		 * Update the list on the table editor
		 */
		public void changeListExpOnTable(boollistexp list);
	}

}
