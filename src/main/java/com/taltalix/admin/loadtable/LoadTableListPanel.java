/*
 * Lists the load tables known to the server in a sortable four-column table and offers view, edit
 * and import actions on them. enter() shows a busy panel in place of the table and fetches the
 * list through LoadTableManager.list() on a SwingWorker. The worker's done() puts the rows into
 * LoadTableTableModel and swaps the table back in. Row selection decides whether view and edit are
 * enabled, and both pass the selected LoadTable to the manager's display(). Import reads a chosen
 * file as UTF-8 lines, registers them with the manager under a new LoadTable and opens that table
 * for editing; pack() builds the table and busy panels that enter() and done() swap in the center.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.resources.MessageKey;
import com.taltalix.table.DateRenderer;
import com.taltalix.traversable;
import com.taltalix.user;
import com.taltalix.util.RecordBridge;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.VerticalLayout;

public class LoadTableListPanel extends iiipanel implements traversable {

    /**
     * Supplies the list and receives view, edit and import requests; this panel reaches the server
     * only through it.
     */
    private final LoadTableManager loadTableManager;
    private final JPanel tablePanel = new JPanel(new BorderLayout());
    private final BasicTable table;
    private final LoadTableTableModel tableModel;
    /**
     * Shown in place of tablePanel while a load is running; pack() fills it with a label and an
     * indeterminate progress bar.
     */
    private final JPanel waitPanel = new JPanel(new VerticalLayout());
    private final ViewAction viewActn = new ViewAction();
    private final EditAction editActn = new EditAction();
    private final ImportAction importActn = new ImportAction();
    
    /**
     * The load in progress, if any; enter() cancels it before starting a new one.
     */
    private transient SwingWorker<List<LoadTable>, Object> loader;

    public LoadTableListPanel(LoadTableManager loadTableManager) {
        this.loadTableManager = loadTableManager;
        tableModel = new LoadTableTableModel();
        table = new BasicTable(tableModel);
        // The listener is attached here so that view and edit enablement follows the selection
        // from the first click.
        configureSelectionModel(table.getSelectionModel());
    }

    private void configureSelectionModel(ListSelectionModel model) {
        model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Skips the intermediate events of a drag so enablement is recomputed once per settled
        // selection; with SINGLE_SELECTION at most one row is selected.
        model.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                viewActn.updateEnabled();
                editActn.updateEnabled();
            }            
        });
    }
    
    @Override
    public void pack() {
        setLayout(new BorderLayout());
        table.getTableHeader().setReorderingAllowed(false);
        // Column 2 is LAST_MODIFIED_COL, whose values are java.util.Date objects taken from the
        // model.
        table.getColumnModel().getColumn(2).setCellRenderer(new DateRenderer());
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        waitPanel.add(computil.getJLabel("Loading list of load tables ..."));        
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        waitPanel.add(progressBar);
        // The table starts in the center. A BorderLayout center holds one component, so enter()
        // and done() remove one panel before adding the other.
        add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Called each time the panel is entered and always reloads. It clears the rows first so stale
     * entries are not shown during the fetch, and it always returns true.
     */
    @Override
    public boolean enter() {
        if (loader != null) {
            loader.cancel(true);
        }
        loader = new SwingWorker<List<LoadTable>, Object>() {
            @Override
            protected List<LoadTable> doInBackground() {
                // Runs off the event thread, so the server round trip in list() does not block the
                // UI.
                return loadTableManager.list();
            }

            @Override
            protected void done() {
                // done() runs on the event thread. get() rethrows a failure or cancellation of
                // doInBackground; in that case the error is printed and the table keeps the empty
                // list set before the load.
                try {
                    tableModel.setRevisions(get());
                } catch (Exception x) {
                    System.err.println("Failed to retrieve load tables: " + x);
                }
                // Reverses the swap made in enter() so the table replaces the busy panel, then
                // lays the panel out again.
                remove(waitPanel);
                add(tablePanel, BorderLayout.CENTER);
                revalidate();
                repaint();
                // Mirrors the web-skin branch in enter(): the update interval switched there with
                // true is switched back with false, and the browser is refreshed.
                if (AppContext.isWebSkin()) {
                    AppContext.changeUpdateInterval(false);
                    AppContext.refreshBrowser();
                }
            }
        };
        tableModel.setRevisions(Collections.EMPTY_LIST);
        remove(tablePanel);
        add(waitPanel, BorderLayout.CENTER);
        revalidate();
        repaint();
        // Under the web skin the worker is submitted to the application executor after the update
        // interval is changed; otherwise SwingWorker.execute() runs it on Swing's worker threads.
        if (AppContext.isWebSkin()) {
            AppContext.changeUpdateInterval(true);
            AppContext.getExecutor().submit(loader);
        } else {
            loader.execute();
        }
        return true;
    }

    @Override
    public boolean exit() {
        return true;
    }

    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        if (actionMgr != null) {
            actionMgr.add(iiiactionmanager.EDIT_MENU, viewActn, true);
            // Edit and import are offered only to users holding authorization 711; view is added
            // for everyone.
            if (user.getCurrentUser().hasAuthorization(711)) {
                actionMgr.add(iiiactionmanager.EDIT_MENU, editActn, true);
                actionMgr.add(iiiactionmanager.EDIT_MENU, importActn, false);
            }
        }
    }
    
    @Override
    public void removeActions(iiiactionmanager actionMgr) {
        // Removes all three actions, including edit and import when the authorization check kept
        // them from being added.
        if (actionMgr != null) {
            actionMgr.remove(viewActn);
            actionMgr.remove(editActn);
            actionMgr.remove(importActn);
        }
    }
    
    /**
     * getSelectedRow() returns -1 when nothing is selected, and getTableAt maps that to an empty
     * Optional.
     */
    private Optional<LoadTable> getSelectedTable() {
        return tableModel.getTableAt(table.getSelectedRow());
    }
    
    /**
     * Table model backed by a private list of LoadTable. Each column's value and sort order come
     * from the shared extractor functions at the bottom, so what is shown and how it sorts agree.
     */
    private static class LoadTableTableModel extends BasicTableModel {
        
        private static final int EXTENSION_COL = 0;
        private static final int RECORD_TYPE_COL = 1;
        private static final int LAST_MODIFIED_COL = 2;
        private static final int DESCRIPTION_COL = 3;
        private static final int COLUMN_COUNT = 4;

        private List<LoadTable> entries = new ArrayList<>();
        
        @Override
        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        @Override
        public String getColumnName(int column) {
            milstring ms = milstring.getInstance();
            switch (column) {
                case EXTENSION_COL:
                    return ms.getString("Extension");
                case RECORD_TYPE_COL:
                    return ms.getString("Record Type");
                case LAST_MODIFIED_COL:
                    return ms.getString("Last Modified");
                case DESCRIPTION_COL:
                    return ms.getString("Description");
                default:
                    return "";
            }
        }

        /**
         * Relative widths: extension and record type get 0.1 each, last modified 0.2, and
         * description or any other index 0.4.
         */
        @Override
        public float getColumnWeight(int column) {
            switch (column) {
                case EXTENSION_COL:
                    return 0.1f;
                case RECORD_TYPE_COL:
                    return 0.1f;
                case LAST_MODIFIED_COL:
                    return 0.2f;
                default:
                    return 0.4f;
            }
        }
        
        /**
         * Copies the given entries into the model's own list, so later changes to the argument's
         * list do not reach the table; an empty collection clears the table.
         */
        void setRevisions(Collection<LoadTable> es) {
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
            // Stays null for a row outside 0 to size-1 or for an unknown column.
            Object value = null;
            if (row >= 0 && row< entries.size()) {
                LoadTable entry = entries.get(row);
                switch (column) {
                    case EXTENSION_COL:
                        return EXTENSION.apply(entry);
                    case RECORD_TYPE_COL:
                        return RECORD_TYPE.apply(entry);
                    case LAST_MODIFIED_COL:
                        return LAST_MODIFIED.apply(entry);
                    case DESCRIPTION_COL:
                        return DESCRIPTION.apply(entry);
                }
            }
            return value;
        }
        
        /**
         * Returns empty for -1 or any index outside the list, for example i = 3 when there are
         * three entries.
         */
        private Optional<LoadTable> getTableAt(int i) {
            return Optional.ofNullable(
                (i > -1 && i < entries.size()) ? entries.get(i) : null);
        }

        /**
         * Sorts the backing list in place with the column's comparator, reversed for descending
         * order. For a column other than 0 to 3 it returns false and leaves the order unchanged.
         */
        @Override
        public boolean sortModel(int column, boolean ascending) {
            Comparator<LoadTable> comp = null;
            switch (column) {
                case EXTENSION_COL:
                    comp = EXTENSION_COMP;
                    break;
                case RECORD_TYPE_COL:
                    comp = RECORD_TYPE_COMP;
                    break;
                case LAST_MODIFIED_COL:
                    comp = LAST_MODIFIED_COMP;
                    break;
                case DESCRIPTION_COL:
                    comp = DESCRIPTION_COMP;
                    break;
            }
            if (comp == null) {
                return false;
            }
            if (!ascending) {
                comp = comp.reversed();
            }
            entries.sort(comp);
            return true;
        }
        
        /**
         * A missing extension is shown as "???" and sorts under that text.
         */
        private static final Function<LoadTable, String> EXTENSION = x ->
                x.extension().orElse("???");
        private static final Function<LoadTable, java.util.Date> LAST_MODIFIED = x ->
                x.lastModified();
        private static final Function<LoadTable, String> DESCRIPTION = x ->
                x.description().orElse("");
        /**
         * Converts the record type through RecordBridge to the display type; a missing type or a
         * null conversion shows as "???".
         */
        private static final Function<LoadTable, String> RECORD_TYPE = x ->
                x.recordType()
                    .flatMap(y -> Optional.ofNullable(RecordBridge.convertRecord2Type(y)))
                    .map(RecordType::getDisplay)
                    .orElse("???");
        
        /**
         * The comparators reuse the display functions, so rows sort by the exact text shown,
         * fallbacks such as "???" included.
         */
        private static final Comparator<LoadTable> EXTENSION_COMP = (a, b) ->
                EXTENSION.apply(a).compareTo(EXTENSION.apply(b));
        private static final Comparator<LoadTable> LAST_MODIFIED_COMP = (a, b) ->
                LAST_MODIFIED.apply(a).compareTo(LAST_MODIFIED.apply(b));
        private static final Comparator<LoadTable> DESCRIPTION_COMP = (a, b) ->
                DESCRIPTION.apply(a).compareTo(DESCRIPTION.apply(b));
        private static final Comparator<LoadTable> RECORD_TYPE_COMP = (a, b) ->
                RECORD_TYPE.apply(a).compareTo(RECORD_TYPE.apply(b));
    }
    
    /**
     * Opens the selected table read-only through the manager; it stays disabled until a row is
     * selected.
     */
    private class ViewAction extends iiiaction {
        
        private ViewAction() {
            super("ViewLoadTable", VIEW, VIEW_NO_MNEMONIC,
                  new MessageKey("View Load Table"), "view_record.png");
            setEnabled(false);
        }
        
        private void updateEnabled() {
            setEnabled(getSelectedTable().isPresent());
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            getSelectedTable().ifPresent(x -> loadTableManager.display(x, false));
        }
    }

    /**
     * Works like ViewAction but passes forEditing = true and adds Ctrl+E as its accelerator.
     */
    private class EditAction extends iiiaction {

        private EditAction() {
            super("EditLoadTable", EDIT, EDIT_NO_MNEMONIC,
                  new MessageKey("Edit Load Table"), "edit.png");
            setEnabled(false);
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E,
                    ActionEvent.CTRL_MASK));
        }

        private void updateEnabled() {
            setEnabled(getSelectedTable().isPresent());
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            getSelectedTable().ifPresent(x -> loadTableManager.display(x, true));
        }
    }
    
    /**
     * Never disabled here, because importing needs no selection.
     */
    private class ImportAction extends iiiaction {
        
        private ImportAction() {
            super("ImportLoadTable", new MessageKey("&Import load table"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            File targetFile = promptForFile();
            // Null means the user cancelled the chooser.
            if (targetFile == null) {
                return;
            }
            try {
                List<String> lines = Files.readAllLines(
                        targetFile.toPath(), StandardCharsets.UTF_8);
                // A fresh LoadTable is registered together with the file's lines so that the
                // manager can supply those lines when the table is displayed.
                LoadTable newLoadTable = new LoadTable();
                loadTableManager.register(newLoadTable, lines);
                loadTableManager.display(newLoadTable, true);
            } catch (Exception x) {
                System.out.println("Failed to import: " + x);
                milmsgbox dlg = new milmsgbox(milmsgbox.Titles.ERROR);
                dlg.addMessage(new MessageKey("Failed to import."));
                dlg.showDialog(tablePanel);
            }
        }
        
        // Keeps asking until a readable file is chosen or the dialog is cancelled.
        private File promptForFile() {
            File file = null;
            JFileChooser chooser = new SierraJFileChooser();
            chooser.setMultiSelectionEnabled(false);
            chooser.setDialogTitle(milstring.getInstance()
                    .getString("Choose file to import"));
            while (true) {
                // On a retry the chooser reopens with the unreadable file preselected.
                if (file != null) {
                    chooser.setSelectedFile(file);                    
                }
                // Any result other than approve, such as cancel or an error, ends the prompt with
                // null.
                if (chooser.showOpenDialog(tablePanel) != JFileChooser.APPROVE_OPTION) {
                    return null;
                }
                file = chooser.getSelectedFile();
                if (file.canRead()) {
                    break;
                }
                milmsgbox dlg = new milmsgbox(milmsgbox.Titles.ERROR);
                dlg.addMessage(new MessageKey("Cannot read file."));
                dlg.addMessage(new MessageKey("Please choose another file."));
                dlg.showDialog(tablePanel);
            }
            return file;
        }
    }
}
