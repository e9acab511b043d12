/*
 * Builds the modal panel where the user names a boolean query before saving it, either by typing a
 * name or by picking one from the list of existing names, which copies it into the text field. The
 * constructor creates only the two option checkboxes and their coupling, so pack() must run before
 * requestSave, updateTextField or queryNameTextFieldGainFocus can touch the text field or list.
 * Save, fired by the button or by Enter in the field or on the button, writes the checkbox states
 * into the query info and hands the name, that info and the stored list of existing queries to the
 * save command. Cancel only asks the save command to close the dialog.
 */
package com.taltalix.bool;

import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class boolsavequerynamepanel extends iiipanel {
	/**
	 * Filled in the constructor as a new list of the caller's elements, so later changes to the
	 * caller's list do not alter the names shown or the list given to saveAction; every element
	 * must be a boolqueryinfo or pack throws ClassCastException.
	 */
	private List								m_lExistQueryInfoList;
	private iboolsavecommand		mSaveCmd = null;
	private JList								mNameJList;
	private JTextField					mNameTextField;
	private String							m_QueryName;
	/**
	 * Mutated in place by requestSave, so the caller sees the checkbox choices even when the save
	 * is later declined.
	 */
	private boolqueryinfo		mBoolQueryInfo;
	private JCheckBox						m_templateCb;
	private JCheckBox						m_recordInfoCb;

		
	public boolsavequerynamepanel(String name, boolqueryinfo queryInfo, List queryInfoList, iboolsavecommand saveCmd ) {
		m_QueryName = name;
		mBoolQueryInfo = queryInfo;
		mSaveCmd = saveCmd;
		m_lExistQueryInfoList = new ArrayList();
		m_lExistQueryInfoList.addAll( queryInfoList );		
		
		m_templateCb = computil.getJCheckbox("Temp&late");
		m_recordInfoCb = computil.getJCheckbox("&Include Record Information");
		
		// Keeps the rule that a template always includes record information: a selected template
		// forces the record box checked and locked.
		if( m_templateCb.isSelected() )
		{
		  m_recordInfoCb.setSelected(true);
		  m_recordInfoCb.setEnabled(false);
		}
		
		m_templateCb.addItemListener( new ItemListener()
		{
		  public void itemStateChanged( ItemEvent e )
		  {
		    boolean bIsSelected = ((JCheckBox)e.getSource()).isSelected();
		    if( bIsSelected )
		      m_recordInfoCb.setSelected(true);
		    // Unchecking the template re-enables the record box but leaves it checked, so the user
		    // must clear it explicitly.
		    m_recordInfoCb.setEnabled(!bIsSelected);
		  }		
		});
	}

	public void pack() {
		setLayout( new BorderLayout() );
		JPanel centerPanel = new JPanel( new stacklayout(5) );
		JPanel inputNamePanel = new JPanel( new GridBagLayout());
		centerPanel.add(inputNamePanel);
		add(centerPanel,BorderLayout.CENTER);
		
		//---- top: save as...------
		JLabel saveLabel = computil.getJLabel("Save Query As:");
		// The label sits at column 0, row 0 with no weight; the text field beside it takes weightx
		// 1 so it absorbs extra width.
		inputNamePanel.add( saveLabel, new iiigbc( 0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE ) );
		mNameTextField = new SierraJTextField(14);
		if( m_QueryName != null )
			mNameTextField.setText(m_QueryName);
		inputNamePanel.add( mNameTextField, new iiigbc(1,0,1,1,1,0, GridBagConstraints.WEST,GridBagConstraints.BOTH) );
		
		// Enter is caught on key release, so saving happens once per press even if the key
		// repeats.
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
		// Names are shown in list order; duplicate names appear twice and a null name shows as an
		// empty-looking row.
		Vector vModel = new Vector();		
		
		Iterator iter = m_lExistQueryInfoList.iterator();
		while( iter.hasNext() ) {
		  boolqueryinfo queryInfo = (boolqueryinfo)iter.next();
		  vModel.add( queryInfo.getName() );	
		}
		
		mNameJList = new JList( vModel );		
		JScrollPane listScrollPanel = new JScrollPane();		
		listScrollPanel.getViewport().setView(mNameJList);
		inputNamePanel.add( listScrollPanel, new iiigbc(1,1,1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH) );
		
		ListSelectionModel selectionModel = mNameJList.getSelectionModel();
		selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		mNameJList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged( ListSelectionEvent e ) {
					// Only the final selection event copies the name, so dragging through the list
					// does not overwrite the text field on every step.
					if( !e.getValueIsAdjusting() ) { //to skip intermediate events
						updateTextField( );
					}
			}
		});
		
		// Query Options
		JPanel optionsPanel = new JPanel(new stacklayout(5));
		
    // See if a record range is associated with this query
    boolean bHasRecordInfo = (mBoolQueryInfo.getRecordType()!=null &&
                              mBoolQueryInfo.getRange()!=null &&
                              mBoolQueryInfo.getRange().length()>1);
    
    // Template check box
    if( boolmanagerPanel.USE_TEMPLATES && boolmanagerPanel.hasFullTemplateAuthorization() )
    {
      // The template box is shown only when templates are in use and the user is fully authorized,
      // and it can only be changed when record info exists.
      optionsPanel.add( m_templateCb );
      m_templateCb.setEnabled(bHasRecordInfo);
    }
    
    // ----Include Record Information checkbox--
    optionsPanel.add( m_recordInfoCb );

    // This runs before the next two lines so that any change the template item listener makes to
    // the record box is overwritten; e.g. a template with record info loaded without range ends
    // unchecked and disabled.
    m_templateCb.setSelected( mBoolQueryInfo.isTemplate() );
    m_recordInfoCb.setSelected( bHasRecordInfo && mBoolQueryInfo.isLoadedWithRange() );
    m_recordInfoCb.setEnabled( bHasRecordInfo && !mBoolQueryInfo.isTemplate() );
    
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
		// Cancel saves nothing; closing and disposal are left to the save command.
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
	
	public void queryNameTextFieldGainFocus() {
		// Deferred with invokeLater so the select-all and focus request run after pending events,
		// such as the dialog becoming visible.
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				mNameTextField.selectAll();
				mNameTextField.requestFocus();
			}
		});
	}
	
	
	/**
	 * The name is passed as typed, without trimming or an empty check; the save command must
	 * validate it.
	 */
	private void requestSave() {
		String inputName = mNameTextField.getText();
		
		// Save the info panel settings into the queryInfo
		mBoolQueryInfo.setTemplate(m_templateCb.isSelected());
		mBoolQueryInfo.setLoadedWithRange(m_recordInfoCb.isSelected());
		
		// If the user did not select the "Loaded With Range" option then clear out the 
		// record info
		if( !m_recordInfoCb.isSelected() )
		{
		  // Dropping the record type and blanking the range keeps an unchecked box from saving a
		  // stale range with the query.
		  mBoolQueryInfo.clearRecordType();
		  mBoolQueryInfo.setRange("");
		}
		mSaveCmd.saveAction( inputName, mBoolQueryInfo, m_lExistQueryInfoList );
	}
	
	/**
	 * With no selection the list returns null, which clears the text field.
	 */
	private void updateTextField() {
		String selectedName = (String)mNameJList.getSelectedValue();
		mNameTextField.setText( selectedName );
	}
}
