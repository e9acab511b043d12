/*
 * Shows a read-only preview of foreign currency encumbrance totals in a nine-column table, grouped
 * either by fund or by currency, with a Process button above the table and a print action.
 * setPreviewTable takes five lists from a Hashtable and clears the shared
 * ForXchgPreviewTableModel. It then has the model parse the lists in the order the chosen mode
 * needs, refreshes the table and reapplies the column widths. enter reapplies the mode and signals
 * a header change so the first and third column titles match the layout. The processed flag sets
 * both the tab name prefix and whether the button may be enabled.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.table.MultilineTableHeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class ForXchgPreviewPanel extends tabpanel implements milprintable{
	public  static final String PRINT_TITLE = computil.m_String.getString("Foreign Currency Manager");
	public  static final String PREVIEW = computil.m_String.getString("Preview");
	public  static final String PROCESS = computil.m_String.getString("Processed");

    public    ForXchgPreviewTable m_Table;
    public    JButton m_ProcessBtn;

	private ForXchgPreviewTableModel m_Model;

    private String m_sTabTitleName = "";
    private boolean m_bProcessed = false;
    private boolean m_bReportByFund = false;
    /**
     * Fixed header height in pixels, tall enough for the multi-line column names that the
     * constructor sets up.
     */
    private int m_nHeaderHeight = 50;
    /**
     * Created once per panel, so removeActions takes out the same instance that setupActions
     * added.
     */
    private iiiaction m_PrintActn = new PrintAction();


	/**
	 * sName becomes the tab title after the Preview or Processed prefix; bReport true groups rows
	 * by fund and false groups them by currency. The button starts disabled until setPreviewTable
	 * finds fund data.
	 */
	public ForXchgPreviewPanel(String sName, boolean bReport) {
	     m_sTabTitleName = sName;
	     m_bReportByFund = bReport;

	     //Process button
	     m_ProcessBtn = computil.getJButton("Pro&cess");
	     m_ProcessBtn.setEnabled(false);

	     //initialize table
	 	m_Model = new ForXchgPreviewTableModel();
	 	m_Table = new ForXchgPreviewTable(m_Model);
	 	
	 	m_Table.setDefaultRenderer(Object.class, new ForXchgTableCellRenderer());

        // Only the height is changed; the width keeps the header's own preferred value.
        Dimension dim = m_Table.getTableHeader().getPreferredSize();
        dim.height = m_nHeaderHeight;
        m_Table.getTableHeader().setPreferredSize(dim);
        m_Table.getTableHeader().setReorderingAllowed(false);
        
        // These renderers are replaced whenever createDefaultColumnsFromModel rebuilds the
        // columns, and that method sets the same kind of renderer on each new column.
        TableColumnModel ColMod = m_Table.getColumnModel();
        MultilineTableHeaderRenderer r = new MultilineTableHeaderRenderer();
        for (int i = 0; i < ColMod.getColumnCount(); i++)
			ColMod.getColumn(i).setHeaderRenderer(r);

        // pack must follow the table setup because it places the table in the scroll pane and
        // calls setTable, which reads columns 0 to 8.
        pack();
	}

    public void setProcessed(boolean b) {m_bProcessed = b;}
    public boolean isProcessed() {return m_bProcessed;}

    /**
     * Expects the keys FundInfo, FundTotalInfo, CurrInfo, CurrFinalTotals and FundFinalTotals,
     * each holding a List of pipe-separated strings. Returns false if any key is missing or
     * parsing fails, and true once the table shows the parsed rows.
     */
    public boolean setPreviewTable (Hashtable ht) {
        List FundInfoList = (List)ht.get("FundInfo");
        List FundTotalInfoList = (List)ht.get("FundTotalInfo");
        List CurrInfoList = (List)ht.get("CurrInfo");
        List CurrFinalTotals = (List)ht.get("CurrFinalTotals");
        List FundFinalTotals = (List)ht.get("FundFinalTotals");

        //if all the data is not there - do not go through parsing
        if (FundInfoList == null || FundTotalInfoList == null || CurrInfoList == null ||
            CurrFinalTotals == null || FundFinalTotals == null) {
            m_bProcessed = false;
            m_ProcessBtn.setEnabled(false);
            return false;
        }

        // An empty fund list is still parsed, but it resets the processed flag and leaves nothing
        // to process. Otherwise the button is enabled only while the panel is not yet processed.
        if (FundInfoList.size() == 0) {
            m_bProcessed = false;
            m_ProcessBtn.setEnabled(false);
        }
        else
            m_ProcessBtn.setEnabled(!isProcessed());

        // Clearing must come first because the parse methods only append rows.
        m_Model.clearData();
        m_Model.setReportByFund(m_bReportByFund);
        
        // By fund, rates must be loaded before parseByFund so that each row can look up its
        // currency's rate. By currency, parseFundTotals must run first to build the sorted array
        // that parseByCurrency reads.
        if (m_bReportByFund) {
            //get total rates per currency: use in calculating, totals and display
            m_Model.parseCurrRate(CurrInfoList);
            //build vector - reorganizing the data from up to down for each fund by currency
            if (!m_Model.parseByFund(FundInfoList, FundTotalInfoList, FundFinalTotals))
                return parseFailed();
        }

        else {
            if (!m_Model.parseFundTotals(FundInfoList, FundTotalInfoList, CurrInfoList.size()))
                return parseFailed();
            if (!m_Model.parseByCurrency(CurrInfoList, CurrFinalTotals))
                return parseFailed();

        }

		// An event built from the model alone marks all rows as changed, so the table redraws
		// every row.
		m_Table.tableChanged(new TableModelEvent(m_Model));
        setTable();
        return true;
    }

    /**
     * Rows appended before the failure stay in the model and are shown; only the button is
     * disabled.
     */
    private boolean parseFailed() {
        m_ProcessBtn.setEnabled(false);
        m_Table.tableChanged(new TableModelEvent(m_Model));
        setTable();
        return false;
    }

    /**
     * The tab name reverts to the Preview prefix because the processed flag is reset here.
     */
    public void clearPanel() {
        m_Model.clearData();
		m_Table.tableChanged(new TableModelEvent(m_Model));
        setTable();
        setProcessed(false);
        m_ProcessBtn.setEnabled(false);
    }

	//get focus
	public boolean enter() {
		 //reapply the report mode to the model
	     ((ForXchgPreviewTableModel)m_Table.getModel()).setReportByFund(m_bReportByFund);	

		 // A HEADER_ROW event makes JTable rebuild its columns through
		 // createDefaultColumnsFromModel when it creates columns from its model, so the headers
		 // take the names for the current mode. setTable then reapplies the widths, which the new
		 // columns lack.
		 m_Table.tableChanged(new TableModelEvent(m_Model, TableModelEvent.HEADER_ROW));

         setTable();

		 m_Table.requestFocus();

		 return true;
	}

	public boolean exit() {return true;}

	/**
	 * Example: with sName "Fund" and the flag set, the name is the translated Processed text, a
	 * space, then Fund.
	 */
	public String getName() {
        if (m_bProcessed)
		    return PROCESS + " " + m_sTabTitleName;
        else
    		return PREVIEW + " " + m_sTabTitleName;
	}

	
	/**
	 * The table goes in the centre of the BorderLayout, with the button panel right-aligned above
	 * it.
	 */
	public void pack() {
		//add to panel
		setLayout( new BorderLayout() );
		add(new JScrollPane( m_Table ));

		JPanel p = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		p.add(m_ProcessBtn);

		add(p, BorderLayout.NORTH);

        setTable();
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		// The print action is on the file menu only between setupActions and removeActions.
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_PrintActn);
	}

	public void setAuthorization() {}

	//print
	private class PrintAction extends iiiaction
	{
		public PrintAction()
		{
			super("PrintTable", "&Print", "Print", "Print", "print.png");
			// Ctrl+P triggers the same print as the menu item.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
		}
		public void actionPerformed(ActionEvent event)
		{
			doPrint();
		}
	}

    private boolean doPrint()
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);

		// PrintDoc wraps this panel; the boolean from the printer's print call returns to the
		// action, which ignores it.
		PrintDoc Doc = new PrintDoc(this);
		Doc.setRightJustified(true);

		return printer.print(Doc);
	}

	/**
	 * Table subclass whose rebuilt columns keep the multi-line header renderer and take their
	 * weights from the model.
	 */
	private class ForXchgPreviewTable extends BasicTable
    {
        public ForXchgPreviewTable(ForXchgPreviewTableModel model) {super(model);}

		//override to use multiline header
		public void createDefaultColumnsFromModel() {
			BasicTableModel m = (BasicTableModel) getModel();
			if (m != null) {
				TableColumnModel cm = getColumnModel();

				// The listener is detached so that removing and adding columns doesn't send column
				// events back into this table one at a time; it is reattached once the new columns
				// are in place.
				cm.removeColumnModelListener(this);

				while (cm.getColumnCount() > 0)
					cm.removeColumn(cm.getColumn(0));

                MultilineTableHeaderRenderer r = new MultilineTableHeaderRenderer();

				for (int i = 0; i < m.getColumnCount(); i++) {
					// Each column is bound to model index i, so view order and model order match;
					// the panel turns off reordering so that they stay matched.
					BasicTableColumn ColMod = new BasicTableColumn(i, m.getColumnWeight(i));
                    ColMod.setHeaderRenderer(r);
					addColumn(ColMod);
				}

				cm.addColumnModelListener(this);
			}
		}
    }
	
	/**
	 * Sets the alignment only for the listed columns, and gives totals cells a lighter shade of
	 * the grid colour as background.
	 */
	private class ForXchgTableCellRenderer extends SierraDefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (column == ForXchgPreviewTableModel.CODE1_COL || column == ForXchgPreviewTableModel.CODE2_COL 
					|| column == ForXchgPreviewTableModel.CURRATE_COL)
				setHorizontalAlignment(SwingConstants.LEFT); //fund code, currency code, exchange rate
			if (column == ForXchgPreviewTableModel.TOTALORDER_COL || column == ForXchgPreviewTableModel.TOTALENCUM_COL 
					|| column == ForXchgPreviewTableModel.SUBTOTALENCUM_COL || column == ForXchgPreviewTableModel.NEWTOTALENCUM_COL 
					|| column == ForXchgPreviewTableModel.SUBNEWTOTALENCUM_COL || column == ForXchgPreviewTableModel.TOTALADJ_COL)
				setHorizontalAlignment(SwingConstants.RIGHT);
			
			//subtotal and adjustment cells are gray when they hold a value (subtotal rows)
			if (column == ForXchgPreviewTableModel.SUBTOTALENCUM_COL && ((String)value) != null) 
				this.setBackground(table.getGridColor().brighter());
			else if (column == ForXchgPreviewTableModel.SUBNEWTOTALENCUM_COL && ((String)value) != null) 
				this.setBackground(table.getGridColor().brighter());
			else if (column == ForXchgPreviewTableModel.TOTALADJ_COL && ((String)value) != null) 
				this.setBackground(table.getGridColor().brighter());		
			else
				this.setBackground(new Color(255,255,255));
				
			// Called after the settings above so that the superclass renders with them.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);			

			return this;
		}
	}
	

    /**
     * The widths follow the order of the model's column constants and need at least nine columns.
     * This runs after every data refresh and every column rebuild.
     */
    private void setTable() {
        (m_Table.getColumnModel().getColumn(0)).setPreferredWidth(90); //code 1
        (m_Table.getColumnModel().getColumn(1)).setPreferredWidth(60); //outstanding orders    
        (m_Table.getColumnModel().getColumn(2)).setPreferredWidth(90); //code 2    
        (m_Table.getColumnModel().getColumn(3)).setPreferredWidth(60); //encumbrance
        (m_Table.getColumnModel().getColumn(4)).setPreferredWidth(60); //subtotal encb
        (m_Table.getColumnModel().getColumn(5)).setPreferredWidth(90); //rate    
        (m_Table.getColumnModel().getColumn(6)).setPreferredWidth(60); //new encumbrance
        (m_Table.getColumnModel().getColumn(7)).setPreferredWidth(60); //subtotal new encb
        (m_Table.getColumnModel().getColumn(8)).setPreferredWidth(60); //adj    
    }

    /**
     * Adds a title row, a row of column names, then one row per table row, with each cell given as
     * its toString text or as null. Nothing is added when the table has no columns.
     */
    public void addPrintData(List prtData) {
		//first row is title
		int columns = m_Table.getColumnCount();

		if (columns == 0)
			return;

        Vector tablename = new Vector();
		// For example, the translated manager title, " - ", then getName, such as the Preview text
		// plus the tab title.
		tablename.add(PRINT_TITLE + " - " + getName());
		prtData.add(tablename);

		//column names
		Vector columnNames = new Vector(columns);
		for (int i = 0; i < columns; i++)
			columnNames.addElement(m_Table.getColumnName(i));
		prtData.add(columnNames);

		//rows and columns
		int rows = m_Table.getRowCount();
		for (int row = 0; row < rows; row++) {
			Vector rowData = new Vector(columns);
			for (int col = 0; col < columns; col++) {
				Object data = m_Table.getValueAt(row, col);
				rowData.add(data != null ? data.toString() : null);
			}
			prtData.add(rowData);
		}
     }
}
