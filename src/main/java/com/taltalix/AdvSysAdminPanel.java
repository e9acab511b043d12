/*
 * Lets a user pick one administration file from a combo box and opens it in an editor chosen by
 * the file's type: a genrecpanel for GENREC files or an AdvSysAdminFileEditor for full-text ones.
 * Each editor is created once and kept as a card. setFile is the single switch point: it first
 * asks the visible editor to stop, and only if that succeeds clears or replaces the shown file.
 * The visible card decides what print and export act on, and those actions are enabled only while
 * a file is selected. Losing the user's authorization cancels edits and returns to the blank card.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class
AdvSysAdminPanel
	extends iiipanel
	implements ActionListener
			 , milprintable
			 , traversable
{

	// ---------------------------------------------------------------------- //
	private JComboBox m_fileSelector;
	private JButton m_btnSelect;
	private JLabel m_fileLabel;

	/**
	 * Card names for CardPanel; the blank card shows when no file is open, and getCurrentEditor
	 * returns null for it because its panel is not an Editor.
	 */
	private static final String BLANK_CARD = "blank";
	private static final String FULL_TEXT_CARD = "full_text";
	private static final String GENREC_CARD = "genrec";

	/**
	 * Built with the object, unlike the other controls, which wait for pack.
	 */
	private CardPanel m_editorPanel = new CardPanel();
	private genrecpanel m_genrecPanel;
	private AdvSysAdminFileEditor m_fullEditor;

	private NamedAction m_printActn,
						m_exportActn;

	// Cache the last directory used
	private static File LAST_DIR;

	// ---------------------------------------------------------------------- //
	public
	AdvSysAdminPanel()
	{
		super(new BorderLayout());
	}

	/**
	 * Builds all controls; until it runs, m_fileSelector and m_btnSelect are null, which
	 * setAuthorization checks for.
	 */
	public void
	pack()
	{	
		m_fileSelector = new SierraJComboBox(getFileEntries());

		m_btnSelect = computil.getJButton("Se&lect");
		m_btnSelect.addActionListener(this);

		JPanel p = new JPanel();
		p.add(computil.getJLabelFor("&Select file:", m_fileSelector));
		p.add(m_fileSelector);
		p.add(m_btnSelect);
		p.add(Box.createHorizontalGlue());
		add(p, BorderLayout.NORTH);

		m_fileLabel = new JLabel();
		Font f = m_fileLabel.getFont();
		// Bold and four points larger than the default label font.
		m_fileLabel.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 4));

		p = new JPanel(new BorderLayout());
		JLabel label = computil.getJLabel("No file selected.");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		p.add(label, BorderLayout.CENTER);
		m_editorPanel.add(BLANK_CARD, p);
		m_editorPanel.showCard(BLANK_CARD);

		p = new JPanel(new BorderLayout());
		p.add(m_fileLabel, BorderLayout.NORTH);
		p.add(m_editorPanel, BorderLayout.CENTER);
		add(p, BorderLayout.CENTER);

		setAuthorization();
	}

	/**
	 * Access to the whole panel rests on a single authorization check on the current user.
	 */
	private boolean
	userCanAccess()
	{
		user theUser = user.getCurrentUser();
		return theUser.hasAuthorization(272);
	}

	public void
	setAuthorization()
	{
		boolean enable = userCanAccess();
		
		// The null checks let this run before pack has built the controls.
		if (m_fileSelector != null)
			m_fileSelector.setEnabled(enable);
		if (m_btnSelect != null)
			m_btnSelect.setEnabled(enable);
		
		// If no access, close current file and
		// get rid of any file-specific editors
		if (!enable && m_editorPanel != null)
		{
			quit();
			setFile(null);
		}
	}

	/**
	 * Wraps a file so the combo box shows its prompt through toString.
	 */
	private static class
	FileEntry
	{
		private AdvSysAdminFile im_file;

		private
		FileEntry(AdvSysAdminFile file)
		{
			im_file = file;
		}

		public AdvSysAdminFile
		getFile()
		{
			return im_file;
		}

		public String
		toString()
		{
			return im_file.getPrompt();
		}
	}

	private FileEntry[]
	getFileEntries()
	{
		List files = AdvSysAdminFile.getAllFiles();
		int cnt = files.size();
		FileEntry[] entries = null;
		
		// When the dp2009c_dslocation setting is true, the file with ID branchmenu is left out;
		// otherwise every file is listed in getAllFiles order.
		if(EOFactory.getEOBoolean("dp2009c_dslocation", false))
		{  	
			List<FileEntry> tempEntries = new ArrayList<FileEntry>(cnt);
			for (int i=0;  i<cnt;  i++)
		    {
				if (!"branchmenu".equals(((AdvSysAdminFile)files.get(i)).getID()))
					tempEntries.add(new FileEntry((AdvSysAdminFile)files.get(i)));
			}
			entries = tempEntries.toArray(new FileEntry[tempEntries.size()]);
		} 
		else
		{
			entries = new FileEntry[cnt];
			for (int i=0;  i<cnt;  i++)
					entries[i] = new FileEntry((AdvSysAdminFile)files.get(i));
		}
		return entries;
	}

	private void
	setFile(AdvSysAdminFile file)
	{
		AdvSysAdminFile.Editor editor = getCurrentEditor();
		// A refused stopEditing, e.g. the user chose to keep editing, leaves the current file,
		// card and label untouched.
		if (editor != null && !editor.stopEditing())
			return;

		if (file == null)
		{
			m_fileSelector.setSelectedIndex(0);
			m_fileLabel.setText("");
			m_editorPanel.showCard(BLANK_CARD);

			if (m_printActn != null)
				m_printActn.setEnabled(false);
			if (m_exportActn != null)
				m_exportActn.setEnabled(false);

			return;
		}

		String cardName;
		// Editors are created on the first use of their type and then reused, so each card is
		// added to the CardPanel only once.
		if (file.getType() == AdvSysAdminFile.GENREC)
		{
			cardName = GENREC_CARD;
			if (m_genrecPanel == null)
			{
				m_genrecPanel = new genrecpanel();
				m_editorPanel.add(cardName, m_genrecPanel);
			}
			editor = m_genrecPanel;
		}
		else if (file.getType() == AdvSysAdminFile.FULL_TEXT)
		{
			cardName = FULL_TEXT_CARD;
			if (m_fullEditor == null)
			{
				m_fullEditor = new AdvSysAdminFileEditor();
				m_editorPanel.add(cardName, m_fullEditor);
			}
			editor = m_fullEditor;
		}
		else
			throw new RuntimeException("unknown file type");

		m_fileLabel.setText(file.getPrompt());

		if (editor != null)
		{
			editor.setFile(file);

			// If startEditing fails, e.g. the full-text editor couldn't lock the file, its card is
			// not shown, though print and export are still enabled below.
			if (editor.startEditing())
				m_editorPanel.showCard(cardName);
		}

		if (m_printActn != null)
			m_printActn.setEnabled(true);
		if (m_exportActn != null)
			m_exportActn.setEnabled(true);
	}

	private AdvSysAdminFile.Editor
	getCurrentEditor()
	{
		Component c = m_editorPanel.getVisibleCard();
		// Returns null for the blank card, whose panel is not an Editor.
		return c instanceof AdvSysAdminFile.Editor ? (AdvSysAdminFile.Editor)c : null;
	}

	// ---------------------------------------------------------------------- //
	public boolean enter()
	{
		return true;
	}

	public boolean exit()
	{
		// setFile(null) normally stops the editor and shows the blank card, so no editor is found
		// below; if the user refused to stop, setFile returned early, and stopEditing is asked
		// again here and its answer returned.
		setFile(null);

		AdvSysAdminFile.Editor editor = getCurrentEditor();
		if (editor != null)
			return editor.stopEditing();

		return true;
	}

	public void
	quit()
	{
		// Discards edits in the visible editor without saving or prompting.
		AdvSysAdminFile.Editor editor = getCurrentEditor();
		if (editor != null)
			editor.cancelEditing();
	}

	// ---------------------------------------------------------------------- //
	public void
	actionPerformed(ActionEvent e)
	{
		// Only the Select button routes here; choosing an entry in the combo box alone opens
		// nothing.
		FileEntry entry = (FileEntry)m_fileSelector.getSelectedItem();
		setFile(entry != null ? entry.getFile() : null);
	}

	// ---------------------------------------------------------------------- //
	public void
	setupActions(iiiactionmanager actionMgr)
	{
		if (m_printActn == null)
			m_printActn = new PrintAction();
		actionMgr.add(iiiactionmanager.FILE_MENU, m_printActn, true);

		if (m_exportActn == null)
			m_exportActn = new ExportAction();
		actionMgr.add(iiiactionmanager.EDIT_MENU,m_exportActn, true);

		// Delegates the editor actions to m_editorPanel.
		m_editorPanel.setupActions(actionMgr);
	}

	public void
	removeActions(iiiactionmanager actionMgr)
	{
		if (m_printActn != null)
			actionMgr.remove(m_printActn);
		if (m_exportActn != null)
			actionMgr.remove(m_exportActn);

		m_editorPanel.removeActions(actionMgr);
	}

	// ---------------------------------------------------------------------- //
	public boolean
	print()
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		// Uses this panel as the printable source, so addPrintData supplies the content.
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);
		return printer.print(doc, false);
	}

	public void
	addPrintData(List prtData)
	{
		// Uses the combo's selected entry, which can differ from the open file when the user
		// changed the selection without pressing Select.
		FileEntry entry = (FileEntry)m_fileSelector.getSelectedItem();
		if (entry != null)
		{
			AdvSysAdminFile file = entry.getFile();
			// The prompt and a blank line head the output, followed by the visible card's content
			// if that card is printable.
			prtData.add(file.getPrompt());
			prtData.add(" ");

			Component c = m_editorPanel.getVisibleCard();
			if (c instanceof milprintable)
				((milprintable)c).addPrintData(prtData);
		}
	}

	// ---------------------------------------------------------------------- //
	private class
	PrintAction
		extends iiiaction
	{
		private
		PrintAction()
		{
			super("PrintTable", "&Print file (Standard Printer)", "Print",
					"Print (Standard Printer)", "print.png");
		}

		public void
		actionPerformed(ActionEvent e)
		{
			print();
		}
	}

	// ---------------------------------------------------------------------- //
	private class
	ExportAction
		extends iiiaction
	{
		private
		ExportAction()
		{
			super("ExportFile", "&Export file", "Export", "Export file", "save_changes.png");
		}

		public void
		actionPerformed(ActionEvent e)
		{
			AdvSysAdminFile.Editor editor = getCurrentEditor();
			// On the blank card there is no editor, so export does nothing.
			if (editor == null)
				return;

			File outfile = getExportFile();
			if (outfile != null)
			{
				try
				{
					// createNewFile leaves an existing file alone, the FileWriter truncates it,
					// and the finally closes the writer even when export throws.
					outfile.createNewFile();
					BufferedWriter writer = new BufferedWriter(new FileWriter(outfile));
					try
					{
						editor.export(writer);
					}
					finally
					{
						writer.close();
					}
				}
				catch (IOException exc)
				{
					// Any failure to create, write or close the file is logged and reported as one
					// generic error.
					System.err.println("Couldn't export: " + exc);
					milmsgbox dlg = new milmsgbox("Error");
					dlg.addMessage(milstring.getInstance().getString("Couldn't export file."));
					dlg.showDialog(AdvSysAdminPanel.this);
				}
			}
		}

		private File
		getExportFile()
		{
			// Loops until the user cancels (null), picks a new file, or confirms overwriting a
			// writable one; refusing the overwrite or an unwritable file reopens the dialog on
			// that same file.
			File file = null;

			milstring ms = milstring.getInstance();
			JFileChooser chooser = new SierraJFileChooser();
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle(ms.getString("Choose output file"));
			while (true)
			{
				// Update the dialog's current directory
				if (file != null)
					chooser.setSelectedFile(file);
				else if (LAST_DIR != null)
					chooser.setCurrentDirectory(LAST_DIR);

				// Show the dialog and wait for a response
				if (chooser.showSaveDialog(AdvSysAdminPanel.this) != JFileChooser.APPROVE_OPTION)
					return null;

				file = chooser.getSelectedFile();
				// Kept in a static field, so all panels share the last export directory.
				LAST_DIR = file.getParentFile();

				if (!file.exists())
					break;

				milmsgbox dlg = new milmsgbox("Overwrite file?", milmsgbox.YESORNO_DIALOG);
				dlg.addMessage(ms.getString("File exists."));
				dlg.addMessage(ms.getString("Overwrite file?"));
				Integer response = (Integer)dlg.showDialog(AdvSysAdminPanel.this);
				if (response.intValue() != JOptionPane.YES_OPTION)
					continue;

				if (file.canWrite())
					break;

				dlg = new milmsgbox("Error");
				dlg.addMessage(ms.getString("Cannot write to file."));
				dlg.addMessage(ms.getString("Please choose another file."));
				dlg.showDialog(AdvSysAdminPanel.this);
			}
			return file;
		}
	}
}
