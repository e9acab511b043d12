/*
 * Menu action that opens a multivarfield record dialog for one file, gated by a single
 * authorization function. doAction reshows the dialog stored in dialogMap under this action's id
 * when it is enabled; otherwise it loads and shows a new one, unless ten dialogs are already
 * stored. Only the three-argument constructor registers for user changes, so only actions built
 * with it update their enabled state when the user changes.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Set;

/**
 * Authorized action that opens an ERM multivarfield dialog
 */
public class ERMAuthorizedMVField
	extends authorizedaction
	implements user.ChangeListener, LimitedAmountAction {

	public static String VERSION = "$Id: ERMAuthorizedMVField.java 222525 2013-11-21 21:57:50Z devuser $ $Rev$ $Date$";

	private String filename;
	private String title;
	private String name;

	private Set m_authfuncs;

	private Frame frame;

	/**
	 * Takes the record name separately and does not register for user changes.
	 */
	ERMAuthorizedMVField(String filename, String title, String name, Frame frame) {
		super(title,title);
		this.name = name;
		this.filename = filename;
		this.title = title;
		this.frame = frame;
	}
	ERMAuthorizedMVField(String filename, String title, Frame frame) {
		super(title,title);
		// The title doubles as the record name passed to loadFile.
		name = title;
		this.filename = filename;
		this.title = title;
		this.frame = frame;
		user.addChangeListener(this);
	}

	public void doAction(ActionEvent e) {
		Dialog dialog = dialogMap.get(getID());
		if (dialog != null && dialog.isEnabled()) {
			dialog.show();
		} else {
			// Once the map holds 10 dialogs, no new dialog is opened.
			if (dialogMap.size() >= 10) { // max number of windows
				return;
			}
			genrecpanel p = new genrecpanel();
			// A failed load shows nothing and adds no map entry.
			if (!p.loadFile("multivarfield",filename,name,true)) {
				return;
			}
			p.start();
			p.showDialog(frame, dialogMap, getID());
			multivarfield.refresh();
			dialog = p.getDialog();
			// Stored under this action's id so the next call reshows it.
			dialogMap.put(getID(),dialog);
		}
	}

	protected Set getAuthorizedFunctions() {
		if (m_authfuncs == null) {
			// Built on first use and reused after that.
			m_authfuncs = Collections.singleton(authfunc.getFunction(686));
		}
		return m_authfuncs;
	}

	public void userChanged(user theUser) {
		// When overrides are allowed, the enabled state is left as it is.
		if (user.allowsOverride()) {
			return;
		}
		getAuthorizedFunctions(); // initializes m_authfuncs
		setEnabled(theUser.hasAuthorization(getAuthorizedFunctions()));
	}
}
