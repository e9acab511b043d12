/*
 * Menu action that saves the owning panel with a busy cursor shown around the save, and is enabled
 * only while the panel allows editing.
 */
package com.taltalix.media;

import com.taltalix.iiiaction;
import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class DigiManagerSaveAction extends iiiaction {

	private final DigiManagerPanel panel;

	DigiManagerSaveAction( DigiManagerPanel dmp, String menuString, String name, String status, String key, IconProxy iconProxy ) {
		super( menuString, name, status, key, iconProxy );
		panel = dmp;
	}

	public void actionPerformed( ActionEvent ae ) {
		panel.busyCursor();
		panel.doSave();
		panel.unbusyCursor();
	}

	public void setEnabled( boolean flag ) {
		// Enabling is refused whenever the panel cannot edit, whatever flag the caller passes.
		super.setEnabled( panel.isCanEdit() && flag );
	}

}
