/*
 * Builds the Swing panel that lists blanket purchase-order fund entries so they can be chosen for
 * invoicing. The controlling panel first hands over a switcher with setSwitcher. It then calls
 * process(SearchData, Invoice), which loads BlanketPOTableModel and shows the search ID. Users
 * edit amounts, copies and check boxes in BlanketPOTable, and the editors feed each committed
 * value back to the model. A model update calls refreshProcess to re-check the Process button.
 * Process unloads unused orders, appends the working lines to the SearchData and switches back;
 * Cancel cancels every line and switches back with no data. Components are built lazily by init,
 * and only when the has_blanket_po EO flag is true.
 */
package com.taltalix.acq.invoice;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJLabel;
import com.taltalix.abstractcelleditor;
import com.taltalix.amountdata;
import com.taltalix.amountfield;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.currency;
import com.taltalix.editable;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.statusbar;
import com.taltalix.text.FilteredTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.PlainDocument;

/**
 * BlanketPOWorkspace displays the summary of blanket po orders suitable for
 * invoicing.
 */

public class BlanketPOWorkspace extends iiipanel
{
	private static final String EVENT_TYPE = "BlanketPOWorkspace";
	private static final String TOOL_MENU = "&Tools";
	/**
	 * Read once when the class loads, defaulting to false. When it is false, init builds nothing
	 * and every component field stays null.
	 */
	private static final Boolean BLANKET_PO = new Boolean(EOFactory.getEOBoolean("has_blanket_po", false));
	private static final milstring m_String = milstring.getInstance();
	/**
	 * Prefix shown both in the large search label and in the status bar, each time followed by a
	 * space and the search ID.
	 */
	public static final String LABEL = m_String.getString("Blanket PO:");

	/**
	 * Shared by the check-box editor and the check-box renderer, so a cell does not shift when it
	 * switches between display and edit.
	 */
	public static final int CHECKBOXCELL_ALIGNMENT = SwingConstants.CENTER;

	private BlanketPOTable m_Table; // the table component
	private BlanketPOTableModel m_DataModel; // the data model for the table
												// component
	private iiipopupmenu m_PopupMenu; // the popup for the table

	private InvoicingPanel.Switcher m_Switcher; // the screen switcher
	private SearchData m_SearchData;
	/**
	 * Set only at the end of a successful init; later calls return early, so the table and menus
	 * are built once per panel.
	 */
	private boolean m_bInit = false;// panel is initialized yet?

	private ShowRecord m_RecordView;

	private iiiaction m_PrintAction;
	private iiiaction m_RemoveAction;
	private iiiaction m_EditAction;

	private JButton m_Process;
	private JButton m_Cancel;

	private JLabel m_SearchLabel;

	private iiimenuitem m_ForceUnbusy;

	/*
	 * The gui components are laid out in code. The component is only
	 * initialized when it's about to be used.
	 */
	private synchronized boolean init()
	{
		// Returning false makes pack and requestFocus return without doing anything, which leaves
		// the panel empty when blanket POs are off.
		if(!hasBlanketPO())
		{
			debug("has_blanket_po EO is false, no initialization needed");
			return false;
		}
		
		if(m_bInit)
		{
			return true;
		}

		// the table
		m_DataModel = new BlanketPOTableModel();
		// Any update the model reports runs refreshProcess, which re-evaluates the Process button
		// and the status bar.
		m_DataModel.setUpdateNotifier(new WorkspaceUpdateNotifier());
		m_Table = new BlanketPOTable(m_DataModel);
		if(AppContext.isWebSkin())
		{
			m_Table.setupUI();
		}
		// ListListener ignores selection changes; opening an order is driven only by
		// RowSelectionListener.
		m_Table.getSelectionModel().addListSelectionListener(new ListListener());
		// One listener handles both the mouse and the keyboard: a double-click or an Enter release
		// opens the selected order.
		RowSelectionListener listener = new RowSelectionListener();
		m_Table.addKeyListener(listener);
		m_Table.addMouseListener(listener);

		// process and cancel buttons
		m_Process = computil.getJButton("&Process");
		m_Cancel = computil.getJButton("&Cancel");
		m_Process.addActionListener(new ProcessAction());
		m_Cancel.addActionListener(new CancelAction());

		m_SearchLabel = new JLabel(LABEL);
		Font font = m_SearchLabel.getFont();
		// Doubles the default label size, e.g. a 12-point font becomes 24-point.
		font = font.deriveFont((font.getSize() * 2.0f));
		m_SearchLabel.setFont(font);

		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addPopupComponent(m_Table);
		m_PopupMenu.addPopupListener(new PopupListener());
		m_PopupMenu.addPopupMenuListener(new WorkspacePopupMenuListener());
		// The ids 23 and 100 given here are the ids PopupListener switches on, so the two places
		// must change together.
		iiimenuitem removeLine = new iiimenuitem(m_String.getString("Remove Order"), 23);
		m_ForceUnbusy = new iiimenuitem(m_String.getString("Force unbusy"), 100);

		// Remove Order is always enabled, while Force unbusy is toggled per row by
		// enableiiimenuitems just before the popup shows.
		removeLine.setEnabled(true);
		m_PopupMenu.addMenuItem(removeLine);
		m_PopupMenu.addMenuItem(m_ForceUnbusy);

		m_bInit = true;

		return true;
	}

	/**
	 * Layout the panel
	 */
	public void pack()
	{
		if(!init())
		{
			return;
		}

		// Clearing first lets pack be called again without the components being added twice.
		removeAll();
		setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(m_Table);
		add(scrollPane, BorderLayout.CENTER);

		// Two rows: the enlarged search label sits above the Process and Cancel buttons.
		JPanel top = new JPanel(new GridLayout(2, 1));
		JPanel tools = new JPanel();
		tools.add(m_Process);
		tools.add(m_Cancel);
		top.add(m_SearchLabel);
		top.add(tools);
		add(top, BorderLayout.NORTH);
		top.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	}

	/**
	 * Table gets the focus whenever the panel is shown on the screen
	 */
	public void requestFocus()
	{
		if(!init())
		{
			return;
		}
		// BlanketPOTable.requestFocus also moves to the first editable cell when no cell is being
		// edited.
		super.requestFocus();
		m_Table.requestFocus();
	}

	// process search data - generate data model
	public boolean process(SearchData data, Invoice inv)
	{
		// The search data is replaced even when the load fails; in that case the label and the
		// Process button keep their old state.
		m_SearchData = data;
		// m_DataModel exists only after init has run through pack or requestFocus, so one of those
		// must be called before this method.
		if(!m_DataModel.load(data, inv))
		{
			return false;
		}
		// On success the label reads LABEL plus the search string, and refreshProcess updates the
		// button and the status bar.
		m_SearchLabel.setText(LABEL + " " + m_SearchData.getID());
		refreshProcess();
		return true;
	}

	public void setSwitcher(InvoicingPanel.Switcher Switch)
	{
		m_Switcher = Switch;
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		debug("setupActions");
		// Each action is created once and reused whenever the actions are registered again after
		// removeActions.
		if(m_PrintAction == null)
		{
			m_PrintAction = new PrintAction();
		}
		if(m_RemoveAction == null)
		{
			m_RemoveAction = new RemoveAction();
		}
		if(m_EditAction == null)
		{
			m_EditAction = new EditAction();
		}

		actionMgr.add(TOOL_MENU, m_PrintAction, true);
		actionMgr.add(TOOL_MENU, m_RemoveAction, true);
		actionMgr.add(TOOL_MENU, m_EditAction, true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		debug("removeActions");
		// Removal works by the TYPE constants, which are the same strings the action constructors
		// register under.
		actionMgr.remove(PrintAction.TYPE);
		actionMgr.remove(RemoveAction.TYPE);
		actionMgr.remove(EditAction.TYPE);
	}

	private void enableiiimenuitems(int row)
	{
		// A null entry disables Force unbusy but leaves its visibility as the last row set it.
		WorkingInvoiceLine.FundEntry entry = m_DataModel.getEntryAt(row);
		if(entry == null)
		{
			m_ForceUnbusy.setEnabled(false);
			return;
		}
		// Enabled state and visibility both follow isInuse, so the item only appears for rows that
		// are in use.
		m_ForceUnbusy.setEnabled(entry.isInuse());
		m_ForceUnbusy.setVisible(entry.isInuse());
	}

	private void forceUnbusy(int row)
	{
		m_DataModel.forceUnbusy(row);
	}

	private void removeSelectedLine()
	{
		removeLine(m_Table.getSelectedRow());
	}

	private void removeLine(int nRow)
	{
		// A negative row comes from getSelectedRow with nothing selected, or from a popup opened
		// below the last row.
		if(nRow < 0)
		{// warn when there is no row selected
			debug("Trying to remove invalid line " + nRow);
			showWarning("Please select a line to be removed");
			return;// do nothing
		}

		// Ending the edit first commits the pending value; BlanketPOTable.editingStopped pushes it
		// to the model before the row is cancelled.
		if(m_Table.isEditing())
		{
			// stop editing
			m_Table.editingStopped(new ChangeEvent(m_Table));
		}

		m_DataModel.cancel(nRow);
		requestFocus();
	}

	private void showWarning(String sMessage)
	{
		milmsgbox warning = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
		// The message is looked up through milstring, so callers pass the untranslated English
		// text.
		warning.addMessage(m_String.getString(sMessage));
		warning.showDialog(this);
	}

	public boolean doQuit()
	{
		// Quitting behaves like pressing Cancel and always reports success.
		cancel();
		return true;
	}

	public boolean print()
	{
		// Prints the table component as it is currently displayed.
		PrintDoc doc = new PrintDoc(m_Table);
		milprinter.getStandardPrinter().print(doc);
		return true;
	}

	private void refreshProcess()
	{
		debug("refreshProcess");
		// The button is enabled only while the model reports that every line can be processed.
		m_Process.setEnabled(m_DataModel.canProcess());
		updateStatusBar(true, true);
	}
	
	/**
	 * Load title in statusbar.
	 * 
	 * @return TRUE when statusbar is changed otherwise FALSE.
	 */
	public boolean updateStatusBar(boolean bForce, boolean bClear)
	{

		// The base class decides whether the status bar may change; when it declines, this panel
		// adds nothing.
		if(!super.updateStatusBar(bForce, bClear))
		{
			return false;
		}

		statusbar sbar = statusbar.getStatusBar(this);
		// m_SearchData is cleared after Process or Cancel, so afterwards only the base class
		// content stays.
		if(sbar != null && m_SearchData != null)
		{
			sbar.setStateTray(LABEL + " " + m_SearchData.getID());
			// For example, 3 orders give "3 Entries Available"; the assembled string goes through
			// the string lookup.
			sbar.setMessageTray(m_String.getString(m_DataModel.getOrdersCount() + " Entries Available"));
		}
		return true;
	}

	// user click the process button
	private void process()
	{
		// Committing an open edit first means canProcess sees the value still being typed.
		if(m_Table.isEditing())
		{
			m_Table.stopCellEditing();
		}

		if(!m_DataModel.canProcess())
		{
			showWarning("Some lineitems are not ready for processing.");
			return;
		}

		// Orders not used by any working line are unloaded before the working lines are handed on.
		unload();

		// Appends the working lines to any data the SearchData already holds.
		m_SearchData.addData(m_DataModel.getWorkingLines());

		// A failed switch warns only when an error message is set; a failure with no message is
		// silent.
		if(!m_Switcher.Switch(m_SearchData) && m_SearchData.getErrorMessage() != null)
		{
			showWarning(m_SearchData.getErrorMessage());
		}

		// Cleared so the status bar stops showing this search; the next process(SearchData,
		// Invoice) supplies new data.
		m_SearchData = null;
	}

	private void unload()
	{
		// Collects the record numbers of non-working lines that have an order record, as strings;
		// records 101 and 205 give ["101", "205"].
		Collection lines = m_DataModel.getNonWorkingLines();
		Collection recnums = new Vector();
		Iterator i = lines.iterator();
		WorkingInvoiceLine line = null;
		while(i.hasNext())
		{
			line = (WorkingInvoiceLine) i.next();
			RecordID recID = line.getOrderRecordID();
			if(recID != null)
			{
				recnums.add(String.valueOf(recID.getRecordNumber()));
			}
		}

		if(recnums.size() > 0)
		{
			debug("exit: unloading: " + recnums);
			// The batch unload is called on the last line iterated. It is reached only when at
			// least one number was collected, so line is not null there.
			line.unload(recnums);
		}
	}

	// user click Cancel button
	private void cancel()
	{
		// Every line is cancelled and control returns to the switcher with the same search data,
		// with nothing added to it.
		m_DataModel.cancelAll();
		m_Switcher.Switch(m_SearchData);
		m_SearchData = null;
	}

	private void showOrder()
	{
		// The busy cursor is cleared on every exit path below, including the early returns.
		busyCursor();
		int row = m_Table.getSelectedRow();
		debug("row selected: [" + row + "]");

		if(row > -1)
		{
			WorkingInvoiceLine.FundEntry entry = m_DataModel.getEntryAt(row);
			if(entry == null)
			{
				debug("trying to display empty line");
				unbusyCursor();
				return;
			}
			RecordID recID;

			try
			{
				// The selected entry's order number is turned into a record ID; if that throws,
				// the failure is only logged and no dialog opens.
				recID = RecordID.Utils.createID(null, entry.getOrderNum(false), true, true);
			}
			catch (Exception e)
			{
				debug("got Exception while loading record " + entry.getOrderNum(false));
				unbusyCursor();
				return;
			}
			showOrder(recID);
			// The line is reloaded after the dialog closes, because the order may have been
			// changed while it was shown.
			m_DataModel.refreshLine(row); // in case record is updated
			requestFocus();
		}
		unbusyCursor();
	}
	
	private void showOrder(RecordID recID)
	{
		if(recID == null)
		{
			return;
		}
		if(m_RecordView == null)
		{// use ShowRecord to display the order record
			// One ShowRecord is reused for every order, with browsing turned off so it shows only
			// the chosen record.
			m_RecordView = new ShowRecord();
			m_RecordView.getILSModel().enableAllowBrowse(false);
		}

		debug("RecordID selected: [" + recID + "]");

		// The order is opened for reading only and cast to OrderRecord before it is displayed.
		OrderRecord orec = (OrderRecord) RecordManager.Utils.openRecord(this, recID, RecordOp.READ);
		m_RecordView.showDialog(this, orec, m_String.getString("Blanket PO"));
	}
	
	private void debug(String msg)
	{
		iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
	}

	private class PrintAction extends iiiaction
	{
		public PrintAction()
		{
			// TYPE is the key that removeActions uses to unregister this action.
			super(TYPE, "&Print", "Print", "Print Voucher Totals", "print.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			print();
		}

		public static final String TYPE = "PrintTable";
	}

	private class EditAction extends iiiaction
	{
		public EditAction()
		{
			super(TYPE, "&Edit", "Edit", "Edit Line", "edit.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			showOrder();
		}

		public static final String TYPE = "EditRecord";
	}

	private class RemoveAction extends iiiaction
	{

		public RemoveAction()
		{
			super(TYPE, "&Delete", "Delete", "Delete Line(s)", "delete.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			removeSelectedLine();
		}

		public static final String TYPE = "DeleteLine";
	}

	private class ProcessAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			process();
		}
	}

	private class CancelAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			cancel();
		}
	}

	private class ListListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
		}
	}

	/**
	 * Static, so other code can check the flag before building this panel.
	 */
	public static boolean hasBlanketPO()
	{
		return BLANKET_PO.booleanValue();
	}

	/**
	 * Carries data between BlanketPOWorkspace and the controlling panel.
	 * 
	 */
	public static class SearchData
	{
		/**
		 * Stays null until the first non-null addData, so getData can return null.
		 */
		private Vector im_Data;
		private String im_sErrorMessage;
		private String im_sSearchString;

		/**
		 * The search string doubles as the ID shown in the label and the status bar.
		 */
		public SearchData(String sSearchString)
		{
			im_sSearchString = sSearchString;
		}

		public Vector getData()
		{
			return im_Data;
		}

		/**
		 * Add the whole collection to the working data vector
		 * 
		 * @param Data
		 */
		synchronized public void addData(Collection Data)
		{
			// A null collection is ignored; otherwise every element is appended, not the
			// collection itself.
			if(Data == null)
			{
				return;
			}
			if(im_Data == null)
			{
				im_Data = new Vector();
			}
			im_Data.addAll(Data);
		}

		/**
		 * Add an object to the working data vector
		 * 
		 * @param Data
		 */
		synchronized public void addData(Object Data)
		{
			// Overload choice follows the static argument type: a collection typed as Object is
			// stored as one element.
			if(Data == null)
			{
				return;
			}
			if(im_Data == null)
			{
				im_Data = new Vector();
			}
			im_Data.add(Data);
		}

		public void setErrorMessage(String sMesg)
		{
			im_sErrorMessage = sMesg;
		}

		public String getErrorMessage()
		{
			return im_sErrorMessage;
		}

		public String getID()
		{
			return im_sSearchString;
		}
	}

	/**
	 * Table of the blanket po entries.
	 */
	private class BlanketPOTable extends editable
	{

		private WorkspaceLabelCellRenderer im_LabelRenderer;
		private CheckBoxCellRenderer im_CheckBoxRenderer;
		private AmountEditor im_AmountEditor;
		private IntegerEditor im_IntegerEditor;
		private CheckBoxEditor im_CheckBoxEditor;
		/**
		 * Kept as the concrete model type so getDisplayBorder can ask it for per-cell borders.
		 */
		BlanketPOTableModel im_TableModel;

		BlanketPOTable(BlanketPOTableModel model)
		{
			super(model);
			im_TableModel = model;
			im_LabelRenderer = new WorkspaceLabelCellRenderer();
			im_CheckBoxRenderer = new CheckBoxCellRenderer();
			im_AmountEditor = new AmountEditor();
			im_IntegerEditor = new IntegerEditor();
			im_CheckBoxEditor = new CheckBoxEditor();

			// Single selection makes getSelectedRow name the one row that edit, remove and show
			// act on.
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setTableCellRenderer();
			initTableCellEditors();
			setAutoWrap(true);
			enableThisTooltips(true);
			setShowGrid(false);
			setRowMargin(0);

			getColumnModel().setColumnMargin(0);
			setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}

		/*
		 * Checkbox selection is not synchronized for this table
		 */
		public boolean syncCheckBoxSelection()
		{
			return false;
		}

		/**
		 * Get the appropriate border for a given cell
		 */
		public Border getDisplayBorder(int row, int column)
		{
			return im_TableModel.getDisplayBorder(row, column);
		}

		private void setTableCellRenderer()
		{
			// Renderers are registered per column class, so all Boolean columns share the
			// check-box renderer and every other class uses the label renderer.
			for(int i = 0; i < getColumnCount(); i++)
			{
				if(getColumnClass(i) == Boolean.class)
				{
					super.setDefaultRenderer(Boolean.class, im_CheckBoxRenderer);
				}
				else
				{
					super.setDefaultRenderer(getColumnClass(i), im_LabelRenderer);
				}
			}// for i
		}// setTableCellRenderer

		private void initTableCellEditors()
		{
			// Amount, integer and Boolean cells each get their own editor, and editingStopped
			// tells them apart by these instances.
			setDefaultEditor(amountdata.class, im_AmountEditor);
			setDefaultEditor(Integer.class, im_IntegerEditor);
			setDefaultEditor(Boolean.class, im_CheckBoxEditor);
		}

		public void editingStopped(ChangeEvent e)
		{
			// The row and the editor are captured before super.editingStopped clears them. The
			// committed value is then passed to the matching refreshLine overload.
			int row = getEditingRow();
			CellEditor editor = getCellEditor();
			super.editingStopped(e);
			if(editor == im_AmountEditor)
			{
				amountdata ad = (amountdata) editor.getCellEditorValue();
				m_DataModel.refreshLine(row, ad);
			}
			else if(editor == im_IntegerEditor)
			{
				// The check-box editor is not handled here; it refreshes its own line in
				// actionPerformed.
				Integer in = (Integer) editor.getCellEditorValue();
				m_DataModel.refreshLine(row, in);
			}
		}

		public void requestFocus()
		{
			// editingRow and editingColumn are negative when no cell is being edited. Starting
			// from (-1, -1) moves to the first editable cell.
			if(editingRow < 0 && editingColumn < 0)
			{
				traverseNextEditable(-1, -1);
			}
			super.requestFocus();
		}
	}

	/**
	 * Uses ActionListener to update BlanketPOWorkspace.refreshProcess
	 * 
	 */
	class CheckBoxEditor extends abstractcelleditor implements ActionListener
	{
		private JCheckBox im_checkbox;
		/**
		 * The row is remembered from getTableCellEditorComponent so actionPerformed knows which
		 * line to refresh; it stays -1 before any edit.
		 */
		private int im_row = -1;

		public CheckBoxEditor()
		{
			im_checkbox = new SierraJCheckBox();

			im_checkbox.addActionListener(this); // detect click during CellEditor status
			im_checkbox.setHorizontalAlignment(CHECKBOXCELL_ALIGNMENT);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			im_row = row;
			BlanketPOTableModel ta = (BlanketPOTableModel) table.getModel();
			WorkingInvoiceLine.FundEntry entry = ta.getEntryAt(row);
			if(entry != null)
			{
				// The check state comes from the entry, not from the cell value; a null entry
				// keeps whatever state the box last had.
				im_checkbox.setSelected(entry.isSelected());
			}
			return im_checkbox;
		}

		public Object getCellEditorValue()
		{
			boolean selected = im_checkbox.isSelected();
			return Boolean.valueOf(selected);
		}

		public void actionPerformed(ActionEvent e)
		{
			debug("CheckBoxEditor: actionPerformed");
			// A click commits at once, without leaving the cell. The line is then refreshed, and
			// the Process button and status bar updated.
			stopCellEditing();
			if(im_row >= 0)
			{
				m_DataModel.refreshLine(im_row);
			}
			refreshProcess();
		}
	}

	class IntegerEditor extends abstractcelleditor
	{
		private FilteredTextField im_textfield;
		private FilteredTextField.VariableRangeFilter im_Filter;

		public IntegerEditor()
		{
			PlainDocument doc = new PlainDocument();
			// This first range is replaced for each row when editing starts.
			im_Filter = new FilteredTextField.VariableRangeFilter(0, 100000);
			doc.setDocumentFilter(im_Filter);
			im_textfield = new FilteredTextField(doc);
			im_textfield.addKeyListener(this); // detect enter key
			im_textfield.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			BlanketPOTableModel ta = (BlanketPOTableModel) table.getModel();
			WorkingInvoiceLine.FundEntry entry = ta.getEntryAt(row);
			if(entry != null)
			{
				// The range is narrowed to 1 through the entry's allowed copies, e.g. 1 to 3 when
				// three copies may be paid. A null entry keeps the previous range.
				im_Filter.setRange(1, entry.m_MainGroup.getCopiesToPayAllowed());
			}
			// The cell value must be non-null here.
			im_textfield.setText(value.toString());
			return im_textfield;
		}

		public Object getCellEditorValue()
		{
			String s = im_textfield.getText();
			Integer value;
			try
			{
				// Empty or non-numeric text becomes 0, e.g. a cleared field commits 0.
				value = new Integer(s);
			}
			catch (NumberFormatException e)
			{
				debug("parsing none integer value in IntegerEditor");
				value = new Integer(0);
			}
			return value;
		}

		public boolean stopCellEditing()
		{
			boolean rValue = super.stopCellEditing();
			return rValue;
		}
	}

	/*
	 * Renderer for all the checkbox cells; draws them without a border
	 */
	private class CheckBoxCellRenderer extends SierraJCheckBox implements TableCellRenderer
	{
		BlanketPOTable im_Table = null;
		int im_Row, im_Column;

		public Dimension getPreferredSize()
		{
			Dimension d = super.getPreferredSize();
			// Width is fixed at 15 pixels; the height stays as the check box reports it.
			d.width = 15; // the preferred size is to big
			return d;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The table, row and column are stored so paintComponent can decide whether to grey
			// out the cell.
			im_Table = (BlanketPOTable) table;
			im_Row = row;
			im_Column = column;
			this.setHorizontalAlignment(CHECKBOXCELL_ALIGNMENT);
			this.setBorder(noBorder);

			setSelected(((Boolean) value).booleanValue());
			// A selected editable cell takes the selection background; a cell that is not editable
			// is drawn disabled.
			if(isSelected && table.isCellEditable(row, column))
			{
				setForeground(UIManager.getColor("Table.focusCellForeground"));
				setBackground(table.getSelectionBackground());
				setEnabled(true);
				return this;
			}

			if(table.isCellEditable(row, column))
			{
				setEnabled(true);
				setForeground(UIManager.getColor("Table.CellForeground"));
				setBackground(Color.white);
			}
			else
			{
				setEnabled(false);
			}
			return this;
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if(im_Table != null)
			{
				// The grey overlay depends on whether column 0 of the row is editable, and it is
				// painted over the whole check box after the normal painting.
				if(!im_Table.isCellEditable(im_Row, 0))
				{
					g.setColor(Color.lightGray);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		}
	}

	private class WorkspaceLabelCellRenderer extends SierraJLabel implements TableCellRenderer
	{

		public WorkspaceLabelCellRenderer()
		{
			super();
			setOpaque(false);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// A null value shows as empty text.
			String sValue = "";
			if(value != null)
				sValue = value.toString();

			this.setText(sValue);
			// A selected editable cell uses the parent background, a selected read-only cell uses
			// the selection colours, and unselected cells are white when editable and light grey
			// otherwise.
			if(isSelected)
			{
				if(table.isCellEditable(row, column))
				{
					setBackground(null);
					this.setForeground(UIManager.getColor("Table.CellForeground"));
				}
				else
				{
					setForeground(table.getSelectionForeground());
					setBackground(table.getSelectionBackground());
				}
			}
			else
			{
				setForeground(table.getForeground());
				if(table.isCellEditable(row, column))
				{
					setBackground(Color.white);
				}
				else if(!table.isCellEditable(row, column))
				{
					setBackground(Color.lightGray);
				}
			}

			BlanketPOTable tab = (BlanketPOTable) table;
			// Each cell's border comes from the model through the table.
			Border bor = tab.getDisplayBorder(row, column);
			this.setBorder(bor);

			// Amounts and integers are right-aligned; all other values are left-aligned.
			if(value instanceof amountdata || value instanceof Integer)
				setHorizontalAlignment(SwingConstants.RIGHT);
			else
				setHorizontalAlignment(SwingConstants.LEFT);

			Color back = getBackground();
			// The label paints its own background only when that background differs from an opaque
			// table's background.
			boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
			setOpaque(!colorMatch);

			return this;
		}
	}

	/*
	 * Editor for amount cells
	 */
	private class AmountEditor extends abstractcelleditor
	{
		private SierraAmountField m_amtfld;

		AmountEditor()
		{
			// Both field types sit behind SierraAmountField, so the rest of the editor does not
			// depend on the skin.
			if(AppContext.isWebSkin())
				m_amtfld = new SWTextAmountField3();
			else
				m_amtfld = new amountfield();
			// Negative amounts are accepted.
			m_amtfld.allowNegativeValues();
			m_amtfld.asComponent().addKeyListener(this); // detect enter key
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			money moneyPassedIn = null;
			// The value must be a non-null amountdata; the field shows its foreign amount and its
			// currency.
			moneyPassedIn = ((amountdata) value).getForeignAmount();
			m_amtfld.setAmount(moneyPassedIn);
			m_amtfld.setCurrency(((amountdata) value).getCurrency());
			return m_amtfld.asComponent();
		}

		public Object getCellEditorValue()
		{
			// A new amountdata is built from the field's amount and currency; editingStopped
			// passes it to refreshLine.
			money moneyHere = new money(m_amtfld.getAmount());
			currency currencyHere = m_amtfld.getCurrency();
			amountdata amtData = new amountdata(currencyHere, moneyHere);
			return amtData;
		}

		public boolean stopCellEditing()
		{
			boolean rValue = super.stopCellEditing();
			return rValue;
		}
	}

	private class WorkspaceUpdateNotifier implements BlanketPOTableModel.UpdateNotifier
	{
		public void updateNotify()
		{
			// Every model update re-runs refreshProcess.
			refreshProcess();
		}
	}

	private class RowSelectionListener extends MouseAdapter implements KeyListener
	{
		public RowSelectionListener()
		{
		}

		public void mousePressed(MouseEvent e)
		{
			// Only a double-click that is not a popup trigger opens the order.
			if(e.getClickCount() >= 2 && !e.isPopupTrigger())
			{
				showOrder();
			}
		}

		public void keyReleased(KeyEvent e)
		{
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				// The Enter release is consumed, then the selected row's order is shown.
				e.consume();
				showOrder();
			}
		}

		public void keyPressed(KeyEvent e)
		{
		}

		public void keyTyped(KeyEvent e)
		{
		}
	}

	// react to the iiipopupmenu event
	private class PopupListener implements popuplistener
	{
		public void popupAction(popupevent e)
		{
			// Acts on the row under the point where the popup opened, not on the selection; this
			// is -1 outside the rows, which removeLine warns about.
			Point p = m_PopupMenu.getPointInvokedAt();
			int row = m_Table.rowAtPoint(p);

			switch(e.getID())
			{
				case 23: // "Remove Order"
					removeLine(row);
					break;
				case 100: // "Force unbusy"
					forceUnbusy(row);
					break;
				default:
					break;
			}
		}
	}

	// move to the cell under the popup and update the menu items for its row
	private class WorkspacePopupMenuListener implements PopupMenuListener
	{
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			debug("popup menu about to become visisble");
			Point p = m_PopupMenu.getPointInvokedAt();
			int row = m_Table.rowAtPoint(p);
			int column = m_Table.columnAtPoint(p);
			// The cell under the pointer is made current before the menu appears, and Force unbusy
			// is updated for that row.
			m_Table.gotoCell(row, column);
			enableiiimenuitems(row);
		}

		public void popupMenuCanceled(PopupMenuEvent e)
		{
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		}
	}

	// cell borders
	protected static Border noBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
	protected static Border hasBorder = BorderFactory.createLineBorder(Color.BLACK);
}
