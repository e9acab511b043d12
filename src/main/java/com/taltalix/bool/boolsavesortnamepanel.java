/*
 * Builds the modal panel where the user names a sort before saving it, typing a name or choosing
 * an existing one from a list that copies into the text field. Components are created in pack(),
 * so it must run before requestSave, updateTextField or sortNameTextFieldGainFocus. Save, by
 * button click or Enter in the field or on the button, rejects names containing a vertical bar and
 * otherwise passes the name, the sort info and the stored list of existing sorts to the save
 * command; boolsavesort's command then trims the name, rejects an empty one and asks before
 * replacing an existing sort. Cancel only asks the command to close the dialog.
 */
package com.taltalix.bool;

import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class boolsavesortnamepanel extends iiipanel {
	/**
	 * A new list holding the caller's elements, so the caller's later changes do not affect the
	 * names shown or the list handed to saveAction; elements must be boolsortinfo objects.
	 */
	private List								m_lExistSortInfoList;
	private iboolsavecommand		mSaveCmd = null;
	private JList								mNameJList;
	private JTextField					mNameTextField;
	private String							m_SortName;
	private boolsortinfo		mBoolSortInfo;		
	

  /**
   * Only stores the arguments; no components exist until pack() runs.
   */
  public boolsavesortnamepanel(String name, boolsortinfo sortInfo, List sortInfoList, iboolsavecommand saveCmd ) {
    m_SortName = name;
    mBoolSortInfo = sortInfo;
    mSaveCmd = saveCmd;
    m_lExistSortInfoList = new ArrayList();
    m_lExistSortInfoList.addAll( sortInfoList );   
  }

  public void pack() {
    setLayout( new BorderLayout() );
    JPanel centerPanel = new JPanel( new stacklayout(5) );
    JPanel inputNamePanel = new JPanel( new GridBagLayout());
    centerPanel.add(inputNamePanel);
    add(centerPanel,BorderLayout.CENTER);
    
    //---- top: save as...------
    JLabel saveLabel = computil.getJLabel("Save Sort As:");
    inputNamePanel.add( saveLabel, new iiigbc( 0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE ) );
    mNameTextField = new SierraJTextField(14);
    if( m_SortName != null )
      mNameTextField.setText(m_SortName);
    inputNamePanel.add( mNameTextField, new iiigbc(1,0,1,1,1,0, GridBagConstraints.WEST,GridBagConstraints.BOTH) );
    
    // Saves on key release of Enter, once per press.
    mNameTextField.addKeyListener( new KeyAdapter() {
      public void keyReleased(KeyEvent e){
        if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
          requestSave( );
        }
      }
    });
    
    //---- middle: choose from existing names ------
    JLabel chooseLabel = computil.getJLabel("or Choose from existing names:");
    inputNamePanel.add( chooseLabel, new iiigbc(0,1,1,1,0,0,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE) );
    Vector vModel = new Vector();    
    
    // Names keep the list's order, and a duplicate name appears as two rows.
    Iterator iter = m_lExistSortInfoList.iterator();
    while( iter.hasNext() ) {
      boolsortinfo sortInfo = (boolsortinfo)iter.next();
      vModel.add( sortInfo.getName() ); 
    }
    
    mNameJList = new JList( vModel );   
    JScrollPane listScrollPanel = new JScrollPane();    
    listScrollPanel.getViewport().setView(mNameJList);
    inputNamePanel.add( listScrollPanel, new iiigbc(1,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH) );
    
    ListSelectionModel selectionModel = mNameJList.getSelectionModel();
    selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    mNameJList.addListSelectionListener(new ListSelectionListener(){
      public void valueChanged( ListSelectionEvent e ) {
          // Skipping adjusting events copies only the final selection into the text field instead
          // of every row passed while dragging.
          if( !e.getValueIsAdjusting() ) { //to skip intermediate events
            updateTextField( );
          }
      }
    });
    
    // Options
    JPanel optionsPanel = new JPanel(new stacklayout(5));
    // The options row is added empty, so the stacked layout still places it between the name panel
    // and the buttons.
    centerPanel.add( optionsPanel );
    
    //bottom: save cancel button
    JPanel buttonPanel = new JPanel( );
    add( buttonPanel, BorderLayout.SOUTH );
    
    // Save button
    JButton sumitButton = computil.getJButton("&Save");
    buttonPanel.add( sumitButton );
    sumitButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e){
        requestSave();
      }
    });
    sumitButton.addKeyListener( new KeyAdapter() {
      public void keyReleased(KeyEvent e){
        if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
          requestSave( );
        }
      }
    });
    
    // Cancel button
    JButton cancelButton = computil.getJButton("&Cancel");
    buttonPanel.add( cancelButton );    
    // Cancel stores nothing; the command decides how the dialog is closed and released.
    cancelButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e){
        mSaveCmd.closeDialog();
      }
    });
    cancelButton.addKeyListener( new KeyAdapter() {
      public void keyReleased(KeyEvent e){
        if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
          mSaveCmd.closeDialog();
        }
      }
    });
  }
  
  
  private void addComponent(JPanel p, Component c, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h) {
    gbc.gridx = x; gbc.gridy = y; gbc.gridwidth = w; gbc.gridheight = h;
    gbl.setConstraints(c,gbc); p.add(c);
  }
  
  public void sortNameTextFieldGainFocus() {
    // Runs later on the event thread so the select-all and focus happen after the dialog has
    // opened; boolsavesort calls this from windowOpened.
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        mNameTextField.selectAll();
        mNameTextField.requestFocus();
      }
    });
  }
  
  
  /**
   * Only the vertical bar is checked here: "a|b" is refused and the dialog stays open, while " ab
   * " passes through untrimmed for the command to handle.
   */
  private void requestSave() {
    String inputName = mNameTextField.getText();
    
    // check whether there is a [vertical bar] in the string.
    if( inputName.indexOf('|') != -1 ) {
      milmsgbox msgbox = new milmsgbox(milstring.getInstance().getString("WARNING: Invalid name"),0);
      msgbox.addMessage(milstring.getInstance().getString("The vertical bar (\"|\") cannot be used when naming a saved sort. Please choose a different name."));
      msgbox.showDialog(this);
      msgbox = null;
      return;
    }    
    // The sort info is passed unchanged; unlike the query panel there are no option settings to
    // copy into it.
    mSaveCmd.saveAction( inputName, mBoolSortInfo, m_lExistSortInfoList );
  }
  
  private void updateTextField() {
    // An empty selection yields null, which empties the text field.
    String selectedName = (String)mNameJList.getSelectedValue();
    mNameTextField.setText( selectedName );
  }
}
