/*
 * Shows one server-held full-text administration file in a monospaced text area, loading it with a
 * get_asa_file request and writing it back with update_asa_file. startEditing locks the file,
 * loads its lines and makes the text editable only when the lock is held. stopEditing asks whether
 * to save pending changes and then unlocks, while cancelEditing discards them. Every document
 * change enables the save action and a successful load or save disables it, so its enabled state
 * marks unsaved edits. CTRL_A characters are shown as DELIM while editing and converted back by
 * getContents before saving, exporting or printing.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class
AdvSysAdminFileEditor
	extends iiipanel
	implements AdvSysAdminFile.Editor
			, DocumentListener
			, milprintable
{
	// ---------------------------------------------------------------------- //
	private static final char CTRL_A = (char)0x01;
	/**
	 * Stands in for CTRL_A so the control character can be seen and typed; getContents maps every
	 * DELIM back, so a DELIM the user types also becomes CTRL_A on save.
	 */
	private static final char DELIM = (char)0xB7;

	/**
	 * Used both as the Edit submenu title and as the menu label given to each InsertLangAction;
	 * removeActions removes the submenu by this same name.
	 */
	private static final String INSERT_LANG_SUBMENU = "&Insert Translation";

	// ---------------------------------------------------------------------- //
	private AdvSysAdminFile m_file;

	private JTextArea m_editor = new JTextArea();

	/**
	 * Null until setupActions runs, so every use checks for null first; its enabled state doubles
	 * as the unsaved-changes flag.
	 */
	private NamedAction m_saveActn;
	/**
	 * One action for each language after the first in Language.getLanguages(), built once in
	 * setupActions.
	 */
	private InsertLangAction[] m_langActns;

	// ---------------------------------------------------------------------- //
	public
	AdvSysAdminFileEditor()
	{
		super(new BorderLayout());

		// Make sure the editor uses monospaced font
		Font f = m_editor.getFont();
		m_editor.setFont(new Font("monospaced", f.getStyle(), f.getSize()));

		m_editor.getDocument().addDocumentListener(this);

		add(new JScrollPane(m_editor), BorderLayout.CENTER);
	}

	/**
	 * Splits the current text on newlines and restores CTRL_A wherever DELIM appears, e.g. a line
	 * holding DELIM followed by fr= comes back with CTRL_A before fr=.
	 */
	private List
	getContents()
	{
		List lines = iiitok.split(m_editor.getText(), "\n");

		// Change back any instances of our delimiters
		int cnt = lines.size();
		for (int i=0;  i<cnt;  i++)
		{
			String line = (String)lines.get(i);
			if (line.indexOf(DELIM) > -1)
				lines.set(i, line.replace(DELIM, CTRL_A));
		}

		return lines;
	}

	// ---------------------------------------------------------------------- //
	// Implement AdvSysAdminFile.Editor:
	public void
	setFile(AdvSysAdminFile file)
	{
		// Only records the file; nothing is locked or loaded until startEditing.
		m_file = file;
	}

	public boolean
	startEditing()
	{
		// Cleared and made read-only first, so if locking or loading fails no text from a previous
		// file stays editable.
		m_editor.setText("");
		m_editor.setEditable(false);

		// With no file there is nothing to lock or load, and returning true lets the caller show
		// the empty editor.
		if (m_file == null)
			return true;

		// Lock the file
		FileLock.Status lockStatus = m_file.lock();
		// A failed lock only warns; the file is still fetched and shown, but stays read-only
		// because editability is set from isLocked below.
		if (!lockStatus.isLocked())
		{
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Warning");
			dlg.addMessage(ms.format("Couldn't lock \"%0\" file.",
						m_file.getPrompt()));
			String message = lockStatus.getMessage();
			if (message != null)
				dlg.addMessage(message);
			dlg.showDialog(this);
		}

		// Send the request and display the results
		milproto.Request req = new milproto.Request("get_asa_file");
		req.put("id", m_file.getID());
		Map response = milstdprotocol.sendRequest(req);

		String status = (String)response.get("status");
		// Only an ok status fills the editor; any other status leaves it empty, with no message
		// shown.
		if (status != null && status.equals("ok"))
		{
			List lines = (List)response.get("data");
			int cnt = lines.size();
			for (int i=0;  i<cnt;  i++)
			{
				// Each entry is turned to text with toString and has every CTRL_A swapped for
				// DELIM; because a newline follows every line, three lines give text ending in a
				// newline.
				String line = lines.get(i).toString();

				// Change any instances of our delimiters
				line = line.replace(CTRL_A, DELIM);

				// Render the line
				m_editor.append(line);
				m_editor.append("\n");
			}
			// The appends left the caret at the end, so it goes back to the top.
			m_editor.setCaretPosition(0);
		}

		// Loading fired insert events that enabled save; disabling it here marks the freshly
		// loaded text as unchanged.
		if (m_saveActn != null)
			m_saveActn.setEnabled(false);

		// The language actions follow the same lock state as editability, so translations can be
		// inserted only into a locked file.
		boolean isLocked = m_file.isLocked();
		if (m_langActns != null)
		{
			for (int i=0;  i<m_langActns.length;  i++)
				m_langActns[i].setEnabled(isLocked);
		}

		// We can edit the file only if it was locked
		m_editor.setEditable(isLocked);

		return isLocked;
	}

	public boolean
	stopEditing()
	{
		if (m_file == null)
			return true;

		// See if the file has changed and the user wants to save his changes
		if (m_saveActn != null && m_saveActn.isEnabled())
		{
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Save file", milmsgbox.YESNOCL_DIALOG);
			dlg.addMessage(ms.getString("File has changed. Save changes?"));
			int result = (Integer)dlg.showDialog(this);
			// Only -1 and 0 go on to unlocking; every other result returns false so the caller
			// keeps this file open.
			switch (result)
			{
				case -1:	// He just closed the window (same as choosing no)
							break;
				case 0:		// He wants to save the changes
							save();
							// save() disables the action only on an ok response, so an action
							// still enabled means the save failed and closing is refused.
							if (m_saveActn.isEnabled())
								return false;
							break;
				default:	// Keep editing
							return false;
			}
		}

		// Unlock the file
		FileLock.Status unlockStatus = m_file.unlock();
		if (unlockStatus.isLocked())
		{
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Couldn't unlock file");
			dlg.addMessage(ms.format("Couldn't unlock \"%0\" file.",
						m_file.getPrompt()));
			String message = unlockStatus.getMessage();
			if (message != null)
				dlg.addMessage(message);
			dlg.showDialog(this);
		}

		return true;
	}

	public void
	cancelEditing()
	{
		// Clear the editor and unlock the file. Clearing enables save through the document
		// listener, so save is disabled again: stopEditing must not offer the emptied text.
		m_editor.setText("");
		if (m_saveActn != null)
			m_saveActn.setEnabled(false);
		if (m_file != null)
		{
			FileLock.Status unlockStatus = m_file.unlock();
			if (unlockStatus.isLocked())
				System.err.println("Couldn't unlock " + m_file.getID());
		}
	}

	/**
	 * Writes the restored lines one per line using newLine; IOExceptions go to the caller, which
	 * owns and closes the writer.
	 */
	public void
	export(BufferedWriter writer)
			throws IOException
	{
		if (m_file == null)
			return;

		List lines = getContents();
		int cnt = lines.size();
		for (int i=0;  i<cnt;  i++)
		{
			writer.write((String)lines.get(i));
			writer.newLine();
		}
	}

	public void
	setupActions(iiiactionmanager actionMgr)
	{
		// Actions are created once and reused, so later setup calls register the same objects
		// again.
		if (m_saveActn == null)
			m_saveActn = new SaveAction();
		actionMgr.add(iiiactionmanager.EDIT_MENU, m_saveActn, true);

		if (m_langActns == null)
		{
			List langs = Language.getLanguages();
			// The first language is skipped, e.g. three languages give two actions for list
			// entries 1 and 2; Math.max keeps the count at zero when the list is empty.
			int langCnt = Math.max(0, langs.size() - 1);
			m_langActns = new InsertLangAction[langCnt];
			for (int i=0;  i<langCnt;  i++)
			{
				Language lang = (Language)langs.get(i + 1);
				m_langActns[i] = new InsertLangAction(lang, i);
			}
		}

		// A single action goes straight into the Edit menu, renamed with index -1 so its label
		// says Insert Translation and the language; two or more go into the submenu, labelled by
		// language name only.
		if (m_langActns.length == 1)
		{
			m_langActns[0].updateName(-1);
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_langActns[0], false);
		}
		else if (m_langActns.length > 1)
		{
			actionMgr.createSubMenu(iiiactionmanager.EDIT_MENU, INSERT_LANG_SUBMENU);
			for (int i=0;  i<m_langActns.length;  i++)
				actionMgr.add(INSERT_LANG_SUBMENU, m_langActns[i], false);
		}
	}

	public void
	removeActions(iiiactionmanager actionMgr)
	{
		if (m_saveActn != null)
			actionMgr.remove(m_saveActn);

		if (m_langActns != null)
		{
			for (int i=0;  i<m_langActns.length;  i++)
				actionMgr.remove(m_langActns[i]);
		}

		// Removed even if it was never created, as with zero or one language.
		actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, INSERT_LANG_SUBMENU);
	}

	// ---------------------------------------------------------------------- //
	// Implement DocumentListener:
	public void
	changedUpdate(DocumentEvent e)
	{
		fileChanged();
	}

	public void
	insertUpdate(DocumentEvent e)
	{
		fileChanged();
	}

	public void
	removeUpdate(DocumentEvent e)
	{
		fileChanged();
	}

	/**
	 * Any insert, removal or attribute change enables save, including those caused by setText in
	 * this class.
	 */
	private void
	fileChanged()
	{
		if (m_saveActn != null)
			m_saveActn.setEnabled(true);
	}

	// ---------------------------------------------------------------------- //
	// Implement milprintable:
	public void
	addPrintData(List prtData)
	{
		// Prints the restored text, one left-justified line per text line.
		List lines = getContents();
		int cnt = lines.size();
		for (int i=0;  i<cnt;  i++)
			milprinter.addLeftJustifiedLine((String)lines.get(i), prtData);
	}

	// ---------------------------------------------------------------------- //
	private void
	save()
	{
		// Build the request containing the commands
		milproto.Request req = new milproto.Request("update_asa_file");
		req.put("id", m_file.getID());
		// Sends the whole text as a list of lines, with CTRL_A restored by getContents, under the
		// file's ID.
		req.put("data", getContents());

		// Send the request and display the results
		Map response = milstdprotocol.sendRequest(req);

		String status = (String)response.get("status");
		// On ok the save action is disabled, which stopEditing reads as success; otherwise it
		// stays enabled and the server's message, if any, is shown.
		if (status != null && status.equals("ok"))
		{
			if (m_saveActn != null)
				m_saveActn.setEnabled(false);
		}
		else
		{
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Warning");
			dlg.addMessage(ms.format("Couldn't update \"%0\" file.",
						m_file.getPrompt()));
			String message = (String)response.get("message");
			if (message != null)
				dlg.addMessage(message);
			dlg.showDialog(this);
		}
	}

	// ---------------------------------------------------------------------- //
	private class
	SaveAction
		extends iiiaction
	{
		/**
		 * Starts disabled, so a freshly opened editor shows no unsaved changes.
		 */
		private SaveAction()
		{
			super("Save", "&Save file", "Save", "Save", "save_changes.png");

			// Default Hotkey is CTRL-S
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));

			// Disabled until the text area changes
			setEnabled(false);
		}

		public void
		actionPerformed(ActionEvent e)
		{
			save();
		}
	}

	// ---------------------------------------------------------------------- //
	private class
	InsertLangAction
		extends iiiaction
	{
		private Language im_language;

		/**
		 * Gives the fixed id InsertLang and the combined label; setupActions uses the indexed
		 * constructor instead.
		 */
		private InsertLangAction(Language lang)
		{
			super("InsertLang", INSERT_LANG_SUBMENU);
			im_language = lang;
			updateName(-1);
		}

		private InsertLangAction(Language lang, int index)
		{
			// The index keeps each action id distinct, e.g. InsertLang0 and InsertLang1.
			super("InsertLang" + index, INSERT_LANG_SUBMENU);
			im_language = lang;
			updateName(index);
		}

		private void
		updateName(int index)
		{
			// A negative index gives the full label for a lone menu entry; otherwise only the
			// language name, since the submenu title already names the action.
			if (index < 0)
			{
				milstring ms = milstring.getInstance();
				putValue(Action.NAME,
						ms.format("&Insert Translation (%0)", im_language.getName()));
			}
			else
				putValue(Action.NAME, im_language.getName());
		}

		public void
		actionPerformed(ActionEvent e)
		{
			// Replaces the selection, or inserts at the caret, with DELIM, the language code and
			// '='; e.g. code fr gives DELIM then fr=, and the DELIM becomes CTRL_A on save.
			StringBuffer buf = new StringBuffer();
			buf.append(DELIM);
			buf.append(im_language.getCode());
			buf.append('=');
			m_editor.replaceSelection(buf.toString());
		}
	}
}
