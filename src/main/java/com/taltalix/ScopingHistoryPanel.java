/*
 * Tab that loads the scoping revision history in the background and shows it as a table of last
 * update time, change description and status. pack assembles the table and a separate loading
 * panel with an indeterminate progress bar. Each enter cancels any earlier load, empties the
 * table, shows the loading panel and starts a new SwingWorker. The worker pages through revisions
 * from the ScopeManager, turns each into a ScopeRevisionEntry and sorts them newest first; its
 * done step fills the table model and swaps the table back in. Under the web skin the worker runs
 * on the AppContext executor, with the update interval switched around the load.
 */
package com.taltalix;

import com.google.common.collect.Iterables;
import com.taltalix.scope.ScopeManager;
import com.taltalix.scope.ScopeRevision;
import com.taltalix.table.DateRenderer;
import com.taltalix.table.MultilineTableCellRenderer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;

/**
 * GUI for reviewing previous scope revisions
 */
public class ScopingHistoryPanel extends tabpanel {

    private final ScopeManager scopeManager;

    private final JPanel historyPanel;
    private final JPanel waitPanel;

    private final ScopeRevisionTableModel historyModel;

    /**
     * Holds the current load so that a later enter can cancel it before starting another.
     */
    private javax.swing.SwingWorker<java.util.List<ScopeRevisionEntry>, Object> historyLoader;


    public ScopingHistoryPanel(ScopeManager scopeManager) {
        super();
        this.scopeManager = scopeManager;
        this.historyPanel = new JPanel(new BorderLayout());
        this.waitPanel = new JPanel(new VerticalLayout());
        this.historyModel = new ScopeRevisionTableModel();
    }


    @Override
    public Name getTabName() {
        return SCOPING_HISTORY;
    }


    @Override
    public void pack() {
        setLayout(new BorderLayout());

        // History table
        BasicTable historyTable = new BasicTable(historyModel);
        historyTable.getTableHeader().setReorderingAllowed(false);
        // Renderers are bound by index, so columns 0 and 1 must stay the model's LAST_UPDATED_COL
        // and DESCRIPTION_COL.
        historyTable.getColumnModel().getColumn(0).setCellRenderer(new DateRenderer());
        historyTable.getColumnModel().getColumn(1).setCellRenderer(new MultilineTableCellRenderer());
        historyPanel.add(new JScrollPane(historyTable), BorderLayout.CENTER);

        // history wait panel
        waitPanel.add(computil.getJLabel("Loading history ..."));
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        waitPanel.add(progressBar);

        // Only the history panel is added here; enter swaps the wait panel in and done swaps it
        // out again.
        add(historyPanel, BorderLayout.CENTER);
    }


    @Override
    public boolean enter() {
        // Load the scoping history
        if (historyLoader != null) {
            // Cancelling a previous load that is still paging makes its get throw, so its done
            // step does not fill the model.
            historyLoader.cancel(true);
        }

        historyLoader = new javax.swing.SwingWorker<java.util.List<ScopeRevisionEntry>, Object>() {
            @Override
            protected java.util.List<ScopeRevisionEntry> doInBackground() {
                milproto.Request req = new milproto.Request("cat_rescope_piles");
                milstdprotocol.sendRequest(req);

                int limit = 50;
                int offset = 0;

                java.util.List<ScopeRevisionEntry> entries = new ArrayList<>();

                Collection<ScopeRevision> revisions = scopeManager.listRevisions(limit, offset);
                // Pages of 50 are fetched until a page comes back empty. For 120 revisions the
                // calls use offsets 0, 50, 100 and 150, and the last call returns nothing and ends
                // the loop.
                while (!revisions.isEmpty()) {

                    for (ScopeRevision revision : revisions) {
                        ScopeRevision.Event firstEvent = Iterables.getFirst(revision.events(), null);
                        ScopeRevision.Event lastEvent = Iterables.getLast(revision.events(), null);

                        // Revisions with no events are skipped. The description comes from the
                        // first event, or an empty string if it has none, and the time comes from
                        // the last event, or the current time if it has none, so lastUpdated is
                        // never null for the sort below.
                        if (firstEvent != null && lastEvent != null) {
                            ScopeRevisionEntry entry = new ScopeRevisionEntry(
                                    firstEvent.description().or(""),
                                    Optional.ofNullable(lastEvent.occurredAt()).orElseGet(Date::new),
                                    revision.state());

                            entries.add(entry);
                        }
                    }

                    offset += limit;
                    revisions = scopeManager.listRevisions(limit, offset);
                }

                // Comparing b to a sorts in descending order, so the most recently updated
                // revision becomes row 0.
                Collections.sort(entries, (a, b) -> b.lastUpdated().compareTo(a.lastUpdated()));

                return entries;
            }


            @Override
            protected void done() {
                try {
                    // get rethrows failures from doInBackground and throws if this worker was
                    // cancelled. In either case the error is printed and the table keeps the empty
                    // list that enter set.
                    historyModel.setRevisions(get());
                } catch (Exception e) {
                    System.err.println("Failed to retrieve scoping change history: " + e);
                }

                // Removing the wait panel, re-adding the table and then revalidating is what
                // replaces the loading indicator on screen.
                remove(waitPanel);
                add(historyPanel, BorderLayout.CENTER);

                revalidate();
                repaint();

                if (AppContext.isWebSkin()) {
                    AppContext.changeUpdateInterval(false);
                    AppContext.refreshBrowser();
                    AppContext.reloadPage();
                }
            }
        };


        // Cleared before the load starts so that old rows are not left in place if the load fails.
        historyModel.setRevisions(Collections.emptyList());

        remove(historyPanel);
        add(waitPanel, BorderLayout.CENTER);

        revalidate();
        repaint();

        if (AppContext.isWebSkin()) {
            AppContext.changeUpdateInterval(true);
            // Under the web skin the worker is handed to the shared executor instead of
            // SwingWorker's own thread pool; running it there still triggers done afterward.
            AppContext.getExecutor().submit(historyLoader);
        } else {
            historyLoader.execute();
        }

        return true;
    }


    @Override
    public boolean exit() {
        return true;
    }




    private static class ScopeRevisionEntry {

        private final String description;
        private final Date lastUpdated;
        private final ScopeRevision.State state;


        private ScopeRevisionEntry(String description, Date lastUpdated, ScopeRevision.State state) {
            this.description = description;
            this.lastUpdated = lastUpdated;
            this.state = state;
        }


        private String description() {
            return description;
        }


        private Date lastUpdated() {
            return lastUpdated;
        }


        private ScopeRevision.State state() {
            return state;
        }
    }




    private static class ScopeRevisionTableModel extends BasicTableModel {

        private static final int LAST_UPDATED_COL = 0;
        private static final int DESCRIPTION_COL = 1;
        private static final int STATE_COL = 2;
        private static final int COLUMN_COUNT = 3;


        /**
         * Localized labels for the known states. A state missing from this map falls back to its
         * enum constant name, which computeIfAbsent then stores here.
         */
        private Map<ScopeRevision.State, String> stateNames = new HashMap<>();


        private List<ScopeRevisionEntry> entries = new ArrayList<>();


        private ScopeRevisionTableModel() {
            milstring ms = milstring.getInstance();
            stateNames.put(ScopeRevision.State.UNKNOWN, ms.getString("Unknown"));
            stateNames.put(ScopeRevision.State.BEGUN, ms.getString("Started"));
            stateNames.put(ScopeRevision.State.GENERATING_PILE, ms.getString("Collecting records"));
            stateNames.put(ScopeRevision.State.PILE_GENERATED, ms.getString("Records collected"));
            stateNames.put(ScopeRevision.State.RESCOPING, ms.getString("Updating records"));
            stateNames.put(ScopeRevision.State.ENDED, ms.getString("Complete"));
        }


        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }


        @Override
        public String getColumnName(int column) {
            milstring ms = milstring.getInstance();
            switch (column) {
                case LAST_UPDATED_COL:
                    return ms.getString("Last Updated");

                case DESCRIPTION_COL:
                    return ms.getString("Change");

                case STATE_COL:
                    return ms.getString("Status");

                default:
                    return "";
            }
        }


        /**
         * Replaces the rows with the contents of the given collection and notifies listeners so
         * that the table redraws.
         */
        void setRevisions(Collection<ScopeRevisionEntry> es) {
            entries.clear();
            entries.addAll(es);

            fireTableDataChanged();
        }


        @Override
        public int getActualRowCount() {
            return entries.size();
        }


        @Override
        public Object getActualValueAt(int row, int column) {
            Object value = null;

            // Rows outside the list and unknown columns yield null rather than throwing an
            // exception.
            if (row >= 0 && row < entries.size()) {
                ScopeRevisionEntry entry = entries.get(row);
                switch (column) {
                    case LAST_UPDATED_COL:
                        value = entry.lastUpdated();
                        break;

                    case DESCRIPTION_COL:
                        value = entry.description();
                        break;

                    case STATE_COL:
                        value = stateNames.computeIfAbsent(entry.state(), key -> key.name());
                        break;
                }
            }

            return value;
        }

    }
}
