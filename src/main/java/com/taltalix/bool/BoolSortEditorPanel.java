/*
 * Edits a sort definition inside a panel that holds a boolsortinfopanel editor, a template
 * checkbox and Save, Save As and Cancel buttons. The constructor creates the components and
 * registers this panel as the action and key listener on each button. The components are not laid
 * out until pack() runs. Save and Save As copy the checkbox state into the editor's sort info and
 * validate its field spec before handing off to boolsavesort. Cancel goes to the close command.
 * exit() removes the listeners, exits the child objects and then defers to the superclass.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.security.authfunc;
import com.taltalix.stacklayout;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class BoolSortEditorPanel extends iiipanel
implements KeyListener, 
ActionListener,
ItemListener,
  boolsavesort.SortEditor

{
    private JButton m_CancelButton;
    private JButton m_SaveButton;
    private JButton m_SaveAsButton;
    /**
     * The checkbox is built during field initialisation. Its state reaches the sort info only when
     * Save or Save As runs, because itemStateChanged does nothing.
     */
    private JCheckBox  m_AsTemplateCb = computil.getJCheckbox("Temp&late");
    private boolsortinfopanel  m_EditorPanel;
    private boolsavesort  m_BoolSaveSort;
    private iboolclosecommand  m_CloseCommand;

    public static milstring  m_String = milstring.getInstance();

    public BoolSortEditorPanel(boolsortinfo sort, String sName, iboolsavecommand saveCommand,
                                 iboolclosecommand closeInterface )
    {
	m_SaveButton = computil.getJButton("Sa&ve");
	m_SaveAsButton = computil.getJButton("Sav&e As");
	// In read-only mode both save buttons are disabled, but Cancel stays active.
	if (boolmanagerPanel.read_only)
	{
		m_SaveButton.setEnabled(false);
	    m_SaveAsButton.setEnabled(false);
	}
	m_CancelButton = computil.getJButton("&Cancel");

	m_SaveButton.addActionListener(this);
	m_SaveButton.addKeyListener(this);
	m_SaveAsButton.addActionListener(this);
	m_SaveAsButton.addKeyListener(this);
	m_CancelButton.addActionListener(this);
	m_CancelButton.addKeyListener(this);
	
	m_BoolSaveSort = new boolsavesort( this, sName, this );
	// Save and Save As later go through m_BoolSaveSort, so the save command must be registered
	// here for them to take effect.
	m_BoolSaveSort.addSaveCommand( saveCommand );
	m_EditorPanel = new boolsortinfopanel(sort, true); //for edit
	m_EditorPanel.setPreferredSize(new Dimension(800, 300));
	m_EditorPanel.startPanel();
	m_EditorPanel.setEnabled(true);
	m_AsTemplateCb.addItemListener(this);
	// The checkbox starts out matching the template flag of the sort being edited.
	m_AsTemplateCb.setSelected(sort.isTemplate());
	m_CloseCommand = closeInterface;
    }

    public boolsortinfo getSortInfo()
    {
	return m_EditorPanel.getBoolInfo();
    }
    public void changeSortOnTable(boolsort sort)
    {

    }
    public void pack()
    {
	System.out.println("----> packing BoolSortEditorPanel ----");
	// The layout is set and the children are added only here, so the panel stays empty until pack
	// is called.
	setLayout(new BorderLayout());
	
	JPanel northPanel = new JPanel(new stacklayout(5));
	// the template checkbox is only offered to users authorized for function 641
	if(boolmanagerPanel.USE_TEMPLATES &&
	   user.getCurrentUser().hasAuthorization(authfunc.getFunction(641))){
	    northPanel.add(m_AsTemplateCb);
	}
	add( northPanel, BorderLayout.NORTH );
	
	//vertical box holding the sort editor panel
	Box glueVBox = Box.createVerticalBox();
	add(glueVBox,BorderLayout.CENTER);
	glueVBox.add(m_EditorPanel);
	m_EditorPanel.setEditable(true);

	Component strut = Box.createVerticalStrut(5);
	glueVBox.add(strut);
	
	JPanel p = new JPanel();
	p.add(m_SaveButton); 
	p.add(m_SaveAsButton); 
	p.add(m_CancelButton); 
	add(p, BorderLayout.SOUTH);
    }
    
    /**
     * Returns false without a dialog when the sort info, its sort or its field spec is null. An
     * error dialog appears only when a field spec exists but is not valid.
     */
    private boolean validateFieldSpec(boolsortinfo sortInfo){
    	boolean okToSave = true;
    	if(sortInfo==null || sortInfo.getSort()==null
    			|| sortInfo.getSort().getFieldSpec()==null){
    		okToSave = false;
    	}else{
    		if(!sortInfo.getSort().getFieldSpec().isValid()){
    			okToSave = false;
    			milmsgbox  errDlg= new milmsgbox();
    			errDlg.addMessage(m_String.getString("You must choose at least one field to sort."));
    			errDlg.showDialog(this);
    		}
    	}
    	return okToSave;
    }
    
    private void save()
    {
    	// The template flag is written before validation, so it stays on the sort info even when
    	// validation stops the save.
    	getSortInfo().setTemplate(m_AsTemplateCb.isSelected());
    	boolsortinfo sortInfo = getSortInfo();
    	if(!validateFieldSpec(sortInfo)){
    		return;
    	}
	m_BoolSaveSort.save();
    }
    private void saveAs()
    {
    	getSortInfo().setTemplate(m_AsTemplateCb.isSelected());
    	boolsortinfo sortInfo = getSortInfo();
    	if(!validateFieldSpec(sortInfo)){
    		return;
    	}
	m_BoolSaveSort.saveAs();

    }
    /**
     * The event source is matched to a button by identity, and any other source is ignored.
     */
    protected void buttonAction(Object source)
    {
	if(source == m_SaveButton){
	    save();
	}else if(source == m_SaveAsButton){
	    saveAs();
	}else if(source == m_CancelButton)
	{
	    m_CloseCommand.closeAction();
	}
    }
    
    public void keyReleased(KeyEvent e)
    {
	Object source = e.getSource();

	// Enter on a focused button, handled on key release, runs the same action as a click. Every
	// other key is ignored.
	if (e.getKeyCode() == KeyEvent.VK_ENTER)
	{
	    buttonAction(source);
	}
    }
    public void keyPressed(KeyEvent e)
    {
    }
    public void keyTyped(KeyEvent e)
    {
    }

    //ActionListener Implementation
    public void actionPerformed(ActionEvent e)
    {
	buttonAction(e.getSource());
    }
    
    //ItemListener Implementation
    public void itemStateChanged(ItemEvent e){
    }
   
    public boolean exit()
    {
	// The listeners are detached before the button references are cleared, so events can no longer
	// reach a half-torn-down panel.
	m_SaveButton.removeActionListener(this);
	m_SaveButton.removeKeyListener(this);
	m_SaveAsButton.removeActionListener(this);
	m_SaveAsButton.removeKeyListener(this);
	m_CancelButton.removeActionListener(this);
	m_CancelButton.removeKeyListener(this);

	m_SaveButton = null;
	m_SaveAsButton = null;
	m_CancelButton = null;
	m_CloseCommand = null;
	m_BoolSaveSort.exit();
	m_BoolSaveSort = null;
	m_EditorPanel.exit();
	m_EditorPanel = null;
	

	computil.doRemoveAllListeners(this);
	computil.doRemoveAllComponents(this);
	// Returns whatever the superclass exit reports.
	return(super.exit());
    }
    
    public Component getDefaultFocusComponent()
    {
        // The editor receives the initial focus. After exit this returns null.
        return m_EditorPanel;
    }

}
