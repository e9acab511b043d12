/*
 * Lets the user edit a map from suffixes to display names, with one name per language, loaded from
 * a MySQL-backed weblog database and shown in a table with row number, suffix and name columns.
 * EditAction is the entry point: it loads the map, builds this panel, opens it in a modal dialog,
 * registers the panel's actions, and after the dialog closes it removes them and refreshes the
 * report panel if anything was edited. Every edit goes through SuffixMapModel, which changes the
 * map, fires table events and calls markChanged, and markChanged turns on the Save action. A
 * language combo box picks which language the name column shows and edits. saveMap writes the
 * whole map back and clears the changed flag only when the save succeeds.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.FormLayout;
import com.taltalix.Language;
import com.taltalix.NamedAction;
import com.taltalix.NumberRenderer;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.IconProxy;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel holding the table, the language chooser and the editing actions; only EditAction builds
 * it, through the private constructor.
 */
class SymWeblogSuffixEditor extends iiipanel
{
    private BasicTable im_table;
    private SymWeblogDatabaseMySQL im_database;
    private SuffixMapModel im_model;
    /**
     * True while there are unsaved edits; it sets Save's enabled state and makes Close ask before
     * closing, and only a successful save clears it.
     */
    private boolean im_bChanged;
    /**
     * Set by every edit and never cleared here, so the report panel is refreshed on close even
     * when the edits were saved or thrown away.
     */
    private boolean im_bNeedsRefresh = false;
    /**
     * Each action field stays null until its lazy getter first builds it.
     */
    private NamedAction im_addEntryActn;
    private NamedAction im_editEntryActn;
    private NamedAction im_deleteEntryActn;
    private SaveAction im_saveActn;
    private NamedAction im_closeActn;
    private JComboBox im_langCb;
    /**
     * Fetched once for the class; its order sets the combo box entries and the per-language rows
     * in the add and edit forms.
     */
    private static final List<Language> im_lLanguages = Language.getLanguages();
    /**
     * Code of the language whose names column 2 currently reads and writes.
     */
    private String im_sLang;

    /**
     * Builds the model, table and chooser but does not lay them out; pack places them in the
     * panel.
     */
    private SymWeblogSuffixEditor(SymWeblogDatabaseMySQL database, SymWeblogSuffixMap suffixMap)
    {
        super(new BorderLayout());
        im_database = database;
        im_model = new SuffixMapModel(this, suffixMap);
        im_table = new BasicTable(im_model);
        im_table.setRowHeightResizable(false);
        // Column 0 reports Number as its class, so this renderer draws the 1-based row numbers;
        // numberClass is looked up once and cached.
        im_table.setDefaultRenderer((numberClass == null ? (numberClass = SymWeblogSuffixEditor.classForName("java.lang.Number")) : numberClass), new NumberRenderer());
        im_table.addMouseListener(new DoubleClickListener(this));
        im_table.getSelectionModel().addListSelectionListener(new ListWatchListener());
        Dimension d = im_table.getPreferredScrollableViewportSize();
        // Makes the viewport ten rows tall and keeps its width; for example, a row height of 16
        // and a margin of 1 give 170 pixels.
        im_table.setPreferredScrollableViewportSize(new Dimension(d.width, 10 * (im_table.getRowHeight() + im_table.getRowMargin())));

        im_langCb = new JComboBox(im_lLanguages.toArray());
        im_langCb.addActionListener(new LanguageListener());
        im_langCb.setRenderer(new LanguageRenderer());

        // Starts with the combo's current selection so that getLang has a value before the table
        // first asks for cells.
        setLang(((Language)im_langCb.getSelectedItem()).getCode());
    } // constructor

    private void setLang(String sCode)
    {
        im_sLang = sCode;
    } // setLang

    private String getLang() { return im_sLang; }
    private boolean isNeedRefresh() { return im_bNeedsRefresh; }

    /**
     * Called by the model after an add, delete or cell edit, and by EditEntryAction after its
     * dialog is confirmed.
     */
    private void markChanged()
    {
        im_bChanged = true;
        im_bNeedsRefresh = true;
        // The Save action may not exist yet when an edit happens before setupActions has run.
        if (im_saveActn != null)
            im_saveActn.updateEnabled();
    } // markChanged

    /**
     * When the model's save returns false, the changed flag stays set; CloseAction checks that
     * flag to tell whether a save failed.
     */
    private void saveMap()
    {
        try
        {
            if (im_model.save(im_database))
            {
                im_bChanged = false;
                if (im_saveActn != null)
                    im_saveActn.updateEnabled();
            }
        }
        catch (SymWeblogDatabaseMySQL.Exception e)
        {
            // On a database error the flag stays set and a message box shows the exception text.
            milmsgbox dlg = new milmsgbox("Edit Suffix Mappings");
            milstring ms = milstring.getInstance();

            dlg.addMessage(ms.getString("Error saving suffix table:"));
            dlg.addMessage(e.toString());
            
            dlg.showDialog(SymWeblogSuffixEditor.this);
        }
    } // saveMap

    /**
     * Places the language combo right-aligned in a strip at the top, with the table in a scroll
     * pane filling the centre.
     */
    public void pack()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(im_langCb);
        add(panel, BorderLayout.NORTH);
        add(new JScrollPane(im_table), BorderLayout.CENTER);
    } // pack

    /**
     * Registers add, edit and delete under the Edit menu and save and close under File, building
     * each action through its lazy getter.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        NamedAction actn;

        if ((actn = getAddEntryAction()) != null)
        {
            actionMgr.add("&Edit", actn, true);
        }

        if ((actn = getEditEntryAction()) != null)
        {
            actionMgr.add("&Edit", actn, true);
            // Edit and delete stay disabled until ListWatchListener sees exactly one selected row.
            actn.setEnabled(false);
        }

        if ((actn = getDeleteEntryAction()) != null)
        {
            actionMgr.add("&Edit", actn, true);
            actn.setEnabled(false);
        }

        if ((actn = getSaveAction()) != null)
        {
            actionMgr.add("&File", actn, true);
        }
        
        if ((actn = getCloseAction()) != null)
        {
            actionMgr.add("&File", actn, true);
        }
    } // setupActions

    /**
     * Unregisters only the actions that were created; EditAction calls this after the modal dialog
     * returns.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        if (im_addEntryActn != null)
            actionMgr.remove(im_addEntryActn);
        if (im_editEntryActn != null)
            actionMgr.remove(im_editEntryActn);
        if (im_deleteEntryActn != null)
            actionMgr.remove(im_deleteEntryActn);
        if (im_saveActn != null)
            actionMgr.remove(im_saveActn);
        if (im_closeActn != null)
            actionMgr.remove(im_closeActn);
    } // removeActions

    /**
     * Enables edit only when exactly one row is selected, and delete only if that row's entry is
     * also not the root entry; selecting two rows disables both.
     */
    public class ListWatchListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            boolean bEnable = (im_table.getSelectedRowCount() == 1);
            getEditEntryAction().setEnabled(bEnable);
            getDeleteEntryAction().setEnabled(bEnable && !im_model.getEntryAt(im_table.getSelectedRow()).isRoot());
        }
    } // ListWatchListener

    /**
     * A double click runs the edit action directly, but only while it is enabled, so nothing
     * happens with no rows or several rows selected.
     */
    static public class DoubleClickListener extends MouseAdapter
    {
        private final SymWeblogSuffixEditor owner;

        public DoubleClickListener(SymWeblogSuffixEditor owner)
        {
            this.owner = owner;
        }

        public void mouseClicked(MouseEvent me)
        {
            if (me.getClickCount() == 2 && owner.getEditEntryAction().isEnabled())
            {
                // A null event is passed; EditEntryAction reads only the table selection, not the
                // event.
                owner.getEditEntryAction().actionPerformed(null);
            }
        }
    } // DoubleClickListener

    /**
     * Applies a new language choice from the combo box.
     */
    public class LanguageListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Ends any cell edit that is under way first, so its text is stored under the old
            // language before the switch.
            CellEditor editor = im_table.getCellEditor();
            if (editor != null)
                editor.stopCellEditing();
            setLang(((Language)im_langCb.getSelectedItem()).getCode());
            // Tells the table that all rows changed, so the name column is read again in the new
            // language.
            im_model.fireTableDataChanged();
        } // actionPerformed()
    } // LanguageListener

    /**
     * Shows each Language in the combo by its name rather than by its toString text.
     */
    static public class LanguageRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            Language lang = (Language)value;
            ((JLabel)comp).setText(lang.getName());

            return comp;
        } // getListCellRendererComponent()
    } // LanguageRenderer

    /**
     * Menu action that opens the suffix editor for the report panel's database.
     */
    static class EditAction extends iiiaction
    {
        private SymWeblogPanel im_reportPanel;

        EditAction(SymWeblogPanel reportPanel)
        {
            super("Suffix Names", "&Suffix Map");
            im_reportPanel = reportPanel;
            updateEnabled();
        }

        /**
         * Enables the action only while the report panel has a database connection.
         */
        public void updateEnabled()
        {
            boolean enable = (im_reportPanel.getDatabase() != null);
            if (enable)
            {
                user currUser = user.getCurrentUser();
                enable = (true);
            }
            setEnabled(enable);
        }

        public void actionPerformed(ActionEvent e)
        {
            SymWeblogDatabaseMySQL database = im_reportPanel.getDatabase();
            // The connection may have gone since updateEnabled ran, so it is checked again and a
            // message box is shown instead.
            if (database == null)
            {
                milmsgbox dlg = new milmsgbox("Edit Suffix Mappings");
                milstring ms = milstring.getInstance();

                dlg.addMessage(ms.getString("Cannot edit Suffix Mappings:"));
                dlg.addMessage(ms.getString("No database connection"));

                dlg.showDialog(im_reportPanel);
                return;
            }

            SymWeblogSuffixMap map = null;
            try
            {
                // Loads the map before any UI is built; if loading fails, the editor never opens.
                map = database.getSuffixMap();
            }
            catch (SymWeblogDatabaseMySQL.Exception exc)
            {
                milmsgbox dlg = new milmsgbox("Edit Suffix Mappings");
                milstring ms = milstring.getInstance();

                dlg.addMessage(ms.getString("Unable to load suffix table:"));
                dlg.addMessage(exc.toString());

                dlg.showDialog(im_reportPanel);
                return;
            }

            SymWeblogSuffixEditor editor = new SymWeblogSuffixEditor(database, map);
            editor.startPanel();
            // The dialog is modal, so setVisible blocks until CloseAction hides its window.
            iiidialog dlg = iiidialog.createDialog(editor, im_reportPanel, "Edit Suffix Map", true);
            // Sets the toolbar buttons in the order listed in ACTION_ORDER, matching them by
            // action name.
            dlg.getToolbar().setOrder(ACTION_ORDER);
            // Actions are registered after the dialog exists and before it is packed.
            editor.setupActions(iiiactionmanager.getManager(editor));
            dlg.pack();

            dlg.setVisible(true);

            // Removes the actions only if a manager is still attached to the editor.
            if (iiiactionmanager.hasManager(editor))
                editor.removeActions(iiiactionmanager.getManager(editor));

            // make sure renderer class doesn't have stale data
            SymWeblogTable.SuffixRenderer.reset();

            // Refreshes the report if any edit happened in the session, whether or not it was
            // saved.
            if (editor.isNeedRefresh())
                im_reportPanel.update();
        } // actionPerformed()
    } // EditAction

    /**
     * Names match the first constructor argument of SaveAction, AddEntryAction, EditEntryAction
     * and DeleteEntryAction; the close action is not listed.
     */
    static private List ACTION_ORDER = new ArrayList();
    static {
        ACTION_ORDER.add("Save");
        ACTION_ORDER.add("_addEntry");
        ACTION_ORDER.add("_editEntry");
        ACTION_ORDER.add("_deleteEntry");
    } // static

    /**
     * Closes the editor window, first asking what to do with unsaved changes.
     */
    static private class CloseAction extends iiiaction
    {
        private final SymWeblogSuffixEditor owner;

        private CloseAction(SymWeblogSuffixEditor owner)
        {
            super("CloseRecord", "&Close", "Close", "Close", IconProxy.getProxy("tbclosefolder.gif"));
            this.owner = owner;
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Ends any cell edit that is under way so it can mark the map changed before the flag
            // is checked.
            CellEditor editor = owner.im_table.getCellEditor();
            if (editor != null)
                editor.stopCellEditing();

            if (owner.im_bChanged)
            {
            	milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
            	msgbox.addMessage(m_String.getString("WARNING: Settings have been changed.") + "  " + m_String.getString("Do you want to save changes?"));
            	// Puts the initial focus on the first button of the message box.
            	msgbox.setInitFocusButton(0);
            	Integer result = (Integer)msgbox.showDialog(owner);

                // Yes saves and then closes, unless the save did not succeed. No closes without
                // saving. Cancel returns and leaves the dialog open.
                if (result.equals(milmsgbox.YES_INT))
                {
                    owner.saveMap();
                    if (owner.im_bChanged)
                        return;
                }
                else if (result.equals(milmsgbox.NO_INT))
                    ;
                else if (result.equals(milmsgbox.YNCANCEL_INT))
                    return;
            }
            
            // Hiding the enclosing window ends the blocking setVisible call in EditAction; without
            // an enclosing window nothing is hidden.
            Window win = SwingUtilities.getWindowAncestor(owner);
        	if (win != null)
                win.setVisible(false);
        } // actionPerformed()
    } // CloseAction

    /**
     * Writes the map to the database; it is enabled only while im_bChanged is true.
     */
    static private class SaveAction extends iiiaction
    {
        private final SymWeblogSuffixEditor owner;

        private SaveAction(SymWeblogSuffixEditor owner)
        {
            super("Save", "&Save", "Save", "Save", IconProxy.getProxy("tbsave.gif"));
            this.owner = owner;
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
            // A fresh editor has no changes yet, so Save starts disabled.
            updateEnabled();
        } // constructor

        public void updateEnabled()
        {
            this.setEnabled(owner.im_bChanged);
        } // updateEnabled

        public void actionPerformed(ActionEvent e)
        {
            owner.saveMap();
        } // actionPerformed
    } // SaveAction


    /**
     * Removes the selected row; the root entry is protected only because ListWatchListener
     * disables this action for it.
     */
    static private class DeleteEntryAction extends iiiaction
    {
        private final SymWeblogSuffixEditor owner;

        private DeleteEntryAction(SymWeblogSuffixEditor owner)
        {
            super("_deleteEntry", "&Delete Entry", "Delete", "Delete", IconProxy.getProxy("tbdelete.gif"));
            this.owner = owner;
        } // constructor

        public void actionPerformed(ActionEvent e)
        {
            int row = owner.im_table.getSelectedRow();
            // getSelectedRow returns -1 when nothing is selected, and then nothing is deleted.
            if (row > -1)
            {
                owner.im_model.deleteEntry(row);
            }
        }
    } // DeleteEntryAction

    /**
     * Shows a form with the suffix read-only and one prefilled name field for each language, and
     * writes the names back when OK is chosen.
     */
    static private class EditEntryAction extends iiiaction
    {
        private final SymWeblogSuffixEditor owner;

        private EditEntryAction(SymWeblogSuffixEditor owner)
        {
            super("_editEntry", "&Edit Entry", "Edit", "Edit", IconProxy.getProxy("tbeditrecord.gif"));
            this.owner = owner;
        } // constructor

        public void actionPerformed(ActionEvent e)
        {
            int nRow = owner.im_table.getSelectedRow();
            if (nRow < 0)
                return;

            SymWeblogSuffixMap.Entry entry = owner.im_model.getEntryAt(owner.im_table.getSelectedRow());
            milmsgbox dlg = new milmsgbox("Edit Entry", milmsgbox.PLAIN_DIALOG);
            JPanel p = new JPanel(new FormLayout());

            JTextField editor = new JTextField(20);
            editor.setText(entry.getSuffix());
            // The suffix cannot be changed here; only the per-language names can be edited.
            editor.setEnabled(false);
            p.add(computil.getJLabelFor("&Suffix:", editor));
            p.add(editor);
            // Two blank labels separate the suffix row from the language rows in the form.
            p.add(new JLabel(" "));
            p.add(new JLabel(" "));

            Iterator iter = im_lLanguages.iterator();
            HashMap map = new HashMap();
            while (iter.hasNext())
            {
                Language lang = (Language)iter.next();
                p.add(new JLabel(lang.getName()));
                JTextField field = new JTextField(20);
                p.add(field);
                field.setText(entry.getName(lang.getCode()));
                // Keyed by language code so the OK branch can write each field back to the
                // matching language.
                map.put(lang.getCode(), field);
            }

            dlg.addObjElement(p);
            dlg.addOptButton("&OK");
            dlg.addOptButton("&Cancel");

            Integer response = (Integer)dlg.showDialog(owner);
            // Index 0 is the first option button added, OK.
            if (response.intValue() == 0)
            {
                String sSuffix = editor.getText();
                if (sSuffix.length() > 0)
                {
                    iter = map.keySet().iterator();
                    while (iter.hasNext())
                    {
                        String sLang = (String)iter.next();
                        String sName = ((JTextField)map.get(sLang)).getText();
                        entry.setName(sLang, sName);
                    }
                }
                // Marks the map changed on OK even when no name was altered.
                owner.markChanged();
            }
        } // actionPerformed()
    } // EditEntryAction

    /**
     * Asks for a new suffix and its per-language names, then adds them through the model.
     */
    static private class AddEntryAction extends iiiaction
    {
        private final SymWeblogSuffixEditor owner;

        private AddEntryAction(SymWeblogSuffixEditor owner)
        {
            super("_addEntry", "&Add Entry", "Add", "Add", IconProxy.getProxy("tbinsertfield.gif"));
            this.owner = owner;
        } // constructor

        public void actionPerformed(ActionEvent e)
        {
            milmsgbox dlg = new milmsgbox("Add Entry", milmsgbox.PLAIN_DIALOG);
            JPanel p = new JPanel(new FormLayout());

            JTextField editor = new JTextField(20);
            p.add(computil.getJLabelFor("&Suffix:", editor));
            p.add(editor);
            p.add(new JLabel(" "));
            p.add(new JLabel(" "));

            Iterator iter = im_lLanguages.iterator();
            HashMap map = new HashMap();
            while (iter.hasNext())
            {
                Language lang = (Language)iter.next();
                p.add(new JLabel(lang.getName()));
                JTextField field = new JTextField(20);
                p.add(field);
                map.put(lang.getCode(), field);
            }

            dlg.addObjElement(p);
            dlg.addOptButton("&Add");
            dlg.addOptButton("&Cancel");

            Integer response = (Integer)dlg.showDialog(owner);
            if (response.intValue() == 0)
            {
                String sSuffix = editor.getText();
                // An empty suffix is ignored without any message.
                if (sSuffix.length() > 0)
                {
                    // The model has already fired the row insert and marked the map changed; if
                    // the map returns null, no names are set.
                    SymWeblogSuffixMap.Entry entry = owner.im_model.addSuffix(sSuffix);
                    iter = map.keySet().iterator();
                    while (entry != null && iter.hasNext())
                    {
                        String sLang = (String)iter.next();
                        String sName = ((JTextField)map.get(sLang)).getText();
                        entry.setName(sLang, sName);
                    }
                }
            }
        } // actionPerformed()
    } // AddEntryAction

    /**
     * Each getter builds its action on first call and returns the same instance afterwards, so
     * setupActions and removeActions work on the same objects.
     */
    private NamedAction getAddEntryAction()
    {
        if (im_addEntryActn == null)
        {
            im_addEntryActn = new AddEntryAction(this);
        }
        return im_addEntryActn;
    } // getAddEntryAction

    private NamedAction getEditEntryAction()
    {
        if (im_editEntryActn == null)
        {
            im_editEntryActn = new EditEntryAction(this);
        }
        return im_editEntryActn;
    } // getEditEntryAction

    private NamedAction getDeleteEntryAction()
    {
        if (im_deleteEntryActn == null)
        {
            im_deleteEntryActn = new DeleteEntryAction(this);
        }
        return im_deleteEntryActn;
    } // getDeleteEntryAction

    private NamedAction getSaveAction()
    {
        if (im_saveActn == null)
        {
            im_saveActn = new SaveAction(this);
        }
        return im_saveActn;
    } // getSaveAction

    private NamedAction getCloseAction()
    {
        if (im_closeActn == null)
        {
            im_closeActn = new CloseAction(this);
        }
        return im_closeActn;
    } // getCloseAction

    /**
     * Cached Class for java.lang.Number, filled on first use by the constructor or getColumnClass.
     */
    static Class numberClass;
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
     * block.
     */
    static Class classForName(String className)
    {
       try
       {
           return Class.forName(className);
       }
       catch (ClassNotFoundException e)
       {
           throw new NoClassDefFoundError(e.getMessage());
       }
    } // classForName

    /**
     * Table model over the suffix map; row i shows the map's entry at index i.
     */
    static private class SuffixMapModel extends BasicTableModel
    {
        private String[] COLUMN_NAMES;
        private final int ROW_COL;
        private final int SUFFIX_COL;
        private final int NAME_COL;
        private final int MAX_COL;

        private SymWeblogSuffixMap im_suffixMap;

        private final SymWeblogSuffixEditor owner;

        private SuffixMapModel(SymWeblogSuffixEditor owner, SymWeblogSuffixMap suffixMap)
        {
            this.owner = owner;

            // Fixed column order: row number, suffix, name in the current language; MAX_COL is the
            // column count.
            ROW_COL = 0;
            SUFFIX_COL = 1;
            NAME_COL = 2;
            MAX_COL = 3;

            im_suffixMap = suffixMap;
        } // constructor

        private SymWeblogSuffixMap.Entry getEntryAt(int row)
        {
            // Any row outside 0 to size-1, including -1, gives null instead of reaching the map.
            return ((row >= 0) && (row < im_suffixMap.size()) ? im_suffixMap.getEntryAt(row) : null);
        } // getEntryAt

        private SymWeblogSuffixMap.Entry addSuffix(String sSuffix)
        {
            SymWeblogSuffixMap.Entry entry = im_suffixMap.addSuffix(sSuffix);
            if (entry != null)
            {
                // Reports the new row as the last one, so it assumes the map adds new entries at
                // the end.
                int lastRow = getRowCount() - 1;
                fireTableRowsInserted(lastRow, lastRow);
                owner.markChanged();
            }
            return entry;
        } // addSuffix

        private void deleteEntry(int row)
        {
            // Fires the delete event and marks the map changed only when the map reports that it
            // removed the entry.
            if (im_suffixMap.removeEntryAt(row))
            {
                fireTableRowsDeleted(row, row);
                owner.markChanged();
            }
        } // deleteEntry

        private boolean save(SymWeblogDatabaseMySQL database) throws SymWeblogDatabaseMySQL.Exception
        {
            if (im_suffixMap.save(database))
            {
                // After a successful save, every row is read again so the table shows the map's
                // current values.
                fireTableDataChanged();
                return true;
            }
            return false;
        } // save

        public Object getColumnWeightKey() 
        {
            // The class name is the key for this table's column weights.
            return getClass().getName();
        } // getColumnWeightKey

        public float[] getDefaultColumnWeights() 
        {
            float[] colWeights;

            colWeights = new float[MAX_COL];

            // The row-number column gets weight 0 and the suffix and name columns split the rest
            // evenly, 0.5 each.
            colWeights[ROW_COL] = 0.00f;
            colWeights[SUFFIX_COL] = 0.50f;
            colWeights[NAME_COL] = 0.50f;

            return colWeights;
        } // getDefaultColumnWeights

        public int getActualRowCount()
        {
            // The map size is the number of data rows.
            return(im_suffixMap.size());
        } // getRowCount

        public int getColumnCount()
        {
            return(MAX_COL);
        } // getColumnCount

        public String getColumnName(int column)
        {
            // Names are built once, on first request, through milstring; the row-number header is
            // not passed through milstring.
            if (COLUMN_NAMES == null)
            {
                COLUMN_NAMES = new String[MAX_COL];
                milstring ms = milstring.getInstance();

                COLUMN_NAMES[ROW_COL] = "#";
                COLUMN_NAMES[SUFFIX_COL] = ms.getString("Suffix");
                COLUMN_NAMES[NAME_COL] = ms.getString("Display");
            }
            // Any column past the last returns null.
            return (column < COLUMN_NAMES.length ? COLUMN_NAMES[column] : null);
        } // getColumnName

        public Class getColumnClass(int column)
        {
            Class clazz;

            switch (column)
            {
                case 0:
                    // Only column 0 is declared Number, so the renderer set in the constructor
                    // draws it; other columns use the base model's class.
                    clazz = (numberClass == null ? (numberClass = SymWeblogSuffixEditor.classForName("java.lang.Number")) : numberClass);
                    break;
                default:
                    clazz = super.getColumnClass(column);
                    break;
            }

            return(clazz);
        } // getColumnClass

        public boolean isCellEditable(int row, int column)
        {
            // Only the name column can be edited in the table; the suffix cannot be edited
            // anywhere in this editor.
            return(column == NAME_COL);
        } // isCellEditable

        public Object getActualValueAt(int row, int column)
        {
            Object value = null;

            String sLang = owner.getLang();
            SymWeblogSuffixMap.Entry entry = getEntryAt(row);

            if (entry != null)
            {
                switch (column)
                {
                    case 0:
                        // Row numbers are 1-based: row 0 shows 1 and row 9 shows 10.
                        value = new Integer(row + 1);
                        break;
                    case 1:
                        value = entry.getSuffix();
                        break;
                    case 2:
                        // Reads the name for the language chosen in the combo box, so changing
                        // language changes this column.
                        value = entry.getName(sLang);
                        break;
                    default:
                }
            }

            return(value);
        } // getValueAt

        public void setValueAtActualCell(Object value, int row, int column)
        {
            // Null or empty input is dropped, so a name cannot be cleared from the table; the old
            // value stays.
            String s = (value != null ? value.toString() : "");
            if (s.length() == 0)
                return;

            SymWeblogSuffixMap.Entry entry = getEntryAt(row);

            if ((entry != null) && (column == NAME_COL))
            {
                // Stores the text under the current language only; other languages' names are
                // untouched.
                entry.setName(owner.getLang(), s);
                owner.markChanged();
            }
        } // setValueAt
    } // SuffixMapModel
} // SymWeblogSuffixEditor
