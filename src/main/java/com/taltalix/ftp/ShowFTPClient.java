package com.taltalix.ftp;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Wraps an FTPClient panel and shows it in a dialog. The panel is built and started once, in the
 * constructor, and each call to show creates a new dialog around it.
 */
public class ShowFTPClient {
	private FTPClient m_Client;
	private iiidialog m_Dialog;
	private iiiaction m_CloseAction;
	
	/**
	 * Create the FTPClient panel, do not create the dialog, so that
	 * the dialog can be shown modal or non-modal as appropriate.
	 * @param sTitle
	 * @param model
	 */
	public ShowFTPClient(String sTitle, FTPClientModel model) {
		m_Client = new FTPClient(sTitle, model);
		m_Client.startPanel();
	}
	
	/**
	 * Create the FTPClient panel, do not create the dialog, so that
	 * the dialog can be shown modal or non-modal as appropriate.
	 * The hideLocalDirectory flag is currently ignored.
	 *
	 * @param sTitle
	 * @param model
	 */
	public ShowFTPClient(String sTitle, FTPClientModel model, boolean hideLocalDirectory) {
		m_Client = new FTPClient(sTitle, model);
		m_Client.startPanel();
	}
	
	/**
	 * Create the FTPClient panel, do not create the dialog, so that
	 * the dialog can be shown modal or non-modal as appropriate.
	 * This version also allows the view to be specified.
	 * @param sTitle
	 * @param model
	 * @param view
	 */
	public ShowFTPClient(String sTitle, FTPClientModel model, FTPClient.View view) {
		m_Client = new FTPClient(sTitle, model, view);
		m_Client.startPanel();
	}

	/**
	 *	Prime the dialog with appropriate title and size.
	 *	Set up its close handler, and setup the action manager
	 *	so that we can handle common actions and shortcuts appropriately.
	 */
	public void show(Component parent, String sTitle, boolean modal) {
		// m_Dialog is non-null only while the dialog is shown. handleClosing relies on this so
		// teardown runs only once.
		m_Dialog = iiidialog.createDialog(m_Client, parent, sTitle, modal);
		m_Dialog.setSize(m_Dialog.getPreferredSize());
		iiiactionmanager mng = iiiactionmanager.getManager(m_Client);
		setupActions(mng);
		
		// The window close button and the Close action both go through handleClosing, so teardown
		// is the same either way.
		m_Dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				handleClosing();
			}
		});
		m_Dialog.show();
	}
	
	private void setupActions(iiiactionmanager mng) {
		m_Client.setupActions(mng);
		
		iiiaction CloseAction = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png") {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleClosing();
			}
		};
		CloseAction.setEnabled(true);
		// The "CloseWindow" name must match the key that removeActions removes.
		mng.add(iiiactionmanager.FILE_MENU, CloseAction, true);
	}
	
	private void removeActions(iiiactionmanager mng) {
		m_Client.removeActions(mng);
		mng.remove("CloseWindow");
	}
	
	/**
	 * Called before the actions are removed and the dialog is disposed. It is empty here so a
	 * subclass can override it.
	 */
	public void closingDialog() {
		
	}
	
	private void handleClosing() {
		// Ignores a second close request after the dialog has been disposed, for example the Close
		// action and windowClosing both firing.
		if (m_Dialog == null)
			return;
		closingDialog();
		iiiactionmanager mng = iiiactionmanager.getManager(m_Client);
		removeActions(mng);
		m_Dialog.dispose();
		// Clearing the field turns later close requests into no-ops until show is called again.
		m_Dialog = null;
	}
}
