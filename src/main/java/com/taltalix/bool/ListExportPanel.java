/*
 * Shows, validates and runs a list export of the records in a review file, writing delimited text
 * either to a local file or, in the web skin, to a temporary download file. Nested setting objects
 * hold the field delimiter, text qualifier, repeat delimiter, maximum field length, line separator
 * and output file; they load from and store to server maps, and the panel builds the settings form
 * from them. A saved export is snapshotted by getCurrentValues and restored by updateValues. The
 * process method tries a paged, threaded citation-based export first and falls back to the
 * server-side lister when paid info, a filtered field or an exception rules that path out. Both
 * paths append their output to the chosen file in chunks.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.FieldSpecList;
import com.taltalix.MoneyFormatter;
import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraJTextField;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.fixflds;
import com.taltalix.fldspecpopmodel;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiinumberfield;
import com.taltalix.iiitextfield;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.milmsgbox;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.ServerByteStream;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordFieldId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.spfld;
import com.taltalix.util.DateUtil;
import com.taltalix.varflds;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Listens for the radio buttons of the delimiter chooser dialog, which this panel builds once and
 * reuses for all three delimiter settings.
 */
public class ListExportPanel extends ListRecordsPanel implements ItemListener {
	private static Logger logger = Logger.getLogger(ListExportPanel.class);
	private static envvariables envvar = new envvariables();
	/**
	 * Date format read once from the environment variables; _toDisplay uses it for date and
	 * date-time columns.
	 */
	private static String DATEFMT = envvar.getDateFmt();
	private Setting m_fieldDelimiter;

	private Setting m_textQualifier;

	private Setting m_repeatDelimiter;

	private Setting m_fieldLength;

	private Setting m_lineSeparator;

	private OutputFileSetting m_outputFile;

	/**
	 * Built lazily by getDelimiterChooser and then reused, so its radio buttons and fields are
	 * shared by every delimiter setting on this panel.
	 */
	private Container m_delimiterChooser;

	private JRadioButton m_controlBtn, m_asciiBtn, m_noneBtn;

	private iiinumberfield m_controlFld;

	private iiitextfield m_asciiFld;
	
	private boolsavelistexpnamepanel m_ListExpNamePanel;
	private iiidialog m_ListNameDialog;
	
	/**
	 * Marks an explicit "none" choice; toRaw and toDisplay treat this char as empty, while
	 * toServer still sends it so it survives a server round trip.
	 */
	public static final char NONE_DELIMITER = (char) 14;
	
	/**
	 * Both flags are written by the export worker thread and by the calling thread in process, and
	 * are reset to false before each threaded run.
	 */
	private boolean m_bFailed = false;
	private boolean m_bCancelled = false;
	
	/**
	 * Temporary file that receives the export in the web skin; process creates it before the
	 * worker starts, and SWNewOutputStream creates it lazily if it is still null.
	 */
	private File m_ajaxTempFile = null;

	/**
	 * Shared by all instances and created at most once, under a lock, by
	 * OutputFileSetting.getTextFilter.
	 */
	private static FileFilter TEXT_FILTER;

	/**
	 * Parent directory of the last file picked in any output file chooser; used as the starting
	 * directory when no file is preselected.
	 */
	private static File LAST_DIR;

	public ListExportPanel(boolfile bfile) {
		super(bfile);
	}
	
	public ListExportPanel(boollistexpinfo listInfo){
		super(listInfo);
	}
	
	public ListExportPanel(boolfile bfile, boollistexpinfo listInfo){
		super(bfile, listInfo);
	}
	/**
	 * Turns the review file's stored export definition into a key/value map, or returns an empty
	 * map when the file has none. Entries are separated by "!" and each key is separated from its
	 * value by ":". A doubled separator stands for a literal one: "b::y" becomes "b:{colon}y",
	 * which splits into key b with value ":y". Only the first value after the key is kept, which
	 * is why literal colons must be escaped before splitting.
	 */
	protected Map<String, String> getServerInfo(boolfile bfile) {
                String sListExportSpec = null;
                Optional<ReviewFile> ifReviewFile = ReviewFileServiceMethods.fileForId(bfile.getIndex());
                if(ifReviewFile.isPresent()){
                    sListExportSpec = ifReviewFile.get().exportDefinition().orNull();
                }
		if(sListExportSpec == null){
			return Collections.emptyMap();
		} else {
			
			// escape doubled separators so they survive the split below
			sListExportSpec = sListExportSpec.replaceAll("::", ":\\{colon\\}").replaceAll("!!", "!\\{exclaim\\}");
			// A value that starts with "!" followed by three digits or "?" would otherwise be cut
			// at the "!"; for example "x:!012" becomes "x:{exclaim}012" and yields value "!012".
			sListExportSpec = sListExportSpec.replaceAll(":!([0-9?]{3})", ":\\{exclaim\\}$1");
			String[] aSpecs = sListExportSpec.split("!");
			Map<String, String> hMap = new HashMap<String, String>();
			for (String aSpec : aSpecs) {
				// Pieces without a ":" give a one-element array and are dropped; the placeholders
				// are turned back into ":" and "!" only after both splits.
				String[] aValues = aSpec.split(":");
				if (aValues.length > 1) {
					hMap.put(aValues[0], aValues[1].replaceAll("\\{colon\\}", ":").replaceAll("\\{exclaim\\}", "!"));
				}
			}
			
			// The lister spec key is always present in a non-empty result, with an empty value.
			hMap.put("listerspec","");
			return hMap;
		}
	}
	
	protected Component createLabel(boolfile file) {
		RecordType rectype = file.getRecordType();
		String rectypeDisplay = rectype != null ? rectype.getDisplay() : "";
		return computil
				.getJLabel(milstring.getInstance().format("Export %0 Information", rectypeDisplay));
	}

	protected JLabel createTableLabel() {
		return computil.getJLabel("&Fields to be exported");
	}

	/**
	 * Each overload builds the same five settings in the same order, plus the output file setting
	 * only when the base class enables it; m_outputFile otherwise stays null, which
	 * createSettingsPanel and setEditable check before use.
	 */
	protected List<Setting> createSettings(boolfile bfile) {
		List<Setting> list = Lists.newArrayList();
		list.add(m_fieldDelimiter = new FieldDelimiter());
		list.add(m_textQualifier = new TextQualifier());
		
		list.add(m_repeatDelimiter = new RepeatDelimiter());
		list.add(m_fieldLength = new FieldLength());
		
		list.add(m_lineSeparator = new LineSeparator());
		
		if (super.isOutputFileEnabled())
			list.add(m_outputFile = new OutputFileSetting());

		return list;
	}
	protected List<Setting> createSettings(Object listInfo){
		List<Setting> list = Lists.newArrayList();
		list.add(m_fieldDelimiter = new FieldDelimiter());
		list.add(m_textQualifier = new TextQualifier());
		
		list.add(m_repeatDelimiter = new RepeatDelimiter());
		list.add(m_fieldLength = new FieldLength());		
		list.add(m_lineSeparator = new LineSeparator());
		if (super.isOutputFileEnabled())
			list.add(m_outputFile = new OutputFileSetting());
		return list;
	}
	
	protected List<Setting> createSettings(boolfile bfile, Object listInfo) {
		List<Setting> list = Lists.newArrayList();
		list.add(m_fieldDelimiter = new FieldDelimiter());
		list.add(m_textQualifier = new TextQualifier());
		
		list.add(m_repeatDelimiter = new RepeatDelimiter());
		list.add(m_fieldLength = new FieldLength());		
		list.add(m_lineSeparator = new LineSeparator());
		if (super.isOutputFileEnabled())
			list.add(m_outputFile = new OutputFileSetting());
		return list;
	}


	
	/**
	 * Snapshots the panel into a new boollistexp by walking the base class's setting list and
	 * dispatching on each setting's type. Delimiter settings are copied into fresh setting
	 * objects; the Delimiter value object itself is shared, and Delimiter has no mutators in this
	 * class. The field spec list and any paid info are also captured, so save can store the result
	 * without touching the live panel.
	 */
	protected boollistexp getCurrentValues(){
		boollistexp list = new boollistexp();

		List<Setting> m_settings = super.getSettings();
		for (Iterator<Setting> i = m_settings.iterator(); i.hasNext();) {
			Setting setting = i.next();

			if (setting instanceof ListExportPanel.FieldDelimiter) {
				ListExportPanel.FieldDelimiter fd = (ListExportPanel.FieldDelimiter) setting;
				FieldDelimiter nfd = new FieldDelimiter();
				nfd.setValue(fd.getValue());
				list.setFieldDelimiter(nfd);
			} else if (setting instanceof ListExportPanel.TextQualifier) {
				ListExportPanel.TextQualifier tq = (ListExportPanel.TextQualifier) setting;
				TextQualifier ntq = new TextQualifier();
				ntq.setValue(tq.getValue());
				list.setTextQualifier(ntq);
			} else if (setting instanceof ListExportPanel.RepeatDelimiter) {
				ListExportPanel.RepeatDelimiter rd = (ListExportPanel.RepeatDelimiter) setting;
				RepeatDelimiter nrd = new RepeatDelimiter();
				nrd.setValue(rd.getValue());
				list.setRepeatDelimiter(nrd);
			} else if (setting instanceof ListExportPanel.FieldLength) {
				ListExportPanel.FieldLength fl = (ListExportPanel.FieldLength) setting;
				list.setFieldLength(fl.getValue());
			} 
			if (setting instanceof ListExportPanel.LineSeparator) {
				ListExportPanel.LineSeparator ls = (ListExportPanel.LineSeparator) setting;
				list.setLineSeparator(ls.getValue());
			}  
			if (setting instanceof ListExportPanel.OutputFileSetting) {
			ListExportPanel.OutputFileSetting os = (ListExportPanel.OutputFileSetting) setting;
				list.setOutputFile(os.getValue());
			}

		}
		
		// The field list is stored in its protocol string form; updateValues passes the same
		// string back to updateFieldSpec.
		list.setFieldSpecListValue(super.getFieldSpecList().getMilprotoString());
		
		if (super.getPaidInfoToBeStored()!= null) {
			list.setPaidInfo(super.getPaidInfoToBeStored());
		}
		
		return list;
	}
	
    protected void updateValues(boollistexp list) {
		List<Setting> m_settings = super.getSettings();
		for (Iterator<Setting> i = m_settings.iterator(); i.hasNext();) {
			Setting setting = i.next();

			if (setting instanceof ListExportPanel.FieldDelimiter) {
				ListExportPanel.FieldDelimiter fd = (ListExportPanel.FieldDelimiter) setting;
				if (list.getFieldDelimiter() == null)
					fd.setValue(null);
				else if (list.getFieldDelimiter().getValue() == null)
					fd.setValue(null);
				else
					fd.setValue(list.getFieldDelimiter().getValue());
			} else if (setting instanceof ListExportPanel.TextQualifier) {
				ListExportPanel.TextQualifier tq = (ListExportPanel.TextQualifier) setting;
				if (list.getTextQualifier() == null)
					tq.setValue(null);
				else if (list.getTextQualifier().getValue() == null)
					tq.setValue(null);
				else
					tq.setValue(list.getTextQualifier().getValue());
			} else if (setting instanceof ListExportPanel.RepeatDelimiter) {
				ListExportPanel.RepeatDelimiter rd = (ListExportPanel.RepeatDelimiter) setting;
				if (list.getRepeatDelimiter() == null)
					rd.setValue(null);
				else if (list.getRepeatDelimiter().getValue() == null)
					rd.setValue(null);
				else
					rd.setValue(list.getRepeatDelimiter().getValue());
			} else if (setting instanceof ListExportPanel.FieldLength) {
				ListExportPanel.FieldLength fl = (ListExportPanel.FieldLength) setting;
				fl.update(list.getFieldLength());
			} else if (setting instanceof ListExportPanel.LineSeparator) {
				// the line separator is not restored
			} else if (setting instanceof ListExportPanel.OutputFileSetting) {
				// The output file is not part of a saved export, so its text box is emptied rather
				// than filled in.
				ListExportPanel.OutputFileSetting os = (ListExportPanel.OutputFileSetting) setting;
				JTextField field = (JTextField) os.getEditorField();
				field.setText("");
			}
		}
		
		// The field spec is replaced only when the saved export carries one; otherwise the current
		// field table is kept.
		if (list.getFieldSpecListValue() != null) {
			super.updateFieldSpec(list.getFieldSpecListValue());
		}
		
		// Without paid info the paid limit is switched off, so a previously loaded limit does not
		// carry over to this export.
		if (list.getPaidInfo() != null) {
			super.parsePaidInfo(list.getPaidInfo());
			super.updatePaidTextArea();
		} else {
			super.setIsLimitPaid(false);
			super.updatePaidTextArea();
		}
	}
	
	
	protected Component createLabel(RecordType rectype) {
		return null;
	}

	/**
	 * Lays out the editor buttons in a left column and their value labels in a right column, one
	 * row per setting in the same order so that each label lines up with its button. The line
	 * separator has no editor or label and is left out.
	 */
	protected Component createSettingsPanel() {
		JPanel left = new JPanel(new GridLayout(0, 1));
		left.add(m_fieldDelimiter.getEditor());
		left.add(m_textQualifier.getEditor());
		
		left.add(m_repeatDelimiter.getEditor());
		left.add(m_fieldLength.getEditor());
		
		// The 10-pixel left inset separates each value label from its button; the field length
		// label already sets this border in its own getLabel.
		JPanel right = new JPanel(new GridLayout(0, 1));
		Border border = BorderFactory.createEmptyBorder(0, 10, 0, 0);
		JComponent c = m_fieldDelimiter.getLabel();
		c.setBorder(border);
		right.add(c);
		c = m_textQualifier.getLabel();
		c.setBorder(border);
		right.add(c);
		
		c = m_repeatDelimiter.getLabel();
		c.setBorder(border);
		right.add(c);
		right.add(m_fieldLength.getLabel());
		
		JPanel p = new JPanel(new BorderLayout());
		// Only the side of the label column changes with orientation; the buttons always fill the
		// center.
		if (computil.getDefaultComponentOrientation().isLeftToRight()) {
			p.add(left, BorderLayout.CENTER);
			p.add(right, BorderLayout.EAST);
		} else {
			p.add(left, BorderLayout.CENTER);
			p.add(right, BorderLayout.WEST);
		}

		// the output file field is not shown in the web skin
		if (super.isOutputFileEnabled() && m_outputFile != null && !AppContext.isWebSkin()) {
			JPanel bottom = new JPanel(new GridBagLayout());
			bottom.add(m_outputFile.getLabel(), 
					new iiigbc(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE));
			bottom.add(m_outputFile.getEditor(), 
					new iiigbc(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			p.add(bottom, BorderLayout.SOUTH);
		}

		return p;
	}

	protected String getDialogTitle() {
		return "Export Format";
	}
	
	/**
	 * Runs only the base class checks, with this panel as the dialog parent, and skips the output
	 * file checks below.
	 */
	public boolean validateNonFileSettings(Component parent) {
		return super.validateSettings(this);
	}

	/**
	 * After the base checks, requires a usable local output file: one must be named, an existing
	 * file must be writable, and a new file must be creatable. Each failure shows a message and
	 * returns false. When this panel is visible it becomes the parent of those messages instead of
	 * the given component.
	 */
	public boolean validateSettings(Component parent) {
		if (this.isVisible()) {
			parent = this;
		}

		boolean b = super.validateSettings(parent);
		if (b) {
			// The web skin writes into a temporary download file, so no local file is required.
			if (AppContext.isWebSkin()) return true;
			milstring ms = milstring.getInstance();
			File outfile = m_outputFile.getValue();
			if (outfile == null) {
				milmsgbox errDlg = new milmsgbox();
				errDlg.addMessage(ms.getString("No file selected."));
				errDlg.showDialog(parent);
				b = false;
			} else if (outfile.exists()) {
				if (!outfile.canWrite()) {
					milmsgbox errDlg = new milmsgbox();
					errDlg.addMessage(ms.getString("Cannot write to selected file."));
					errDlg.addMessage(ms.getString("Please choose another file."));
					errDlg.showDialog(parent);
					b = false;
				}
			} else {
				// The file is created here, during validation, so that a path that cannot be
				// created is reported before any export work starts.
				boolean created = false;
				try {
					created = outfile.createNewFile();
				} catch (IOException e) {
					// do nothing
				}

				if (!created) {
					milmsgbox errDlg = new milmsgbox();
					errDlg.addMessage(ms.getString("Couldn't create selected file."));
					errDlg.addMessage(ms.getString("Please choose another file."));
					errDlg.showDialog(parent);
					b = false;
				}
			}
		}
		return b;
	}
	
	/**
	 * Editors are null-checked because the line separator has no editor and the output file
	 * setting may not exist.
	 */
	public void setEditable(boolean bEditable) {
		if (m_fieldDelimiter.getEditor() != null) m_fieldDelimiter.getEditor().setEnabled(bEditable);
		if (m_textQualifier.getEditor() != null) m_textQualifier.getEditor().setEnabled(bEditable);
		
		if (m_repeatDelimiter.getEditor() != null) m_repeatDelimiter.getEditor().setEnabled(bEditable);
		if (m_fieldLength.getEditor() != null) m_fieldLength.getEditor().setEnabled(bEditable);
		
		if (m_lineSeparator.getEditor() != null) m_lineSeparator.getEditor().setEnabled(bEditable);
		if (m_outputFile != null && m_outputFile.getEditor() != null) m_outputFile.getEditor().setEnabled(bEditable);
		
		 if (super.getFieldSpecTableModel() != null) super.getFieldSpecTableModel().setEditable(bEditable); 
		
		super.setButtonsEnabled(bEditable);
	}
	
	/**
	 * Starts saving the current settings as a named export. It snapshots the values, loads the
	 * list of saved exports (null means the server call failed), checks the capacity, and then
	 * opens a name dialog. The dialog's callback calls startSave with the chosen name.
	 */
	public void save() {
		boollistexp list = getCurrentValues();
		
		boolbuildlistexpinfo buildListInfo = new boolbuildlistexpinfo();
		List listInfoList = buildListInfo.getListExpInfoList();
		if (listInfoList == null) {
			showErrorMessage("Error getting exports from server.");
			return;
		}
		
		// The capacity check runs after the export list has loaded successfully and before any
		// dialog is shown.
		if (!okayToSave()) return;
		
		// The export starts with an empty name; the name panel supplies the real one.
		boollistexpinfo updatedListInfo = new boollistexpinfo("", list); 
		m_ListExpNamePanel = new boolsavelistexpnamepanel("", updatedListInfo, listInfoList, new iboolsavecommand() {
			
			public void saveAction(String chosenName, boollistexpinfo listInfo, List lListInfo) {
				startSave(chosenName, listInfo, lListInfo);
			}

			public void closeDialog() {
				closeListNameDialog();				
			}
		});
		// closeListNameDialog needs both m_ListExpNamePanel and m_ListNameDialog to be set, which
		// holds from here until the dialog is closed.
		m_ListExpNamePanel.startPanel();
		m_ListExpNamePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		m_ListNameDialog = new iiidialog(
			m_ListExpNamePanel, JOptionPane.getFrameForComponent(this),
			milstring.getInstance().getString("Enter Export Name For Saving"), true);
		m_ListNameDialog.pack();
		m_ListNameDialog.show();
	}
	
    /**
     * Validates the chosen name, compares it with the existing exports and asks for confirmation.
     * A template with the same name can only be overwritten with full template authorization. A
     * matching name changes the prompt to a replace question, and the search stops at the first
     * match.
     */
    private void startSave(String name, boollistexpinfo sInfo, List<boollistexpinfo> lListInfo) {
        
		name = name.trim();
		if ((name == null) || (name.length() == 0)) {
			showErrorMessage("No list to save to.");
			return;
		}
		
      	milstring ms = milstring.getInstance();
        String mesg = ms.format("Save Export '%0'?", name);
        
        Iterator<boollistexpinfo> iter = lListInfo.iterator();
        while (iter.hasNext()) {
        	boollistexpinfo info = iter.next();
        	if (name.equals(info.getName())) {
        		if (info.isTemplate() && !boolmanagerPanel.hasFullTemplateAuthorization()) {
        			showErrorMessage("A template with this name already exists.  You are not authorized to overwrite this template.");
        			return;
        		}
        		
        		mesg = ms.format("The export '%0' already exists.  Do you want to replace the existing export?", name);
        		break;
        	}
        }

        // Any answer other than Yes leaves the name dialog open so that another name can be
        // chosen.
        int respond = JOptionPane.showConfirmDialog(ListExportPanel.this, mesg, ms.getString("Confirm Saving"),
				JOptionPane.YES_NO_OPTION);
        if (respond != JOptionPane.YES_OPTION) return;

        // The name dialog is disposed before the save runs, so any error message from the save
        // appears without it.
        closeListNameDialog();

        startSaveList(name, sInfo); 
    }

	/**
	 * Writes the export under the given name and shows an error if the save reports failure.
	 */
	private void startSaveList(String name, boollistexpinfo listInfo) {
		boolbuildlistexpinfo buildListInfo = new boolbuildlistexpinfo();
		boolean saved = buildListInfo.saveListExpToFile(name, listInfo);
		
		if (!saved) {
			showErrorMessage("Error saving list to file"); 
			return;
		}
	}
	
	/**
	 * Refuses to save when the count or limit cannot be read (a count of -1 or a maximum below 1),
	 * or when one more export would exceed the limit.
	 */
	private boolean okayToSave() {
		boolbuildlistexpinfo buildListInfo = new boolbuildlistexpinfo();
		int count = buildListInfo.getNumberOfListExpInFile();
		if (count == -1) {
			showErrorMessage("Error getting the amount of lists.");
			return false;
		}
		
		int max = buildListInfo.getMaxListExpInFile();
		if (max < 1) {
			showErrorMessage("Error getting the MAX number of lists.");
			return false;
		}
		
		// For example, with a count of 50 and a maximum of 50, 51 > 50, so the save is refused
		// with the maximum shown in the message.
		if (count + 1 > max) {
			showErrorMessage("Can not store over the maximum number(%0) of lists!", 
				new Object[] {String.valueOf(max)});
			return false;
		}
		
		return true;
	}
	
	/**
	 * Releases the name dialog and its panel and clears both fields; called from startSave after a
	 * Yes and from the panel's own close callback.
	 */
	private void closeListNameDialog() {
		m_ListNameDialog.dispose();
		m_ListNameDialog = null;

		m_ListExpNamePanel.removeAll();
		m_ListExpNamePanel.prepareForGc();
		m_ListExpNamePanel = null;
	}
	
	private void showErrorMessage(String msg) {
		showErrorMessage(msg, null);
	}
	
	/**
	 * With args the message is formatted with %0-style placeholders; without them it is only
	 * looked up as a string.
	 */
	private void showErrorMessage(String msg, Object[] args) {
		milstring ms = milstring.getInstance();
		String message = (args != null ? ms.format(msg, args) : ms.getString(msg));
		JOptionPane.showMessageDialog(
			this, message, ms.getString("Error Message"),
				JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Runs the export for a review file. It marks the file as "List" while it works, records the
	 * export settings with the manager, and decides whether the threaded citation export can be
	 * used. That path is skipped when paid info is set, when any selected field is filtered, or
	 * when the "dslister" flag is off. The worker pages through the file's record keys, builds one
	 * delimited line per record, and appends each page to the output. If the worker fails, or the
	 * fast path was not eligible, the server-side lister runs instead.
	 */
	@Override
	protected void process(boolfile bfile, final boolmanagerPanel manager) {

		// The status in effect before the export, restored by whichever path finishes the export.
		final String sSvStatus = bfile.getStatus();

		bfile.setStatus("List");
		bfile.fireChange();
		// The manager is given the server string of the current settings before either export path
		// runs.
		boolmanagerPanel.getBoolManager().setListExportInfo(
						  bfile.getIndex(), getServerString());
		
		boolean bCanDsList = true;
		final FieldSpecList fieldSpecs = getFieldSpecList();
		final boollistexp listexp = getCurrentValues();
		// paid info is only handled by the old style lister
		if (listexp.getPaidInfo() != null) {
			bCanDsList = false;
		}
		logger.info("FieldSpecs = " + fieldSpecs);
		for (int i = 0; i < fieldSpecs.getSize(); i++) {
			String sField = fieldSpecs.getFieldAt(i);
			String sFieldRectype = fieldSpecs.getRectypeAt(i);
			// A single filtered field is enough to rule out the fast path.
			if (fldspecpopmodel.isFiltered(sField, sFieldRectype, 10)) {
				bCanDsList = false;
				break;
			}
		}
		// The flag defaults to true when it is not configured.
		boolean dsl = EOFactory.getEOBoolean("dslister", true);

		
		if (dsl  && bCanDsList) {
			
			// Reset before the worker starts, because the code after showDialog reads them to
			// decide what happens next.
			m_bFinished = false;
			m_bFailed = false;
			m_bCancelled = false;
			Runnable newLister = new Runnable() {
				@Override
				public void run() {
				// Any exception inside the worker only sets m_bFailed, which is what triggers the
				// fallback to the server-side lister.
				try {
					
					// Records one type per column by position: 12, 14 or 8 for the types that
					// _toDisplay formats specially, -1 for everything else.
					final List<Integer> lDataType = new ArrayList<Integer>();
					FieldSpecList fieldSpecs = getFieldSpecList();
					String sRectype = bfile.getRecordType().getIdentifier();
					// The selector starts with the file's record type identifier and lists the
					// fields separated by ":", each prefixed with "^" plus its own record type
					// when that differs from the file's. For example, with record type i and
					// fields b (same type) and t (type b), the result is "ib:^bt".
					StringBuilder sSelectorBuf = new StringBuilder(sRectype);
					boolean bFirst = true;
					
					ItemCallNumberHandler callNumberHandler = new ItemCallNumberHandler(sRectype, listexp, lDataType);
					BibLocationsHandler bibLocsHandler = new BibLocationsHandler(sRectype);

					// Column position i is also the field code the citation response returns,
					// which is why codes are parsed as integers and used to index lDataType.
					for (int i = 0; i < fieldSpecs.getSize(); i++) {
						if (!bFirst) {
							sSelectorBuf.append(":");
						}
						String sField = fieldSpecs.getFieldAt(i);
						String sFieldRectype = fieldSpecs.getRectypeAt(i);

						// remember which columns hold date/time/money values
						if (fixflds.getDataType(sField) == 12) {
							lDataType.add(i, 12);
						} else if (fixflds.getDataType(sField) == 14) {
							lDataType.add(i, 14);
						} else if (fixflds.getDataType(sField) == 8) {
							lDataType.add(i, 8);	
						} else {
							lDataType.add(i, -1);
						}
						// maps to a different rectype
						if (!sFieldRectype.equals(sRectype)) {
							sSelectorBuf.append("^" + sFieldRectype);
						}
						sSelectorBuf.append(sField);
						bFirst = false;
						
						// The handlers note the positions of the call number and locations
						// columns; those positions drive the selector rewrites and the per-record
						// merging below.
						callNumberHandler.checkCallNoCode(sFieldRectype, sField, i);
						bibLocsHandler.checkLocationsCode(sFieldRectype, sField, i);
					}

					List<String> output = new ArrayList<String>();
					// Record keys are requested 1000 at a time, and each page is written out
					// before the next is fetched.
					int PAGE_SIZE = 1000;
					String sSelector = sSelectorBuf.toString();
					// The call number handler may append a parent call number field, and the
					// locations handler may rename the locations field, so the selector must be
					// final before the first fetch.
					sSelector = callNumberHandler.checkNaddBibCallNo(sSelector, fieldSpecs);
					sSelector = bibLocsHandler.checkNReplace(sSelector);
					
					logger.info("Field = " + fieldSpecs + "->" + sSelector);
					// The header goes into the first page's output only.
					output.add(_getHeader(fieldSpecs, listexp));
					int i = 0;
					
					// The loop ends on an empty page of keys or when m_bCancelled is set, which is
					// checked once per page.
					while (true && !m_bCancelled) {
						Collection<RecordKey> keys = boolmanagerPanel.getBoolManager().getRecordKeys(bfile.getIndex(), i, PAGE_SIZE);
						
						if (keys.isEmpty()) break;
						
						// One citation is returned per record key, and its fields and grouped
						// child citations carry the selected values.
						CitationResponse response = BeanLoader.getRecordProfileManager().getCitationsBySelector(keys, sSelector);
						
						for (Citation entry : response.getEntries()) {
							StringBuilder sb = new StringBuilder();
							
							// Values are keyed by column index as a string. The map is sorted as
							// text ("10" before "2"), so the output loop below looks columns up by
							// index rather than iterating the map.
							Map<String, String> hMap = new TreeMap<String, String>();
							// Resets and, for bib exports, captures the record's own call number
							// before its children are read.
							callNumberHandler.getParentCallNumber(entry);
							
							for (CitationGroup group : entry.getGroups()) {
							
							    Collection<Citation> children = group.getCitations();

								for (Citation child: children) {
									// The per-child flag must be cleared before each child's
									// fields are read, because fillItemCallNumber checks it after
									// them.
									callNumberHandler.resetItemHasCallnumberFlag();
									Collection<Field> fields = child.getFields();
									for (Field field : fields) {
										String sCode = field.getCode();
										String sCurrent = hMap.get(sCode);
										
										// Returns false for a bib child field whose code lies
										// beyond the selected columns, such as the added parent
										// call number column, so that value is kept only inside
										// the handler.
										if (!callNumberHandler.checkChildData(child, field, sCode) ) 
											continue;
										
										// Locations values are merged into one quoted list instead
										// of being joined with the repeat delimiter.
										if (sCode.equals(Integer.toString(bibLocsHandler.bib_locs_code))) {
											bibLocsHandler.processBibLocs(sCurrent, sCode, hMap, field);	
										}
										else if (sCurrent != null) {
											// A second value for the same column is appended after
											// the repeat delimiter, so repeated fields share one
											// cell.
											hMap.put(sCode, sCurrent + listexp.getRepeatDelimiter().getValue().toRaw()
												+ _toDisplay(listexp, field.getData(), lDataType.get(Integer.parseInt(sCode))));
										}
										else { 
											
											hMap.put(sCode, _toDisplay(listexp, field.getData(), lDataType.get(Integer.parseInt(sCode))));
										}
									}
									
									// For an item child that had no call number of its own, the
									// parent's call number is used instead.
									callNumberHandler.fillItemCallNumber(child, hMap);
								}
								
							}
						    Collection<Field> fields = entry.getFields();
						    String sCurrent;
				            	// Cleared once per record, before the record's own fields are
				            	// read.
				            	callNumberHandler.resetItemHasCallnumberFlagItemFile();
							   for (Field field : fields) {
								String sCode = field.getCode();
								sCurrent = hMap.get(sCode);
							
	                            int code = Integer.parseInt(sCode);
	                            // Codes beyond the selected columns are skipped, which keeps the
	                            // added parent call number column out of the row.
	                            if (code >= lDataType.size()) continue; 
	
								if (sCode.equals(Integer.toString(bibLocsHandler.bib_locs_code))) {
									bibLocsHandler.processBibLocs(sCurrent, sCode, hMap, field);	
					
								}
								else if (sCurrent != null) {
									hMap.put(sCode, sCurrent + listexp.getRepeatDelimiter().getValue().toRaw() + _toDisplay(listexp, field.getData(), lDataType.get(Integer.parseInt(sCode))));
								} 
								else { 
										hMap.put(sCode, _toDisplay(listexp, field.getData(), lDataType.get(Integer.parseInt(sCode))));
								}
								// Notes whether an item record supplied its own call number, so
								// fillBibCallNumber leaves that column alone.
								callNumberHandler.checkItemFileHasItemCallNumber(code);
							}
							//parent call no
										
							callNumberHandler.fillBibCallNumber(hMap);
						    // put in the blanks
							for (int j = 0; j < fieldSpecs.getSize(); j++) {
								// Columns that got no value still get a cell, so every row has the
								// same number of delimited cells; typed columns get a date
								// placeholder instead of an empty string.
								if (!hMap.containsKey(String.valueOf(j))) {
									hMap.put(String.valueOf(j), _toDisplay(listexp, "", lDataType.get(j)));
								}
							}
							bFirst = true;
							// Cells are emitted in index order 0, 1, 2 … and the count comes from
							// the map's size, so the blank-filling above has to run first.
							for (int j = 0; j < hMap.size(); j++) {
								if (!bFirst) sb.append(listexp.getFieldDelimiter().getValue().toRaw());
								String data = hMap.get(String.valueOf(j));
								sb.append(data); bFirst = false;
							}
							output.add(sb.toString());
						}
						// Each page is appended to the output file, and the list is then replaced
						// so lines are not written twice.
						handleOutput(output);
						output = new ArrayList<String>();
						i += PAGE_SIZE;
					}
					// On normal completion the saved status is restored and the file is released
					// before m_bFinished is set.
					bfile.setStatus(sSvStatus);
					bfile.fireChange();
					bfile.unbusy(ListExportPanel.this);
					m_bFinished = true;
				} catch (Exception e) {
					//exception, fall back to the old style lister
					System.out.println("failing back to old style lister");
					// A failure leaves m_bFinished false, which sends the web skin down the
					// server-side lister path below.
					m_bFailed = true;
				}
				// In the web skin the download handler is told that the file is ready on the event
				// thread; if the worker did not finish, the worker thread itself starts the
				// server-side lister.
				if (AppContext.isWebSkin()) {
					if (m_bFinished) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								AppContext.getDownloadHandler().preparationCompleted();
							}
						});
					} else {
						processOldStyleLister(bfile, manager, sSvStatus);
					}
				} else if (m_ProcessingDlg != null) {
					// On the desktop the processing dialog is hidden on the event thread once the
					// worker ends, whether it succeeded or failed.
					final milmsgbox dlg = m_ProcessingDlg;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							dlg.setVisible(false);
						}
					});
				}
			}
			};
			if (AppContext.isWebSkin()) {
				try {
					// The temporary file is created before the worker starts, so SWNewOutputStream
					// finds it and all pages go into the file that is later handed to the download
					// handler.
					m_ajaxTempFile = File.createTempFile("export", "txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!AppContext.isWebSkin()) {
				// The dialog's Cancel button is the only way to stop a desktop export; the
				// worker's loop reads m_bCancelled.
				m_ProcessingDlg = new milmsgbox("Exporting", milmsgbox.MENU_DIALOG);
				milstring ms = milstring.getInstance();
				m_ProcessingDlg.addMessage(ms.getString("Exporting records"));
				m_ProcessingDlg.addMessage(ms.getString("Press Cancel to stop exporting."));
			}
			Thread newListerThread = new Thread(newLister);
			newListerThread.start();
			if (!AppContext.isWebSkin()) {
				// The flags below are read once showDialog returns.
				m_ProcessingDlg.showDialog(this);
			}
			
			// A worker that has not failed by now keeps the export; only a failure seen at this
			// point falls through to the server-side lister.
			if (! m_bFailed) {
				if (AppContext.isWebSkin()) {
					if (!m_bCancelled) {
						AppContext.reloadPage();
						AppContext.getDownloadHandler().preparationStarted(this, true, "Exporting records", "export", "txt", null, m_ajaxTempFile, true);
					}
				}
				else {
					// Setting the flag makes a worker that is still running stop at its next page
					// check, for example after Cancel was pressed.
					m_bCancelled = true;
				}
				return;
			}
			
		
		} else {
			logger.info("bCanDsList = " + bCanDsList);
		}
		processOldStyleLister(bfile, manager, sSvStatus);
	}
			/**
			 * Runs the export through the server-side lister. A missing response, or one whose
			 * status is not "ok", shows the server's message (or an empty one) and restores the
			 * file's status. On success it shows all files, opens the processing dialog through
			 * showProcessingDialog, and then restores the status.
			 */
			protected void processOldStyleLister(boolfile bfile,
					boolmanagerPanel manager, String sSvStatus) {
				setExport(true);
				// Export mode is switched on before the run request so that output from the
				// processing dialog goes through this panel's handleOutput methods.
				Map response = milstdprotocol.listExportRun(bfile);
				if (response == null || !response.containsKey("status") || !response.get("status").equals("ok")) {
					String sMessage = "";
					if (response != null) {
						sMessage = (String) response.get("message");
						if (sMessage == null) {
							sMessage = "";
						}
					}
					milmsgbox dlg = new milmsgbox("Failed to Export Records");
					dlg.addMessage(sMessage);
					dlg.showDialog(manager);
					bfile.setStatus(sSvStatus);
					bfile.fireChange();
					bfile.unbusy(manager);
					return;
				}
				System.out.println("back to old style lister");
				manager.showAllFiles(bfile);
				m_ProcessingDlg = new milmsgbox("Exporting", milmsgbox.MENU_DIALOG);
				milstring ms = milstring.getInstance();
				m_ProcessingDlg.addMessage(ms.getString("Exporting records"));
				m_ProcessingDlg.addMessage(ms.getString("Press Cancel to stop exporting."));
				showProcessingDialog(manager);
				bfile.setStatus(sSvStatus);
				bfile.fireChange();
				bfile.unbusy(this);
			}
			/**
			 * After the base dialog finishes, a finished web skin export closes the current
			 * download preparation, reloads the page and starts a new preparation for the same
			 * temporary file.
			 */
			@Override
			protected final void showProcessingDialog(final boolmanagerPanel manager) {
				super.showProcessingDialog(manager);
				if (m_bFinished && AppContext.isWebSkin()) {
					AppContext.getDownloadHandler().preparationCompleted();
					AppContext.reloadPage();
					AppContext.getDownloadHandler().preparationStarted(this, true, "Exporting records", "export", "txt", null, m_ajaxTempFile, true);
				}
			}
	/**
	 * Formats one cell value. The value is wrapped in the text qualifier and cut to the maximum
	 * field length, which does not count the qualifiers. With a length of 5 and a value of
	 * "abcdefgh", the result is "abcde" inside the qualifier. Types 12 and 14 are parsed as
	 * Timestamp text and reformatted with DATEFMT, and type 8 becomes a formatted money amount.
	 */
	private String _toDisplay(boollistexp listexp, String sIn, int dateType) {
		if (logger.isDebugEnabled()) {
			logger.debug("sIn = " + sIn);
		}
		if (sIn == null || sIn.isEmpty()) {
			// An empty value in a typed column becomes a quoted dash placeholder, written with
			// literal double quotes rather than the configured qualifier; an empty value in any
			// other column becomes an empty cell.
			if (dateType != -1) return "\"  -  -    \"";
			else return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(listexp.getTextQualifier().getValue().toRaw());
		// The raw value is passed through the variable-field formatter and trimmed before any type
		// handling.
		String content = VarFieldFormatter.format(sIn, "").trim();
		if (dateType != -1) {
			if (dateType == 12) {
				// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f...] form and throws
				// otherwise; in the threaded export that exception triggers the fallback to the
				// server-side lister.
				Timestamp timestamp = Timestamp.valueOf(content);
				content = DateUtil.dateToFmtString(new Date(timestamp.getTime()), DATEFMT);
			}
			else if (dateType == 14) {
				Timestamp timestamp = Timestamp.valueOf(content);
				// The time part is taken from the Timestamp's own text, starting three characters
				// before the first colon. In yyyy-mm-dd hh:mm:ss the colon is at index 13, so the
				// suffix starts at 10, the space before the hour.
				int index = content.indexOf(':');
				content = DateUtil.dateToFmtString(new Date(timestamp.getTime()), DATEFMT) + timestamp.toString().substring(index - 3);
			}
			else if (dateType == 8) {
				
				// The decimal amount is scaled by 100 and truncated to a long before it becomes
				// money; for example "12.34" gives 1234.
				BigDecimal bd = new BigDecimal(content);
				bd = bd.multiply(BigDecimal.valueOf(100L));
				
				money m = new money(bd.longValue());
				content = MoneyFormatter.getDefaultFormat().formatAsContent(m);
			}
		}
		// A length of 0 or less means no limit.
		int maxLen = listexp.getFieldLength();
		sb.append(maxLen > 0 && content.length() > maxLen ? content.substring(0,
			maxLen) : content);
		sb.append(listexp.getTextQualifier().getValue().toRaw());

		return sb.toString();
	}

	/**
	 * Appends each line as UTF-8 followed by a line separator, to the temporary file in the web
	 * skin or to the chosen file otherwise. Nothing is written when no stream can be opened.
	 */
	protected void handleOutputList(List<String> data) {
		FileOutputStream out = AppContext.isWebSkin() ? SWNewOutputStream() : newOutputStream();
		if (out == null) return;
		try {
			// In the web skin a single "\n" platform separator is replaced with "\r\n", so the
			// downloaded file has CRLF line endings.
			byte[] lineSep = System.getProperty("line.separator").getBytes();
			if (AppContext.isWebSkin() && lineSep.length == 1 && Byte.toString(lineSep[0]).equals("10")) {
				lineSep = "\r\n".getBytes();
			}
			for (Iterator<String> i = data.iterator(); i.hasNext();) {
				String line = i.next();
				byte[] lineBytes = line.getBytes("UTF-8");
				out.write(lineBytes, 0, lineBytes.length);
				out.write(lineSep, 0, lineSep.length);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Couldn't export: " + e);
		}
	}

	/**
	 * Copies the server's byte stream for the given data into the output file in chunks of up to
	 * 1024 bytes. In the web skin each chunk is decoded as UTF-8, and a chunk that has "\n" but no
	 * "\r\n" has its newlines turned into CRLF before it is written.
	 */
	protected void handleOutputString(String data) {
		FileOutputStream out = AppContext.isWebSkin() ? SWNewOutputStream() : newOutputStream();
		if (out == null) return;
		InputStream in = null;
		try {
			in = ServerByteStream.createByteStream(data);

			byte[] inBytes = new byte[1024];
			int bytesRead;
			int carry = 0;
			// New bytes are read in after the carried-over bytes, so a split character is
			// completed by the next read.
			while ((bytesRead = in.read(inBytes, carry, inBytes.length - carry)) > 0) {
				if (AppContext.isWebSkin()) {
					// A character cut at the end of the chunk is kept for the next read.
					int total = carry + bytesRead;
					// Bytes of a multi-byte character cut at the end of the chunk are held back,
					// so they are not decoded as broken text.
					bytesRead = completeUtf8Length(inBytes, total);
					carry = total - bytesRead;
					int wrBytesLen = 0;
					String s = new String(inBytes, 0, bytesRead, "UTF-8");
					
					if (s.indexOf("\r\n") < 0 && s.indexOf("\n") >= 0) {
						s = s.replaceAll("\n", "\r\n");
						byte[] wrBytes = s.getBytes("UTF-8");
						wrBytesLen = wrBytes.length;
						// For a short chunk the written length is recomputed as the bytes read
						// plus one for each newline byte, matching the CR added before each LF.
						if (bytesRead < inBytes.length) {
							int count = 0;
							for (int i = 0; i < bytesRead; i++) {
								if (Byte.toString(inBytes[i]).equals("10")) {
									count += 1;
								}
							}
							wrBytesLen = bytesRead + count;
						}
						out.write(wrBytes, 0, wrBytesLen);
					} else {
						out.write(inBytes, 0, bytesRead);
					}
					// The held-back bytes are moved to the front of the buffer for the next read.
					System.arraycopy(inBytes, bytesRead, inBytes, 0, carry);

				} else {
					out.write(inBytes, 0, bytesRead);
				}
			}
			// Bytes still held back when the stream ends are written as they are.
			if (carry > 0) {
				out.write(inBytes, 0, carry);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Couldn't export: " + e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns how many leading bytes of bytes[0..len) end on a whole UTF-8 character. It steps
	 * back over at most three continuation bytes (10xxxxxx) to find the lead byte, then reads the
	 * sequence length from it. For example, with len 5, bytes[3] = 0xE2 and bytes[4] = 0x82, it
	 * stops at index 3; 0xE2 needs 3 bytes but only 2 are present, so it returns 3.
	 */
	private static int completeUtf8Length(byte[] bytes, int len) {
		int i = len - 1;
		while (i >= 0 && i > len - 4 && (bytes[i] & 0xC0) == 0x80) i--;
		if (i < 0) return len;
		int lead = bytes[i] & 0xFF;
		int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
		return (len - i < need) ? i : len;
	}

	/**
	 * Opens the chosen file for appending, creating it first if needed; returns null when no file
	 * is named or the file cannot be opened.
	 */
	private FileOutputStream newOutputStream() {
		File outfile = m_outputFile.getValue();
		if (outfile == null) return null;

		try {
			outfile.createNewFile();
			// Append mode lets the threaded export add one page at a time. chooseFile empties an
			// existing file when it is picked, so a new export does not follow old content.
			FileOutputStream out = new FileOutputStream(outfile, true);
			return out;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			System.err.println("Couldn't create " + outfile.getAbsolutePath());
		}

		return null;
	}
	
	/**
	 * Same as newOutputStream, but targets the web skin's temporary file and creates that file if
	 * process has not already done so.
	 */
	private FileOutputStream SWNewOutputStream() {
		try {
			if (m_ajaxTempFile == null) {
				try {
					m_ajaxTempFile = File.createTempFile("export", "txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			m_ajaxTempFile.createNewFile();
			FileOutputStream out = new FileOutputStream(m_ajaxTempFile, true);
			return out;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			System.err.println("Couldn't create " + m_ajaxTempFile.getAbsolutePath());
		}

		return null;
	}

	/**
	 * A field counts as special when its tag occurs within the digit string listed for its record
	 * type; such fields get their header from the variable-field names.
	 */
	private boolean isSpecialVarFld(String sField, String sFieldRectype) {
		if ((sFieldRectype.equals(RecordType.BIB.getIdentifier()) && "18".indexOf(sField) >= 0)
				|| (sFieldRectype.equals(RecordType.ITEM.getIdentifier()) && "37856".indexOf(sField) >= 0)
				|| (sFieldRectype.equals(RecordType.PATRON.getIdentifier()) && "5".indexOf(sField) >= 0)
				|| (sFieldRectype.equals(RecordType.ORDER.getIdentifier()) && "03456".indexOf(sField) >= 0)
				|| (sFieldRectype.equals(RecordType.CHECKIN.getIdentifier()) && "24".indexOf(sField) >= 0)
				|| (sFieldRectype.equals(RecordType.SECTION.getIdentifier()) && "4".indexOf(sField) >= 0)) {
			return true;
		}

		return false;

	}

	/**
	 * Builds the header line, one label per selected column joined by the field delimiter. The
	 * header does not use the text qualifier; only some variable-field headers carry their own
	 * quotes.
	 */
	private String _getHeader(FieldSpecList fieldSpecs, boollistexp listexp) {
		StringBuilder sb = new StringBuilder();
		boolean bFirst = true;
		for (int i = 0; i < fieldSpecs.getSize(); i++) {
			if (!bFirst) {
				sb.append(listexp.getFieldDelimiter().getValue().toRaw());
			}
			String sField = fieldSpecs.getFieldAt(i);
			String sFieldRectype = fieldSpecs.getRectypeAt(i);
			String sDisplay = "";
			if (sField.charAt(0) == '@') {
				// spfld
				spfld.Entry entry = spfld.getInstance().getEntry(Integer.parseInt(sField.substring(2)));
				String sMarcTag = entry.getMARCTag().length() < 1 ? "000" : entry.getMARCTag();
				sDisplay = sMarcTag + " " + entry.getLabel();
			} else if (sField.charAt(0) == '!') {
				// A field starting with "!" is a literal label shown without the "!".
				sDisplay = sField.substring(1);
			} else if (isSpecialVarFld(sField, sFieldRectype)) {
				sDisplay = getVarFldHeader(sField, sFieldRectype);
				// The order paid field covers several values, so its header lists their names in
				// the order given here.
				if (sFieldRectype.equals(RecordType.ORDER.getIdentifier())
						&& sField.equals(RecordFieldId.O_PAID.getTagString()))
					sDisplay += "(LISTPRICE, Paid Date, Invoice Date, Invoice Num, Amount Paid, Voucher Num, Copies, Sub From, Sub To,Note)";
			} else {
				try {
					// A numeric tag is a fixed field and takes its fixed-field name; a non-numeric
					// tag throws here and is named as a variable field instead.
					Integer.parseInt(sField);
					sDisplay = fixflds.getName(sField);
					if (mappedAlternate(sFieldRectype, sField)) {
						sDisplay = getVarFldHeader(sField, sFieldRectype);
					}
				} catch (Exception e) {
					sDisplay = getVarFldHeader(sField, sFieldRectype);
				}
			}

			sb.append(sDisplay);
			bFirst = false;
		}

		return sb.toString();
	}

	/**
	 * Looks up the variable-field name for the record type and quotes it when the field is the
	 * mapped alternate.
	 */
	private String getVarFldHeader(String varfield, String rectypeString) {
		RecordType recordType = RecordType.getRecordType(rectypeString);
		String display = varflds.getName(recordType, varfield);
		return quoteDisplayField(rectypeString, varfield, display);
	}

	/**
	 * True only for the course record type's item id tag, compared after trimming; a null tag
	 * trims to empty.
	 */
	private boolean mappedAlternate(String rectypeString, String fgt) {
		if (RecordType.COURSE.getIdentifier().equals(rectypeString)) {
			fgt = StringUtils.trimToEmpty(fgt);
			return fgt.equals(RecordFieldId.R_ITEM_ID.getTagString());

		}
		return false;
	}

	/**
	 * Adds double quotes to whichever ends of the name lack them; other fields are returned
	 * unchanged.
	 */
	private String quoteDisplayField(String rectypeString, String fgt, String display) {
		if (mappedAlternate(rectypeString, fgt)) {
			String quote = "\"";
			if (!display.startsWith(quote)) {
				display = quote + display;
			}
			if (!display.endsWith(quote)) {
				display = display + quote;
			}
		}
		return display;
	}

	/**
	 * Shows the delimiter chooser and returns the new choice, or null when the dialog is not
	 * confirmed with OK; callers keep the old value on null.
	 */
	protected Delimiter chooseDelimiter(Delimiter delim) {
		milmsgbox dlg = new milmsgbox("Choose Delimiter", milmsgbox.PLAIN_DIALOG);
		dlg.addObjElement(getDelimiterChooser(delim));
		dlg.addOptButton("&OK");
		dlg.addOptButton("&Cancel");

		Delimiter newDelim = null;
		Integer response = (Integer) dlg.showDialog(this);
		// On OK a control code comes from the number field and a printable character from the
		// one-character text field; "None" gives NONE_DELIMITER.
		if (response.intValue() == 0) {
			if (m_controlBtn.isSelected()) {
				String text = m_controlFld.getText();
				if (text.length() > 0) {
					try {
						// Text that is not a number leaves newDelim null and is handled by the
						// empty-delimiter case below.
						newDelim = new Delimiter(Integer.parseInt(text));
					} catch (NumberFormatException e) {
						// do nothing
					}
				}
			} else if (m_asciiBtn.isSelected()) {
				String text = m_asciiFld.getText();
				if (text.length() > 0) {
					newDelim = new Delimiter(text.charAt(0));
				}
			} else if (m_noneBtn.isSelected()) {
				newDelim = new Delimiter(NONE_DELIMITER);
			}

			if (newDelim == null) {
				newDelim = new Delimiter();
			}
		}

		return newDelim;
	}

	/**
	 * Builds the chooser once and then preselects the radio button that matches the current
	 * delimiter each time it is shown.
	 */
	private Container getDelimiterChooser(Delimiter delim) {
		if (m_delimiterChooser == null) {
			m_controlBtn = computil.getJRadioButton("Con&trol character (1-127)");
			m_controlBtn.addItemListener(this);
			m_controlFld = new iiinumberfield(false, 127L);
			m_asciiBtn = computil.getJRadioButton("&ASCII character");
			m_asciiBtn.addItemListener(this);
			m_asciiFld = new iiitextfield(10);
			m_asciiFld.setMaxLength(1);
			m_noneBtn = computil.getJRadioButton("&None");
			m_noneBtn.addItemListener(this);

			ButtonGroup group = new ButtonGroup();
			group.add(m_controlBtn);
			group.add(m_asciiBtn);
			group.add(m_noneBtn);

			JPanel left = new JPanel(new GridLayout(0, 1));
			left.add(m_controlBtn);
			left.add(m_asciiBtn);
			left.add(m_noneBtn);

			JPanel right = new JPanel(new GridLayout(0, 1));
			right.add(m_controlFld);
			right.add(m_asciiFld);
			right.add(Box.createVerticalGlue());

			m_delimiterChooser = new JPanel(new BorderLayout());
			m_delimiterChooser.add(left, BorderLayout.WEST);
			m_delimiterChooser.add(right, BorderLayout.EAST);
		}

		// A control code takes precedence; a printable character is shown only when no code is set
		// and it is not the "none" marker. Anything else, including a null delimiter, selects
		// None.
		if (delim != null && delim.intValue > 0) {
			m_controlBtn.setSelected(true);
			m_controlFld.setText(String.valueOf(delim.intValue));
		} else if (delim != null && delim.charValue > 0 && delim.charValue != (char) 14) {
			m_asciiBtn.setSelected(true);
			m_asciiFld.setText(String.valueOf(delim.charValue));
		} else {
			m_noneBtn.setSelected(true);
		}

		return m_delimiterChooser;
	}

	/**
	 * Keeps the text fields in step with the selected radio button: the other choice's text is
	 * cleared and its field disabled, and focus moves to the enabled field.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			Object obj = e.getSource();
			if (obj == m_controlBtn) {
				m_asciiFld.setText("");
				m_asciiFld.setEnabled(false);
				m_controlFld.setEnabled(true);
				m_controlFld.requestFocus();
			} else if (obj == m_asciiBtn) {
				m_controlFld.setText("");
				m_controlFld.setEnabled(false);
				m_asciiFld.setEnabled(true);
				m_asciiFld.requestFocus();
			} else if (obj == m_noneBtn) {
				m_controlFld.setText("");
				m_controlFld.setEnabled(false);
				m_asciiFld.setText("");
				m_asciiFld.setEnabled(false);
			}
		}
	}

	/**
	 * A delimiter held either as a numeric character code (intValue) or as a literal character
	 * (charValue); a zero in both means no delimiter. Only one of them is set by each constructor,
	 * and the class has no setters.
	 */
	public static class Delimiter {
		private int intValue;

		private char charValue;

		public Delimiter() {
			// do nothing
		}

		public Delimiter(int value) {
			intValue = value;
		}

		public Delimiter(char value) {
			charValue = value;
		}

		/**
		 * Parses the server form: "C" followed by digits is a character code, for example "C9"
		 * gives code 9, and any other text uses its first character. "C" on its own gives the
		 * character C; "C" followed by non-digits, null or an empty string gives null.
		 */
		public static Delimiter parseServer(String s) {
			Delimiter d = null;
			if (s != null && s.length() > 0) {
				char first = s.charAt(0);
				if (first == 'C' && s.length() > 1) {
					try {
						d = new Delimiter(Integer.parseInt(s.substring(1)));
					} catch (NumberFormatException e) {
						// do nothing
					}
				} else {
					d = new Delimiter(first);
				}
			}
			return d;
		}
		
		/**
		 * Prefers the numeric code and returns null when neither part is set.
		 */
		public static String parseString(Delimiter d) {
			if (d.intValue != 0) {
				return String.valueOf(d.intValue);
			}
			
			if (d.charValue != 0) {
				return String.valueOf(d.charValue);	
			}

			return null;
		}
		

		/**
		 * Gives the text actually written to the export: the character for a code (9 gives a tab),
		 * the stored character, or an empty string for no delimiter and for the "none" marker.
		 */
		public String toRaw() {
			if (intValue > 0) {
				return String.valueOf(Character.toChars(intValue));
			}
			if (charValue > 0 && charValue != (char) 14) {
				return String.valueOf(charValue);
			}
			return "";
		}

		/**
		 * Codes are shown in angle brackets, for example "<9>", so unprintable delimiters stay
		 * visible.
		 */
		public String toDisplay() {
			if (intValue > 0) {
				return "<" + intValue + ">";
			}
			if (charValue > 0 && charValue != (char) 14) {
				return String.valueOf(charValue);
			}
			return milstring.getInstance().getString("<none>");
		}

		/**
		 * The inverse of parseServer: a code becomes "C" plus the number. The "none" marker is
		 * sent as its character, so it comes back as the same marker.
		 */
		public String toServer() {
			if (intValue > 0) {
				return "C" + intValue;
			}
			if (charValue > 0) {
				return String.valueOf(charValue);
			}

			return "";
		}
	}

	/**
	 * Common base for the three delimiter settings: it holds the current Delimiter, a lazily
	 * created value label, and a button that opens the delimiter chooser. The subclasses supply
	 * the server key, the default and the button text.
	 */
	protected abstract class DelimiterSetting implements Setting, ActionListener {
		/**
		 * Initialized from the subclass default while the object is being built; the subclasses'
		 * getDefault methods use no instance state, so this works before their own fields are set.
		 */
		private Delimiter value = getDefault();

		private JLabel label;

		private JButton editor;

		public abstract Delimiter getDefault();

		public abstract String getEditorText();

		public Delimiter getValue() {
			return value;
		}

		public void setValue(Delimiter d) {
			value = d;
			if (label != null) {
				if (value == null) {
					label.setText(milstring.getInstance().getString("<none>"));
				} else {
					label.setText(value.toDisplay());
				}
			}
		}

		public JComponent getLabel() {
			if (label == null) {
				label = new JLabel();
				if (value != null) {
					label.setText(value.toDisplay());
				} else {
					label.setText(milstring.getInstance().getString("<none>"));
				}
			}
			return label;
		}

		public Component getEditor() {
			if (editor == null) {
				editor = computil.getJButton(getEditorText());
				if (computil.getDefaultComponentOrientation().isLeftToRight()) {
					editor.setHorizontalAlignment(SwingConstants.LEFT);
				} else {
					editor.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				editor.addActionListener(this);
			}
			return editor;
		}

		/**
		 * A missing or unparsable server value falls back to the default delimiter.
		 */
		public void load(Map<?, String> map) {
			Delimiter delim = Delimiter.parseServer(map.get(getServerKey()));
			value = (delim != null ? delim : getDefault());
			if (label != null && value != null) {
				label.setText(value.toDisplay());
			}
		}

		/**
		 * A null value is stored as an empty string, which load turns back into the default.
		 */
		public void store(milproto.Request req) {
			if (value != null) {
				req.put(getServerKey(), value.toServer());
			} else {
				req.put(getServerKey(), "");
			}
		}

		/**
		 * A cancelled chooser returns null and leaves the value unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			Delimiter newValue = chooseDelimiter(value);
			if (newValue != null) {
				value = newValue;
				if (label != null) {
					label.setText(value.toDisplay());
				}
			}
		}
	}

	/**
	 * Field delimiter setting; defaults to a comma.
	 */
	public class FieldDelimiter extends DelimiterSetting {
		@Override
		public Object getServerKey() {
			return "fielddelimiter";
		}

		@Override
		public Delimiter getDefault() {
			return new Delimiter(',');
		}

		@Override
		public String getEditorText() {
			return "Fi&eld delimiter";
		}

		/**
		 * Same rule as Delimiter.parseString, applied to the given setting's current value.
		 */
		public String parseString(FieldDelimiter d) {
			if (d.getValue().intValue != 0) {
				return String.valueOf(d.getValue().intValue);
			}
			
			if (d.getValue().charValue != 0) {
				return String.valueOf(d.getValue().charValue);	
			}

			return null;
		}
	}

	/**
	 * Text qualifier setting; defaults to a double quote and wraps each non-empty cell in
	 * _toDisplay.
	 */
	public class TextQualifier extends DelimiterSetting {
		@Override
		public Object getServerKey() {
			return "textqualifier";
		}

		@Override
		public Delimiter getDefault() {
			return new Delimiter('"');
		}

		@Override
		public String getEditorText() {
			return "Text &qualifier";
		}

		public String parseString(TextQualifier d) {
			if (d.getValue().intValue != 0) {
				return String.valueOf(d.getValue().intValue);
			}
			
			if (d.getValue().charValue != 0) {
				return String.valueOf(d.getValue().charValue);	
			}

			return null;
		}
	}

	
	/**
	 * Repeat delimiter setting; defaults to a semicolon and joins repeated values of one field
	 * inside a cell.
	 */
	public class RepeatDelimiter extends DelimiterSetting {
		@Override
		public Object getServerKey() {
			return "repeatdelimiter";
		}

		@Override
		public Delimiter getDefault() {
			return new Delimiter(';');
		}

		@Override
		public String getEditorText() {
			return "&Repeated field delimiter";
		}

		public String parseString(RepeatDelimiter d) {
			if (d.getValue().intValue != 0) {
				return String.valueOf(d.getValue().intValue);
			}
			
			if (d.getValue().charValue != 0) {
				return String.valueOf(d.getValue().charValue);	
			}

			return null;
		}
	}

	
	/**
	 * Maximum field length setting, with its own chooser dialog built and reused like the
	 * delimiter chooser.
	 */
	public class FieldLength implements Setting, ActionListener, ItemListener {
		/**
		 * Zero means no limit; chooseLength and update ignore values below zero.
		 */
		private int value;

		private JLabel label;

		private JButton editor;

		private Container m_lengthChooser;

		private JRadioButton m_lengthBtn;

		private JRadioButton m_noneBtn;

		private iiinumberfield m_lengthFld;

		public Object getServerKey() {
			return "maxfieldlen";
		}

		public int getValue() {
			return value;
		}

		public JComponent getLabel() {
			if (label == null) {
				label = computil.getJLabel("<none>");
				label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
				Dimension d = label.getPreferredSize();
				label.setMinimumSize(d);
				label.setPreferredSize(d);
				label.setText(toDisplay());
			}
			return label;
		}

		public Component getEditor() {
			if (editor == null) {
				editor = computil.getJButton("&Maximum field length (0-1000)");
				editor.setHorizontalAlignment(SwingConstants.LEFT);
				editor.addActionListener(this);
			}
			return editor;
		}

		/**
		 * Resets to no limit before parsing, so a missing or non-numeric server value clears any
		 * earlier length.
		 */
		public void load(Map<?, String> map) {
			value = 0;
			String s = map.get(getServerKey());
			if (s != null) {
				try {
					value = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					// do nothing
				}
			}
			if (label != null) {
				label.setText(toDisplay());
			}
		}

		public void store(milproto.Request req) {
			req.put(getServerKey(), String.valueOf(value));
		}

		private String toDisplay() {
			return value > 0 ? String.valueOf(value) : milstring.getInstance()
					.getString("<none>");
		}

		/**
		 * A cancelled or invalid choice returns -1 and leaves the value unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			int newValue = chooseLength();
			if (newValue > -1) {
				value = newValue;
				if (label != null) {
					label.setText(toDisplay());
				}
			}
		}

		/**
		 * Used by updateValues to apply a saved length.
		 */
		private void update(int newNum) {
			if (newNum > -1) {
				value = newNum;
				if (label != null) {
					label.setText(toDisplay());
				}
			}
		}

		/**
		 * Returns the entered length on OK, 0 when None is chosen, and -1 on cancel, on an empty
		 * entry, or on text that is not a number.
		 */
		private int chooseLength() {
			milmsgbox dlg = new milmsgbox("Choose Field Length", milmsgbox.PLAIN_DIALOG);
			dlg.addObjElement(getLengthChooser());
			dlg.addOptButton("&OK");
			dlg.addOptButton("&Cancel");

			int newValue = -1;
			Integer response = (Integer) dlg.showDialog(ListExportPanel.this);
			if (response.intValue() == 0) {
				if (m_lengthBtn.isSelected()) {
					String text = m_lengthFld.getText();
					if (text.length() > 0) {
						try {
							newValue = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							// do nothing
						}
					}
				} else if (m_noneBtn.isSelected()) {
					newValue = 0;
				}
			}

			return newValue;
		}

		/**
		 * Built once; the current value then decides whether the length or the None button is
		 * preselected.
		 */
		private Container getLengthChooser() {
			if (m_lengthChooser == null) {
				m_lengthBtn = computil
						.getJRadioButton("&Maximum length (1-1000):");
				m_lengthBtn.addItemListener(this);
				m_lengthFld = new iiinumberfield(false, 1000L);
				m_noneBtn = computil.getJRadioButton("&None");
				m_noneBtn.addItemListener(this);

				ButtonGroup group = new ButtonGroup();
				group.add(m_lengthBtn);
				group.add(m_noneBtn);

				JPanel left = new JPanel(new GridLayout(0, 1));
				left.add(m_lengthBtn);
				left.add(m_noneBtn);

				JPanel right = new JPanel(new GridLayout(0, 1));
				right.add(m_lengthFld);
				right.add(Box.createVerticalGlue());

				m_lengthChooser = new JPanel(new BorderLayout());
				m_lengthChooser.add(left, BorderLayout.WEST);
				m_lengthChooser.add(right, BorderLayout.EAST);
			}

			// A positive length preselects the length button with its value filled in.
			if (value > 0) {
				m_lengthBtn.setSelected(true);
				m_lengthFld.setText(String.valueOf(value));
			} else {
				m_noneBtn.setSelected(true);
			}

			return m_lengthChooser;
		}

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Object obj = e.getSource();
				if (obj == m_lengthBtn) {
					m_lengthFld.setEnabled(true);
					m_lengthFld.requestFocus();
				} else if (obj == m_noneBtn) {
					m_lengthFld.setText("");
					m_lengthFld.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Line separator setting, fixed at creation from the platform: "crlf" when the system
	 * separator is "\r\n", "nl" otherwise. It has no label or editor, load ignores the server
	 * value, and store sends the platform-derived value.
	 */
	public class LineSeparator implements Setting {
		private String im_sValue;

		public LineSeparator(){
			
			im_sValue = "nl";
			
			String s = System.getProperty("line.separator");
			
			if(s != null && s.equals("\r\n")) {
				im_sValue = "crlf";
			}	
				
		
		}
		/**
		 * Recomputes the same platform-derived value as the constructor.
		 */
		public String getDefault() {
			String default_sValue = "nl";
			
			String s = System.getProperty("line.separator");
			
			if(s != null && s.equals("\r\n")) {
				default_sValue = "crlf";
			}	
				
		
			return default_sValue;	
		}	

		public String getValue() {
			return im_sValue;
		}

		public Object getServerKey() {
			return "lineseparator";
		}

		public JComponent getLabel() {
			return null;
		}

		public Component getEditor() {
			return null;
		}

		public void load(Map<?, String> map) {
		}

		public void store(milproto.Request req) {
			req.put(getServerKey(), im_sValue);
		}
	}	

	/**
	 * Output file setting, edited as a text box with a Browse button; it is local only and is
	 * never sent to or read from the server.
	 */
	public class OutputFileSetting implements Setting, ActionListener {
		private File value;

		private JLabel label;

		private JTextField editorFld;

		private JComponent editor;

		/**
		 * Empty key, since store and load do not use it.
		 */
		public Object getServerKey() {
			return ""; 
		}

		/**
		 * NOTE: We don't send the output file to server
		 */
		public void store(milproto.Request req) {
			return;
		}

		/**
		 * NOTE: We don't retrieve the output file from server
		 */
		public void load(Map<?, String> map) {
			value = null;
		}

		public JComponent getLabel() {
			if (label == null) {
				label = computil.getJLabelFor("&File:", getEditorField());
			}
			return label;
		}

		public Component getEditor() {
			if (editor == null) {
				editor = new JPanel(new GridBagLayout());
				editor.add(getEditorField(), new iiigbc(0, 0, 1, 1, 1, 1,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
				JButton btn = computil.getJButton("&Browse");
				btn.addActionListener(this);
				editor.add(btn, new iiigbc(1, 0, 1, 1, 0, 1,
						GridBagConstraints.WEST, GridBagConstraints.NONE));
			}
			return editor;
		}

		private Component getEditorField() {
			if (editorFld == null) {
				editorFld = new SierraJTextField(20);
				editorFld.setText(toDisplay());
				editorFld.addActionListener(this);
			}
			return editorFld;
		}

		/**
		 * Reads the text box on every call, so a typed path takes effect without Browse; empty
		 * text gives null.
		 */
		public File getValue() {
			if (editorFld != null) {
				String s = editorFld.getText();
				value = (s.length() > 0 ? new File(s) : null);
			}
			return value;
		}

		/**
		 * Shows the canonical path when it can be resolved, and the absolute path otherwise.
		 */
		private String toDisplay() {
			String s = "";
			if (value != null) {
				s = value.getAbsolutePath();
				try {
					s = value.getCanonicalPath();
				} catch (IOException e) {
					// do nothing
				}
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
		 * Runs a save dialog until the user cancels, picks a file that does not exist yet, or
		 * confirms overwriting a writable file. A confirmed existing file is emptied before it is
		 * returned, because the export streams append to it.
		 */
		private File chooseFile() {
			File file = value;
			milstring ms = milstring.getInstance();
			JFileChooser chooser = new SierraJFileChooser();
			FileFilter textFilter = getTextFilter();
			if (textFilter != null) {
				chooser.addChoosableFileFilter(textFilter);
			}
			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle(ms.getString("Choose output file"));

			// Each pass starts from the last pick when there is one, so declining to overwrite
			// reopens the dialog at the same file.
			while (true) {
				if (file != null) {
					chooser.setSelectedFile(file);
				} else if (LAST_DIR != null) {
					chooser.setCurrentDirectory(LAST_DIR);
				}
				if (chooser.showSaveDialog(ListExportPanel.this) != JFileChooser.APPROVE_OPTION) {
					return null;
				}

				file = chooser.getSelectedFile();
				// Remembered before any checks, so the directory is kept even if this pick is
				// rejected.
				LAST_DIR = file.getParentFile();
				// When the Windows text filter is active, ".txt" is added to a name that lacks it;
				// for example "report" becomes "report.txt".
				if (textFilter != null && chooser.getFileFilter() == textFilter
						&& !file.getName().endsWith(".txt")) {
					file = new File(file.getParent(), file.getName() + ".txt");
				}

				if (!file.exists()) {
					return file;
				}

				milmsgbox dlg = new milmsgbox("Overwrite file?", milmsgbox.YESORNO_DIALOG);
				dlg.addMessage(ms.getString("File exists."));
				dlg.addMessage(ms.getString("Overwrite file?"));
				Integer response = (Integer) dlg.showDialog(ListExportPanel.this);
				if (response.intValue() != 0) {
					continue;
				}

				// An existing file that cannot be written shows an error and restarts the loop.
				if (file.canWrite()) {
					break;
				}

				dlg = new milmsgbox("Error");
				dlg.addMessage(ms.getString("Cannot write to file."));
				dlg.addMessage(ms.getString("Please choose another file."));
				dlg.showDialog(ListExportPanel.this);
			}
			// truncate the existing file before it is appended to
			try{
			// Writing an empty byte array to a newly opened stream empties the file; any failure
			// here is ignored and the file is still returned.
			FileOutputStream writer = new FileOutputStream(file);
			writer.write((new String()).getBytes());
			writer.close();
			}
			catch (Exception e){}
			return file;
		}

		/**
		 * Offers a ".txt" filter only on Windows; elsewhere null means no filter is added and no
		 * extension is forced.
		 */
		private FileFilter getTextFilter() {
			if (!System.getProperty("os.name").startsWith("Windows")) {
				return null;
			}

			// The lock makes sure only one shared filter instance is created.
			synchronized (getClass()) {
				if (TEXT_FILTER == null) {
					TEXT_FILTER = new FileFilter() {
						@Override
						public boolean accept(File file) {
							if (file.isDirectory()) return true;
							return file.getName().endsWith(".txt");
						}

						@Override
						public String getDescription() {
							return milstring.getInstance().getString(
									"Text Files (*.txt)");
						}
					};
				}
			}
			return TEXT_FILTER;
		}
	}
	
	/**
	 * Handles call numbers during the threaded export. When an item call number column is
	 * selected, it adds the bib call number to the selector and fills an empty item call number
	 * cell with the bib's value. It relies on the worker calling, per record, getParentCallNumber,
	 * then for each child resetItemHasCallnumberFlag, checkChildData and fillItemCallNumber, then
	 * resetItemHasCallnumberFlagItemFile, checkItemFileHasItemCallNumber and fillBibCallNumber.
	 */
	public class ItemCallNumberHandler {
		/**
		 * Column positions of the item and bib call number fields; -1 means not selected. Every
		 * other method does nothing while the item position is -1.
		 */
		int item_callnumber_code = -1;
		
		int bib_callnumber_code = -1;
		
		/**
		 * The call number of the current record's bib, set per record from the record itself or
		 * from a bib child.
		 */
		String sBibCallNo;
		
		/**
		 * Per-child and per-record flags telling whether an item already supplied its own call
		 * number.
		 */
		boolean fld_hasItemCallNo = false;
		boolean fld_hasItemCallNoItemFile = false;
		
		String sRectype;
		
        List<Integer> lDateType;
        boollistexp	listexp;
		
		public ItemCallNumberHandler(String _sRectype, boollistexp _listexp, 
										List<Integer> _lDateType) {
			sRectype = _sRectype;
			lDateType = _lDateType;
			listexp = _listexp;
		}
		
		/**
		 * The call number field is recognized by tag "c" on the item or bib record type.
		 */
		public void checkCallNoCode(String sFieldRectype, String sField, int pos) {

			if (sFieldRectype.equals(RecordType.ITEM.getIdentifier()) && sField.equals("c")) {
				item_callnumber_code = pos;
			}
			if (sFieldRectype.equals(RecordType.BIB.getIdentifier()) && sField.equals("c")) {
				bib_callnumber_code = pos;
			}
		}
		
		/**
		 * When an item call number is selected, a bib call number field is added to the end of the
		 * selector unless one is already there. Its column is set to fieldSpecs.getSize(), one
		 * past the last selected column, so it never becomes a cell of its own.
		 */
		public String checkNaddBibCallNo(String sSelector, FieldSpecList fieldSpecs) {
			if(item_callnumber_code != -1) {
				if (sRectype.equals(RecordType.ITEM.getIdentifier())) {
					// An item export needs the "^" prefix to reach the bib record.
					if (sSelector.indexOf("^bc") == -1) {
						sSelector += ":^bc";
						bib_callnumber_code = fieldSpecs.getSize();
					}
				} else {
					// Other exports add the bib's own "c" field, unless the selector already
					// contains "bc" or ":c".
					if (sSelector.indexOf("bc") == -1 && sSelector.indexOf(":c") == -1) {
						sSelector += ":c";
						bib_callnumber_code = fieldSpecs.getSize();
					}
				}
			}
			return sSelector;
		}
		
		/**
		 * Clears the bib call number for the new record and, in a bib export, takes it from the
		 * record's own field at the bib call number column.
		 */
		public void getParentCallNumber(Citation entry) {
			sBibCallNo = null;

			if(item_callnumber_code != -1 && sRectype.equals(RecordType.BIB.getIdentifier())) {
				Collection<Field> fields = entry.getFields();
				for (Field field : fields) {
					String sCode = field.getCode();
					if (Integer.parseInt(sCode) == bib_callnumber_code) {
						sBibCallNo = field.getData();
						break;
					}
				}
			}
		}
		
		public void resetItemHasCallnumberFlag() {
			fld_hasItemCallNo = false;
		}
		
		public void resetItemHasCallnumberFlagItemFile() {
			fld_hasItemCallNoItemFile = false;
		}
		
		/**
		 * For a bib child it takes the call number and, when an item call number is selected,
		 * rejects codes beyond the selected columns so the added field is not put in a cell. For
		 * any other child it only notes whether the item call number field was present.
		 */
		public boolean checkChildData(Citation child, Field field, String sCode) {
			if (child.getRecordKey().getRecordType().getCodeStr().equals(RecordType.BIB.getIdentifier())) {
				if(item_callnumber_code != -1 && Integer.parseInt(sCode) == bib_callnumber_code)
					sBibCallNo = field.getData();
				if (item_callnumber_code != -1) {
					int code = Integer.parseInt(sCode);
					// lDateType holds one entry per selected column, so its size is the number of
					// real columns.
					if (code >= lDateType.size()) return false;
				}
			}
			else if (sCode.equals(String.valueOf(item_callnumber_code))) {
				fld_hasItemCallNo = true;
			}
			return true;
		}
		
		/**
		 * An item child without its own call number gets the bib's call number, appended after the
		 * repeat delimiter when the cell already holds values from earlier children.
		 */
		public void fillItemCallNumber(Citation child, Map<String, String> hMap) {
			// check if item call number is in the map, if not but bibCallNo is not null, then add bibcallno to the item call number 
			if (child.getRecordKey().getRecordType().getCodeStr().equals(RecordType.ITEM.getIdentifier()) 
					&& item_callnumber_code != -1 && !fld_hasItemCallNo && sBibCallNo != null) {
					String sCurrent = hMap.get(String.valueOf(item_callnumber_code));
					if (sCurrent != null) {
						hMap.put(String.valueOf(item_callnumber_code), sCurrent + listexp.getRepeatDelimiter().getValue().toRaw() 
								+ _toDisplay(listexp, sBibCallNo, lDateType.get(item_callnumber_code)));
					} else {
						hMap.put(String.valueOf(item_callnumber_code), _toDisplay(listexp, sBibCallNo, lDateType.get(item_callnumber_code)));
					}
			
			}
		}
		
		/**
		 * Only counts for item exports and only for the item call number column.
		 */
		public void checkItemFileHasItemCallNumber(int code) {
			if(item_callnumber_code != -1 && sRectype.equals(RecordType.ITEM.getIdentifier())
					&& code == item_callnumber_code) {
				fld_hasItemCallNoItemFile = true;
			}
		}
		
		/**
		 * In an item export where the record had no call number of its own, the cell is set to the
		 * bib's call number, replacing anything that was there.
		 */
		public void fillBibCallNumber(Map<String, String> hMap) {
			if(item_callnumber_code != -1 && sRectype.equals(RecordType.ITEM.getIdentifier())
					&& !fld_hasItemCallNoItemFile && sBibCallNo != null) {
				hMap.put(String.valueOf(item_callnumber_code), _toDisplay(listexp, sBibCallNo, lDateType.get(item_callnumber_code)));
			}
		
		}
		
	}
	
    /**
     * Handles the bib locations field (tag "1") in the threaded export: it rewrites the selector
     * to fetch the branch property instead and merges the returned values into one quoted,
     * comma-separated cell.
     */
    public class BibLocationsHandler {

            int bib_locs_code = -1;
     
            String sRectype;
           
            public BibLocationsHandler(String _sRectype) {
            	sRectype = _sRectype;
            }
            
            public void checkLocationsCode(String sFieldRectype, String sField, int pos) {
            	if (sFieldRectype.equals(RecordType.BIB.getIdentifier()) && sField.equals("1")) 
            		bib_locs_code = pos;
            }
            
            /**
             * The rewrite depends on how the field appears in the selector: as ":1" or "b1" in a
             * bib export, or as "^b1" in an export of another record type.
             */
            public String checkNReplace(String sSelector) {
            	if(bib_locs_code != -1) {
            		if (sRectype.equals(RecordType.BIB.getIdentifier())) {
                        if (sSelector.indexOf(":1") != -1)
                                sSelector = sSelector.replaceAll(":1", ":" + RecordPropertyId.B_BRANCH.getFixnum());
                        else if (sSelector.indexOf("b1") != -1) 
                                   sSelector = sSelector.replaceAll("b1", "b" + RecordPropertyId.B_BRANCH.getFixnum());
            		} else if (sSelector.indexOf("^b1") != -1) {
            			sSelector = sSelector.replaceAll("\\^b1", "\\^b" + RecordPropertyId.B_BRANCH.getFixnum());               
            		}
            	}
            	return sSelector;
            }     
            
            /**
             * Builds one quoted list of location values for the cell, using literal double quotes
             * rather than the configured text qualifier.
             */
            public void processBibLocs(String sCurrent, String sCode, Map<String, String> hMap, Field field) {
            	if (sCurrent != null) {
                       int pos = sCurrent.length()-1;
                       // The closing quote is dropped, and the new value plus a new closing quote
                       // are appended; for example a cell holding "a" with new data b becomes
                       // "a,b".
                       String locs = (sCurrent.substring(0, pos)) + ","  + (field.getData()) +"\"" ;                                           
                       hMap.put(sCode, locs);
                } else {
                    	// A first value of "multi" is skipped and leaves the cell empty.
                    	if (field.getData().equals("multi")) return;
                        hMap.put(sCode, "\"" + field.getData() + "\"");
                 }
            }
    } 
    
	
}
