/*
 * Lets a user edit an existing server-side JLoad text file or create a new one in a Swing text
 * pane, and save it back through milstdprotocol. Callers first run setEdit or setCreate to resolve
 * the file name, then pack builds the layout and attaches a fresh undo listener. That listener
 * sets the changed flag and calls updateActions, which uses the action fields, so setupActions
 * must have run before the text is edited. Save writes the text, then reloads the converted lines
 * into the editor; Close offers to save unsaved changes before leaving the panel.
 */
package com.taltalix.jload;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * This class is a MIL Panel which provides a capability of editing generic
 * JLoad files.
 */
public class JLoadEditPanel extends iiipanel
{
	/**
	 * Shared instance that supplies the label, title and dialog text, including the %0 templates
	 * filled from an argument array.
	 */
	public static final milstring m_String = milstring.getInstance();

	private static final String tempFilename = "jloadtempfname.txt";

	private boolean creating = false;

	private String fileSuffix;

	/**
	 * Full path used for reading, writing, the filename label and the printout.
	 */
	private String inputFile;
	/**
	 * Name without the directory, shown in the save prompt.
	 */
	private String abrvInputFile;

	/**
	 * Built in setupActions; updateActions needs all three of saveAction, undoAction and
	 * redoAction to be non-null.
	 */
	private iiiaction closeAction, saveAction, undoAction, redoAction,
		printAction;
	private UndoableEdit edit;
	private JTextPane editor;

	private JLoadPanel jloadPanel;
	/**
	 * Replaced on every pack call, so any earlier undo history is dropped.
	 */
	private UndoManager undoManager;
	private UndoableEditListener undoListener;
	private JLoadCommand command;

	private File localFile;

	/**
	 * Set by any undoable edit and by setCreate, and cleared by save; it drives the Save action
	 * and the close-time prompt.
	 */
	private boolean changed = false;


	public JLoadEditPanel(JLoadCommand command, JLoadPanel jloadPanel)
	{
		super();
		this.jloadPanel = jloadPanel;
		this.command = command;

		try
		{
			// A null suffix makes the temporary file end in ".tmp". A failure is only printed,
			// which leaves localFile null.
			this.localFile = File.createTempFile("milcat", null, new File("."));
			this.localFile.deleteOnExit();
		}
		catch (IOException io)
		{
			System.out.println(io.getMessage());
		}

		this.editor = new JTextPane();
	}

	public void setEdit()
		throws JLoadEditPanelException
	{
		this.creating = false;

		JLoadXValue fileXValue = command.getXValue("InputFile");

		this.fileSuffix = fileXValue.getFileSuffix();
		this.abrvInputFile = fileXValue.getRelFilename();
		this.inputFile = fileXValue.getFullFilename();

		if (inputFile == null || inputFile.equals(""))
		{
			throw new JLoadEditPanelException(
				"File name was not supplied to JLoadEditPanel");
		}

		// A null entry means the manager knows no such file in the command's directory; the user
		// is told and the exception stops the panel from being set up.
		JLoadManager.Entry entry =
			JLoadManager.getJLoadManager().getJLoadFileEntry(command.getDirectory(), inputFile);

		if (entry == null)
		{
			String[] args = new String[1];
			args[0] = inputFile;
			milmsgbox mb = new milmsgbox("");
			mb.setTitleRaw(m_String.format("The %0 file does not exist!", new Object[]{args}));
			mb.addMessage(m_String.getString("File Does Not Exist!"));
			mb.showDialog(this);
			mb = null;
			throw new JLoadEditPanelException("File does not exist");
		}

		// The text is loaded before pack attaches the undo listener on this first setup, so the
		// loaded text is not undoable and changed stays false.
		downloadFileToTemp();

		this.pack();
	}

	/**
	 * Runs the exec.xmltrans.clear command in the same directory and reports success. Every exit
	 * path restores the cursor, and parse or invalid-command failures are printed and return
	 * false.
	 */
	private boolean executeClear()
	{
		busyCursor();
		try
		{
			JLoadCommand clearCommand = JLoadCommand.getJLoadCommand(
				"exec.xmltrans.clear", null, command.getDirectory());
			clearCommand.execute();
		}
		catch (JLoadFile.JLoadParseException ex)
		{
			unbusyCursor();
			System.out.println( "Could not parse jload file." + ex.getMessage() );
			return false;
		}
		catch (JLoadCommand.InvalidCommandException iex)
		{
			unbusyCursor();
			System.out.println( "Could not clear xml cache." + iex.getMessage() );
			return false;
		}

		unbusyCursor();
		return true;
	}

	public void setCreate()
		throws JLoadEditPanelException
	{
		// A new file counts as modified, so it can be saved even when empty.
		this.creating = true;
		this.changed = true;
		JLoadXValue fileXValue =
			command.getXValue("OutputFile");

		this.fileSuffix = fileXValue.getFileSuffix();
		this.abrvInputFile = fileXValue.getRelFilename();
		this.inputFile = fileXValue.getFullFilename();

		// A non-empty OutputFile name is used as is; otherwise the user is prompted until a name
		// is accepted.
		if (inputFile == null || inputFile.equals(""))
		{
			if (fileSuffix == null || fileSuffix.equals(""))
			{
				throw new JLoadEditPanelException(
					"Edit Command requires a file suffix");
			}

			Object ret;

			// The loop asks for a base name and appends the suffix, so typing report gives report
			// followed by fileSuffix. A name that does not exist ends the loop. An existing name
			// asks whether to overwrite: answering No (-1) shows the name dialog again, and any
			// other answer keeps the name. Cancelling the name dialog throws.
			do
			{
				JPanel panel = new JPanel();
				iiitextfield fileTextField = new iiitextfield(10);
				panel.add(computil.getJLabel("New File Name:"));
				panel.add(fileTextField);
				panel.add(new JLabel(fileSuffix));

				milmsgbox mb = new milmsgbox("Create New File", milmsgbox.OKORCANCEL_DIALOG);
				mb.addObjElement(panel);
				ret = mb.showDialog(this);
				mb = null;

				if (((Integer) ret).intValue() == -1)
				{
					throw new JLoadEditPanelException(
						"Create file command cancelled");
				}

				this.inputFile = fileTextField.getText() + this.fileSuffix;

				JLoadManager.Entry entry =
					JLoadManager.getJLoadManager().getJLoadFileEntry(command.getDirectory(), inputFile);

				if (entry == null)
				{
					break;
				}

				String[] args = new String[1];
				args[0] = inputFile;
				milmsgbox mb2 = new milmsgbox("", milmsgbox.YESORNO_DIALOG);
				mb2.setTitleRaw(m_String.format("Do you wish to overwrite %0?", new Object[]{args}));
				mb2.addMessage(m_String.getString("Overwrite File"));
				ret = mb2.showDialog(this);
				mb2 = null;
			}
			while (((Integer) ret).intValue() == -1);

			this.abrvInputFile = this.inputFile;
			// The directory is joined by plain concatenation, so it must already end with a
			// separator to form a valid path.
			this.inputFile = command.getDirectory() + this.inputFile;
		}

		this.pack();
	}

	/**
	 * Reads the file through milstdprotocol and puts it straight into the editor, with a newline
	 * after every line. If the map has no jload_file_data, the editor is left unchanged.
	 */
	private void downloadFileToTemp()
	{
		busyCursor();

		Map map = milstdprotocol.readAndConvertJLoadFile(this.inputFile);

		// Assuming text files...
		Vector jloadFile =
			(Vector) map.get("jload_file_data");

		if (jloadFile == null)
		{
			unbusyCursor();
			return;
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < jloadFile.size(); i++)
		{
			String line = (String) jloadFile.get(i);
			sb.append(line);
			sb.append("\n");
		}
		editor.setText(sb.toString());

		unbusyCursor();
	}

	/**
	 * The previous listener is removed before the new one is added, so exactly one listener feeds
	 * the new UndoManager.
	 */
	@Override
	public void pack()
	{
		setLayout(new BorderLayout());
		JPanel p = new JPanel();
		p.add(new JLabel(m_String.getString("Filename:")+"  "));
		p.add(new JLabel(this.inputFile));
		add(p, BorderLayout.NORTH);
		add(new JScrollPane(editor), BorderLayout.CENTER);

		undoManager = new UndoManager();
		Document doc = editor.getDocument();
		if (undoListener != null)
		{
			doc.removeUndoableEditListener(undoListener);
		}
		undoListener = new UndoableEditListener()
		{
			@Override
			public void undoableEditHappened(UndoableEditEvent ev)
			{
				undoManager.undoableEditHappened(ev);
				changed = true;
				updateActions();
			}
		};
		doc.addUndoableEditListener(undoListener);
	}

	@Override
	public void startPanel()
	{
		this.pack();
	}

	/**
	 * setText, as used by save, is recorded as a remove edit followed by an insert edit. Undoing
	 * only the insert leaves an empty document, so a second undo restores the earlier text. The
	 * caret is clamped because setCaretPosition rejects positions past the end: a caret at 120
	 * with restored text of 80 characters moves to 80.
	 */
	private void undo()
	{
		int caret = editor.getCaretPosition();
		undoManager.undo();
		int e = editor.getDocument().getLength();
		if (e == 0)
		{
			if (undoManager.canUndo())
			{
				undoManager.undo();
				int l = editor.getDocument().getLength();
				if (caret > l)
				{
					caret = l;
				}
				editor.setCaretPosition(caret);
			}
		}
		updateActions();
	}

	/**
	 * Mirrors undo: redoing only the remove half of a setText empties the document, so the insert
	 * is redone too and the caret is clamped to the new length.
	 */
	private void redo()
	{
		int caret = editor.getCaretPosition();
		undoManager.redo();
		int e = editor.getDocument().getLength();
		if (e == 0)
		{
			if (undoManager.canRedo())
			{
				undoManager.redo();
				int l = editor.getDocument().getLength();
				if (caret > l)
				{
					caret = l;
				}
				editor.setCaretPosition(caret);
			}
		}
		updateActions();
	}

	private void save()
	{
		busyCursor();

		// XSL files first clear the XML cache; a failed clear is logged and the save still goes
		// ahead.
		if( inputFile.endsWith("xsl") )
		{
			if( !executeClear() )
			{
				System.out.println( "Could not clear XML cache." );
			}
		}

		int caret = editor.getCaretPosition();
		String s = editor.getText();

		Map map =
			milstdprotocol.writeAndConvertJLoadFile(s, this.inputFile);

		Vector jloadFile =
			(Vector) map.get("jload_file_data");

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < jloadFile.size(); i++)
		{
			String line = (String) jloadFile.get(i);
			sb.append(line);
			sb.append("\n");
		}
		// Reloading fires the undo listener, which sets changed to true; the lines below reset it
		// to false and restore the caret.
		editor.setText(sb.toString());

		editor.setCaretPosition(caret);
		changed = false;
		updateActions();
		unbusyCursor();
	}

	private void saveIfChanged()
	{
		if (!changed)
		{
			return;
		}

		String[] args = new String[1];
		args[0] = this.abrvInputFile;
		milmsgbox mb = new milmsgbox("", milmsgbox.YESORNO_DIALOG);
		mb.setTitleRaw(m_String.format("Do you want to save %0?", new Object[]{args}));
		mb.addMessage(m_String.getString("Save Modified File"));
		Object ret = mb.showDialog(this);
		mb = null;

		// 0 is the Yes answer; any other answer closes without saving.
		if (((Integer) ret).intValue() == 0)
		{
			save();
		}
	}

	private void updateActions()
	{
		if (changed)
		{
			saveAction.setEnabled(true);
		}
		else
		{
			saveAction.setEnabled(false);
		}

		if (undoManager.canUndo())
		{
			undoAction.setEnabled(true);
		}
		else
		{
			undoAction.setEnabled(false);
		}

		if (undoManager.canRedo())
		{
			redoAction.setEnabled(true);
		}
		else
		{
			redoAction.setEnabled(false);
		}
	}

	/**
	 * Prints a filename header, then each editor line with tabs turned into spaces.
	 * StringTokenizer skips empty tokens, so blank lines do not print.
	 */
	private void doPrint()
	{
		milprintable mp = new milprintable()
		{
			@Override
			public void addPrintData(List prtData)
			{
				milprinter.addLeftJustifiedLine(m_String.getString("Filename:")+"  "+
					inputFile, prtData);
				prtData.add("\n");
				StringTokenizer st = new StringTokenizer(editor.getText(), "\n");
				while (st.hasMoreTokens())
				{
					String s = st.nextToken();
					milprinter.addLeftJustifiedLine(s.replace('\t', ' '),
						prtData);
				}
			}
		};
		milprinter.getStandardPrinter().print(new PrintDoc(mp), true);
	}

	/**
	 * Undo and redo are always created, so updateActions can use them, but they are added to the
	 * menu only outside the web skin.
	 */
	@Override
	public void setupActions(iiiactionmanager actionMgr)
	{
		String r = "&Undo";
		String d = "Undo Edit";
		undoAction = new iiiaction("JLoad_Undo_Edit", r, r, d, "undo.png")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				undo();
			}
		};

		r = "&Redo";
		d = "Redo Edit";
		redoAction = new iiiaction("JLoad_Redo_Edit", r, r, d, "redo.png")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				redo();
			}
		};

		r = "&Print (Standard Printer)";
		d = "Print (Standard Printer)";
		printAction = new iiiaction("JLoadEditPrint", r, "Print", d, "print.png")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doPrint();
			}
		};
		printAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));

		r = "&Save";
		d = "Save file to server";
		saveAction = new iiiaction("JLoad_Savedkdk_File", r, r, d, "save_changes.png")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		};

		r = "&Close";
		d = "Close";
		closeAction = new iiiaction("JLoad_Save_File", r, r, d, "close_file.png")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Closing offers to save first, then clears the command, returns to the previous
				// card and refreshes the file list.
				saveIfChanged();
				command.clear();
				jloadPanel.popCard();
				command.refreshFiles();
			}
		};
		closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));

		actionMgr.createMenu("&Tools");
		if (!AppContext.isWebSkin())
		{
			actionMgr.add("&Tools", undoAction, true);
			actionMgr.add("&Tools", redoAction, true);
		}
		actionMgr.add("&Tools", saveAction, true);

		actionMgr.add(iiiactionmanager.FILE_MENU, printAction, true);

		actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);

		updateActions();
	}

	@Override
	public void removeActions(iiiactionmanager actionMgr)
	{
		// Uses the same web-skin condition as setupActions, so only the actions that were added
		// get removed.
		if (!AppContext.isWebSkin())
		{
			actionMgr.remove(undoAction);
			actionMgr.remove(redoAction);
		}
		actionMgr.remove(printAction);
		actionMgr.remove(saveAction);
		actionMgr.remove(closeAction);
	}

	@Override
	public void setAuthorization()
	{
		// The panel is enabled only when the current user holds authorization 24.
		user currentUser = user.getCurrentUser();
		boolean rwmarc = currentUser.hasAuthorization(24);
		setEnabled(rwmarc);
	}

	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
	}

	/**
	 * Thrown by setEdit and setCreate to abort setup when no name or suffix is given, the file is
	 * missing, or the user cancels.
	 */
	public class JLoadEditPanelException extends Exception
	{
		public JLoadEditPanelException(String m)
		{
			super(m);
		}
	}
}
