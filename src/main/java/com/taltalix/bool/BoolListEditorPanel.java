/*
 * Provides the Swing editor for a saved list. It shows a boollistinfopanel between an optional
 * Template checkbox and a row of Save, Save As and Cancel buttons, and hands saving to a
 * boolsavelist. Button clicks and Enter key releases both go through buttonAction. Save and Save
 * As first copy the checkbox state into the list info and check its field spec before the saver
 * runs. The constructor wires listeners and state, pack builds the layout, and exit tears
 * everything down, so exit must be the last call on the panel.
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
 * Editor panel for lists. Wraps a boollistinfo panel to provide the preferred save dialogs.
 *
 * @see boolsavelist
 */
public class BoolListEditorPanel extends iiipanel
implements KeyListener, ActionListener, ItemListener, boolsavelist.ListEditor
{
	private JButton m_CancelButton;
	private JButton m_SaveButton;
	private JButton m_SaveAsButton;
	/**
	 * Holds the template flag. The constructor seeds it from the list info and every save copies
	 * it back, even when pack leaves the checkbox off screen.
	 */
	private JCheckBox m_AsTemplateCb = computil.getJCheckbox("Temp&late");
	private boollistinfopanel m_EditorPanel;
	private boolsavelist m_BoolSaveList;
	private iboolclosecommand m_CloseCommand;
	public static milstring m_String = milstring.getInstance();

	/**
	 * Constructor for creating an editor panel.
	 *
	 * @param listInfo Initial settings for the list.
	 * @param sName Title for panel.
	 * @param editorSaveCommand The save command to fire when a save has been completed.
	 * @param editorCloseCommand The close command to fire when list editor is closed.
	 */
	public BoolListEditorPanel(boollistinfo listInfo, String sName, iboolsavecommand editorSaveCommand, 
							   iboolclosecommand editorCloseCommand)
	{
		m_SaveButton = computil.getJButton("Sa&ve");
		m_SaveAsButton = computil.getJButton("Sav&e As");
		m_CancelButton = computil.getJButton("&Cancel");

		// The static read-only flag is read only here, so a later change to it does not enable or
		// disable the save buttons of an existing panel.
		if (boolmanagerPanel.read_only == true)
		{
			m_SaveButton.setEnabled(false);
			m_SaveAsButton.setEnabled(false);
		}
		
		// Each button gets both listeners so that pressing Enter on a focused button acts like a
		// click (see keyReleased).
		m_SaveButton.addActionListener( this );
		m_SaveButton.addKeyListener( this );
		m_SaveAsButton.addActionListener( this );
		m_SaveAsButton.addKeyListener( this );

		m_CancelButton.addActionListener( this );
		m_CancelButton.addKeyListener( this );

		// The panel is passed in two argument positions, being both a component and a
		// boolsavelist.ListEditor. The caller's save command is registered on the saver so it
		// fires after a completed save.
		m_BoolSaveList = new boolsavelist( this, sName, this );
		m_BoolSaveList.addSaveCommand( editorSaveCommand );

		m_EditorPanel = new boollistinfopanel(listInfo, false);
		m_EditorPanel.setPreferredSize(new Dimension(500, 300));
		m_EditorPanel.startPanel();
		m_EditorPanel.setEnabled(true);

		m_AsTemplateCb.addItemListener(this);
		// Set after the item listener is attached, so a true template flag fires itemStateChanged,
		// which does nothing in this class.
		m_AsTemplateCb.setSelected( listInfo.isTemplate() );
		m_CloseCommand = editorCloseCommand;
	}

	public boollistinfo getListInfo()
	{
		// Asks the editor panel for its info on each call rather than keeping a copy in this
		// class.
		return m_EditorPanel.getBoolInfo();
	}

	public void changeListOnTable( boollist list )
	{
	}

	public void pack()
	{
		System.out.println("----> packing BoolListEditorPanel ----");
		this.setLayout(new BorderLayout());

		JPanel northPanel = new JPanel(new stacklayout(5));
		// The template checkbox is shown only when templates are enabled and the current user
		// holds authorization function 641. Otherwise it stays hidden but still carries its
		// initial value into saves.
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
	 * Returns false with no message when the info, its list or the list's field spec value is
	 * null. Only a field spec that is present but fails isValid shows the error dialog. In either
	 * false case the caller returns before the saver runs.
	 */
	private boolean validateFieldSpec(boollistinfo info)
	{
		boolean okToSave = true;
		if (info != null
			&& info.getList() != null
			&& info.getList().getFieldSpecListValue() != null)
		{
			FieldSpecList fldSpec = new FieldSpecList(info.getList().getFieldSpecListValue());
			if (fldSpec.isValid() == false)
			{
				okToSave = false;
				milmsgbox errDlg = new milmsgbox();
				errDlg.addMessage(m_String.getString("You must choose at least one field to list."));
				errDlg.showDialog(BoolListEditorPanel.this);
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
		// Copies the template flag into the list info before validation, so the flag is set even
		// when the save is then refused.
		getListInfo().setTemplate(m_AsTemplateCb.isSelected());
		boollistinfo info = getListInfo();
		if (!validateFieldSpec(info)) {
			return;
		}
		m_BoolSaveList.save();	
	}
	
	private void saveAs()
	{
		// Same steps as save, but a passing spec goes down the saver's Save As path.
		getListInfo().setTemplate(m_AsTemplateCb.isSelected());
		boollistinfo info = getListInfo();
		if (!validateFieldSpec(info)) {
			return;
		}
		m_BoolSaveList.saveAs();	
	}
	
	/**
	 * Shared by click and Enter handling; any source other than the three buttons is ignored.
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
	   	// Only Enter triggers an action; every other key release is ignored.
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
		// Listeners are removed before the references are dropped, so no late event reaches a
		// half-torn-down panel. The saver and the editor panel each get their own exit before the
		// generic listener and component sweep, and the superclass exit result is returned.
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
