package com.taltalix.symposia.weblog;

import com.taltalix.MySQLConnect;
import com.taltalix.datefield;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.symposia.SymposiaHierarchyModel;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The content repository's web statistics: the community hierarchy, whose checked records the reports count,
 * beside the report tabs (popular records, counts by domain suffix, counts per community or
 * collection). All reports read the "symweblog" MySQL database and share one date limit.
 */
public class SymWeblogPanel extends iiipanel
{
    public static final tabpanel.Name POPULAR_TAB = new tabpanel.Name("Popular");
    public static final tabpanel.Name SUFFIX_TAB = new tabpanel.Name("Suffix");
    public static final tabpanel.Name COMMUNITY_TAB = new tabpanel.Name("Community/Collection");

    /**
     * A component that shows a report of this panel.
     */
    public interface ReportInterface
    {
        SymWeblogPanel getReportPanel();

        void setCursor(Cursor cursor);
    }

    /**
     * A report tab. The report is rebuilt (update) when the tab is entered after it was changed.
     */
    public abstract static class ReportTab extends tabpanel implements ReportInterface
    {
        private SymWeblogPanel m_reportPanel;
        private boolean m_bChanged = true;

        public SymWeblogPanel getReportPanel()
        { return m_reportPanel; }

        void setReportPanel(SymWeblogPanel reportPanel)
        { m_reportPanel = reportPanel; }

        /**
         * Adds the report's lines to the print data.
         */
        public abstract void addPrintData(List prtData);

        /**
         * Rebuilds the report; false if it could not be run.
         */
        protected abstract boolean update();

        public void setChanged(boolean bChanged)
        { m_bChanged = bChanged; }

        /**
         * The SQL condition of the panel's date limit.
         */
        protected String getDateLimit()
        { return getReportPanel().getLimitPanel().getDateLimit(); }

        /**
         * The records checked in the hierarchy.
         */
        protected List getRecords()
        { return getReportPanel().getHierarchy().getRecords(); }

        public boolean enter()
        {
            if (getComponentCount() == 0)
                pack();
            if (m_bChanged)
                m_bChanged = !update();
            return true;
        }

        public boolean exit()
        { return true; }
    }

    private SymWeblogDatabaseMySQL m_database;
    private SymWeblogHierarchy m_hierarchy;
    private iiitabbedpane m_tabbedPane;
    private ReportTab[] m_tabs;
    private LimitPanel m_limitPanel = new LimitPanel();
    private SymWeblogPopupTablePanel m_popupPanel;
    private SymWeblogSuffixEditor.EditAction m_suffixActn;

    public SymWeblogPanel()
    {
        super(new BorderLayout());
        m_tabs = new ReportTab[] {
            new SymWeblogPopularTab(), new SymWeblogSuffixTab(), new SymWeblogCommunityTab() };
        m_tabbedPane = new iiitabbedpane();
        for (int i = 0; i < m_tabs.length; i++)
            m_tabs[i].setReportPanel(this);
    }

    public void pack()
    {
        if (getComponentCount() == 0)
        {
            milstring ms = milstring.getInstance();
            for (int i = 0; i < m_tabs.length; i++)
                m_tabbedPane.add(ms.getString(m_tabs[i].getName()), m_tabs[i]);
            m_hierarchy = new SymWeblogHierarchy(getDatabase(), new SymposiaHierarchyModel());
            JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(m_hierarchy), m_tabbedPane);
            pane.setDividerLocation(250);
            pane.setOneTouchExpandable(true);
            add(pane, BorderLayout.CENTER);
            m_hierarchy.selectTopLevelCommunities();
        }
    }

    public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);
        if (m_suffixActn == null)
            m_suffixActn = new SymWeblogSuffixEditor.EditAction(this);
        actionMgr.add("&Tools", m_suffixActn);
        m_tabbedPane.setupActions(actionMgr);
    }

    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);
        m_tabbedPane.removeActions(actionMgr);
        if (m_suffixActn != null)
            actionMgr.remove(m_suffixActn);
    }

    /**
     * The statistics database, connected on first use; null if it cannot be reached.
     */
    public synchronized SymWeblogDatabaseMySQL getDatabase()
    {
        if (m_database == null)
        {
            MySQLConnect connect = new MySQLConnect(SymWeblogDatabaseMySQL.DATABASE_NAME);
            if (connect.openDatabase())
                m_database = new SymWeblogDatabaseMySQL(connect.getConnection());
        }
        return m_database;
    }

    SymWeblogHierarchy getHierarchy()
    { return m_hierarchy; }

    public LimitPanel getLimitPanel()
    { return m_limitPanel; }

    public SymWeblogPopupTablePanel getPopupPanel()
    {
        if (m_popupPanel == null)
        {
            m_popupPanel = new SymWeblogPopupTablePanel();
            m_popupPanel.setDatabase(getDatabase());
        }
        return m_popupPanel;
    }

    /**
     * Asks for the date limit of the reports.
     *
     * @param bRequireDates a start and end date must be given
     * @param bPeriods the range is also split into periods (getPeriods), which needs both dates
     * @return true if a limit was accepted
     */
    public boolean showLimit(boolean bRequireDates, boolean bPeriods)
    { return m_limitPanel.showDialog(this, bRequireDates || bPeriods, bPeriods); }

    /**
     * The date limit changed: every report is rebuilt when next entered.
     */
    public void dateChanged()
    { update(); }

    /**
     * Marks every report as changed, so each is rebuilt when next entered.
     */
    public void update()
    {
        for (int i = 0; i < m_tabs.length; i++)
            m_tabs[i].setChanged(true);
    }

    /**
     * The date limit of the reports: an optional range from a start to an end date, and for the
     * period views the unit (month or year) the range is split by.
     */
    public static class LimitPanel extends iiipanel
    {
        private static final String MONTH = "Month";
        private static final String YEAR = "Year";

        private datefield m_startFld = new datefield(false, false);
        private datefield m_endFld = new datefield(false, false);
        private JComboBox m_unitBox = new JComboBox(new String[] { MONTH, YEAR });
        private JLabel m_unitLbl;
        private Calendar m_start;
        private Calendar m_end;
        private boolean m_bCanceled;

        LimitPanel()
        {
            super(new GridLayout(0, 2, 5, 5));
            milstring ms = milstring.getInstance();
            add(new JLabel(ms.getString("Start Date:")));
            add(m_startFld);
            add(new JLabel(ms.getString("End Date:")));
            add(m_endFld);
            m_unitLbl = new JLabel(ms.getString("Period:"));
            add(m_unitLbl);
            add(m_unitBox);
        }

        boolean showDialog(iiipanel parent, boolean bRequireDates, boolean bPeriods)
        {
            m_unitLbl.setVisible(bPeriods);
            m_unitBox.setVisible(bPeriods);
            milstring ms = milstring.getInstance();
            while (true)
            {
                milmsgbox dlg = new milmsgbox(ms.getString("Date Limit"), milmsgbox.OKORCANCEL_DIALOG);
                dlg.addObjElement(this);
                Object response = dlg.showDialog(parent);
                m_bCanceled = !milmsgbox.OK_INT.equals(response);
                if (m_bCanceled)
                    return false;

                Calendar start = m_startFld.getDate();
                Calendar end = m_endFld.getDate();
                if ((start == null) != (end == null) || (bRequireDates && start == null)
                    || (start != null && start.after(end)))
                {
                    milmsgbox err = new milmsgbox(ms.getString("Date Limit"));
                    err.addMessage(ms.getString("Enter a start date and an end date not before it."));
                    err.showDialog(parent);
                    continue;
                }
                m_start = start;
                m_end = end;
                if (m_start != null)
                {
                    // the range runs from the start of the start date to the last second of the
                    // end date
                    m_start = (Calendar) m_start.clone();
                    m_start.set(Calendar.HOUR_OF_DAY, 0);
                    m_start.set(Calendar.MINUTE, 0);
                    m_start.set(Calendar.SECOND, 0);
                    m_end = (Calendar) m_end.clone();
                    m_end.set(Calendar.HOUR_OF_DAY, 23);
                    m_end.set(Calendar.MINUTE, 59);
                    m_end.set(Calendar.SECOND, 59);
                }
                return true;
            }
        }

        public boolean wasCanceled()
        { return m_bCanceled; }

        /**
         * The SQL condition on the log date; "" when no range is set.
         */
        public String getDateLimit()
        { return m_start == null ? "" : SymWeblogDatabaseMySQL.Utils.getDateLimit(m_start, m_end); }

        public String getDateLimitString()
        {
            milstring ms = milstring.getInstance();
            if (m_start == null)
                return ms.getString("All dates");
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            return ms.format("From %0 to %1", fmt.format(m_start.getTime()), fmt.format(m_end.getTime()));
        }

        /**
         * The SQL date conditions of the periods (months or years) the range is split into.
         */
        public List getPeriods()
        {
            List periods = new ArrayList();
            for (Calendar[] period : splitRange())
                periods.add(SymWeblogDatabaseMySQL.Utils.getDateLimit(period[0], period[1]));
            return periods;
        }

        /**
         * The names of the periods, in the order of getPeriods.
         */
        public List getPeriodNames()
        {
            SimpleDateFormat fmt = new SimpleDateFormat(MONTH.equals(m_unitBox.getSelectedItem()) ? "MMM-yyyy" : "yyyy");
            List names = new ArrayList();
            for (Calendar[] period : splitRange())
                names.add(fmt.format(period[0].getTime()));
            return names;
        }

        private List<Calendar[]> splitRange()
        {
            List<Calendar[]> periods = new ArrayList<Calendar[]>();
            if (m_start == null)
                return periods;
            int unit = MONTH.equals(m_unitBox.getSelectedItem()) ? Calendar.MONTH : Calendar.YEAR;
            Calendar from = (Calendar) m_start.clone();
            while (!from.after(m_end))
            {
                Calendar next = (Calendar) from.clone();
                if (unit == Calendar.MONTH)
                    next.set(Calendar.DAY_OF_MONTH, 1);
                else
                    next.set(Calendar.DAY_OF_YEAR, 1);
                next.set(Calendar.HOUR_OF_DAY, 0);
                next.set(Calendar.MINUTE, 0);
                next.set(Calendar.SECOND, 0);
                next.add(unit, 1);
                Calendar to = (Calendar) next.clone();
                to.add(Calendar.SECOND, -1);
                if (to.after(m_end))
                    to = (Calendar) m_end.clone();
                periods.add(new Calendar[] { from, to });
                from = next;
            }
            return periods;
        }
    }
}
