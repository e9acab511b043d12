/*
 * Shows a statistics result as two side-by-side tables in a split pane: a fixed table of leading
 * columns on the left and a scrollable report table on the right. Both tables are backed by
 * anonymous table models that read the shared StatResultModel. The fixed pane has no scrollbars of
 * its own, so listeners copy the report pane's vertical position and height into it. Row selection
 * in either table is mirrored into the other through XTable. Model events and popup actions call
 * dataModelUpdated, which rebuilds columns, renderers and the popup, then restores column order
 * and widths from persisted settings or from a transient snapshot.
 */
package com.taltalix.statistics;

import com.taltalix.AppContext;
import com.taltalix.MoneyFormatter;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJSplitPane;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.iiiarrowicon;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.sierraweb.ui.SWRightJustifyDefaultTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
* The StatResultReportPanel class represents the JPanel for viewing
* the report and collection.
*/
public class StatResultReportPanel extends iiipanel
{

    /**
     * Left-hand table; it shares the row count of the report table, so its rows line up with the
     * report's rows.
     */
    private XTable m_xTableFixed;
    private XTable m_xTableReport;
    private JPanel m_FixedPanel;
    private JSplitPane m_jSplitPane;
    private JScrollPane m_FixedScrollPane;
    private JScrollPane m_ReportScrollPane;
    /**
     * The minimum height of this bar is added to the fixed scroll pane's height, so the fixed
     * pane's bottom edge lines up with the report pane, scrollbar included.
     */
    private JScrollBar m_ReportHorizontalBar;
    private JViewport m_FixedViewport;
    private JViewport m_ReportViewport;
    /**
     * Each instance holds its own model. The anonymous table models, renderers and
     * listeners all read this field.
     */
    private StatResultModel m_StatResultModel;
    private StatEventListener m_StatListener;
    /**
     * Report column objects; setColumnModel uses the element at each column index as that column's
     * identifier.
     */
    private Vector m_vRptCols;
    /**
     * Snapshot of the display order, holding each column's natural SQL sequence; it parallels
     * m_vTransWidths index for index.
     */
    private Vector m_vTransSeq;
    /**
     * storeTransientColumnFormatting fills these widths; columnRestoreTransient consumes them and
     * then sets both vectors to null.
     */
    private Vector m_vTransWidths;
    /**
     * Header-text widths of the fixed columns, rebuilt on every setColumnModel call.
     */
    private Vector m_vFixedWidths;
    private TableColumnModel m_FixedTableColMod;
    /**
     * Stays true until columnRestore first runs; while it is true, dataModelUpdated(false) still
     * uses the persisted restore rather than the transient one.
     */
    private boolean m_bFirstRestore;
    /**
     * When true, the next non-reload update saves row formatting and refetches report columns
     * instead of taking a transient column snapshot.
     */
    private boolean m_bCollectionWasLastReport = false;
    private int m_eQueryType;    // 3 = cross tab
    //
    static private iiipopupmenu m_iiipopupmenu;
    /**
     * Menu ids are handed to iiimenuitem and switched on in popupAction.
     */
    static private final int MENU_HIDE_ROW = 0;
    static private final int MENU_HIDE_COL = 1;
    static private final int MENU_UNHIDE_ALL = 2;
    private iiimenuitem m_iiimenuitemHideRow;
    private iiimenuitem m_iiimenuitemHideCol;
    private iiimenuitem m_iiimenuitemUnhide;
    //
    public static final boolean NEW_RF_SELECTED = true;
    public static final boolean NEW_REPORT_SELECTED = false;
    //
    public static milstring m_String = milstring.getInstance();
    /**
     * Component passed to StatResultViewPanel.checkForInProcessFormat before any popup action is
     * handled.
     */
    private static Component m_this;

    /**
    * Constructor. 
    */
    public StatResultReportPanel(StatResultModel statResultModel)
    {

        // The model must be stored before get_eQueryType runs, because that method reads the saved
        // query id from the model's result file.
        m_StatResultModel = statResultModel;
        m_StatResultModel.getDisplayOptions();
        m_bFirstRestore = true;
        // The query type is computed once here and again only on a full reload in
        // dataModelUpdated.
        m_eQueryType = get_eQueryType();
        // pack builds every child component, so the panel is usable as soon as the constructor
        // returns.
        pack();
    }

    /**
     * Builds the tables, scroll panes and split pane in a fixed order: both tables must exist
     * before setColumnModel reads their column models and before addPopupMenus attaches to the
     * report table. The scroll panes and listeners come next, and the split pane comes last.
     */
    public void pack()
    {

        // On the first call m_StatListener is null, so this only creates the listener and
        // registers it with the current model.
        setStatResultModel(m_StatResultModel);
        setLayout(new java.awt.BorderLayout());

        // Create the fixed data model.
        TableModel dataModelFixed = new AbstractTableModel()
        {

            public int getColumnCount()
            {

                // The column count is read live from the model, so createDefaultColumnsFromModel
                // picks up changes after an update.
                return m_StatResultModel.getNumberOfFixedCols();
            }

            public int getRowCount()
            {
                return m_StatResultModel.getNumberOfRows();
            }

            public Object getValueAt(int row, int col)
            {

                // Fixed cells are returned as plain strings, with no money formatting.
                String sText = m_StatResultModel.getFixedReportCellValue(row, col);
                return (sText);
            }

            public String getColumnName(int iColIndex)
            {
                return m_StatResultModel.getFixedColumnName(iColIndex);
            }
        };

        // Create the data model.
        TableModel dataModel = new AbstractTableModel()
        {

            public int getColumnCount()
            {
                // Read live, like the fixed model, so column count changes show up when
                // dataModelUpdated recreates columns.
                return m_StatResultModel.getNumberOfCols();
            }

            public int getRowCount()
            {
                return m_StatResultModel.getNumberOfRows();
            }

            // Chooses money formatting at two levels: for a cross tab (type 3) whose model reports
            // money, every cell is formatted; otherwise only the columns the model marks as
            // currency are. For example, a currency column holding "125" is returned as "$125.00".
            public Object getValueAt(int row, int col)
            {

                // money columns (and money cross tabs) are shown with the money format, eg $10,000.00
                if ((m_eQueryType == 3 && m_StatResultModel.get_bIsXTabMoney()) || m_StatResultModel.isColCurrency(col))
                {
                    // formatAsMoney calls length() on its argument, so a money cell value must not
                    // be null here.
                    return StatResultReportPanel.formatAsMoney(m_StatResultModel.getReportCellValue(row, col));
                }
                else
                {

                    return m_StatResultModel.getReportCellValue(row, col);
                }
            }

            public String getColumnName(int iColIndex)
            {
                // Headers show the model's display label rather than a raw column name.
                return m_StatResultModel.getNiceReportColLabel(iColIndex);
            }

            public void hideRow(int iRowIndex)
            {
                m_StatResultModel.hideRow(iRowIndex);
            }
        };

        // The true flag marks this table as the fixed one, which tells extendSelection which
        // direction to copy the selection.
        m_xTableFixed = new XTable(dataModelFixed, true);
        // Fixed columns can never be reordered; the report header's reorder flag is set later in
        // dataModelUpdated, depending on collection mode.
        m_xTableFixed.getTableHeader().setReorderingAllowed(false);
        m_xTableFixed.setRowSelectionAllowed(true);
        m_xTableFixed.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_xTableReport = new XTable(dataModel, false)
        {
            public void paint(Graphics g)
            {
                super.paint(g);
                // Column 1 is only read when the model has at least two columns, which keeps
                // getColumn(1) in range.
                if( AppContext.isWebSkin() && m_xTableReport.getColumnModel().getColumnCount() > 1 ) 
                {
                    // The right-justify step is re-applied on every paint in the web skin when
                    // the report has at least two columns.
                    AppContext.rightJustifyCells(m_xTableReport.getColumnModel().getColumn(1).getCellRenderer());
                }
            }
        };
        m_xTableReport.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_xTableReport.setRowSelectionAllowed(true);
        // With auto-resize off, columns keep their preferred widths and the horizontal scrollbar
        // appears instead of columns being squeezed to fit.
        m_xTableReport.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // This call runs after both tables exist, because it reads both column models.
        setColumnModel();
        addPopupMenus();

        // Create both scroll panes
        m_FixedScrollPane = new JScrollPane(m_xTableFixed, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        m_ReportScrollPane = new JScrollPane(m_xTableReport, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // get ReportPanel viewport and horizontal scroll bar
        m_FixedViewport = m_FixedScrollPane.getViewport();
        m_ReportViewport = m_ReportScrollPane.getViewport();
        m_ReportHorizontalBar = m_ReportScrollPane.getHorizontalScrollBar();

        // Register for events sent to the ReportViewport. When the user
        // changes its size, append the height of the horizontal scroll bar
        // to adjust the fixed panel's viewport.
        m_ReportViewport.addComponentListener(new ComponentListener()
        {

            public void componentHidden(ComponentEvent e)
            {
            }

            public void componentMoved(ComponentEvent e)
            {
            }

            // Sizes the fixed viewport to the report viewport's height and adds the scrollbar
            // height to its pane. For example, a report extent of 400 and a bar minimum height of
            // 16 give a fixed extent of 400 and a pane height of 416. It then resyncs the scroll
            // position.
            public void componentResized(ComponentEvent e)
            {

                int width = (int) m_FixedViewport.getExtentSize().getWidth();
                JViewport view = (JViewport) e.getSource();
                int reportHeight = (int) view.getExtentSize().getHeight();
                Dimension d = m_ReportHorizontalBar.getMinimumSize();
                int barHeight = (int) d.getHeight();
                Dimension fixedview = new Dimension(width, reportHeight);
                Dimension pane = new Dimension(width, reportHeight + barHeight);
                m_FixedViewport.setExtentSize(fixedview);
                m_FixedScrollPane.setSize(pane);
                // Resizing can shift the report's scroll value, so the fixed pane is realigned
                // here as well as in the adjustment listener.
                m_FixedScrollPane.getVerticalScrollBar().setValue(m_ReportScrollPane.getVerticalScrollBar().getValue());
            }

            public void componentShown(ComponentEvent e)
            {
            }
        });

        // Register an adjustment listener to adjust the scroll bar of
        // the fixed panel whenever the scroll bar on the report panel
        // moves, so both display the same set of rows and don't get
        // out of sync
        m_ReportScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
        {

            // Copies the report bar's value into the fixed pane's vertical bar; scrolling the
            // report to 120 sets the fixed bar to 120, so both show the same rows.
            public void adjustmentValueChanged(AdjustmentEvent ev)
            {

                int height = (int) m_ReportViewport.getExtentSize().getHeight();
                int width = (int) m_FixedViewport.getExtentSize().getWidth();
                Dimension d = m_ReportHorizontalBar.getMinimumSize();
                int barHeight = (int) d.getHeight();
                Dimension fixedview = new Dimension(width, height);
                Dimension pane = new Dimension(width, height + barHeight);
                m_FixedScrollPane.getVerticalScrollBar().setValue(ev.getValue());
            }
        });

        // Create the Fixed table panel and add the components to it
        m_FixedPanel = new JPanel(new BorderLayout());
        m_FixedPanel.add(m_FixedScrollPane);

        // Allocate the SplitPane with both components
        m_jSplitPane = new SierraJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, m_FixedPanel, m_ReportScrollPane);

        // Set preferred size of both components and update divider pos
        Dimension d = m_xTableFixed.getPreferredSize();
        m_FixedScrollPane.setPreferredSize(d);
        m_ReportScrollPane.setPreferredSize(d);
        m_jSplitPane.setDividerSize(5);

        // Right-to-left orientation: place the divider at 25%
        if (!computil.getDefaultComponentOrientation().isLeftToRight())
        {
            m_jSplitPane.setResizeWeight(0.25);
            m_jSplitPane.setDividerLocation(0.25);
        }

        // Add the split pane to the panel
        add(m_jSplitPane, BorderLayout.CENTER);
        // The column list is refetched after building, in its non-collection form.
        m_vRptCols = m_StatResultModel.getReportColumns(false);

    }

    /** Sets the column model. */
    private void setColumnModel()
    {

        // Create a renderer
        SierraDefaultTableCellRenderer dtcrRight = null;
        // The web skin uses its own right-justify renderer; both branches are then forced to right
        // alignment.
        if( AppContext.isWebSkin() ) 
        {
            dtcrRight = new SWRightJustifyDefaultTableCellRenderer();
        }
        else
        {
            dtcrRight = new SierraDefaultTableCellRenderer();
        }
        //
        dtcrRight.setHorizontalAlignment(SierraDefaultTableCellRenderer.RIGHT);

        SierraDefaultTableCellRenderer dtcrCenter = new SierraDefaultTableCellRenderer();
        dtcrCenter.setHorizontalAlignment(SierraDefaultTableCellRenderer.CENTER);

        SierraDefaultTableCellRenderer dtcrLeft = new SierraDefaultTableCellRenderer();
        dtcrLeft.setHorizontalAlignment(SierraDefaultTableCellRenderer.LEFT);

        SierraDefaultTableCellRenderer dtcrCenterHeader = new SierraDefaultTableCellRenderer();
        dtcrCenterHeader.setHorizontalAlignment(SierraDefaultTableCellRenderer.CENTER);
        dtcrCenterHeader.setBackground(this.getBackground());

        // Display the column names and set the width of each column to fit
        // Start with the fixed table
        m_FixedTableColMod = m_xTableFixed.getColumnModel();
        // This requires at least one fixed column, since getColumn(0) on an empty default column
        // model throws.
        TableColumn aColFixed = m_FixedTableColMod.getColumn(0);
        m_vFixedWidths = new Vector();

        for (int iCol = 0; iCol < m_FixedTableColMod.getColumnCount(); iCol++)
        {
            aColFixed = m_FixedTableColMod.getColumn(iCol);
            aColFixed.setResizable(true);
            String sValue = m_xTableFixed.getColumnName(iCol);
            // Calc the width of the column based on the name
            FontMetrics fm = this.getFontMetrics(this.getFont());
            // For example, a header measuring 40 pixels with a column margin of 1 gets a preferred
            // width of 42.
            int iWidth = fm.stringWidth(sValue) + 2 * m_FixedTableColMod.getColumnMargin();
            m_vFixedWidths.add(new Integer(iWidth));
            aColFixed.setPreferredWidth(iWidth);
            aColFixed.setCellRenderer(new ButtonRenderer());
        }

        // Get the column model for the report table
        TableColumnModel m_TableColMod = m_xTableReport.getColumnModel();
        // The model keeps a reference to the current report column model, which is replaced every
        // time columns are recreated.
        m_StatResultModel.setTableColumnModel(m_TableColMod);
        // A report with no columns returns here, before any renderers or identifiers are assigned.
        if (m_TableColMod.getColumnCount() == 0)
        {
            return;
        }
        TableColumn aColumn = m_TableColMod.getColumn(0);
        for (int iCol = 0; iCol < m_TableColMod.getColumnCount(); iCol++)
        {
            aColumn = m_TableColMod.getColumn(iCol);
            // Only the first column in collection mode is left-aligned; with a collection over
            // three columns, column 0 is left-aligned and columns 1 and 2 are right-aligned.
            if (!m_StatResultModel.isCollectionDisplayed() || iCol > 0)
            {
                aColumn.setCellRenderer(dtcrRight);
            }
            else
            {
                aColumn.setCellRenderer(dtcrLeft);
            }
            // A separate header renderer per column lets each header choose its own arrow icon.
            aColumn.setHeaderRenderer(new StatHeaderRenderer());
            String sValue = m_xTableReport.getColumnName(iCol);
            if (sValue != null)
            {
                // Calc the width of the column based on the name
                FontMetrics fm = this.getFontMetrics(this.getFont());
                // 15 extra pixels leave room for the icon
                int iWidth = fm.stringWidth(sValue) + 2 * m_TableColMod.getColumnMargin() + 15;
                aColumn.setResizable(true);
                // The list is indexed by view position, so it needs at least as many elements as
                // the table has columns, and its order must match the column order.
                m_vRptCols = m_StatResultModel.getReportColumns(false);
                // The identifier travels with the TableColumn when the user drags it, so the save
                // and restore methods can still find the column's StatReportColumn after
                // reordering.
                aColumn.setIdentifier(m_vRptCols.elementAt(iCol));
            }

        }
    }

    /**
    * Adjusts other table's selection event to track the table with 
    * the selection event input.
    */
    private void extendSelection(boolean bIsFixedTable)
    {

        int iFixedSelectedIndex = m_xTableFixed.getSelectedRow();
        int iReportSelectedIndex = m_xTableReport.getSelectedRow();

        // Both set to the same? then do nothing
        if (iFixedSelectedIndex != iReportSelectedIndex)
        {
            if (bIsFixedTable)
            {
                // Set the selection on the other table
                if (iFixedSelectedIndex >= 0)
                {
                    // Only non-negative indices are mirrored, so a cleared selection (-1) is
                    // not copied to the other table.
                    m_xTableReport.setRowSelectionInterval(iFixedSelectedIndex, iFixedSelectedIndex);
                }
            }
            else
            {
                // Set the selection on the other table
                if (iReportSelectedIndex >= 0)
                {
                    m_xTableFixed.setRowSelectionInterval(iReportSelectedIndex, iReportSelectedIndex);
                }
            }
        }
    }

    /**
     * Formats a raw money string with the default money format, ie "125" is converted to "$125.00".
     * An empty string is returned unchanged.
     * @param sMoney - original string
     */
    public static String formatAsMoney(String sMoney)
    {
        // An empty string is returned unchanged; a null argument throws here.
        if (sMoney.length() == 0)
        {
            return sMoney;
        }

        // Parsing and formatting are left to money and the application's default money format.
        money m = new money(sMoney);
        return m.toString(MoneyFormatter.getDefaultFormat(), true);

    }

    /**
     * saves col and row formating information 
     */
    public void saveColumnAndRowFormatting()
    {
        // they can't be saved for these file states
        int eStatus = m_StatResultModel.get_StatResultFile().get_eStatus();
        if (eStatus == 3 || eStatus == 7)
        {
            return;
        }

        m_StatResultModel.saveRowFormatting();

        TableColumnModel tableColMod = m_xTableReport.getColumnModel();
        if (tableColMod == null)
        {
            return;
        }
        // just get all the visible columns - only the ones currently visible are saved here
        Vector vVisibleCols = m_StatResultModel.getVisibleColumns();
        int iColCnt = vVisibleCols.size();
        Vector vVisAndInvisCols;
        if (m_eQueryType == 3)
        {
            vVisAndInvisCols = m_StatResultModel.getXTabReportColumns();
        }
        else
        {
            vVisAndInvisCols = m_StatResultModel.getReportColumns(false);
        }
        int iSkippedCols = 0;
        int iColSeq;
        // The loop count comes from the model's visible column count, so the table must have at
        // least that many columns.
        for (iColSeq = 0; iColSeq < iColCnt; iColSeq++)
        {
            TableColumn aColumn = tableColMod.getColumn(iColSeq);
            String sHeader = (String) aColumn.getHeaderValue();
            int iColWidth = aColumn.getWidth();

            // This is the identifier that setColumnModel assigned, so it still matches the column
            // after the user has dragged it.
            StatReportColumn oSRCaCol = (StatReportColumn) aColumn.getIdentifier();

            StatReportColumn oSRC;
            if (m_eQueryType != 3)
            {
                // update the stored column
                oSRC = new StatReportColumn(m_StatResultModel.get_StatResultFile(), false, 4);
                oSRC.loadFromSQL(oSRCaCol.get_idColumn(), 4);

                oSRC.set_iColumnSequence(iColSeq);
                oSRC.set_iColumnWidth(iColWidth);
                oSRC.setVisible(true);

                StatReportColumn column = oSRC;
                column.writeToSQL(false, null);
                oSRC = null;
            }
            // this is xtab - update the row compare formatting
            else
            {
                
                if (((StatReportColumn) aColumn.getIdentifier()).get_eColType() == 1)
                {

                    StatReportPanelRow oSRPR = new StatReportPanelRow(0);
                    
                    oSRPR.set_idRow(oSRCaCol.get_idRowXTab());
                    oSRPR.set_eXTabColFormat(oSRCaCol.get_eColumnFormat());
                    // For example, if display positions 0, 1 and 2 have types 1, 2 and 1, position
                    // 2 is saved with sequence 1, because one column was skipped.
                    oSRPR.set_iXTabColSequence(iColSeq - iSkippedCols);
                    oSRPR.set_iXTabColWidth(iColWidth);
                    oSRPR.writeXTabColFormattingToSQL();
                }
                else{
                    iSkippedCols++;
                }
                  
            }
        }
        // save the columns that are not visible as hidden, after the visible ones
        for (int k = 0; k < vVisAndInvisCols.size(); k++)
        {
            if (!m_StatResultModel.isColVisible(k))
            {
                int idColumn = ((StatReportColumn) vVisAndInvisCols.elementAt(k)).get_idColumn();

                StatReportColumn oSRC = new StatReportColumn(m_StatResultModel.get_StatResultFile(), false, 4);
                oSRC.loadFromSQL(idColumn, 4);
                // The sequence is incremented before it is used: with four visible columns the
                // loop leaves iColSeq at 4, so the first hidden column gets 5.
                iColSeq++;
                oSRC.set_iColumnSequence(iColSeq);
                oSRC.setVisible(false);
                StatReportColumn column = oSRC;
                column.writeToSQL(false, null);
                oSRC = null;
            }
        }

    }

    /** Stores the current formatting */
    public void storeTransientColumnFormatting()
    {

        // they can't be stored for these file states
        int eStatus = m_StatResultModel.get_StatResultFile().get_eStatus();
        if (eStatus == 3 || eStatus == 7)
        {
            return;
        }

        TableColumnModel tableColMod = m_xTableReport.getColumnModel();
        if (tableColMod == null)
        {
            return;
        }

        int iColCnt = tableColMod.getColumnCount();
        // Each call replaces any snapshot that has not yet been consumed.
        m_vTransSeq = new Vector();
        m_vTransWidths = new Vector();
        for (int i = 0; i < iColCnt; i++)
        {
            TableColumn aColumn = tableColMod.getColumn(i);
            int iColWidth = aColumn.getWidth();
            int iNatural = ((StatReportColumn) aColumn.getIdentifier()).get_iSQLIdSequence();
            m_vTransSeq.add(new Integer(iNatural));
            m_vTransWidths.add(new Integer(iColWidth));
        }

    }
    /**
     * Move the columns back to the intial column order
     */
    public void restoreToInitialColOrder() {
        
        int i=0;
        int iNatural = 0;
        for( int j = 0; j < m_StatResultModel.getVisibleColumns().size(); j++ ) {

            for( i = 0; i < m_StatResultModel.getVisibleColumns().size(); i++ ) {

                TableColumn aColumn = m_xTableReport.getColumnModel().getColumn(i);
                iNatural = ((StatReportColumn) aColumn.getIdentifier()).get_iSQLIdSequence();
                if( iNatural != j )
                    continue;

                if( i != j  ) {
                    m_xTableReport.getColumnModel().moveColumn(i,j);
                }
                break;
            }
        }
        setColumnModel();
    }

    /**
    * Restores the saved column formatting information.
    */
    private void columnRestore()
    {

        Vector vSort = new Vector();
        int iCol;
        Vector vVisibleCols = m_StatResultModel.getVisibleColumns();

        Enumeration enumVisible = vVisibleCols.elements();
        TableColumnModel tableColMod = m_xTableReport.getColumnModel();

        // The flag is cleared before the checks below, so even an early return switches later
        // non-reload updates to the transient path.
        m_bFirstRestore = false;

        if (tableColMod == null)
        {
            System.out.println(m_String.getString("Null column model detected in column restore"));
            return;
        }

        if (tableColMod.getColumnCount() < 1)
        {
            System.out.println(m_String.getString("Empty column model detected in col restore"));
            return;
        }

        // Assign the sequence and width
        int i = 0;
        while (enumVisible.hasMoreElements())
        {

            StatReportColumn oSRC = (StatReportColumn) enumVisible.nextElement();
            iCol = oSRC.get_iColumnSequence();
            vSort.add(new Integer(iCol));

            // Update the current column
            TableColumn tc = tableColMod.getColumn(i++);
            // A saved width of zero or less leaves the current preferred width in place.
            if (oSRC.get_iColumnWidth() > 0)
            {
                tc.setPreferredWidth(oSRC.get_iColumnWidth());
            }
        }

        // Bubble sort the columns by their saved sequence. The last iLimit
        // columns are left out of the sort.
        int iLimit;
        // The query type is read from the saved query here rather than from m_eQueryType.
        if (m_StatResultModel.getSavedQuery().get_eQueryType() == 3)
        {
        //limit the columns to not move the xtab 3 left cols
            iLimit = 3;
        }
        else
        {
            iLimit = 1;
        }

        // j+1 reaches index n-iLimit, so with iLimit 1 every adjacent pair is compared, and with
        // iLimit 3 the final two columns never take part.
        for (i = 0; i < m_StatResultModel.getNumberVisibleCols() - iLimit; i++)
        {
            boolean bSwapped = false;
            for (int j = 0; j < m_StatResultModel.getNumberVisibleCols() - iLimit; j++)
            {
                int ij = ((Integer) vSort.elementAt(j)).intValue();
                int ijPlus1 = ((Integer) vSort.elementAt(j + 1)).intValue();
                if (ij > ijPlus1)
                {
                    Integer integer = (Integer) vSort.elementAt(j);
                    vSort.setElementAt(vSort.elementAt(j + 1), j);
                    vSort.setElementAt(integer, j + 1);
                    tableColMod.moveColumn(j + 1, j);
                    bSwapped = true;
                }
            }
            if (!bSwapped)
            { // no changes - finished
                break;
            }
        }

    }

    /**
    * Updates the transient column formatting information.
    */
    private void columnRestoreTransient()
    {

        TableColumnModel tableColMod = m_xTableReport.getColumnModel();
        // With no snapshot, the freshly created natural column order is kept.
        if (m_vTransSeq == null || m_vTransSeq.isEmpty())
        {
            return;
        }
        if (tableColMod == null)
        {
            System.out.println(m_String.getString("Null table column model detected in column restore"));
            return;
        }

        for (int i = 0; i < m_vTransSeq.size() - 1; i++)
        {
            // Find the column that uses this iID value and move it to the i position
            int iSeq = ((Integer) m_vTransSeq.elementAt(i)).intValue();

            // Save the col in case we have to update the width
            TableColumn aColumn = null;
            int j;
            for (j = 0; j < tableColMod.getColumnCount() - 1; j++)
            {
                aColumn = tableColMod.getColumn(j);
                if (iSeq == ((StatReportColumn) aColumn.getIdentifier()).get_iSQLIdSequence())
                {
                    break;
                }
            }
            if (j < tableColMod.getColumnCount())
            {
                aColumn = tableColMod.getColumn(j);
            }
            // Move the column that has moved to position i
            if (i != j)
            {
                tableColMod.moveColumn(j, i);
            }

            // set the width
            int iWidth = ((Integer) m_vTransWidths.elementAt(i)).intValue();
            if (aColumn != null)
                aColumn.setPreferredWidth(iWidth);
        }

        // Clearing both vectors means a snapshot is applied at most once.
        m_vTransSeq = null;
        m_vTransWidths = null;
    }

    /**
    * Adds the popup components
    */
    private void addPopupMenus()
    {

        // Create the popup menu
        m_iiipopupmenu = new iiipopupmenu();
        m_iiipopupmenu.addPopupComponent(m_xTableReport);
        javax.swing.table.JTableHeader header = m_xTableReport.getTableHeader();
        m_iiipopupmenu.addPopupComponent(header);
        m_iiimenuitemHideRow = new iiimenuitem(m_String.getString("Hide this row"), MENU_HIDE_ROW);
        if (!m_StatResultModel.isCollectionDisplayed())
        {
            m_iiimenuitemHideCol = new iiimenuitem(m_String.getString("Hide this column"), MENU_HIDE_COL);
        }
        else
        {
            m_iiimenuitemHideCol = new iiimenuitem("", MENU_HIDE_COL);
        }
        m_iiimenuitemUnhide = new iiimenuitem(m_String.getString("Unhide all"), MENU_UNHIDE_ALL);
        m_iiipopupmenu.addMenuItem(m_iiimenuitemHideRow);
        m_iiipopupmenu.addMenuItem(m_iiimenuitemHideCol);
        m_iiipopupmenu.addSeparator();
        m_iiipopupmenu.addMenuItem(m_iiimenuitemUnhide);
        m_iiipopupmenu.addPopupListener(new popuplistener()
        {

            // Does nothing while a format is in progress; otherwise it acts on the row or column
            // under the point where the menu was opened and rebuilds only when the model reports a
            // change.
            public void popupAction(popupevent e)
            {
                // if a format is in process then cancel out
                if (StatResultViewPanel.checkForInProcessFormat(m_this))
                {
                    return;
                }


                Point p;
                switch (e.getID())
                {

                    case MENU_HIDE_ROW:
                        p = m_iiipopupmenu.getPointInvokedAt();
                        // rowAtPoint returns -1 when the point is below the last row, and that
                        // value is passed to the model as is.
                        int iRow = m_xTableReport.rowAtPoint(p);
                        if (m_StatResultModel.hideRow(iRow))
                        {
                            dataModelUpdated(false);
                        }
                        break;

                    case MENU_HIDE_COL:
                        if (m_StatResultModel.isCollectionDisplayed())
                        {
                            break;
                        }
                        p = m_iiipopupmenu.getPointInvokedAt();
                        int iCol = m_xTableReport.columnAtPoint(p);
                        if (m_StatResultModel.hideCol(iCol))
                        {
                            dataModelUpdated(false);
                        }
                        break;

                    case MENU_UNHIDE_ALL:
                        if (m_StatResultModel.unhideAll())
                        {
                            dataModelUpdated(false);

                            // dataModelUpdated(false) first snapshots and replays the user's
                            // column order; this call then moves the columns back to their natural
                            // sequence.
                            restoreToInitialColOrder();

                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
    * Removes the popup components from each table
    */
    private void removePopupMenus()
    {

        m_iiipopupmenu.prepareForGc();
        m_iiipopupmenu = null;
    }

    /**
    * Sets the model.
    */
    public void setStatResultModel(StatResultModel statResultModel)
    {

        if (statResultModel != null && m_StatListener != null)
        {
            m_StatResultModel.removeStatEventListener(m_StatListener);
        }

        m_StatResultModel = statResultModel;
        // The listener is created only when none exists yet, and is registered with each new
        // model. Removal uses the previous model, before it is replaced.
        if (m_StatListener == null)
        {
            m_StatListener = new StatEventListener()
            {

                public void StatAction(StatEvent e)
                {
                    switch (e.getId())
                    {

                        // Event 10 triggers a full reload, which recomputes the query type and
                        // columns; event 11 triggers a rebuild that keeps the user's transient
                        // column layout.
                        case 10:
                            dataModelUpdated(true);
                            break;

                        case 11:
                            dataModelUpdated(false);
                            break;

                        default:
                            break;
                    }
                }
            };
        }
        if (statResultModel != null)
        {
            m_StatResultModel.addStatEventListener(m_StatListener);
        }
    }

    /**
    * Updates panel when new data sent in (ie. varieties of columns)
    */
    public void dataModelUpdated(boolean b)
    {

        if (b)
        {
            // a new set of column formatting was retrieved, so the columns are queried again
            m_eQueryType = get_eQueryType();
            if (m_eQueryType == 3)
            {
                m_StatResultModel.reloadSelectValues();
                m_vRptCols = m_StatResultModel.getReportColumns(false);
            }
            else
            {
                m_vRptCols = m_StatResultModel.getReportColumns(false);
                // Non-cross-tab reloads reset the result file's selected field to 0.
                m_StatResultModel.get_StatResultFile().set_iSelectedFld(0);
            }
        }
        else
        {
            // Leaving collection mode saves row formatting and refetches the collection-form
            // report columns; no transient snapshot is taken on that step.
            if (m_bCollectionWasLastReport)
            {
                m_StatResultModel.saveRowFormatting();
                m_vRptCols = m_StatResultModel.getReportColumns(true);
                m_bCollectionWasLastReport = false;
            }
            else
            {
                storeTransientColumnFormatting();
            }

            if (m_StatResultModel.isCollectionDisplayed())
            {
                m_vRptCols = m_StatResultModel.getCollectionReportColumns(true);
                m_bCollectionWasLastReport = true;
            }
        }
        m_StatResultModel.getDisplayOptions();
        // createDefaultColumnsFromModel replaces every TableColumn, discarding widths, renderers
        // and identifiers, which the following calls restore.
        m_xTableFixed.createDefaultColumnsFromModel();
        m_xTableReport.createDefaultColumnsFromModel();
        setColumnModel();
        removePopupMenus();
        addPopupMenus();

        // In collection mode, headers cannot be reordered and no column restore is done.
        if (!m_StatResultModel.isCollectionDisplayed())
        {
            m_xTableReport.getTableHeader().setReorderingAllowed(true);
            // The transient path is used only for non-reload updates after the first persisted
            // restore has run.
            if (!b && !m_bFirstRestore)
            {
                columnRestoreTransient();
            }
            else
            {
                // we just received a new model (perhaps new column order) so revert to actual order
                columnRestore();
            }
        }
        else
        {
            m_xTableReport.getTableHeader().setReorderingAllowed(false);
        }

        // Revalidating and repainting make the new columns and widths visible straight away.
        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
    * XTable class.
    */
    class XTable extends JTable
    {

        private boolean m_bIsFixedTbl;
        private boolean m_bInitialized;

        // Constructor
        XTable(TableModel tableModel, boolean bIsFixedTbl)
        {

            super(tableModel);
            m_bIsFixedTbl = bIsFixedTbl;
            m_bInitialized = true;
        }

        /**
        * If one table's row selection changes, then
        * so must the other table's.
        */
        public void valueChanged(ListSelectionEvent e)
        {

            super.valueChanged(e);
            if (m_bInitialized)
            {
                extendSelection(m_bIsFixedTbl);
            }
        }
    }

    /**
    * The ButtonRenderer class.
    */
    class ButtonRenderer extends JButton implements TableCellRenderer
    {

        public ButtonRenderer()
        {

            setBorderPainted(false);
            // The vertical margin of 2 with no side margin keeps the text close to the cell edges.
            setMargin(new Insets(2, 0, 2, 0));
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
        }

        /**
        * Gets the renderer component.
        */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {

            if (value != null)
            {
                setText(value.toString());

                boolean bSpecials = m_StatResultModel.isAllFieldsDisplayed() || m_StatResultModel.isCollectionDisplayed();

                if ((column == 1 && !bSpecials) || (column == 2 && bSpecials))
                {
                    if (m_StatResultModel.isNextRowHidden(row))
                    {
                        setIcon(new iiiarrowicon(2, true, false));
                    }
                    else
                    {
                        setIcon(new iiiarrowicon(4, true, false));
                    }
                }
            }
            else
            {
                setText("");
            }

            return (this);
        }
    }

    /**
     * Header renderer that copies the header's colors and font, then shows one of two arrow icons
     * depending on whether the column after this one is hidden; the column index passed in is the
     * view index.
     */
    class StatHeaderRenderer extends SierraDefaultTableCellRenderer
    {

        public StatHeaderRenderer()
        {
            computil.installHeaderCellBorder(this);
            setHorizontalAlignment(SierraDefaultTableCellRenderer.CENTER);
            setHorizontalTextPosition(SierraDefaultTableCellRenderer.LEFT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {

            if (table != null)
            {

                JTableHeader header = table.getTableHeader();

                if (header != null)
                {
                    setForeground(header.getForeground());
                    setBackground(header.getBackground());
                    setFont(header.getFont());
                }
            }

            if (value != null)
            {
                setText(value.toString());
                if (m_StatResultModel.isNextColHidden(column))
                {
                    setIcon(new iiiarrowicon(3, true, false));
                }
                else
                {
                    setIcon(new iiiarrowicon(4, true, false));
                }
            }
            else
            {
                setText("");
            }
            return (this);
        }
    }

    /**
    * Gets the save query type.
    */
    private int get_eQueryType()
    {

        // get the type of query - is it xtab or not
        StatSavedQuery oSSQ = new StatSavedQuery(m_StatResultModel.get_StatResultFile().get_idSavedQuery(), true);
        if (oSSQ != null)
        {
            return oSSQ.get_eQueryType();
        }
        else
        {
            return -1;

        }
    }

    /**
     * Fixed names come from the fixed table; report names come from the model's display label by
     * index, the same label shown in the header.
     */
    public String getColumnName(int iColumn, boolean bFixed)
    {

        if (bFixed)
        {
            return m_xTableFixed.getColumnName(iColumn);
        }
        else
        {
            return m_StatResultModel.getNiceReportColLabel(iColumn);
        }
    }

    /**
    * get's a data cell value, as specifed by the row and column.
    */
    public String getDataValueAt(int iRow, int iCol)
    {

        return ((String) m_xTableReport.getModel().getValueAt(iRow, iCol));
    }

    /**
    * get the currently selected row in the Report Table
    */
    public int getSelectedReportRow()
    {
        try
        {
            int iRow = m_xTableReport.getSelectedRow();
            return iRow;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
    * get the currently selected col in the Report Table
    */
    public int getSelectedReportCol()
    {

        try
        {
            int iCol = m_xTableReport.getColumnModel().getSelectedColumns()[0];
            return iCol;
        }
        catch (Exception e)
        {
            return -1;
        }
    }
}
