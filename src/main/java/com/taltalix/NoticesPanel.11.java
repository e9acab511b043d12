package com.taltalix;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class NoticesPanel extends iiipanel implements ActionListener {
    private NoticesTypePanel m_NoticesTypePanel;
    private NoticesButtonPanel m_NoticesButtonPanel;
    public static milstring m_String = milstring.getInstance();
    private iiiaction m_PrintAction;
    private NoticesJob m_NoticesJob;

    // ******************************************************************************
    class NoticesSendTablePanel extends JPanel implements ActionListener, ChangeListener, PopupMenuListener, popuplistener, milprintable
    {
        private JPanel						im_LoadPanel;
        private JPanel						im_TablePanel;
        private NoticesTable				im_NoticesTable;
        private NoticesErrorTable			im_EmailedTable;
        private NoticesErrorTable			im_NotPrintedTable;
        private NoticesErrorTable			im_BusyTable;
        private NoticesTableModel			im_NoticesTableModel;
        private NoticesErrorTableModel		im_EmailedTableModel;
        private NoticesErrorTableModel		im_NotPrintedTableModel;
        private NoticesErrorTableModel		im_BusyTableModel;
        private iiitabbedpane				im_NoticesTabbedPane;
        private JScrollPane					im_NoticesScrollPane;
        private JScrollPane					im_EmailedScrollPane;
        private JScrollPane					im_NotPrintedScrollPane;
        private JScrollPane					im_BusyScrollPane;
        private JScrollPane					im_StatScrollPane;
        private NoticesSendPanel			im_NoticesSendPanel;
        private JButton						im_Load;
        private CardLayout					im_CardLayout;
        private JTextArea					im_StatTextArea;
        iiipopupmenu						im_PopupMenu;
        private iiimenuitem im_ViewItem;
        private boolean						im_bLoaded;
        private statusbar					im_StatusBar;
        /**
         * Item and notice counts are kept per protocol (print, email, TNS, SMS). They are cleared
         * for a protocol after a successful send with it.
         */
        private int							im_nPrintItemCnt;
        private int							im_nEmailItemCnt;
        private int							im_nTNSItemCnt;
        private int							im_nSMSItemCnt;
        private int							im_nPrintNoticesCnt;
        private int							im_nEmailNoticesCnt;
        private int							im_nTNSNoticesCnt;
        private int							im_nSMSNoticesCnt;
        private boolean						im_bEmailCirc;
        private int							im_nEmailedCnt;
        private int							im_nNotPrintedCnt;
        private int							im_nBusyCnt;
        private iiipanel					im_Parent;

        public void showLoadCard()
        {
            // Nothing here runs before the card layout has been created.
            if (im_CardLayout != null)
            {

                im_CardLayout.show(this, im_LoadPanel.getName());

                // This clears the loaded flag, the protocol's notice data, the summary model and
                // the send methods, so the panel returns to its unloaded state.
                im_bLoaded = false;
                milnoticesprotocol.doNoticesClear();
                im_NoticesTableModel.clear();
                im_NoticesTable.removeAll();

                im_NoticesSendPanel.clearSendMethods(this);
                im_NoticesSendPanel.resetSendMethodCleared();

                // The Emails tab is only touched when im_bEmailCirc is set.
                if (im_bEmailCirc)
                {
                    im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, false);
                }

                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, false);
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, false);

                if (im_bEmailCirc)
                {
                    im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_EMAILED, m_String.format("Emails(%0)",
                            new Object[] { "0" }));
                }

                im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_NOT_SENT, m_String.format("Items Not Sent(%0)",
                        new Object[] { "0" }));
                im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_BUSY, m_String.format("Records In Use(%0)",
                        new Object[] { "0" }));
                // The statistics tab exists only some of the time, so it is removed only when
                // present, and its text is cleared with it.
                if (im_NoticesTabbedPane.getTab(tabpanel.NOTICES_STAT) != null)
                {
                    im_NoticesTabbedPane.removeTabAt(tabpanel.NOTICES_STAT);
                    im_StatTextArea.setText("");
                }

                im_NoticesTabbedPane.setSelectedTab(tabpanel.NOTICES_SUMMARY);

                // The sorter and email subject are reset only for protocol version 0. Other
                // versions keep them across a reload.
                if(milnoticesprotocol.getVersion()==0) {
                    NoticesPanel.this.m_NoticesButtonPanel.resetSorter();
                    NoticesPanel.this.m_NoticesButtonPanel.resetEmailSubject();
                }
                NoticesPanel.this.m_PrintAction.setEnabled(false);

                setEmptyStatusBar();
            }
        }

        public void setOfferTNS(boolean bOfferTNS)
        {
            im_NoticesSendPanel.setOfferTNS(bOfferTNS);
        }

        /**
         * This ignores enable and disable requests, so the panel cannot be disabled through
         * setEnabled.
         */
        public void setEnabled(boolean bEnable)	{	return;	}

        private void refreshTabTitle()
        {
            im_EmailedTableModel.refresh();
            im_nEmailedCnt = im_EmailedTableModel.getRowCount();
            im_EmailedTableModel.tableChanged();
            if ( im_bEmailCirc ) {
                // With no emails, the tab is disabled but keeps its previous title. The Not Sent
                // title, by contrast, is always rewritten, and Records In Use is only retitled
                // when the count is above zero.
                if ( im_nEmailedCnt <= 0 ) {
                    im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, false);
                } else {
                    im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_EMAILED, m_String.format("Emails(%0)", new Object[] { im_nEmailedCnt + "" }));
                    im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, true);
                }
            }
            im_NotPrintedTableModel.refresh();
            im_nNotPrintedCnt =	im_NotPrintedTableModel.getRowCount();
            im_NotPrintedTableModel.tableChanged();
            // The Not Sent label depends on isBibPageList, so the same label choice is repeated
            // when this tab is printed.
            im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_NOT_SENT, m_String.format( (isBibPageList() ? "Titles Not Sent(%0)" : "Items Not Sent(%0)"), new Object[] { im_nNotPrintedCnt + "" }));
            if ( im_nNotPrintedCnt <= 0 ) {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, false);
            } else {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, true);
            }

            im_BusyTableModel.refresh();
            im_nBusyCnt = im_BusyTableModel.getRowCount();
            im_BusyTableModel.tableChanged();
            if ( im_nBusyCnt <= 0 ) {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, false);
            } else {
                im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_BUSY, m_String.format("Records In Use(%0)", new Object[] { im_nBusyCnt + "" }));
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, true);
            }
        }

        // ****************************************************************************
        private void refreshTable(boolean bPrintOnly)
        {
            // Print-only mode forces the "print" method regardless of what the send panel has
            // selected. The model and the status bar must be given the same method.
            im_NoticesTableModel.setSendMethod( bPrintOnly ? "print" : im_NoticesSendPanel.getProtoString());
            setStatusBarTotals(bPrintOnly ? "print" : im_NoticesSendPanel.getProtoString());
            // The view is scrolled back to the top before the rows are refreshed.
            im_NoticesScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
            im_NoticesTableModel.refresh();
            im_NoticesTable.removeAll();
        }

        public boolean tryLoading()
        {
            // This does nothing until the card layout exists or while data is already loaded, and
            // it returns false in both cases.
            if(im_CardLayout!=null)
            {	if(!im_bLoaded)
            {
                // The table card is shown before the load runs. A failed load goes back through
                // showLoadCard, which clears everything again.
                im_CardLayout.show(this, im_TablePanel.getName());
                if(NoticesPanel.this.load())
                {
                    NoticesPanel.this.disableCriteriaPanel();
                    return true;
                }
                else
                {
                    showLoadCard();
                    return false;
                }
            }}
            return false;
        }

        //actionPerformed
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            int value = 0;

            if (source == im_Load)
            {
                if (NoticesPanel.this.prepareStuff(false) == false)
                    return;

                tryLoading();
            }
            else if (source == im_NoticesSendPanel.getComboBox())
            {
                refreshTable(false);
            }
            else if (source == im_NoticesSendPanel.getSendButton())
            {
                // send() returns a positive value when something was sent. Only then are that
                // protocol's counters cleared and the table rebuilt. A value of 2 skips
                // updateFileCounts.
                if ( (value = im_NoticesSendPanel.send()) > 0)
                {
                    if (im_NoticesSendPanel.getProtoString().equals("email"))
                    {
                        im_nEmailItemCnt = 0;
                        im_nEmailNoticesCnt = 0;
                    }
                    else if (im_NoticesSendPanel.getProtoString().equals("tns"))
                    {
                        im_nTNSItemCnt = 0;
                        im_nTNSNoticesCnt = 0;
                    }
                    else if (im_NoticesSendPanel.getProtoString().equals("sms"))
                    {
                        im_nSMSItemCnt = 0;
                        im_nSMSNoticesCnt = 0;
                    }
                    else if (im_NoticesSendPanel.getProtoString().equals("print"))
                    {
                        im_nPrintItemCnt = 0;
                        im_nPrintNoticesCnt = 0;
                    }

                    if (value != 2)
                    {
                        updateFileCounts();
                    }
                    im_NoticesSendPanel.setSendMethods(this);

                    im_NoticesTableModel.setSendMethod(im_NoticesSendPanel.getProtoString());
                    setStatusBarTotals(im_NoticesSendPanel.getProtoString());

                    im_NoticesScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                    im_NoticesTableModel.refresh();
                    im_NoticesTable.removeAll();
                }
                // Tab titles and counts are refreshed after every send attempt, even one that sent
                // nothing.
                refreshTabTitle();
            }
            else if (source == im_NoticesSendPanel.getChangeButton())
            {
                changeSendMethod();
            }
            else if (e.getActionCommand().equals("CTRL_T_PRESSED"))
            {
                // Ctrl-T moves forward and wraps from the last tab to the first. If the target tab
                // is disabled, the selection stays where it is rather than skipping ahead.
                int index = im_NoticesTabbedPane.getSelectedIndex() + 1;
                if (index >= im_NoticesTabbedPane.getTabCount()) index = 0;
                tabpanel p = im_NoticesTabbedPane.getTabAt(index);
                if (p != null)
                {
                    tabpanel.Name tabName = p.getTabName();
                    if (im_NoticesTabbedPane.isEnabledAt(tabName)) im_NoticesTabbedPane.setSelectedTab(tabName);
                }
            }
            else if (e.getActionCommand().equals("CTRL_SHIFT_T_PRESSED"))
            {
                // Ctrl-Shift-T moves backward and wraps from the first tab to the last. A disabled
                // target leaves the selection unchanged.
                int index = im_NoticesTabbedPane.getSelectedIndex() - 1;
                if (index < 0) index = im_NoticesTabbedPane.getTabCount() - 1;
                tabpanel p = im_NoticesTabbedPane.getTabAt(index);
                if (p != null)
                {
                    tabpanel.Name tabName = p.getTabName();
                    if (im_NoticesTabbedPane.isEnabledAt(tabName)) im_NoticesTabbedPane.setSelectedTab(tabName);
                }
            }
        }

        //stateChanged
        public void stateChanged(javax.swing.event.ChangeEvent e)
        {
            tabpanel.Name nCurrentTabName = getSelectedTab();

            // The error and statistics tabs get their own status text only once data is loaded.
            // Before that, every tab falls through to the summary handling below.
            if (nCurrentTabName == tabpanel.NOTICES_EMAILED && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_EmailedScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                // A negative count is shown as 0.
                im_StatusBar.setResultsTray(m_String.format("%0 Sent",
                        new Object[] { ( im_nEmailedCnt < 0 ) ? ("0") : (im_nEmailedCnt + "") } ));
            }
            else if (nCurrentTabName == tabpanel.NOTICES_NOT_SENT && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_NotPrintedScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                im_StatusBar.setResultsTray(m_String.format("%0 Not Sent",
                        new Object[] { ( im_nNotPrintedCnt < 0 ) ? ("0") : (im_nNotPrintedCnt + "") } ));
            }
            else if (nCurrentTabName == tabpanel.NOTICES_BUSY && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_BusyScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                im_StatusBar.setResultsTray(m_String.format("%0 In Use",
                        new Object[] { ( im_nBusyCnt < 0 ) ? ("0") : (im_nBusyCnt + "") } ));
            }
            else if (nCurrentTabName == tabpanel.NOTICES_STAT && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_StatScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                im_StatusBar.setResultsTray("");
            }
            else
            {
                // On the summary tab, status bar totals are only refreshed when a print action
                // exists.
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                    setStatusBarTotals(im_NoticesSendPanel.getProtoString());
                }
                im_NoticesScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
            }
        }

        /**
         * Opens the item record read-only, defaulting to the edit-record tab and with course
         * creation disabled.
         */
        final void doViewItem(String sRecnum)
        {

            // A null or empty record number opens nothing.
            if (sRecnum == null || sRecnum.equals("")) return;
            ShowRecord showRecord = new ShowRecord();
            showRecord.setSelectMode(false);
            showRecord.setAllowBrowse(false);
            showRecord.setViewOnly(true,true);
            showRecord.setViewOnlyHolds(true);
            showRecord.setViewOnlyBookings(true);
            showRecord.setSummaryHideButtons(true);
            showRecord.setPrimaryLinkType(RecordType.HOLD);
            showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
            showRecord.getILSModel().enableAutoFire(true);

            RecordID id = RecordID.getRecordID(sRecnum);

            WorkRec rec = WorkRec.getRecord(this, id, RecordOp.READ);

            RecordStatus status = rec.load();

            // On a load error, a message is shown and the dialog is not opened.
            if (status.isError()) {
                milmsgbox dlg = new milmsgbox("Error");
                dlg.addMessage(status.getMessage());
                dlg.showDialog(this);
                return;
            }

            showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.EDIT_RECORD);

            showRecord.showDialog(im_Parent, rec, m_String.getString("View Item"));

            // The record is closed after showDialog returns.
            rec.close();

        }

        /**
         * Opens the patron record read-only, with editing, summary, browsing and the media and
         * resource views turned off.
         */
        final void doViewPatron(String sRecnum)
        {

            if (sRecnum == null || sRecnum.equals("")) return;

            ShowRecord showRecord = new ShowRecord();
            showRecord.getILSModel().enableAllowEdit(false);
            showRecord.getILSModel().enableAllowSummary(false);
            showRecord.getILSModel().enableAllowBrowse(false);
            showRecord.getILSModel().getPolicy().setViewAllowed(
                    RecordType.ALL,
                    ILSModel.MEDIA_VIEW,false);
            showRecord.getILSModel().getPolicy().setViewAllowed(
                    RecordType.ALL,
                    ILSModel.RESOURCE_VIEW, false);
            showRecord.setSelectMode(false);
            showRecord.setViewOnly(true,true);
            showRecord.setViewOnlyHolds(true);
            showRecord.setSummaryHideButtons(true);

            RecordID id = RecordID.getRecordID(sRecnum);

            WorkRec rec = WorkRec.getRecord(this, id, RecordOp.READ);

            RecordStatus status = rec.load();

            if (status.isError()) {
                milmsgbox dlg = new milmsgbox("Error");
                dlg.addMessage(status.getMessage());
                dlg.showDialog(this);
                return;
            }

            showRecord.showDialog(im_Parent, rec, m_String.getString("View Patron"));

            rec.close();
        }

        // returns the summary table's value in the given column of the row under the point, or "" if none
        public String getDataAtPoint(Point p, int column)
        {
            int row = im_NoticesTable.rowAtPoint(p);
            Object value;
            if ((value = ((NoticesTableModel) im_NoticesTable.getModel()).getValueAt(row, column)) != null)
            {
                // The model value is cast to String. Any other type in this column would throw a
                // ClassCastException.
                return (String) value;
            }
            return "";
        }

        public boolean validRow(Point p)
        {
            int row = im_NoticesTable.rowAtPoint(p);
            // rowAtPoint returns -1 when the point is not over a row, which fails this check.
            return (row>-1 && row<im_NoticesTable.getRowCount());
        }

        //popupMenuWillBecomeVisible
        public	void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            Point p = im_PopupMenu.getPointInvokedAt();
            Component[] ca = im_PopupMenu.getComponents();

            // Every menu item is enabled only when the popup was opened over a real row.
            boolean bEnable = validRow(p);
            for(int i=0; i<ca.length; i++)
            {
                if(ca[i] instanceof iiimenuitem)
                    ((iiimenuitem)ca[i]).setEnabled(bEnable);
            }
            // The View Item entry is then disabled again when column 8 of that row holds no
            // viewable item.
            if((im_ViewItem !=null))
            {
                String recId = getDataAtPoint(im_PopupMenu.getPointInvokedAt(),
                        8);

                // an item record number of i0 means there is no item to view
                if(recId==null || recId.compareTo("i0")==0)
                {
                    im_ViewItem.setEnabled(false);
                }
            }
        }

        //popupMenuWillBecomeInvisible
        public	void popupMenuWillBecomeInvisible(PopupMenuEvent e)	{}

        //popupMenuCanceled
        public	void popupMenuCanceled(PopupMenuEvent e)	{}

        //popupAction
        public	void popupAction(popupevent e)
        {
            // Popup IDs: 1 views the patron (column 9), 2 prints the current tab, and 6 views the
            // item (column 8). Other IDs are ignored.
            int nPopupeventID = e.getID();
            switch(nPopupeventID)
            {
                case	1:
                {
                    // The patron view runs inside an authorizedaction handler, which is triggered
                    // directly with a null event.
                    authorizedaction action = new authorizedaction()
                    {
                        public void handle()
                        {
                            doViewPatron(getDataAtPoint(im_PopupMenu.getPointInvokedAt(), 9));
                        }
                    };
                    action.actionPerformed(null);
                    break;
                }
                case	2:
                {
                    printNoticesTable();
                    break;
                }
                case	6:
                {
                    // The item view is wrapped in an authorizedaction in the same way as the
                    // patron view.
                    authorizedaction action = new authorizedaction()
                    {
                        public void handle()
                        {
                            doViewItem(getDataAtPoint(im_PopupMenu.getPointInvokedAt(), 8));
                        }
                    };
                    action.actionPerformed(null);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        // ****************************************************************
        public void addPrintData(List prtData)
        {
            final tabpanel.Name nCurrentTabName = getSelectedTab();
            Date today;
            int nbrCols = 0;
            BasicTable table = null;
            BasicTableModel tablemodel = null;

            if (nCurrentTabName == tabpanel.NOTICES_SUMMARY)
            {
                String name = "";
                // The heading uses the job name for protocol versions other than 0 when a job
                // exists, and otherwise uses the notice type's display string.
                if(milnoticesprotocol.getVersion()!=0 && NoticesPanel.this.m_NoticesJob!=null)
                    name = NoticesPanel.this.m_NoticesJob.getJobName();
                else
                    name = NoticesPanel.this.m_NoticesTypePanel.getDisplayString();
                // print out the actual data in this table
                prtData.add(m_String.format("Notices Table Information - %0", new Object[]{name}));
                // The summary print always takes the first 10 columns of the model. The popup
                // reads item and patron record numbers from columns 8 and 9, which fall inside
                // this range.
                nbrCols = 10;
                table = im_NoticesTable;
                tablemodel = im_NoticesTableModel;
                today = new Date();
                prtData.add(today.toString());

                // set the actual column names
                Vector columnNames = new Vector(nbrCols);
                for (int index = 0; index < nbrCols; ++index)
                {
                    columnNames.add(tablemodel.getColumnName(index));
                }

                // set the actual data
                int nbrRows = table.getRowCount();
                // Each summary row is printed vertically as one (column name, value) pair per
                // column, followed by a blank spacer line. The column names are never added to the
                // output as a header.
                for (int row = 0; row < nbrRows; ++row)
                {
                    for (int col = 0; col < nbrCols; ++col)
                    {
                        Vector rowData = new Vector();
                        rowData.add(columnNames.get(col).toString());
                        rowData.add(tablemodel.getValueAt(row, col).toString());
                        prtData.add(rowData);
                    }
                    Vector v = new Vector();
                    v.add("");	// blank spacer line
                    prtData.add(v);
                }
            }
            else if (nCurrentTabName == tabpanel.NOTICES_STAT)
            {
                prtData.add(m_String.getString("Summary"));
                // StringTokenizer merges consecutive newlines, so blank lines in the summary text
                // are not printed.
                final StringTokenizer tokens = new StringTokenizer(im_StatTextArea.getText(), "\n");
                while (tokens.hasMoreTokens())
                {
                    prtData.add(tokens.nextToken());
                }
                return;
            }
            else	// all other tabs are error tables
            {
                // print out the data in this table

                // set the title
                if (nCurrentTabName == tabpanel.NOTICES_EMAILED)
                {
                    prtData.add(m_String.getString("Emails"));
                    nbrCols = 2;
                    table = im_EmailedTable;
                    tablemodel = im_EmailedTableModel;
                }
                else if (nCurrentTabName == tabpanel.NOTICES_NOT_SENT)
                {
                    prtData.add(m_String.getString(isBibPageList() ? "Titles Not Sent" : "Items Not Sent"));
                    nbrCols = 2;
                    table = im_NotPrintedTable;
                    tablemodel = im_NotPrintedTableModel;
                }
                else if (nCurrentTabName == tabpanel.NOTICES_BUSY)
                {
                    prtData.add(m_String.getString("Records In Use"));
                    nbrCols = 2;
                    table = im_BusyTable;
                    tablemodel = im_BusyTableModel;
                }
                today = new Date();
                prtData.add(today.toString());

                // set the actual column names
                Vector columnNames = new Vector(nbrCols);
                for (int index = 0; index < nbrCols; ++index)
                {
                    columnNames.add(tablemodel.getColumnName(index));
                }

                prtData.add(columnNames);

                // set the actual data
                Vector v = null;
                int nbrRows = table.getRowCount();
                for (int row = 0; row < nbrRows; ++row)
                {
                    Vector rowVectorList = new Vector();
                    for (int col = 0; col < nbrCols; ++col)
                    {
                        final String value = tablemodel.getValueAt(row, col).toString();
                        final StringTokenizer tokens = new StringTokenizer(value, "\n");
                        // A cell holding several newline-separated lines is spread over several
                        // print rows, aligned by line number across columns. For example, a row
                        // whose cells are "A\nB" and "C" prints as ["A","C"] then ["B",""],
                        // followed by the blank spacer row.
                        int lineNbr = 1;
                        while (tokens.hasMoreTokens())
                        {
                            // The first column to reach a given line number creates that print
                            // row, padded with empty strings. Later columns fill their slot in the
                            // existing row.
                            if (lineNbr > rowVectorList.size())
                            {
                                v = new Vector(nbrCols);
                                for (int i = 0; i < nbrCols; ++i)
                                {
                                    v.add("");
                                }
                                rowVectorList.add(v);
                            }
                            else
                            {
                                v = (Vector)rowVectorList.get(lineNbr - 1);
                            }
                            v.set(col, tokens.nextToken());
                            ++lineNbr;
                        }
                    }
                    v = new Vector(nbrCols);
                    for (int i = 0; i < nbrCols; ++i)
                    {
                        v.add("");
                    }
                    rowVectorList.add(v);
                    int size = rowVectorList.size();
                    for (int i = 0; i < size; ++i)
                    {
                        prtData.add(rowVectorList.get(i));
                    }
                }
            }
        }

        // ****************************************************************
        // the user can actually print out the notice tabs information
        public void printNoticesTable()
        {
            // The standard printer's current printer is applied again before the document is
            // printed.
            milprinter.getStandardPrinter().setPrinter(milprinter.getStandardPrinter().getPrinter());
            // The document is built from this panel, which implements milprintable.
            PrintDoc pd = new PrintDoc(this);
            milprinter.getStandardPrinter().print(pd);
        }

    }



}
