package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;

/**
 *  Panel used to display and manipulate queries in the query panel.
 */
public class boolquerypanel extends iiipanel implements
		KeyListener, ActionListener, iboolenabledbuttoncommand {

	// new query button
	private JButton mNewQueryButton = computil.getJButton("&New");

	// edit button
	private JButton mEditButton = computil.getJButton("&Edit");

	// delete button
	private JButton mDeleteButton = computil.getJButton("&Delete");

	private boolqueryselectpanel mSelectQueryPanel;

	/**
	 * The select panel is created and started here because pack adds it to the layout and asks it
	 * whether any query was loaded.
	 */
	public boolquerypanel() {
		this(null);
	}

	/**
	 * @param boolMgrPanel the Create Lists panel that hears the saves of the query editor
	 */
	public boolquerypanel(boolmanagerPanel boolMgrPanel) {

		mSelectQueryPanel = new boolqueryselectpanel(this, boolMgrPanel);
		mSelectQueryPanel.startPanel();
		// Edit and delete are handed over so the select panel can disable them for template
		// queries.
		mSelectQueryPanel.setAuthorizedButtons(mEditButton, mDeleteButton);
	}

	/*
	 * Called by startpanel
	 */
	public void pack() {
		System.out.println("----> packing boolquerypanel ----");
		setLayout(new BorderLayout());

		Box vbox = Box.createVerticalBox();
		add(vbox, BorderLayout.CENTER);

		vbox.add(mSelectQueryPanel);

		Component c = Box.createVerticalStrut(7); // space field
		vbox.add(c);

		mNewQueryButton.addActionListener(this);
		mNewQueryButton.addKeyListener(this);

		//
		// disable the edit and delete buttons if no query was retrieved
		// from the server.
		//
		if (mSelectQueryPanel.noQueryInPanel())
			enabledButtons(false);

		mEditButton.addActionListener(this);
		mEditButton.addKeyListener(this);

		mDeleteButton.addActionListener(this);
		mDeleteButton.addKeyListener(this);

		Box glueHBox = Box.createHorizontalBox();
		add(glueHBox, BorderLayout.SOUTH);
		Component glue;
		int space;

		space = 25;
		glue = Box.createHorizontalGlue();
		glueHBox.add(glue);

		glueHBox.add(mNewQueryButton);
		// Buttons are 25 pixels apart, and the glue on both ends centers the row.
		Component strut = Box.createHorizontalStrut(space);
		glueHBox.add(strut);

		glueHBox.add(mEditButton);
		strut = Box.createHorizontalStrut(space);
		glueHBox.add(strut);

		glueHBox.add(mDeleteButton);
		glue = Box.createHorizontalGlue();
		glueHBox.add(glue);
	}

	public boolean hasCreateListAuthorization() {

		boolean authorization = boolmanager.hasFullAuthorization();

		return authorization;
	}

	/**
	 * Enables all three buttons on full authorization alone, then lets the select panel recheck.
	 * Its updateButtons only disables buttons that are still enabled, so it must run after these
	 * calls.
	 */
	public void setAuthorization() {

		boolean authorization = boolmanager.hasFullAuthorization();

		mNewQueryButton.setEnabled(authorization);
		mEditButton.setEnabled(authorization);
		mDeleteButton.setEnabled(authorization);

		mSelectQueryPanel.setAuthorization();
	}

	/**
	 *  Move focus to the query table.
	 */
	public void gainFocus() {
		mSelectQueryPanel.firstRowGainFocus();
	}

	public void saveQueryUpdate(String name, boolqueryinfo newQueryInfo) {
		mSelectQueryPanel.refreshTable(name, newQueryInfo);
	}

	//
	// PRIVATE METHODS
	//
	private void enabledButtons(boolean flag) {

		// The state changes only when it differs from the flag. Enabling also needs full
		// authorization, so a true flag can still leave a button disabled.
		if (mEditButton.isEnabled() != flag) {
			mEditButton.setEnabled(flag && hasCreateListAuthorization());
		}

		if (mDeleteButton.isEnabled() != flag) {
			mDeleteButton.setEnabled(flag && hasCreateListAuthorization());
		}
	}

	/**
	 *  KeyListener implementation.
	 */
	public void keyReleased(KeyEvent e) {
		// Releasing Enter while a button has focus runs the same command as a click. Other keys
		// are ignored; Space already fires the button action.
		if (e.getKeyCode() != KeyEvent.VK_ENTER)
			return;
		Object source = e.getSource();

		if (source == mNewQueryButton) {
			mSelectQueryPanel.newAQuery();
		} else
			if (source == mEditButton) {
				mSelectQueryPanel.editAQuery();
			} else
				if (source == mDeleteButton) {
					mSelectQueryPanel.deleteAQuery();
				}
	}

	/**
	 *  KeyListener implementation.
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 *  KeyListener implementation.
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 *  ActionListener implementation.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == mNewQueryButton) {
			mSelectQueryPanel.newAQuery();
		} else
			if (source == mEditButton) {
				mSelectQueryPanel.editAQuery();
			} else
				if (source == mDeleteButton) {
					mSelectQueryPanel.deleteAQuery();
				}
	}

	public void enabled(boolean flag) {
		enabledButtons(flag);
	}

	/**
	 * Listeners are removed before the buttons are released. The select panel is shut down before
	 * the base class.
	 */
	public boolean exit() {
		mNewQueryButton.removeActionListener(this);
		mNewQueryButton.removeKeyListener(this);

		mEditButton.removeActionListener(this);
		mEditButton.removeKeyListener(this);

		mDeleteButton.removeActionListener(this);
		mDeleteButton.removeKeyListener(this);

		mNewQueryButton = null;
		mEditButton = null;
		mDeleteButton = null;

		mSelectQueryPanel.exit();
		mSelectQueryPanel = null;

		super.exit();
		return true;
	}
}
