package com.taltalix;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * Preferences dialog holding a pccalterjpanel, with Apply, Reset and Quit buttons.
 */
class pccprefsdialog extends milmsgbox  {
	
	//begin preps
	private pccalterjpanel alterjpanel = new pccalterjpanel();
	
	//end preps

	public pccprefsdialog() {
		super(pccirc.m_String.getString("Preferences"),5);
		//init the alteroptsjpanel
		alterjpanel.init();
		addObjElement(alterjpanel);
		
		// The order buttons are added sets their index in getPrefsValue: 0 Apply, 1 Reset, 2 Quit.
		addOptButton(pccirc.m_String.getString("&Apply"));
		addOptButton(pccirc.m_String.getString("&Reset"));
		addOptButton(pccirc.m_String.getString("&Quit"));
		
	}//end constructor
	
	//returns the index of the pressed button, or -1 when the dialog should close
	protected int getPrefsValue() {
		
		if (escapeToQuit == true) return -1;
		
		for(int i=0; i < optButtons.size(); i++) {
			
			JButton b = (JButton)optButtons.elementAt(i);
			
			if (m_sButtonPressed.equals( b.getActionCommand() )) {
					if (i == 0)  {
						// Apply and Reset return their index, so the dialog stays open.
						alterjpanel.applyChanges();
						return i;
					}
					else if (i==1) {
						//reset
						alterjpanel.reset();
						return i;
					}
					else if (i==2) {
						return -1;
					}
			}
		}
		
		return -1;
	}//end getPrefsValue()
	
	public void disposeDialog() {
		
		//remove all the references
		alterjpanel.disposePanel();

		// The panel is disposed before its children are removed.
		alterjpanel.removeAll();
		panel.removeAll();
		super.disposeDialog();
	}
	
	
	
	//override actionPerformed in milmsgbox
	public void actionPerformed( ActionEvent e ) {
		
		if (dialog == null) return;
		
		if (dialog.isVisible()) {
			//update m_sButtonPressed
			if (e.getSource() instanceof JButton) {
				m_sButtonPressed = e.getActionCommand();
				int retval = getPrefsValue();
				
				// Only Quit, Escape or an unmatched button hide the dialog.
				if (retval == -1) {
					dialog.setVisible(false);
				}
			}

		}//end if visible
		
	}//end actionPerformed


}//end pccprefsdialog class
