/*
 * Shows booking data in two tabs, one listing events and one listing the items of a selected
 * occurrence, and keeps both in step with the server's bookings. Booking records from
 * BookingManager are sorted and grouped by organizeBookingRecordData into three shared
 * collections: the event list, item numbers per event name, and records per occurrence key. The
 * constructor fills them, reloadPanel refreshes them on a SwingWorker behind a progress dialog,
 * and processiiievent reacts to numbered events from the two child panels by reloading, printing
 * or redisplaying. Before the event-driven reloads it compares the row count of the bookings file
 * with the count saved at the last full load, and shows a warning instead of reloading when the
 * file has shrunk.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AppContext;
import com.taltalix.DancingBearDialog;
import com.taltalix.SierraImage;
import com.taltalix.connect.envvariables;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiframe;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.md.ExceptionPresenter;
import com.taltalix.milfileprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.tabpanel;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * BookingsTabHolderPanel - Panel holding the bookings event and
 * occurrence tabs.
 */
public class BookingsTabHolderPanel extends iiipanel implements iiieventlistener {
    /**
     * Our Logger instance
     */
    private static Logger logger = Logger.getLogger(BookingsTabHolderPanel.class);

    /** Object used to get resource bundle specific strings */
    private static final milstring m_String = milstring.getInstance();

    /** Action - Print */
    public static final String ACTN_PRINT = m_String.getString("Print");
    /**
     * Localized tab titles; BOOKING_OCCURENCE also restores the occurrence tab title when case 100
     * receives an empty selection.
     */
    private static final String BOOKING_EVENT = m_String.getString("Events");
    private static final String BOOKING_OCCURENCE = m_String.getString("Occurrence");

    /**
     * The print action reads this pane's selected tab to decide which panel prints.
     */
    private iiitabbedpane m_TabPane = new iiitabbedpane();
    private BookingsEventPanel m_EventPanel = null;
    private BookingsOccurencePanel m_OccurencePanel = null;

    /**
     * Date format from envvariables, used to render the booking start in the occurrence tab title.
     */
    private String m_DateFormat = null;

    /**
     * Flat list of pairs: a representative BookingRecord for each group, followed by an Integer
     * count of the items in its occurrence. Index 2k holds a record and index 2k+1 holds its
     * count.
     */
    private Vector m_Events = new Vector();
    /**
     * Maps an event name to a Vector of Integer item record numbers. Because the key is only the
     * name, a later group with the same event name replaces an earlier one.
     */
    private Hashtable m_ItemsForEvent = new Hashtable();
    /**
     * Maps an occurrence key from generateOccurenceKey to the Vector of BookingRecords booked
     * together for that event, patron and start time.
     */
    private Hashtable m_ItemsForOccurence = new Hashtable();

    /**
     * Row count of the bookings file at the last full load. Only the constructor,
     * reloadPanel_withEventHang and PanelLoader._done update it; the reload branches of
     * processiiievent compare against it.
     */
    private int m_CurrentBookingsSize = 0;

    public BookingsTabHolderPanel()
    {
            super(new java.awt.BorderLayout());

            setName("BookingsTabHolderPanel");
            // Records must be organized before the event panel is built, because
            // BookingsEventPanel receives m_Events and m_ItemsForEvent in its constructor.
            BookingRecord[] brArray = BookingManager.getInformationForEvents();
            organizeBookingRecordData(brArray, m_Events, m_ItemsForEvent, m_ItemsForOccurence);

            m_OccurencePanel = new BookingsOccurencePanel();
            // This panel listens to both child panels, and their events arrive in processiiievent.
            m_OccurencePanel.addIIIEventListener(this);
            m_EventPanel = new BookingsEventPanel(m_Events, m_ItemsForEvent);
            m_EventPanel.init();
            m_EventPanel.addIIIEventListener(this);

            envvariables envvar = new envvariables();
            m_DateFormat = envvar.getDateFmt();
            // Baseline for the shrink check in processiiievent, taken after the first load.
            m_CurrentBookingsSize = getCurrentFileLength("bookings");
    }

    public void requestFocus()
    {
        m_EventPanel.requestFocus();
    }

    public boolean exit()
    {
        // Both child panels are exited and the result is always true, so this panel never blocks
        // leaving.
        m_OccurencePanel.exit();
        m_EventPanel.exit();
        return true;
    }

    public void startPanel()
    {
        // The tabs are built by pack before either child panel is entered.
        pack();
        m_OccurencePanel.enter();
        m_EventPanel.enter();
    }
    // Reloads the panel in the current thread, without the progress dialog.
    public void reloadPanel_withEventHang()
    {
        if (AppContext.isWebSkin()) System.out.println("AT BookingsTabHolderPanel, reloadPanel_withEventHang Begin");
        // BookingManager runs on the calling thread, so the caller waits for the load. Afterwards
        // the events tab is selected and the baseline is refreshed, as in PanelLoader._done.
        BookingRecord[] brArray = BookingManager.getInformationForEvents();
        organizeBookingRecordData(brArray, m_Events, m_ItemsForEvent, m_ItemsForOccurence);
        m_EventPanel.setEvents(m_Events, m_ItemsForEvent);
        m_TabPane.setSelectedTab(tabpanel.BOOKING_EVENT);
        m_CurrentBookingsSize = getCurrentFileLength("bookings");
        if (AppContext.isWebSkin()) System.out.println("AT BookingsTabHolderPanel, reloadPanel_withEventHang End");
    }

    // Call BookingManager.getInformationForEvents() in background.
    public void reloadPanel()
    {
        // The dialog is created before the worker so the worker can close it in _done.
        DancingBearDialog progressDlg = new DancingBearDialog(
                AppContext.getAppContext().getMainPanel(),
                new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif")),
                new String[] {"Loading events..."},
                "Loading", false);
        PanelLoader panelLoader = new PanelLoader(progressDlg);
        // In the web skin the worker goes to the AppContext executor as a Runnable; otherwise
        // SwingWorker.execute schedules it on Swing's own worker threads.
        if (AppContext.isWebSkin()) {
            AppContext.getExecutor().submit(panelLoader);
        } else {
            panelLoader.execute();
        }
        logger.info("Waiting for information for event");
        // The dialog is shown only after the worker has been started; _done closes it as its first
        // step.
        progressDlg.showDialog();
        logger.info("Done getting information for event");
    }

    /**
     * Loads booking records in doInBackground and applies them to the enclosing panel's shared
     * collections in _done.
     */
    private class PanelLoader extends SwingWorker<BookingRecord[], Object> {

        private final DancingBearDialog progressDlg;

        /**
         * Tags log lines with this worker's hash code so that separate loads can be told apart.
         */
        private final String logPrefix = "PanelLoader " + hashCode() + "> ";

        private PanelLoader(DancingBearDialog progressDlg) {
            this.progressDlg = progressDlg;
        }

        @Override
        public BookingRecord[] doInBackground() throws Exception {
            logger.info(logPrefix + "running in background");
            // Any exception thrown here is wrapped by SwingWorker and comes back as an
            // ExecutionException from get() in _done.
            return BookingManager.getInformationForEvents();
        }

        @Override
        public void done() {
            // Hands the completion work to AppContext.routeToEventQueue instead of running it
            // inline.
            AppContext.routeToEventQueue(new Runnable() {

                public void run() {
                    _done();
                }
            });
        }

        protected void _done() {
            try {
                logger.info(logPrefix + "closing progress dialog");
                // The dialog is closed first, inside the try, so it is dismissed even when loading
                // failed.
                progressDlg.closeDialog();

                BookingRecord[] records = null;
                // records stays null when the worker was cancelled, when get() fails or when it is
                // interrupted. In those cases organizeBookingRecordData throws a
                // NullPointerException at its sort, before anything is cleared, so the outer catch
                // logs it and the previous collections stay unchanged.
                if (!this.isCancelled()) {
                    try {
                        records = get(); // get results
                    } catch (ExecutionException e) {
                        logger.error(logPrefix + "Execution Exception: " + e.getMessage());
                        // Shows the underlying cause when there is one, because the
                        // ExecutionException only wraps it.
                        Throwable t = e.getCause() != null ? e.getCause() : e;
                        new ExceptionPresenter("Load failed.", t).show(BookingsTabHolderPanel.this);
                    } catch (InterruptedException e) { // ignored
                    }
                }

                organizeBookingRecordData(records, m_Events, m_ItemsForEvent, m_ItemsForOccurence);
                m_EventPanel.setEvents(m_Events, m_ItemsForEvent);
                m_TabPane.setSelectedTab(tabpanel.BOOKING_EVENT);
                m_CurrentBookingsSize = getCurrentFileLength("bookings");
                if (AppContext.isWebSkin()) System.out.println("AT BookingsTabHolderPanel, PanelLoader, done End");
                logger.info(logPrefix + "completed successfully");
            } catch (Throwable t) {
                // Any failure after the dialog has closed ends here and is only logged.
                logger.error(logPrefix + "Unexpected failure: " + t.getMessage());
            }
        }
    }

    public void pack()
    {
        // Clears the previous children so the tab pane is the only component in the center of the
        // BorderLayout.
        removeAll();

        add(m_TabPane, BorderLayout.CENTER);
        m_TabPane.addTab(BOOKING_EVENT, m_EventPanel);
        m_TabPane.addTab(BOOKING_OCCURENCE, m_OccurencePanel);
        m_TabPane.setSelectedTab(tabpanel.BOOKING_EVENT);
    }

    public void setupActions(iiiactionmanager actionMgr)
    {
        Vector order = new Vector();
        order.addElement(ACTN_PRINT);

        // The panel must already be inside an iiiframe. fr is used without a null check, so a
        // missing parent throws a NullPointerException.
        iiiframe fr = iiiframe.getIiipanelParent(this);
        fr.getToolbar().setOrder(order);
        // The same one-entry order list drives both the toolbar and the Tools menu.
        actionMgr.createMenu("&Tools", order);

        iiiaction printAction =
            new iiiaction(ACTN_PRINT, ACTN_PRINT, ACTN_PRINT, ACTN_PRINT,"print.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Prints the table of the tab that is selected when the action fires, not when
                    // the action was built.
                    if (m_TabPane.getSelectedTab() == tabpanel.BOOKING_EVENT)
                        m_EventPanel.printTable();
                    else
                        m_OccurencePanel.printTable();
                }
            };

            if (printAction != null)
                actionMgr.add("&Tools", printAction, true);
    }

    public void removeActions(iiiactionmanager actionManager)
    {
        // Removes the action by the same localized name that setupActions registered.
        actionManager.remove(ACTN_PRINT);
    }

    /**
     * Dispatches on the numeric id of events from the child panels, and ignores any id not listed.
     * Cases 102, 103 and 200 reload only when the bookings file has at least as many rows as
     * m_CurrentBookingsSize, and otherwise show the warning dialog.
     */
    public void processiiievent(iiievent e)
    {
        switch ( e.getId() ) {
            case 100:
            {
                // The data is a Hashtable of the selected booking's fields; an empty table means
                // nothing is selected.
                Hashtable h = (Hashtable) e.getData();
                if (!h.isEmpty()) {
                    String eventName = (String) h.get("sEventName");
                    Integer patRecNum = (Integer) h.get("iPatronRecNum");
                    String patName = (String) h.get("sPatronName");
                    MilDenseTimestamp start = (MilDenseTimestamp) h.get("mdtBookingFrom");
                    String from = start.toIIIFormat(m_DateFormat);

                    // Change occurrence panel title to include event name, patron name and booked from.
                    StringBuffer title = new StringBuffer(eventName);
                    title.append("/");
                    title.append(patName);
                    title.append(" ");
                    title.append(from);
                    // StringBuffer.delete clamps its end to the current length, so a 75-character
                    // title is cut to its first 60 characters.
                    if(title.length() > 60)
                    {
                        title.delete(60,1000);
                    }
                    m_TabPane.getTab(tabpanel.BOOKING_OCCURENCE).setSierraTabTitle(title.toString());

                    // Uses the same key format as organizeBookingRecordData, so the lookup finds
                    // that occurrence's records. A key with no entry passes null to setOccurence.
                    String key = generateOccurenceKey(eventName, patRecNum, start);
                    Vector items = (Vector) m_ItemsForOccurence.get(key);
                    m_OccurencePanel.setOccurence(items);
                }
                else {
                    m_OccurencePanel.setSierraTabTitle(BOOKING_OCCURENCE);
                    m_OccurencePanel.setOccurence(new Vector());
                }
                break;
            }
            case 101:
            {
                m_OccurencePanel.printSlips();
                break;
            }
            case 102:
            {
                // Reloads only when modifySelectedEvent reports true.
                if (m_OccurencePanel.modifySelectedEvent(m_EventPanel)) {
                    int newBookingsSize = getCurrentFileLength("bookings");
                    // The baseline is not updated here, so every check compares against the count
                    // from the last full load.
                    if (newBookingsSize >= m_CurrentBookingsSize) {
                        BookingRecord[] br = BookingManager.getInformationForEvents();
                        organizeBookingRecordData(br, m_Events, m_ItemsForEvent, m_ItemsForOccurence);
                        m_EventPanel.setEvents(m_Events,m_ItemsForEvent);
                    }
                    // entries were deleted from the bookings file meanwhile
                    else {
                        displayErrorDialog();
                    }
                }
                break;
            }
            case 103:
            {
                int newBookingsSize = getCurrentFileLength("bookings");
                if (newBookingsSize >= m_CurrentBookingsSize) {
                    BookingRecord[] br = BookingManager.getInformationForEvents();
                    organizeBookingRecordData(br, m_Events, m_ItemsForEvent, m_ItemsForOccurence);
                    m_EventPanel.setEvents(m_Events,m_ItemsForEvent);
                }
                else {
                    displayErrorDialog();
                }
                break;
            }
            case 104:
            {
                m_OccurencePanel.clearOccurrences();
                break;
            }
            case 200:
            {
                // Reloads the collections and shows again the occurrence named by the event data.
                // The event panel's setEvents is not called in this branch.
                int newBookingsSize = getCurrentFileLength("bookings");
                if (newBookingsSize >= m_CurrentBookingsSize) {
                    Hashtable h = (Hashtable) e.getData();
                    String eventName = (String) h.get("sEventName");
                    Integer patRecNum = (Integer) h.get("iPatronRecNum");
                    String patName = (String) h.get("sPatronName");
                    MilDenseTimestamp start = (MilDenseTimestamp) h.get("mdtBookingFrom");
                    String key = generateOccurenceKey(eventName, patRecNum, start);

                    BookingRecord[] br = BookingManager.getInformationForEvents();
                    organizeBookingRecordData(br, m_Events, m_ItemsForEvent, m_ItemsForOccurence);
                    Vector items = (Vector) m_ItemsForOccurence.get(key);
                    m_OccurencePanel.setOccurence(items);
                }
                else {
                    displayErrorDialog();
                }
                break;
            }
            case 201:
            {
                // The data is an Integer amount by which the event panel lowers its item count.
                int decrement = ((Integer) e.getData()).intValue();
                m_EventPanel.decreaseItemCount(decrement);
                break;
            }
        }
    }

    // Sorts the booking records and builds the event list and the item tables per event and occurrence.
    private void organizeBookingRecordData(BookingRecord[] br, Vector events, Hashtable itemsforevent, Hashtable itemsforoccurence)
    {
        // When set, brToSave rather than the group's first record represents the current group.
        boolean doSavedOne = false;
        boolean first = true;
        BookingRecord previousBR = null;
        // Earliest prepped-from date seen in the current group. A record that ties it or comes
        // earlier becomes the representative.
        MilDenseTimestamp earliestPrep = null;
        int numItems = 0;
        Vector eventItems = new Vector();
        Vector occItems = new Vector();
        BookingRecord brToSave = null;

        // Sorts by booking start, then by event name with null names first, then by descending
        // patron record number. Records with the same start, event and patron therefore end up
        // next to each other.
        Comparator comparator = new Comparator() {
            public int compare(Object obj1, Object obj2) {
                BookingRecord br1 = (BookingRecord)obj1;
                BookingRecord br2 = (BookingRecord)obj2;

                // compare occurrences
                int result = br1.get_mdtBookingFrom().compareTo(br2.get_mdtBookingFrom());
                if( result != 0)
                    return result;

                String eventName1 = br1.get_sEventName();
                String eventName2 = br2.get_sEventName();
                if( eventName1 == null && eventName2 == null)
                    return 0;
                if( eventName1 != null && eventName2 == null)
                    return 1;
                if( eventName1 == null && eventName2 != null)
                    return -1;

                result = eventName1.compareTo(br2.get_sEventName());
                if( result == 0)
                {
                    // order by descending patron record number.
                    result = br2.get_iPatronRecNum() - br1.get_iPatronRecNum();
                }
                return result;
            }

         };

        // Sorts the caller's array in place. A null array throws here, before the collections
        // below are cleared.
        Arrays.sort(br, comparator);

        // The collections are cleared and refilled in place, so code holding these same objects
        // sees the new contents.
        events.clear();
        itemsforevent.clear();
        itemsforoccurence.clear();

        for (int i = 0; i < br.length; i++) {
            // Records without an event name are skipped and never become a representative.
            if (br[i].get_sEventName() == null || br[i].get_sEventName().length() == 0) {
                continue;
            }
            // The first named record opens the first group. It then passes the same-group test
            // below, because it is compared with itself.
            if (first) {
                previousBR = br[i];
                earliestPrep = br[i].get_mdtPreppedFrom();
                first = false;
            }
            // A record joins the group only if its event name, patron and booking start equal
            // those of previousBR, the group's first record, which does not change within a group.
            // When the name and patron match but the start differs, the item is added to
            // eventItems before that list is stored, and it also starts the next group's list.
            if ((br[i].get_sEventName().equals(previousBR.get_sEventName())) &&
                (br[i].get_iPatronRecNum() == previousBR.get_iPatronRecNum())) {
                // same event, so add to item list
                eventItems.add(new Integer(br[i].get_iItemRecNum()));
                // if the items were booked at the same time, group them together
                // as part of the "occurrence"
                if (br[i].get_mdtBookingFrom().compareTo(previousBR.get_mdtBookingFrom()) == 0) {
                    occItems.add(br[i]);
                    numItems++;
                    // With <=, a later record that ties the earliest prep date takes over, and a
                    // null earliestPrep lets any record with a prep date win. Example: A with prep
                    // day 3, then B with prep day 2 in the same occurrence, makes B the
                    // representative.
                    if (br[i].get_mdtPreppedFrom() != null &&
                        (earliestPrep == null || br[i].get_mdtPreppedFrom().compareTo(earliestPrep) <= 0)) {
                        brToSave = br[i];
                        earliestPrep = br[i].get_mdtPreppedFrom();
                        doSavedOne = true;
                    }
                    continue;
                }
            }
            // Stores the finished group under brToSave when doSavedOne is set, otherwise under
            // previousBR, and then appends its item count to events.
            if (doSavedOne) {
                itemsforevent.put(brToSave.get_sEventName(), eventItems);
                String key = generateOccurenceKey(brToSave.get_sEventName(), brToSave.get_iPatronRecNum(), brToSave.get_mdtBookingFrom());
                itemsforoccurence.put(key, occItems);
                events.add(brToSave);
            }
            else {
                itemsforevent.put(previousBR.get_sEventName(), eventItems);
                String key = generateOccurenceKey(previousBR.get_sEventName(), previousBR.get_iPatronRecNum(), previousBR.get_mdtBookingFrom());
                itemsforoccurence.put(key, occItems);
                events.add(previousBR);
            }
            events.add(new Integer(numItems));
            // set up new ones
            previousBR = br[i];
            eventItems = new Vector();
            eventItems.add(new Integer(br[i].get_iItemRecNum()));
            occItems = new Vector();
            occItems.add(br[i]);
            numItems = 1;
            brToSave = br[i];
            earliestPrep = br[i].get_mdtPreppedFrom();
            doSavedOne = false;
        }
        // The loop stores a group only when a new one begins, so the last group is stored here.
        // previousBR is null only when no record had a name, and then all collections stay empty.
        if (doSavedOne) {
            itemsforevent.put(brToSave.get_sEventName(), eventItems);
            String key = generateOccurenceKey(brToSave.get_sEventName(), brToSave.get_iPatronRecNum(), brToSave.get_mdtBookingFrom());
            itemsforoccurence.put(key, occItems);
            events.add(brToSave);
            events.add(new Integer(numItems));
        }
        else if (previousBR != null) {
            itemsforevent.put(previousBR.get_sEventName(), eventItems);
            String key = generateOccurenceKey(previousBR.get_sEventName(), previousBR.get_iPatronRecNum(), previousBR.get_mdtBookingFrom());
            itemsforoccurence.put(key, occItems);
            events.add(previousBR);
            events.add(new Integer(numItems));
        }
    }

    /**
     * Joins the event name, the patron record number and the start timestamp's toString with no
     * separator. For event Lab and patron 5, the key is Lab5 followed by the timestamp text.
     */
    private String generateOccurenceKey(String event, int patrecnum, MilDenseTimestamp bookfrom)
    {
         StringBuffer buf = new StringBuffer(event);
         buf.append(patrecnum);
         buf.append(bookfrom.toString());
         return buf.toString();
     }

    /**
     * Counts the rows of the named server file as the size of the second element of the list from
     * getFileFromServer. A null list, or one with fewer than two elements, counts as 0.
     */
    private int getCurrentFileLength(String filename)
    {
        List filelist = milfileprotocol.getFileFromServer(filename);
        Vector listOfData = null;
        if (filelist != null && filelist.size() > 1) {
            listOfData = (Vector) filelist.get(1);
            return listOfData.size();
        }
        else {
            return 0;
        }
    }

    private void displayErrorDialog()
    {
        // Shown when the bookings file has fewer rows than at the last full load; the current data
        // is left as it is.
        milmsgbox errorbox = new milmsgbox("Error", milmsgbox.WARNING_DIALOG );
        errorbox.addMessage(m_String.getString("Entries have been deleted from the bookings file.  Changes may not take effect.  Please exit and re-enter this mode."));
        errorbox.showDialog(this);
    }
}
