/*
 * Presents a split-pane editor for the bind files the server lists: a tree of file names on the
 * left, and a sortable table of the selected file's lines on the right. Selecting a tree node
 * first saves and unlocks the file loaded before. It then locks and fetches the new file,
 * splitting each pipe-delimited line into a leading library name and the table's cells.
 * m_sLastSelectedNode names the file that is currently loaded and locked, and it gates every save
 * and unlock. Edits go back to the server as pipe-joined lines, and an optional Send button opens
 * an FTP client limited to uploading that one file.
 */
package com.taltalix;

import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPClient;
import com.taltalix.ftp.FTPClientModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class SendBindFile {

	private milproto m_Milproto;
	private milstring m_String;
	private milprinter m_Printer;

	private JSplitPane m_MainPanel;
	private JButton   m_SendButton;
	private JButton   m_DeleteFileButton;
	private JButton   m_DeleteLineButton;
	/**
	 * m_BindTableModel holds the unsorted rows and m_SortTableModel wraps it for display, so a row
	 * index taken from the table must go through translate before it touches m_BindTableModel;
	 * both are replaced on each new selection.
	 */
	private BindTableModel   m_BindTableModel;
	private DefaultSortTableModel m_SortTableModel;
	private BasicTable        m_BindTable;
	private JTree            m_BindTree;
	/**
	 * Name of the file that is loaded and locked on the server, or null when none is;
	 * saveEditTable and unlockBindFile do nothing while it is null.
	 */
	private String           m_sLastSelectedNode;
	/**
	 * First field of each line of the loaded file, in file order; it is rebuilt by each successful
	 * load and used as the line prefix when saving.
	 */
	private Vector           m_vLibraryName;

	/**
	 * A single flag shared by all columns, so each header click reverses the direction, whichever
	 * column was clicked before.
	 */
	private boolean m_bLastSortAscending;
	/**
	 * Nine columns, plus a "Misc." column when m_sBindFileVarfld is non-empty; this must agree
	 * with the headers built by getColumnVector.
	 */
	private int m_nNumColumns;
	private String m_sBindFileVarfld = (String)eo.getEO("bind_file_varfld", "c", "");
	/**
	 * Directory reported by the server along with the file list; the Send action uses it as the
	 * FTP client's starting local directory.
	 */
	private String m_BindPath;
	/**
	 * When false, m_SendButton is never created, so every use of it is guarded by this flag.
	 */
	private boolean m_bHasFtp = eo.getEOBoolean("has_ftp", false);
	public SendBindFile ()
	{
		m_nNumColumns = m_sBindFileVarfld.equals("") ? 9 : 10;
		m_bLastSortAscending = false;
		m_Milproto = new milproto(1);
		m_String = milstring.getInstance();
		// Runs last because building the GUI reads m_nNumColumns, m_Milproto and m_String.
		initMainPanel();
	}

	public static void main (String argv[])
	{
		mildebug.iiistart(argv);
		SendBindFile obj = new SendBindFile();
	}

	public JComponent getContentPane() {
		return m_MainPanel;
	}

	/**
	 * Saves before unlocking, because saveEditTable returns early once m_sLastSelectedNode is
	 * null; the tree selection still points at the loaded file at this point, so getNodeValue
	 * names the right file to unlock.
	 */
	public void quit()
	{
		saveEditTable();
		unlockBindFile(getNodeValue());
		m_sLastSelectedNode = null;
		enableButtons(false);
		m_BindTree.clearSelection();
		m_BindTableModel.clear();
		// Tells the sort model and its table that the underlying rows changed, so the cleared
		// model is shown as empty.
		m_SortTableModel.tableChanged(new TableModelEvent(m_SortTableModel));
	}

	public void setupActions(iiiactionmanager actionMgr) {
		iiiimageloader imageLoader = new iiiimageloader();
		actionMgr.setEnabled("CloseBibRecord",false);
		// Adds a Print entry to the File menu that prints the table as it is currently shown.
		actionMgr.add("&File", new iiiaction("PrintTable", "&Print", "Print", "Print", imageLoader.getDefaultImage("tbprint.gif")) {
			public void actionPerformed(ActionEvent e) {
			  doPrint();
			}
		  },true);
		actionMgr.setEnabled("PrintTable", true);
	}


	/**
	 * Sends an unlock only while a file is loaded, unlike releaseBindFile, which always sends one.
	 */
	private void unlockBindFile(String sFile)
	{
		if (m_sLastSelectedNode == null)
			return;		// nothing is locked.

		releaseBindFile(sFile);
	}

	private void releaseBindFile(String sFile)
	{
		milproto.Request req = new milproto.Request("milser_unlock_bind_file");
		req.put("file", sFile);
		req.putAcctunit();
		// The response is ignored, so a failed unlock is not reported.
		m_Milproto.sendPost(req);
	}

	/**
	 * Returns true unless the response is missing, lacks a status, or has status "error"; the
	 * server's message is shown only when one is supplied, so a failure without a message is
	 * silent.
	 */
	private boolean lockBindFile(String sFile)
	{
		milproto.Request req = new milproto.Request("milser_lock_bind_file");
		req.put("file", sFile);
		req.putAcctunit();
		Map response = m_Milproto.sendPost(req);

		String sStatus = response == null ? null : (String)response.get("status");
		if (response == null || sStatus == null || sStatus.equals("error"))
		{
			String sMessage = response == null ? null : (String)response.get("message");
		  if (sMessage != null)
		  {
			  JOptionPane.showMessageDialog(m_MainPanel, sMessage, m_String.getString("Error"), JOptionPane.INFORMATION_MESSAGE);
		  }
		  return false;
		}
		return true;
	}

	public void reinit()
	{
		// Rebuilds only the file list; the loaded table and its lock are left as they are.
		m_BindTree.setModel(createBindTreeModel());
	}

	final void doPrint() {
		// The printer is created on first use and reused after that.
		if (m_Printer == null)
			m_Printer = new milprinter();

		milprintable mp = new milprintable() {
			// Emits the column headers as the first row, then every row in displayed order,
			// because it reads from the sort model and not the raw model.
			public void addPrintData(List prtData) {
				int nColumn = m_SortTableModel.getColumnCount();
				int nRow = m_SortTableModel.getRowCount();

				Vector v = new Vector();
				for (int i = 0; i < nColumn; i++) {
					v.addElement(m_SortTableModel.getColumnName(i));
				}
				prtData.add(v);

				for (int i = 0; i < nRow; i++) {
					v = new Vector();
					for (int j = 0; j < nColumn; j++) {
						v.addElement(m_SortTableModel.getValueAt(i, j));
					}
					prtData.add(v);
				}
			}
		};

		m_Printer.print(mp, true);
	}

	private void initMainPanel()
	{
		// Components must exist before the panels that embed them are built.
		initMainGuiComponents();
		m_MainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getBindFileListPanel(), getBindFileEditPanel());
		m_MainPanel.setOneTouchExpandable(true);
	}

	private void initMainGuiComponents()
	{
		// Buttons come first because createBindTreeModel reads m_DeleteLineButton's font, and the
		// table comes after the tree; an empty name yields a null model and therefore an empty
		// table.
		initButtons();
		enableButtons(false);
		initBindFileListTree();
		initBindFileTable("");
	}

	private void enableButtons(boolean bEnable)
	{
		if (m_bHasFtp)
		  m_SendButton.setEnabled(bEnable);
		m_DeleteFileButton.setEnabled(bEnable);
		m_DeleteLineButton.setEnabled(bEnable);
	}

	private void initButtons()
	{
		if (m_bHasFtp) {
		  m_SendButton = computil.getJButton("&Send");
		  m_SendButton.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				// Saves first so the server copy holds the latest edits before it is uploaded.
				saveEditTable();
				FTPClientModel fcmodel = new FTPClientModel();
				fcmodel.setStartLocalDir(m_BindPath);
				// Restricts the client to a single upload: the local view shows only, for example,
				// "abc.bind" (matched ignoring case), GET is disabled, navigation is off and
				// multi-transfer is off.
				fcmodel.setDefaultTransferType(FTP.TransferType.ASCII);
				String bindFile = getNodeValue() + ".bind";
				fcmodel.setLocalFileFilter(new FtpFilter(bindFile));
				fcmodel.setForcedLocalFilename(new FTP.File(bindFile));
				fcmodel.setTransferAllowed(FTP.GET, false);
				fcmodel.setLocalNavigable(false);
				fcmodel.setMultiTransfer(false);
				FTPClient client = new FTPClient(m_String.getString("FTPing file..."), fcmodel);
				client.startPanel();
				iiidialog d = iiidialog.createDialog(client, m_MainPanel, "FTP", true);
				d.setSize(d.getPreferredSize());
				d.show();
			  }
		  });
		}

		m_DeleteFileButton = computil.getJButton("&Delete File");
		m_DeleteFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks for confirmation before deleting.
				int n = JOptionPane.showConfirmDialog(m_MainPanel,
					m_String.getString("Are you sure that you want to delete this bindery file?"),
					m_String.getString("Confirm delete"), JOptionPane.YES_NO_OPTION);
			  // Any answer other than Yes, including closing the dialog, cancels the delete.
			  if (n != JOptionPane.YES_OPTION)
				  return;

			  // This request names the file with the key "filename", while the lock and fetch
			  // requests use "file".
			  milproto.Request req = new milproto.Request("milser_delete_a_bind_file");
			  req.put("filename", getNodeValue());
			  req.putAcctunit();
			  Map response = m_Milproto.sendPost(req);

			  if (response == null || response.get("status").equals("error")) {
				  JOptionPane.showMessageDialog(m_MainPanel,
					  m_String.getString("Failed to delete bind file"),
					  m_String.getString("Error"), JOptionPane.ERROR_MESSAGE);
			  return;
			  }

			  // Cleared before the node is removed, because removing the selected node fires the
			  // selection listener; with it null, that listener skips saving the deleted file.
			  m_sLastSelectedNode = null;
			  BindNode node = (BindNode)m_BindTree.getLastSelectedPathComponent();
			  DefaultTreeModel treeModel = (DefaultTreeModel)m_BindTree.getModel();
			  int nIndex = -1;

			  // Picks the row to select after removal. With A, B, C, deleting B (index 1) leaves C
			  // at index 1; deleting C (index 2) falls back to B at index 1; deleting a lone node
			  // gives -1, and the table is cleared. Rows match child indexes because the root is
			  // hidden and all files sit directly under it.
			  BindNode sister = (BindNode)node.getNextSibling();
			  if (sister == null) {
				  sister = (BindNode)node.getPreviousSibling();
				  if (sister == null) {
					  nIndex = -1;
			  } else {
				  nIndex = sister.getParent().getIndex(sister);
			  }
			  } else {
				  nIndex = node.getParent().getIndex(node);
			  }

			  treeModel.removeNodeFromParent(node);
			  if (nIndex >= 0) {
			    m_BindTree.setSelectionRow(nIndex);
			  } else {
			    m_BindTableModel.clear();
			    m_SortTableModel.tableChanged(new TableModelEvent(m_SortTableModel));
			  }
			}
		  });

		m_DeleteLineButton = computil.getJButton("Delete &Line");
		m_DeleteLineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			  // Ends any edit in progress so its value is committed before row indexes shift.
			  CellEditor cell = m_BindTable.getCellEditor();
			  if (cell != null) {
				  cell.stopCellEditing();
			  }

			  int nSelectedRow = m_BindTable.getSelectedRow();
			  if (nSelectedRow < 0) {
				  JOptionPane.showMessageDialog(m_MainPanel,
					m_String.getString("You must select a line before you can delete it"),
					"Error", JOptionPane.ERROR_MESSAGE);
				  return;
			  }

			  // need to translate the row selection to the real row
			  int nConvertedRow = m_SortTableModel.translate(nSelectedRow);
			  m_BindTableModel.removeRow(nConvertedRow);
			  m_SortTableModel.tableChanged(new TableModelEvent(m_SortTableModel));

			  // if this was the last row, re-set the selection to the previous row
			  if (nSelectedRow >= m_SortTableModel.getRowCount()) {
				int nPreviousRow = nSelectedRow - 1;
				if (nPreviousRow >= 0) {
				  m_BindTable.setRowSelectionInterval(nSelectedRow - 1, nSelectedRow - 1);
			  }
				else {
					if (m_bHasFtp)
				      m_SendButton.setEnabled(false);
				  m_DeleteLineButton.setEnabled(false);
				  m_DeleteFileButton.setEnabled(true);
				}
			  }
			}
		  });
	}

	/**
	 * Accepts only the file whose name equals the filter, ignoring case.
	 */
	private class FtpFilter implements FTP.File.Filter {
		private String filter;
		FtpFilter(String filter) {
		  this.filter = filter;
		}

		public boolean accept(FTP.File file) {
		  if (file.getName().equalsIgnoreCase(filter)) {
			return true;
		  }
		  return false;
		}
	}


	/**
	 * On any server failure the model still keeps its empty root, so the tree simply shows no
	 * files.
	 */
	private DefaultTreeModel createBindTreeModel()
	{
		BindNode top = new BindNode(this, "Top", "top");
		DefaultTreeModel treeModel = new DefaultTreeModel(top);

		milproto.Request req = new milproto.Request("milser_get_bind_file_list");
		req.putAcctunit();
		Map response = m_Milproto.sendPost(req);
		if (response == null || response.get("status") == null || response.get("status").equals("error"))
		{
			top = null;
		}
		else
		{
			m_BindPath = (String)response.get("path");
			Vector names = (Vector)response.get("names");
			Vector sizes = (Vector)response.get("sizes");
			Vector dates = (Vector)response.get("dates");
			// names, sizes and dates are parallel lists; if their lengths differ, no nodes are
			// added.
			if (names.size() != sizes.size() || sizes.size() != dates.size())
				top = null;
			else
			{
				for (int i = 0; i < names.size(); i++)
				{
					// Each label is HTML in the delete button's font, showing the name above the
					// date; the node's value stays the plain name used in server requests.
					Font font = m_DeleteLineButton.getFont();
					String fontName = font.getName();
					int fontSize = font.getSize();
					String sBold;
					String sCloseBold;

					if (font.isBold ()) {
						sBold = "<B>";
						sCloseBold = "</B>";
					} else {
						sBold = "";
						sCloseBold = "";
					}

					String sItalic;
					String sCloseItalic;
					if (font.isItalic ()) {
						sItalic = "<I>";
						sCloseItalic = "</I>";
					} else {
						sItalic = "";
						sCloseItalic = "";
					}

					BindNode node = new BindNode(this,
						"<HTML><BODY><FONT POINT-SIZE=" + fontSize + " FACE=" +
						fontName + ">" + sBold + sItalic +
							(String)names.elementAt(i) + "<BR>" +
							(String)dates.elementAt(i) + sCloseBold + sCloseItalic +
							"</FONT></BODY></HTML>", (String)names.elementAt(i));
					// Children are inserted in the order the server listed them.
					treeModel.insertNodeInto(node, top, i);
				}
			}
		}
		return treeModel;
	}

	private void initBindFileListTree()
	{
		DefaultTreeModel treeModel = createBindTreeModel();
		m_BindTree = new JTree(treeModel);
		m_BindTree.setRootVisible (false);
		m_BindTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		m_BindTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// save the contents of the edit table, if it contains a file
				saveEditTable();
				// Unlocks by m_sLastSelectedNode rather than the current selection, since the
				// selection has already moved to the new node.
				unlockBindFile(m_sLastSelectedNode);
				// Locks and loads the new file; returns null for no selection, a failed lock, or a
				// failed fetch.
				m_BindTableModel = createBindFileEditTableModel(getNodeValue());
				if (m_BindTableModel == null)
				{
					// An empty placeholder keeps the sort model and table backed by a non-null
					// model.
					m_BindTableModel = new BindTableModel(SendBindFile.this);
					m_sLastSelectedNode = null;
					enableButtons(false);
				}
				else
				{
					m_sLastSelectedNode = getNodeValue();
					// A file with no rows can still be deleted, but it cannot be sent or have
					// lines deleted.
					if (m_BindTableModel.getRowCount() > 0 && m_sLastSelectedNode != null)
						enableButtons(true);
					else
					{
						if (m_bHasFtp)
				          m_SendButton.setEnabled(false);
						m_DeleteFileButton.setEnabled(true);
						m_DeleteLineButton.setEnabled(false);
					}
				}
			    // A new sort model is built for every selection and installed on the existing
			    // table.
			    m_SortTableModel = new DefaultSortTableModel(m_BindTableModel);
				m_BindTable.setModel(m_SortTableModel);
			}
		  });
		m_sLastSelectedNode = null;
	}

	/**
	 * Returns null when nothing is selected.
	 */
	private String getNodeValue()
	{
		BindNode node = (BindNode)m_BindTree.getLastSelectedPathComponent();
		if (node == null)
			return null;
		return node.getValue();
	}

	private void saveEditTable()
	{
		// A null m_sLastSelectedNode means no file is loaded and locked.
		if (m_sLastSelectedNode == null)
			return;		// nothing to save.

		// need to stop the editing so the last cell
		// will get the data it was editing.
		CellEditor cell = m_BindTable.getCellEditor();
		if (cell != null)
		  cell.stopCellEditing();

		// Reads in displayed order, so a sorted table is saved sorted.
		Vector vData = tableModelToVector();

		milproto.Request req = new milproto.Request("milser_put_a_bind_file");
		req.putAcctunit();
		req.put("filename", m_sLastSelectedNode);
		req.put("data", vData);
		Map response = m_Milproto.sendPost(req);
		// The failure is only reported; callers go on to unlock and switch files anyway.
		if (response == null || response.get("status").equals("error"))
		{
			System.out.println("Failed to save bind file " + m_sLastSelectedNode + " to server");
			JOptionPane.showMessageDialog(m_MainPanel,
				m_String.getString("Failed to save bind file"),
				m_String.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Builds one string per displayed row: the library-name prefix, then every cell, all joined by
	 * "|", for example a prefix with cells "1001" and "Title" giving prefix|1001|Title.
	 */
	private Vector tableModelToVector()
	{
		int nRows = m_SortTableModel.getRowCount();
		int nColumns = m_SortTableModel.getColumnCount();
		Vector vData = new Vector(nRows);
		for (int i = 0; i < nRows; i++)
		{
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < nColumns; j++)
			{
				if (j == 0) {
				  sb.append(m_vLibraryName.elementAt(j));
				sb.append("|");
				}
				else {
				  sb.append("|");
				}
				sb.append(m_SortTableModel.getValueAt(i, j));
			}
			vData.add(sb.toString());
		}
		return vData;
	}

	private void initBindFileTable(String s)
	{
		m_BindTableModel = createBindFileEditTableModel(s);
		if (m_BindTableModel == null)
		  m_BindTableModel = new BindTableModel(this);

		m_SortTableModel = new DefaultSortTableModel(m_BindTableModel);
		m_BindTable = new BasicTable(m_SortTableModel);

		// Cells start editing on a single click, and their field drops any "|" typed or pasted, so
		// values cannot split a saved line.
		DefaultCellEditor cellEditor = new DefaultCellEditor(
			new BindTableField(this, "", 20));
		cellEditor.setClickCountToStart(1);
		m_BindTable.setDefaultEditor(String.class, cellEditor);


		m_BindTable.getTableHeader().addMouseListener(new java.awt.event.MouseListener() {
			 public void mouseEntered(java.awt.event.MouseEvent e) {}

			 public void mouseExited(java.awt.event.MouseEvent e) {}

			 public void mousePressed(java.awt.event.MouseEvent e) {}

			 public void mouseReleased(java.awt.event.MouseEvent e) {}

			 // Sorts by the column under the pointer, flipping the shared direction flag each
			 // time.
			 public void mouseClicked(java.awt.event.MouseEvent e) {
			   m_bLastSortAscending = !m_bLastSortAscending;
			   m_SortTableModel.sortModel(m_BindTable.getColumnModel().getColumnIndexAtX(e.getX()),
										   m_bLastSortAscending);
			 }
		   });
	}

	/**
	 * Returns null on any failure; every failure after a successful lock releases that lock again,
	 * so a lock is kept only when a model is returned.
	 */
	private BindTableModel createBindFileEditTableModel(String sFile)
	{
		if (sFile == null || sFile.equals(""))
		{
			System.out.println("file is empty");
			return null;
		}

		if (lockBindFile(sFile) == false)
			return null;

		milproto.Request req = new milproto.Request("milser_get_a_bind_file");
		req.put("file", sFile);
		req.putAcctunit();
		Map response = m_Milproto.sendPost(req);

		String sStatus = response == null ? null : (String)response.get("status");
		if (response == null || sStatus == null || sStatus.equals("error"))
		{
			System.out.println("error status from server");
			releaseBindFile(sFile);
			return null;
		}

		Vector v = (Vector)response.get("data");
		if (v == null)
		{
			System.out.println("data is null");
			releaseBindFile(sFile);
			return null;
		}

		Vector data = new Vector(v.size());
		m_vLibraryName = new Vector(v.size());
		for (int i = 0; i < v.size(); i++)
		{
			String sLine = (String)v.elementAt(i);

			// The first token of each line goes to m_vLibraryName and the remaining tokens become
			// the row's cells.
			iiitok tok = new iiitok(sLine, "|");
			Vector vLine = new Vector(m_nNumColumns);
			if (tok.hasMoreTokens())
			{
				String s = tok.nextToken();
				m_vLibraryName.add(s);
			}
			while (tok.hasMoreTokens())
			{
				String s = tok.nextToken();
				vLine.add(s);
			}

			// Short lines are padded with empty strings up to m_nNumColumns, so every column has a
			// cell to edit.
			while (vLine.size() < m_nNumColumns)	// supply any missing fields
			{
				vLine.add("");
			}
			data.addElement(vLine);
		}

		// Headers follow the field order of each line after the library name.
		Vector columns = getColumnVector();
		return new BindTableModel(this, data, columns);
	}

	private Vector getColumnVector()
	{
		// The order here must match the order of the cells in each line.
		Vector columns = new Vector(m_nNumColumns);
		columns.addElement(m_String.getString("Record No."));
		columns.addElement(m_String.getString("Bind Title"));
		columns.addElement(m_String.getString("ISSN"));
		columns.addElement(m_String.getString("Location"));
		columns.addElement(m_String.getString("Call No."));
		columns.addElement(m_String.getString("Vol. No."));
		columns.addElement(m_String.getString("Dates of Coverage"));
		columns.addElement(m_String.getString("Copy No."));
		columns.addElement(m_String.getString("Note"));

		if (!m_sBindFileVarfld.equals("")) {
			columns.addElement(m_String.getString("Misc."));
		}

		return columns;
	}

	private Container getBindFileEditPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane pane = new JScrollPane(m_BindTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The buttons sit above the scrolling table.
		panel.add(getButtonPanel(), BorderLayout.NORTH);
		panel.add(pane, BorderLayout.CENTER);

		return panel;
	}

	private Container getBindFileListPanel()
	{
		// Horizontal scrolling is turned off, so long labels are not scrolled sideways.
		JScrollPane pane = new JScrollPane(m_BindTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		return pane;
	}

	private JPanel getButtonPanel()
	{
		JPanel panel = new JPanel();
		// The Send button is added only when it exists.
		if (m_bHasFtp) {
		  panel.add(m_SendButton);
		}
		panel.add(m_DeleteFileButton);
		panel.add(m_DeleteLineButton);
		return panel;
	}

	/**
	 * Strips every "|" from inserted text and beeps once for each one removed, so pasting "a|b"
	 * inserts "ab" with one beep.
	 */
	private static class BindFileDocument extends PlainDocument
	{
		static final char VERTICAL_BAR = '|';
		private final BindTableField field;
		public BindFileDocument(BindTableField field)
		{
			this.field = field;
		}

		public void insertString (int offs, String str, AttributeSet a)
		 throws BadLocationException
		{
			char[] source = str.toCharArray();
			char[] result = new char[source.length];
			int j = 0;

			for (int i = 0; i < source.length; i++) {
			  if (source[i] == VERTICAL_BAR) {
				java.awt.Toolkit.getDefaultToolkit().beep ();
				continue;
			}

			result[j++] = source[i];
			}

			super.insertString(offs, new String(result, 0, j), a);
		}
	}

	/**
	 * JTextField calls createDefaultModel while it is being constructed, which gives every
	 * instance the filtering document.
	 */
	private static class BindTableField extends JTextField
	{
		private final SendBindFile owner;

		public BindTableField(SendBindFile owner)
		{
			this.owner = owner;
		}

		public BindTableField(SendBindFile owner, String s, int i)
		{
			super(s, i);
			this.owner = owner;
		}

		protected Document createDefaultModel()
		{
			return new BindFileDocument(this);
		}
	}

	/**
	 * With the owner-only constructor, or after clear, it reports no rows and no columns.
	 */
	private static class BindTableModel extends BasicTableModel
	{
		Vector vData;
		Vector vColumns;

		public static final int RECNUM_COLUMN = 0;
		private final SendBindFile owner;

		public BindTableModel(SendBindFile owner)
		{
			this.owner = owner;
			vData = null;
		}

		public BindTableModel(SendBindFile owner, Vector data, Vector column)
		{
			this.owner = owner;
			vData = data;
			vColumns = column;
		}

		public boolean isCellEditable(int row, int column)
		{
			// The record-number column is read-only; every other cell can be edited.
			if (column == RECNUM_COLUMN) return (false);
			return true;
		}

		public Class getColumnClass(int i) {
			// The String class is looked up once and cached in the shared static field.
			return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
		}

		public String getColumnName(int nColumn)
		{
			if (vColumns == null) return (null);
			return (String)vColumns.elementAt(nColumn);
		}

		public int getColumnCount()
		{
			if (vColumns == null) return (0);
			return vColumns.size();
		}

		/**
		 * The Actual methods take indexes into the unsorted rows, not displayed rows.
		 */
		public Object getActualValueAt(int row, int col)
		{
			if (vData == null) return (null);
			Vector v = (Vector)vData.elementAt(row);
			return v.elementAt(col);
		}

		public void setValueAtActualCell(Object val, int row, int col)
		{
			if (vData == null) return;
			Vector v = (Vector)vData.elementAt(row);
			v.setElementAt(val, col);
		}

		/**
		 * The caller must fire a change on the sort model afterward so the display is updated.
		 */
		public void removeRow(int row)
		{
			if (vData == null) return;
			vData.removeElementAt(row);
		}

		public int getActualRowCount()
		{
			if (vData == null) return (0);
			return vData.size();
		}

		public void clear()
		{
			vData = null;
			vColumns = null;
		}
	}

	/**
	 * Keeps the display object (the HTML label) separate from the value, which is the plain file
	 * name.
	 */
	private static class BindNode extends DefaultMutableTreeNode
	{
		String m_sValue;
		private final SendBindFile owner;

		public BindNode(SendBindFile owner, Object obj, String sValue)
		{
			this.owner = owner;
			userObject = obj;
			m_sValue = sValue;
		}

		public String getValue()
		{
			return m_sValue;
		}
	}

    /**
     * Turns the checked lookup failure into an unchecked error so the caller need not handle it.
     */
    private static Class classForName(String className) {
	try {
	    return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Starts null and is filled on the first call to getColumnClass.
     */
    static Class stringClass;

}
