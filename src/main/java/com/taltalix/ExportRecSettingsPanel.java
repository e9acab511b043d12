package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Settings panel for the export record options.
 */
public class ExportRecSettingsPanel extends ScrollableIIIPanel implements MilSettingsPanel.Settings {

	private JComboBox m_B2MFileList;
	private JLabel m_B2MFileLabel = new JLabel();
	private Vector m_vComboBoxEl = new Vector();
	private OutputFileSetting m_OutputFile;

	private milstring ms = milstring.getInstance();
	
	private String m_sUserName;

	public ExportRecSettingsPanel(String sUserName) {
		super(new BorderLayout());
		disableVerticalScrollBar(false);
		m_sUserName = sUserName;

		m_B2MFileLabel.setText(ms.getString("Output table:"));

		// setup output file
		m_vComboBoxEl = getB2MTabFilenames();
		m_B2MFileList = new SierraJComboBox(m_vComboBoxEl);
		m_OutputFile = new OutputFileSetting();

	}

	private Vector getB2MTabFilenames() {
		return milstdprotocol.getB2MTabFilenames();
	}
	
	/*
	 * Title of the settings tab.
	 *
	 * @see com.taltalix.MilSettingsPanel.Settings#getSettingsTitle()
	 */
	@Override
	public String getSettingsTitle() {
		return ms.getString("Export Records");
	}

	/*
	 * The settings panel holding the export record options.
	 * 
	 * @see com.taltalix.MilSettingsPanel.Settings#getSettingsPanel()
	 */
	@Override
	public ScrollableIIIPanel getSettingsPanel() {
		// Clears earlier children so repeated calls rebuild the panel instead of adding a second
		// copy.
		removeAll();

		JPanel panel = new JPanel(new stacklayout(5));
		panel.setBorder(BorderFactory.createTitledBorder(ms.getString("Export Record Options")));

		JPanel p = new JPanel(new GridLayout(0, 2));
		// The web skin shows no label, and its editor panel stays empty.
		if(!AppContext.isWebSkin()) p.add(m_OutputFile.getLabel());
		p.add(m_OutputFile.getEditor());
		panel.add(p);

		p = new JPanel(new GridLayout(0, 2));
		p.add(m_B2MFileLabel);
		p.add(m_B2MFileList);
		panel.add(p);
		
		add(panel);

		return this;
	}

	/*
	 * Reads current state of GUI and updates options accordingly. 
	 * 
	 * @see com.taltalix.MilSettingsPanel.Settings#updateOptions(com.taltalix.loginOptions)
	 */
	@Override
	public void updateOptions(loginOptions options) {
		if (m_OutputFile.getValue() != null)
			options.putValue(OptionKey.EXPORT_FILE_NAME, m_OutputFile.getValue());
		else
			options.putValue(OptionKey.EXPORT_FILE_NAME, "");
		// Stores the selected position, not the file name; -1 when nothing is selected.
		options.putValue(OptionKey.B2MTAB_FILE, Integer.toString(m_B2MFileList.getSelectedIndex()));
	}

	/*
	 * Reads the options and updates the GUI accordingly.  
	 * 
	 * @see com.taltalix.MilSettingsPanel.Settings#changeSettings(com.taltalix.loginOptions)
	 */
	@Override
	public void changeSettings(loginOptions options) {
		// A missing or non-numeric value makes parseInt throw; an index beyond the list leaves the
		// selection unchanged.
		int nIndex = Integer.parseInt(options.getValue(OptionKey.B2MTAB_FILE));

		if (m_B2MFileList.getItemCount() > nIndex)
			m_B2MFileList.setSelectedIndex(nIndex);

		m_OutputFile.setValue(options.getValue(OptionKey.EXPORT_FILE_NAME));
		// Refreshes the text field from the new value if the editor was already built.
		m_OutputFile.getEditor(); 		 // Update text field only.
	}

	/*
	 * Nested utility class for selecting the output file.
	 */
	private class OutputFileSetting implements ActionListener {
		private String value; // absolute path and file name of exported file
		private JLabel label;
		private JTextField editorFld;
		private JComponent editor;

		public JComponent getLabel() {
			if (label == null) {
				label = computil.getJLabelFor("File name:", getEditorField()); //$NON-NLS-1$
			}

			return label;
		}

		public Component getEditor() {
			boolean isWebSkin = AppContext.isWebSkin();
			if (editor == null) {
				editor = new JPanel(new GridBagLayout());

				if(!isWebSkin) {
					JButton btn = computil.getJButton("&Browse"); //$NON-NLS-1$
					btn.addActionListener(this);
					editor.add(btn, new iiigbc(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
					editor.add(getEditorField(), new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
				}
			}
			else if(!isWebSkin) {
				String sDisp = toDisplay();
				if(!sDisp.equals(editorFld.getText())) editorFld.setText(sDisp);
			}

			return editor;
		}

		protected Component getEditorField() {
			if (editorFld == null) {
				editorFld = new SierraJTextField(20);
				editorFld.setText(toDisplay());
				editorFld.addActionListener(this);
			}

			return editorFld;
		}

		public String getValue() {
			if (editorFld != null) {
				String s = editorFld.getText();
				if(s.length()>0) {
					// "out" becomes "out.exp".
					if(!s.endsWith(".exp")) s = s.concat(".exp");  // Required file extension
					if(AppContext.isWebSkin()) value = s;
					else {
						File fValue = new File(s);  // Get the absolute path and name
						// A bare name such as "out.exp" resolves against the working directory.
						// "dir/out" gives its absolute path.
						if(fValue.getAbsoluteFile().getParentFile()==null) value = null;
						else value = fValue.getAbsolutePath();
					}
				}
				else value = null;
			}

			return value;
		}

		public void setValue(String val) {
			// An empty string keeps the previous value; null throws.
			if(val.length()>0) value = val;
		}
	
		protected String toDisplay() {
			String s = ""; //$NON-NLS-1$
			if (value != null) {
				// Web skin values are shown as stored, without path resolution.
				if(AppContext.isWebSkin()) return value ;
				s = value;
				File fValue = new File(value);
				try {
					// If the canonical path cannot be resolved, the stored path is shown instead.
					s = fValue.getCanonicalPath();
				} catch (IOException e) {
				}
			}
			return s;
		}

		public void actionPerformed(ActionEvent e) {
			File newValue = chooseFile();
			if (newValue != null) {
				value = newValue.getAbsolutePath();
				if (editorFld != null)
					editorFld.setText(toDisplay());
			}
		}

		/** Prompt to select a file and return a file object representing the choice, or <code>null</code> if the user backed out. */
		private File chooseFile() {
			File file = null;
			if (value != null) {
				file = new File(value);
			}

			JFileChooser chooser = new SierraJFileChooser();
			FileFilter textFilter = getTextFilter();
			if (textFilter != null) {
				chooser.addChoosableFileFilter(textFilter);
			}
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle(ms.getString("Choose output file")); //$NON-NLS-1$

			if (file != null)
				chooser.setSelectedFile(file);
			else if (LAST_DIR != null)
				chooser.setSelectedFile(LAST_DIR);

			if (chooser.showSaveDialog(ExportRecSettingsPanel.this) != JFileChooser.APPROVE_OPTION) {
				return null;
			}

			// 	Remember for next time
			file = chooser.getSelectedFile();
			// Remembered before the extension is added; the directory is unchanged by that step.
			LAST_DIR = file.getParentFile();

			// If the text filter is selected and the user didn't enter a .exp file extension, add one.
			if ((textFilter != null) && (chooser.getFileFilter() == textFilter)) {
				if (!file.getName().endsWith(".exp")) {
					file = new File(file.getParent(), file.getName() + ".exp");
				}
			}

			return file;
		}

		private FileFilter getTextFilter() {
			// Locks the OutputFileSetting class so the shared static filter is created once.
			synchronized (getClass()) {
				if (TEXT_FILTER == null) {
					TEXT_FILTER = new FileFilter() {
						public boolean accept(File file) // From FileFilter
						{
							if (file.isDirectory())
								return true;
							return file.getName().endsWith(".exp"); // give file type
						}

						public String getDescription() { // From FileFilter
							return ms.getString("Export Files (*.exp)"); //$NON-NLS-1$
						}
					};
				}
			}
				
			return TEXT_FILTER;
				
		}
	}
	private static FileFilter TEXT_FILTER;
	private static File LAST_DIR;
}
