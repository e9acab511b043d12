package com.taltalix.circ.batchordercancel;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.resources.MessageKey;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * A place to put some frequently used action-related objects, to free up space
 * in the main class.
 */
class BatchCancelPanelActions {

	/**
	 * This is the command string that the close action sends. Changing it also changes what the
	 * listener has to match.
	 */
	static final String CLOSE_TABLE_COMMAND = "clearAndResetTable";

	private ActionListener actionListener;

	private iiiaction printAction;
	private iiiaction viewOrderActn;
	private iiiaction closeReviewFileActn;

	/**
	 * Sole constructor
	 *
	 * @param actionListener
	 *            receives the events fired by this object's actions
	 */
	BatchCancelPanelActions(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Set up this object's actions
	 *
	 * @param actionMgr
	 *            the manager the actions are added to
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		// Clear out inherited actions from the action manager, so that only
		// actions from this app appear in the file menu.
		actionMgr.remove("Save All"); //$NON-NLS-1$

		printAction = new PrintAction();
		viewOrderActn = new ViewAction();
		closeReviewFileActn = new CloseAction();

		actionMgr.add(iiiactionmanager.FILE_MENU, printAction, true);
		actionMgr.add("&Tools", viewOrderActn, true); //$NON-NLS-1$
		actionMgr.add(iiiactionmanager.FILE_MENU, closeReviewFileActn, true);

		// Can't use useful actions until something's in the table.
		setEnabledPrintClose(false);
		// Both setters dereference the action fields, so they can only be called after the actions
		// have been created above.
		setEnabledView(false);
	}

	/**
	 * Do away with all actions, as a convenience to memory management.
	 *
	 * @param actionMgr
	 *            the manager the actions are removed from
	 */
	public void destroy(iiiactionmanager actionMgr) {
		actionMgr.remove(printAction);
		actionMgr.remove(viewOrderActn);
		actionMgr.remove(closeReviewFileActn);
		// After this runs, setEnabledPrintClose and setEnabledView throw NullPointerException
		// until setupActions is called again.
		closeReviewFileActn = null;
		viewOrderActn = null;
		printAction = null;
		actionListener = null;
	}

	/**
	 * Requests printing of the table.
	 */
	class PrintAction extends iiiaction {

		public PrintAction() {
			super("PrintTable", PRINT_STD, PRINT_NO_MNEMONIC, PRINT_STD_NO_MNEMONIC, "print.png"); //$NON-NLS-1$
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P")); //$NON-NLS-1$
		}

		/**
		 * Forwards a print request to the listener
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The listener tells this request apart only by the event id 2 with an empty command.
			// The source is this helper object, not the action itself.
			actionListener.actionPerformed(new ActionEvent(BatchCancelPanelActions.this, 2, "")); //$NON-NLS-1$
		}
	}

	/**
	 * Requests a view of the selected order record
	 */
	class ViewAction extends iiiaction {

		public ViewAction() {
			super("ViewOrderRecord", VIEW, VIEW_NO_MNEMONIC, new MessageKey("View Order"), "view_record.png"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Forwards a view request to the listener
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The listener tells a view request apart by the event id 102 with an empty command.
			actionListener.actionPerformed(new ActionEvent(BatchCancelPanelActions.this, 102, "")); //$NON-NLS-1$
		}
	}

	/**
	 * Requests closing the current contents of the table and resetting it.
	 */
	class CloseAction extends iiiaction {

		public CloseAction() {
			super("CloseTable", CLOSE, CLOSE_NO_MNEMONIC, "close_file.png"); //$NON-NLS-1$
			// The accelerator is Alt+Q.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
		}

		/**
		 * Forwards the close and reset command to the listener
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// This is the only action that sends a command string. The listener must match it
			// against CLOSE_TABLE_COMMAND.
			actionListener.actionPerformed(new ActionEvent(BatchCancelPanelActions.this, 0, BatchCancelPanelActions.CLOSE_TABLE_COMMAND));
		}
	}

	/**
	 * Set whether the print and close actions are enabled.
	 *
	 * @param isEnabled
	 *            true to enable the actions
	 */
	void setEnabledPrintClose(boolean isEnabled) {
		// This throws NullPointerException if called before setupActions or after destroy.
		printAction.setEnabled(isEnabled);
		closeReviewFileActn.setEnabled(isEnabled);
	}

	/**
	 * Set whether the view action is enabled.
	 *
	 * @param isEnabled
	 *            true to enable the action
	 */
	void setEnabledView(boolean isEnabled) {
		viewOrderActn.setEnabled(isEnabled);
	}
}
