/*
 * Puts a row of Save, Save As and Cancel buttons at the bottom of a panel and sends both clicks
 * and Enter key releases on them to one dispatcher. The constructor creates and wires the buttons,
 * pack lays them out, and exit detaches every listener and drops the references. Cancel calls the
 * close command given to the constructor. In read-only mode the two save buttons are disabled
 * while Cancel stays active.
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

public class boolupdatesortpanel extends iiipanel implements KeyListener,ActionListener{
  private JButton mSaveButton;
  private JButton mSaveAsButton;
  private JButton mCancelButton;
  private iboolclosecommand m_CloseCommand;
  public boolupdatesortpanel(boolsort sort,String sortName,iboolsavecommand editorSaveCommand,iboolclosecommand c){
      mSaveButton=computil.getJButton("Sa&ve");
      mSaveAsButton=computil.getJButton("Sav&e As");
	  mCancelButton = computil.getJButton("&Cancel");
		  // The flag is read only here, so changing it later does not alter the buttons of a panel
		  // that already exists.
		  if ( boolmanagerPanel.read_only  ) {
			// disable saving in read-only mode
		    mSaveButton.setEnabled(false);
			mSaveAsButton.setEnabled(false);
		  }
      // Each button gets both listeners, so pressing Enter while a button has focus acts like
      // clicking it.
      mSaveButton.addActionListener(this);
      mSaveButton.addKeyListener(this);
      mSaveAsButton.addActionListener(this);
      mSaveAsButton.addKeyListener(this);
	  mCancelButton.addActionListener(this);
      mCancelButton.addKeyListener(this);
      m_CloseCommand=c;
  }
  @Override
public void pack(){
      System.out.println("----> packing boolupdatesortpanel ----");
      setLayout(new BorderLayout());
          // Only a 5-pixel strut sits in the centre, so the button row stays against the south
          // edge.
          Box glueVBox = Box.createVerticalBox();
          add(glueVBox,BorderLayout.CENTER);
          Component strut=Box.createVerticalStrut(5);
          glueVBox.add(strut);
          JPanel p=new JPanel();
          p.add(mSaveButton);
          p.add(mSaveAsButton);
          p.add(mCancelButton);
          this.add(p,BorderLayout.SOUTH);
  }
  private void save(){

  }
  private void saveAs(){

  }
  /**
   * The source is matched by identity against the three buttons, and any other source is ignored.
   */
  protected void buttonAction(Object source){

	  if (source == mSaveButton){
		  save();
	  }
	  else if(source == mSaveAsButton){
		  saveAs();
	  }
	  else if(source == mCancelButton){
		  m_CloseCommand.closeAction();
	  }
}

/**
 * This acts on key release, and only for VK_ENTER, so other keys never trigger a button.
 */
public void keyReleased(KeyEvent e){
		Object source = e.getSource();
		if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER)
			buttonAction(source);
	}
	/**
	 * KeyListener interface
	 */
	public void keyPressed(KeyEvent e){
	}
	/**
	 * KeyListener interface
	 */
	public void keyTyped(KeyEvent e){
	}
	/**
	 * ActionListener interface
  */
 public void actionPerformed(ActionEvent e){
		buttonAction(e.getSource());
	}
 @Override
public boolean exit(){
		// Listeners must be removed before the fields are nulled, because afterwards the buttons
		// can no longer be reached; super.exit() runs last and gives the result.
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
