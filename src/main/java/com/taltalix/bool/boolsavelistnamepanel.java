/*
 * Builds the body of a dialog for naming a saved list. It shows a name text field, a
 * single-selection list of the names of existing list infos, and Save and Cancel buttons. Only
 * pack creates the components, so it must run before listNameTextFieldGainFocus or any save.
 * Selecting an existing name copies it into the field. Save, or Enter in the field or on Save,
 * sends the field text, the list info and the panel's copy of the existing infos to the save
 * command, and Cancel asks that command to close the dialog.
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

public class boolsavelistnamepanel extends iiipanel  {
		/**
		 * List info handed to the save command along with the chosen name; requestSave also reads
		 * its list's page heading.
		 */
		private boollistinfo mBoolListInfo;
		private iboolsavecommand mSaveCmd =  null;
		/**
		 * Name shown in the field when pack runs; null leaves the field blank.
		 */
		private String m_ListName;
		private JList mNameJList;
		private JTextField mNameTextField;
		/**
		 * Copy of the existing infos, used both to fill the name list and as the list argument of
		 * every save.
		 */
		private List m_lExistListInfoList;

		public boolsavelistnamepanel(final String name, final boollistinfo listInfo, final List listInfoList, final iboolsavecommand saveCmd){
			m_ListName = name;
			mBoolListInfo = listInfo;
			mSaveCmd = saveCmd;
			// A new ArrayList is filled so that changes to the caller's list after construction do
			// not affect this panel; the info objects themselves are not copied.
			m_lExistListInfoList = new ArrayList();
			m_lExistListInfoList.addAll(listInfoList); 
		}
		
		public void pack(){
			setLayout(new BorderLayout());
			JPanel centerPanel = new JPanel(new stacklayout(5));
			JPanel inputNamePanel = new JPanel(new GridBagLayout());
			centerPanel.add(inputNamePanel);
			add(centerPanel, BorderLayout.CENTER);
		
			
			JLabel saveLabel = computil.getJLabel("Save List As:");
			inputNamePanel.add(saveLabel, new iiigbc(0, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.EAST, GridBagConstraints.NONE));
			
			mNameTextField = new SierraJTextField(14);
			
			// Prefilling lets a save under the current name go through without retyping it.
			if (m_ListName != null) {
				mNameTextField.setText(m_ListName);
			}
			
			inputNamePanel.add(mNameTextField, new iiigbc(1, 0, 1, 1,
			1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));
			
			//if press enter save this list
			mNameTextField.addKeyListener(new KeyAdapter()
		    	{
		    		public void keyReleased(KeyEvent e)
		    		{
		    			if (e.getKeyCode() == KeyEvent.VK_ENTER)
		    			{
		    				requestSave();
		    			}
		    		}
		    	});
			
			JLabel chooseLabel = computil.getJLabel("or Choose from existing names:");
			inputNamePanel.add(chooseLabel,new iiigbc(0, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE));
			//show list of existing list names in Jlist
			Vector vModel = new Vector();
			
			// Each element is cast to boollistinfo, so the given list must hold only that type;
			// names appear in list order.
			Iterator iter =  m_lExistListInfoList.iterator();
			   while (iter.hasNext()) {
				   		boollistinfo listInfo = (boollistinfo) iter.next();
					 	vModel.add(listInfo.getName());
						}
						
			mNameJList = new JList(vModel);		
			JScrollPane listScrollPanel = new JScrollPane();
			listScrollPanel.getViewport().setView(mNameJList);
			// Placed under the text field in the same column, and fill BOTH lets it take the
			// column width set by the field's 1.0 weight.
			inputNamePanel.add(listScrollPanel, new iiigbc(1, 1, 1,
			1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
			
			ListSelectionModel selectionModel = mNameJList.getSelectionModel();
			// With single selection, getSelectedValue has at most one name to hand to
			// updateTextField.
			selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			mNameJList.addListSelectionListener(new ListSelectionListener(){
															public void  valueChanged(ListSelectionEvent e) {
																// Waiting until the selection stops adjusting avoids
																// rewriting the field for every entry passed during
																// a drag.
																if (!e.getValueIsAdjusting()){
																																				 
																	updateTextField();
																}
															}	
															});
			
			
			JPanel optionsPanel = new JPanel(new stacklayout(5));
			centerPanel.add(optionsPanel);
			
			JPanel buttonPanel = new JPanel();

			add(buttonPanel, BorderLayout.SOUTH);
		
			JButton sumitButton = computil.getJButton("&Save");
			buttonPanel.add(sumitButton);
			sumitButton.addActionListener(new ActionListener(){
				public void actionPerformed (ActionEvent e) {
					requestSave();			
				}
			});
			
			sumitButton.addKeyListener(new KeyAdapter()
			    	{
			    		public void keyReleased(KeyEvent e)
			    		{
			    			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			    			{
			    				requestSave();
			    			}
			    		}
			    	});
												
			JButton cancelButton = computil.getJButton("&Cancel");
			buttonPanel.add(cancelButton);
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed (ActionEvent e) {
					mSaveCmd.closeDialog();
				}
				
			});
			
			cancelButton.addKeyListener(new KeyAdapter()
		    	{
		    		public void keyReleased(KeyEvent e)
		    		{
		    			if (e.getKeyCode() == KeyEvent.VK_ENTER)
		    			{
		    				mSaveCmd.closeDialog();
		    			}
		    		}
		    	});

		}
		/**
		 * Writes grid position and span into the caller's constraints, registers them for the
		 * component with the layout, and only then adds the component to the panel.
		 */
		private void addComponent(JPanel panel, Component component, 
				GridBagLayout layout, GridBagConstraints constraints,  
				int x, int y, int w, int h) 
			{ 
			constraints.gridx = x; 
			constraints.gridy = y; 
			constraints.gridwidth = w; 
			constraints.gridheight = h; 
			layout.setConstraints(component, constraints); 
			panel.add(component); 
			}
		
		public void listNameTextFieldGainFocus(){

	    	// Deferring through invokeLater lets queued events such as showing the dialog finish
	    	// before focus is requested; selecting all means typing replaces any prefilled name.
	    	SwingUtilities.invokeLater(
	    		new Runnable(){
	    			public void run(){
	    				mNameTextField.selectAll();
	    				mNameTextField.requestFocus();
	    			}
	    		}
	    		);
	    }
		
		private void   requestSave (){ 
			String inputName =  mNameTextField.getText(); 
			// This reads the info's list and its page heading before saving, so both the info and
			// its list must be non-null here or the save is never reached.
			System.out.println("heading " +mBoolListInfo.getList().getPageHeading());
			
			// The raw field text is passed on, so trimming and rejecting blank names are up to the
			// save command.
			mSaveCmd.saveAction(inputName, mBoolListInfo, m_lExistListInfoList);
		}
		
		private void updateTextField(){
	    	//get the selected text in the JList as Suggest Name
	    	String str = (String)mNameJList.getSelectedValue();
	    	mNameTextField.setText(str);
	    }

}
