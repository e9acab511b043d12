package com.taltalix.nr.mediate;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiilog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.RecordID;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;
import com.taltalix.uipropertychangelistener;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class NRMediateRequestsPanel extends NRAbstractPanel implements
    ListSelectionListener, iiieventlistener, popuplistener, ActionListener
{
    private transient CloseWindowAdapter m_WindowAdapter;
    private transient JScrollPane m_ScrollPane;
    private transient NRMediateRequestEditPanel m_RequestEditPanel;
    private transient NamedAction m_OverrideActn;
    private transient NamedAction m_CancelActn;
    private transient NamedAction m_EditActn;
    private transient NamedAction m_Send2ILLActn;
    private transient NamedAction m_SubmitActn;
    private transient iiipopupmenu m_PopupMenu;
    private transient NamedAction m_PrintActn;
    private transient NamedAction m_RefreshActn;
    private transient List<NRMediatedRequest> m_RequestsList;

    // Handles closing the window.
    protected class CloseWindowAdapter extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            NRMediateRequestsPanel.this.getRequestEditPanel().doClose(true);
        }
    }

    // Semantically group static final String LABELS.
    private static enum LABELS
    {
        DATE_PLACED("DATE PLACED"), MEDIATION_DATE("DATE TO MEDIATION"), NEEDED_BY(
            "NEEDED BY"), SUBMITTED_VIA("SUBMITTED VIA"), CITATION_SOURCE(
            "CITATION SOURCE"), MEDIATION_REASON("MEDIATION REASON"), STAFF_NOTE(
            "STAFF NOTE"), PATRON_NUM("PATRON #"), PATRON_ID("PATRON ID"), PATRON_NAME(
            "PATRON NAME"), PATRON_EMAIL("PATRON EMAIL"), REQUESTING_AGENCY(
            "REQUESTING AGENCY"), PATRON_NOTE("PATRON NOTE");

        private final String m_sLabel;
        private static final EnumSet<LABELS> PES = EnumSet.range(PATRON_NUM,
            PATRON_NOTE);
        private static final EnumSet<LABELS> RES = EnumSet.complementOf(PES);
        private static final String[] PATRON_DETAILS = new String[PES.size()];
        private static final String[] REQUEST_DETAILS = new String[RES.size()];

        protected static final String[] getDetails(boolean bPatronDetails)
        {
            if (bPatronDetails)
            {
                int i = 0;
                if (PATRON_DETAILS[0] == null)
                {
                    for (LABELS l : PES)
                    {
                        PATRON_DETAILS[i++] = l.getLabel();
                    }
                }
                return PATRON_DETAILS;
            }
            else
            {
                int i = 0;
                if (REQUEST_DETAILS[0] == null)
                {
                    for (LABELS l : RES)
                    {
                        REQUEST_DETAILS[i++] = l.getLabel();
                    }
                }
                return REQUEST_DETAILS;
            }
        }

        LABELS(String sLabel)
        {
            m_sLabel = sLabel;
        }

        protected final String getLabel()
        {
            return computil.m_String.getString(m_sLabel);
        }
    }

    private class MCDialog extends iiidialog
    {
        protected MCDialog(Frame parent, String sTitle, boolean bIsModal)
        {
            super(null, parent, sTitle, bIsModal);
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(getWindowAdapter()); // Listen for the close button
                                                   // events.
        }

        @Override
        public void dispose()
        {
            super.dispose();
            removeWindowListener(getWindowAdapter());
        }
    }

    private static enum MED_TASK
    {
        MEDIATE_REQUEST_CANCEL("Cancelling selected requests..."), MEDIATE_REQUEST_REFRESH(
            "Updating mediated requests list..."), MEDIATE_REQUEST_TO_LLR(
            "Passing selected requests to ILL..."), MEDIATE_REQUEST_SUBMIT(
            "Submitting selected requests for paging..."), MEDIATE_REQUEST_OVERRIDE(
            "Submitting selected requests for paging (Override)...");

        private final String m_sCaption;

        MED_TASK(String sCaption)
        {
            m_sCaption = sCaption;
        }

        protected final Component getComponent()
        {
            return computil.getJLabel(m_sCaption);
        }
    }

    private class MediatedRequestComparator implements
        Comparator<NRMediatedRequest>
    {
        private final transient TABLE_COLUMN sortColumn;
        private final transient boolean m_bSortAscending;

        protected MediatedRequestComparator(TABLE_COLUMN col,
            boolean b_SortAscending)
        {
            this.sortColumn = col;
            this.m_bSortAscending = b_SortAscending;
        }

        // overrides inherited compare method from the comparator interface.
        @Override
        public int compare(NRMediatedRequest a, NRMediatedRequest b)
        {
            Object oa = getTableModel().getObjectAtColumn(a, 0, this.sortColumn);
            Object ob = getTableModel().getObjectAtColumn(b, 0, this.sortColumn);
            int retval;
            if (oa instanceof MilDenseTimestamp)
            {
                retval = m_bSortAscending ? ((MilDenseTimestamp) oa).compareTo(ob) :
                                            ((MilDenseTimestamp) ob).compareTo(oa);
            }
            else if (oa instanceof Integer)
            {
                retval = m_bSortAscending ? ((Integer) oa).compareTo((Integer) ob)
                    : ((Integer) ob).compareTo((Integer) oa);
            }
            else
            {
                retval = m_bSortAscending ? ((String) oa).compareTo((String) ob) :
                                            ((String) ob).compareTo((String) oa);
            }
            return retval;
        }
    }

    static class MediatedRequestsTable extends BasicTable
    {
        protected MediatedRequestsTable(BasicTableModel model)
        {
            super(model);
        }

        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            super.setBounds(x, y, width, height);
            sizeColumnsToFit(-1);
        }
    }

    protected class MediatedRequestsTask extends ProgressDialog.Task
    {
        private transient Map<String, List<String>> m_hMediatedRequests;
        private transient int m_nProcessed;
        private final transient NRSystemConfigInfo.Reason m_pReason;
        private final transient List<String> m_vReqIds;
        private final transient MED_TASK m_eTaskType;

        protected MediatedRequestsTask(MED_TASK eTaskType)
        {
            this(eTaskType, null, null);
        }

        protected MediatedRequestsTask(MED_TASK eTaskType, List<String> vReqIds)
        {
            this(eTaskType, vReqIds, null);
        }

        protected MediatedRequestsTask(MED_TASK eTaskType,
            List<String> vReqIds, NRSystemConfigInfo.Reason pReason)
        {
            this.m_eTaskType = eTaskType;
            this.m_vReqIds = vReqIds;
            this.m_pReason = pReason;
        }

        @Override
        public void doTask()
        {
            switch (m_eTaskType)
            {
            case MEDIATE_REQUEST_REFRESH:
                m_hMediatedRequests = MilNRProtocol.getAllMediatedData();
                break;
            case MEDIATE_REQUEST_CANCEL:
                m_nProcessed = MilNRProtocol.cancelRequests(m_vReqIds,
                    m_pReason, true);
                break;
            case MEDIATE_REQUEST_TO_LLR:
                m_nProcessed = MilNRProtocol.sendRequestsToLLR(m_vReqIds);
                break;
            case MEDIATE_REQUEST_SUBMIT:
                m_nProcessed = MilNRProtocol.submitRequests(m_vReqIds, false);
                break;
            case MEDIATE_REQUEST_OVERRIDE:
                m_nProcessed = MilNRProtocol.submitRequests(m_vReqIds, true);
                break;
            }
        }

        @Override
        public Component getComponent()
        {
            return m_eTaskType.getComponent();
        }

        @Override
        public int getMaximumValue()
        {
            return 1;
        }

        protected Map<String, List<String>> getMediatedRequests()
        {
            return m_hMediatedRequests;
        }

        protected int getProcessed()
        {
            return m_nProcessed;
        }
    }

    protected static class NRAutoNumberCellRenderer extends
        SierraDefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            String sRow = Integer.toString(row + 1);
            return super.getTableCellRendererComponent(table, sRow, isSelected,
                hasFocus, row, column);
        }
    }

    private final static class NRMediateRequestsHandler
    {
        private static enum MED_INDEX
        {
            REQUEST_ID,
            CENT_BIB_NUM,
            MED_STRING,
            REQUEST_TYPE,
            NN_AFTERDATE,
            SUBMIT_TIME,
            LAST_ACTION_TIME,
            JOURNAL_TITLE,
            ARTICLE_TITLE,
            SHORT_JOURNAL_TITLE,
            AUTHOR,
            ISSN,
            EISSN,
            CODEN,
            STAFF_NOTE,
            NOTE,
            CITATION_SOURCE,
            VOLUME,
            ISSUE,
            NUMBER,
            START_PAGE,
            END_PAGE,
            YEAR,
            MONTH,
            DAY,
            QUARTER,
            SEASON,
            PREC_NUM,
            INSTITUTION,
            PREC_EMAIL,
            PREC_PID,
            CENTRAL_CODE,
            PREC_TYPE,
            PREC_NAME,
            PASS_HISTORY;

            static final MED_INDEX[] m_eMiAry = values();

            protected final String getData(String[] sAry)
            {
                return sAry[this.ordinal()];
            }
        }

        private static final int MAX_COLUMNS = MED_INDEX.m_eMiAry.length;
        private static final String CTRL_B = "\u0002";

        private static int getInt(String s)
        {
            return NRMediateRequestEditPanel.getInt(s);
        }

        protected static List<NRMediatedRequest> getNRMediateRequestList(
            Map<String, List<String>> requestData, int nLastPagedRequestId,
            int nLastCancelledRequestId, int nLastToLLRRequestId)
        {
            List<String> mediatedRequestsData = requestData.get("mediatedData");
            List<NRMediatedRequest> mediatedRequest = new ArrayList<NRMediatedRequest>();
            int nRequestId;
            String[] sData;
            for (String sLine : mediatedRequestsData)
            {
                sData = sLine.split(CTRL_B, -1);
                if (sData.length != MAX_COLUMNS)
                {
                    iiilog.sysprint("getNRMediateRequestList: Could not parse data " +
                        sLine);
                    continue;
                }
                try
                {
                    nRequestId = Integer.parseInt(MED_INDEX.REQUEST_ID.getData(sData));
                }
                catch (NumberFormatException e)
                {
                    iiilog.sysprint(String.format("Invalid RequestId %s",
                        MED_INDEX.REQUEST_ID.getData(sData)));
                    continue;
                }
                if (nRequestId != nLastPagedRequestId &&
                    nRequestId != nLastCancelledRequestId &&
                    nRequestId != nLastToLLRRequestId)
                {
                    NRMediatedRequest info = new NRMediatedRequest();
                    info.setRequestId(MED_INDEX.REQUEST_ID.getData(sData));
                    info.setCentralBiBNum(getInt(MED_INDEX.CENT_BIB_NUM.getData(sData)));
                    info.setMediationReason(MED_INDEX.MED_STRING.getData(sData));
                    info.setRequestType(MED_INDEX.REQUEST_TYPE.getData(sData));
                    info.setNeededBy(new NRMediatedRequest.NRTimeStamp(
                        MED_INDEX.NN_AFTERDATE.getData(sData)));
                    info.setDatePlaced(new NRMediatedRequest.NRTimeStamp(
                        MED_INDEX.SUBMIT_TIME.getData(sData)));
                    info.setDateToMediation(new NRMediatedRequest.NRTimeStamp(
                        MED_INDEX.LAST_ACTION_TIME.getData(sData)));
                    info.setJournalTitle(MED_INDEX.JOURNAL_TITLE.getData(sData));
                    info.setArticleTitle(MED_INDEX.ARTICLE_TITLE.getData(sData));
                    info.setShortJournalTitle(MED_INDEX.SHORT_JOURNAL_TITLE.getData(sData));
                    info.setAuthor(MED_INDEX.AUTHOR.getData(sData));
                    info.setISSN(MED_INDEX.ISSN.getData(sData));
                    info.setEISSN(MED_INDEX.EISSN.getData(sData));
                    info.setCodeN(MED_INDEX.CODEN.getData(sData));
                    info.setStaffNote(MED_INDEX.STAFF_NOTE.getData(sData));
                    info.setPatronNote(MED_INDEX.NOTE.getData(sData));
                    info.setCitation(MED_INDEX.CITATION_SOURCE.getData(sData));
                    info.setVolume(MED_INDEX.VOLUME.getData(sData));
                    info.setIssue(MED_INDEX.ISSUE.getData(sData));
                    info.setNumber(MED_INDEX.NUMBER.getData(sData));
                    info.setStartPage(MED_INDEX.START_PAGE.getData(sData));
                    info.setEndPage(MED_INDEX.END_PAGE.getData(sData));
                    info.setYear(getInt(MED_INDEX.YEAR.getData(sData)));
                    info.setMonth(MED_INDEX.MONTH.getData(sData));
                    info.setDay(MED_INDEX.DAY.getData(sData));
                    info.setQuarter(MED_INDEX.QUARTER.getData(sData));
                    info.setSeason(MED_INDEX.SEASON.getData(sData));
                    info.setPatronNum(getInt(MED_INDEX.PREC_NUM.getData(sData)));
                    info.setInstitution(MED_INDEX.INSTITUTION.getData(sData));
                    info.setEmail(MED_INDEX.PREC_EMAIL.getData(sData));
                    info.setPatronId(MED_INDEX.PREC_PID.getData(sData));
                    info.setPatronName(MED_INDEX.PREC_NAME.getData(sData));
                    info.setPatronType(MED_INDEX.PREC_TYPE.getData(sData));
                    info.setPassHistory(MED_INDEX.PASS_HISTORY.getData(sData));
                    mediatedRequest.add(info);
                }
            }
            return mediatedRequest;
        }
    }

    // This is the table model.
    class NRMediateTableModel extends BasicTableModel
    {
        private transient List<NRMediatedRequest> m_vData;
        private transient int im_nSortColumn = -1;
        private transient boolean im_bSortAscending;

        protected boolean applyLastSort()
        {
            return (this.im_nSortColumn != -1 &&
                TABLE_COLUMN.m_eTcAry[this.im_nSortColumn].isSortable()) ?
                sortModel(this.im_nSortColumn, this.im_bSortAscending) : true;
        }

        protected void clearLastSort()
        {
            this.im_nSortColumn = -1;
        }

        private void doFireTableDataChanged()
        {
            if (SwingUtilities.isEventDispatchThread()) fireTableDataChanged();
            else SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                { fireTableDataChanged(); }
            });
        }

        protected int findRequestByID(String sID, NRMediatedRequest requestInfo)
        {
            int i = 0;
            if (this.m_vData != null && sID != null && !sID.isEmpty()) for (NRMediatedRequest r : this.m_vData) if (r.getRequestId().equals(sID))
            {
                r.copy(requestInfo);
                return i;
            }
            else i++;
            return -1;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public Class<?> getColumnClass(int col)
        {
            return TABLE_COLUMN.m_eTcAry[col].columnClass();
        }

        @Override
        public int getColumnCount()
        {
            return TABLE_COLUMN.m_eTcAry.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return TABLE_COLUMN.m_eTcAry[column].columnName();
        }

        @Override
        public float getColumnWeight(int col)
        {
            return TABLE_COLUMN.m_eTcAry[col].columnWeight();
        }

        @Override
        public Object getColumnWeightKey()
        {
            return tabpanel.BOOKINGS;
        }

        protected Object getObjectAtColumn(NRMediatedRequest req, int row,
            TABLE_COLUMN column)
        {
            if (req == null) return null;
            return column == TABLE_COLUMN.NUMBER_COL ?
                column.getObjectAt(row) : column.getObjectAt(req);
        }

        @Override
        public int getActualRowCount()
        {
            return this.m_vData == null ? 0 : this.m_vData.size();
        }

        @Override
        public Object getActualValueAt(int row, int column)
        {
            if (this.m_vData == null) return null;
            return getObjectAtColumn(this.m_vData.get(row), row,
                TABLE_COLUMN.m_eTcAry[column]);
        }

        protected void setData(List<NRMediatedRequest> v)
        {
            this.m_vData = v;
            doFireTableDataChanged();
        }

        @Override
        public void setValueAtActualCell(Object value, int row, int column)
        {
            if (this.m_vData != null)
            {
                NRMediatedRequest entry = this.m_vData.get(row);
                if (TABLE_COLUMN.m_eTcAry[column] == TABLE_COLUMN.ALL_COL)
                {
                    entry.setIsSelected((Boolean) value);
                    fireTableChanged(new TableModelEvent(this, row, row, column));
                }
            }
        }

        @Override
        public boolean sortModel(int column, boolean ascending)
        {
            TABLE_COLUMN tc = TABLE_COLUMN.m_eTcAry[column];
            if (getRowCount() > 0 && tc != TABLE_COLUMN.ALL_COL &&
                tc != TABLE_COLUMN.NUMBER_COL)
            {
                this.im_nSortColumn = column;
                this.im_bSortAscending = ascending;
                Collections.sort(this.m_vData, new MediatedRequestComparator(tc,
                    ascending));
                return true;
            }
            else if (getRowCount() <= 0) return false;
            else return true;
        }
    }

    // Make the popups sticky to the enum.
    private static enum POPUP_EVENT
    {
        POP_EDIT_ENTRY("Edit")
        {
            @Override
            protected void popAction(NRMediateRequestsPanel nrmp)
            {
                if (nrmp.getEditActn().isEnabled()) nrmp.editRow();
            }
        },
        POP_ALLOW("Override usage limit")
        {
            @Override
            protected void popAction(NRMediateRequestsPanel nrmp)
            {
                nrmp.processOverriddenRequests();
            }
        },
        POP_SEND2ILL("Pass2ILL")
        {
            @Override
            protected void popAction(NRMediateRequestsPanel nrmp)
            {
                nrmp.processLLRRequests();
            }
        },
        POP_SUBMIT("Submit requests")
        {
            @Override
            protected void popAction(NRMediateRequestsPanel nrmp)
            {
                nrmp.processSubmittedRequests();
            }
        },
        POP_CANCEL("Cancel request")
        {
            @Override
            protected void popAction(NRMediateRequestsPanel nrmp)
            {
                nrmp.cancelRequests();
            }
        },
        POP_PRINT("Print request details")
        {
            @Override
            protected void popAction(NRMediateRequestsPanel nrmp)
            {
                nrmp.printRequestDetails();
            }
        };

        static final POPUP_EVENT[] m_ePopAry = values();
        private final String m_sPopupName;

        POPUP_EVENT(String sPopupName)
        {
            m_sPopupName = sPopupName;
        }

        protected abstract void popAction(NRMediateRequestsPanel nrmp);

        protected final String popupName()
        {
            return computil.m_String.getString(m_sPopupName);
        }

        protected void setEnabled(iiipopupmenu pm, boolean value)
        {
            pm.getComponent(ordinal()).setEnabled(value);
        }
    }

    // Give the columns pretty names.
    private static enum TABLE_COLUMN
    {
        ALL_COL
        {
            @Override
            protected final Class<?> columnClass()
            {
                return Boolean.class;
            }

            @Override
            protected final String columnName()
            {
                return computil.m_String.getString("All");
            }

            @Override
            protected final float columnWeight()
            {
                return 0.01f;
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                return req.isSelected();
            }

            @Override
            protected final boolean isSortable()
            {
                return false;
            }
        },
        NUMBER_COL()
        {
            @Override
            protected final Class<?> columnClass()
            {
                return Integer.class;
            }

            @Override
            protected final String columnName()
            {
                return "#";
            }

            @Override
            protected final float columnWeight()
            {
                return 0.01f;
            }

            @Override
            protected final Object getObjectAt(int row)
            {
                return row + 1;
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                return null;
            }

            @Override
            protected final boolean isSortable()
            {
                return false;
            }
        },
        REQID_COL()
        {
            @Override
            protected final Class<?> columnClass()
            {
                return Integer.class;
            }

            @Override
            protected final String columnName()
            {
                return computil.m_String.getString("Request ID");
            }

            @Override
            protected final float columnWeight()
            {
                return 0.02f;
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                return Integer.valueOf(req.getRequestId());
            }
        },
        PATRON_COL()
        {
            @Override
            protected final String columnName()
            {
                return computil.m_String.getString("Pat Uniq ID");
            }

            @Override
            protected final float columnWeight()
            {
                return 0.02f;
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                int recnum = req.getPatronNum();
                return recnum > 0 ?
                    "" + (char) 112 + recnum + (char) 64 +
                        req.getAgency() : "";
            }
        },
        MEDDATE_COL()
        {
            @SuppressWarnings("rawtypes")
            @Override
            protected final Class<?> columnClass()
            {
                return MilDenseTimestamp.class;
            }

            @Override
            protected final String columnName()
            {
                return computil.m_String.getString("Mediate Date");
            }

            @Override
            protected final float columnWeight()
            {
                return 0.02f;
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                return req.getDateToMediation();
            }
        },
        PTYPE_COL()
        {
            @Override
            protected final String columnName()
            {
                return computil.m_String.getString("Patron Type");
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                return req.getPatronType();
            }
        },
        ARTICLE_COL()
        {
            @Override
            protected final String columnName()
            {
                return computil.m_String.getString("Journal/Article Title");
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                StringBuilder buffer = new StringBuilder();
                String articleTitle = req.getArticleTitle();
                String journalTitle = req.getJournalTitle();
                if (!journalTitle.isEmpty())
                {
                    buffer.append(journalTitle);
                }
                if (!articleTitle.isEmpty())
                {
                    buffer.append(" / ").append(articleTitle);
                }
                return buffer.toString();
            }
        },
        REASON_COL()
        {
            @Override
            protected final String columnName()
            {
                return computil.m_String.getString("Reason");
            }

            @Override
            protected final Object getObjectAt(NRMediatedRequest req)
            {
                return req.getMediationReason('\0');
            }
        };

        static final TABLE_COLUMN[] m_eTcAry = values();

        protected Class<?> columnClass()
        {
            return String.class;
        }

        protected abstract String columnName();

        protected float columnWeight()
        {
            return 0.04f;
        }

        protected Object getObjectAt(int r)
        {
            return r + 1;
        }

        protected abstract Object getObjectAt(NRMediatedRequest req);

        protected boolean isSortable()
        {
            return true;
        }
    }

    private transient int m_nLastCancelledRequestId = -1;
    private transient int m_nLastPagedRequestId = -1;
    private transient int m_nLastToLLRRequestId = -1;
    private transient boolean m_bPacked;
    private final transient BasicTable m_Table;
    private final transient NRMediateTableModel m_TableModel = new NRMediateTableModel();
    private final transient iiinumberfield m_ReqIDField;
    private final transient JButton m_Clear;
    private final transient JButton m_Search;
    private final transient JPanel m_PatronDetailPanel;
    private final transient JPanel m_PatronScrollPane;
    private final transient JPanel m_RequestDetailPanel;
    private final transient JPanel m_RequestScrollPane;
    private static final int REQID_CLM = TABLE_COLUMN.REQID_COL.ordinal();

    // Message constants
    private static final milstring m_String = milstring.getInstance();
    private static final String ALL_PASSED = m_String.getString("All selected requests were passed to ILL.");
    private static final String ALL_SUB_CANCEL = m_String.getString("All selected requests were cancelled.");
    private static final String ALL_SUB_PAGING = m_String.getString("All selected requests were submitted for paging.");
    private static final String AMPS_CLEAR = "Clea&r";
    private static final String AMPS_SEARCH = "&Search";
    private static final String CENTRAL_HEADER_STR = m_String.getString("Central Server Name - %s");
    private static final String CONTACTING_CENTRAL_STR = m_String.getString("Contacting central server...");

    private static final String EDIT_MEDIATED = m_String.getString("Edit Mediated Request");
    private static final String EMAIL_ADDR_STR = m_String.getString("An email address is now present in Millennium Patron Record .p%d%c");
    private static final String ERROR_PROCESSING_REQUESTS = m_String.getString("An error occurred processing the request(s). ");
    private static final String INVALID_ARGUMENT = "sendRequestsToLLR: Invalid argument to ProgressDialog contructor.";
    private static final String MESSAGE = "message";
    private static final String NO_LONGER_MEDIATED = m_String.getString("%d requests were no longer in mediation.");
    private static final String NRERROR = m_String.getString("Error");
    private static final String OVERRIDDEN_REQUESTS = m_String.getString("Overridden Requests");
    private static final String PATRON_EMAIL_STR = "Patron Email Address";
    private static final String PROCESS_REQUESTS = "processRequests: %s";
    private static final String REQUESTID = m_String.getString("REQUEST ID");
    private static final String REQUESTS_PASSED = "Requests passed to ILL";
    private static final String REQUESTS_PRINTED_STR = m_String.getString("Printed %d selected of %d mediated requests");
    private static final String REQUESTS_SUBMITTED = "Requests submitted for paging";
    private static final String REQUESTS_SUBMITTED_OVERRIDE = "Requests submitted for paging (Override)";
    private static final String REQUESTS_TO_ILL = m_String.getString("Requests to ILL");
    private static final String REQUEST_CANCELLED_STR = m_String.getString("Article request %d cancelled.");
    private static final String REQUEST_PAGED_STR = m_String.getString("Article request %d successfully paged.");
    private static final String REQUEST_TO_LLR_STR = m_String.getString("Article request %d passed to ILL.");
    private static final String SEARCH_ERROR = m_String.getString("Cannot find request.");
    private static final String SOME_PASSED = "%d selected requests were passed to ILL.";
    private static final String SOME_SUB_CANCELLED = "%d selected requests were cancelled.";
    private static final String SOME_SUB_PAGING = "%d selected requests were submitted for paging.";
    private static final String SUBMITTED_REQUESTS = m_String.getString("Submitted Requests");
    private static final String SUCCESS = "success";
    private static final String TOTAL_REQUESTS = m_String.getString("Total requests: %d");
    private static final String WARNING = m_String.getString("Warning");

    private static ProgressDialog initializeProgressDialog(
        Container fTopLevelContainer)
    {
        ProgressDialog dlg;
        if (fTopLevelContainer instanceof Frame)
        {
            dlg = new ProgressDialog((Frame) fTopLevelContainer,
                CONTACTING_CENTRAL_STR, false, true);
        }
        else if (fTopLevelContainer instanceof Dialog)
        {
            dlg = new ProgressDialog((Dialog) fTopLevelContainer,
                CONTACTING_CENTRAL_STR, false, true);
        }
        else throw new IllegalArgumentException(INVALID_ARGUMENT);

        return dlg;
    }

    private int mediateDoTask(Container fTopLevelContainer,
        List<String> vReqIDs, MED_TASK eTaskType)
    {
        NRMediateRequestsPanel NRPanel = this;
        MediatedRequestsTask task = NRPanel.new MediatedRequestsTask(eTaskType,
            vReqIDs);
        NRShared.setProgressDialogTask(initializeProgressDialog(fTopLevelContainer),
            task);
        return task.getProcessed();
    }

    public NRMediateRequestsPanel()
    {
        m_Table = new MediatedRequestsTable(m_TableModel);
        m_Table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                if (e.getClickCount() >= 2) getEditActn().actionPerformed(null);
            }
        });

        TableColumn col = m_Table.getColumnModel().
            getColumn(TABLE_COLUMN.NUMBER_COL.ordinal());
        col.setCellRenderer(new NRAutoNumberCellRenderer());

        initPopupMenu();
        hideColumns();
        m_ReqIDField = new iiinumberfield(false, -1L);

        m_ReqIDField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                Object o = e.getSource();
                int key = e.getKeyCode();
                if (o.equals(getReqIDField()))
                {
                    if (key == KeyEvent.VK_ENTER)
                    {
                        e.consume();
                        searchRequest(true);
                    }
                }
            }
        });

        m_Search = computil.getJButton(AMPS_SEARCH);
        m_Search.addActionListener(this);
        m_Clear = computil.getJButton(AMPS_CLEAR);
        m_Clear.addActionListener(this);
        m_PatronDetailPanel = new JPanel();
        m_RequestDetailPanel = new JPanel();
        m_PatronScrollPane = new JPanel(new BorderLayout(5, 0));
        m_RequestScrollPane = new JPanel(new BorderLayout(5, 0));
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source.equals(m_Search))
        {
            searchRequest(true);
            requestFocus();
        }
        else if (source.equals(m_Clear))
        {
            clearDetails(true);
            requestFocus();
        }
    }

    protected void cancelRequests()
    {
        NRSystemConfigInfo.Reason pReason = NRShared.getReason(
            NRShared.NR_ACTION.NR_CANCEL, this);
        if (pReason != null)
        {
            List<String> vReqIDs = getSelectedRows();
            MediatedRequestsTask task = new MediatedRequestsTask(
                MED_TASK.MEDIATE_REQUEST_CANCEL, vReqIDs, pReason);
            NRShared.setDialogTask(getTopLevelFrame(), task);
            showMsg("Cancel requests", "Cancel Requests", ALL_SUB_CANCEL,
                SOME_SUB_CANCELLED, task.getProcessed(), vReqIDs.size());
            doRefresh();
        }
    }

    /**
     * Looks up the patron's current email address at the server and tells the
     * user when one is now present in the patron record.
     * @param request - The NRMediatedRequest object.
     * @return - The patron's email address, or null if none was found.
     */
    private String checkPatronEmail(NRMediatedRequest request)
    {
        int nPrecNum = request.getPatronNum();

        String sNewEmail = MilNRProtocol.getPatronsEmail(nPrecNum);

        if (sNewEmail != null)
        {
            milmsgbox mb = new milmsgbox(PATRON_EMAIL_STR, milmsgbox.WARNING_DIALOG);
            char ch = RecordID.getCheckDigit(nPrecNum);
            mb.addMessage(String.format(EMAIL_ADDR_STR, nPrecNum, ch));
            mb.showDialog(this);
        }
        return sNewEmail;
    }

    protected void clearDetails(boolean bClearSelectedRows)
    {
        m_ReqIDField.setText("");
        loadDetails(null, true);
        if (bClearSelectedRows) m_Table.clearSelection();
        statusbar.getStatusBar(this).setMessageTray(null);
        revalidate();
    }

    protected boolean doRefresh()
    {
        MediatedRequestsTask task = new MediatedRequestsTask(
            MED_TASK.MEDIATE_REQUEST_REFRESH);
        NRShared.setDialogTask(getTopLevelFrame(), task);
        Map<String, List<String>> table = task.getMediatedRequests();
        if (table.get(SUCCESS).get(0).equals(Boolean.FALSE.toString()))
        {
            milmsgbox.doWarning(this, WARNING, table.get(MESSAGE).get(0));
            return false;
        }
        m_RequestsList = NRMediateRequestsHandler.getNRMediateRequestList(table,
            m_nLastPagedRequestId, m_nLastCancelledRequestId,
            m_nLastToLLRRequestId);
        List<String> selectedRows = getSelectedRows();
        m_TableModel.setData(m_RequestsList);

        restoreTableAfterRefresh(selectedRows);
        updateStatusBar(true);
        return true;
    }

    protected void editRow()
    {
        List<String> vReqIDs = getSelectedRows();
        if (vReqIDs.size() != 1) return;

        final NRMediatedRequest request = new NRMediatedRequest();

        String sNewEmail = null;
        int index = m_TableModel.findRequestByID(vReqIDs.get(0), request);
        if (index < 0) return;
        if (request.getEmail().trim().isEmpty())
        {
            sNewEmail = checkPatronEmail(request);
            // If for some reason the user updated the email in the patron
            // record, the new email address will be available so we can
            // use it; else sNewEmail will be null.
        }
        final String sEmail = sNewEmail;

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                iiidialog dialog = getDialog();
                if (getRequestEditPanel().init(request, sEmail))
                {
                    getRequestEditPanel().requestFocus();
                    dialog.show();
                    dialog.dispose();
                    doRefresh();
                }
            }
        });
    }

    private int findRequestByID(String sID,
        NRMediatedRequest requestInfo, boolean selectFoundRequest)
    {
        int index = m_TableModel.findRequestByID(sID, requestInfo);
        if (index >= 0 && selectFoundRequest)
        {
            ListSelectionModel lsm = m_Table.getSelectionModel();
            m_Table.makeRowVisible(index);
            lsm.setSelectionInterval(index, index);
        }
        return index;
    }

    protected NamedAction getCancelActn()
    {
        return m_CancelActn;
    }

    protected iiidialog getDialog()
    {
        if (m_WindowAdapter == null)
        {
            m_WindowAdapter = new CloseWindowAdapter();
        }
        iiidialog dialog = new MCDialog(getTopLevelFrame(), EDIT_MEDIATED, true);
        dialog.setSize(800, 600);
        if (m_RequestEditPanel == null)
        {
            m_RequestEditPanel = new NRMediateRequestEditPanel(dialog);
            m_RequestEditPanel.startPanel();
            m_RequestEditPanel.addIIIEventListener(this);
        }
        else
        {
            m_RequestEditPanel.setParentDialog(dialog);
        }
        dialog.setWorkPanel(m_RequestEditPanel);
        return dialog;
    }

    protected NamedAction getEditActn()
    {
        return m_EditActn;
    }

    protected NamedAction getOverrideActn()
    {
        return m_OverrideActn;
    }

    protected iiipopupmenu getPopupMenu()
    {
        return m_PopupMenu;
    }

    protected iiinumberfield getReqIDField()
    {
        return m_ReqIDField;
    }

    protected NRMediateRequestEditPanel getRequestEditPanel()
    {
        return m_RequestEditPanel;
    }

    protected JScrollPane getScrollPane()
    {
        return m_ScrollPane;
    }

    protected List<String> getSelectedRows()
    {
        List<String> vReqId = new ArrayList<String>();
        int[] aRows = m_Table.getSelectedRows();
        int nReqId;
        for (int i : aRows)
        {
            nReqId = (Integer) m_TableModel.getValueAt(i, REQID_CLM);
            vReqId.add(Integer.toString(nReqId));
        }
        return vReqId;
    }

    protected NamedAction getSend2ILLActn()
    {
        return m_Send2ILLActn;
    }

    protected NamedAction getSubmitActn()
    {
        return m_SubmitActn;
    }

    protected BasicTable getTable()
    {
        return m_Table;
    }

    protected NRMediateTableModel getTableModel()
    {
        return m_TableModel;
    }

    protected CloseWindowAdapter getWindowAdapter()
    {
        return m_WindowAdapter;
    }

    private void hideColumns()
    {
        int iColumn = TABLE_COLUMN.PATRON_COL.ordinal();
        m_Table.getColumnModel().getColumn(iColumn).setMaxWidth(0);
        m_Table.getColumnModel().getColumn(iColumn).setMinWidth(0);
        m_Table.getTableHeader().getColumnModel().getColumn(iColumn).setMaxWidth(
            0);
        m_Table.getTableHeader().getColumnModel().getColumn(iColumn).setMinWidth(
            0);
    }

    private void initPopupMenu()
    {
        m_PopupMenu = new iiipopupmenu();
        for (POPUP_EVENT pe : POPUP_EVENT.m_ePopAry)
            m_PopupMenu.addMenuItem(new iiimenuitem(pe.popupName(), pe.ordinal()));
        m_PopupMenu.addPopupComponent(m_Table);
        m_PopupMenu.addPopupListener(this);
        UIManager.addPropertyChangeListener(
            new uipropertychangelistener(m_PopupMenu));
    }

    public void load()
    {
        loadDetails(null, true);
        doRefresh();
    }

    protected void loadDetails(NRMediatedRequest oRequestInfo,
        boolean bLabelsOnly)
    {
        loadPatronDetails(oRequestInfo, bLabelsOnly);
        loadRequestDetails(oRequestInfo, bLabelsOnly);
    }

    private void loadPanel(JPanel jPanel, JPanel jScrollPane,
        NRMediatedRequest oRequestInfo,
        boolean bLabelsOnly, boolean bPatronDetails)
    {
        StringBuilder s = new StringBuilder();
        Font fnt = getFont();
        FontMetrics fm = jPanel.getFontMetrics(fnt);
        int nFsize = fnt.getSize();
        String sHtmlFont = "<font Face=\"" + fnt.getName() +
            "\" style=\"font-size:" + nFsize + "pt\">";
        int dwidth = (int) (jScrollPane.getWidth() * 0.9);
        String sHtmlTableStart = "<table cols=\"2\" width=" + dwidth +
            " align=\"left\" CellPadding=2 CellSpacing=0 ><tbody>";
        String[] sLabels = LABELS.getDetails(bPatronDetails);
        int width = NRShared.getLabelWidth(fm, sLabels);

        jPanel.removeAll();

        s.append("<html><body style=\"font-weight:500\">" + sHtmlTableStart);
        if (bLabelsOnly)
        {
            for (String str : sLabels)
            {
                NRShared.appendTableRow(s, sHtmlFont, str, "", width);
            }
        }
        else if (bPatronDetails)
        {
            patronDetails(s, oRequestInfo, fm, sHtmlFont, width, dwidth);
        }
        else
        {
            requestDetails(s, oRequestInfo, fm, sHtmlFont, width, dwidth);
        }

        s.append("</tbody></table></body></html>");

        JEditorPane jep = new JEditorPane();
        jep.setBackground(jPanel.getBackground());
        jep.setContentType("text/html; charset=Unicode");
        jep.setEditable(false);
        jep.setText(s.toString());
        jep.revalidate();
        jep.repaint();
        jep.setCaretPosition(0);

        jPanel.add(jep, BorderLayout.NORTH);
        jPanel.revalidate();
        jPanel.repaint();
    }

    private void loadPatronDetails(NRMediatedRequest oRequestInfo,
        boolean bLabelsOnly)
    {
        loadPanel(m_PatronDetailPanel, m_PatronScrollPane, oRequestInfo,
            bLabelsOnly, true);
    }

    private void loadRequestDetails(NRMediatedRequest oRequestInfo,
        boolean bLabelsOnly)
    {
        loadPanel(m_RequestDetailPanel, m_RequestScrollPane, oRequestInfo,
            bLabelsOnly, false);
    }

    @Override
    public void pack()
    {
        if (this.m_bPacked) return;
        this.m_bPacked = true;

        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5,
            0));
        Border searchBorder = BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.black, 1), REQUESTID);
        searchPanel.setBorder(searchBorder);
        searchPanel.add(m_ReqIDField);
        searchPanel.add(m_Search);
        searchPanel.add(m_Clear);

        m_PatronDetailPanel.setLayout(new BorderLayout());
        m_PatronDetailPanel.add(new JPanel(), BorderLayout.CENTER);

        m_PatronScrollPane.removeAll();
        m_PatronScrollPane.add(new JScrollPane(m_PatronDetailPanel),
            BorderLayout.CENTER);

        Box topLeft = new Box(BoxLayout.Y_AXIS);
        topLeft.add(searchPanel);
        topLeft.add(Box.createVerticalStrut(4));
        topLeft.add(m_PatronScrollPane);
        topLeft.add(Box.createVerticalGlue());

        FontMetrics fm = topLeft.getFontMetrics(getFont());
        Dimension d = new Dimension(topLeft.getWidth(),
            (int) (fm.getHeight() * 12.5));
        topLeft.setMinimumSize(d);
        topLeft.setPreferredSize(d);

        m_RequestDetailPanel.setLayout(new BorderLayout());
        m_RequestDetailPanel.add(new JPanel(), BorderLayout.CENTER);
        m_RequestScrollPane.removeAll();
        m_RequestScrollPane.add(new JScrollPane(m_RequestDetailPanel),
            BorderLayout.CENTER);

        JPanel top = new JPanel(new GridLayout(1, 2));
        Border topBorder = BorderFactory.createEmptyBorder(0, 2, 12, 2);
        top.setBorder(topBorder);
        top.add(topLeft);
        top.add(m_RequestScrollPane);

        m_Table.getSelectionModel().setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.setRowHeightResizable(false);
        m_Table.getTableHeader().setReorderingAllowed(false);
        JPanel tablePanel = new JPanel(new BorderLayout());
        m_ScrollPane = new JScrollPane();
        m_ScrollPane.setViewportView(m_Table);
        tablePanel.add(m_ScrollPane, BorderLayout.CENTER);

        setLayout(new BorderLayout(5, 0));
        iiisplitpane sp = new iiisplitpane(
            JSplitPane.VERTICAL_SPLIT, false, top, tablePanel);
        sp.setDividerLocation(-210);
        sp.setDividerSize(2);
        add(sp, BorderLayout.CENTER);

        requestFocus();
    }

    private void patronDetails(StringBuilder s,
        NRMediatedRequest oRequestInfo, FontMetrics fm, String sHtmlFont,
        int width, int dwidth)
    {
        int nPrecNum = oRequestInfo.getPatronNum();
        NRShared.appendTableRow(s, sHtmlFont, LABELS.PATRON_NUM.getLabel(),
            ".p" + nPrecNum + RecordID.getCheckDigit(nPrecNum), width);
        NRShared.appendTableRow(s, sHtmlFont, LABELS.PATRON_ID.getLabel(),
            oRequestInfo.getPatronId(), width);
        NRShared.appendTableRow(s, sHtmlFont, LABELS.PATRON_NAME.getLabel(),
            oRequestInfo.getPatronName(), width);
        NRShared.appendTableRow(s, sHtmlFont, LABELS.PATRON_EMAIL.getLabel(),
            oRequestInfo.getEmail(), width);
        NRShared.appendTableRow(s, sHtmlFont,
            LABELS.REQUESTING_AGENCY.getLabel(), oRequestInfo.getInstitution(), width);
        NRShared.addLines(s, oRequestInfo.getPatronNote(), fm, width, dwidth,
            LABELS.PATRON_NOTE.getLabel(), sHtmlFont, false);
    }

    @Override
    public void popupAction(popupevent e)
    {
        if (e.getSource().equals(m_PopupMenu))
            POPUP_EVENT.m_ePopAry[e.getID()].popAction(this);
    }

    protected void printRequestDetails()
    {
        List<String> vReqIDs = getSelectedRows();
        if (getRequestEditPanel() == null) getDialog();
        for (String sID : vReqIDs)
        {
            final NRMediatedRequest request = new NRMediatedRequest();
            int index = m_TableModel.findRequestByID(sID, request);
            if (index >= 0)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getRequestEditPanel().init(request, null))
                            getRequestEditPanel().printPanel();
                    }
                });
            }
        }
    }

    protected void printTable()
    {
        int[] aRows = m_Table.getSelectedRows();
        int rowCount = aRows.length;
        int colCount = m_Table.getColumnCount();
        Vector<String> header = new Vector<String>(2);
        @SuppressWarnings("rawtypes")
        Vector[] data = new Vector[rowCount * colCount];
        int index = 0;

        header.add(String.format(CENTRAL_HEADER_STR, NRSystemConfigInfo.getCentralServerName()));
        header.add(String.format(REQUESTS_PRINTED_STR, rowCount,
            m_Table.getRowCount()));

        for (int row : aRows)
        {
            for (int col = REQID_CLM; col < colCount; col++)
            {
                Vector<String> v = new Vector<String>(2);
                v.add(m_TableModel.getColumnName(col) + ":");
                Object obj = m_TableModel.getValueAt(row, col);
                v.add(obj == null ? "" : obj.toString());
                data[index++] = v;
            }
            Vector<String> spacer = new Vector<String>(2);
            spacer.add("");
            spacer.add("");
            data[index++] = spacer;
        }

        PrintDoc doc = new PrintDoc(new SimplePrintable(header, data));
        milprinter prt = milprinter.getStandardPrinter();
        prt.print(doc);
    }

    @Override
    public void processiiievent(iiievent e)
    {
        int nRequestId = (Integer) e.getData();
        switch (NRMediateRequestEditPanel.REQUEST_ACTN.values()[e.getId()])
        {
        case REQUEST_PAGED:
            m_nLastPagedRequestId = nRequestId;
            break;
        case REQUEST_CANCELLED:
            m_nLastCancelledRequestId = nRequestId;
            break;
        case REQUEST_TO_LLR:
            m_nLastToLLRRequestId = nRequestId;
            break;
        default:
            m_nLastToLLRRequestId = m_nLastCancelledRequestId =
                m_nLastPagedRequestId = -1;
        }
    }

    protected void processLLRRequests()
    {
        processRequests(REQUESTS_TO_ILL, MED_TASK.MEDIATE_REQUEST_TO_LLR);
    }

    protected void processOverriddenRequests()
    {
        processRequests(OVERRIDDEN_REQUESTS, MED_TASK.MEDIATE_REQUEST_OVERRIDE);
    }

    private void processRequests(String sTitle, MED_TASK eTaskType)
    {
        try
        {
            Frame fTopLevelFrame = getTopLevelFrame();
            List<String> vSelectedRows = getSelectedRows();
            int nSize = vSelectedRows.size();
            switch (eTaskType)
            {
            case MEDIATE_REQUEST_TO_LLR:
                showMsg(REQUESTS_PASSED, sTitle, ALL_PASSED, SOME_PASSED,
                    mediateDoTask(fTopLevelFrame, vSelectedRows, eTaskType),
                    nSize);
                break;
            case MEDIATE_REQUEST_SUBMIT:
                showMsg(REQUESTS_SUBMITTED, sTitle, ALL_SUB_PAGING,
                    SOME_SUB_PAGING,
                    mediateDoTask(fTopLevelFrame, vSelectedRows, eTaskType),
                    nSize);
                break;
            case MEDIATE_REQUEST_OVERRIDE:
                showMsg(REQUESTS_SUBMITTED_OVERRIDE, sTitle, ALL_SUB_PAGING,
                    SOME_SUB_PAGING,
                    mediateDoTask(fTopLevelFrame, vSelectedRows, eTaskType),
                    nSize);
                break;
            default:
                break;
            }

            doRefresh();
        }
        catch (IllegalArgumentException e)
        {
            iiilog.sysprint(String.format(PROCESS_REQUESTS, e.toString()));
        }
    }

    protected void processSubmittedRequests()
    {
        processRequests(SUBMITTED_REQUESTS, MED_TASK.MEDIATE_REQUEST_SUBMIT);
    }

    @Override
    public boolean quit()
    {
        m_Table.clearSelection();

        if (m_RequestsList != null) m_RequestsList.clear();

        m_TableModel.clearLastSort();
        resetViewport();
        updateStatusBar(false);
        return true;
    }

    @Override
    public void removeActions(iiiactionmanager actionMgr)
    {
        actionMgr.remove(m_RefreshActn);
        actionMgr.remove(m_EditActn);
        actionMgr.remove(m_PrintActn);
        actionMgr.remove(m_OverrideActn);
        actionMgr.remove(m_Send2ILLActn);
        actionMgr.remove(m_CancelActn);
        actionMgr.remove(m_SubmitActn);
        super.removeActions(actionMgr);
    }

    private void requestDetails(StringBuilder s,
        NRMediatedRequest oRequestInfo, FontMetrics fm, String sHtmlFont,
        int width, int dwidth)
    {
        NRShared.appendTableRow(s, sHtmlFont,
            LABELS.DATE_PLACED.getLabel(),
            oRequestInfo.getDatePlaced().toString(true), width);
        NRShared.appendTableRow(s, sHtmlFont,
            LABELS.MEDIATION_DATE.getLabel(),
            oRequestInfo.getDateToMediation().toString(false), width);
        NRShared.appendTableRow(s, sHtmlFont,
            LABELS.NEEDED_BY.getLabel(),
            oRequestInfo.getNeededBy().toString(false), width);
        NRShared.appendTableRow(s, sHtmlFont,
            LABELS.SUBMITTED_VIA.getLabel(),
            oRequestInfo.getRequestType(), width);
        NRShared.appendTableRow(s, sHtmlFont,
            LABELS.CITATION_SOURCE.getLabel(),
            oRequestInfo.getCitation(), width);
        NRShared.addLines(s, oRequestInfo.getMediationReason('\0'),
            fm, width, dwidth, LABELS.MEDIATION_REASON.getLabel(), sHtmlFont,
            false);
        NRShared.addLines(s, oRequestInfo.getStaffNote(), fm, width, dwidth,
            LABELS.STAFF_NOTE.getLabel(), sHtmlFont, false);
    }

    public void requestFocus()
    {
        m_Table.requestFocus();
    }

    private void resetSelectedRows(List<String> vReqIDs)
    {
        if (!vReqIDs.isEmpty())
        {
            int nRowCount = m_Table.getRowCount();
            ListSelectionModel lsm = m_Table.getSelectionModel();
            lsm.setValueIsAdjusting(true);
            String sReqID;
            for (int i = 0; i < nRowCount; i++)
            {
                sReqID = ((Integer) m_TableModel.getValueAt(i, REQID_CLM)).toString();
                for (String str : vReqIDs)
                {
                    if (sReqID.equals(str))
                    {
                        lsm.addSelectionInterval(i, i);
                    }
                }
            }
            lsm.setValueIsAdjusting(false);
        }
    }

    private void resetViewport()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                Point current = getScrollPane().getViewport().getViewPosition();
                Point newPosition = new Point(current.x, 0);
                getScrollPane().getViewport().setViewPosition(newPosition);
            }
        });
    }

    private void restoreTableAfterRefresh(List<String> selectedRows)
    {
        if (m_TableModel.applyLastSort())
        {
            m_Table.tableChanged(new TableModelEvent(m_TableModel));
            resetSelectedRows(selectedRows);
        }
    }

    protected boolean searchRequest(boolean bMakeRowVisible)
    {
        String sID = m_ReqIDField.getText();
        int nIndex = -1;
        if (sID != null && !sID.isEmpty())
        {
            NRMediatedRequest requestInfo = new NRMediatedRequest();
            nIndex = findRequestByID(sID, requestInfo, bMakeRowVisible);
            if (nIndex >= 0)
            {
                loadDetails(requestInfo, false);
                return true;
            }
            else
            {
                requestInfo = null;
                clearDetails(true);
                statusbar.getStatusBar(this).setMessageTray(
                    NRERROR + ": " + SEARCH_ERROR);
            }
        }

        return false;
    }

    @Override
    public void setupActions(iiiactionmanager actionMgr)
    {
        // --- Setup Refresh Action ---
        if (m_RefreshActn == null)
        {
            m_RefreshActn = new iiiaction("NRRefresh", "&Refresh",
                "Refresh", "Refresh", "refresh.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    doRefresh();
                }
            };
        }
        if (m_EditActn == null)
        {
            m_EditActn = new iiiaction("NREditMediateRequest", "&Edit", "Edit",
                "Edit", "edit.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    editRow();
                }
            };
        }
        // --- Setup Print Action ---
        if (m_PrintActn == null)
        {
            m_PrintActn = new iiiaction("NRPrint", "&Print", "Print",
                "Print", "print.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    printTable();
                }
            };
        }
        if (m_CancelActn == null)
        {
            m_CancelActn = new iiiaction("NRCancelMediateRequest", "&Cancel",
                "Cancel", "Cancel Request", "cancel.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    cancelRequests();
                }
            };
        }
        if (m_Send2ILLActn == null)
        {
            m_Send2ILLActn = new iiiaction("NRSendMediate2ILL",
                "Pass2&ILL", "Pass2ILL", "Pass to ILL", "download.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    processLLRRequests();
                }
            };
        }
        if (m_OverrideActn == null)
        {
            m_OverrideActn = new iiiaction("NRAllowCopyrightOverride",
                "&Override", "Override", "Override usage limit", "load.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    processOverriddenRequests();
                }
            };
        }
        if (m_SubmitActn == null)
        {
            m_SubmitActn = new iiiaction("NRSubmitMediateReq", "&Submit",
                "Submit", "Submit", "acquire.png")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    processSubmittedRequests();
                }
            };
        }
        actionMgr.add("&Tools", m_EditActn, true);
        actionMgr.add("&Tools", m_SubmitActn, true);
        actionMgr.add("&Tools", m_OverrideActn, true);
        actionMgr.add("&Tools", m_Send2ILLActn, true);
        actionMgr.add("&Tools", m_CancelActn, true);
        actionMgr.add("&Tools", m_RefreshActn, true);
        actionMgr.add("&Tools", m_PrintActn, true);

        m_CancelActn.setEnabled(false);
        m_OverrideActn.setEnabled(false);
        m_EditActn.setEnabled(false);
        m_Send2ILLActn.setEnabled(false);
        m_SubmitActn.setEnabled(false);
    }

    private void showMsg(String sCaption, String sTitle, String sAllCase,
        String sSomeCase, int processed, int total)
    {
        milmsgbox mb;

        if (processed >= 0)
        {
            mb = new milmsgbox(m_String.getString(sCaption), milmsgbox.WARNING_DIALOG);
            if (total == processed)
            {
                mb.addMessage(sAllCase);
            }
            else
            {
                mb.addMessage(String.format(m_String.getString(sSomeCase),
                    processed));
                mb.addMessage(String.format(NO_LONGER_MEDIATED,
                    total - processed));
            }
        }
        else
        {
            mb = new milmsgbox(m_String.getString(sTitle), milmsgbox.WARNING_DIALOG);
            mb.addMessage(ERROR_PROCESSING_REQUESTS);
        }
        mb.showDialog(getTopLevelFrame());
    }

    @Override
    public boolean updateStatusBar(boolean bForce, boolean bClear)
    {
        statusbar statusBar = statusbar.getStatusBar(this);
        statusBar.setTrayWeight(new double[] { 0.6, 0.0, 0.4 });
        if (bClear) statusBar.clearAll();
        if (!bForce) return false;
        if (m_nLastPagedRequestId >= 0)
        {
            Integer rid = Integer.valueOf(m_nLastPagedRequestId);
            statusBar.setStateTray(String.format(REQUEST_PAGED_STR, rid));
            m_nLastPagedRequestId = -1;
        }
        else if (m_nLastCancelledRequestId >= 0)
        {
            Integer cid = Integer.valueOf(m_nLastCancelledRequestId);
            statusBar.setStateTray(String.format(REQUEST_CANCELLED_STR, cid));
            m_nLastCancelledRequestId = -1;
        }
        else if (m_nLastToLLRRequestId >= 0)
        {
            Integer llrid =
                Integer.valueOf(m_nLastToLLRRequestId);
            statusBar.setStateTray(String.format(REQUEST_TO_LLR_STR, llrid));
            m_nLastToLLRRequestId = -1;
        }
        statusBar.setResultsTray(String.format(TOTAL_REQUESTS,
            this.m_TableModel.getRowCount()));
        return true;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting()) return;
        SwingUtilities.invokeLater(new Runnable()
        {
            private boolean atLeastOneSelectedRequestHasEmail(int[] selectedRows)
            {
                int nReqId;
                NRMediatedRequest requestInfo = new NRMediatedRequest();
                for (int i : selectedRows)
                {
                    nReqId = (Integer) getTableModel().getValueAt(i,
                        TABLE_COLUMN.REQID_COL.ordinal());
                    String sID = Integer.toString(nReqId);
                    getTableModel().findRequestByID(sID, requestInfo);
                    if (!requestInfo.getEmail().isEmpty())
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void run()
            {
                List<String> selectedRows = getSelectedRows();
                int count = selectedRows.size();
                iiiactionmanager actionMgr = iiiactionmanager.getManager(NRMediateRequestsPanel.this);
                if (count == 1)
                {
                    String sID = selectedRows.get(0);
                    m_ReqIDField.setText(sID);
                    NRMediatedRequest requestInfo = new NRMediatedRequest();
                    getTableModel().findRequestByID(sID, requestInfo);
                    loadDetails(requestInfo, false);
                }
                else
                {
                    clearDetails(false);
                }
                setActionStates(actionMgr);
            }

            private void setActionStates(iiiactionmanager actionMgr)
            {
                int[] aRows = getTable().getSelectedRows();

                boolean enableMany = aRows.length >= 1;

                if (enableMany) enableMany = atLeastOneSelectedRequestHasEmail(aRows);

                POPUP_EVENT.POP_EDIT_ENTRY.setEnabled(getPopupMenu(),
                    aRows.length == 1);
                POPUP_EVENT.POP_CANCEL.setEnabled(getPopupMenu(), enableMany);
                POPUP_EVENT.POP_SEND2ILL.setEnabled(getPopupMenu(), enableMany);
                POPUP_EVENT.POP_ALLOW.setEnabled(getPopupMenu(), enableMany);
                POPUP_EVENT.POP_SUBMIT.setEnabled(getPopupMenu(), enableMany);

                actionMgr.setEnabled(getEditActn(), aRows.length == 1);
                actionMgr.setEnabled(
                    getOverrideActn(),
                    NRSystemConfigInfo.getAppliesUsageRules() ? enableMany
                        : false);
                actionMgr.setEnabled(
                    getSend2ILLActn(),
                    NRSystemConfigInfo.getMedToLLR() ? enableMany : false);
                actionMgr.setEnabled(getSubmitActn(), enableMany);
                actionMgr.setEnabled(getCancelActn(), enableMany);
            }
        });
    }
}
