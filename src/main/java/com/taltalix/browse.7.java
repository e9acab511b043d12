package com.taltalix;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.browse2.VerifyHeadingsTable;
import com.taltalix.browse2.Z39EntryPro;
import com.taltalix.browse2.Z39GroupPro;
import com.taltalix.browse2.Z39Handler;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class browse extends iiipanel implements ActionListener,
    DocumentListener, KeyListener, ListSelectionListener, WindowListener, scriptable,
    ItemListener, FocusListener, recordlistener, milprintable, iiieventlistener,
    TableModelListener {

    private static Logger logger = Logger.getLogger(browse.class); //$NON-NLS-1$

    private SearchConnection.SearchHandle m_sSearchHandle = new SearchConnection.SearchHandle();
    private BrowseMode m_CurrentMode = BrowseMode.LOCAL;

    public SierraPopComboBox m_IndexList;
    private JButton m_Search;
    private JButton m_Select;
    protected BasicBrowseTable m_Table; // table showing the results
    private JScrollPane m_Scrollpane; // scroller for the table
    public SierraSearchTextField m_Text; // top search text area
    protected BasicBrowseTableModel m_tableModel; // model for the table


    private milz39 m_milz39 = null;

    private Z39Handler m_Z39Handler = null;
    protected recordevent m_RecordEvent; // the original record event we get
    protected recordevent m_LastRecordEvent; // the last one we fire (needed
                                             // cuz of the extra events that get
                                             // fired when things change

    private String m_sSelectedString = ""; //$NON-NLS-1$

    private ILSModel m_ILSModel = new ILSModel();

    private SelectionHandler m_selectionHandler;

    private int getVisibleRows() {
        return getBottomRow() - getTopRow();
    }

    private void makeRowVisible(int row) {
        if (AppContext.isWebSkin() && m_Table instanceof VerifyHeadingsTable) {
            ((VerifyHeadingsTable) m_Table).updateRowHeights();
        }
        // Four passes in total; only the last pass's scroll is what the user ends up seeing.
        makeRowVisible(row, 4);
    }

    private void makeRowVisible(final int row, final int level) {
        if (level == 0) {
            return;
        }
        // Each pass is queued behind pending layout work. The method re-queues itself with level -
        // 1 until level reaches 0, so a changing layout gets several chances to settle.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JViewport viewport = m_Scrollpane.getViewport();
                Rectangle cell = m_Table.getCellRect(row, 0, true);

                // correct for possible inconsistency between columns (in which in
                // getCellRect, x = 0) and viewport (in which x = indentation level
                // is included).
                Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
                cell.x = cellPoint.x;
                cell.y = cellPoint.y;
                if (!viewport.getViewRect().contains(cell)) {
                    int visRows = getVisibleRows();
                    // Aim for the row to sit mid-view. Example: row 5 with 20 visible rows gives
                    // -5, so the view snaps to the top instead.
                    int topRow = row - (visRows / 2);
                    if (topRow < 0) {

                        // at the top
                        viewport.setViewPosition(new Point(0, 0));
                    } else {
                        if (AppContext.isWebSkin()) {
                            // In the web skin the row before the target is put at the top of the
                            // view, so one row of context shows above it. Row 0 has no predecessor
                            // and uses its own cell.
                            Rectangle beforeCell = cell;
                            if (row > 0) {
                                beforeCell = m_Table.getCellRect(row - 1, 0, true);
                            }
                            viewport.setViewPosition(beforeCell.getLocation());
                        } else {
                            cell = m_Table.getCellRect(row, 0, true);
                            Rectangle viewRect = viewport.getViewRect();
                            // Convert the cell to a position relative to the top of the visible
                            // area, so a negative y means the row is above the view and a y past
                            // the view height means it is below.
                            cell.setLocation(0, cell.y - viewRect.y); // gives the
                                                                      // cell's
                                                                      // location
                                                                      // within the
                                                                      // view
                            int centerY = (viewRect.height - cell.height) / 2;
                            // When the row is above the centre line, the offset must point upward.
                            // Example: a cell at -60 becomes -250, so scrolling up brings the
                            // rectangle to the top and leaves the cell 190 pixels down.
                            if (cell.y < centerY) {
                                centerY = -centerY;
                            }
                            cell.translate(0, centerY);
                            viewport.scrollRectToVisible(cell);
                        }
                    }
                }

                // repeat, since the layout may still change after scrolling
                cell = m_Table.getCellRect(row, 0, true);
                makeRowVisible(row, level - 1);
            }
        });
    }

    private void handleZ39Selection(int row) {
        String server_name = "";
        String database_name = "";
        String sRectype = "b";
        // INNAUTH changes which databases getSelectedDBs reports for the title.
        boolean innauthMode = m_CurrentMode == BrowseMode.INNAUTH;

        // get the record from the remote server
        Vector v;

        indexelement elem = m_tableModel.getEntry(row);
        // Only Z39 rows carry a remote record. Any other element leaves the title and the events
        // untouched.
        if (!(elem instanceof Z39EntryPro)) {
            return; // unless it is a Z39EntryPro
        }

        // In the compact model a group row stands for a cached entry. The status bar is refreshed
        // because caching can change what it reports.
        if (elem instanceof Z39GroupPro && m_tableModel instanceof CompactBrowseTableModel) {
            elem = ((CompactBrowseTableModel) m_tableModel).cacheAndGetEntry(row);
            updateStatusBar();
        }

        if (elem instanceof indexentry) {
            setBarcodeSelected(elem);
            String recnum = elem.getRecnum();
            if (recnum == null) {
                return;
            }

            StringBuffer sB = new StringBuffer();
            v = m_milz39.getz39record(recnum, sB);
            indexentry ie = (indexentry) elem;
            // par/db names go on the title bar only when not in multi-window mode;
            // in multi-window mode they are stored as record properties instead
            if (!MultiWinOptions.isMultiMode()) {
                if (ie.getServerName() != null && ie.getServerName().length() > 0) {
                    server_name = " \u00b7 " + ie.getServerName(); //$NON-NLS-1$
                    if (ie.getDatabaseName() != null && ie.getDatabaseName().length() > 0) {
                        database_name = " \u00b7 " + ie.getDatabaseName(); //$NON-NLS-1$
                    }
                }
            }
            StringBuffer titleBuf = new StringBuffer();
            titleBuf.append(m_milz39.getSelectedDBs(innauthMode));
            // Server and database are shown only when more than one database is selected.
            if (m_milz39.getSelectedDBCount() > 1) {
                titleBuf.append(server_name);
                titleBuf.append(database_name);
            }
            setTitle1(titleBuf.toString());

            // The record type is the single character right after the first "@record_id=" field.
            // "a" makes an authority record; anything else, including no such field (default "b"),
            // makes a bib record.
            String sTarget = "@record_id="; //$NON-NLS-1$
            for (int i = 0; i < v.size(); i++) {
                if (((String) v.elementAt(i)).startsWith(sTarget)) {
                    sRectype = ((String) v.elementAt(i)).substring(sTarget.length(),
                        sTarget.length() + 1);
                    break;
                }
            }

            WorkRec rec;
            if (sRectype.equals("a")) { //$NON-NLS-1$
                rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, v,
                    WorkRec.Op.READ);
            } else {
                rec = RecordUtils.getWorkRec(this, RecordType.BIB, v, WorkRec.Op.READ);
            }
            Boolean remote_mode = new Boolean(m_CurrentMode == BrowseMode.REMOTE);
            Boolean uptype = new Boolean(ie.isUpdateTypeOCLC());
            Boolean innauth_mode = new Boolean(innauthMode);
            rec.getDocument().putProperty("remote_mode", remote_mode); //$NON-NLS-1$
            rec.getDocument().putProperty("z39recnum", recnum); //$NON-NLS-1$
            rec.getDocument().putProperty("update_type", uptype); //$NON-NLS-1$
            rec.getDocument().putProperty("innauth_mode", innauth_mode); //$NON-NLS-1$
            // sB holds whatever getz39record left in it, and is stored as the suffix.
            rec.getDocument().putProperty("z39suffix", sB.toString()); //$NON-NLS-1$

            // In multi-window mode the names are stored without the separator. database_name stays
            // empty unless a server name is set.
            if (MultiWinOptions.isMultiMode()) {
                if (ie.getServerName() != null && ie.getServerName().length() > 0) {
                    server_name = ie.getServerName();
                    if (ie.getDatabaseName() != null && ie.getDatabaseName().length() > 0) {
                        database_name = ie.getDatabaseName();
                    }
                }
                rec.getDocument().putProperty("server_name", server_name); //$NON-NLS-1$
                rec.getDocument().putProperty("database_name", database_name); //$NON-NLS-1$
            }

            m_Select.setEnabled(true);

            fireRecordEvent(new recordevent(this, 3, rec));

            return;
        } else if (elem instanceof indexgroup) {
            indexgroup group = (indexgroup) elem;
            m_sSelectedString = "" + elem; //$NON-NLS-1$
            // check to see if it is a single element
            if (group.getEntries() == 1) {
                indexentry e = null;
                // find the record number of the single entry
                String recnum = group.getRecnum();
                if (recnum == null) {
                    // The group number is passed less one. Element 1 of the returned info is used
                    // as the record number.
                    v = m_milz39.getEntryInfo(group.m_nGroupNum - 1);
                    recnum = (String) v.elementAt(1);
                }
                setBarcodeSelected(elem);

                // get the record from the remote server
                StringBuffer sB = new StringBuffer();
                v = m_milz39.getz39record(recnum, sB);

                String sTarget = "@record_id="; //$NON-NLS-1$
                for (int i = 0; i < v.size(); i++) {
                    if (((String) v.elementAt(i)).startsWith(sTarget)) {
                        sRectype = ((String) v.elementAt(i)).substring(sTarget.length(),
                            sTarget.length() + 1);
                        break;
                    }
                }

                WorkRec rec;
                if (sRectype.equals("a")) { //$NON-NLS-1$
                    rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, v,
                        WorkRec.Op.READ);
                } else {
                    rec = RecordUtils.getWorkRec(this, RecordType.BIB, v, WorkRec.Op.READ);
                }
                Boolean remote_mode = new Boolean(m_CurrentMode == BrowseMode.REMOTE);
                Boolean uptype = new Boolean(group.isUpdateTypeOCLC());
                Boolean innauth_mode = new Boolean(innauthMode);
                rec.getDocument().putProperty("remote_mode", remote_mode); //$NON-NLS-1$
                rec.getDocument().putProperty("z39recnum", recnum); //$NON-NLS-1$
                rec.getDocument().putProperty("update_type", uptype); //$NON-NLS-1$
                rec.getDocument().putProperty("innauth_mode", innauth_mode); //$NON-NLS-1$
                rec.getDocument().putProperty("z39suffix", sB.toString()); //$NON-NLS-1$

                if (!MultiWinOptions.isMultiMode()) {
                    if (group.getServerName() != null && group.getServerName().length() > 0) {
                        server_name = " \u00b7 " + group.getServerName(); //$NON-NLS-1$
                        if (group.getDatabaseName() != null && group.getDatabaseName().length() > 0) {
                            database_name = " \u00b7 " + group.getDatabaseName(); //$NON-NLS-1$
                        }
                    }
                }
                StringBuffer titleBuf = new StringBuffer();
                titleBuf.append(m_milz39.getSelectedDBs(innauthMode));
                if (m_milz39.getSelectedDBCount() > 1) {
                    titleBuf.append(server_name);
                    titleBuf.append(database_name);
                }
                setTitle1(titleBuf.toString());

                if (MultiWinOptions.isMultiMode()) {
                    if (group.getServerName() != null && group.getServerName().length() > 0) {
                        server_name = group.getServerName();
                        if (group.getDatabaseName() != null && group.getDatabaseName().length() > 0) {
                            database_name = group.getDatabaseName();
                        }
                    }
                    rec.getDocument().putProperty("server_name", server_name); //$NON-NLS-1$
                    rec.getDocument().putProperty("database_name", database_name); //$NON-NLS-1$
                }

                m_Select.setEnabled(true);

                fireRecordEvent(new recordevent(this, 3, rec));
            } else {
                setTitle1(m_milz39.getSelectedDBs(innauthMode));
                sendRecnum(null, 3);
            }
            return;
        } else {
            setTitle1(m_milz39.getSelectedDBs(innauthMode));
        }
    }

    private void handleRoutSelection(int row) {
        indexentryPro elem = m_tableModel.getEntry(row);
        setBarcodeSelected(elem);
        String recnum = elem.getRecnum();

        checkRecnum(recnum, 3);

        if (recnum == null || recnum.length() == 0) {
            sendRecnum(null, 3);
        } else {
            WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID(recnum), WorkRec.Op.READ);
            fireRecordEvent(new recordevent(this, 3, rec));
        }
    }

    private void handleINNViewSelection(String sRecnum) {

        if (sRecnum != null) {
            setTitle1("[Authorities from III]"); //$NON-NLS-1$
            List recData = getConnection().readRecord(sRecnum);
            // An empty read leaves the record closed and falls through to sending a null record
            // number.
            if (!recData.isEmpty()) {
                Vector fields = new Vector();
                String suffix = m_milz39.createRecord(recData, fields);
                WorkRec rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                    WorkRec.Op.READ);
                rec.getDocument().putProperty("remote_mode", Boolean.FALSE); //$NON-NLS-1$
                rec.getDocument().putProperty("z39recnum", null); //$NON-NLS-1$
                rec.getDocument().putProperty("z39suffix", suffix); //$NON-NLS-1$
                rec.getDocument().putProperty("update_type", Boolean.FALSE); //$NON-NLS-1$
                rec.getDocument().putProperty("innauth_mode", Boolean.TRUE); //$NON-NLS-1$
                if (MultiWinOptions.isMultiMode()) {
                    rec.getDocument().putProperty("server_name", "Authorities from III"); //$NON-NLS-1$ //$NON-NLS-2$
                    rec.getDocument().putProperty("database_name", "Authorities from III"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                m_Select.setEnabled(true);

                fireRecordEvent(new recordevent(this, 3, rec));
                return;
            }
        }
        sendRecnum(null, 3);
    }

    // Builds an authority record for the given element in INNAUTH or INNVIEW
    // mode. Returns null if no record could be created.
    public WorkRec createINNViewRecord(indexelement elem) {
        // Outside INNAUTH and INNVIEW the method always returns null. In INNAUTH the record comes
        // through m_milz39; in INNVIEW it is read from the connection.
        if (m_CurrentMode == BrowseMode.INNAUTH || m_CurrentMode == BrowseMode.INNVIEW) {
            WorkRec rec = null;
            String sRecnum = null;
            String suffix = null;
            if (elem instanceof indexentry) {
                sRecnum = ((indexentry) elem).getRecnum();
                if (m_CurrentMode == BrowseMode.INNAUTH) {
                    StringBuffer sB = new StringBuffer();
                    List fields = m_milz39.getz39record(sRecnum, sB);
                    rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                        WorkRec.Op.READ);
                } else {
                    List recData = getConnection().readRecord(sRecnum);
                    if (!recData.isEmpty()) {
                        Vector fields = new Vector();
                        suffix = m_milz39.createRecord(recData, fields);
                        rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                            WorkRec.Op.READ);
                    }
                }
            } else if (elem instanceof indexgroup) {
                indexgroup group = (indexgroup) elem;
                // Groups with more than one entry yield null.
                if (group.getEntries() == 1) {
                    if (m_CurrentMode == BrowseMode.INNAUTH) {
                        List info = m_milz39.getEntryInfo(group.m_nGroupNum - 1);
                        sRecnum = (String) info.get(1);
                        StringBuffer sB = new StringBuffer();
                        List fields = m_milz39.getz39record(sRecnum, sB);
                        rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                            WorkRec.Op.READ);
                    } else {
                        List entries = new ArrayList(1);
                        // Loads just the first entry of the group to learn its record number.
                        getConnection().loadEntries(group.getSearchString(), 1, 1, entries, 'a', group.getProtocolConst(), group.m_nGroupNum, group.getSameEntryGroup(), m_sSearchHandle); //$NON-NLS-1$
                        if (!entries.isEmpty()) {
                            indexentry entry = (indexentry) entries.get(0);
                            sRecnum = entry.getRecnum();
                            List recData = getConnection().readRecord(sRecnum);
                            if (!recData.isEmpty()) {
                                Vector fields = new Vector();
                                suffix = m_milz39.createRecord(recData, fields);
                                rec = RecordUtils.getWorkRec(this, RecordType.AUTHORITY, fields,
                                    WorkRec.Op.READ);
                            }
                        }
                    }
                }
            }
            // add the necessary suffix properties to the record
            if (rec != null) {
                rec.getDocument().putProperty("innauth_mode", Boolean.TRUE); //$NON-NLS-1$
                // z39recnum is kept only in INNAUTH. z39suffix stays null in INNAUTH because only
                // the INNVIEW path builds a suffix.
                rec.getDocument().putProperty("z39recnum", //$NON-NLS-1$
                    m_CurrentMode == BrowseMode.INNAUTH ? sRecnum : null);
                rec.getDocument().putProperty("z39suffix", suffix); //$NON-NLS-1$
            }
            return rec;
        }
        return null;
    }

    private void handleRowSelected(int row) {
        if (AppContext.isWebSkin()) {
            logger.debug("-- handle selected row " + row); //$NON-NLS-1$
        }
        // some events need to be thrown regardless of selection changes ..
        if (row < 0) {
            m_Select.setEnabled(false);
            return;
        } else {
            m_Select.setEnabled(true);

            // and check to see what has changed ...
            m_ILSModel.enableNextRecord(hasNextRecord());
            m_ILSModel.enablePrevRecord(hasPrevRecord());

            m_ILSModel.setBrowsePoint(m_tableModel.rowToPoint(row));
        }

        indexelement elem = null;
        String sRecnum = null;
        // The model is locked while the row is checked and its entry is read, so the row count
        // cannot change in between. Record loading for the standard cases happens after the lock
        // is released.
        synchronized (m_tableModel) {
            // A selection can point past the rows the model actually holds. In that case nothing
            // is fired.
            if (m_tableModel.getActualRowCount() <= row) {
                return;
            }
            if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH) {
                handleZ39Selection(row);
                return;
            } else if (m_CurrentMode == BrowseMode.ROUT) {
                handleRoutSelection(row);
                return;
            } else if (m_CurrentMode == BrowseMode.VENDORWS) {
                // VENDORWS expects m_selectionHandler to be set, because it is not null-checked on
                // this branch. A null event falls through to the standard handling below.
                recordevent e = m_selectionHandler.handleSelection(row);
                if (e != null) {
                    fireRecordEvent(e);
                    return;
                }
            } else if (m_selectionHandler != null) {
                // In other modes the handler runs only for its side effects; the standard handling
                // below always follows.
                m_selectionHandler.handleSelection(row);
            }

            // If we get here, we need to handle the standard cases where
            // a row has been selected in case the selection handler has not
            // fired a record event
            elem = m_tableModel.getEntry(row);

            // A compact group is replaced by its cached entry when one exists. Otherwise the group
            // itself is kept and passed to sendRecnum.
            if (elem instanceof CompactGroupPro && m_tableModel instanceof CompactBrowseTableModel) {
                indexentryPro entry = ((CompactBrowseTableModel) m_tableModel).cacheAndGetEntry(row);
                if (entry != null) {
                    elem = entry;
                }
            }
        }

        sRecnum = elem != null ? elem.getRecnum() : null;

        if (m_CurrentMode == BrowseMode.INNVIEW) {
            handleINNViewSelection(sRecnum);
        } else if (checkRecnum(sRecnum, 3)) {
            setBarcodeSelected(elem);
            sendRecnum(sRecnum, 3);
        } else {
            if (elem instanceof CompactGroupPro) {
                sendRecnum(null, 3, (indexentryPro) elem);
            } else {
                sendRecnum(null, 3);
            }
        }

        if (elem instanceof CompactGroupPro && m_tableModel instanceof CompactBrowseTableModel) {
            updateStatusBar(false);
        }
    }


    private void setSearchButtonEnabled() {
        boolean fieldHasData = m_Text.getDocument().getLength() > 0;
        // can only search if a non-null index item is selected
        if (m_IndexList != null && m_IndexList.asComponent().getSelectedItem() != null) {
            m_Search.setEnabled(true);
        }
    }


    @Override
    public void fireRecordEvent(recordevent e) {
        super.fireRecordEvent(e);
        // The script is notified only after all listeners have handled the event.
        if (testscript.isRunning() && e.getID() == 0) {
            testscript.notifyScript();
        }
    }

    /**
     * True when a pending event differs from the last one fired. Two nulls count as no change.
     */
    private boolean recordEventChanged() {
        if (m_LastRecordEvent == null) {
            if (m_RecordEvent == null) {
                return false;
            } else {
                // but if not null, we got a change
                return true;
            }
        } else if (m_LastRecordEvent != m_RecordEvent) {
            // we got a change
            return true;
        }
        return false; // same event, no change
    }

    public void fireRecordEvent() {
        // Listeners may replace m_RecordEvent while the current event is being dispatched. The
        // loop keeps firing until the latest event has been sent once. Events are compared by
        // identity, not equals.
        while (recordEventChanged()) {
            m_LastRecordEvent = m_RecordEvent;
            fireRecordEvent(m_LastRecordEvent);
        }
        recordevent lastEvent = m_LastRecordEvent;
        // Both fields are cleared, so the next call starts with no pending event.
        m_RecordEvent = null;
        m_LastRecordEvent = null;
        if (testscript.isRunning() && lastEvent != null && lastEvent.getID() == 3) {
            m_Select.doClick(); // get script running after an OPEN occurs
        }
    }

    public void setZ39Handler(Z39Handler handler) {
        // Setting the same handler again does nothing.
        if (handler == m_Z39Handler) {
            return;
        }

        m_Z39Handler = handler;
    }

    private void handleZ39Record(String recnum, boolean isUpdateTypeOCLC, String serverName,
            String dbName) {

        if (recnum == null) {
            return;
        }

        // Without a handler the remote record is not fetched at all.
        if (m_Z39Handler != null) {
            // get the record from the remote server
            StringBuffer sB = new StringBuffer();
            Vector v = m_milz39.getz39record(recnum, sB);

            m_Z39Handler.setUpdateType(isUpdateTypeOCLC);
            m_Z39Handler.setRecnum(recnum);
            m_Z39Handler.setServerName(serverName);
            m_Z39Handler.setDatabaseName(dbName);
            m_Z39Handler.setSuffix(sB.toString());
            m_Z39Handler.processZ39Record(v, this);
        }
    }

    private void handleINNViewRecord(String sRecnum) {
        logger.info("Handling InnViewRecord " + sRecnum); //$NON-NLS-1$
        // A null record number is still logged before returning.
        if (sRecnum == null) {
            return;
        }

        if (m_Z39Handler != null) {
            List recData = getConnection().readRecord(sRecnum);
            if (!recData.isEmpty()) {
                Vector fields = new Vector();
                String suffix = m_milz39.createRecord(recData, fields);

                m_Z39Handler.setUpdateType(false);
                m_Z39Handler.setRecnum(null);
                m_Z39Handler.setSuffix(suffix);
                m_Z39Handler.setServerName("Authorities from III"); //$NON-NLS-1$
                m_Z39Handler.setDatabaseName("Authorities from III"); //$NON-NLS-1$
                m_Z39Handler.processZ39Record(fields, this);
            }
        }
    }


    private void handleRoutRecord(String recnum) {
        // Null and empty record numbers are ignored.
        if (recnum == null || recnum.length() == 0) {
            return;
        } else {
            sendRecnum(recnum, 0);
        }
    }

    // called by some external instance which wishes to use a (converted) Z39 record
    // (or any workrec whatsoever)

    public void useZ39Record(WorkRec rec, boolean addedToDb) {
        if (rec == null) {
            return;
        }

        // The search text is cleared before the event goes out.
        clearSearchText();

        // Set as the pending event so fireRecordEvent() drains it, along with any events listeners
        // queue in response.
        m_RecordEvent = new recordevent(this, 0, rec.getRecordID(),
            rec);
        fireRecordEvent();
        // The second event is fired only after the first has been fully dispatched.
        if (addedToDb) {
            fireRecordEvent(new recordevent(this, 7, rec.getRecordID())); // let
                                                                          // the
                                                                          // main
                                                                          // stuff
                                                                          // know
        }
    }


    private void submitRow() {
        // The selected view row is mapped to a model-relative row; a negative result is ignored.
        int row = m_tableModel.getRelativeRow(m_Table.getSelectedRow());
        if (row < 0) {
            return;
        }
        submitRow(row);
    }

    public void submitRow(int row) {
        // Delegates with true as the second argument.
        submitRow(row, true);
    }

}
