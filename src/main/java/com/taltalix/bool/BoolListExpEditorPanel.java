/*
 * Provides the Swing editor for a saved list export. It shows a boollistexpinfopanel between an
 * optional Template checkbox and a row of Save, Save As and Cancel buttons, and hands saving to a
 * boolsavelistexp. Clicks and Enter key releases on the buttons both reach buttonAction. Save and
 * Save As write the checkbox state into the export info and check its field spec before the saver
 * is called. The constructor wires everything, pack lays it out and exit tears it down, after
 * which the panel must not be used.
 */
package com.taltalix.bool;

import com.taltalix.FieldSpecList;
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

/**
 * Editor panel for listexports. Wraps a boollistexpinfo panel to provide the preferred save dialogs.
 *
 * @see boolsavelistexp
 */
public class BoolListExpEditorPanel extends iiipanel
implements KeyListener, ActionListener, ItemListener, boolsavelistexp.ListEditor
{
	private JButton m_CancelButton;
	private JButton m_SaveButton;
	private JButton m_SaveAsButton;
	/**
	 * Template flag for the export. It is seeded from the export info at construction and written
	 * back on every save, whether or not pack put it on screen.
	 */
	private JCheckBox m_AsTemplateCb = computil.getJCheckbox("Temp&late");
	private boollistexpinfopanel m_EditorPanel;
	private boolsavelistexp m_BoolSaveList;
	private iboolclosecommand m_CloseCommand;
	public static milstring m_String = milstring.getInstance();
	/**
	 * Constructor for creating an editor panel.
	 *
	 * @param listExpInfo Initial settings for the listexport.
	 * @param sName Title for panel.
	 * @param editorSaveCommand The save command to fire when a save has been completed.
	 * @param editorCloseCommand The close command to fire when listexport editor is closed.
	 */
	public BoolListExpEditorPanel(boollistexpinfo listExpInfo, String sName, iboolsavecommand editorSaveCommand, 
							   iboolclosecommand editorCloseCommand)
	{
		m_SaveButton = computil.getJButton("Sa&ve");
		m_SaveAsButton = computil.getJButton("Sav&e As");
		m_CancelButton = computil.getJButton("&Cancel");

		// The read-only flag is consulted only at construction; a later change does not affect the
		// buttons of this panel.
		if (boolmanagerPanel.read_only == true)
		{
			m_SaveButton.setEnabled(false);
			m_SaveAsButton.setEnabled(false);
		}
		// Action and key listeners on each button let Enter on a focused button do what a click
		// does.
		m_SaveButton.addActionListener( this );
		m_SaveButton.addKeyListener( this );
		m_SaveAsButton.addActionListener( this );
		m_SaveAsButton.addKeyListener( this );

		m_CancelButton.addActionListener( this );
		m_CancelButton.addKeyListener( this );

		// The panel fills two argument positions, as a component and as a
		// boolsavelistexp.ListEditor. The caller's save command is registered so it fires after a
		// completed save.
		m_BoolSaveList = new boolsavelistexp( this, sName, this );
		m_BoolSaveList.addSaveCommand( editorSaveCommand );

		m_EditorPanel = new boollistexpinfopanel(listExpInfo, true);
		m_EditorPanel.setPreferredSize(new Dimension(500, 300));
		m_EditorPanel.startPanel();
		m_EditorPanel.setEnabled(true);

		m_AsTemplateCb.addItemListener(this);
		// Attached listener first, so a true template flag fires itemStateChanged, which is empty
		// in this class.
		m_AsTemplateCb.setSelected( listExpInfo.isTemplate() );
		m_CloseCommand = editorCloseCommand;
	}

	public boollistexpinfo getListExpInfo()
	{
		// Fetched from the editor panel on every call; no copy is held in this class.
		return m_EditorPanel.getBoolInfo();
	}

	public void changeListExpOnTable( boollistexp listExp )
	{
	}

	public void pack()
	{
		System.out.println("----> packing BoolListExpEditorPanel ----");
		this.setLayout(new BorderLayout());

		JPanel northPanel = new JPanel(new stacklayout(5));
		// The template checkbox appears only when templates are enabled and the current user holds
		// authorization function 641. A hidden checkbox still passes its initial value to each
		// save.
		if ((boolmanagerPanel.USE_TEMPLATES == true) && (user.getCurrentUser().hasAuthorization(authfunc.getFunction(641))))
		{
			northPanel.add(m_AsTemplateCb);
		}
		
		this.add(northPanel, BorderLayout.NORTH);
		Box glueVBox = Box.createVerticalBox();
		this.add(glueVBox, BorderLayout.CENTER);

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
	 * Gives false silently when the info, its list export or the export's field spec value is
	 * null. It shows the export error dialog only when the spec exists but fails isValid. Either
	 * way the caller stops before the saver.
	 */
	private boolean validateFieldSpec(boollistexpinfo info)
	{
		boolean okToSave = true;
		if (info != null
			&& info.getListExp() != null
			&& info.getListExp().getFieldSpecListValue() != null)
		{
			FieldSpecList fldSpec = new FieldSpecList(info.getListExp().getFieldSpecListValue());
			if (fldSpec.isValid() == false)
			{
				okToSave = false;

				milmsgbox errDlg = new milmsgbox();
				errDlg.addMessage(m_String.getString("You must choose at least one field to export."));
				errDlg.showDialog(BoolListExpEditorPanel.this);
			}
		}
		else
		{
			okToSave = false;
		}
		return okToSave;
	}
	
	private void save()
	{
		// The template flag is written before validation, so it changes on the info even when the
		// save is then refused.
		getListExpInfo().setTemplate(m_AsTemplateCb.isSelected());
		boollistexpinfo info = getListExpInfo();
		if (!validateFieldSpec(info)) {
			return;
		}
		m_BoolSaveList.save();	
	}
	
	private void saveAs()
	{
		// Mirrors save but hands a valid export to the saver's Save As path.
		getListExpInfo().setTemplate(m_AsTemplateCb.isSelected());
		boollistexpinfo info = getListExpInfo();
		if (!validateFieldSpec(info)) {
			return;
		}
		m_BoolSaveList.saveAs();	
	}
	
	/**
	 * Reached from both click and Enter; a source other than the three buttons does nothing.
	 */
	protected void buttonAction( Object source )
	{
		if (source == m_SaveButton)
		{
			save();
		}
		else if (source == m_SaveAsButton)
		{
			saveAs();
		}
		else if (source == m_CancelButton)
		{
			m_CloseCommand.closeAction();
		}
	}

	// KeyListener
	public void keyReleased(KeyEvent e) {
	   	Object source = e.getSource();
	   	// Enter is the only key that acts; other releases are ignored.
	   	if ( e.getKeyCode() == KeyEvent.VK_ENTER )
	   	{
	   		buttonAction( source );
	   	}
	}
	
	public void keyPressed( KeyEvent e ) {}
	public void keyTyped( KeyEvent e ) {}
	// KeyListener
	

	// ActionListener
	public void actionPerformed(ActionEvent e) 
	{
	   	buttonAction( e.getSource() );
	}
	// ActionListener
	
	// ItemListener
	public void itemStateChanged( ItemEvent e )
	{
	}
	// ItemListener

	public boolean exit()
	{
		// Listeners are removed before references are cleared. The saver and the editor panel then
		// exit in that order, followed by the generic listener and component sweep and the
		// superclass exit, whose result is returned.
		m_SaveButton.removeActionListener(this);
		m_SaveButton.removeKeyListener(this);
		m_SaveAsButton.removeActionListener(this);
		m_SaveAsButton.removeKeyListener(this);
		m_CancelButton.removeActionListener( this );
		m_CancelButton.removeKeyListener(this);
		m_SaveButton = null;
		m_SaveAsButton = null;
		m_CancelButton = null;
		m_CloseCommand = null;

		m_BoolSaveList.exit();
		m_BoolSaveList = null;

		m_EditorPanel.exit();
		m_EditorPanel = null;
		
		computil.doRemoveAllListeners(this);
		computil.doRemoveAllComponents(this);
		
		return super.exit();
	}

	public java.awt.Component getDefaultFocusComponent()
	{
		return m_EditorPanel;
	}
}
