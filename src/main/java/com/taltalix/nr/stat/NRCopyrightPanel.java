package com.taltalix.nr.stat;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.NumberRenderer;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.SortablePagingTableModel;
import com.taltalix.common.Constants;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.fixcodes;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.iiipagingtablemodel;
import com.taltalix.iiisplitpane;
import com.taltalix.iiiutils;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.nr.NRShared;
import com.taltalix.optionscache;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.NRExportPanel;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

public class NRCopyrightPanel extends NRAbstractPanel
                              implements ActionListener, milprintable {
    private static class CopyrightRow {
        private transient String m_sEISSN = "";
        private transient String m_sEndPage = "";
        private transient String m_sISSN = "";
        private transient String m_sPublicationYear = "";
        private transient String m_sStartPage = "";
        private transient String m_sTitle = "";

        protected CopyrightRow() {
        }

        protected String getEISSN() {
            return m_sEISSN;
        }

        protected String getEndPage() {
            return m_sEndPage == null ? "" : m_sEndPage;
        }

        protected String getISSN() {
            return m_sISSN;
        }

        protected String getPublicationYear() {
            return m_sPublicationYear;
        }

        protected String getStartPage() {
            return m_sStartPage == null ? "" : m_sStartPage;
        }

        protected String getTitle() {
            return m_sTitle;
        }

        protected void setEISSN(final String sEISSN) {
            m_sEISSN = sEISSN;
        }

        protected void setEndPage(final String sEndPage) {
            m_sEndPage = sEndPage;
        }

        protected void setISSN(final String sISSN) {
            m_sISSN = sISSN;
        }

        protected void setPublicationYear(final String sPublicationYear) {
            m_sPublicationYear = "0".equals(sPublicationYear) ? "" :
                                                                sPublicationYear;
        }

        protected void setStartPage(final String sStartPage) {
            m_sStartPage = sStartPage;
        }

        protected void setTitle(final String sTitle) {
            m_sTitle = sTitle;
        }
    }

    private final class CopyrightTableModel extends SortablePagingTableModel {
        private static final int PAGE_SZ = 50;
        private transient int m_nSize;

        private class JournalTitleDataTask extends ProgressDialog.Task {
            private transient Map<String, Object> m_mResponse;
            private final transient JT_TASK m_eTaskType;
            private final transient int m_nEnd;
            private final transient int m_nStart;

            @SuppressWarnings("LeakingThisInConstructor")
            public JournalTitleDataTask(final JT_TASK eAction,
                                        final int nStart,
                                        final int nEnd) {
                m_eTaskType = eAction;
                m_nStart = nStart;
                m_nEnd = nEnd;
            }

            @Override
            public void doTask() {
                m_mResponse = MilNRProtocol.getCopyrightInfo(NRStatPanel.getStartDate(getStart()),
                                                             NRStatPanel.getEndDate(getEnd()),
                                                             getAgency(),
                                                             getSortNameFromColumn(getSortByColumn()),
                                                             isSortByAscending() ?
                                                                 "ASC" : "DESC",
                                                             m_nStart, m_nEnd);

                if (m_eTaskType == JT_TASK.JOURNAL_TITLE_COUNT) {
                    setnSize(m_mResponse == null ? 0 :
                             Integer.parseInt((String) m_mResponse.get(COUNT)));
                }
            }

            @Override
            public Component getComponent() {
                return m_eTaskType.getComponent();
            }

            @Override
            public int getMaximumValue() {
                return 1;
            }

            @SuppressWarnings("ReturnOfCollectionOrArrayField")
            public Map<String, Object> getResponse() {
                return m_mResponse;
            }
        }

        @SuppressWarnings("OverridableMethodCallInConstructor")
        public CopyrightTableModel() {
            super(PAGE_SZ);
            setColumnNames();
            setSortByAscending(true);
        }

        @Override
        public boolean canSortColumn(final int tableModelColumn) {
            // The "#" column is not sortable.
            return tableModelColumn != TABLE_COLUMN.INDEX.ordinal();
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            return TABLE_COLUMN.columnClass(columnIndex);
        }

        @Override
        public List<CopyrightRow> getData(final int nStartRow,
                                          final int size) {
            final List<CopyrightRow> CopyrightRowList = new ArrayList<>();
            final String sStartDate = NRStatPanel.getStartDate(getStart());
            final String sEndDate = NRStatPanel.getEndDate(getEnd());
            final String sColumn = getSortNameFromColumn(getSortByColumn());
            final Map<String, Object> response;

            if (getmMap() != null && nStartRow == getSavedStart()
                && getSavedColumn() == getSortByColumn()
                    && isSortByAscending() == isSavedSort()
                    && sStartDate.equals(getSavedStartDate())
                    && sEndDate.equals(getSavedEndDate())) {
                // Response exists and is saved; no need to fetch it.
                response = getmMap();
            } else if (getTableModel().getSortedColumn() >= 0) {
                // User clicked on a column header to sort; get sorted data.
                response = MilNRProtocol.getCopyrightInfo(sStartDate, sEndDate,
                                                          getAgency(), sColumn,
                                                          isSortByAscending() ?
                                                              "ASC" : "DESC",
                                                          nStartRow + 1,
                                                          nStartRow + size + 1);
            } else {
                final JournalTitleDataTask task =
                        new JournalTitleDataTask(JT_TASK.JOURNAL_TITLE_DATA,
                                                 nStartRow + 1,
                                                 nStartRow + size + 1);
                NRShared.setDialogTask(getTopLevelFrame(), task);
                response = task.getResponse();
            }

            setSavedStartDate(sStartDate);
            setSavedEndDate(sEndDate);
            setSavedColumn(getSortByColumn());
            setSavedStart(nStartRow);
            setSavedSort(isSortByAscending());
            setmMap(response);

            if (response != null) {
                final List<String> copyrightData =
                        (List<String>) response.get(COPYRIGHT_DATA);

                for (String s : copyrightData) {
                    setCopyrightRow(CopyrightRowList, s);
                }

                m_nSize = Integer.parseInt((String) response.get(COUNT));
            }

            return CopyrightRowList;
        }

        @Override
        public float[] getDefaultColumnWeights() {
            final float[] fColumnWeights =
                        new float[TABLE_COLUMN.m_eTcAry.length];

            for (TABLE_COLUMN tc : TABLE_COLUMN.m_eTcAry) {
                fColumnWeights[tc.ordinal()] = tc.columnWeight();
            }

            return fColumnWeights;
        }

        @Override
        public Object getDisplayElementAt(final int row,
                                          final int col,
                                          final Object data) {
            final CopyrightRow copyrightRow = (CopyrightRow) data;

            if (copyrightRow != null) {
                TABLE_COLUMN tc = TABLE_COLUMN.m_eTcAry[col];

                return tc == TABLE_COLUMN.INDEX ? tc.getObject(row) :
                                                  tc.getObject(copyrightRow);
            }

            return "";
        }

        @Override
        public int getExpectedSize() {
            final String sStartDate = NRStatPanel.getStartDate(getStart());
            final String sEndDate =  NRStatPanel.getEndDate(getEnd());

            if (sStartDate.equals(getSavedStartDate())
                    && sEndDate.equals(getSavedEndDate())) {
                // Dates unchanged since last request.
                return getSize();
            }

            // Dates were changed or this is first request since panel opened.
            setSavedStart(0);  // Start at first page.
            setSavedColumn(getSortByColumn());  // Save sorting state.
            setSavedStartDate(sStartDate);
            setSavedEndDate(sEndDate);
            setSavedSort(true);

            // Make server call to get data count.
            final JournalTitleDataTask task =
                          new JournalTitleDataTask(JT_TASK.JOURNAL_TITLE_COUNT,
                                                   1, PAGE_SZ + 1);
            NRShared.setDialogTask(getTopLevelFrame(), task);
            setmMap(task.getResponse());

            return getSize();
        }

        public int getSize() {
            return m_nSize;
        }

        protected String getSortNameFromColumn(final int col) {
            return col < 0 ? "" : TABLE_COLUMN.m_eTcAry[col].sortName();
        }

        public String getStringOfExportNames(final String delim) {
            StringBuilder sb = new StringBuilder(1024);

            for (TABLE_COLUMN tc : TABLE_COLUMN.DATA_COLUMNS) {
                sb.append(tc.columnName() + delim);
            }

            return sb.toString();
        }

        public String getStringOfExportValues(final String delim, final int row) {
            final int nCount = getColumnCount();
            final StringBuilder sb = new StringBuilder(1024);

            // Starts at 1 (not 0) to skip the "#" column.
            for (int col = 1; col < nCount; col++) {
                sb.append(getValueAt(row, col).toString() + delim);
            }

            return sb.toString();
        }

        private void setColumnNames() {
            for (TABLE_COLUMN tc : TABLE_COLUMN.m_eTcAry) {
                addColumnName(tc.columnName());
            }
        }

        private void setCopyrightRow(final List<CopyrightRow> CopyrightRowList,
                                     final String s) {
            final CopyrightRow row = new CopyrightRow();
            final String[] cp_ary = s.split("\u0002", -1);  // Don't drop empty strings.

            if (cp_ary.length == TABLE_COLUMN.m_eTcAry.length - 1) {
                for (TABLE_COLUMN tc : TABLE_COLUMN.DATA_COLUMNS) {
                    tc.setData(row, cp_ary);
                }

                CopyrightRowList.add(row);
            } else {
                iiilog.sysprint("getData: Failed to parse " + s);
            }
        }

        @Override
        public void setData(final Object rowData,
                            final iiipagingtablemodel.Page page,
                            final int row) {
            page.setDataElementAt(rowData, row);
        }

        public void setnSize(final int nSize) {
            m_nSize = nSize;
        }
    }

    protected class CopyrightFocusTraversalPolicy extends FocusTraversalPolicy {
        @Override
        public Component getComponentAfter(final Container nsp,
                                           final Component c) {
            if (getStart().hasFocus(c)) {
                return getEnd().asComponentToFocus();
            } else if (getEnd().hasFocus(c)) {
                return getSubmit();
            } else { // Focus is on submit; rotate to start.
                return getStart().asComponentToFocus();
            }
        }

        @Override
        public Component getComponentBefore(final Container nsp,
                                            final Component c) {
            if (c.equals(getSubmit())) {
                return getEnd().asComponentToFocus();
            } else if (getEnd().hasFocus(c)) {
                return getStart().asComponentToFocus();
            } else { // Focus is on start; rotate to submit.
                return getSubmit();
            }
        }

        @Override
        public Component getDefaultComponent(final Container nsp) {
            return getStart().asComponentToFocus();
        }

        @Override
        public Component getFirstComponent(final Container nsp) {
            return getStart().asComponentToFocus();
        }

        @Override
        public Component getInitialComponent(final Window win) {
            return getStart().asComponentToFocus();
        }

        @Override
        public Component getLastComponent(final Container nsp) {
            return getSubmit();
        }
    }

    private enum JT_TASK {
        JOURNAL_TITLE_COUNT("Getting data count..."),
        JOURNAL_TITLE_DATA("Getting data...");

        private final String m_sCaption;

        JT_TASK(String sCaption) {
            m_sCaption = sCaption;
        }

        protected final Component getComponent() {
            return computil.getJLabel(m_sCaption);
        }
    }

    private static class JTitleExportModel extends AbstractExportModel {
        private transient Vector<String> im_vResults;
        private final transient CopyrightTableModel im_TableModel;

        protected JTitleExportModel(final CopyrightTableModel tableModel) {
            super(null);
            im_TableModel = tableModel;
        }

        @Override
        protected Vector<String> getDelimitedOutput(final Frame frame,
                                                    final boolean bVecOfV,
                                                    final String sDelimiter,
                                                    final String sTitle) {
            im_vResults = new Vector<>(10);
            im_vResults.add(im_TableModel.getStringOfExportNames(sDelimiter));

            final int nCount = im_TableModel.getRowCount();

            for (int i = 0; i < nCount; i++) {
                im_vResults.add(im_TableModel.getStringOfExportValues(sDelimiter,
                                                                      i));
            }

            return im_vResults;
        }

        @Override
        protected int getNumberOfTitleRows() {
            return 1;
        }

        @Override
        public String getTempFilename() {
            return "JTitle-";
        }

        @Override
        public boolean isOutputMethodSupported(final String sToken) {
            return (checkSupportedMethod("Excel|CSVFile|TabbedFile", sToken));
        }
    }

    private enum TABLE_COLUMN {
        // ALL DATA COLUMNS MUST BE DEFINED CONTIGUOUSLY (AFTER "INDEX"):
        INDEX("#", "", 0.038f, -1) {
            @Override
            protected final Object getObject(final CopyrightRow cpr) {
                // Dummy: will never be called.
                return null;
            }

            @Override
            protected void setData(final CopyrightRow cpr, final String[] sData) {
                // Empty.
            }
        },
        ISSN("ISSN","issn", 0.098f, 1) {
            @Override
            protected final Object getObject(final CopyrightRow cpr) {
                return cpr.getISSN();
            }

            @Override
            protected void setData(final CopyrightRow cpr, final String[] sData) {
                cpr.setISSN(sData[dataIndex()]);
            }
        },
        EISSN("EISSN", "eissn", 0.098f, 2) {
            @Override
            protected final Object getObject(final CopyrightRow cpr) {
                return cpr.getEISSN();
            }

            @Override
            protected void setData(final CopyrightRow cpr, final String[] sData) {
                cpr.setEISSN(sData[dataIndex()]);
            }
        },
        TITLE("Journal Title", "title", 0.406f, 0) {
            @Override
            protected final Object getObject(final CopyrightRow cpr) {
                return cpr.getTitle();
            }

            @Override
            protected void setData(final CopyrightRow cpr, final String[] sData) {
                cpr.setTitle(sData[dataIndex()]);
            }
        },
        PUBLICATION_YEAR("Publication Year", "year", 0.160f, 3) {
            @Override
            protected final Object getObject(final CopyrightRow cpr) {
                return cpr.getPublicationYear();
            }

            @Override
            protected void setData(final CopyrightRow cpr, final String[] sData) {
                cpr.setPublicationYear(sData[dataIndex()]);
            }
        },
        START_PAGE("Start Page", "start_page", 0.149f, 4) {
            @Override
            protected final Object getObject(final CopyrightRow cpr) {
                return cpr.getStartPage();
            }

            @Override
            protected void setData(final CopyrightRow cpr, final String[] sData) {
                cpr.setStartPage(sData[dataIndex()]);
            }
        },
        END_PAGE("End Page", "end_page", 0.149f, 5) {
            @Override
            protected final Object getObject(final CopyrightRow cpr) {
                return cpr.getEndPage();
            }

            @Override
            protected void setData(final CopyrightRow cpr, final String[] sData) {
                cpr.setEndPage(sData[dataIndex()]);
            }
        };

        /**
         * Convenient static array of Enum values.
         */
        protected static final TABLE_COLUMN[] m_eTcAry = values();

        /**
         * Set of "real" data columns (not INDEX).
         * Hard-coded "start" and "end," which only works because the data
         * columns are contiguously defined (see note above).
         */
        protected static final EnumSet<TABLE_COLUMN> DATA_COLUMNS =
                                                    EnumSet.range(ISSN, END_PAGE);
                    
        // Data fields.
        private final String m_sColumnName;
        private final String m_sSortName;
        private final float m_fColumnWeight;
        private final int m_nDataIndex;

        /**
         * Assigns proper class to table columns. The INDEX column is
         * {@link Number} in order to utilize the {@link NumberRenderer for
         * right justification}.
         *
         * @param columnIndex
         * @return proper column class for the supplied column index.
         */
        protected static Class<?> columnClass(final int columnIndex) {
            return columnIndex == INDEX.ordinal() ?
                    Number.class : String.class;
        }

        TABLE_COLUMN(final String sColumnName,
                     final String sSortName,
                     final float fColumnWeight,
                     final int nDataIndex) {
            m_sColumnName = sColumnName;
            m_sSortName = sSortName;
            m_fColumnWeight = fColumnWeight;
            m_nDataIndex = nDataIndex;
        }

        protected final String columnName() {
            return computil.m_String.getString(m_sColumnName);
        }

        protected final float columnWeight() {
            return m_fColumnWeight;
        }

        protected final int dataIndex() {
            return m_nDataIndex;
        }

        protected abstract Object getObject(final CopyrightRow cpr);

        protected final Object getObject(final int r) {
            return r + 1;
        }

        protected abstract void setData(final CopyrightRow cpr,
                                        final String[] sData);

        protected final String sortName() {
            return m_sSortName;
        }
    }

    // Instance variables.
    private transient Map<String, Object> m_mMap;
    private transient String m_sSavedEndDate = "";
    private transient String m_sSavedStartDate = "";
    private transient int m_nSavedColumn = -2;
    private transient int m_nSavedStart = -1;
    private transient boolean m_bSavedSort;  // Asc.: true; Desc.: false

    private transient NamedAction m_ExportAction;
    private transient NamedAction m_PrintAction;

    // Final instance variables.
    private final transient AnyDatefield m_End;
    private final transient AnyDatefield m_Start;
    private final transient JButton m_Submit;
    private final transient CopyrightTableModel m_TableModel;
    private final transient BasicTable m_Table;

    // Static variables.
    private static Calendar m_FirstStatDate;

    // Static final variables.
    private static final String m_sAgency =
            optionscache.getInstance().getValue(OptionKey.NR_PATRON_INST);
    private static final milstring m_String = milstring.getInstance();

    // Final static variables.
    private static final String AR_JT_REPORT =
            m_String.getString("ArticleReach Journal Title Report");
    private static final String ARTICLEREACH =
            m_String.getString("ArticleReach");
    private static final String COPYRIGHT_DATA = "copyright_data";
    private static final String COUNT = "count";
    private static final String DATE_RANGE = m_String.getString("Date Range");
    private static final String DATE_RANGE_TO =
            m_String.getString("Date Range: %s to %s");
    private static final String END_DATE = m_String.getString("End Date");
    private static final String ENTRY = m_String.getString("%d entry");
    private static final String ENTRIES = m_String.getString("%d entries");
    private static final String EXPORT_TITLE =
            m_String.getString("Select an export method");
    private static final String INVALID_DATE_RANGE =
            m_String.getString("Invalid date range.");
    private static final String SPECIFY_DATES =
            m_String.getString ("Please specify \"from\" and \"to\" dates.");
    private static final String START_DATE = m_String.getString("Start Date");
    private static final String SUBMIT = m_String.getString("&Submit");
    private static final String TOTAL_ENTRIES =
            m_String.getString("%s total entries from %s through %s");

    /**
     * Catalog agency with which to display ArticleReach statistics.
     *
     * @return Catalog agency with which to display ArticleReach statistics.
     */
    protected static String getAgency() {
        return m_sAgency;
    }

    /**
     * Returns whether an initial statistics date has yet been set.
     * @return Whether an initial statistics date has yet been set.
     * @see #setFirstStatDate(java.util.Calendar)
     */
    public static boolean isFirstStatDateSet() {
        return m_FirstStatDate != null;
    }

    /**
     * Sets the initial date for which statistics are available.
     * @param c Initial date for which statistics are available.
     */
    public static void setFirstStatDate(final Calendar c) {
        m_FirstStatDate = c;
    }

    @SuppressWarnings("OverridableMethodCallInConstructor")
    public NRCopyrightPanel() {
        if (AppContext.isWebSkin()) {
            m_Start = new SWdatefield(3);
        } else {
            m_Start = new datefield();
            ((datefield) m_Start).setColumns(7);
        }

        m_Start.setText(datefield.getBlankDate());

        if (AppContext.isWebSkin()) {
            m_End = new SWdatefield(3);
        } else {
            m_End = new datefield();
            ((datefield) m_End).setColumns(7);
        }

        m_End.setText(datefield.getBlankDate());

        m_Submit = computil.getJButton(SUBMIT);
        m_Submit.addActionListener(this);

        m_TableModel = new CopyrightTableModel();
        m_Table = new BasicTable(m_TableModel);
        m_Table.setRowHeightResizable(false);
        m_Table.setRowSelectionAllowed(false);
        m_Table.getColumnModel().
                getColumn(TABLE_COLUMN.INDEX.ordinal()).
                setCellRenderer(new NumberRenderer());

        setFocusCycleRoot(true);
        setFocusTraversalPolicy(new CopyrightFocusTraversalPolicy());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (e.getSource().equals(m_Submit)) {
            refreshTable(checkDateRange());
        }
    }

    @Override
    public void addPrintData(final List prtData) {
        final String sAgency = getAgency();
        final String sBranch =
                fixcodes.getInstance().getDescription(
                           Constants.getLocationFld(RecordType.BIB), sAgency);
        
        milprinter.addCenteredLine(AR_JT_REPORT, prtData);
        milprinter.addCenteredLine((sBranch == null ? sAgency : sBranch),
                                    prtData);
        milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
        milprinter.addLeftJustifiedLine(String.format(DATE_RANGE_TO,
                                                      datefield.format(getStart().getDate()),
                                                      datefield.format(getEnd().getDate())),
                                                      prtData);
        milprinter.addLeftJustifiedLine("", prtData);

        final List<String> columnNames = new ArrayList<>(TABLE_COLUMN.m_eTcAry.length);

        for (TABLE_COLUMN tc : TABLE_COLUMN.m_eTcAry) {
            columnNames.add(tc.columnName());
        }

        prtData.add(columnNames);

        final int nbrRows = m_TableModel.getRowCount();
        
        for (int row=0; row < nbrRows; row++) {
            final List<String> rowList = new ArrayList<>(TABLE_COLUMN.m_eTcAry.length);
            
            for (int col=0; col < TABLE_COLUMN.m_eTcAry.length; col++) {
                rowList.add(m_TableModel.getValueAt(row,col).toString());
            }
            
            prtData.add(rowList);
        }
    }

    /**
     * Checks date range for validity.
     *
     * @return If dates valid. If false, display warning and don't update table.
     */
    private boolean checkDateRange() {
        final Calendar fromDate = m_Start.getDate();
        final Calendar toDate = m_End.getDate();
        boolean rt = true;

        if (fromDate == null || toDate == null) {
            milmsgbox.doWarning(this, ARTICLEREACH, SPECIFY_DATES);
            rt = false;
        } else if (toDate.before(fromDate)) {
            milmsgbox.doWarning(this, ARTICLEREACH, INVALID_DATE_RANGE);
            rt = false;
        }

        return rt;
    }

    protected void doExport() {
        final NRExportPanel panel = new NRExportPanel(new JTitleExportModel(m_TableModel),
                                                      m_TableModel.getExpectedSize(),
                                                      NRExportPanel.EXPORT_TYPE.NREXP_JTITLE);
        final JLabel totalsLabel = new JLabel(" ");
        
        totalsLabel.setText(String.format(TOTAL_ENTRIES,
                                          Integer.toString(m_TableModel.getExpectedSize()),
                                          datefield.format(m_Start.getDate()),
                                          datefield.format(m_End.getDate())));

        final milmsgbox m = new milmsgbox(EXPORT_TITLE, milmsgbox.PLAIN_DIALOG);

        m.addMessage(totalsLabel.getText(), totalsLabel.getText().length());
        m.addObjElement(panel);

        final JButton jButtonCancel = m.addOptButton("&Cancel");
        panel.setCancelButton(jButtonCancel);
        m.showDialog(this);

        final String sClientFile = panel.getStatFilePath();

        if (sClientFile != null) {
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                panel.downloadStarted(this,null);
            } else {
                panel.execCommand(sClientFile);
            }
        }
    }

    protected void doPrint() {
        final PrintDoc pDoc = new PrintDoc(this);
        pDoc.setPageNumbering(false);
        pDoc.getAttributes().add(new FontSize(10));
        milprinter.getStandardPrinter().print(pDoc, true);
    }

    /**
     * Returns <b>end</b> {@link AnyDatefield} item.
     *
     * @return <b>end</b> AnyDatefield item.
     */
    protected AnyDatefield getEnd() {
        return m_End;
    }

    /**
     * Returns response map.
     *
     * @return Response map.
     */
    @SuppressWarnings("ReturnOfCollectionOrArrayField")
    protected Map<String, Object> getmMap() {
        return m_mMap;
    }

    /**
     * Returns <b>saved column index</b> for which data is currently stored.
     *
     * @return Column index for which data is currently stored.
     */
    protected int getSavedColumn() {
        return m_nSavedColumn;
    }

    /**
     * Returns <b>saved end date</b> (for which data is currently stored).
     *
     * @return End date for which data is currently stored.
     */
    protected String getSavedEndDate() {
        return m_sSavedEndDate;
    }

    /**
     * Returns <b>saved start row</b> for which data is currently stored.
     * <p>
     * Note: row refers to zero-based row index in table, <b>not</b>
     * page-and-row combination.
     * </p>
     *
     * @return Start row for which data is currently stored.
     */
    protected int getSavedStart() {
        return m_nSavedStart;
    }

    /**
     * Returns <b>saved start date</b> (for which data is currently stored).
     *
     * @return Start date for which data is currently stored.
     */
    protected String getSavedStartDate() {
        return m_sSavedStartDate;
    }

    /**
     * Returns <b>start</b> {@link AnyDatefield} item.
     *
     * @return <b>start</b> AnyDatefield item.
     */
    protected AnyDatefield getStart() {
        return m_Start;
    }

    /**
     * Returns submit button.
     *
     * @return {@link JButton submit button}.
     */
    protected JButton getSubmit() {
        return m_Submit;
    }

    /**
     * Returns Copyright table model.
     * @return Copyright table model.
     */
    protected CopyrightTableModel getTableModel() {
        return m_TableModel;
    }

    /**
     * Returns whether data for which data is currently stored is sorted
     * ascending.
     *
     * @return If data stored for which data is currently stored is sorted
     * ascending.
     */
    protected boolean isSavedSort() {
        return m_bSavedSort;
    }

    @Override
    public void pack() {
        final JPanel top = new JPanel(new GridBagLayout());

        top.setLayout(new GridBagLayout());
        top.add(new JLabel(" "), new iiigbc(1, 0, 1, 1, 1.0, 0.0, 11, 2));

        final GridLayout g = new GridLayout(2, 4);

        g.setHgap(10);
        g.setVgap(5);

        final JPanel form = new JPanel(g);
        form.setBorder(new TitledBorder(DATE_RANGE));
        form.add(computil.getJLabel(START_DATE));
        form.add(m_Start.asComponent());
        form.add(new JLabel(" "));
        form.add(computil.getJLabel(END_DATE));
        form.add(m_End.asComponent());
        top.add(form, new iiigbc(1, 1, 1, 1, 1.0, 1.0, 11, 2));
        top.add(Box.createHorizontalStrut(350),  // Force minimum width.
               new iiigbc(2, 1, 1, 1, 1.0, 1.0, 11, 2));

        final JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(m_Submit);
        top.add(buttonPanel, new iiigbc(1, 2, 1, 1, 1.0, 0.0, 11, 2));

        JPanel tablePanel = new JPanel(new BorderLayout());
        final JScrollPane scrollpane = new JScrollPane(m_Table);
        tablePanel.add(scrollpane, BorderLayout.CENTER);

        final iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
                                                        false, top, tablePanel);
        splitPane.setResizeWeight(0);
        splitPane.setDividerSize(1);
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public boolean quit() {
        m_PrintAction.setEnabled(false);
        m_ExportAction.setEnabled(false);
        m_TableModel.clear();
        m_Table.invalidate();

        return true;
    }

    private void refreshTable(final boolean bDatesValid) {
        m_TableModel.reload();

        if (bDatesValid) {
            final int nSize = m_TableModel.getExpectedSize();
            statusbar.getStatusBar(this).setResultsTray(String.format((nSize == 1 ?
                                                                           ENTRY :
                                                                           ENTRIES),
                                                                      nSize));
            statusbar.getStatusBar(this).setMessageTray(null);
            m_PrintAction.setEnabled(true);
            m_ExportAction.setEnabled(true);
        } else {
            statusbar.getStatusBar(this).setResultsTray(null);
            statusbar.getStatusBar(this).setMessageTray(INVALID_DATE_RANGE);
            m_PrintAction.setEnabled(false);
            m_ExportAction.setEnabled(false);
        }
    }

    @Override
    public void removeActions(final iiiactionmanager actionMgr) {
        actionMgr.remove(m_ExportAction);
        actionMgr.remove(m_PrintAction);
    }

    @Override
    public void requestFocus() {
        m_Start.asComponent().requestFocus();
    }

    /**
     * Stores response map.
     *
     * @param mMap Response map.
     */
    protected void setmMap(final Map<String, Object> mMap) {
        m_mMap = mMap;
    }

    /**
     * Stores column index for which data is currently stored.
     *
     * @param nSavedColumn Column index for which data is currently stored.
     */
    protected void setSavedColumn(final int nSavedColumn) {
        m_nSavedColumn = nSavedColumn;
    }

    /**
     * Stores end date (for which data is currently stored).
     *
     * @param sSavedEndDate End date (for which data is currently stored).
     */
    protected void setSavedEndDate(final String sSavedEndDate) {
        m_sSavedEndDate = sSavedEndDate;
    }

    /**
     * Stores whether currently stored data is sorted ascending.
     *
     * @param bSavedSort Whether currently stored data is sorted ascending.
     */
    protected void setSavedSort(final boolean bSavedSort) {
        m_bSavedSort = bSavedSort;
    }

    /**
     * Stores start row (for which data is currently stored).
     * <p>
     * Note: row refers to zero-based row index in table, <b>not</b>
     * page-and-row combination.
     * </p>
     *
     * @param nSavedStart Start row (for which data is currently stored).
     */
    protected void setSavedStart(final int nSavedStart) {
        m_nSavedStart = nSavedStart;
    }

    /**
     * Stores start date (for which data is currently stored).
     *
     * @param sSavedStartDate Start date (for which data is currently stored).
     */
    protected void setSavedStartDate(final String sSavedStartDate) {
        m_sSavedStartDate = sSavedStartDate;
    }

    @Override
    public void setupActions(final iiiactionmanager actionMgr) {
        if (m_ExportAction == null) {
            m_ExportAction = new iiiaction("E&xport ArticleReach Statistics",
                                           "E&xport ArticleReach Statistics",
                                           "E&xport",
                                           "Export ArticleReach Statistics",
                                           "export.png") {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    doExport();
                }
            };

            m_ExportAction.setEnabled(false);
        }

        actionMgr.add("&Tools",m_ExportAction,true);

        if (m_PrintAction == null) {
            m_PrintAction = new iiiaction("&Print", // Menu item label
                                          "&Print", // Menu item tooltip.
                                          "&Print", // Button label.
                                          "Print",  // Button tooltip.
                                          "print.png") {  // Button action icon.
                @Override
                public void actionPerformed(final ActionEvent e) {
                    doPrint();
                }
            };
            m_PrintAction.setEnabled(false);
        }

        actionMgr.add("&Tools",m_PrintAction,true);
        statusbar.getStatusBar(this).setResultsTray(null);
        statusbar.getStatusBar(this).setMessageTray(null);

        Calendar yesterday = (Calendar) datefield.getDateFromServer().clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        // Limit both date fields to the range of available statistics.
        m_Start.setDateRange(m_FirstStatDate, yesterday);
        m_End.setDateRange(m_FirstStatDate, yesterday);
    }
}
