/*
 * Shows a preview table of per-record changes produced by a named macro and lets the user apply
 * that macro to the selected records. The user filters the table with the view combo box, selects
 * rows, and confirms with the Process button. A background UpdateThread then applies the macro
 * between begin and end calls on milcatprotocol. A second polling thread copies the shared
 * volatile counter m_nProgress into a ProgressMonitor. When the run finishes, GOTO_STATS_PANEL is
 * sent to every registered iiieventlistener.
 */
package com.taltalix;

import com.google.common.collect.Iterables;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PaginatedJTable;
import com.taltalix.paging.PagingPanel;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.print.PrintDoc;
import com.taltalix.table.MultilineTableCellRenderer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Logger;

class globalupdatedeltaviewpanel
    extends iiipanel
    implements ActionListener, KeyListener, ListSelectionListener, milprintable
{
    /**
     * Event id fired when processing finishes, so listeners can move on to the statistics panel.
     */
    public static final int GOTO_STATS_PANEL = 0;

    private final static milstring ms = milstring.getInstance();

    /**
     * Action command of the Process button, matched in actionPerformed.
     */
    private static final String BTN_PROCESS_SELECTED = "BTN_PROCESS_SELECTED";

    private JComboBox m_ViewCob;
    private JButton m_ProcessSelectedBtn;
    private PaginatedJTable m_Table;
    private iiiaction m_PrintActn;

    private PagingPanel pagingPanel;

    private globalupdatedeltaviewtablemodel m_TableModel;
    private String m_sMacroName;
    /**
     * Record ids chosen for the current run, taken from the selected rows; the worker thread reads
     * it after it is assigned.
     */
    private Vector<String> m_vRange;

    private ProgressMonitor m_ProgressMonitor;
    /**
     * Written by the worker thread and read by the polling thread in startProgressMonitor, hence
     * volatile; it counts records applied so far.
     */
    private volatile int m_nProgress = 0;

    /**
     * Stays true until a non-null results tray arrives, so setupActions keeps Print disabled
     * before any results exist.
     */
    private boolean m_bFirst = true;

    private static final Logger logger = Logger.getLogger(globalupdatedeltaviewpanel.class);

    private EventListenerList m_ListenerList = new EventListenerList();
    /**
     * The status bar texts are remembered here so setupActions can restore them each time the
     * panel's actions are installed again.
     */
    private String m_sResultsTray;
    private String m_sStateTray;

    /**
     * Stays non-null after a run, so callers check isAlive() to tell whether processing is still
     * going on.
     */
    private Thread m_UpdateThread;
    
    /**
     * When set, records are processed in partitions instead of one at a time.
     */
    private final boolean useParallelWrites = EOFactory.getEOBoolean("dp_enable_j41526j", true); 

    globalupdatedeltaviewpanel()
    {
        m_TableModel = new globalupdatedeltaviewtablemodel();
        m_Table = new PaginatedJTable(m_TableModel);
        // With the web skin, paging is switched on before pack(), which adds the paging panel only
        // when isPagingEnabled() is true; every model change then refreshes the selected-rows
        // label and the page.
        if (AppContext.isWebSkin()) {
            m_TableModel.enablePaging();
            pagingPanel = new PagingPanel(m_TableModel);
            m_TableModel.addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    updateSelectedRowsLabel();
                    AppContext.updatePage();
                }
            });
        }
        m_Table.setUI(new BasicTableUI());
        m_Table.addKeyListener(this);
        m_Table.getSelectionModel().addListSelectionListener(this);
        // Column widths and renderers depend on the model's column order: 0 is the selection
        // checkbox, 1 the number, 2 a fixed-width column, 3 multiline text.
        setTable();

        Vector<String> options = new Vector<String>();
        options.add(ms.getString("All Entries"));
        options.add(ms.getString("Entries with changes"));
        options.add(ms.getString("Entries with no changes"));
        m_ViewCob = new SierraJComboBox(options);
        m_ViewCob.addActionListener(this);

        m_ProcessSelectedBtn = computil.getJButton("P&rocess", BTN_PROCESS_SELECTED);
        m_ProcessSelectedBtn.addActionListener(this);

        // With no selection yet, the button starts disabled whatever the argument.
        setEnabledProcessBtn(false);

        pack();
    }

    public void setEnabledProcessBtn(boolean bEnable)
    {
        // Both conditions are needed: the caller's permission (for example, that no update is
        // running) and at least one selected row.
        m_ProcessSelectedBtn.setEnabled(bEnable && m_Table.getSelectedRowCount() > 0);
    }

    public void setMacroName(String sMacroName)
    {
        m_sMacroName = sMacroName;
        m_TableModel.setMacroName(sMacroName);
    }

    public void addDelta(String sDelta)
    {
        // Null or empty deltas are dropped so they never reach the model.
        if (sDelta == null || sDelta.length() == 0) {
            return;
        }

        m_TableModel.addDelta(sDelta);
    }

    public void setRecIds(Vector vRecIds)
    {
        m_TableModel.setRecIds(vRecIds);
    }

    public boolean quit()
    {
        // Leaving the panel is refused while a run is active; otherwise the table is cleared
        // before returning true.
        if (m_UpdateThread != null && m_UpdateThread.isAlive()) {
            return false;
        }
        else {
            clear();
            return true;
        }
    }

    public void clear()
    {
        m_TableModel.clear();
    }

    public void pack()
    {
        setContentTitle("3. Preview");
        
        setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        JLabel viewLb = computil.getJLabelFor("V&iew", m_ViewCob);
        buttonPanel.add(viewLb);
        buttonPanel.add(m_ViewCob);

        buttonPanel.add(m_ProcessSelectedBtn);

        add(buttonPanel, BorderLayout.NORTH);

        JScrollPane scrollpane = new JScrollPane(m_Table);
        add(scrollpane, BorderLayout.CENTER);
        
        // Relies on the constructor having already enabled paging for the web skin.
        if (m_TableModel.isPagingEnabled()) {
            add(pagingPanel, BorderLayout.SOUTH);
        }
    }

    public void setupActions(iiiactionmanager actionMgr)
    {
        // Renderers and widths are applied again every time actions are installed, not only in the
        // constructor.
        setTable();

        // The print action is created once and reused, so repeated setup and removal add and
        // remove the same instance.
        if (m_PrintActn == null) {
            m_PrintActn =
                new iiiaction("PrintTable", "&Print (Standard Printer)", "Print",
                                  "Print (Standard Printer)", "print.png")
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        print();
                    }
                };
        }
        
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
        // Print stays disabled until setResultsTray has received a non-null value at least once.
        if (m_bFirst) {
            m_PrintActn.setEnabled(false);
        }
        
        statusbar.getStatusBar(this).setResultsTray(m_sResultsTray);
        statusbar.getStatusBar(this).setStateTray(m_sStateTray);
    }

    public void removeActions(iiiactionmanager actionMgr)
    {
        if (m_PrintActn != null) {
            actionMgr.remove(m_PrintActn, true);
        }
    }

    public void setResultsTray(String sResultsTray)
    {
        statusbar.getStatusBar(this).setResultsTray(sResultsTray);
        m_sResultsTray = sResultsTray;
        
        // A null tray leaves the Print action in whatever state it already had.
        if (m_sResultsTray != null) {
            m_PrintActn.setEnabled(true);
            m_bFirst = false;
        }
    }
    
    public void setStateTray(String sStateTray)
    {
        statusbar.getStatusBar(this).setStateTray(sStateTray);
        m_sStateTray = sStateTray;
    }
    
    public void selectAll()
    {
        m_Table.requestFocus();
        // Without the guard, an empty table would pass -1 as the end of the interval.
        if (m_TableModel.getActualRowCount() > 0) {
            // select every row, ignoring the paging offset
            m_Table.setRowSelectionIntervalWithoutOffset(0, m_TableModel.getActualRowCount() - 1);
        }
    }


    private void setTable()
    {
        m_Table.getTableHeader().setReorderingAllowed(false);

        MultilineTableCellRenderer mr = new MultilineTableCellRenderer(false);
        mr.setTabSize(3);

        TableColumn t;
        int nCol = 0;
        t = m_Table.getColumnModel().getColumn(nCol);
        t.setCellRenderer(new CheckBoxRenderer());
        // The first column is held at a fixed 15 pixels, matching the width that CheckBoxRenderer
        // reports.
        t.setMaxWidth(15);
        t.setPreferredWidth(15);
        t.setResizable(false);

        nCol = 1;
        t = m_Table.getColumnModel().getColumn(nCol);
        t.setCellRenderer(new NumberRenderer());
        t.setMaxWidth(35);
        t.setPreferredWidth(35);

        nCol = 2;
        t = m_Table.getColumnModel().getColumn(nCol);
        t.setMaxWidth(100);
        t.setPreferredWidth(75);

        nCol = 3;
        t = m_Table.getColumnModel().getColumn(nCol);
        t.setCellRenderer(mr);
    }


    private void doKeyUp()
    {
        Rectangle visRect = m_Table.getVisibleRect();
        // Moving the visible rectangle by 16 pixels and scrolling to it scrolls the view without
        // changing the selection.
        visRect.translate(0, -16);
        m_Table.scrollRectToVisible(visRect);
    }

    private void doKeyDown()
    {
        Rectangle visRect = m_Table.getVisibleRect();
        visRect.translate(0, 16);
        m_Table.scrollRectToVisible(visRect);
    }

    private void doPageUp()
    {
        Rectangle visRect = m_Table.getVisibleRect();
        // Moves the view by one full viewport height, for example 400 pixels up when 400 pixels
        // are visible.
        visRect.translate(0, -(int)visRect.getHeight());
        m_Table.scrollRectToVisible(visRect);
    }

    private void doPageDown()
    {
        Rectangle visRect = m_Table.getVisibleRect();
        visRect.translate(0, (int)visRect.getHeight());
        m_Table.scrollRectToVisible(visRect);
    }
    
    private void updateSelectedRowsLabel() {
        // Only shown when paging is on, where the visible page may hold fewer rows than the whole
        // model.
        if (m_TableModel.isPagingEnabled()) {
            statusbar.getStatusBar(this).setMessageTray(
                ms.format("Selected %0 rows of %1", 
                    m_Table.getSelectedRows().length, 
                    m_TableModel.getActualRowCount()));
        }
    }

    public boolean print() {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);
        
        PrintDoc doc = new PrintDoc(this);
        doc.setCharacterMargin(1);
        return printer.print(doc);
    }

    /**
     * Builds the print rows for PrintDoc: first one row of column names, then one row of strings
     * per model row.
     */
    public void addPrintData(List prtData)
    {
        int columns = m_Table.getColumnCount();
        if (columns == 0) {
            return;
        }
        
        Vector columnNames = new Vector(columns);
        for (int i = 0; i < columns; i++) {
            columnNames.addElement(m_Table.getColumnName(i));
        }
        prtData.add(columnNames);

        // Rows are counted with getActualRowCount, which covers the whole model and not only the
        // current page.
        int rows = m_TableModel.getActualRowCount();
        for (int row = 0; row < rows; row++)
        {
            Vector rowData = new Vector(columns);
            for (int col = 0; col < columns; col++)
            {
                // In a Boolean column, a selected row prints "X"; any other cell prints its
                // value's toString().
                if (m_TableModel.getColumnClass(col) == Boolean.class && m_Table.isRowSelected(row)) {
                    rowData.addElement("X");
                }
                else {
                    rowData.addElement(m_Table.getValueAt(row, col).toString());
                }
            }
            prtData.add(rowData);
        }
    }


    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Consuming the event keeps the table's own key bindings from running, so these keys scroll
     * the view instead of moving the row selection.
     */
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
            doPageDown();
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            doPageUp();
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            doKeyDown();
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_UP) {
            doKeyUp();
            e.consume();
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // The button state is recomputed only once a selection gesture has ended, and only while
        // no update thread is alive; the label is refreshed on every event.
        if (!e.getValueIsAdjusting()) {
            setEnabledProcessBtn(m_UpdateThread == null || !m_UpdateThread.isAlive());
        }

        updateSelectedRowsLabel();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_ViewCob) {
            // The index follows the order of the options built in the constructor: 0 is all
            // entries, 1 is entries with changes, 2 is entries with no changes.
            int nMode = m_ViewCob.getSelectedIndex();
            m_TableModel.setMode(nMode);

            // Every mode except index 2 selects all rows after filtering, so a run started right
            // away covers everything shown.
            if (nMode != 2 &&
                m_TableModel.getActualRowCount() > 0) {
                // select every row, ignoring the paging offset
                m_Table.setRowSelectionIntervalWithoutOffset(0, m_TableModel.getActualRowCount() - 1);
            }
            
            // The page is refreshed on a later event-dispatch pass, after the model and selection
            // changes above have taken effect.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AppContext.updatePage();
                    AppContext.reloadPage();
                }
            });
        }
        else if (BTN_PROCESS_SELECTED.equals(e.getActionCommand())) {
            milmsgbox msgbox = new milmsgbox(ms.getString("Process Changes"), milmsgbox.YESORNO_DIALOG);
            msgbox.setInitFocusButton(1);
            msgbox.addMessage(ms.getString("Are you sure you want to process updates to selected records?"));

            int ret = ((Integer)msgbox.showDialog(this)).intValue();
            // Only a return value of 0 from the dialog goes on; any other answer cancels.
            if (ret != 0) {
                return;
            }

            // Turns the selected view rows into record ids; an empty result ends the action before
            // any thread starts.
            m_vRange = m_TableModel.getRange(m_Table.getSelectedRows(), m_Table.getSelectedRowCount());
            if (m_vRange.isEmpty()) {
                return;
            }

            int nSize = m_vRange.size();
            m_nProgress = 0;
            // The monitor's maximum is the number of records; popup delays of 0 make it appear at
            // once.
            m_ProgressMonitor = new ProgressMonitor(this, ms.getString("Applying Changes"), null, 0, nSize);
            m_ProgressMonitor.setMillisToDecideToPopup(0);
            m_ProgressMonitor.setMillisToPopup(0);

            m_UpdateThread = new UpdateThread();
            m_UpdateThread.start();

            // The polling thread starts after the worker, and both share m_nProgress and
            // m_ProgressMonitor.
            startProgressMonitor();
        }
    }

    private class UpdateThread extends Thread
    {
        private void applyEachRecord() {
            int nRangeSize = m_vRange.size();
            m_nProgress = 0;

            // Cancellation is checked before each record, so the record in progress always
            // finishes; m_nProgress is both the index into m_vRange and the progress shown.
            while (m_nProgress < nRangeSize && !m_ProgressMonitor.isCanceled()) {
                milcatprotocol.applyRecopMacroOneRecord(m_sMacroName, m_vRange.elementAt(m_nProgress), true);
                if (logger.isDebugEnabled()) {
                    logger.debug("progress = " + (m_nProgress + 1) + " of " + nRangeSize);
                }
                m_nProgress ++;
            }
        }
        
        private void applyEachPartition() {
            int total = m_vRange.size();
            int partitionSize = milcatprotocol.getApplyPartitionSize();
            m_nProgress = 0;
            // Guava's partition yields consecutive sublists of at most partitionSize elements;
            // with 250 records and size 100, progress goes 100, 200, 250.
            Iterable<List<String>> partitions = Iterables.partition(m_vRange, partitionSize);
            for (List<String> partition:partitions) {
                // Cancellation is checked only between partitions, so a partition that has started
                // is always applied in full.
                if (m_ProgressMonitor.isCanceled()) {
                    break;
                }
                milcatprotocol.applyMacroToRecords(m_sMacroName, partition);
                m_nProgress += partition.size();
                if (logger.isDebugEnabled()) {
                    logger.debug("progress = " + m_nProgress + " of " + total);
                }
            }
        }
        
        public void run()
        {
            // Sets up the run: the Process button is disabled, cache exemptions are added, the
            // full id list is handed over and the main panel's timeout is suspended. The selected
            // records are then applied between the begin and end calls.
            int nRangeSize = m_vRange.size();

            setEnabledProcessBtn(false);

            milcatprotocol.addClearCacheExemptions();
            milcatprotocol.setMacroRecords(m_vRange);

            long startTime = System.currentTimeMillis();
            System.out.printf("Processing %s records at %s%n", nRangeSize, new Date());
            AppContext.getAppContext().getMainPanel().suspendTimeout(true);
            milcatprotocol.beginApplyRecopMacroOneRecord(m_sMacroName, true);
            if (useParallelWrites) {
                applyEachPartition();
            }
            else {
                applyEachRecord();
            }
            milcatprotocol.endApplyRecopMacroOneRecord(m_sMacroName, true);
            AppContext.getAppContext().getMainPanel().suspendTimeout(false);
            long duration = System.currentTimeMillis() - startTime;
            System.out.printf("Finished processing %s records at %s%n", nRangeSize, new Date());
            System.out.printf("Total processing time: %s%n", DurationFormatUtils.formatDurationWords(duration, true, true));
            
            // Pushes the counter past the monitor's maximum so the polling loop, which runs while
            // progress is less than or equal to the maximum, ends; for example, 3 records leave it
            // at 3, and this makes it 4.
            m_nProgress ++;

            setEnabledProcessBtn(true);
            // Listeners are called on this worker thread, not on the event-dispatch thread.
            fireAction(GOTO_STATS_PANEL);
        }
    }

    private void startProgressMonitor()
    {
        Thread t = new Thread()
        {
            public void run()
            {
                // Polls about every 10 ms until the worker pushes the counter past the maximum or
                // the user cancels.
                while (m_nProgress <= m_ProgressMonitor.getMaximum() && !m_ProgressMonitor.isCanceled()) {
                    m_ProgressMonitor.setProgress(m_nProgress);
                    try {
                        sleep(10);
                    }
                    catch (InterruptedException ie) {
                    }
                }

                m_ProgressMonitor.close();
                // Reset here so a later run starts its display from zero; skipped after a cancel,
                // when the worker may still be using the counter.
                if (!m_ProgressMonitor.isCanceled()) {
                    m_nProgress = 0;
                }
            }
        };
        t.start();
    }


    /**
     * Listeners are kept in an EventListenerList under the iiieventlistener class key.
     */
    public void addiiieventlistener(iiieventlistener l)
    {
        m_ListenerList.add(iiieventlistener.class, l);
    }

    public void removeiiieventlistener(iiieventlistener l)
    {
        m_ListenerList.remove(iiieventlistener.class, l);
    }

    public void fireAction(int nId)
    {
        fireAction(nId, null, null);
    }

    public void fireAction(int nId, Object Data)
    {
        fireAction(nId, Data, null);
    }

    public void fireAction(int nId, Object Data, AWTEvent e)
    {
        iiievent event = new iiievent(this, nId, Data, e);
        fireAction(event);
    }

    public void fireAction(iiievent Action)
    {
        Object[] listeners = m_ListenerList.getListenerList();
        // The listener array holds class and listener pairs, so the loop steps by 2 from the end
        // and notifies the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == iiieventlistener.class) {
                iiieventlistener l = (iiieventlistener)listeners[i+1];
                l.processiiievent(Action);
            }
        }
    }

    /**
     * Renders column 0 as a checkbox whose ticked state follows the row selection, not the cell
     * value.
     */
    private class CheckBoxRenderer extends SierraJCheckBox implements TableCellRenderer
    {
        private CheckBoxRenderer()
        {
            computil.installHeaderCellBorder(this);
        }

        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            // The fixed 15-pixel width matches the column width set in setTable.
            d.width = 15;
            return d;
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            // The cell value is ignored; the box is ticked exactly when the row is selected.
            setSelected(isSelected);

            return this;
        }
    }

    /**
     * Renders the number column as a toggle button that looks pressed on selected rows and shows
     * the cell value as text.
     */
    private class NumberRenderer extends SierraJToggleButton implements TableCellRenderer
    {
        private NumberRenderer()
        {
            computil.installHeaderCellBorder(this);
        }

        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            d.width = 30;
            return d;
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            setSelected(isSelected);
            // A null value is shown as empty text rather than the string "null".
            setText(value != null ? value.toString(): "");
            return this;
        }
    }
}
