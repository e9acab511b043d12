/*
 * Shows a table of proposed URL changes, lets the user pick rows and process them, and can print
 * the table. On entry it fires GET_PREVIEW. When setPreview is called, it loads the entries into
 * URLCheckPreviewTableModel and selects every row. The Process button runs each selected row
 * through milcatprotocol.processURLChange inside a progress dialog, marks the row's status in the
 * model, collects the results in a URLCheckReportModel and fires PROCESSED with that report.
 * Selection changes keep the Process button and the status bar count in step.
 */
package com.taltalix.urlcheck;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.NumberRenderer;
import com.taltalix.ProgressDialog;
import com.taltalix.RowSelectionModel;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.milcatprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.statusbar;
import com.taltalix.table.MultilineTableCellRenderer;
import com.taltalix.table.RecordIDTableCellRenderer;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class URLCheckPreviewPanel extends tabpanel
							      implements ActionListener,
							                 milprintable,
							                 ListSelectionListener
{
	// event type containing a request to get the preview data
	public static final int GET_PREVIEW = 0;
	// event type containing a list of URLCheckResultsTableModel.Entry
	// objects that have been processed
	public static final int PROCESSED = 1;
	
	private static final Name name = new Name("URLCheck - Preview");
	private BasicTable m_Table;
	private JButton m_ProcessBtn;
	private URLCheckPreviewTableModel m_Model;
	private URLCheckResultsTableModel.Entry[] m_aEntries;
	private iiiaction m_PrintActn;
	
	public URLCheckPreviewPanel()
	{
		m_PrintActn = new PrintAction();
	
		m_Model = new URLCheckPreviewTableModel();
		m_Table = new BasicTable(m_Model);
		if (AppContext.isWebSkin())
			m_Table.setupUI();
		// This listener goes on the table's default selection model; setTable later replaces that
		// model and registers the listener again on the new one.
		m_Table.getSelectionModel().addListSelectionListener(this);
		
		m_ProcessBtn = computil.getJButton("&Process");
		m_ProcessBtn.setEnabled(false);
		m_ProcessBtn.addActionListener(this);
		
		// setTable needs m_Model and m_Table to exist already; it sets column widths, renderers
		// and the row-selection model before pack places the table in a scroll pane.
		setTable();
		pack();
	}
	
	public void setPreview(URLCheckResultsTableModel.Entry[] aEntries)
	{
		m_Model.setPreview(aEntries);
		// Selecting all rows changes the selection, so valueChanged enables Process and refreshes
		// the status bar count; a null or empty array leaves the selection untouched.
		if (aEntries != null && aEntries.length > 0)
			m_Table.selectAll();
	}
	
	public boolean enter()
	{
		AppContext.reloadPage();
		// Listeners receive GET_PREVIEW first, and updateButtons then sets Process from whatever
		// selection results.
		fireIIIEvent(GET_PREVIEW);
		updateButtons();
		return true;
	}
	
	public boolean exit()
	{
		return true;
	}
	
	public String getName()
	{
		return "Preview";
	}

	public tabpanel.Name getTabName()
	{
		return name;
	}
	
	public void pack()
	{
		setLayout(new BorderLayout());
		computil.applyComponentOrientation( m_Table );
		add(new JScrollPane(m_Table));
			
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.add(m_ProcessBtn);
		add(panel, BorderLayout.NORTH);
	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_PrintActn);
	}

	public void setAuthorization()
	{
	}

	public void setEnabled(boolean bEnabled)
	{
		super.setEnabled(bEnabled);
		m_Table.setEnabled(bEnabled);
		// Process stays off while the panel is disabled, and when enabled it turns on only if at
		// least one row is selected.
		m_ProcessBtn.setEnabled(bEnabled && m_Table.getSelectedRowCount() > 0);
	}
	
	private boolean doPrint()
	{
		System.out.println("print");
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		// PrintDoc is given this panel as its milprintable, so the printed content comes from
		// addPrintData.
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);
		return printer.print(doc);
	}
	
	private void setTable()
	{
		m_Table.getTableHeader().setReorderingAllowed(false);

		TableColumn t = m_Table.getColumnModel().getColumn(URLCheckPreviewTableModel.CHECKBOX_COL);
		int width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(URLCheckPreviewTableModel.CHECKBOX_COL), 15);
		// The checkbox column is capped at its measured header width or 20, whichever is larger;
		// the next two columns follow the same pattern with caps of at least 40 and 120.
		t.setMaxWidth(Math.max(20, width));
		t.setPreferredWidth(width);

		t = m_Table.getColumnModel().getColumn(URLCheckPreviewTableModel.ROW_COL);
		width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(URLCheckPreviewTableModel.ROW_COL), 35);
		t.setMaxWidth(Math.max(40, width));
		// Unlike the other columns, the row-number column's preferred width is fixed at 35 rather
		// than the measured header width.
		t.setPreferredWidth(35);
		
		t = m_Table.getColumnModel().getColumn(URLCheckPreviewTableModel.RECORD_ID_COL);
		width = m_Table.columnHeaderStringWidth(m_Model.getColumnName(URLCheckPreviewTableModel.RECORD_ID_COL), 75);
		t.setMaxWidth(Math.max(120, width));
		t.setPreferredWidth(width);

        // These renderers are keyed by the classes getColumnClass returns, so column 0 draws as a
        // checkbox, column 1 as a number, column 2 as a record ID and column 3 with the multiline
        // renderer.
        m_Table.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer(true));
        m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
        m_Table.setDefaultRenderer(RecordID.class, new RecordIDTableCellRenderer());
        m_Table.setDefaultRenderer(URLCheckPreviewTableModel.Entry.class, new MultilineTableCellRenderer(false));
        m_Table.setRowHeightResizable(false);
        
		// The RowSelectionModel is built on the table model, which implements RowSelector; because
		// it replaces the table's selection model, the listener must be added to it here.
		ListSelectionModel listModel = new RowSelectionModel(m_Model);
		listModel.addListSelectionListener(this);
		m_Table.setSelectionModel(listModel);
	}

	private void updateButtons()
	{
		m_ProcessBtn.setEnabled(m_Table.getSelectedRowCount() > 0);
	}
	
	public boolean updateStatusBar(boolean bForce, boolean bClear)
	{
		if (!super.updateStatusBar(bForce, bClear))
			return false;
		statusbar statusBar = statusbar.getStatusBar(this);
		// Shows selected rows over total rows, e.g. "3 / 10" when three of ten rows are selected.
		statusBar.setResultsTray(m_Table.getSelectedRowCount() + " / " + m_Table.getRowCount());
		return true;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		updateButtons();
		updateStatusBar();
	}
	
	//
	// ActionListener
	//
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == m_ProcessBtn)
		{
			ProgressDialog.Task task = new ProgressDialog.Task() {
				public int getMaximumValue() { return m_Table.getSelectedRows().length; }
				public Component getComponent() { return computil.getJLabel("Processing. Please Wait..."); }
				public void doTask() 
				{
					// Each selected row is one progress step, matching the maximum from
					// getMaximumValue.
					int[] nRows = m_Table.getSelectedRows();
					URLCheckReportModel report = new URLCheckReportModel();
					for (int i=0; i<nRows.length; i++)
					{
						// The interrupt flag is read before the row is handled, so after Stop the
						// current row is still processed, recorded and counted before the partial
						// report is fired.
						boolean bInterrupted = isInterrupted();
						URLCheckPreviewTableModel.Entry tableEntry = m_Model.getEntryAt(nRows[i]);
						Map mResult = milcatprotocol.processURLChange(tableEntry);
						report.add(mResult, tableEntry.getRecordID());
						// After setProcessed the row's status is no longer OK, so isRowSelectable
						// no longer accepts it.
						m_Model.setProcessed(nRows[i], mResult);
						incrementValue(1);
						if (bInterrupted)
						{
							fireIIIEvent(PROCESSED, report);
							return;
						}
					}
					fireIIIEvent(PROCESSED, report);
				}
			};
			// Disabling turns off the table and Process button; setEnabled(true) after getValue
			// returns turns them back on and recomputes Process from the current selection.
			setEnabled(false);
			ProgressDialog d = new ProgressDialog(getTopLevelFrame(), "Processing...");
			d.setCancelText("&Stop");
			d.setTask(task);
			d.pack();
			d.getValue();
			setEnabled(true);
		}
	}
	
	//
	// milprintable
	//
	public void addPrintData(List prtData)
    {
        int columns = m_Table.getColumnCount();
        // With no columns, nothing is added, not even the header row.
        if (columns == 0)
            return;

        Vector columnNames = new Vector(columns);
        for (int i = 0; i < columns; i++ )
        {
            columnNames.addElement(m_Table.getColumnName(i));
        }
        // The first entry in prtData is the row of column names; each later entry is a Vector of
        // cell strings for one table row.
        prtData.add(columnNames);

        int rows = m_Table.getRowCount();
        for (int row = 0; row < rows; row++ )
        {
            Vector rowData = new Vector(columns);

            for (int col = 0; col < columns; col++ )
            {
                // The Boolean column prints from the table's row selection, "X" if selected and a
                // space otherwise, because the model always returns false for it.
                if (m_Model.getColumnClass(col) == Boolean.class)
                    rowData.addElement(m_Table.isRowSelected(row) ? "X" : " ");
               else
               {
                    Object data = m_Table.getValueAt(row, col);
                    // Null cells print as empty strings and other values through toString, so
                    // column 3 prints the Entry.toString text.
                    rowData.addElement(data != null ? data.toString() : "");
               }
            }
            
            prtData.add(rowData);
        }
    }
	
	private class PrintAction extends iiiaction
	{
		public PrintAction()
		{
			super("PrintTable", "&Print", "Print", "Print", "print.png");
			// Ctrl+P triggers this action once setupActions has put it in the File menu;
			// removeActions takes it out again.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
		}

		public void actionPerformed(ActionEvent e)
		{
			URLCheckPreviewPanel.this.doPrint();
		}
	}
}
