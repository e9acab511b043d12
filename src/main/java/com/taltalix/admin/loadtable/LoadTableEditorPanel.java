/*
 * Edits one load table's text in an admin panel that offers a guided editor and a flat source
 * editor over the same content. On each entry the panel shows a wait panel, fetches the table's
 * lines through the LoadTableManager on a SwingWorker, then shows the editor again with the lines
 * joined. originalContent holds the last fetched or saved text. Unsaved-change checks compare
 * against it, and saves pass it to the manager so that a change on the server comes back as STALE.
 * Menu actions save, save under a new suffix, export to or import from a local UTF-8 file, switch
 * editor modes and return to the table list.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.AppContext;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.statusbar;
import com.taltalix.traversable;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The panel for editing a load table.
 */
public class LoadTableEditorPanel extends iiipanel implements traversable {
    
    /** Utility methods for fetching and updating load tables */
    private final LoadTableManager loadTableManager;
    
    /** Displays the name of the load table (with the standard prefix) */
    private final JLabel nameLabel = new JLabel();

    /** The main panel to hold the editor */
    private final JPanel editorPanel = new JPanel(new BorderLayout());
    
    /** 
     * Scroll pane for either {@link #guidedEditor} or {@link #sourceEditor}
     */
    private final JScrollPane editorScroll;
    
    /** Guided mode editor */
    private final LoadTableEditor guidedEditor;
    
    /** Flat source mode editor */
    private final LoadTableEditor sourceEditor;
    
    /** 
     * Panel to display in place of {@link #editorScroll} when loading content
     */ 
    private final JPanel waitPanel = new JPanel(new VerticalLayout());

    /** The load table that backs this panel */
    private transient LoadTable loadTable;
    
    /** 
     * The load table content when it was fetched from the server or most
     * recently saved to the server.
     */
    private transient String originalContent;
    
    /* Various actions */
    private final SaveAction saveActn = new SaveAction();
    /**
     * Each action is built once so that setupActions and removeActions work on the same instances.
     */
    private final SaveAsAction saveAsActn = new SaveAsAction();
    private final ExportAction exportActn = new ExportAction();
    private final ImportAction importActn = new ImportAction();
    private final ToggleSourceAction sourceActn = new ToggleSourceAction();
    private final CloseAction closeActn = new CloseAction();
    
    /** Worker to handle fetching the contents of the load table */
    private transient SwingWorker<Stream<String>, Object> loader;
    
    /** Returns the currently active editor (guided or source). */
    private LoadTableEditor currentEditor() {
        // The mode is read from whichever component the scroll pane is showing, so switching modes
        // only needs setViewportView and no separate flag is kept.
        final boolean isGuidedEditing =
            editorScroll.getViewport().getView() == guidedEditor.getComponent();
        return isGuidedEditing ? guidedEditor : sourceEditor;
    }

    /**
     * Constructs a new load table editor panel.
     * @param loadTableManager utility for fetching/updating the load tables.
     */
    public LoadTableEditorPanel(final LoadTableManager loadTableManager) {
        this.loadTableManager = loadTableManager;
        // The two editors are the same class and differ only in the constructor flag; the scroll
        // pane starts on the guided one, so currentEditor() returns guidedEditor until the source
        // toggle is used.
        guidedEditor = new LineBasedLoadTableEditor(false);
        sourceEditor = new LineBasedLoadTableEditor(true);
        editorScroll = new JScrollPane(guidedEditor.getComponent());
    }
    
    @Override
    public void pack() {
        setLayout(new BorderLayout());
        
        // Doubles the label's current font size, so a 12-point font becomes 24-point.
        nameLabel.setFont(nameLabel.getFont().deriveFont(
            nameLabel.getFont().getSize() * 2.0f));
        nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        add(nameLabel, BorderLayout.PAGE_START);
        
        // Both editors start non-editable; editing has to be switched on through setEditable
        // before setupActions runs if the save, export and import actions are to be offered.
        setEditable(false);
        editorPanel.add(editorScroll, BorderLayout.CENTER);
        editorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // The wait panel is filled only here and is only swapped in and out by enter(), so pack
        // must run before enter or the wait panel shows empty.
        waitPanel.add(computil.getJLabel("Loading load table ..."));
        final JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        waitPanel.add(progressBar);
        
        add(editorPanel, BorderLayout.CENTER);
    }
    
    @Override
    public boolean enter() {
        // A fetch still running from an earlier entry is cancelled; its get() then throws, so its
        // text is never applied over the new fetch.
        if(loader != null) {
            loader.cancel(true);
        }
        loader = new SwingWorker<Stream<String>, Object>() {
            @SuppressWarnings("synthetic-access")
            @Override
            protected Stream<String> doInBackground() {
                // Runs off the event thread; the manager's stream is returned unconsumed and is
                // only joined in done().
                return loadTableManager.contentOf(loadTable);
            }
            
            @SuppressWarnings("synthetic-access")
            @Override
            protected void done() {
                try {
                    // done() runs on the event thread, and the lines are joined with "\n", so a
                    // stream of "a","b" becomes "a\nb". If get() throws, because the fetch failed
                    // or was cancelled, the error is printed and the editors keep the empty text
                    // set in enter().
                    setContent(get().map(Object::toString)
                        .collect(Collectors.joining("\n")));
                } catch(final Exception ex) {
                    System.err.println("Failed to retrieve load table: " + ex);
                }
                // The editor is swapped back in whether or not the fetch succeeded, so the wait
                // panel never stays up.
                remove(waitPanel);
                refreshName();
                add(editorPanel, BorderLayout.CENTER);
                revalidate();
                repaint();
                // Under the web skin the update-interval change made in enter() is reversed by
                // passing false, and the browser view is refreshed to show the swapped-in editor.
                if(AppContext.isWebSkin()) {
                    AppContext.changeUpdateInterval(false);
                    AppContext.refreshBrowser();
                }
                
                // Deferred so that the scroll reset runs after the layout queued by revalidate,
                // which could otherwise move the view again.
                SwingUtilities.invokeLater(() -> editorScroll.getViewport()
                    .setViewPosition(new Point(0, 0)));
                
                // The status tray text follows the editable state of whichever editor is showing.
                statusbar.getStatusBar(LoadTableEditorPanel.this)
                    .setResultsTray(milstring.getInstance().getString(
                        currentEditor().isEditable()
                            ? "Edit Mode" : "View-Only Mode"));
            }
        };
        
        // Both editors and the name are cleared before the fetch, so text from the previously
        // shown table is not visible while loading.
        nameLabel.setText("");
        guidedEditor.setContent("");
        sourceEditor.setContent("");
        remove(editorPanel);
        add(waitPanel, BorderLayout.CENTER);
        revalidate();
        repaint();
        
        // The web skin runs the worker on the application's executor instead of through execute();
        // either way done() is delivered on the event thread.
        if(AppContext.isWebSkin()) {
            AppContext.changeUpdateInterval(true);
            AppContext.getExecutor().submit(loader);
        } else {
            loader.execute();
        }
        
        // Entering always succeeds; the content arrives later through the worker.
        return true;
    }

    @Override
    public boolean exit() {
        // Left this panel; must clear all messages
        statusbar.getStatusBar(this).clearAll();
        // Only an editable editor can hold unsaved changes, so a view-only panel can always be
        // left; otherwise the answer from cancelEditing is returned, false when the user chose to
        // keep editing.
        if (currentEditor().isEditable()) {
            return cancelEditing();
        } else {
            return true;
        }
    }
    
    @Override
    public void setupActions(final iiiactionmanager actionMgr) {
        if(actionMgr != null) {
            // Save, save-as, export and import are offered only when the editors are editable at
            // the moment actions are set up; the mode toggle and close are always offered.
            if(guidedEditor.isEditable()) {
                actionMgr.add(iiiactionmanager.FILE_MENU, saveActn, true);
                actionMgr.add(iiiactionmanager.FILE_MENU, saveAsActn, false);
                actionMgr.add(iiiactionmanager.EDIT_MENU, exportActn, false);
                actionMgr.add(iiiactionmanager.EDIT_MENU, importActn, false);
            } 
            actionMgr.add(iiiactionmanager.EDIT_MENU, sourceActn, false);
            actionMgr.add(iiiactionmanager.FILE_MENU, closeActn, true);
        }
    }
    
    @Override
    public void removeActions(final iiiactionmanager actionMgr) {
        if(actionMgr != null) {
            // All six actions are removed unconditionally, including those setupActions may not
            // have added.
            actionMgr.remove(saveActn);
            actionMgr.remove(saveAsActn);
            actionMgr.remove(exportActn);
            actionMgr.remove(importActn);
            actionMgr.remove(sourceActn);
            actionMgr.remove(closeActn);
        }
    }
    
    /** Controls whether the editor displays fields or static text */
    void setEditable(final boolean editable) {
        // Both editors are kept in the same state, so toggling modes never changes whether editing
        // is allowed.
        guidedEditor.setEditable(editable);
        sourceEditor.setEditable(editable);
    }
    
    /** Sets the {@link LoadTable} that the editor controls */
    void setLoadTable(final LoadTable loadTable) {
        // Only stores the table; its content is fetched by the next enter() and the label is
        // updated by refreshName.
        this.loadTable = loadTable;
    }

    /** Refreshes the displayed name of the load table */
    void refreshName() {
        // A table with no extension, or no table at all, shows an empty name; extension "abc"
        // shows "m2btab.abc".
        nameLabel.setText(Optional.ofNullable(loadTable)
            .flatMap(LoadTable::extension)
            .map(x -> String.format("m2btab.%s", x))
            .orElse(""));
    }
    
    private void setContent(final String content) {
        // Both editors get the same text and the baseline for change checks is reset, so freshly
        // loaded content never counts as unsaved.
        originalContent = content;
        guidedEditor.setContent(originalContent);
        sourceEditor.setContent(originalContent);
    }
    
    /**
     * Prompts the user to save any unsaved changes. Returns {@code true} if
     * the user elected to save or discard any changes. Returns {@code false}
     * if the user elected to continue editing.
     */
    private boolean cancelEditing() {
        // Only the editor being shown is checked and reverted; the hidden one is refreshed from it
        // on the next mode toggle.
        final LoadTableEditor currentEditor = currentEditor();
        if(contentHasChanged(currentEditor.getContent())) {
            final milmsgbox dlg =
                new milmsgbox(new MessageKey("Unsaved Changes"), 6);
            dlg.addMessage(new MessageKey(
                "The load table has unsaved changes. Save changes?"));
            // The dialog result is read as 0 for save, -1 for discard, and any other value for
            // cancel.
            final int result = (Integer)dlg.showDialog(editorPanel);
            switch(result) {
                case -1: //Don't save
                    // Discarding restores the baseline text, so a later check finds no change.
                    currentEditor.setContent(originalContent);
                    break;
                case 0: //Save
                    // Saving goes through the same path as the Save menu item, including its
                    // conflict prompt and failure dialog.
                    saveActn.actionPerformed(
                        new ActionEvent(LoadTableEditorPanel.this,
                            ActionEvent.ACTION_PERFORMED, null));
                    break;
                default: //Cancel
                    return false;
            }
        }
        return true; //Went ahead and discarded or saved changes
    }
    
    /**
     * {@code true} if {@link #originalContent} differs from {@code content}.
     * {@code content} is broken into lines.
     */
    private boolean contentHasChanged(final String content) {
        // A null baseline, as before any content has been loaded, is treated as zero lines.
        final String[] originalLines = Optional.ofNullable(originalContent)
            .map(x -> x.split("\\n")).orElse(new String[0]);
        // String.split drops trailing empty strings, so "a\nb\n" and "a\nb" both give two lines
        // and a trailing newline alone never counts as a change.
        final String[] currentLines = content.split("\\n");
        
        // A differing line count is reported as a change without comparing any lines.
        if(originalLines.length != currentLines.length) {
            return true;
        }
        
        for(int i = 0; i < originalLines.length; i++) {
            final String originalLine = originalLines[i];
            final String currentLine = currentLines[i];
            // Two comment lines count as equal when their text after the "#" matches once trimmed;
            // for example "# note" and "#note  " are unchanged, while "note" and "# note" differ.
            if(!originalLine.equals(currentLine) && !(
                originalLine.startsWith("#") &&
                currentLine.startsWith("#") &&
                originalLine.substring(1).trim()
                    .equals(currentLine.substring(1).trim()))) {
                return true;
            }
        }
        
        return false;
    }
    
    /** Action to save changes to the load table */
    private class SaveAction extends iiiaction {
        private SaveAction() {
            super("SaveLoadTable", SAVE, SAVE_NO_MNEMONIC, new MessageKey("Save"),
                "save_changes.png");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                KeyEvent.CTRL_MASK));
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        public void actionPerformed(final ActionEvent e) {
            // A table without an extension has no name to save under yet, so Save falls through to
            // Save As to ask for one.
            if(!loadTable.extension().isPresent()) {
                saveAsActn.actionPerformed(e);
                return;
            }
            
            final LoadTableEditor currentEditor = currentEditor();
            // The editor is told to stop editing before its content is read; the text read is used
            // for both the update and the new baseline.
            currentEditor.stopEditing();
            final String content = currentEditor.getContent();
            
            // The baseline is passed along with the new text; the manager answers SUCCESS, STALE
            // when the server copy has changed since that baseline, or any other result, which is
            // shown as a failure.
            switch(loadTableManager.update(loadTable, content, originalContent)) {
                case SUCCESS:
                    // Moving the baseline to the saved text makes later change checks compare
                    // against what was just written.
                    originalContent = content;
                    break;
                    
                case STALE:
                    milmsgbox dlg=
                        new milmsgbox(new MessageKey("Update Conflict"), 1);
                    dlg.addMessage(new MessageKey(
                        "The load table on the server has changed."));
                    dlg.addMessage(new MessageKey("Overwrite with these changes?"));
                    final int result = (Integer)dlg.showDialog(editorPanel);
                    // On confirmation the update is retried with null in place of the baseline;
                    // any result but SUCCESS, another STALE included, shows the failure dialog.
                    // Declining leaves the baseline as it was, so the edits still count as
                    // unsaved.
                    if(result == 0) {
                        switch(loadTableManager.update(loadTable, content, null)) {
                            case SUCCESS:
                                originalContent = content;
                                break;
                            default:
                                displayFailure();
                                break;
                        }
                    }
                    break;
                default:
                    displayFailure();
                    break;
            }
        }
        
        /**
         * The same failure dialog as in SaveAsAction; each action keeps its own copy.
         */
        private void displayFailure() {
            final milmsgbox dlg =
                new milmsgbox(new MessageKey("Update Failed"), 0);
            dlg.addMessage(new MessageKey("Failed to update load table."));
            dlg.showDialog(editorPanel);
        }
    }
    
    /** Action to save load table with a different name */
    private class SaveAsAction extends iiiaction {
        private SaveAsAction() {
            super("SaveLoadTableAs", new MessageKey("Save &As..."));
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Save As writes the shown editor's text under a suffix typed by the user and, on
            // success, makes that table the one this panel edits.
            final LoadTableEditor currentEditor = currentEditor();
            currentEditor.stopEditing();
            final String content = currentEditor.getContent();
            final milmsgbox dlg =
                new milmsgbox(new MessageKey("Save Load Table As..."), 9);
            dlg.addMessage(new MessageKey("Enter suffix for load table:"));
            final JTextField suffixFld = new JTextField();
            dlg.addObjElement(suffixFld);
            
            final int result = (Integer)dlg.showDialog(editorPanel);
            
            if(result == 0) {
                final String suffix = suffixFld.getText();
                // The suffix is used exactly as typed, including an empty string.
                final LoadTable newLoadTable = new LoadTable(suffix);
                // An empty baseline marks the table as new, so STALE here is read as a table with
                // that suffix already existing on the server.
                switch(loadTableManager.update(newLoadTable, content, "")) {
                    case SUCCESS:
                        // Only after a successful write does the panel switch to the new table and
                        // its name; until then loadTable still refers to the old one.
                        loadTable = newLoadTable;
                        originalContent = content;
                        refreshName();
                        break;
                        
                    case STALE:
                        final milmsgbox dlg2 =
                            new milmsgbox(new MessageKey("Load Table Exists"), 1);
                        dlg2.addMessage(new MessageKey("A load table with that"+
                            " suffix already exists on the server."));
                        dlg2.addMessage(new MessageKey("Overwrite?"));
                        final int result2 = (Integer)dlg2.showDialog(editorPanel);
                        if(result2 == 0) {
                            // Retrying with a null baseline replaces the existing table once the
                            // user agrees; any failure leaves the panel on the old table.
                            switch(loadTableManager.update(newLoadTable, content, null)) {
                                case SUCCESS:
                                    loadTable = newLoadTable;
                                    originalContent = content;
                                    refreshName();
                                    break;
                                default:
                                    displayFailure();
                                    break;
                            }
                        }
                        break;
                    default:
                        displayFailure();
                        break;
                }
            }
        }
        
        private void displayFailure() {
            final milmsgbox dlg =
                new milmsgbox(new MessageKey("Update Failed"), 0);
            dlg.addMessage(new MessageKey("Failed to update load table."));
            dlg.showDialog(editorPanel);
        }
    }
    
    /** Action to export load table as a text file */
    private class ExportAction extends iiiaction {
        private ExportAction() {
            super("ExportLoadTable", new MessageKey("&Export load table"));
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            // The text is taken before the file prompt from whichever editor is showing, unsaved
            // edits included.
            final String content = currentEditor().getContent();
            final File targetFile = promptForTargetFile();
            if(targetFile != null) {
                try {
                    // createNewFile leaves an existing file in place, and the FileOutputStream
                    // then truncates it before the UTF-8 text is written.
                    targetFile.createNewFile();
                    final OutputStreamWriter writer =
                        new OutputStreamWriter(new FileOutputStream(targetFile),
                            StandardCharsets.UTF_8);
                    writer.write(content);
                    writer.close();
                } catch(final Exception ex) {
                    // Any failure while writing is printed and reported in an error dialog;
                    // nothing is retried.
                    System.out.println("Failed to export: " + ex);
                    final milmsgbox dlg=
                        new milmsgbox(milmsgbox.Titles.ERROR);
                    dlg.addMessage(new MessageKey("Failed to export."));
                    dlg.showDialog(editorPanel);
                }
            }
        }
        
        /**
         * Loops until the user cancels, which gives null, picks a file that does not exist, or
         * confirms overwriting an existing file that can be written.
         */
        @SuppressWarnings("synthetic-access")
        private File promptForTargetFile() {
            File file = null;
            JFileChooser chooser = new SierraJFileChooser();
            chooser.setMultiSelectionEnabled(false);
            chooser.setDialogTitle(
                milstring.getInstance().getString("Choose output file"));
            while(true) {
                // On a repeat pass the previous choice is offered again; on the first pass a table
                // with an extension suggests "m2btab.<extension>" as the file name.
                if(file != null) {
                    chooser.setSelectedFile(file);
                } else if(loadTable.extension().isPresent()) {
                    final String filename =
                        String.format("m2btab.%s", loadTable.extension().get());
                    chooser.setSelectedFile(new File(filename));
                }
                if(chooser.showSaveDialog(editorPanel) != JFileChooser.APPROVE_OPTION) {
                    return null;
                }
                file = chooser.getSelectedFile();
                if(!file.exists()) {
                    return file;
                }
                final milmsgbox confirmDlg =
                    new milmsgbox(new MessageKey("Overwrite file?"), 1);
                confirmDlg.addMessage(new MessageKey("File exists."));
                confirmDlg.addMessage(new MessageKey("Overwrite file?"));
                // Declining the overwrite, or confirming it for a file that cannot be written,
                // goes round the loop again with that file preselected.
                if((Integer)confirmDlg.showDialog(editorPanel) == 0) {
                    if(file.canWrite()) {
                        break;
                    } else {
                        final milmsgbox dlg =
                            new milmsgbox(milmsgbox.Titles.ERROR);
                        dlg.addMessage(new MessageKey("Cannot write to file."));
                        dlg.addMessage(new MessageKey("Please choose another file."));
                        dlg.showDialog(editorPanel);
                    }
                }
            }
            
            return file;
        }
    }
    
    /** Action to import load table from a text file */
    private class ImportAction extends iiiaction {
        private ImportAction() {
            super("ImportLoadTable", new MessageKey("&Import load table"));
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        public void actionPerformed(final ActionEvent e) {
            // promptForFile returns null only when the user cancels the chooser.
            final File targetFile = promptForFile();
            if(targetFile == null) {
                return;
            }
            try {
                // The whole file is read before anything is asked, so a read or decoding failure
                // is reported before the editor is touched.
                final List<String> lines =
                    Files.readAllLines(targetFile.toPath(), StandardCharsets.UTF_8);
                final milmsgbox dlg=
                    new milmsgbox(new MessageKey("Replace Content?"), 1);
                dlg.addMessage(new MessageKey("Replace the contents of the current"+
                        " load table?"));
                // Answering yes puts the lines into the shown editor without saving, leaving them
                // as unsaved changes against the current baseline.
                if((Integer)dlg.showDialog(editorPanel) == 0) {
                    currentEditor().setContent(String.join("\n", lines));
                } else {
                    // Answering no treats the file as a new table: pending edits are settled
                    // through cancelEditing first, then the imported text goes into the editor and
                    // Save As asks for a suffix. If the user chooses to keep editing, the import
                    // is dropped.
                    if(cancelEditing()) {
                        currentEditor().setContent(String.join("\n", lines));
                        saveAsActn.actionPerformed(e);
                    }
                }
            } catch(final Exception ex) {
                System.out.println("Failed to import: " + ex);
                final milmsgbox dlg=
                    new milmsgbox(milmsgbox.Titles.ERROR);
                dlg.addMessage(new MessageKey("Failed to import."));
                dlg.showDialog(editorPanel);
            }
        }
        
        /**
         * Loops until the user cancels, giving null, or picks a readable file; an unreadable
         * choice shows an error and the chooser opens again on that file.
         */
        @SuppressWarnings("synthetic-access")
        private File promptForFile() {
            File file = null;
            JFileChooser chooser = new SierraJFileChooser();
            chooser.setMultiSelectionEnabled(false);
            chooser.setDialogTitle(
                milstring.getInstance().getString("Choose file to import"));
            while(true) {
                if(file != null) {
                    chooser.setSelectedFile(file);
                }
                if(chooser.showOpenDialog(editorPanel) != JFileChooser.APPROVE_OPTION) {
                    return null;
                }
                file = chooser.getSelectedFile();
                if(file.canRead()) {
                    break;
                } else {
                    final milmsgbox dlg =
                        new milmsgbox(milmsgbox.Titles.ERROR);
                    dlg.addMessage(new MessageKey("Cannot read file."));
                    dlg.addMessage(new MessageKey("Please choose another file."));
                    dlg.showDialog(editorPanel);
                }
            }
            
            return file;
        }
    }
    
    /**
     * The toggle's label names the mode it will switch to, so these two keys alternate as its
     * NAME.
     */
    private static final MessageKey sourceKey =
        new MessageKey("Use source editor");
    private static final MessageKey guidedKey =
        new MessageKey("Use guided editor");
    
    /** Action toggle between source and guided editing */
    private class ToggleSourceAction extends iiiaction {
        private ToggleSourceAction() {
            super("ToggleSourceLoadTable", sourceKey);
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        public void actionPerformed(final ActionEvent e) {
            // The showing editor's text and editable state are copied into the other editor before
            // it is shown, so both modes continue from the same content; the hidden editor is not
            // updated while the other is being edited.
            final boolean wasGuidedEditing =
                currentEditor() == guidedEditor;
            final LoadTableEditor currentEditor =
                wasGuidedEditing ? guidedEditor : sourceEditor;
            final LoadTableEditor nextEditor =
                wasGuidedEditing ? sourceEditor : guidedEditor;
            
            final String content = currentEditor.getContent();
            nextEditor.setContent(content);
            nextEditor.setEditable(currentEditor.isEditable());
            editorScroll.setViewportView(nextEditor.getComponent());
            // Resets the scroll to the top once the swapped-in view has been laid out.
            SwingUtilities.invokeLater(() -> editorScroll.getViewport()
                .setViewPosition(new Point(0, 0)));
            // After switching to source mode the action offers the guided editor, and after
            // switching back it offers the source editor.
            putValue(NAME,
                wasGuidedEditing ? guidedKey : sourceKey);
        }
    }
    
    /**
     * Close delegates entirely to the manager's displayList.
     */
    private class CloseAction extends iiiaction {
        private CloseAction() {
            super("CloseLoadTable", CLOSE, CLOSE_NO_MNEMONIC,
                new MessageKey("Close"), "close_file.png");
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                KeyEvent.CTRL_MASK));
        }
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            loadTableManager.displayList();
        }
    }
}
