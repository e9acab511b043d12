/*
 * Exports the current work record to a file chosen through a dialog, reusing one shared instance
 * across calls. doExport keeps the record, shows the dialog the first time, and later appends
 * straight to the same file, reopening the dialog only when that append fails. The dialog's Append
 * and Replace actions call doWrite. doWrite gets a name from milstdprotocol.doExportRecord and
 * copies that stream's bytes into the user's file, or in web skin mode into a temp file kept for
 * download. OutputFileSetting supplies the file name field and its Browse chooser.
 */
package com.taltalix;

import com.taltalix.print.ServerByteStream;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class ExportRecord{

	private static final Logger LOG = Logger.getLogger(ExportRecord.class);

	/**
	 * Cap of 20 * 1024 * 1024 = 20,971,520 bytes, checked only against the web skin temp file and
	 * before the new record is written.
	 */
	private static final long MAX_FILE_SIZE = 20 * 1024 * 1024;
	private static final String ENCODING = "UTF8";
	private static final String EXTENSION = ".exp";

	/**
	 * Created lazily by getInstance; the parent passed on later calls is ignored once the instance
	 * exists.
	 */
	private static ExportRecord m_Instance;
	public milstring m_String;
	/**
	 * This and the next two fields are passed unchanged to doExportRecord; nothing in this class
	 * reassigns them.
	 */
	private String m_sExportHold = "0";
	private String m_sChineseEncode = "";
	private String m_sHoldings = "0";
	private String m_sMessage1;
	private String m_sMessage2;
	private ExportRecordDialog m_ExpDialog;
	private WorkRec m_ExpWrec;
	private File tempFile;

	private String m_fileSelected = "";
	private String m_b2mExtSelected = "";
	/**
	 * Set true after a successful append or replace and false on Cancel; doExport uses it to
	 * decide between prompting and appending silently.
	 */
	private boolean m_bDisplayedDialog = false;


	/**
	 * Static, so the filter and last browsed directory are shared by every chooser opened in the
	 * process.
	 */
	private static FileFilter TEXT_FILTER;
	private static File LAST_DIR;

	/**
	 * Builds the dialog once; its constructor also loads the saved file name and table choice from
	 * options.
	 */
	private ExportRecord(iiipanel parent){
		m_String = milstring.getInstance();
		m_sMessage1 = m_String.getString ("Initial export");
		m_sMessage2 = m_String.getString ("Invalid directory");
		m_ExpDialog = new ExportRecordDialog(parent.getTopLevelFrame());
	}

	public static ExportRecord getInstance(iiipanel parent){
		if (m_Instance == null){
			m_Instance = new ExportRecord(parent);
		}
		return m_Instance;
	}

	/**
	 * After the first successful export, later exports append without prompting; a failed append
	 * reopens the dialog with the invalid directory message.
	 */
	public void doExport (WorkRec rec){
		m_ExpWrec = rec;
		if (!m_bDisplayedDialog){ // first time
			displayDialogBox(m_sMessage1);
		}
		else if (!m_ExpDialog.doAppend()) { // anyother time
			displayDialogBox(m_sMessage2);
		}
	}

	/**
	 * True only for a non-empty path whose parent directory exists; a bare name like "out.exp" has
	 * a null parent and is rejected.
	 */
	protected boolean isValidDirectory (){
		if (m_fileSelected.length()>0){
			File file = new File (m_fileSelected);
			file = file.getParentFile();
			if (file != null) {
				return file.exists();
			}
		}
		return false;
	}

	protected void displayDialogBox (String msg){
		m_ExpDialog.setMessage(msg);
		m_ExpDialog.setSize(400, 200);
		m_ExpDialog.show();
	}

	public String getSelectedFilename(){
		return m_fileSelected;
	}

	public void setSelectedFilename(String name){
		m_fileSelected = name;
	}

	public String getSelectedB2MFile (){
		return m_b2mExtSelected;
	}

	public void setSelectedB2MFile (String b2mFile){
		m_b2mExtSelected = b2mFile;
	}

	public File getTempFile() {
		return tempFile;
	}

	/**
	 * Only the web skin path creates tempFile, so this stays false for desktop exports.
	 */
	public boolean isAnyRecordExported() {
		return tempFile != null && tempFile.exists() && tempFile.length() > 0;
	}

	private class ExportRecordDialog extends iiidialog
		implements ActionListener{
		protected JButton im_appendBtn;
		protected JButton im_replaceBtn;
		protected JButton im_cancelBtn;
		protected Vector im_vComboBoxEl = new Vector();
		protected JComboBox im_fileList;
		protected OutputFileSetting im_outputFile;
		protected JLabel im_fileLabel = new JLabel();
		protected JLabel im_reasonLabel = new JLabel();
		private Frame m_Parent;
		private loginOptions im_userOpt = optionscache.getInstance();

		private ExportRecordDialog(Frame parent){
			super (parent, m_String.getString ("Export Record"), true);
			m_Parent = parent;
			// Closing the window or pressing Escape only hides the dialog, keeping its fields;
			// unlike Cancel, neither resets m_bDisplayedDialog.
			setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
			WindowListener windowListener = new WindowAdapter(){
					public void windowClosing (WindowEvent e){
						setVisible (false);
					}
				};
			addWindowListener (windowListener);

			getRootPane().registerKeyboardAction(
				new ActionListener (){
					public void actionPerformed (ActionEvent evt){
						setVisible (false);
					}
				},
			  KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0),
			  JComponent.WHEN_IN_FOCUSED_WINDOW);
			// pack must run before setValues, because setValues uses the combo box and file field
			// that pack creates.
			pack();

			setValues();
		}

		/**
		 * Restores the saved file name and table index; the table option must parse as an integer
		 * within the combo's range, or parseInt or setSelectedIndex throws.
		 */
		private void setValues(){
			String filename = im_userOpt.getValue(OptionKey.EXPORT_FILE_NAME);
			String b2mfile = im_userOpt.getValue(OptionKey.B2MTAB_FILE);
			im_fileList.setSelectedIndex(Integer.parseInt( b2mfile));
			if (!AppContext.isWebSkin()) {
				im_outputFile.setValue(filename);
				((JTextField) im_outputFile.getEditorField()).setText(filename);
			}
		}

		/**
		 * The combo box was built from this same Vector, so the selected index maps straight to
		 * its entry.
		 */
		private String getB2MExtSelected (){
			return (String)im_vComboBoxEl.elementAt(im_fileList.getSelectedIndex());
		}

		/**
		 * Reads the text field, not OutputFileSetting's value, and adds ".exp" when missing:
		 * "C:\out" becomes "C:\out.exp", "a.exp" stays as it is.
		 */
		private String getFileSelected() {
			String s = ((JTextField) im_outputFile.getEditorField()).getText();
			if (!s.endsWith(EXTENSION)) {
				s = s.concat(EXTENSION);
			}
			return s;
		}

		/**
		 * In web skin mode there is no file field and no Append button, so output goes only to the
		 * temp file.
		 */
		public void pack() {
			iiipanel p = new iiipanel (new stacklayout (10));
			p.setBorder (BorderFactory.createEmptyBorder(2, 2, 2, 2));

			JPanel p1 = new JPanel(new GridBagLayout());
			im_reasonLabel.setText("");
			im_reasonLabel.setHorizontalAlignment(JLabel.CENTER);
			im_reasonLabel.setForeground(im_userOpt.getColor(OptionKey.TAB_WARNING_COLOR));
			p1.add(im_reasonLabel, new iiigbc(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.VERTICAL));
			p.add(p1);

			p1 = new JPanel(new GridBagLayout()); {
				if (!AppContext.isWebSkin()) {
					im_outputFile = new OutputFileSetting();

					p1.add(im_outputFile.getLabel(), new iiigbc(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE));
					p1.add(im_outputFile.getEditor(), new iiigbc(2,0,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL));
				}
			}
			p.add(p1);

			p1 = new JPanel(new GridBagLayout()); {
				im_vComboBoxEl = milstdprotocol.getB2MTabFilenames();
				im_fileLabel.setText ( m_String.getString ("Output table:"));
				im_fileList = new SierraJComboBox(im_vComboBoxEl);

				p1.add(im_fileLabel, new iiigbc(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE));
				p1.add(im_fileList,
					   new iiigbc(2,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,5,0,0),0,0));
			}
			p.add(p1);

			JPanel buttonPanel = new JPanel ();
			// In web skin mode the button first reads OK; the first use turns it back into
			// Replace.
			im_replaceBtn = computil.getJButton ( "&Replace");

			if (AppContext.isWebSkin()) {
				im_replaceBtn.setText ( "OK");
				im_replaceBtn.setToolTipText(m_String.getString("OK"));
			}
			im_appendBtn = computil.getJButton ( "&Append");
			im_cancelBtn = computil.getJButton ( "&Cancel");

			im_replaceBtn.addActionListener (this);
			im_appendBtn.addActionListener (this);
			im_cancelBtn.addActionListener (this);

			// Enter on a focused button repeats the logic of actionPerformed, since these handlers
			// run on key release rather than through the action listener.
			im_replaceBtn.addKeyListener(new KeyAdapter(){
					public void keyReleased(KeyEvent e){
						if (AppContext.isWebSkin() && im_replaceBtn.getToolTipText().equals(m_String.getString("OK"))) {
							im_replaceBtn.setText ( "&Replace");
							im_replaceBtn.setToolTipText(m_String.getString("Replace"));
						}
						if(e.getKeyCode()==KeyEvent.VK_ENTER){
							if(doReplace()){
								setVisible(false);
								m_bDisplayedDialog = true;
							}
							else{
								displayDialogBox (m_sMessage2);
							}
						}
					}
				});

				im_appendBtn.addKeyListener(new KeyAdapter(){
						public void keyReleased(KeyEvent e){
							if(e.getKeyCode()==KeyEvent.VK_ENTER){
								if(doAppend()){
									setVisible(false);
									m_bDisplayedDialog = true;
								}
								else{
									displayDialogBox (m_sMessage2);
								}
							}
						}
					});

				im_cancelBtn.addKeyListener(new KeyAdapter(){
						public void keyReleased(KeyEvent e){
							if(e.getKeyCode()==KeyEvent.VK_ENTER){
								if (!AppContext.isWebSkin()) {
									im_outputFile.getEditor().requestFocus();
								}
								setValues();
								setVisible(false);
								m_bDisplayedDialog = false;
							}
						}
					});

			if (!AppContext.isWebSkin()) {
				buttonPanel.add (im_appendBtn);
			}

			buttonPanel.add (im_replaceBtn);
			buttonPanel.add (im_cancelBtn);
			p.add(buttonPanel);

			JLabel label = new JLabel();
			label.setText( m_String.getString( "Reminder: Subsequent exports will be appended to this file") );
			p.add(label);

			if (!AppContext.isWebSkin()) {
				im_outputFile.getEditor().requestFocus();
			}
			setIiipanel (p);
		}

		/**
		 * Each button is matched by identity; the action command is read but not used for
		 * dispatch.
		 */
		public void actionPerformed (ActionEvent e){
			final Object source = e.getSource();
			String cmd = e.getActionCommand();

			if(source == im_appendBtn){
				if(doAppend()){
					setVisible (false);
					m_bDisplayedDialog = true;
				}
				else{
					displayDialogBox (m_sMessage2);
				}
			}
			if (source == im_replaceBtn) {
				if (AppContext.isWebSkin() && im_replaceBtn.getToolTipText().equals(m_String.getString("OK"))) {
					im_replaceBtn.setText ( "&Replace");
					im_replaceBtn.setToolTipText(m_String.getString("Replace"));
				}
				if(doReplace()){
					setVisible (false);
					m_bDisplayedDialog = true;
				}
				else {
					displayDialogBox (m_sMessage2);
				}
			}
			if(source ==im_cancelBtn){
				if (!AppContext.isWebSkin()) {
					im_outputFile.getEditor().requestFocus();
				}
				setValues();
				setVisible(false);
				m_bDisplayedDialog = false;
			}
		}

		public boolean doAppend(){
			return doWrite(true);
		}

		public boolean doReplace() {
			return doWrite(false);
		}

		/**
		 * Order matters: the path and table are stored first, then the export is produced, then
		 * the target file is prepared and filled; any false return makes callers show the invalid
		 * directory message.
		 */
		public boolean doWrite(boolean append) {
			if (!AppContext.isWebSkin()) {
				setSelectedFilename(getFileSelected());
				if (!isValidDirectory()){return false;}
			}
			setSelectedB2MFile(getB2MExtSelected());

			char cMarcType = FieldUtils.getMARCType(m_ExpWrec);
			String sB2M = getSelectedB2MFile();
			// Keeps the text after the first dot as the table suffix: "marc.b2m" gives "b2m",
			// "a.b.c" gives "b.c", and a name without a dot gives "".
			int ind = sB2M.indexOf('.');
			if (ind != -1) {
				sB2M = sB2M.substring(ind + 1);
			} else {
				sB2M = "";
			}
			// The export is requested before the target file is checked, so it runs even when file
			// creation then fails.
			String infile = milstdprotocol.doExportRecord(
					m_ExpWrec,
					sB2M,
					cMarcType,
					m_sHoldings,
					m_sExportHold,
					m_sChineseEncode);

			File file;

			try {
				if (AppContext.isWebSkin()) {
					// Replace in web mode deletes the previous temp file so a fresh one is created
					// below; Append keeps adding to the existing one.
					if (tempFile != null && tempFile.exists() && !append) {
						tempFile.delete();
					}

					if (tempFile == null || !tempFile.exists()) {
						tempFile = AppContext.getDownloadHandler().createTempFile("exportedRecords", EXTENSION);
					}

					file = tempFile;
				} else {
					file = new File(getFileSelected());
					// createNewFile leaves an existing file as it is; whether its contents are
					// kept is decided by the append flag when the stream opens.
					file.createNewFile();
				}
			} catch (IOException e) {
				LOG.error("Couldn't create file", e);
				return false;
			}

			// When the accumulated temp file is already over the cap, this record is not written,
			// the warning is shown, and true is still returned, so callers treat it as success.
			if (AppContext.isWebSkin() && tempFile.length() > MAX_FILE_SIZE) {
				im_replaceBtn.setText ( "&Replace");
				im_replaceBtn.setToolTipText(m_String.getString("Replace"));
				displayDialogBox ("<html>Too much records.<br>Please, download already exported ones<br>or replace them with exporting current record</html>");
				return true;
			}

			FileOutputStream writer;
			InputStream in;
			try {
				// append true adds to the end of the file; false truncates it first.
				writer = new FileOutputStream(file, append);
				in = null;
			} catch (FileNotFoundException e) {
			 	LOG.error("File not found exception caught: ", e);
			 	return false;
			}

			try {
				in = ServerByteStream.createByteStream(infile);
			 	byte[] inBytes = new byte[1024];
			 	int bytesRead;
			 	// Copies in 1024-byte chunks until read returns -1 at end of stream.
			 	while ((bytesRead = in.read(inBytes, 0, inBytes.length)) > 0) {
			 		writer.write(inBytes, 0, bytesRead);
			 	}
			 	writer.flush();
			} catch (IOException e) {
				LOG.error("Exception during writing exported records to temporary file", e);
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignore) {}
				}
				try {
					writer.close();
				} catch (IOException ignore) {}
			}

			return true;
		}

		public void setMessage (String msg){
			im_reasonLabel.setText (msg);
		}
	}


	/**
	 * Builds the file name label, the text field and the Browse panel lazily; value is kept in
	 * step with the chooser, but doWrite reads the field's text.
	 */
	private class OutputFileSetting implements ActionListener {
		private File value;
		private JLabel label;
		private JTextField editorFld;
		private JComponent editor;

		public JComponent getLabel() {
			if (label == null) {
				label =
					computil.getJLabelFor("File name:", getEditorField());
			}
			return label;
		}

		public Component getEditor() {
			if (editor == null) {
				editor = new JPanel(new GridBagLayout());
				editor.add(getEditorField(),
						   new iiigbc(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
									  GridBagConstraints.HORIZONTAL));

				JButton btn = computil.getJButton("&Browse");
				btn.addActionListener(this);
				editor.add(btn,
						   new iiigbc(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST,
									  GridBagConstraints.NONE));
			}
			return editor;
		}

		/**
		 * The field's action listener is this object, so pressing Enter in it opens the file
		 * chooser as Browse does.
		 */
		protected Component getEditorField() {
			if (editorFld == null) {
				editorFld = new SierraJTextField(20);
				editorFld.setText(toDisplay());
				editorFld.addActionListener(this);
			}
			return editorFld;
		}

		/**
		 * Text in the field takes priority over value; empty text yields null.
		 */
		public File getValue() {
			if (editorFld != null) {
				String s = editorFld.getText();
				value = s.length() > 0 ? new File(s) : null;
			}
			return value;
		}

		public void setValue( String val) {
			value = new File ( val);
		}

		/**
		 * Prefers the canonical path, keeps the absolute path if that lookup throws, and returns
		 * "" when no value is set.
		 */
		protected String toDisplay() {
			String s = "";
			if (value != null) {
				s = value.getAbsolutePath();
				try {
					s = value.getCanonicalPath();
				}
				catch (IOException ignore) {}
			}
			return s;
		}

		public void actionPerformed(ActionEvent e) {
			File newValue = chooseFile();
			if (newValue != null) {
				value = newValue;
				if (editorFld != null) {
					editorFld.setText(toDisplay());
				}
			}
		}

		/**
		 * Preselects the current value, or else the last chosen directory; returns null on cancel.
		 * When the .exp filter is active, "records" becomes "records.exp".
		 */
		private File chooseFile() {
			File file = value;

			JFileChooser chooser = new SierraJFileChooser();
			FileFilter textFilter = getTextFilter();
			if (textFilter != null) {
				chooser.addChoosableFileFilter(textFilter);
			}

			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle(m_String.getString ("Choose output file"));
			if (file != null) {
				chooser.setSelectedFile(file);
			}
			else if (LAST_DIR != null) {
				chooser.setSelectedFile(LAST_DIR);
			}

			if (chooser.showSaveDialog(m_ExpDialog) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			file = chooser.getSelectedFile();
			LAST_DIR = file.getParentFile();


			if (textFilter != null && chooser.getFileFilter() == textFilter &&

				!file.getName().endsWith(EXTENSION)) {
				file = new File(file.getParent(), file.getName() + EXTENSION);
			}
			return file;
		}

		private FileFilter getTextFilter() {
			// Locks on the class so concurrent first calls create a single shared filter.
			synchronized(getClass()) {
				if (TEXT_FILTER == null) {
					TEXT_FILTER = new FileFilter() {
						public boolean accept(File file) {
							if (file.isDirectory()) {
								return true;
							}
							return  file.getName().endsWith(EXTENSION);
						}
						public String getDescription() {
							return m_String.getString("Export Files (*.exp)");
						}
					};
				}
			}
			return TEXT_FILTER;
		}
	}
}
