/*
 * Shows a row of Save, Save As and Cancel buttons, and routes mouse clicks and Enter key releases
 * on them to a single handler, buttonAction, which picks the action by comparing the event source
 * with each button. Cancel hands control back through the close command given to the constructor.
 * The buttons are wired in the constructor but only placed on the panel by pack, so pack must run
 * before the panel is shown. exit undoes the wiring and drops the references.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class boolupdatelistpanel extends iiipanel implements KeyListener, ActionListener{

	private iboolclosecommand m_CloseCommand;
	private JButton mSaveButton = computil.getJButton("Sa&ve");
	private JButton mSaveAsButton = computil.getJButton("Sav&e As");
	private JButton mCancelButton;

	public boolupdatelistpanel(boollist list, String listName, iboolsavecommand editorSaveCommand, iboolclosecommand closeCommand){

		mCancelButton = computil.getJButton("&Cancel");

        // In read-only mode only the two save buttons are disabled; Cancel stays active.
        if(boolmanagerPanel.read_only){
			mSaveButton.setEnabled(false);
			mSaveAsButton.setEnabled(false);
		}

		mSaveButton.addActionListener(this);
		mSaveButton.addKeyListener(this);

		mSaveAsButton.addActionListener(this);
		mSaveAsButton.addKeyListener(this);

		mCancelButton.addActionListener(this);
		mCancelButton.addKeyListener(this);

		m_CloseCommand = closeCommand;

	}



	public void pack(){
		System.out.println("----> packing boolupdatelistpanel ----");

		setLayout(new BorderLayout());

		Box glueVBox = Box.createVerticalBox();

		this.add(glueVBox, BorderLayout.CENTER);

		// The 5-pixel strut in the centre box leaves a small gap above the button row.
		Component strut = Box.createVerticalStrut(5);
		glueVBox.add(strut);

		JPanel p = new JPanel();
		p.add(mSaveButton);
		p.add(mSaveAsButton);
		p.add(mCancelButton);

		this.add(p, BorderLayout.SOUTH);


 	}

	private void save(){

	}

	private void saveAs(){

	}
	
	/**
	 * Sources are compared by identity; any other source is ignored.
	 */
	protected void buttonAction(Object source){
		if (source == mSaveButton) {
			save();
		} 
		else if (source == mSaveAsButton) {
			saveAs();
		} 
		else if (source == mCancelButton) {
			m_CloseCommand.closeAction();
		} 
	}

	/**
	 * Enter on a focused button acts on key release; other keys do nothing.
	 */
	public void keyReleased(KeyEvent e) {
		Object source = e.getSource();
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				buttonAction(source);
				break;
			default:
				break;
		}
	}

	public void keyPressed(KeyEvent e) {
	}
	public void keyTyped(KeyEvent e) {
	}

	// implementation of the actionListener
	public void actionPerformed(ActionEvent e) {
		buttonAction(e.getSource());
	}

	@Override
	public boolean exit() {
		// Listeners are removed before the fields are nulled, because removal needs the button
		// references; afterwards buttonAction can no longer match any source.
		mSaveButton.removeActionListener(this);
		mSaveButton.removeKeyListener(this);

		mSaveAsButton.removeActionListener(this);
		mSaveAsButton.removeKeyListener(this);

		mCancelButton.removeActionListener(this);
		mCancelButton.removeKeyListener(this);
		
		mSaveButton = null;
		mSaveAsButton = null;
		mCancelButton = null;
		m_CloseCommand = null;
		
		computil.doRemoveAllListeners(this);
		computil.doRemoveAllComponents(this);
		
		return super.exit();
	}
}
