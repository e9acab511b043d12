/*
 * Builds the Help menu with a single About item that opens the about dialog from pccdialogs.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class pcchelpjmenu extends JMenu {

	public pcchelpjmenu() {
		super( pccirc.m_String.getString("&Help") );
		setMnemonic( pccirc.m_String.getMnemonic("&Help") );

		pcchelpjmenuitem helpjmenuitem = new pcchelpjmenuitem();
		add( helpjmenuitem );
	}	
	
	public void prepareForGc() {
	}
	
	public class pcchelpjmenuitem extends JMenuItem implements ActionListener{

		public pcchelpjmenuitem() {
			super( pccirc.m_String.getString("Abou&t") );
			setMnemonic( pccirc.m_String.getMnemonic("Abou&t") );
			addActionListener(this);
		}

		/**
		 * Each selection opens the dialog again; this item keeps no state between selections.
		 */
		public void actionPerformed(ActionEvent e) {
			pccdialogs.pccPromptAbout();
		}	
	}
}
