/*
 * Shows a modal-style code and description prompt for a template and hands back what the user
 * accepted. The static entry points build a panel, optionally preload it through setCodeDesc, and
 * call show, which opens the dialog and, once it returns, reads m_sCode and m_sDesc. Only the OK
 * path fills those fields, after TemplateUtils.checkTemplateCode confirms a changed code. Document
 * listeners keep OK enabled only while both fields are non-empty and make Cancel the default
 * button otherwise.
 */
package com.taltalix.templt;

import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.stacklayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

public class TemplateCodeDescPanel extends iiipanel implements ActionListener, DocumentListener
{
	private iiitextfield m_codeTf  = new iiitextfield(20);
	private iiitextfield m_descTf  = new iiitextfield(20);
	private JTextArea   m_statusLabel = new JTextArea();
	private JButton		m_okBtn		= computil.getJButton("&OK", null, true);
	private JButton		m_cancelBtn	= computil.getJButton("&Cancel", null, true);
	/**
	 * Stays null unless OK passes validation, so show treats null as a cancelled or closed dialog.
	 */
	private String		m_sCode			= null;
	private String		m_sDesc			= null;
	/**
	 * Stays null when the panel is opened through getCodeDesc, so every code entered there is
	 * checked with the server.
	 */
	private String		m_sInitialCode;
	private String		m_sInitialDesc;
	private RecordType  m_rectype;
	private iiidialog   m_dialog;
	
	private TemplateCodeDescPanel()
	{
		m_okBtn.addActionListener(this);
		m_cancelBtn.addActionListener(this);
		
		// The code field accepts only ASCII letters and digits, up to 10 characters; the
		// description allows up to 25.
		m_codeTf.setAcceptKeys("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
		m_codeTf.setMaxLength( 10 );
		m_descTf.setMaxLength( 25 );
		computil.applyFocusNextOnEnter(m_codeTf);
		computil.applyFocusNextOnEnter(m_descTf);

		m_codeTf.getDocument().addDocumentListener(this);
		m_descTf.getDocument().addDocumentListener(this);
		// OK starts disabled and Cancel starts as default; documentChanged keeps both states in
		// step from then on.
		m_okBtn.setEnabled(false);
		computil.makeButtonDefault(m_cancelBtn, true);
		pack();
	}
	
	/**
	 * Returns null if the user cancels; otherwise a TemplateID with the accepted code and
	 * description.
	 */
	public static MilTemplate.TemplateID getCodeDesc(Component parent, RecordType rectype)
	{
		return new TemplateCodeDescPanel().show(parent, rectype);
	}
	
	/**
	 * sCode must not be null, because startsWith is called on it.
	 */
	public void setCodeDesc(String sCode, String sDesc)
	{
		m_sInitialCode = sCode;
		m_sInitialDesc = sDesc;
		
		// codes starting with an underscore are shown but can't be edited
		if ( m_sInitialCode.startsWith( "_" ) )
		{
			// The underscore is added to the accepted keys before setText runs, and the field is
			// then disabled.
			this.m_codeTf.setAcceptKeys("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_");
			m_codeTf.setEnabled( false );
		}
		
		m_codeTf.setText(sCode);
		m_descTf.setText(sDesc);
	}
	
	/**
	 * Writes the new code and description into the template only when the user accepts, and
	 * reports whether it did.
	 */
	public static boolean changeCodeDesc(Component parent, MilTemplate template)
	{
		TemplateCodeDescPanel panel = new TemplateCodeDescPanel();
		panel.setCodeDesc(template.getCode(), template.getDesc());
		MilTemplate.TemplateID templateID = panel.show(parent, template.getRecordType());
		if (templateID != null)
		{
			template.setCode(templateID.getCode());
			template.setDesc(templateID.getDesc());
			return true;
		}
		return false;
	}
	
	public void setMessage(String sText)
	{
		m_statusLabel.setText(sText);
	}
	
	/**
	 * m_sCode is read as soon as m_dialog.show() returns. It is set only on the OK path, so Cancel
	 * yields null.
	 */
	private MilTemplate.TemplateID show(Component parent, RecordType rectype)
	{
		m_rectype = rectype;
		m_dialog = iiidialog.createDialog(this, parent,
			milstring.getInstance().getString("Template Code/Description"), true);
		m_dialog.pack();
		m_dialog.show();
		if (m_sCode != null)
			return new MilTemplate.TemplateID(m_sCode, m_sDesc);
		return null;
	}
	
	public void requestFocus()
	{
		m_codeTf.requestFocus();
	}
	
	/**
	 * Called from the constructor to build the layout: four stacked rows holding code,
	 * description, status text and buttons.
	 */
	public void pack()
	{
		JPanel	panel		= new JPanel(new stacklayout(5));
		JPanel	codePanel	= new JPanel();
		JLabel	label		= computil.getJLabelFor("Cod&e", m_codeTf);
	    label.setPreferredSize(new Dimension(100, 20));
		codePanel.add(label);
		codePanel.add(m_codeTf);
		JPanel	descPanel	= new JPanel();
		label	= computil.getJLabelFor("&Description", m_descTf);
	    label.setPreferredSize(new Dimension(100, 20));
		descPanel.add(label);
		descPanel.add(m_descTf);
		JPanel labelPanel	= new JPanel();
		// The status area is a read-only, unfocusable, word-wrapping JTextArea shown as a
		// transparent label, so long messages wrap within 400 pixels.
		m_statusLabel.setPreferredSize( new Dimension( 400, 20 ) );
		m_statusLabel.setOpaque( false );
		m_statusLabel.setEditable( false );
		m_statusLabel.setLineWrap( true );
		m_statusLabel.setWrapStyleWord( true );
	    m_statusLabel.setFocusable( false );
		labelPanel.add(m_statusLabel);
		JPanel buttonPanel	= new JPanel();	
		buttonPanel.add(m_okBtn);
		buttonPanel.add(m_cancelBtn);
		panel.add(codePanel);
		panel.add(descPanel);
		panel.add(labelPanel);
		panel.add(buttonPanel);
		add(panel);
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		Object obj = ae.getSource();
		System.out.println( "actionperformed" );
		if (obj == m_okBtn)
		{
			String sCode = m_codeTf.getText();
			String sDesc = m_descTf.getText();
			// The server check is skipped when the code equals the preloaded one. For example,
			// reopening template "ABC" and keeping "ABC" saves without a round trip, while from
			// getCodeDesc the initial code is null and every code is checked.
			if ( !sCode.equals( m_sInitialCode ) && 
				!TemplateUtils.checkTemplateCode(sCode, m_rectype))
			{
				// The dialog stays open, with focus back on the code field, so the user can pick
				// another code.
				setMessage(milstring.getInstance().format("Code %0 already exists.  Please choose another code.",
											sCode));
				m_codeTf.requestFocus();
				return;
			}
			m_sCode = sCode;
			m_sDesc = sDesc;
			m_dialog.setVisible(false);
			m_dialog.dispose();
		}
		else if (obj == m_cancelBtn)
		{
			m_dialog.setVisible(false);
			m_dialog.dispose();
		}
	}
	
	protected void documentChanged(javax.swing.event.DocumentEvent e)
	{
		String sCode = m_codeTf.getText();
		String sDesc = m_descTf.getText();
		// For example, code "A1" with an empty description leaves OK disabled and makes Cancel the
		// default button.
		m_okBtn.setEnabled(sCode.length() > 0 && sDesc.length() > 0);
		computil.makeButtonDefault(m_cancelBtn, !m_okBtn.isEnabled());
		// The status message is cleared only on code edits, so an "already exists" warning
		// disappears once the code changes.
		if (e.getDocument().equals(m_codeTf.getDocument()))
			setMessage("");
	}
	
	public void insertUpdate(javax.swing.event.DocumentEvent e)
	{
		documentChanged(e);
	}
	
	public void removeUpdate(javax.swing.event.DocumentEvent e)
	{
		documentChanged(e);
	}
	
	public void changedUpdate(javax.swing.event.DocumentEvent e)
	{
		documentChanged(e);
	}
	
}
