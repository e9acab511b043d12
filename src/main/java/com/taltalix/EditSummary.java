/*
 * Shows one modal dialog for editing a single chosen field across a group of records. getInstance
 * reuses one panel and loads the records into an EditSummaryTableModel whose column 3 holds each
 * record's field document. The PopField selector lists the record type's fixed and variable field
 * codes. Picking one calls setField, which switches the model, the column header, the row height
 * and whether Increment is enabled. Save and Close run updateRecords, which writes the rows one by
 * one under a ProgressDialog. Find searches the field text row by row, and Increment fills later
 * rows with rising numbers or server-issued barcodes, for fields listed in the
 * "sum_edit_increment" option.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldDocument;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.RecordElement;
import com.taltalix.text.SearchMatcher;
import com.taltalix.text.Validator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

/*
 *  File: EditSummary.java
 *
 *  Tab Size = 4
 */

/**
 *  GUI for editing one field across a group of records.
 * 
 */
public class EditSummary extends iiipanel implements CellEditorListener 
{
	// table column holding the edited field
	private static final int FIELD_COLUMN = 3;

	/**
	 * Host dialog for this panel; null until the first showDialog, and rebuilt only when
	 * showDialog is called from a different owner window.
	 */
	iiidialog m_Dialog;
	
	// Implements a WINDOW_CLOSING listener for the dialog.  While
	// this may be intercepted by the user interface, the quit()
	// method should always be called whenever the button/menu item
	// is clicked.
	private WindowListener m_WindowListener;
	
	/**
	 * Table with one row per model row; its column selection model pins the selected column to
	 * FIELD_COLUMN.
	 */
	private JTable m_Table;
	
	/**
	 * Field selector; its selection events drive setField, and its selected entry supplies the
	 * field column's header text.
	 */
	private PopField m_Fields;
	/**
	 * Shared by the renderers, the increment and find actions, and updateRecords; setRecords and
	 * setField replace its contents rather than the model itself.
	 */
	private EditSummaryTableModel m_TableModel;

	// fields that can be incremented, keyed by record type 
	private Map m_IncrementTable;

	// fields that can be incremented, for current record type
	private Set m_IncrementFields;

	/**
	 * Created lazily by their getters and re-enabled on every call, so each showDialog hands the
	 * action manager enabled actions.
	 */
	private iiiaction m_CloseActn;
	private iiiaction m_SaveActn;
	private iiiaction m_FindActn;

	// enabled only for fields that can be incremented
	private iiiaction m_IncrementActn = new IncrementAction(this);

	/**
	 * Set inside the progress task's doTask and read after the progress dialog returns; it is a
	 * field because the anonymous task cannot assign a local of updateRecords.
	 */
	private boolean m_bUpdateSuccess = false;

	/**
	 * Created by the first getInstance call and reused afterward, so the dialog, the selector and
	 * the increment map persist between groups of records.
	 */
	private static EditSummary m_Instance;
	
	/**
	 * Every call reloads the given records into the shared panel; the list must hold at least one
	 * record because setRecords reads index 0.
	 */
	public static EditSummary getInstance(List records) {
		if (m_Instance == null) {
			m_Instance = new EditSummary();
		}
		m_Instance.setRecords(records);
		return m_Instance;
	}

	/**
	 * Steps run in dependency order: the increment map is loaded first because setRecords reads
	 * it, and the editor listener is attached after the default editor is installed so
	 * editingStopped can refresh the Increment action.
	 */
	private EditSummary()
	{
		super(new BorderLayout());
		
		m_IncrementTable = loadSumEditIncrementEO();
		
		// Sends the dialog's close box through quit, the same path as the Close action, so unsaved
		// changes still prompt; showDialog pairs it with DO_NOTHING_ON_CLOSE.
		m_WindowListener = new WindowAdapter() {
			  public void windowClosing(WindowEvent e) {
				  quit();
			  }
		};
		

		m_Fields = createField();

		m_TableModel = new EditSummaryTableModel();

		m_Table = new SummaryTable(m_TableModel);
		m_Table.getTableHeader().setReorderingAllowed(false);
		// JTable chooses default renderers and editors by the column class the model reports, so
		// these registrations decide how each column is drawn and which column uses
		// FieldCellEditor.
		m_Table.setDefaultRenderer(classForName("java.lang.Number"), new NumberRenderer());
		m_Table.setDefaultRenderer(classForName("com.taltalix.common.record.RecordStatus"), new StatusRenderer());
		m_Table.setDefaultRenderer(classForName("com.taltalix.record.WorkRec"), new RecordRenderer());
		m_Table.setDefaultRenderer(classForName("com.taltalix.text.FieldDocument"), new FieldRenderer());
		m_Table.setDefaultEditor(classForName("com.taltalix.text.FieldDocument"), new FieldCellEditor());
		// This selection model reports only FIELD_COLUMN as selected and ignores changes, so focus
		// and selection highlighting stay on the field column.
		m_Table.getColumnModel().setSelectionModel(new SingleColumnSelectionModel(FIELD_COLUMN));
		// Registers this panel on the one shared FieldCellEditor instance, so every
		// stopCellEditing lands in editingStopped below.
		m_Table.getDefaultEditor(classForName("com.taltalix.text.FieldDocument")).addCellEditorListener(this);

		JPanel p = new JPanel();
		// The "&" marks the mnemonic character of the label, which is bound to the selector.
		p.add(computil.getJLabelFor("F&ield", m_Fields));
		p.add(m_Fields);
		add(p,"North");
		add(new JScrollPane(m_Table),"Center");
	}
	
	/**
	 * Event id 1 turns the selector's current code, when non-null, into a FieldSpec for setField,
	 * then moves focus to the table. Event id 6 only returns focus to the selector. Any other id
	 * is ignored.
	 */
	private PopField createField()
	{
		PopField field = new PopField();
		field.addiiieventlistener(new iiieventlistener() {
			public void processiiievent(iiievent e) {
				PopField fld = (PopField) e.getSource();
				switch (e.getId()) {
					case 1:	{
						String sCode = fld.getSelectedCode();
						if (sCode != null) {
							setField(FieldSpecFactory.getSpec(sCode));
						}
						m_Table.requestFocus();
						break;
					}
					case 6:	{
						fld.requestFocus();
						break;
					}
				}
			}
		});
		field.setShowAll(true);
		field.setSeparator(" ");
		field.setPreferredSize(new Dimension(80, 20));
		field.setUseBorder(true);
		return field;
	}

	/**
	 * Only the first record's type is consulted. It chooses the incrementable set, the fixed and
	 * variable specs listed from editoptions, and the default field. An empty list fails at
	 * get(0).
	 */
	private void setRecords(List records)
	{
		WorkRec rec = (WorkRec) records.get(0);
		RecordType rectype = rec.getRecordType();

		// initialize the fields that can be incremented, for this record type
		m_IncrementFields = (Set) m_IncrementTable.get(rectype);

		// A new model is built on every call, so codes from an earlier record type do not carry
		// over.
		DefaultPopModel model = new DefaultPopModel();
		editoptions opt = editoptions.sharedInstance();
		List fixSpecs = opt.getDispCodeFix(rectype);
		{
			// Each fixed spec is listed under its fixnum string, as FieldUtils formats it, with
			// the display name taken from fixflds.
			int cnt = fixSpecs.size();
			for (int i = 0; i < cnt; ++i) {
				FieldSpec.Fix spec = (FieldSpec.Fix) fixSpecs.get(i);
				String fnum = FieldUtils.getFixnumStr(spec.getFixnum());
				model.add(new DefaultPopModel.Entry(fnum, fixflds.getName(fnum)));
			}
		}

		List varSpecs = opt.getDispCodeVar(rectype);
		String fixfield_tags = RecordType.getFixFieldTags();
		{
			int cnt = varSpecs.size();
			for (int i = 0; i < cnt; ++i) {
				FieldSpec.Var spec = (FieldSpec.Var) varSpecs.get(i);
				char tag = spec.getTag();

				// skip fix fields & fixnum specs
				if ((fixfield_tags.indexOf(tag) == -1) && !Character.isDigit(tag)) {
					String sTag = String.valueOf(tag);
					model.add(new DefaultPopModel.Entry(sTag, varflds.getName(rectype, sTag)));
				}
			}
		}
		m_Fields.setModel(model);
		
		// default field for items (79), orders (02) and checkins (40)
		if (rectype == RecordType.ITEM) {
			m_Fields.setSelectedCode("79");
		} else if (rectype == RecordType.ORDER) {
			m_Fields.setSelectedCode("02");
		} else if (rectype == RecordType.CHECKIN) {
			m_Fields.setSelectedCode("40");
		}
		// The model gets its records before setField runs, because setField measures row 0 and
		// isIncrementable reads a row's content.
		FieldSpec spec = FieldSpecFactory.getSpec(m_Fields.getSelectedCode());
		m_TableModel.setRecords(records, spec);
		setField(spec);
		// Selects row 0 after setField; on the first show isIncrementable already ran with no
		// selection, and getFieldContent maps a negative row to row 0.
		m_Table.setRowSelectionInterval(0, 0);
	}

	/**
	 *  Show this Dialog (create and show if necessary).
	 */
	public void showDialog(Component parent)
	{
		// get the currently assigned dialog's parent
		Window lastWindow = ((m_Dialog != null) ? m_Dialog.getOwner() : null);
		// Falls back to the shared root frame when the parent is in no window.
		Window w = SwingUtilities.getWindowAncestor(parent);
		if (w == null) {
			w = JOptionPane.getRootFrame();
		}
		// The dialog is rebuilt only when the owner window changes. The old one loses its window
		// listener before disposal, so a late close event from it cannot call quit.
		if (w != lastWindow) {
			if (m_Dialog != null) {
				m_Dialog.removeWindowListener(m_WindowListener);
				m_Dialog.dispose();
			}

			String sTitle = milstring.getInstance().getString("Modify Records");
			// Only Frame and JDialog owners are supported; with any other window type the method
			// returns without showing anything.
			if (w instanceof Frame) {
				m_Dialog = new iiidialog((Frame) w, sTitle, true);
			} else if (w instanceof JDialog) {
				m_Dialog = new iiidialog(sTitle, (JDialog) w, true);
			} else {
				return;
			}

			m_Dialog.addWindowListener(m_WindowListener);
			// The close box does nothing by itself; the window listener calls quit, which decides
			// whether to hide the dialog.
			m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			m_Dialog.setIiipanel(this);
			m_Dialog.setLocationRelativeTo(w);
		}

		// actions are set up each time the dialog is shown
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		// Actions are re-registered on every show, which re-enables Close, Save and Find through
		// their getters.
		setupActions(actionMgr);

		//
		// Request focus after a short delay so the table view
		// gets laid out and repainted.
		//
		final Object lockObject = new Object();
		// The dialog is modal, so show() below blocks until it is hidden. The delayed focus
		// request must start first: it waits 250 ms, then posts requestFocus to the event thread
		// so the table is laid out before the selector takes focus.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(250);
				} catch (Exception e) {
					// do nothing
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						synchronized (lockObject) {
							if (m_Dialog != null) {
								requestFocus();
							}
						}
					}
				});
			}
		}.start();
		// Returns only after quit hides the dialog; the dialog is hidden rather than disposed so
		// the next showDialog can reuse it.
		m_Dialog.pack();
		m_Dialog.show();
	}

	/**
	 * Overridden to give focus to the field selector rather than the table.
	 */
	public void requestFocus() 
	{
		// Also the target of the delayed focus request that showDialog starts.
		m_Fields.requestFocus();
	}
	
	/**
	 * Any active edit is stopped first. JTable then writes the editor's document back through the
	 * model and removes the editor, so pending text stays with the old field before the model
	 * switches to the new one.
	 */
	protected void setField(FieldSpec spec)
	{
		TableCellEditor editor = m_Table.getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
		}
		m_TableModel.setField(spec);
		// Re-evaluated for the new spec using the selected row's current content.
		m_IncrementActn.setEnabled(isIncrementable(spec));

		PopModel.Entry entry = m_Fields.getSelectedEntry();
		TableColumn fieldColumn = m_Table.getColumnModel().getColumn(FIELD_COLUMN);
		fieldColumn.setHeaderValue(entry.getDescription());
		
		adjustRowHeight();
	}
	
	/**
	 * All rows get one height, measured from row 0's field cell. prepareRenderer loads row 0's
	 * document into the renderer before measuring. With FieldRenderer the height is its view span
	 * plus 10, e.g. a 16-pixel span gives 26. The floor is 10 pixels.
	 */
	private void adjustRowHeight()
	{
		int rowHeight = -1;
		TableCellRenderer renderer = m_Table.getCellRenderer(0, FIELD_COLUMN);
		Component c = m_Table.prepareRenderer(renderer, 0, FIELD_COLUMN);
		if (renderer instanceof FieldRenderer) {
			rowHeight = ((FieldRenderer) renderer).getPreferredHeight();
		} else {
			rowHeight = c.getPreferredSize().height;
		}
		m_Table.setRowHeight((rowHeight > 10 ? rowHeight : 10));
	}

	/**
	 * With no selected row, row 0 is used.
	 */
	private JTextComponent getEditor()
	{
		int row = m_Table.getSelectedRow();
		if (row < 0) {
			row = 0;
		}
		return getEditor(row);
	}

	/**
	 * Side effects: selects and scrolls to the row and starts editing its field cell. Find and
	 * Increment rely on this to move row to row. Returns null when editCellAt declines, or when
	 * the installed editor is not a text component. FieldCellEditor is itself the text pane, which
	 * is why the cast is possible.
	 */
	private JTextComponent getEditor(int row)
	{
		m_Table.setRowSelectionInterval(row, row);
		m_Table.scrollRectToVisible(m_Table.getCellRect(row, FIELD_COLUMN, true));
		if (!m_Table.editCellAt(row, FIELD_COLUMN)) {
			return null;
		}
		CellEditor e = m_Table.getCellEditor();
		return (e instanceof JTextComponent ? (JTextComponent) e : null);
	}

	/**
	 * Writes through the open editor's document, so the new content goes into that row's field
	 * element and is committed when editing next stops. A row that cannot be edited is silently
	 * skipped.
	 */
	private void setFieldContent(int row, String sContent)
	{
		JTextComponent textComponent = getEditor(row);
		if (textComponent == null) {
			return;
		}

		Document doc = textComponent.getDocument();
		if (doc instanceof FieldDocument) {
			RecordElement elem = ((FieldDocument) doc).getField();
			FieldUtils.setContent(elem, sContent); 
		}
	}

	/**
	 * Setup the global actions for this dialog.
	 *
	 * @param actionMgr the iiidialog action manager.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		// Close and Save are registered with true, Find and Increment with false; the flag is
		// passed through to iiiactionmanager unchanged.
		actionMgr.add("&File", getCloseAction(), true);
		actionMgr.add("&File", getSaveAction(), true);
		actionMgr.add("&Edit", getFindAction(), false);
		actionMgr.add("&Edit", m_IncrementActn, false);
	}
	
	/**
	 * Bound to Alt+Q; runs the same quit path as the dialog's close box.
	 */
	private iiiaction getCloseAction()
	{
		if (m_CloseActn == null) {
			iiiimageloader imag = iiiimageloader.getInstance();
			m_CloseActn = new iiiaction("CloseRecord", "&Close", "Close", "Close", imag.getDefaultImage("tbclosefolder.gif")) 
						{							
							public void actionPerformed(ActionEvent e) {
								quit();
							}
						};
			m_CloseActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
		}
		m_CloseActn.setEnabled(true);
		return m_CloseActn;
	}

	/**
	 * Result -2 keeps the dialog open. Result 0 saves, and the dialog stays open if any row fails
	 * to update. Any other result falls through and hides the dialog without saving. Without
	 * changes the dialog is hidden at once.
	 */
	public void quit()
	{
		if (m_TableModel.fieldsHaveChanged()) {
			switch (confirmQuit()) {
				case -2:
					return;
				case 0:
					if (!updateRecords()) {
						return;
					} 
					// fall through
				default:
					// close the dialog
			}
		}
		m_Dialog.setVisible(false);
	}
	
	/**
	 * Button 0 takes initial focus; the cast assumes milmsgbox returns an Integer for this dialog
	 * type.
	 */
	private int confirmQuit()
	{
		milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
		milstring m = milstring.getInstance();
		dlg.addMessage(m.getString("WARNING: Records have been changed.") + "  " + m.getString("Do you want to save changes?"));
		dlg.setInitFocusButton(0);
		Integer result = (Integer) dlg.showDialog(this);
		return(result.intValue());
	}
	
	/**
	 * Saving from here ignores the result and leaves the dialog open whether or not every row was
	 * written.
	 */
	private iiiaction getSaveAction()
	{
		if (m_SaveActn == null) {
			iiiimageloader imag = iiiimageloader.getInstance();
			m_SaveActn = new iiiaction("Save", "&Save", imag.getDefaultImage("tbsave.gif")) 
							{
								public void actionPerformed(ActionEvent e) {
									updateRecords();
								}
							};
		}
		m_SaveActn.setEnabled(true);
		return m_SaveActn;
	}

	/**
	 * Rows are written in table order, each one selected before updateRecord so the user sees
	 * progress. The first failure stops the loop and leaves the flag false. The progress maximum
	 * equals the row count and advances by one per written row. The value returned by
	 * dlg.getValue() is not used; only the flag is read.
	 */
	final boolean updateRecords()
	{
		final int selectedRow = m_Table.getSelectedRow();
		m_bUpdateSuccess = false;
		ProgressDialog.Task task = new ProgressDialog.Task()
		{
			public int getMaximumValue()
			{
				return m_TableModel.getRowCount();
			}
			
			public Component getComponent()
			{
				return computil.getJLabel("Saving records...");
			}
			
			public void doTask()
			{
				m_bUpdateSuccess = true;
				int cnt = m_TableModel.getRowCount();
				for (int i = 0; i < cnt; ++i) {
					m_Table.setRowSelectionInterval(i,i);
					if (!m_TableModel.updateRecord(i, m_Table)) {
						m_bUpdateSuccess = false;
						break;
					} 
					incrementValue(1);
				}
			}
		};
		ProgressDialog dlg;
		// A non-Frame ancestor is cast to Dialog as the progress dialog's owner.
		Window w = SwingUtilities.getWindowAncestor(this); 
		if (w instanceof Frame) { 
			dlg = new ProgressDialog((Frame)w, "Modify Group");
		} else {
			dlg = new ProgressDialog((Dialog)w, "Modify Group");
		}
		dlg.setTask(task);
		dlg.pack();
		dlg.getValue();
		
		// A full data-changed event makes JTable drop its selection, which is why the earlier row
		// is reselected below, and only on success.
		m_TableModel.fireTableDataChanged();

		if (m_bUpdateSuccess) {
			// reselect row
			if (selectedRow > -1) {
				m_Table.setRowSelectionInterval(selectedRow, selectedRow);
			}
		} 
		return m_bUpdateSuccess;
	}
	
	/**
	 * A single SummaryFindAction is kept, so its find panel is reused across searches.
	 */
	private iiiaction getFindAction()
	{
		if (m_FindActn == null) {
			m_FindActn = new SummaryFindAction(this);
		}
		m_FindActn.setEnabled(true);
		return m_FindActn;
	}
	
	/**
	 * Three checks must pass: the record type has an increment set, the field's code is in it, and
	 * the selected row's content has a digit. A fixed field's code is its fixnum string and a
	 * variable field's is its tag. E.g. tag 'v' listed with content "c.3" gives true, while
	 * content "copy" gives false.
	 */
	private boolean isIncrementable(FieldSpec spec)
	{
		if (m_IncrementFields == null) {
			return false;
		}

		String s = null;
		if (spec instanceof FieldSpec.Fix) {
			s = FieldUtils.getFixnumStr(((FieldSpec.Fix)spec).getFixnum());
		} else if (spec instanceof FieldSpec.Var) {
			s = String.valueOf(((FieldSpec.Var)spec).getTag());
		}
		
		// tag/fix field must be on the increment list..
		if ((s != null) && m_IncrementFields.contains(s)) {
			// .. and initial content must contain a digit
			String sInitialContent = getFieldContent(m_Table.getSelectedRow());
			if (sInitialContent == null) {
				return false;
			}
			for (int i = 0; i < sInitialContent.length(); ++i) {
				if (Character.isDigit(sInitialContent.charAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * While a cell is being edited, the open editor's document is read whatever row is passed,
	 * since it holds the newest text. Otherwise the model's value at the row is used. Returns null
	 * when no FieldDocument is found.
	 */
	private String getFieldContent(int row)
	{
		if (row < 0) {
			row = 0;
		}

		FieldDocument fieldDoc = null;
		if (m_Table.isEditing()) {
			CellEditor cellEditor = m_Table.getCellEditor();
			if (cellEditor instanceof JTextComponent) {
				JTextComponent textComponent = (JTextComponent) cellEditor;
				Document doc = textComponent.getDocument();
				if (doc instanceof FieldDocument) {
					fieldDoc = (FieldDocument) doc;
				}
			}
		} else {
			Object value = m_TableModel.getValueAt(row, FIELD_COLUMN);
			if (value instanceof FieldDocument) {
				fieldDoc = (FieldDocument) value;
			}
		}

		if (fieldDoc != null) {
			RecordElement elem = fieldDoc.getField();
			return elem.getContent();
		}
		return null;
	}
	
	/**
	 *  Invoked when editing is canceled. Does nothing.
	 */
	public void editingCanceled(ChangeEvent e)
	{
	}

	/**
	 *  Invoked when editing is finished. Updates whether the
	 *  increment action is enabled.
	 */
	public void editingStopped(ChangeEvent e)
	{
		// Runs after every commit through the shared editor, so Increment follows the content just
		// typed.
		m_IncrementActn.setEnabled(isIncrementable(m_TableModel.getField()));
	}

	/**
	 * The option string holds ':'-separated tokens "X=spec", with X a one-character record type
	 * code. The spec is an optional F plus comma-separated fixnums or ranges, then an optional V
	 * plus tag characters. E.g. the default "i=F58Vbv" has fixIndex 0 and varIndex 3, giving
	 * {"58","b","v"} for the type returned for "i". Tokens shorter than 3 characters, or without
	 * '=' second, are skipped. A repeated type replaces the earlier set.
	 */
	private static Map loadSumEditIncrementEO()
	{
		Map map = new HashMap(7);
		
		String eoValue = eo.getEOString("sum_edit_increment", "i=F58Vbv");
		if (eoValue != null) {
			iiitok tokens = new iiitok(eoValue, ":");
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				if ((token.length() >= 3) && (token.charAt(1) == '=')) {
					RecordType rectype = RecordType.getRecordType(token.substring(0,1));
					String rectypeSpecs = token.substring(2);
					Set specs = new HashSet(5);
				
					int fixIndex = rectypeSpecs.indexOf("F");
					int varIndex = rectypeSpecs.indexOf("V");
					if (fixIndex > -1) {
						// The fixnum part runs from after F up to V when V follows, otherwise from
						// index 1 to the end.
						String sFixnums = "";
						if (varIndex > 0) {
							sFixnums = rectypeSpecs.substring(fixIndex+1, varIndex);
						} else {
							sFixnums = rectypeSpecs.substring(1);
						}

						iiitok fixnums = new iiitok(sFixnums, ",");
						while (fixnums.hasMoreTokens()) {
							String sFixnum = fixnums.nextToken();
							int sepIndex = sFixnum.indexOf('-');
							// Range bounds are parsed as integers, so a non-numeric bound throws
							// NumberFormatException out of the loader.
							if (sepIndex > 0) {
								// fixnum range "390-394"
								int n1 = Integer.parseInt(sFixnum.substring(0,sepIndex));
								int n2 = Integer.parseInt(sFixnum.substring(sepIndex + 1));
								for (int n = n1; n <= n2; ++n) {
									// Values below 10 are zero-padded to match the two-digit
									// fixnum strings, e.g. the range "5-11" adds "05" through
									// "09", then "10" and "11".
									specs.add((n < 10 ? "0" + n : String.valueOf(n)));
								}
							} else if (sFixnum.length() < 2) {
								// fixnum 7
								specs.add("0" + sFixnum);
							} else {
								// fixnum 96
								specs.add(sFixnum);
							}
						}
					}
					
					if (varIndex > -1) {
						// Every character after V becomes a one-character tag code.
						String sTags = rectypeSpecs.substring(varIndex+1);
						int len = sTags.length();
						for (int i = 0; i < len; ++i) {
							specs.add(String.valueOf(sTags.charAt(i)));
						}
					}
					map.put(rectype, specs);
				}
			}
		}
		return map;
	}

	/**
	 * Stand-alone harness: loads five records for writing, shows the dialog modally, and exits
	 * once it is hidden.
	 */
	public static void main(String args[])
	{
		mildebug.iiistart(args);

		Component parent = JOptionPane.getRootFrame();
		String [] recids = { "i100504", "i100505", "i100506", "i100507", "i100508" };
		List records = new ArrayList(recids.length);
		for (int i = 0; i < recids.length; ++i) {
			RecordID recID = RecordID.getRecordID(recids[i]);
			records.add(WorkRec.getRecord("EditSummary", recID, RecordOp.WRITE));
		}
		EditSummary.getInstance(records).showDialog(parent);
		System.exit(0);
	}

	/**
	 * Cached Class for CellEditorListener, filled lazily by FieldCellEditor's listener methods and
	 * reused as the listener-list key.
	 */
	static Class cellEditorListenerClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers such as the
	 * constructor need no try block.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	//-----------------
	// INNER CLASSES
	//-----------------
	private static class RecordRenderer extends DefaultTableCellRenderer
	{
		/**
		 * Shows the record's formal ID name instead of the record object's own text.
		 */
		protected void setValue(Object value)
		{
			if (value instanceof WorkRec) {
				WorkRec rec = (WorkRec) value;
				value = rec.getRecordID().getFormalName();
			}
			super.setValue(value);
		} 

		/**
		 * Unselected locked records use the table background and unselected unlocked ones the
		 * label background. Selected cells, and values that are not records, are light gray.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (!isSelected && (value instanceof WorkRec)) {
				WorkRec rec = (WorkRec) value;
				if (rec.isLocked()) {
					c.setBackground(table.getBackground());
				} else {
					c.setBackground(UIManager.getColor("Label.background"));
					setOpaque(true);
				}
			} else  {
				c.setBackground(Color.lightGray);
			}
			return c;
		} 
	} 

	/**
	 * Although registered for RecordStatus columns, it expects the whole
	 * EditSummaryTableModel.Entry, since it needs both the record and its changed flag; any other
	 * value renders blank.
	 */
	private static class StatusRenderer extends JLabel implements TableCellRenderer 
	{
		protected static Border nofocusBorder = new EmptyBorder(1, 1, 1, 1);
		protected static Color noneditableColor = Color.red;

		private StatusRenderer()
		{
			setOpaque(true);
			setBorder(nofocusBorder);
		}

		/**
		 * An OK_BUSIED status shows "MODIFIED" only once the entry has changed, and is otherwise
		 * blank. Any other status shows its localized presentation name; a null status is blank.
		 */
		protected void setValue(EditSummaryTableModel.Entry entry)
		{
			String s = null;
			RecordStatus status = entry.getRecord().getStatus();

			milstring ms = milstring.getInstance();
			if (status != null && status.getType() == RecordStatus.OK_BUSIED) {
				if (entry.hasChanged()) {
					s = ms.getString("MODIFIED");
				}
			} else if (status != null) {
				s = ms.getString(status.getPresentationName());
			}
			setText(s != null ? s : "");
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			if (!(value instanceof EditSummaryTableModel.Entry)) {
				setText("");
				return this;
			} 

			EditSummaryTableModel.Entry entry = (EditSummaryTableModel.Entry) value;
			WorkRec rec = entry.getRecord();

			if (isSelected) {
				// Text is red for records that are not locked, whether or not the row is selected.
				setForeground(rec.isLocked() ? table.getSelectionForeground() : noneditableColor);
				setBackground(Color.lightGray);
			} else if (rec.isLocked()) {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			} else {
				setForeground(noneditableColor);
				setBackground(UIManager.getColor("Label.background"));
			}

			setFont(table.getFont());
			setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : nofocusBorder);
			setValue(entry);
			return this;
		}
	}

	/**
	 * Read-only pane that draws the cell by showing the cell's own FieldDocument, the same object
	 * FieldCellEditor edits.
	 */
	private static class FieldRenderer extends FieldEditorPane implements TableCellRenderer 
	{
		private static Border noFocusBorder = BorderFactory.createEmptyBorder(4, 4, 1, 1);
		private static Border focusBorder = BorderFactory.createCompoundBorder(UIManager.getBorder("Table.focusCellHighlightBorder"),
																			   BorderFactory.createEmptyBorder(3, 3, 1, 1));

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			setBorder(hasFocus ? focusBorder : noFocusBorder);
			setDocument((FieldDocument) value);
			return this;
		} 

		/**
		 * A renderer never placed on screen has 0x0 bounds, and its root view then reports no
		 * span. Giving the view a 1x1 size forces a layout first. If the span is still 0, the
		 * height of the document's "default" style font is used. The result adds 10 to either
		 * height.
		 */
		private int getPreferredHeight()
		{
			// fool view to layout fully so preferred span is correct
			View rootView = getUI().getRootView(this);
			Rectangle r = getBounds();
			if (r.width == 0 && r.height == 0) {
				rootView.setSize(1.0f, 1.0f);
			}

			int height = (int) rootView.getPreferredSpan(View.Y_AXIS);
			if (height == 0) {
				// Fall back to using FontMetrics height when the
				// preferred span is zero.
				StyledDocument doc = (StyledDocument) getDocument();
				Style style = doc.getStyle("default");

				Font f = doc.getFont(style);
				height = getToolkit().getFontMetrics(f).getHeight();
			}
			return height + 10;
		}

		public boolean isEditable()
		{
			return false;
		}
	}

    /**
     * One shared instance acts as both the text pane and its own TableCellEditor, so
     * JTable.getCellEditor returns this pane. getEditor's JTextComponent check depends on that.
     * The table shows it wrapped in a scroll pane.
     */
    private static class FieldCellEditor extends FieldEditorPane implements ActionListener, TableCellEditor 
    {
    	private JScrollPane im_scrollPane;
    	
    	/**
    	 * Holds class/listener pairs in one flat array, which the fire methods walk two entries at
    	 * a time.
    	 */
    	protected EventListenerList listenerList = new EventListenerList();
		/**
		 * Created on first notification and reused for every later one, with this editor as its
		 * source.
		 */
		protected transient ChangeEvent changeEvent = null;
		
    	private FieldCellEditor()
    	{
    		// The wrapper passes focus and key bindings back to this pane, since JTable deals with
    		// the scroll pane as the editor component.
    		im_scrollPane = new EditorScrollPane(this, this);
			addActionListener(this);
    	}

		/**
		 * Exposes the protected superclass method so EditorScrollPane can forward the key bindings
		 * it receives into this pane.
		 */
		private boolean _processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
		{
			return super.processKeyBinding(ks, e, condition, pressed);
		}

		/**
		 * For a fixed field whose validator is a PopModelValidator, the caret moves to the visible
		 * start without selecting anything, and a negative start leaves the caret alone. Every
		 * other field has its whole text selected.
		 */
		public void selectAll() 
		{
			// only select field content (not subfields)
			RecordElement field = getField();
			if (field instanceof FixField) {
				Validator val = ((FixField)field).getValidator();
				if (val instanceof PopModelValidator) {
					int pos = getVisibleStart();
					if (pos < 0) {
						return;
					}
					setCaretPosition(pos);
					return;
				}
			}
			
			// subfield editing
			super.selectAll();
		} 

        /**
         * Loads the row's document into the shared pane, so only one row's document is open at a
         * time; the scroll pane is returned as the component.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
        {
        	setDocument((FieldDocument) value);
			selectAll();
			return im_scrollPane;
        }

        /**
         * Returns the document object itself, so JTable writes the same edited document back to
         * the model when editing stops.
         */
        public Object getCellEditorValue() 
        {
			return getDocument();
        }

        public boolean isCellEditable(EventObject e) 
        {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) 
        {
            return true;
        }

        /**
         * Always succeeds without validating; it only notifies listeners, among them JTable and
         * this panel.
         */
        public boolean stopCellEditing() 
        {
            fireEditingStopped();
            return true;
        }

        public void cancelCellEditing() 
        {
			fireEditingCanceled();
        }

        public void addCellEditorListener(CellEditorListener l) 
        {
			listenerList.add(cellEditorListenerClass == null ? 
					(cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")) : 
					cellEditorListenerClass, l);
        }

        public void removeCellEditorListener(CellEditorListener l) 
        {
			listenerList.remove(cellEditorListenerClass == null ? 
					(cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")) : 
					cellEditorListenerClass, l);
        }

		/**
		 * Walks the pairs from the end, so the listener added last hears first.
		 */
		protected void fireEditingStopped() 
		{
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==(cellEditorListenerClass == null ? 
						(cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")) : 
						cellEditorListenerClass)) {
					if (changeEvent == null)
							changeEvent = new ChangeEvent(this);
					((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
				}	       
			}
		}
        
		protected void fireEditingCanceled() 
		{
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();    
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length-2; i>=0; i-=2) {
				if (listeners[i]==(cellEditorListenerClass == null ? 
						(cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")) : 
						cellEditorListenerClass)) {
					if (changeEvent == null)
							changeEvent = new ChangeEvent(this);
					((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
				}	       
			}
		}

		/**
		 * Implements <code>ActionListener</code> interface.  Terminates
		 * editing when the field generates an <code>ACTION</code>
		 * event.
		 */
        public void actionPerformed(ActionEvent e) 
        {
			stopCellEditing();      	
        } 

		//-----------------
		// INNER CLASSES
		//-----------------
		private static class EditorScrollPane extends JScrollPane 
		{
			private final FieldCellEditor cellEditor;
			
			private EditorScrollPane(FieldCellEditor cellEditor, Component c)
			{
				super(c);
				this.cellEditor = cellEditor;
			}

	        public void requestFocus() 
	        {
				cellEditor.requestFocus();
	        }

			protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
			{
				return cellEditor._processKeyBinding(ks, e, condition, pressed);
			}
		}
	}

	/**
	 * Reports the fixed index as selected and ignores every change request, so the table's
	 * selected column never moves. With FIELD_COLUMN of 3, column 3 always reads as selected and
	 * columns 0 to 2 never do.
	 */
	private static class SingleColumnSelectionModel extends javax.swing.DefaultListSelectionModel 
	{
		private int im_Index;

		private SingleColumnSelectionModel(int index)
		{
			im_Index = index;
		}

		private int getIndex()
		{
			return im_Index;
		}

		public boolean isSelectedIndex(int index) 
		{
			return(index == getIndex());
		}

		public boolean isSelectionEmpty() 
		{
			// Never empty, so JTable always finds a selected column.
			return false; 
		}

		// Unsupported methods 
		public int getAnchorSelectionIndex() 
		{
			return getIndex();
		}

		public int getLeadSelectionIndex() 
		{
			return getIndex();
		}

		public int getMaxSelectionIndex() 
		{
			return getIndex();
		}

		public int getMinSelectionIndex() 
		{
			return getIndex();
		}

		public void setAnchorSelectionIndex() 
		{
		}

		public void setLeadSelectionIndex() 
		{
		}

		public void addSelectionInterval(int index0, int index1) 
		{
		}

		public void insertIndexInterval(int index, int length, boolean b) 
		{
		}

		public void removeIndexInterval(int index0, int index1) 
		{
		}

		public void removeSelectionInterval(int index0, int index1) 
		{
		}

		public void setSelectionInterval(int index0, int index1) 
		{
		}

		public void clearSelection() 
		{
		}
	}

	private static class SummaryTable extends editable     
	{
		private SummaryTable(TableModel model)
		{
			super(model);
		}
	}

	/**
	 * Starts editing the selected row, or row 0, then opens the find panel over that editor for
	 * the current field. If the row cannot be edited, a message is shown instead.
	 */
	private static class SummaryFindAction extends iiiaction
	{
		private SummaryFindPanel im_FindPanel;
		private final EditSummary editSummary;

		private SummaryFindAction(EditSummary editSummary)
		{
			super("Find", "&Find");
			this.editSummary = editSummary;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (im_FindPanel == null) {
				im_FindPanel = new SummaryFindPanel(editSummary);
			}

			JTextComponent editor = editSummary.getEditor();
			if (editor != null) {
				editor.requestFocus();
				im_FindPanel.setFieldSpec(editSummary.m_TableModel.getField());
				im_FindPanel.showDialog(editor);
			} else {
				// Row editor can't be obtained for the selected row.
				milmsgbox dlg = new milmsgbox("Find");
				dlg.addMessage(milstring.getInstance().getString("Selected row is not editable"));
				dlg.showDialog(editSummary);				
			}
		}
	}

	private static class SummaryFindPanel extends FindPanel 
	{
		private final EditSummary editSummary;

		private SummaryFindPanel(EditSummary editSummary)
		{
			this.editSummary = editSummary;
		}

		protected SearchMatcher getMatcher()
		{
			// Matches the current search pattern with the panel's case setting; the third argument
			// is fixed at false.
			return new SearchMatcher(getSearchPattern(),
				isIgnoreCase(), false);
		}

		/**
		 * Searches the open row from offs without wrapping. A match that is missing or outside the
		 * field is not accepted: the search steps row by row, opening each row's editor, placing
		 * the caret at its field start and searching again. E.g. with 3 rows while editing row 1,
		 * forward: row 2 is searched. If that fails, passing row 3 wraps to 0 only when wrapSearch
		 * is set, and reaching row 1 again ends the loop.
		 */
		protected int[] findNext(SearchMatcher matcher, int offs, boolean wrapSearch)
		{
			int[] result = super.findNext(matcher, offs, false);

			// when the match is not inside the current row's field,
			// continue searching row by row
			int row = editSummary.m_Table.getEditingRow();
			if (!isValidResult(result, row)) {
				final int initialRow = editSummary.m_Table.getEditingRow();
				row = initialRow;
				final int rowCnt = editSummary.m_Table.getRowCount();
				final boolean reverseSearch =  isReverseSearch();
				final int incr = (reverseSearch ? -1 : 1);
				// The check uses row-incr because row has already moved past the row just
				// searched; the loop also stops on returning to the starting row.
				for (row += incr; !isValidResult(result, row-incr) && (row != initialRow); row += incr) {
					if (row == (reverseSearch ? -1 : rowCnt)) {
						if (!wrapSearch) {
							return null;
						}
						// start from the top reverse == last row
						row = (reverseSearch ? rowCnt - 1 : 0);
						if (row == initialRow) {
							return null;
						}
					}

					// Rows that cannot be edited are skipped.
					JTextComponent editor = editSummary.getEditor(row);
					if (editor == null) {
						continue;
					}

					if (editor instanceof FieldEditorPane) {
						editor.setCaretPosition(((FieldEditorPane) editor).getField().getStartOffset());
					} else {
						editor.setCaretPosition(0);
					}
					setTextComponent(editor);
					result = super.findNext(matcher, editor.getCaretPosition(), false);
				}
			}

			return result;
		}

		/**
		 * Accepts a match only if both ends lie inside the row's field element. Editors other than
		 * FieldEditorPane accept any non-null match. Calling getEditor also makes this row the
		 * editing row.
		 */
		private boolean isValidResult(int[] result, int row)
		{
			if (result == null) {
				return false;
			}

			// check that the match lies within the row's field
			JTextComponent editor = editSummary.getEditor(row);
			if (editor instanceof FieldEditorPane) {
				FieldEditorPane fieldEditor = (FieldEditorPane) editor;
				RecordElement field = fieldEditor.getField();
				return (result[0] >= field.getStartOffset() &&
						result[1] <= field.getEndOffset()); 
			}
			return true;
		}
	}

	private static class IncrementAction extends iiiaction
	{
		private final EditSummary editSummary;

		private IncrementAction(EditSummary editSummary)
		{
			super("Increment", "&Increment");
			this.editSummary = editSummary;
		}

		/**
		 * Parses the last run of digits, e.g. "v.2 c.14" gives 14. With no digits the substring is
		 * empty and the result is 0. A run too large for an int also gives 0.
		 */
		private int getLastNumber(String s)
		{
			// find last number
			int beginIndex = 0;
			int endIndex = 0;
			for (int i = s.length() - 1; i >= 0 ;) {
				if (!Character.isDigit(s.charAt(i))) {
					i--;
					continue;
				}

				endIndex = i + 1;
				int j;
				for (j = i - 1; j >= 0; j--) {
					if (!Character.isDigit(s.charAt(j))) {
						break;
					}
				}
				beginIndex = j + 1;
				break;
			}

			int val = 0;
			try {
				val = Integer.parseInt(s.substring(beginIndex, endIndex));
			} catch (NumberFormatException e) {
				// do nothing
			}
			return val;
		}

		/**
		 * Replaces the last run of digits with num, e.g. "c.9" and 10 give "c.10"; leading zeros
		 * of that run are lost, so "b007" and 8 give "b8". Without digits, a space and num are
		 * appended ("copy" gives "copy 10"), and an empty string becomes just num.
		 */
		private String replaceLastNumber(String s, int num)
		{
			if (s == null) {
				return null;
			}

			// find last number
			int beginIndex = 0;
			int endIndex = 0;

			StringBuffer newStr = new StringBuffer();
			boolean found = false;

			for (int i = s.length() - 1; i >= 0 ;) {
				if (!Character.isDigit(s.charAt(i))) {
					i--;
					continue;
				}
				
				endIndex = i + 1;

				int j;
				for (j = i - 1; j >= 0; j--) {
					if (!Character.isDigit(s.charAt(j))) {
						break;
					}
				}
				beginIndex = j + 1;
				found = true;
				break;
			}

			if (found) {
				newStr.append(s.substring(0, beginIndex));
				newStr.append(String.valueOf(num));
				newStr.append(s.substring(endIndex));
			} else {
				if (s.length() > 0) {
					newStr.append(s + " ");
				}
				newStr.append(String.valueOf(num));
			}
			return newStr.toString();
		}

		/**
		 * Commits any edit, then works from the selected row, or row 0. Item barcodes (tag 'b' on
		 * ITEM records) come from the server for the rows below. Every other field gets a rising
		 * sequence in each row's last number, from the selected row to the end.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// stop if we're editing
			CellEditor editor = editSummary.m_Table.getCellEditor();
			if (editor != null) {
				editor.stopCellEditing();
			}

			// always start with current row that has focus
			int row = editSummary.m_Table.getSelectedRow();
			if (row < 0) {
				row = 0;
			}
			JTextComponent textComponent = editSummary.getEditor(row);
			if (textComponent == null) {
				milmsgbox dlg = new milmsgbox("Increment");
				dlg.addMessage(milstring.getInstance().getString("Selected row is not editable"));
				dlg.showDialog(editSummary);
				return;
			}

			Document doc = textComponent.getDocument();
			if (!(doc instanceof FieldDocument)) {
				return;
			}
			
			FieldDocument fieldDoc = (FieldDocument) doc;
			fieldDoc.getField();
			// getEditor just selected and opened this row, so this reads the open editor's
			// document.
			String sInitialContent = editSummary.getFieldContent(editSummary.m_Table.getSelectedRow());

			// item barcodes are incremented by the server
			RecordType rectype = editSummary.m_TableModel.getRecordType();
			FieldSpec fieldSpec = editSummary.m_TableModel.getField();
			if ((rectype == RecordType.ITEM) && 
				(fieldSpec instanceof FieldSpec.Var) && 
				(((FieldSpec.Var)fieldSpec).getTag() == 'b')) {

				// Counts only the rows below the current one, e.g. 5 rows with row 1 selected
				// gives 3; on the last row there is nothing to fill.
				int remaining = editSummary.m_Table.getRowCount() - row - 1;
				if (remaining <= 0) {
					return;
				}

				// increment current field
				Map response = milstdprotocol.incrementBarcode(sInitialContent, RecordType.ITEM, remaining);
				List barcodes = (List) response.get("increment");
				if (barcodes == null) {
					milmsgbox dlg = new milmsgbox("Increment");
					dlg.addMessage(milstring.getInstance().format("Barcode '%0' is invalid", new Object[] { sInitialContent }));
					dlg.showDialog(editSummary);
					return;
				}
				int cnt = barcodes.size();
				for (int i = 0; i < cnt; ++i) {
					editSummary.setFieldContent(row + i + 1, (String) barcodes.get(i)); 
				}
			} else {
				// The sequence starts at the selected row's own last number, so that row keeps its
				// value. E.g. with 5 rows, row 2 holding "c.5": rows 2, 3 and 4 get 5, 6 and 7 in
				// place of their own last numbers.
				int val = getLastNumber(sInitialContent);
				int rowCnt = editSummary.m_Table.getRowCount();	
				for (int i = row; i < rowCnt; ++i) {
					// commit the previous row so row i's own content is read
					editor = editSummary.m_Table.getCellEditor();
					if (editor != null) {
						editor.stopCellEditing();
					}
					editSummary.setFieldContent(i, replaceLastNumber(editSummary.getFieldContent(i), val++));
				}
			}
			
			// stop editing to commit values
			editor = editSummary.m_Table.getCellEditor();
			if (editor != null) {
				editor.stopCellEditing();
			}
		}
	}
	
}
