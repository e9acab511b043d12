/*
 * Sends program-registration emails for one program section, whose program and section record IDs
 * are fixed when an instance is created. A single confirmation goes straight to
 * MilProgRegProtocol, while the broadcast path opens a dialog around an inner panel. The panel
 * fills its subject combobox from the EmailAlertRecord entries, loads the chosen alert's text into
 * an editable body, and on Send passes subject, body, the address list and both IDs to the
 * protocol. Send, Cancel and Escape all close the dialog held in m_dialog, so showBroadcastEmail
 * must assign it before the panel can receive events.
 */
package com.taltalix.programreg;

import com.taltalix.combobox;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * PREmail provides a class for all email related functions
 */

public class PREmail
{
	/**
	 * The record IDs belong to each PREmail instance and are set by its
	 * constructor.
	 */
	private static milstring m_String = milstring.getInstance();
	/**
	 * Both IDs are forwarded unchanged to the protocol calls in sendConfirmation and the panel's
	 * Send handler.
	 */
	private RecordID m_ProgramRecID = null;
	private RecordID m_SectionRecID = null;
	/**
	 * Assigned in showBroadcastEmail and disposed by the inner panel's actionPerformed.
	 */
	private iiidialog m_dialog;

	/**
	 * Constructor, sets the Program Record ID and Section Record ID
	 */
	protected PREmail(RecordID programRecID, RecordID sectionRecID)
	{
		m_ProgramRecID = programRecID;
		m_SectionRecID = sectionRecID;
	}

	/**
	 * Sends out a confirmation email for program section registrations
	 */
	public boolean sendConfirmation(PatronRecord patronRec, Vector notes)
	{
		boolean result = false;
		
		// The result is whatever the protocol call returns; nothing is checked here.
		result = MilProgRegProtocol.sendConfirmation(m_ProgramRecID, m_SectionRecID, patronRec.getRecordID(), notes);

		return result;
	}
	
	/**
	 * Emails program section registrants in bulk. Displays a dialog for
	 * sending out the emails
	 */
	public void showBroadcastEmail(Frame parentFrame, List emails)
	{
		// The panel keeps this same list object, so later changes to it are seen when Send is
		// pressed.
		PRBroadcastEmailPanel panel = new PRBroadcastEmailPanel(emails);
		panel.startPanel();

		m_dialog = new iiidialog(panel, parentFrame, m_String.getString("Email Program Registrant List"), true);
		m_dialog.setSize(500, 300);
		m_dialog.show();
	}

	/**
	 * Each non-null argument is looked up through milstring and appended, label first, so the row
	 * holds zero, one or two entries.
	 */
	private Vector createRow(String label, String value)
	{
		Vector v = new Vector(2);

		if (label != null)
			v.add(m_String.getString(label));
		if (value != null)
			v.add(m_String.getString(value));

		return v;
	}

	private class PRBroadcastEmailPanel extends iiipanel
		implements ActionListener
	{
		private final static String ESCAPE_ACTION = "escape";

		private List im_EmailAddresses;

		private JLabel im_HeadingLabel;
		private combobox im_HeadingCombobox;
		private JTextArea im_TextArea;
		private JScrollPane im_ScrollPane;
		private JButton im_SendButton;
		private JButton im_CancelButton;

		/**
		 * Keeps pack from building and adding the components a second time if it is called again.
		 */
		private boolean im_bPacked = false;

		public PRBroadcastEmailPanel(List emails)
		{
			im_EmailAddresses = emails;
		}
		
		public void pack()
		{
			if (im_bPacked)
				return;

			im_bPacked = true;

			initializeComponents();
			// An index of -1 is out of range, so the subject combobox starts with nothing
			// selected.
			setupCombobox(-1);
			
			setLayout(new GridBagLayout());
			iiigbc headingLabel = new iiigbc(0, 0, 1, 1, 0f, 0f, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 1, 0);
			iiigbc headingCombo = new iiigbc(1, 0, 1, 1, 0.5f, 0f, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 1, 0);
			iiigbc textLayout = new iiigbc(0, 1, 2, 2, 0.5f, 0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 100);
			iiigbc sendButton = new iiigbc(0, 3, 1, 1, 0.5f, 0f, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(50, 50, 0, 10), 10, 0);
			iiigbc cancelButton = new iiigbc(1, 3, 1, 1, 0.0f, 0f, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(50, 10, 0, 50), 0, 0);

			add(im_HeadingLabel, headingLabel);
			add(im_HeadingCombobox, headingCombo);
			add(im_ScrollPane, textLayout);
			add(im_SendButton, sendButton);
			add(im_CancelButton, cancelButton);

			// Escape anywhere in the focused window reaches actionPerformed with ESCAPE_ACTION as
			// its command, which is handled the same way as Cancel.
			registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		private void initializeComponents()
		{
			im_HeadingLabel = computil.getJLabel("Email Subject: ");
			im_HeadingCombobox = new combobox();
			im_HeadingCombobox.setPreferredSize(new Dimension(200, 25));
			// Each selection change reloads the body text from the chosen alert record.
			im_HeadingCombobox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {updateTextField();}});

			im_TextArea = new JTextArea();
			im_TextArea.setLineWrap(true);
			im_TextArea.setWrapStyleWord(true);
			im_TextArea.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			im_ScrollPane = new JScrollPane(im_TextArea);

			im_SendButton = new JButton(m_String.getString("Send"));
			im_SendButton.setMnemonic('S');
			im_SendButton.addActionListener(this);

			im_CancelButton = new JButton(m_String.getString("Cancel"));
			im_CancelButton.setMnemonic('C');
			im_CancelButton.addActionListener(this);
		}

		private void setupCombobox(int index)
		{
      		// Codes are the record IDs as strings so that updateTextField can parse one back and
      		// build its EmailAlertRecord.
      		List list = EmailAlertRecord.getAllEntries();
			Vector codeVector = new Vector(list.size());
			Vector descrptionVector = new Vector(list.size());
			for (int i = 0; i < list.size(); i++)
			{
				EmailAlertRecord rec = (EmailAlertRecord)list.get(i);

				codeVector.add(rec.getID() + "");
				descrptionVector.add(rec.getType());
			}

			im_HeadingCombobox.setCodeVector(codeVector, false);
			im_HeadingCombobox.setDescVector(descrptionVector);
			if (index < list.size() && index >= 0)
				im_HeadingCombobox.setSelectedIndex(index);
			else
				im_HeadingCombobox.setSelectedIndex(-1); // blank the combobox
		}

		private void updateTextField()
		{
			String code = im_HeadingCombobox.getCode();
			EmailAlertRecord rec = null;
			int i;
			// An empty code means no selection, and the body is cleared instead.
			if (code.equals(""))
				i = -1;
			else
				i = Integer.parseInt(code);

			if(i > -1)
			{
				// A record is built from the parsed ID only to read its text into the body.
				rec = new EmailAlertRecord(i);
				im_TextArea.setText(rec.getText());
			}
			else
			{
				im_TextArea.setText("");
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			String action = e.getActionCommand();

			if (source == im_SendButton)
			{
				int count = 0;
				
				for (int i = 0; i < im_EmailAddresses.size(); i++)
				{
					String emailAddress = (String) im_EmailAddresses.get(i);
					if (emailAddress != null && emailAddress.length() > 0)
						count++;
				}

				// The subject is the text shown in the combobox's field; the whole address list,
				// empty entries included, is passed on.
				MilProgRegProtocol.sendBroadcast(im_HeadingCombobox.getField().getText(), im_TextArea.getText(), im_EmailAddresses, m_ProgramRecID, m_SectionRecID);

				milmsgbox mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString("Number of emails successfully sent: "));
				mb.addMessage(String.valueOf(count));
				mb.showDialog(this);

				// The dialog is closed only after the count message has been shown.
				m_dialog.dispose();
			}
			else if (source == im_CancelButton || action.equals(ESCAPE_ACTION))
			{
				m_dialog.dispose();
			}
		}
	}
}
