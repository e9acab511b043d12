package com.taltalix;

import com.taltalix.circ.bookings.BookingParametersPanel;
import com.taltalix.circ.bookings.EventItemListPanel;
import com.taltalix.record.PatronRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * This class displays a dialog from which new event will be created
 * for a given patron.  The user selects a patron's desired equipment,
 * and beginning and ending times of use.
 */

public class AddEventPanel extends iiipanel
implements recordlistener{ 
	/**
	 * Both child panels are created in pack(), so they stay null until it runs; requestFocus
	 * checks for that.
	 */
	private BookingParametersPanel paramsPanel;
	private EventItemListPanel  itemListPanel;
	private PatronRecord patronRecord;
	private boolean unbusyPatron;
	private int  maxBookingsPatron, maxBookingsItem;
	/**
	 * Set only while showDialog runs: created at its start, disposed and set back to null once the
	 * modal dialog returns.
	 */
	private iiidialog m_Dialog;
	/**
	 * Makes pack() run once, so repeat calls neither rebuild the child panels nor add a second
	 * split pane or record listener.
	 */
	private boolean m_bPacked = false;
	private String m_Title = null;

	// CONSTRUCTOR //
	public AddEventPanel(PatronRecord patronRecord, boolean unbsyPatron, 
				int maxBookingsPatron, int maxBookingsItem) {
		super();
		this.patronRecord = patronRecord;
		unbusyPatron = unbsyPatron;
		this.maxBookingsPatron = maxBookingsPatron;
		this.maxBookingsItem = maxBookingsItem;
	}
	/**
	 * Uses m_Dialog's toolbar and both child panels, so it can run only after the dialog exists
	 * and pack() has built the panels.
	 */
	public void setupActions(iiiactionmanager actionMgr) {

		Vector toolbarOrder = new Vector(5);
		toolbarOrder.addElement("EditBib");
		toolbarOrder.addElement("ViewBibRecord");
		toolbarOrder.addElement("Undo");
		toolbarOrder.addElement("Redo");
		toolbarOrder.addElement("Save");
		toolbarOrder.addElement("PrintTable");
		toolbarOrder.addElement("CloseWindow");
		m_Dialog.getToolbar().setOrder(toolbarOrder);

		Vector fileOrder = new Vector(4);
		fileOrder.addElement("Save");
		fileOrder.addElement("PrintTable");
		fileOrder.addElement("Separator");
		fileOrder.addElement("CloseWindow");
		actionMgr.createMenu(iiiactionmanager.FILE_MENU, fileOrder);

		// Add Close to the File Menu
		iiiaction closeAction = new iiiaction("CloseWindow", 
								"&Close", "Close", "Close", "close_file.png") {
			public void actionPerformed(ActionEvent e) {
				if (okToCloseDialog())
					closeDialog();
			}
		};
		actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);

		Vector editOrder = editrec.getMenuOrder();
		editOrder.addElement("Cut");
		editOrder.addElement("Copy");
		editOrder.addElement("Paste");
		editOrder.addElement("SelectAll");
		actionMgr.createMenu(iiiactionmanager.EDIT_MENU, editOrder);

		iiiaction cutAction = new iiiaction("Cut", "Cu&t") {
			public void actionPerformed(ActionEvent e) {
				//cut
				new DefaultEditorKit.CutAction().actionPerformed(e);
			}
		};
		cutAction.putValue(Action.ACCELERATOR_KEY, 
		KeyStroke.getKeyStroke(KeyEvent.VK_X, 
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		actionMgr.add(iiiactionmanager.EDIT_MENU, cutAction);

		iiiaction copyAction = new iiiaction("Copy", "&Copy") {

                	public void actionPerformed(ActionEvent e) {

                       		// A focused miltable copies only its selected cell; any other focus
                       		// owner falls back to the standard text copy.
                       		Component focusedComp = 
				SwingUtilities.findFocusOwner(
				m_Dialog.getIiipanel());

                        	if(focusedComp instanceof miltable){

                                	miltable table = (miltable)focusedComp;
                                	table.copyValueAt(table.getSelectedRow(), 
						  table.getSelectedColumn());

                        	}else{

                                	new DefaultEditorKit.CopyAction().
						actionPerformed(e);
                        	}

                	} //end method

        	};

		copyAction.putValue(Action.ACCELERATOR_KEY,
		KeyStroke.getKeyStroke(KeyEvent.VK_C,
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		actionMgr.add(iiiactionmanager.EDIT_MENU, copyAction);

		iiiaction pasteAction = new iiiaction("Paste", "&Paste") {
			public void actionPerformed(ActionEvent e) {
				//paste
				new DefaultEditorKit.PasteAction().actionPerformed(e);
			}
		};
		pasteAction.putValue(Action.ACCELERATOR_KEY, 
		KeyStroke.getKeyStroke(KeyEvent.VK_V, 
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		actionMgr.add(iiiactionmanager.EDIT_MENU, pasteAction);

		iiiaction selectAllAction = new iiiaction("SelectAll", "&Select All") {
			public void actionPerformed(ActionEvent e) {

				// Acts on the text component TextAction finds for the event; with none, Select All
				// does nothing.
				new TextAction("Select All") {
					public void actionPerformed(ActionEvent e) {
						JTextComponent target;
						target = getTextComponent(e);

           	             			if (target != null) {
                        	    			target.selectAll();
                         				target.requestFocus();
                    				}
				}
			}.actionPerformed(e);
			}
		};
		selectAllAction.putValue(Action.ACCELERATOR_KEY, 
		KeyStroke.getKeyStroke(KeyEvent.VK_A, 
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		actionMgr.add(iiiactionmanager.EDIT_MENU, selectAllAction);

		Vector viewOrder = new Vector(3);
		viewOrder.addElement("&Toolbar");
		viewOrder.addElement("Separator");
		viewOrder.addElement("ViewBibRecord");
		actionMgr.createMenu(iiiactionmanager.VIEW_MENU, viewOrder);

		paramsPanel.setupActions(actionMgr);
		itemListPanel.setupActions(actionMgr);

		// Runs after the child panels add their actions, so the dialog always opens with printing
		// turned off.
		actionMgr.setActionEnabled("PrintTable", false);
	}


	public void removeActions(iiiactionmanager actionMgr) {
		actionMgr.remove("Cut");
		actionMgr.remove("Copy");
		actionMgr.remove("Paste");
		actionMgr.remove("SelectAll");
		actionMgr.remove("CloseWindow");
		actionMgr.remove(iiiactionmanager.EDIT_MENU);
		actionMgr.remove(iiiactionmanager.FILE_MENU);
		actionMgr.remove(iiiactionmanager.VIEW_MENU);
		paramsPanel.removeActions(actionMgr);
		itemListPanel.removeActions(actionMgr);
	}

	public void setTitle(String title) {
		m_Title = title;
	}

	// PUBLIC METHODS // 

// shows the Add Event dialog //

	public void showDialog(Component parent) {

		milstring mstring = milstring.getInstance();

		if (m_Title != null) {
			// Create dialog:
			m_Dialog = new iiidialog(
				JOptionPane.getFrameForComponent(parent),
				mstring.getString(m_Title),
				true);
		} else {
			// Create dialog:
			m_Dialog = new iiidialog(
				JOptionPane.getFrameForComponent(parent),
				mstring.getString("Add event"),
				true);
		}
		// Closing with the window button must go through okToCloseDialog, so the default close is
		// turned off and handled by the listener below.
		m_Dialog.setDefaultCloseOperation(
			WindowConstants.DO_NOTHING_ON_CLOSE);
		m_Dialog.setWorkPanel(this);
		m_Dialog.setResizable(false);

		startPanel();

		// Keeps the packed width but fixes the height at 600, e.g. a 540x720 pack becomes 540x600.
		m_Dialog.pack();
		Dimension d = m_Dialog.getSize();
		m_Dialog.setSize((int)d.getWidth(), 600);
		computil.centerWindow(m_Dialog);
		m_Dialog.setResizable(false);

		// Implement quit calls from "X" button in upper right:
		m_Dialog.addWindowListener (new WindowAdapter() {
		public void windowClosing (WindowEvent e) {
			if (okToCloseDialog())
				closeDialog();
		}
		});

		// Add actions for menus and toolbars
		setupActions(iiiactionmanager.getManager(m_Dialog));
		// Setup is complete, display the dialog window:
		m_Dialog.setVisible(true);

		// The dialog is modal, so this line runs only after closeDialog hides it; the actions
		// added before it was shown are taken down here.
		removeActions(iiiactionmanager.getManager(m_Dialog));
		// Clean up
		m_Dialog.dispose();
		m_Dialog = null;
	}


	// PUBLIC INSTANCE METHODS //

	// Passes the focus on to the parameters panel.
	public void requestFocus() {
		if (paramsPanel != null)
			paramsPanel.requestFocus();
	}

/**
 * Determines if the dialog may be closed.  When items are listed but
 * no bookings were made, the user is asked to confirm.
 * <p>
 * @return	true if bookings were made, no items are listed,
 *		or the user confirmed closing
 */
	private boolean okToCloseDialog() {
		// Prompts only when nothing was booked and the item table still has rows; an empty table
		// closes without asking.
		if( ! bookingsWereMade()
			&& itemListPanel.getTable().getRowCount() != 0) {

			String message;
			// A canceled item list gets a stronger warning than the plain reminder to Save Event.
			if( itemListPanel.wasCanceled() )
				message = milstring.getInstance().getString("No bookings have been saved.  Are you sure you want to cancel creating this event?");
			else
				message = milstring.getInstance().getString("No bookings will be made until you Save Event.  Close anyway?");

			milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
			mb.addMessage(message);
			Integer result = (Integer)mb.showDialog(this);
			// Cleared whatever the answer, so the next prompt shows the plain message unless the
			// list is canceled again.
			itemListPanel.setCanceled( false );
			
			// Button 0 confirms closing; any other result keeps the dialog open.
			if(result.intValue() == 0) {
				return true;
			} else {
				return false;
			}

		}
		else
			return true;
	}

	private void closeDialog() {
		// The item list is cleaned up before the dialog is hidden, and hiding it lets showDialog
		// return.
		itemListPanel.cleanUp();
		m_Dialog.setVisible(false);
	}

	public boolean bookingsWereMade() {
		return itemListPanel.itemsWereBooked();
	}


	public void pack() {
		if (m_bPacked)
			return;
		m_bPacked = true;

		// The parameters panel must exist first because the item list panel is built on it.
		paramsPanel = new BookingParametersPanel(
				patronRecord.getRecordID(), this);
		itemListPanel = new EventItemListPanel(paramsPanel, patronRecord, 
			unbusyPatron, maxBookingsPatron, maxBookingsItem);

		// Configure panel for BorderLayout:
		setLayout(new BorderLayout());

		// Add the parameters and item list panels to the pane:
		paramsPanel.pack();
		itemListPanel.pack();
		iiisplitpane sp = new iiisplitpane(
			JSplitPane.VERTICAL_SPLIT, paramsPanel, itemListPanel);
		add(sp);

		// Registered last, so recordAction only sees events from a fully built item list.
		itemListPanel.addRecordListener(this);
	}



	// recordlistener INTERFACE METHOD //
	public void recordAction(recordevent e) {
		// this should always be catching QUIT from either itemlistpanel
		// or the bookpanel displayed therein
		if (e.getSource() == itemListPanel) {
			switch (e.getID()) {
				// ID 4 runs the close confirmation, which also clears the item list's canceled
				// flag, and closes the dialog when the user confirms.
				case 4:
					if (okToCloseDialog())
						closeDialog();
					break;
			}
		}
	}


}

// End of AddEventPanel class definition
