/*
 * Drives the tab that lists and edits the sessions of one program-registration section, backed by
 * a table model, a strip calendar and a location/summary field panel. enter() builds the UI
 * lazily, reloads a stale record and fills the table, either from the section's own session fields
 * (new record) or from MilProgRegProtocol (saved record). The Edit button toggles m_bAllowEdit,
 * which marks the record busy or frees and reloads it, and enables or disables the session
 * actions. Add, modify and cancel change the in-memory list first and copy it back into the
 * section. Room conflicts are checked per session against the section's room and block saving when
 * the room-conflict EO value is set.
 */
package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.BrowserLauncher;
import com.taltalix.CardPanel;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.EOFactory;
import com.taltalix.NumberRenderer;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJTextField;
import com.taltalix.calendar.EventOccurrence;
import com.taltalix.calendar.StripCalendarPanel;
import com.taltalix.common.Constants;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.computil;
import com.taltalix.fixcodesearchfield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiflowlayout;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.SectionRecord;
import com.taltalix.recordevent;
import com.taltalix.tabpanel;
import com.taltalix.text.FieldUtils;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own table selection, mouse clicks, buttons and the strip calendar; all of these
 * are handled by the methods below on the Swing event thread.
 */
public class PRSessionTab extends PRRecordTab implements ListSelectionListener, ActionListener, MouseListener
{
    private static milstring              m_String                   = milstring.getInstance();

    private BasicTable                    m_Table;
    /**
     * Holds the sorted session list; m_dataList is read directly when session fields are written
     * back into the section.
     */
    private RegSessionModel               m_TableModel;
    private PRAction                      m_AddSessionActn;
    private PRAction                      m_ModifyActn;
    private PRAction                      m_CancelSessionActn;
    private PRAction                      m_ManageAttendanceActn;
    private SaveSectionRecordAction       m_SaveSectionRecordAction;
    private ViewRoomCalendarAction        m_ViewRoomCalendarAction;
    private StripCalendarPanel            m_StripCalendarPanel;
    private JTextField                    m_SessionSummaryField;
    /**
     * Attached only while in edit mode; it copies every summary edit into the record and enables
     * Save.
     */
    private DocumentListener              m_SessionSummaryChangeListener;

    private JButton                       m_editToggleBtn;
    private JButton                       m_locationBtn;
    private JButton                       m_manageAttendanceBtn;
    private JButton                       m_addSessionBtn;
    private JButton                       m_modifySessionBtn;
    private JButton                       m_cancelSessionBtn;
    private JLabel                        m_locationDesc;

    /**
     * True only while the section is marked busy for editing; setupAllowEdit resets it to false if
     * marking the record busy fails.
     */
    private boolean                       m_bAllowEdit               = false;
    private boolean                       m_bViewOnly                = false;
    /**
     * Shows either the read-only label or the button bar, selected by the REGULAR and VIEW_ONLY
     * card names.
     */
    private CardPanel                     m_CardPanel                = new CardPanel();

    private static final String           REGULAR                    = "regular";
    private static final String           VIEW_ONLY                  = "view_only";

    private JPanel mainPanel;
	private JScrollPane m_scrollPanel;

    /**
     * The summary field exists before initialize() runs, because createFieldPanel sizes the
     * location button from the field's preferred height. Pressing Enter in the field reaches
     * actionPerformed.
     */
    public PRSessionTab()
    {
        m_SessionSummaryField = new SierraJTextField();
        m_SessionSummaryField.addActionListener(this);
        m_SessionSummaryChangeListener = new SessionSummaryChangeListener();
    }

    /**
     * Location widgets are refreshed only when changeLoc is true; adding, cancelling or modifying
     * sessions leaves the location alone and passes false.
     */
    protected void updateFields(boolean changeLoc)
    {
        SectionRecord section = getSectionRecord();
        if (section == null)
            return;

        m_SessionSummaryField.setText(section.getSessionSummary());

        if (changeLoc)
        {
            m_locationBtn.setText(section.getSectionLocationCode());
            m_locationDesc.setText(section.getSectionLocation());
        }
    }

    /**
     * Rebuilds the calendar first, because both view updates call setupCalendarPanelView, which
     * marks dates on m_StripCalendarPanel. bLocally true keeps the in-memory session list; false
     * reloads it.
     */
    private void updateAllViews(boolean bLocally)
    {
        packCalendarPanel();

        if (bLocally)
            updateViewLocally(null);
        else
            updateView();

        updateTitle(getSectionRecord());
        updateFields(true);
    }

    /**
     * Does not reload data; it only re-marks the calendar from the current rows and, when given an
     * occurrence, selects its row.
     */
    private void updateViewLocally(final EventOccurrence o)
    {
        SectionRecord section = getSectionRecord();
        if (section == null)
            return;

        setupCalendarPanelView();

        if (o != null)
        {
            // Selection is deferred until pending table events are processed. findRow uses a
            // binary search, so it relies on m_dataList being sorted and yields -1 when the
            // occurrence is not in the list.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    int index = m_TableModel.findRow(o);
                    m_Table.selectTableIndexMakeVisible(index, index);
                }
            });
        }
    }

    protected void updateView()
    {
        updateView(null);
    }

    /**
     * Replaces the table contents with a freshly loaded list and optionally selects one occurrence
     * afterwards.
     */
    protected void updateView(final EventOccurrence o)
    {
        SectionRecord section = getSectionRecord();
        if (section == null)
            return;

        List sessionList;
        // A record not yet saved has no sessions on the server, so its list comes from its own
        // session fields; a saved record is queried by record ID.
        if (RecordUtils.isNewRecord(section))
            sessionList = MilProgUtil.getEventList(section.getSessionFields());
        else
            sessionList = MilProgRegProtocol.getSessions(section.getRecordID());

        m_TableModel.setData(sessionList);
        setupCalendarPanelView();

        if (o != null)
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    int index = m_TableModel.findRow(o);
                    m_Table.selectTableIndexMakeVisible(index, index);
                }
            });
        }
    }

    /**
     * Manage Attendance depends on the selection only, so it is updated in both modes. Outside
     * edit mode the three session actions are forced off regardless of their own rules.
     */
    protected void updateActions()
    {
        getManageAttendanceAction().updateEnabled();
        if (m_bAllowEdit)
        {
            getAddSessionAction().updateEnabled();
            getModifySessionAction().updateEnabled();
            getCancelSessionAction().updateEnabled();

            if (m_SaveSectionRecordAction != null)
                m_SaveSectionRecordAction.updateEnabled();
        }
        else
        {
            m_AddSessionActn.setEnabled(false);
            m_ModifyActn.setEnabled(false);
            m_CancelSessionActn.setEnabled(false);
        }
    }

    /**
     * Clears the previous marks before setting new ones, so dates of removed sessions disappear
     * from the strip.
     */
    private void setupCalendarPanelView()
    {
        m_StripCalendarPanel.clearEventDates();
        m_StripCalendarPanel.setEventDates(m_TableModel.getDateList());
    }

    /**
     * Anything other than a SectionRecord gives the plain title. For a section with three session
     * fields the title carries the count 3.
     */
    protected void updateTitle(Object o)
    {
        String title = null;
        if ((o != null) && (o instanceof SectionRecord))
        {
            int nSessionCount = ((SectionRecord)o).getSessionFields().size();
            title = m_String.format("Sessions ( %0 )",
                    new Integer(nSessionCount));
        }
        else
        {
            title = m_String.getString("Sessions");
        }
        setSierraTabTitle(title);
    }

    /**
     * These getters create each action once and reuse it, so the buttons and updateActions refer
     * to the same instance.
     */
    private PRAction getManageAttendanceAction()
    {
        if (m_ManageAttendanceActn == null)
            m_ManageAttendanceActn = new ManageAttendanceAction();

        return m_ManageAttendanceActn;
    }

    private PRAction getAddSessionAction()
    {
        if (m_AddSessionActn == null)
            m_AddSessionActn = new AddSessionAction();

        return m_AddSessionActn;
    }

    private PRAction getModifySessionAction()
    {
        if (m_ModifyActn == null)
            m_ModifyActn = new ModifySessionAction();

        return m_ModifyActn;
    }

    private PRAction getCancelSessionAction()
    {
        if (m_CancelSessionActn == null)
            m_CancelSessionActn = new CancelSessionAction();

        return m_CancelSessionActn;
    }

    /**
     * Called lazily by enter() or setAllowEdit() when the tab has no children yet.
     * createFieldPanel dereferences the section record, so a section must be present by then.
     */
    private void initialize()
    {
        m_TableModel = new RegSessionModel();
        m_Table = new BasicTable(m_TableModel);
        m_Table.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer(true));
        m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.setRowHeightResizable(false);
        m_Table.getTableHeader().setReorderingAllowed(false);
        m_Table.addMouseListener(this);
        // Enter on the table runs a separate ModifySessionAction instance; modifySession checks
        // the section and the single-row rule itself.
        m_Table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "EditPRSessionTableEntry");
        m_Table.getActionMap().put("EditPRSessionTableEntry", new ModifySessionAction());
        // Registered after the Boolean and Number renderers, so only columns of class Object
        // (date, time, conflict) use SessionCellRenderer.
        m_Table.setDefaultRenderer(Object.class, new SessionCellRenderer());

        setLayout(new BorderLayout());

        JPanel p = new JPanel(new iiiflowlayout(1));

        m_editToggleBtn = computil.getJButton("&Edit");
        m_editToggleBtn.addActionListener(this);
        // In a read-only application context the Edit button is disabled, so edit mode cannot be
        // entered from here.
        m_editToggleBtn.setEnabled(!AppContext.getAppContext().isReadOnly());
        p.add(m_editToggleBtn);
        m_addSessionBtn = computil.getJButton("A&dd Sessions");
        m_addSessionBtn.setAction(getAddSessionAction());
        p.add(m_addSessionBtn);
        m_modifySessionBtn = computil.getJButton("&Modify Session");
        m_modifySessionBtn.setAction(getModifySessionAction());
        p.add(m_modifySessionBtn);
        m_cancelSessionBtn = computil.getJButton("&Cancel Sessions");
        m_cancelSessionBtn.setAction(getCancelSessionAction());
        p.add(m_cancelSessionBtn);

        // The attendance button is added only when this EO boolean setting is on; it defaults to
        // false.
        if (EOFactory.getEOBoolean("dp2009_prattendance", false))
        {
            m_manageAttendanceBtn = computil.getJButton("Mana&ge Attendance");
            m_manageAttendanceBtn.setAction(getManageAttendanceAction());
            p.add(m_manageAttendanceBtn);
        }

        JLabel readOnlyLabel = computil.getJLabel("View Only Mode");
        readOnlyLabel.setFont(readOnlyLabel.getFont().deriveFont(Font.BOLD, 18f));
        readOnlyLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 2));

        // Both cards share the NORTH slot; setVisible picks which one shows.
        m_CardPanel.add(readOnlyLabel, VIEW_ONLY);
        m_CardPanel.add(p, REGULAR);

        add(m_CardPanel, BorderLayout.NORTH);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createFieldPanel(), BorderLayout.NORTH);
        mainPanel.add(new JScrollPane(m_Table), BorderLayout.CENTER);
        // An empty panel fills the EAST slot until packCalendarPanel adds the strip calendar's
        // scroll pane there.
        mainPanel.add(new JPanel(), BorderLayout.EAST);

        add(mainPanel, BorderLayout.CENTER);
    }

    private JPanel createFieldPanel()
    {
        // initialize the location field
        m_locationBtn = computil.getJButton(getSectionRecord().getSectionLocationCode());
        m_locationDesc = new JLabel(getSectionRecord().getSectionLocation());
        m_locationBtn.addActionListener(this);
        // Widens the location button by 6 pixels and makes it 2 pixels taller than the summary
        // field so it lines up with the next row.
        m_locationBtn.setPreferredSize(new Dimension(
            m_locationBtn.getPreferredSize().width + 6,
            m_SessionSummaryField.getPreferredSize().height + 2));

        JPanel fieldPanel = new JPanel(new GridBagLayout());  
        fieldPanel.add(computil.getJLabel("Location:"),
                new GridBagConstraints(0, 0, 1, 1, 0, 0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE
                ,new Insets(5, 15, 1, 0), 0, 0));
        fieldPanel.add(m_locationBtn,
            new GridBagConstraints(1, 0, 1, 1, 0, 0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE
            ,new Insets(5, 5, 1, 0), 0, 0));
        fieldPanel.add(m_locationDesc,
            new GridBagConstraints(2, 0, 1, 1, 0, 0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE
            ,new Insets(5, 10, 1, 15), 0, 0));
        // The summary label spans grid columns 0 and 1 so that the field starts in column 2, under
        // the location description.
        fieldPanel.add(computil.getJLabel("Session Summary:"),
            new GridBagConstraints(0, 1, 2, 1, 0, 0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE
            ,new Insets(5, 15, 10, 0), 0, 0));
        // Only this field has a horizontal weight (1.0), so it takes all extra width while the
        // other cells keep their preferred size.
        fieldPanel.add(m_SessionSummaryField,
            new GridBagConstraints(2, 1, 5, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            ,new Insets(5, 0, 10, 0), 0, 0));

        return fieldPanel;
    }

    public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);
        setupAllowEditActions();
    }

    /**
     * Runs both on setup and on every edit-mode change, so the Save action follows m_bAllowEdit.
     */
    public void setupAllowEditActions()
    {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

        String roomCalEO = MilProgUtil.getRoomCalendarEOValue();
        // The room calendar action is offered only when the EO value holds a non-empty URL; the
        // same value is opened in ViewRoomCalendarAction.
        if ((roomCalEO != null) && (roomCalEO.length() > 0))
        {
            if (m_ViewRoomCalendarAction == null)
            {
                m_ViewRoomCalendarAction = new ViewRoomCalendarAction();
            }

            actionMgr.add(iiiactionmanager.GO_MENU, m_ViewRoomCalendarAction, true);
        }

        if (m_bAllowEdit)
        {
            if (m_SaveSectionRecordAction == null)
            {
                m_SaveSectionRecordAction = new SaveSectionRecordAction();
            }

            actionMgr.add(iiiactionmanager.FILE_MENU,
                    m_SaveSectionRecordAction, true);
        }
        else
        {
            // Leaving edit mode removes Save from the menu and drops the instance, so the next
            // edit session creates a new one.
            if (m_SaveSectionRecordAction != null)
            {
                System.out.println("PRSessionTab:removeActions()");
                actionMgr.remove(m_SaveSectionRecordAction);
                m_SaveSectionRecordAction = null;
            }
        }
    }

    /**
     * Tolerates a null manager. Fields are cleared so later setup calls register new action
     * instances.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        if (actionMgr == null)
            return;

        if (m_ViewRoomCalendarAction != null)
        {
            actionMgr.remove(m_ViewRoomCalendarAction);
            m_ViewRoomCalendarAction = null;
        }

        if (m_SaveSectionRecordAction != null)
        {
            System.out.println("PRSessionTab:removeActions()");
            actionMgr.remove(m_SaveSectionRecordAction);
            m_SaveSectionRecordAction = null;
        }
    }

    /**
     * The first visit builds the UI. A new record hides the Edit toggle and always reloads from
     * its own fields. For a saved record that is locked with unsaved changes, the local table is
     * kept and only its conflicts are rechecked; otherwise an unlocked record forces view mode and
     * the list is reloaded.
     */
    public boolean enter()
    {
        if (getComponentCount() == 0)
        {
            initialize();
        }

        // A stale record is reloaded before any view reads from it.
        if (isSectionStale())
        {
            getSectionRecord().load(true);
        }

        if (RecordUtils.isNewRecord(getSectionRecord()))
        {
            m_editToggleBtn.setVisible(false);

            updateAllViews(false);
            checkRoomConflict4LocationChange();
        }
        else
        {
            setVisible(true);
            m_editToggleBtn.setVisible(true);
            // Conflicts are rechecked before the local refresh so the conflict column reflects the
            // current room for the pending edits.
            if (getSectionRecord().isLocked() && getSectionRecord().hasBeenChanged())
            {
                // get the status of the unsaved changes
                // user do not get an option to save them.
                checkRoomConflict4LocationChange();
                updateAllViews(true);
            }
            else
            {
                // A record that is no longer locked cannot stay in edit mode, so the flag is
                // cleared and setupAllowEdit frees, unloads and reloads the record.
                if (!getSectionRecord().isLocked())
                {
                    m_bAllowEdit = false;
                    setupAllowEdit();
                }

                updateAllViews(false);
            }
        }

        return true;
    }

    /**
     * Removes the summary listener so edits made while the tab is hidden do not reach the record.
     */
    public boolean exit()
    {
        removeActions(iiiactionmanager.getManager(this));
        m_SessionSummaryField.getDocument().removeDocumentListener(m_SessionSummaryChangeListener);

        return true;
    }

    /**
     * Every visibility change re-reads the per-tab edit permission from the ILS model; the
     * calendar may be null before the first packCalendarPanel call, hence the checks.
     */
    public void setVisible(boolean b)
    {
        m_bViewOnly = !getILSModel().isAllowEditTab(tabpanel.MANAGE_SESSIONS);
        if (m_bViewOnly)
        {
            m_CardPanel.showCard(VIEW_ONLY);
            if (m_StripCalendarPanel != null)
                m_StripCalendarPanel.setEnabled(false);
        }
        else
        {
            m_CardPanel.showCard(REGULAR);
            if (m_StripCalendarPanel != null)
                m_StripCalendarPanel.setEnabled(true);
        }
        super.setVisible(b);
    }

    public tabpanel.Name getTabName()
    {
        return tabpanel.MANAGE_SESSIONS;
    }

    /**
     * Ignores intermediate drag events, then refreshes action states and moves the calendar to the
     * date of the lowest selected row.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        boolean selected = !lsm.isSelectionEmpty();

        updateActions();

        // reflect the selection change to the drop down calendar panel
        if (selected)
        {
            m_StripCalendarPanel.setSelectedDate(m_TableModel.getStartTime(lsm.getMinSelectionIndex()));
        }
    }

    /**
     * Used by the Modify rule, so sessions that started more than 24 hours ago cannot be modified.
     */
    private boolean isSessionStartTimeInPast(int index)
    {
        Calendar cal = m_TableModel.getStartTime(index);
        return isTimeInPast(cal);
    }

    /**
     * Works on a clone so the caller's Calendar is not shifted. A time counts as past only once
     * the current time is more than 24 hours after it: for a start of 10:00 on the 5th, 09:00 on
     * the 6th is not past and 11:00 on the 6th is.
     */
    private static boolean isTimeInPast(Calendar cal)
    {
        cal = (Calendar)cal.clone();
        cal.add(Calendar.HOUR, 24);

        // The current time is taken from milstdprotocol rather than the local clock; the value is
        // treated as seconds and scaled to milliseconds.
        long timestamp = milstdprotocol.getUnixTimestamp() * 1000L;
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(timestamp);

        return currentTime.after(cal);
    }

    /**
     * bFromCalendar is true when the call comes from a calendar double-click, which seeds the
     * dialog with the selected date.
     */
    private void addSession(boolean bFromCalendar)
    {
        MilDenseTimestamp tstamp = null;
        int duration = 0;
        PRAddSessionPanel addSessionPanel = new PRAddSessionPanel(
                getSectionRecord(), true);

        if (bFromCalendar)
        {
            Calendar cal = m_StripCalendarPanel.getSelectedDate();
            // A calendar date is judged at noon, so with the 24-hour rule a date on the 5th is
            // rejected only after 12:00 on the 6th. The add is then dropped without a message.
            cal.set(Calendar.HOUR_OF_DAY, 12);

            if (isTimeInPast(cal))
            {
                return;
            }

            addSessionPanel.setFirstStart(new MilDenseTimestamp(
                    m_StripCalendarPanel.getSelectedDate()));
        }

        // The dialog performs the insertion itself; this method only refreshes the table, title,
        // selection, actions and summary when it returns true.
        if (addSessionPanel.showAndAddSessions(getSectionRecord(), this, "Add Session"))
        {
            tstamp = addSessionPanel.getStartingDateTime();
            duration = addSessionPanel.getDurationMinutes();

            // Selects the occurrence built from the dialog's first start and duration after the
            // refresh.
            m_TableModel.fireTableDataChanged();
            updateTitle(getSectionRecord());

            // without checking conflict
            updateViewLocally(new EventOccurrence(tstamp, duration));
            updateActions();
            updateFields(false);
        }
    }

    /**
     * Inserts one occurrence per timestamp, all with the same duration, then overwrites the
     * section's session fields from the whole sorted list so the record and table stay in step.
     */
    protected void addSessionFromDialog(Vector vTimeStamps, int duration)
    {
        SectionRecord section = getSectionRecord();
        if (section == null)
            return;

        m_TableModel.insertOccurrence(vTimeStamps, duration);
        section.resetSessionFields(m_TableModel.m_dataList);
    }

    /**
     * Cancels every selected row, including non-contiguous selections, and keeps the rows whose
     * cancellation fails.
     */
    private void cancelSessions()
    {
        ListSelectionModel selectionModel = m_Table.getSelectionModel();
        if (selectionModel.isSelectionEmpty())
            return;

        boolean hasChanges = false;
        SectionRecord section = getSectionRecord();
        int firstRow = selectionModel.getMinSelectionIndex();
        int lastRow = selectionModel.getMaxSelectionIndex();

        // lets go from bottom up, so we don't have to adjust row
        // number when we have to remove multple sessions.
        for (int i = lastRow; i >= firstRow; i--)
        {
            // Rows between the min and max index may be unselected, so each index is tested.
            if (selectionModel.isSelectedIndex(i))
            {
                // The section is changed first and the row is removed only on success, so a failed
                // row stays visible and the warning shows its 1-based number (row index 3 gives
                // session 4).
                boolean bOK = MilProgUtil.cancelOneSessionLocally(section,
                        m_TableModel.getOccurrence(i));
                if (bOK)
                {
                    hasChanges = true;
                    m_TableModel.removeOccurrence(i);
                }
                else
                {
                    milmsgbox.doWarning(this,
                            m_String.getString("Cancel Session Failed"),
                            m_String.getString(String.format("Failed to cancel session %d", i + 1)));
                }
            }
        }

        if (hasChanges)
        {
            // The whole table is reported as changed, since the removed rows need not be
            // contiguous.
            m_TableModel.fireTableDataChanged();
            updateTitle(getSectionRecord());
            updateFields(false);
            updateViewLocally(null);
            updateActions();
        }
    }

    /**
     * Works on exactly one selected row; any other count does nothing.
     */
    public void modifySession()
    {
        SectionRecord section = getSectionRecord();
        if (section == null)
            return;

        int[] rows = m_Table.getSelectedRows();
        if (rows.length != 1)
            return;

        PRAddSessionPanel addSessionPanel = new PRAddSessionPanel(
                section, false);

        EventOccurrence occurrence = m_TableModel.getOccurrence(rows[0]);
        addSessionPanel.setFirstStart(occurrence.getStartTime());
        addSessionPanel.setDurationMinutes(occurrence.getDuration());

        // The new occurrence is built before the list changes so it can be selected afterwards.
        if (addSessionPanel.showAndValidate(addSessionPanel, section, "Modify Session"))
        {
            MilDenseTimestamp tstamp = addSessionPanel.getStartingDateTime();
            int duration = addSessionPanel.getDurationMinutes();
            EventOccurrence newOccurrence = new EventOccurrence(tstamp, duration);

            // remove original occurrence
            m_TableModel.removeOccurrence(rows[0]);
            // insert new occurrence
            Vector vTimeStamp = new Vector(1);
            // Removing and re-inserting keeps the list sorted and reruns the conflict check when
            // the start time or duration changes.
            vTimeStamp.add(tstamp);
            m_TableModel.insertOccurrence(vTimeStamp, duration);
            // The section's session fields are rebuilt from the full list, in the same way as
            // addSessionFromDialog.
            section.resetSessionFields(m_TableModel.m_dataList);

            m_TableModel.fireTableDataChanged();
            updateViewLocally(newOccurrence);
            updateFields(false);
        }
    }

    /**
     * sessionNum is 1-based: the action passes the selected row index plus one.
     */
    private void manageAttendance(int sessionNum)
    {
        SectionRecord section = getSectionRecord();
        ProgramRecord program = getProgramRecord();

        if( (program == null) || (section == null )){
            return;
        }

        PRAttendanceManagePanel attendMng = new PRAttendanceManagePanel(program, section, sessionNum);
        attendMng.startPanel();
        attendMng.prompt(this);
    }

    /**
     * Returns false only when room-conflict detection is on, a conflict remains and the
     * room-conflict EO value is set; a missing section counts as success. On success it always
     * leaves edit mode.
     */
    public boolean SaveSectionRecord()
    {
        SectionRecord section = getSectionRecord();
        if (section == null)
        {
            return true;
        }

        // Computed before the save event, since saving turns the record into a saved one.
        boolean isSavingNewRecord = RecordUtils.isNewRecord(section);
        if (isSavingNewRecord)
        {
            if (MilProgUtil.isDetectRoomConflict(section))
            {
                boolean hasConflict = hasRoomConflict();
                boolean eoValue = MilProgUtil.getRoomConflictEOValue();
                if (hasConflict && eoValue)
                {
                    return false;
                }
            }

            // New records are saved by firing SAVE_NEWRECS to the record listeners rather than by
            // section.update().
            fireRecordEvent(new recordevent(this, recordevent.SAVE_NEWRECS));
        }

        // If the record is still new afterwards, the save did not complete and the Edit toggle
        // stays hidden.
        if (isSavingNewRecord)
        {
            if (!RecordUtils.isNewRecord(section))
                m_editToggleBtn.setVisible(true);
        }
        else if (!section.hasBeenChanged())
        {
            // An unchanged saved record only needs its lock released.
            if (section.isLocked())
            {
                RecordUtils.freeRecord(section);
            }
        }
        else
        {
            // The conflict check runs before update(), so a blocked save leaves the record unsaved
            // and still in edit mode.
            if (MilProgUtil.isDetectRoomConflict(section))
            {
                // for existed section, check room conflict before updating.
                boolean hasConflict = hasRoomConflict();
                boolean eoValue = MilProgUtil.getRoomConflictEOValue();
                if (hasConflict && eoValue)
                {
                    return false;
                }
            }

            section.update();
            RecordUtils.freeRecord(section);
        }

        // setupAllowEdit then takes the view-mode path, marking the record unbusy, freeing,
        // unloading and reloading it.
        m_bAllowEdit = false;

        if (!isSavingNewRecord)
        {
            m_SessionSummaryField.getDocument().removeDocumentListener(m_SessionSummaryChangeListener);
        }

        if (m_SaveSectionRecordAction != null)
        {
            m_SaveSectionRecordAction.setEnabled(false);
        }

        setupAllowEdit();

        return true;
    }

    /**
     * Returns true at the first row whose conflict survives filtering, after showing a warning;
     * conflicts caused only by the section's own reservation are cleared on the occurrence.
     */
    private boolean hasRoomConflict()
    {
        int rows = m_Table.getRowCount();
        for (int i=0; i<rows; i++)
        {
            EventOccurrence occ = m_TableModel.getOccurrence(i);
            String conflict = occ.getConflict();
            if (conflict != null)
            {
                // the session is in conflict. Check whether it's because of
                // its own reservation.
                conflict = MilProgUtil.filterConflictStr(getSectionRecord(), conflict);
                if (conflict == null)
                {
                    // update the conflict
                    occ.setConflict(conflict);
                }
            }

            if (conflict != null)
            {
                MilProgUtil.showConflictWarning(this, true, occ.getConflict());
                return true;
            }
        }
        return false;
    }

    /**
     * Rechecks every row against the section's current room, then repaints the whole table so the
     * conflict column shows the new results.
     */
    private void checkRoomConflict4LocationChange()
    {
        SectionRecord sectionRec = getSectionRecord();
        if (sectionRec == null)
            return;

        if (!MilProgUtil.isDetectRoomConflict(sectionRec))
            return;

        int rows = m_Table.getRowCount();
        for (int i=0; i<rows; i++)
        {
            EventOccurrence occ = m_TableModel.getOccurrence(i);
            checkRoomConflictForSession(occ);
        }

        m_TableModel.fireTableDataChanged();
    }

    /**
     * Stores the filtered conflict on the occurrence and returns true when it is non-empty.
     */
    private boolean checkRoomConflictForSession(EventOccurrence occ)
    {
        String locCode = getSectionRecord().getRoom();
        // An empty room code or "none" (any case, surrounding spaces ignored) means no room, so
        // there can be no conflict.
        if ((locCode == null) || (locCode.length() == 0) ||

             // 'none' is the code for non-room
             (locCode.trim().compareToIgnoreCase("none") == 0))
        {
            occ.setConflict(null);
            return false;
        }

        // The server is asked once per session with the room code, the start time as a string and
        // the duration.
        String conflictStr =
            MilProgRegProtocol.checkRoomConflict(locCode,
                occ.getStartTime().toString(),
                occ.getDuration());

        // perform conflict filter
        conflictStr =
            MilProgUtil.filterConflictStr(getSectionRecord(), conflictStr);

        occ.setConflict(conflictStr);

        if ((conflictStr != null) && (conflictStr.length() > 0))
            return true;

        return false;
    }

    /**
     * Builds a new strip calendar for the section's location code starting today; callers must
     * re-mark session dates afterwards because the new strip has none.
     */
    private void packCalendarPanel()
    {
        SectionRecord section = getSectionRecord();
        if (section == null)
            return;

        String location = section.getSectionLocationCode();

        // calendar starts from today
        Calendar startDate = Calendar.getInstance();

        // Detaches from the old strip so its events no longer reach actionPerformed.
        if (m_StripCalendarPanel != null)
        {
            m_StripCalendarPanel.removeActionListener(this);
        }

        m_StripCalendarPanel =
            new StripCalendarPanel(location, startDate, true);
        m_StripCalendarPanel.addActionListener(this);

        m_StripCalendarPanel.setSelectedDate(startDate);

        // The old scroll pane is removed before the new one is added, so only one calendar
        // occupies the EAST slot.
        if (m_scrollPanel != null)
            mainPanel.remove(m_scrollPanel);

		m_scrollPanel = new JScrollPane(m_StripCalendarPanel);
        mainPanel.add(m_scrollPanel, BorderLayout.EAST);
    }

    /**
     * Matches by start date only; when no session falls on the selected date the table selection
     * is left unchanged.
     */
    private void goToSelectedDate()
    {
        int index = m_TableModel.findRowByStartingDate(m_StripCalendarPanel.getSelectedDate());
        // Setting the selection fires valueChanged, which refreshes actions and syncs the
        // calendar's selected date.
        if (index >= 0)
        {
            m_Table.getSelectionModel().setSelectionInterval(index, index);
        }
    }

    /**
     * Dispatches by source; calendar clicks are deferred with invokeLater so the calendar finishes
     * handling its own click first.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_StripCalendarPanel)
        {
            // A single click selects a date, a double click adds a session on the selected date
            if (e.getID() == StripCalendarPanel.SINGLE_CLICK_ACTION)
            {
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        goToSelectedDate();
                    }
                };
                SwingUtilities.invokeLater(r);
            }
            else if (e.getID() == StripCalendarPanel.DOUBLE_CLICK_ACTION)
            {
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        // A null event makes AddSessionAction call addSession with bFromCalendar
                        // true.
                        m_AddSessionActn.actionPerformed(null);
                    }
                };
                SwingUtilities.invokeLater(r);
            }
        }
        else if (e.getSource() == m_editToggleBtn)
        {
            doToggleEdit();
        }
        else if (e.getSource() == m_SessionSummaryField)
        {
            // Enter in the summary field commits the text only while editable, then moves focus to
            // the table.
            if (m_SessionSummaryField.isEditable())
            {
                getSectionRecord().setSessionSummary(m_SessionSummaryField.getText());
                updateActions();
                m_Table.requestFocus();
            }
        }
        else if (e.getSource() == m_locationBtn)
        {
            doChangeLocation();   // perform the location change event
        }
    }

    /**
     * A null result from the dialog means it was cancelled. Choosing the same code changes
     * nothing.
     */
    private void doChangeLocation()
    {
        String oldLocCode = m_locationBtn.getText();
        String[] newLocation = showLocSelection();
        if (null == newLocation)
        {   // did not change the values ... no problem
            System.out.println("Did not set a new locaiton!!");
            return;
        }
        if (oldLocCode.compareTo(newLocation[0]) != 0)
        {
            // Writes the new code into the section's field tagged "285" before the calendar is
            // rebuilt.
            FieldUtils.setContent(getSectionRecord(), "285", newLocation[0]);
            
            updateActions();
            m_locationBtn.setText(newLocation[0]);
            m_locationDesc.setText(newLocation[1]);

            // packCalendarPanel resets the strip to today with no marks, so the dates are
            // re-marked and the selected row's date is restored.
            packCalendarPanel();
            setupCalendarPanelView();

            int selectedRow = m_Table.getSelectedRow();
            if (selectedRow >= 0 && selectedRow < m_TableModel.getRowCount())
            {
                m_StripCalendarPanel.setSelectedDate(m_TableModel.getStartTime(selectedRow));
            }

            // A different room can change every session's conflict, so all rows are rechecked.
            checkRoomConflict4LocationChange();
        }
    }

    /**
     * Returns the dialog's integer result; doToggleEdit handles -1 and 0 and treats other values
     * as staying in edit mode.
     */
    private int getSaveConfirmation()
    {
        milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
        msgbox.addMessage(m_String.getString("WARNING: Record has been changed.") + "  " +
            m_String.getString("Do you want to save changes?"));
        msgbox.setInitFocusButton(0);
        Integer result = (Integer)msgbox.showDialog(this);
        return result.intValue();
    }

    /**
     * With unsaved changes, a result of -1 reloads the record, dropping the changes, and leaves
     * edit mode; 0 saves, which also leaves edit mode. Without changes the flag simply flips. The
     * summary listener is detached in each case and reattached only when edit mode turns on.
     */
    private void doToggleEdit()
    {
        if (m_bAllowEdit && getSectionRecord().hasBeenChanged())
        {
            int result = getSaveConfirmation();
            if (result == -1)
            {
                RecordUtils.reloadRecord(getSectionRecord());
                m_bAllowEdit = !m_bAllowEdit;
                setupAllowEdit();
                updateAllViews(false);
            }
            else if (result == 0)
            {
                SaveSectionRecord();
            }
            m_SessionSummaryField.getDocument().removeDocumentListener(m_SessionSummaryChangeListener);
        }
        else
        {
            m_bAllowEdit = !m_bAllowEdit;
            setupAllowEdit();

            // Entering edit mode reloads the list from the record; leaving it keeps the local
            // list, since setupAllowEdit has already reloaded the record.
            if (m_bAllowEdit)
            {
                updateAllViews(false);
            }
            else
                updateAllViews(true);

            // Removing before adding keeps the listener from being registered twice.
            m_SessionSummaryField.getDocument().removeDocumentListener(m_SessionSummaryChangeListener);
            if (m_bAllowEdit)
                m_SessionSummaryField.getDocument().addDocumentListener(m_SessionSummaryChangeListener);
        }
    }

    public boolean isAllowEdit()
    {
        return m_bAllowEdit;
    }

    /**
     * Builds the UI if needed because setupAllowEdit touches the buttons and table.
     */
    public void setAllowEdit(boolean bAllowEdit)
    {
        m_bAllowEdit = bAllowEdit;

        if (getComponentCount() == 0)
        {
            initialize();
        }

        setupAllowEdit();
    }

    /**
     * Entering edit mode requires RecordUtils.busyRecord to succeed; on failure the flag is reset
     * and the method returns before any button or action changes. Leaving edit mode releases the
     * record and reloads it from storage.
     */
    private void setupAllowEdit()
    {
        SectionRecord sectionRec = getSectionRecord();
        if (sectionRec == null)
            return;

        if (m_bAllowEdit)
        {
            if (!RecordUtils.busyRecord(sectionRec))
            {
                m_bAllowEdit = false;
                milmsgbox.doWarning(this, m_String.getString("Busy Record"),
                    m_String.getString("Section record is busy."));
                return;
            }
            computil.changeJButton(m_editToggleBtn, "E&xit Edit");
        }
        else
        {
            // Releasing happens in this order: unbusy, free, unload for this tab, then load again,
            // so the view shows the stored data.
            sectionRec.setBusyState(RecordBusyState.UNBUSY);
            RecordUtils.freeRecord(sectionRec);
            RecordUtils.unloadRecord(sectionRec, this);
            sectionRec.load(true);
            computil.changeJButton(m_editToggleBtn, "&Edit");
        }

        m_locationBtn.setEnabled(m_bAllowEdit);
        m_SessionSummaryField.setEditable(m_bAllowEdit);

        // clean up selected cells for table when switching edit mode.
        m_Table.clearSelection();
        // Clearing the selection first means the action states computed next start from an empty
        // selection.
        setupAllowEditActions();

        updateActions();
    }

    /**
     * Returns {code, description} for the chosen location, or null when the dialog ends with any
     * result other than 0.
     */
    private String[] showLocSelection()
    {
        final milmsgbox dialog = new milmsgbox("Select Location", milmsgbox.PLAIN_DIALOG);

        String sFixnum = Constants.getLocationFld(RecordType.SECTION);
        final fixcodesearchfield locPanel = new fixcodesearchfield(sFixnum);

        locPanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                String sCommand = e.getActionCommand();
                if (sCommand == null)
                    return;

                // Enter or a double-click in the list sets the dialog's value to the OK option.
                if (sCommand.equals("enterpressed") ||
                    sCommand.equals("listdoubleclicked"))
                {
                    dialog.setValue("OK");
                }
            }
        });

        // The picker offers a "none" entry and starts at the current code; immediate selection is
        // off.
        locPanel.setSortByCode(true);
        locPanel.addNone();
        locPanel.setImmediateSelection(false);
        locPanel.setText(m_locationBtn.getText());
        
        dialog.addOptButton("&OK");
        dialog.addOptButton("&Cancel");
        dialog.addObjElement(locPanel);
        dialog.setInitFocusElement(locPanel);

        Object response = dialog.showDialog(this);

        final int result = ((Integer)response).intValue();

        String[] selectedLoc = null;
        if (result == 0)
        {   // result will have the codes of the location selection
            selectedLoc = new String[2];
            selectedLoc[0] = locPanel.getCode();

            String locationFullText = locPanel.getField().getText();
            // The description drops the first six characters of the field text, so "0123456789"
            // gives "6789"; text of six characters or fewer gives an empty description.
            selectedLoc[1] = (locationFullText.length() > 6)
                ? locationFullText.substring(6)
                : "";
        }

        return selectedLoc;
    }

    /**
     * A double-click on the table modifies the session, but only when the shared Modify action is
     * enabled.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == m_Table && e.getClickCount() >= 2 && getModifySessionAction().isEnabled())
        {
            getModifySessionAction().actionPerformed(null);
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Called for every document change; a null text is stored as an empty summary.
     */
    private void updateSummaryField()
    {
        if (m_SessionSummaryField.isEnabled())
        {
            SectionRecord secRec = getSectionRecord();
            if (null != secRec)
            {
                String sumInFld = m_SessionSummaryField.getText();
                if (null == sumInFld)
                    sumInFld = "";
                
                secRec.setSessionSummary(sumInFld);
            }
        }
    }

    /**
     * CHECK, INDEX, DATE, TIME and CONFLICT are column indexes; MAX_COL sizes the header array.
     * m_dataList is kept sorted by EventOccurrence order so binary searches work.
     */
    private class RegSessionModel extends BasicTableModel
    {
        public static final int CHECK       = 0;
        public static final int INDEX       = 1;
        public static final int DATE        = 2;
        public static final int TIME        = 3;
        public static final int CONFLICT    = 4;
        public static final int MAX_COL     = 5;

        /**
         * Used only by findRowByStartingDate, so a date lookup matches any session on that day.
         */
        private final StartDateComparator m_StartDateComparator = new StartDateComparator();
        private final String RESERVED = m_String.getString("Reserved by");

        private String[]      im_Columns;
        /**
         * setData stores the given list itself, and later inserts and removals change that same
         * list.
         */
        private List          m_dataList = new ArrayList(0);

        public int findRow(EventOccurrence o)
        {
            int index = Collections.binarySearch(m_dataList, o);
            return (index >= 0) ? index : -1;
        }

        /**
         * The probe occurrence has duration 0; only its start date matters to the comparator. A
         * missing date gives -1.
         */
        public int findRowByStartingDate(Calendar date)
        {
            int index = Collections.binarySearch(
                    m_dataList,
                    new EventOccurrence(new MilDenseTimestamp(date), 0), m_StartDateComparator);

            if (index >= 0)
                return index;
            else
                return -1;
        }

        public int getActualRowCount()
        {
            return m_dataList.size();
        }

        public int getColumnCount()
        {
            // When the room-conflict EO value is off the table shows 4 columns, leaving out
            // CONFLICT.
            return MilProgUtil.getRoomConflictEOValue() ? 5 : 4;
        }

        /**
         * Column names are built once and cached.
         */
        public String getColumnName(int column)
        {
            if (im_Columns == null)
            {
                im_Columns = new String[MAX_COL];
                im_Columns[CHECK] = m_String.getString("");
                im_Columns[INDEX] = m_String.getString("#");
                im_Columns[DATE]  = m_String.getString("Date");
                im_Columns[TIME]  = m_String.getString("Time");
                im_Columns[CONFLICT] = m_String.getString("Conflicts with ");
            }
            return im_Columns[column];
        }

        public Class getColumnClass(int column)
        {
            switch (column)
            {
                case CHECK:
                    return Boolean.class;
                case INDEX:
                    return Number.class;
                default:
                    return Object.class;
            }
        }

        /**
         * CHECK and INDEX get 0.05 and every other column 0.9, so four columns weigh {0.05, 0.05,
         * 0.9, 0.9}.
         */
        public float[] getDefaultColumnWeights()
        {
            int columnCnt = getColumnCount();
            float[] weights = new float[columnCnt];
            for (int i=0; i<columnCnt; i++)
            {
                if (i == CHECK || i == INDEX)
                    weights[i] = .05f;
                else
                    weights[i] = .9f;
            }
            return weights;
        }

        /**
         * CHECK is always false and INDEX is the 1-based row number, so neither reads the
         * occurrence.
         */
        public Object getActualValueAt(int row, int column)
        {
            if (column == CHECK)
            {
                return Boolean.FALSE;
            }

            if (column == INDEX)
            {
                return new Integer(row + 1);
            }

            EventOccurrence occurrence = (EventOccurrence)m_dataList.get(row);

            if (column == DATE)
            {
                MilDenseTimestamp denseTime = occurrence.getStartTime();
                StringBuffer buf = new StringBuffer();
                buf.append( denseTime.toIIIFormat(MilProgUtil.getIIIDateFmt(), false) + ",   " );

                // The weekday name is appended after the formatted date and three spaces of
                // padding.
                switch(denseTime.toCalendar().get(Calendar.DAY_OF_WEEK))
                {
                    case Calendar.SUNDAY:
                        buf.append( m_String.getString("Sunday") );
                        break;
                    case Calendar.MONDAY:
                        buf.append( m_String.getString("Monday") );
                        break;
                    case Calendar.TUESDAY:
                        buf.append( m_String.getString("Tuesday") );
                        break;
                    case Calendar.WEDNESDAY:
                        buf.append( m_String.getString("Wednesday") );
                        break;
                    case Calendar.THURSDAY:
                        buf.append( m_String.getString("Thursday") );
                        break;
                    case Calendar.FRIDAY:
                        buf.append( m_String.getString("Friday") );
                        break;
                    case Calendar.SATURDAY:
                        buf.append( m_String.getString("Saturday") );
                        break;
                }

                return buf.toString();
            }

            if (column == TIME)
            {
                // The end is start plus duration in minutes, so a 10:00 start with 90 minutes
                // reads 10:00 - 11:30 in the field's time format.
                Calendar endTime = occurrence.getStartTime().toCalendar();
                endTime.add(Calendar.MINUTE, occurrence.getDuration());

                StringBuffer buf = new StringBuffer();
                buf.append(occurrence.getStartTime().getFormattedTimeField()).append(" - ");
                buf.append(new MilDenseTimestamp(endTime).getFormattedTimeField());
                return buf;
            }

            if (column == CONFLICT)
            {
                // Conflicts caused by the section's own reservation are filtered out and cleared
                // on the occurrence; anything left is shown as "Reserved by", an "s", the conflict
                // value and its check digit.
                String conflict = occurrence.getConflict();
                if (conflict != null)
                {
                    // the session is in conflict. Check whether it's because of
                    // its own reservation.
                    conflict = MilProgUtil.filterConflictStr(getSectionRecord(), conflict);
                    if (conflict == null)
                    {
                        // update the conflict
                        occurrence.setConflict(conflict);
                    }

                    if (conflict != null)
                    {
                        return RESERVED + " s" + conflict
                            + RecordID.getCheckDigit(conflict);
                    }
                }
            }

            return "";
        }

        /**
         * Returns one Calendar per row in row order, used to mark dates on the strip.
         */
        public List getDateList()
        {
            List list = new LinkedList();
            for (int i = 0; i < m_dataList.size(); i++)
            {
                EventOccurrence occurrence = (EventOccurrence)m_dataList.get(i);
                MilDenseTimestamp denseTime = occurrence.getStartTime();

                Calendar cal1 = denseTime.toCalendar();
                list.add(cal1);
            }

            return list;
        }

        public void setData(List list)
        {
            m_dataList = list;
            fireTableDataChanged();
        }

        public EventOccurrence getOccurrence(int rowId)
        {
            return (EventOccurrence)m_dataList.get(rowId);
        }

        /**
         * Get start time for the occurrence at the specified row index,
         * @param rowId Row index
         * @return The start time of occurrence
         */
        public Calendar getStartTime(int rowId)
        {
            EventOccurrence occurrence = (EventOccurrence)m_dataList.get(rowId);
            return occurrence.getStartTime().toCalendar();
        }

        public boolean isSortable()
        {
            return false;
        }

        public boolean isCellEditable(int row, int col)
        {
            if (col == CONFLICT)
                return true;
            else
                return false;
        }

        /**
         * Uses the occurrences' natural order; lists of 0 or 1 elements are left as they are.
         */
        private void sortDataList()
        {
            if (m_dataList.size() > 1)
                Collections.sort(m_dataList);
        }

        public void removeOccurrence(int index)
        {
            m_dataList.remove(index);
        }

        /**
         * Each timestamp gets its own occurrence with the shared duration, conflict-checked when
         * detection is on for the section; the list is sorted once after all are appended.
         */
        public void insertOccurrence(Vector vTimeStamps, int duration)
        {
            boolean bDetect = MilProgUtil.isDetectRoomConflict(getSectionRecord());

            for (int i=0; i<vTimeStamps.size(); i++)
            {
                MilDenseTimestamp timeStamp = (MilDenseTimestamp)vTimeStamps.elementAt(i);
                EventOccurrence occ = new EventOccurrence(timeStamp, duration);
                if (bDetect)
                    checkRoomConflictForSession(occ);

                m_dataList.add(occ);
            }

            sortDataList();
        }
    }

    /**
     * Orders occurrences by start date only, ignoring time and duration.
     */
    private class StartDateComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            EventOccurrence eo1 = (EventOccurrence)o1;
            EventOccurrence eo2 = (EventOccurrence)o2;
            return eo1.compareToByStartingDateOnly(eo2);
        }
    }

    /**
     * All three document callbacks do the same work: enable Save if it exists and copy the text
     * into the record.
     */
    private class SessionSummaryChangeListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e)
        {
            if (m_SaveSectionRecordAction != null)
            {
                m_SaveSectionRecordAction.setEnabled(true);
            }
            updateSummaryField();
        }

        public void insertUpdate(DocumentEvent e)
        {
            if (m_SaveSectionRecordAction != null)
            {
                m_SaveSectionRecordAction.setEnabled(true);
            }
            updateSummaryField();
        }

        public void removeUpdate(DocumentEvent e)
        {
            if (m_SaveSectionRecordAction != null)
            {
                m_SaveSectionRecordAction.setEnabled(true);
            }
            updateSummaryField();
        }
    }

    /**
     * Enabled in edit mode only.
     */
    private class AddSessionAction extends PRAction
    {
        private AddSessionAction()
        {
            super("_add_session", "A&dd Sessions");
        }

        /**
         * The enabled check guards the direct call from a calendar double-click; a null event
         * marks that path.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (m_AddSessionActn.isEnabled())
                addSession(e == null);
        }

        public void updateEnabled()
        {
            setEnabled(isAllowEdit());
        }
    }

    /**
     * Enabled for exactly one selected row and authorization 769, in view mode as well.
     */
    private class ManageAttendanceAction extends PRAction
    {
        private ManageAttendanceAction()
        {
            super("_manage_attendance", "Mana&ge Attendance");
        }

        public void actionPerformed(ActionEvent e)
        {
            if (m_ManageAttendanceActn.isEnabled())
                manageAttendance(m_Table.getSelectedRow() + 1);
        }

        public void updateEnabled()
        {
            int[] rows = m_Table.getSelectedRows();
            boolean bEnable = rows != null &&
                              rows.length == 1 &&
                              user.getCurrentUser().hasAuthorization(769);

            setEnabled(bEnable);
        }
    }

    /**
     * Enabled only with authorization 771, edit mode, exactly one selected row and a start not
     * more than 24 hours ago.
     */
    private class ModifySessionAction extends PRAction
    {
        private ModifySessionAction()
        {
            super("_modify_session", "&Modify Session");
        }

        public void actionPerformed(ActionEvent e)
        {
            modifySession();
        }

        /**
         * rows.length is tested before rows[0] is read, so the short-circuit keeps an empty
         * selection from indexing the array.
         */
        public void updateEnabled()
        {
            int[] rows = m_Table.getSelectedRows();
            boolean bEnable = user.getCurrentUser().hasAuthorization(771) &&
                              isAllowEdit() &&
                              rows.length == 1 &&
                              (!(isSessionStartTimeInPast(rows[0])));

            setEnabled(bEnable);
        }
    }

    /**
     * Needs the same authorization and edit mode, but allows several rows and past sessions.
     */
    private class CancelSessionAction extends PRAction
    {
        private CancelSessionAction()
        {
            super("_cancel_session", "&Cancel Sessions");
        }

        public void actionPerformed(ActionEvent e)
        {
            cancelSessions();
        }

        public void updateEnabled()
        {
            int[] rows = m_Table.getSelectedRows();
            boolean bEnable = user.getCurrentUser().hasAuthorization(771) &&
                              isAllowEdit() &&
                              rows.length > 0;

            setEnabled(bEnable);
        }
    }

    /**
     * Bound to Ctrl+S; it is enabled while the section record has changes.
     */
    private class SaveSectionRecordAction extends iiiaction
    {
        private SaveSectionRecordAction()
        {
            super("Save", "&Save", "Save", "Save Section", "save_changes.png");
            // default is CTRL S
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
        }

        public void actionPerformed(ActionEvent e)
        {
            SaveSectionRecord();
        }

        public void updateEnabled()
        {
            setEnabled(getSectionRecord().hasBeenChanged());
        }
    }

    /**
     * Bound to Ctrl+V; it opens the room-calendar EO value as a URL in the browser, and an
     * IOException only prints a message.
     */
    private class ViewRoomCalendarAction extends iiiaction
    {
        private ViewRoomCalendarAction()
        {
            super("WebBridge", "Room &Calendar", "Room Cal",
                "Room Calendar", "view_calendar.png");

            // default is CTRL V
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl V"));
        }

        public void actionPerformed(ActionEvent e)
        {
            String roomCalEO = MilProgUtil.getRoomCalendarEOValue();
            if ((roomCalEO != null) && (roomCalEO.length() > 0))
            {
                try
                {
                    BrowserLauncher.openURL(roomCalEO);
                }
                catch (IOException ioe)
                {
                    System.out.println("failed to show public display for room calendar");
                }
            }
        }
    }

    /**
     * Text in the conflict column is red, and a darker red when selected; other columns use the
     * table's normal or selection colors.
     */
    private class SessionCellRenderer extends SierraDefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);

            Color color = null;
            if (column == RegSessionModel.CONFLICT)
                color = Color.RED;
            else
                color = table.getForeground();

            if (isSelected)
            {
                setBackground(table.getSelectionBackground());
                if (color != null && column == RegSessionModel.CONFLICT)
                    setForeground(color.darker());
                else    // during selection on editable rendering, get as foreground
                    setForeground(table.getSelectionForeground());
            }
            else
            {
                setForeground(color);
                setBackground(table.getBackground());
            }

            return this;
        }
    }
}
