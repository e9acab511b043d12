package com.taltalix;

import com.taltalix.bool.boolquery;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.resources.MessageKey;
import com.taltalix.scope.ScopeManager;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.scope.ScopeRule;
import com.taltalix.sierraweb.ui.SWSelectableText;
import com.taltalix.translation.IIILanguage;
import com.taltalix.util.RecordBridge;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.jdesktop.swingx.VerticalLayout;

public class ScopingMenuAdminPanel extends iiipanel implements traversable {

    private final ScopeManager scopeManager;
    private final JPanel menuPanel = new JPanel(new BorderLayout());
    private final JPanel waitPanel = new JPanel(new VerticalLayout());
    private JTable table;
    
    private String digest;

    private ScopingMenuTableModel tableModel = new ScopingMenuTableModel();
    private SwingWorker<Iterable<? extends ScopeMenuEntry>, Object> menuLoader;

    // all rules indexed by record type and bit number
    private Map<RecordType, Map<Integer, ScopeRule>> allRules = new HashMap<>();


    public ScopingMenuAdminPanel(ScopeManager scopeManager) {
        this.scopeManager = scopeManager;
    }

    @Override // iiipanel
    public void pack() { 
        setLayout(new BorderLayout());

        table = new BasicTable(tableModel);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) return;
            boolean entrySelected = ((ListSelectionModel)e.getSource()).getMinSelectionIndex() > -1;
            editAction.setEnabled(entrySelected);
        });
        menuPanel.add(new JScrollPane(table));

        waitPanel.add(computil.getJLabel("Loading menu ..."));
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        waitPanel.add(progressBar);    
    }

    @Override
    public void setupActions(iiiactionmanager actionMgr) {
        actionMgr.add(iiiactionmanager.FILE_MENU, editAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, saveAction, true);
        actionMgr.add("&Tools", reorderAction, false);
    }

    @Override
    public void removeActions(iiiactionmanager actionMgr) {
        actionMgr.remove(editAction);
        actionMgr.remove(saveAction);
        actionMgr.remove(reorderAction);
    }


    private class EditAction extends iiiaction {
        private final EntryEditor editor = new EntryEditor();

        private EditAction() {
            super("EditRecord",  new MessageKey("Edit Scope Menu Entry"), iiiaction.EDIT_NO_MNEMONIC, "edit.png");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) { 
            int row = table.getSelectedRow();
            if (row > -1 && row < table.getRowCount()) {
                ScopeMenuEntry entry = tableModel.entryAt(row);
                editor.display(entry);
                milmsgbox dlg = new milmsgbox(new MessageKey("Edit Scope Menu Entry"), 5);
                dlg.addObjElement(editor);
                dlg.addOptButton(milmsgbox.Buttons.OK);
                dlg.addOptButton(milmsgbox.Buttons.CANCEL);
                if ((Integer)dlg.showDialog(ScopingMenuAdminPanel.this)==0) {
                    editor.update(entry);
                    saveAction.setEnabled(anyChanges(tableModel.entries()));
                }
            }
        }
    }
    private final iiiaction editAction = new EditAction();
    

    private class SaveAction extends iiiaction { 
        private SaveAction() {
            super("Save", iiiaction.SAVE, iiiaction.SAVE_NO_MNEMONIC, "save_changes.png");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) { 
            try {   
                if (!allowedToSave()) return;
                List<ScopeMenu> entries = tableModel.entries().collect(Collectors.toList());
                scopeManager.uploadAllScopeMenus(null , entries);
                load(loadedEntries -> saveAction.setEnabled(anyChanges(loadedEntries)));
            } catch (Throwable t) {
                milmsgbox.doWarning(ScopingMenuAdminPanel.this, new MessageKey("Save Failed"),
                                    milstring.getInstance().getMessage(new MessageKey("Failed to save scoping menu: %0")).format(t));
            }
        }

        // compare server's digest for its menu to ours. if they don't match
        // ask if we want to override. return true if and only if they match or we want to override
        private boolean allowedToSave() {
             Optional<String> currentDigest = Optional.ofNullable(scopeManager.digestForMenu());
            if(currentDigest.filter(x -> x.equals(digest)).isPresent()) return true;
            
            milmsgbox dlg = new milmsgbox(new MessageKey("Update Conflict"), 
                                          1);
            dlg.addMessage(new MessageKey("The scoping menu on the server has changed."));
            dlg.addMessage(new MessageKey("Overwrite with these changes?"));
            return (Integer)dlg.showDialog(ScopingMenuAdminPanel.this) == 0;
        }

    }
    private final iiiaction saveAction = new SaveAction();
   

    // sort by the values of the first column, then rewrite orders in increments of 10
    private class ReorderAction extends iiiaction { 
        private ReorderAction() {
            super("Reorder", new MessageKey("&Reorder Alphabetically"));
        }

        @Override
        public void actionPerformed(ActionEvent e) { 
            tableModel.reorder();
            saveAction.setEnabled(anyChanges(tableModel.entries()));
        }

    }
    private final iiiaction reorderAction = new ReorderAction();


    @Override
    public boolean enter() {
        load(null);
        return true;
    }
    
    @Override
    public boolean exit() {
        return cancelEditing();
    }


    // call the scoping manager and get data
    // show the progress panel while loading
    private void load(Consumer<Stream<ScopeMenuEntry>> onComplete) {
        if (menuLoader != null) menuLoader.cancel(true);
        menuLoader = new SwingWorker<Iterable<? extends ScopeMenuEntry>, Object>() {
            @Override
            protected Iterable<? extends ScopeMenuEntry> doInBackground() { 
                allRules.clear();
                for (com.taltalix.record2.RecordType recordType : scopeManager.scopedRecordTypes()) {
                    Map<Integer, ScopeRule> rulesByBit = new HashMap<>();
                    for (ScopeRule scopeRule : scopeManager.rulesForRecordType(recordType)) {
                        rulesByBit.put(scopeRule.getBit(), scopeRule);
                    }
                    allRules.put(RecordBridge.convertRecord2Type(recordType), rulesByBit);
                }

                List<ScopeMenuEntry> entries = new ArrayList<>();
                for (ScopeMenu sm : scopeManager.getAllScopeMenus()) {
                    entries.add(new ScopeMenuEntry(sm));
                }
                Collections.sort(entries);
                digest = scopeManager.digestForMenu();
                return entries;
            }

            @Override
            protected void done() { 
                try { 
                    tableModel.setEntries(get());
                    remove(waitPanel);
                    add(menuPanel, BorderLayout.CENTER);
                    revalidate();
                    repaint();
                    if (AppContext.isWebSkin()) { 
                        AppContext.changeUpdateInterval(false);
                        AppContext.refreshBrowser();
                    }
                    if (onComplete != null) onComplete.accept(tableModel.entries());
                } catch (Exception e) {
                    System.err.println("Failed to retrieve scoping menu: " + e);
                }
            }
        };
        remove(menuPanel);
        add(waitPanel, BorderLayout.CENTER);
        revalidate();
        repaint();
        if (AppContext.isWebSkin()) {
            AppContext.changeUpdateInterval(true);
            AppContext.getExecutor().submit(menuLoader);
        } else {
            menuLoader.execute();
        }
    }

    // ask whether to discard changes and if not, don't
    private boolean cancelEditing() {
        if (anyChanges(tableModel.entries())) { 
            milmsgbox dlg = new milmsgbox(new MessageKey("Unsaved Changes"), 
                                          1);
            dlg.addMessage(new MessageKey("The scoping menu has unsaved changes. Ignore changes?"));
            if ((Integer)dlg.showDialog(ScopingMenuAdminPanel.this) != 0) return false;
            tableModel.entries().forEach(x -> x.clearChanges());
        }
        return true;
    }

    // do we have any unsaved changes?
    private boolean anyChanges(Stream<ScopeMenuEntry> entries) {
        return entries.filter(ScopeMenuEntry::hasChanges).findFirst().isPresent();
    }

    private ScopeRule ruleFor(RecordType recordType, int bit) {
        Map<Integer, ScopeRule> rulesByBit = allRules.get(recordType);
        if (rulesByBit != null) return rulesByBit.get(bit);
        return null;
    }
    

    private static class ScopingMenuTableModel extends BasicTableModel { 

        private final List<ScopeMenuEntry> entries = new ArrayList<>();

        private void setEntries(Iterable<? extends ScopeMenuEntry> e) { 
            entries.clear();
            e.forEach(entries::add);
            fireTableDataChanged();
        }

        @Override // BasicTableModel
        public int getActualRowCount() { 
            return entries.size();
        }

        @Override
        public int getColumnCount() { 
            return COLUMN_DEFS.length;
        }

        @Override // AbstractTableModel
        public String getColumnName(int col) { 
            return milstring.getInstance().getMessage(COLUMN_DEFS[col].nameKey()).value();
        }

        @Override
        public Object getActualValueAt(int row, int col) {
            return COLUMN_DEFS[col].valueFor(entryAt(row));
        }

        @Override // BasicTableModel
        public boolean sortModel(int column, boolean ascending) { 
            Collections.sort(entries, COLUMN_DEFS[column].comparator(ascending));
            fireTableDataChanged();
            return true;
        }

        private Stream<ScopeMenuEntry> entries() {
            return entries.stream();
        }

        private ScopeMenuEntry entryAt(int row) { 
            return entries.get(row);
        }


        // sort by the first column, number the entries 1, 10, 20, ...
        // and show the table in the new order
        protected void reorder() { 
            List<ScopeMenuEntry> sorted = new ArrayList<>(entries);
            Collections.sort(sorted, 
                             COLUMN_DEFS[0].comparator(true));

            for (int i = 0; i < sorted.size(); i++) { 
                sorted.get(i).setPublicOrder((i == 0) ? 1 : 10*i);
            }
            sortModel(1, true);
            fireTableDataChanged();
        }
    }

    public interface ColumnDef { 
        MessageKey nameKey();
        Object valueFor(ScopeMenu entry);
        default Comparator<ScopeMenu> comparator(boolean ascending) {
            return (a, b) -> compare(valueFor(a), valueFor(b), ascending);
        }
        // null values compare as empty strings
        default int compare(Object a, Object b, boolean ascending) { 
            String stringA = Objects.toString(a, "");
            String stringB = Objects.toString(b, "");
            return (stringA.compareTo(stringB)) * (ascending ? 1 : -1);
        }
    }

    private static ColumnDef[] COLUMN_DEFS = new ColumnDef[] { 
        new ColumnDef() { 
            public MessageKey nameKey() { return new MessageKey("Menu Line"); }
            public Object valueFor(ScopeMenu s) { return i18nFor(currentLanguage.get(), s.getMenuLines()); }
        },
        new ColumnDef() { 
            public MessageKey nameKey() { return new MessageKey("Menu Order"); }
            public Object valueFor(ScopeMenu s) { return s.getPublicOrder(); }
            public int compare(Object a, Object b, boolean ascending) { 
                int orderA = ((Number)a).intValue();
                int orderB = ((Number)b).intValue();
                if (orderA == 0) return (orderB  == 0) ? 0 : 1;
                if (orderB == 0) return -1;
                return (orderA - orderB)* (ascending ? 1 : -1);
            }
        },
        new ColumnDef() { 
            public MessageKey nameKey() { return new MessageKey("Scope Name"); }
            public Object valueFor(ScopeMenu s) { return i18nFor(currentLanguage.get(), s.getDisplayNames()); }
        },
    };

    final static private Supplier<String> currentLanguage = new Supplier<String>() {
        private String language;
        public String get() { 
            if (language == null) language = ApplicationContext.Registry.lookup().getLanguage();
            return language;
        }
    };

    private static String i18nFor(String lang, Map<String, String> valuesByLang) { 
        return Optional.ofNullable(valuesByLang.get(lang)).
            orElseGet(() -> valuesByLang.get("eng"));
    }


    // editor for one menu entry: menu line and scope name per language,
    // menu order, and a read-only view of the entry's scoping rules
    private final class EntryEditor extends JPanel { 
        private final JComboBox menuLineLangSelector;
        private final JTextField menuLineField;
        private final JComboBox displayNameLangSelector;
        private final JTextField displayNameField;
        private final JTextField orderField;
        
        private JComboBox recordTypeSelector;

        private DefaultComboBoxModel<ComboBoxEntry<RecordType>> recordTypeComboModel = new DefaultComboBoxModel<>();
        private DefaultComboBoxModel<ComboBoxEntry<ScopeRule>> ruleComboModel = new DefaultComboBoxModel<>();
        private JTextArea ruleViewer = new JTextArea();

        // all language entries for this scoping menu entry
        private final Map<String, String> menuLines = new HashMap<>();
        private final Map<String, String> displayNames = new HashMap<>();

        // for this record type, what rules are applicable
        private Map<RecordType, List<ScopeRule>> rulesByRecordType = new HashMap<>();

        private EntryEditor() {
            super(new BorderLayout());

            DefaultComboBoxModel<ComboBoxEntry<Language>> langComboModel1 = new DefaultComboBoxModel<>();
            DefaultComboBoxModel<ComboBoxEntry<Language>> langComboModel2 = new DefaultComboBoxModel<>();
            List<Language> languages = Language.getLanguages();
            languages.forEach(language -> {
                    ComboBoxEntry<Language> langEntry = new ComboBoxEntry(language, language.getName());
                    langComboModel1.addElement(langEntry);
                    langComboModel2.addElement(langEntry);
                    menuLines.put(language.getCode(), "");
                    displayNames.put(language.getCode(), "");
                });
            String longestLang = "";
            for (int i = 0; i < langComboModel1.getSize(); i++) { 
                String lang = langComboModel1.getElementAt(i).toString();
                if (lang.length() > longestLang.length()) longestLang = lang;
            }
            ComboBoxEntry<Language> longestLangEntry = 
                new ComboBoxEntry<Language>(null, longestLang.replaceAll(".","w"));

            JPanel summaryPanel = new JPanel(new FormLayout(10, 5));
            summaryPanel.add(computil.getJLabel("Menu Line"));
            menuLineLangSelector = new JComboBox<ComboBoxEntry<Language>>(langComboModel1);
            menuLineLangSelector.setPrototypeDisplayValue(longestLangEntry);
            menuLineField = new JTextField();
            menuLineLangSelector.addActionListener(e -> 
                                                   ComboBoxEntry.<Language>selectedIn(menuLineLangSelector).
                                                   ifPresent(language -> menuLineField.setText(menuLines.get(language.getCode()))));
            menuLineField.getDocument().addDocumentListener(new DocumentContentConsumer(content -> 
                                                                                        ComboBoxEntry.<Language>selectedIn(menuLineLangSelector).
                                                                                        ifPresent(language -> menuLines.put(language.getCode(), content))));
            summaryPanel.add(selectorAndField(menuLineLangSelector, menuLineField));
            summaryPanel.add(computil.getJLabel("Scope Name"));
            displayNameLangSelector = new JComboBox<ComboBoxEntry<Language>>(langComboModel2);
            displayNameLangSelector.setPrototypeDisplayValue(longestLangEntry);
            displayNameField = new JTextField();
            displayNameLangSelector.addActionListener(e -> 
                                                    ComboBoxEntry.<Language>selectedIn(displayNameLangSelector).
                                                    ifPresent(language -> displayNameField.setText(displayNames.get(language.getCode()))));
            displayNameField.getDocument().addDocumentListener(new DocumentContentConsumer(content -> 
                                                                                        ComboBoxEntry.<Language>selectedIn(displayNameLangSelector).
                                                                                        ifPresent(language -> displayNames.put(language.getCode(), content))));
            summaryPanel.add(selectorAndField(displayNameLangSelector, displayNameField));
            summaryPanel.add(computil.getJLabel("Menu Order"));
            orderField = new iiinumberfield();
            summaryPanel.add(orderField);
            summaryPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            add(summaryPanel, BorderLayout.PAGE_START);

            JPanel rulesPanel = new JPanel(new BorderLayout());
            JPanel recordTypePanel = new JPanel(new FormLayout());
            recordTypePanel.add(computil.getJLabel("Record type:"));
            recordTypeSelector = new JComboBox<ComboBoxEntry<RecordType>>(recordTypeComboModel);
            recordTypeSelector.addActionListener(e -> {
                    ruleComboModel.removeAllElements();
                    ComboBoxEntry.<RecordType>selectedIn(recordTypeSelector).
                    ifPresent(recordType -> 
                              Optional.ofNullable(rulesByRecordType.get(recordType)).
                              ifPresent(rules -> rules.forEach(x -> ruleComboModel.addElement(new ComboBoxEntry<>(x, x.getName())))));
                });

            recordTypePanel.add(recordTypeSelector);
            recordTypePanel.add(computil.getJLabel("Scope rule:"));
            JComboBox ruleSelector = new JComboBox<ComboBoxEntry<ScopeRule>>(ruleComboModel);
            // prototype value sizes the dropdown for the longest rule name
            ruleSelector.setPrototypeDisplayValue(new ComboBoxEntry<ScopeRule>(null, "MAX_TITLE in scoperule.c is ... wait for it ... 50"));
            ruleSelector.addActionListener(e -> {
                    String ruleAsString = 
                        ComboBoxEntry.<ScopeRule>selectedIn(ruleSelector).
                        map(rule -> ruleToQuery(rule).toString().replaceAll(" OR ", " OR \n")).
                        orElse("");
                    ruleViewer.setText(ruleAsString);
                    ruleViewer.setCaretPosition(0);
                });
            recordTypePanel.add(ruleSelector);
            recordTypePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            rulesPanel.add(recordTypePanel, BorderLayout.LINE_START);

            if (AppContext.isWebSkin()) { 
                ruleViewer = new SWSelectableText("", true);
                ruleViewer.setWrapStyleWord(true);
                ruleViewer.setRows(20);
                ruleViewer.setColumns(80);
            } else { 
                ruleViewer = new SierraJTextArea("", 20, 40);
            }

            ruleViewer.setLineWrap(true);
            ruleViewer.setEditable(false);
            rulesPanel.add(new JScrollPane(ruleViewer), BorderLayout.CENTER);
            rulesPanel.setBorder(BorderFactory.
                                 createCompoundBorder(BorderFactory.
                                                      createEmptyBorder(5, 0, 0, 0), 
                                                      BorderFactory.createCompoundBorder
                                                      (BorderFactory.createTitledBorder(milstring.getInstance().getString("Scoping rules")),
                                                       BorderFactory.createEmptyBorder(5, 5, 5, 5))));
            add(rulesPanel, BorderLayout.CENTER);
        }

        // if there are multiple languages in the dropdown, surround the dropdown and the field with something
        private JComponent selectorAndField(JComboBox selector, JTextField field) { 
            if (selector.getItemCount() > 1) { 
                JPanel p = new JPanel(new FormLayout());
                p.add(selector);
                p.add(field);
                return p;
            }
            return field;
        }

        private void display(ScopeMenu entry) { 
            // each language shows its own text only, so no English fallback is stored for it
            menuLines.keySet().forEach(lang -> menuLines.put(lang, entry.getMenuLines().getOrDefault(lang, "")));
            menuLineLangSelector.setSelectedIndex(0);
            displayNames.keySet().forEach(lang -> displayNames.put(lang, entry.getDisplayNames().getOrDefault(lang, "")));
            displayNameLangSelector.setSelectedIndex(0);
            orderField.setText(String.valueOf(entry.getPublicOrder()));

            rulesByRecordType.clear();
            recordTypeComboModel.removeAllElements();
            ruleComboModel.removeAllElements();
            Matcher m = BITMAP_PTN.matcher(entry.getBitmask());
            while (m.find()) {
                RecordType recordType = RecordType.getRecordType(m.group(1));
                if (recordType != null) { 
                    recordTypeComboModel.addElement(new ComboBoxEntry<>(recordType, recordType.getDisplay()));
                    List<ScopeRule> rules = new ArrayList<>();
                    String bitmap = m.group(2);
                    for (int i = 0; i < bitmap.length(); i++) { 
                        if (bitmap.charAt(i) == '1') {
                            ScopeRule rule = ruleFor(recordType, i+1);
                            if (rule != null) rules.add(rule);
                        }
                    }
                    rulesByRecordType.put(recordType, rules);
                }
                if (recordTypeComboModel.getSize() > 0) recordTypeSelector.setSelectedIndex(0);
            }
            
        }


        private void update(ScopeMenuEntry entry) { 
            // a language the stored entry has no text for stays without one unless text is typed for it
            Map<String, String> lines = new HashMap<>(menuLines);
            lines.entrySet().removeIf(x -> x.getValue().isEmpty() && !entry.delegate.getMenuLines().containsKey(x.getKey()));
            entry.setMenuLines(lines);
            Map<String, String> names = new HashMap<>(displayNames);
            names.entrySet().removeIf(x -> x.getValue().isEmpty() && !entry.delegate.getDisplayNames().containsKey(x.getKey()));
            entry.setDisplayNames(names);
            try { 
                entry.setPublicOrder(Integer.parseInt(orderField.getText()));
            } catch (NumberFormatException nfe) { 
                // don't care
            }
        }

        // turn a scoping rule into a query, dropping the fifth field of each line
        private boolquery ruleToQuery(ScopeRule rule) {
            String[] lines = rule.getQuery().split("\n");
            for (int i = 0; i < lines.length; i++) { 
                String[] tokens = lines[i].split(":", 8);
                lines[i] = String.join("\u0002",
                                       tokens[0], tokens[1], tokens[2], tokens[3],
                                       tokens[5], tokens[6], tokens[7]);
            }
            return boolquery.buildQuery(Arrays.asList(lines));
        }


            
        private final Pattern BITMAP_PTN = Pattern.compile("([a-z])([01]+)");
    }
    

    
    // wraps a scope menu and keeps local edits until they are saved
    private static class ScopeMenuEntry implements ScopeMenu, Comparable<ScopeMenuEntry> {

        private final ScopeMenu delegate;

        private Optional<Map<String, String>> menuLines = Optional.empty();
        private Optional<Map<String, String>> displayNames = Optional.empty();
        private Optional<Integer> publicOrder = Optional.empty();

        private ScopeMenuEntry(ScopeMenu delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getLocationGroupPortNumber() {
            return delegate.getLocationGroupPortNumber();
        }

        @Override
        public boolean isPublicScope() {
            return delegate.isPublicScope();
        }

        @Override
        public String getCode() {
            return delegate.getCode();
        }

        @Override
        public String getBitmask() {
            return delegate.getBitmask();
        }

        @Override
        public int getPublicOrder() {
            return publicOrder.orElse(delegate.getPublicOrder());
        }
        public void setPublicOrder(int n) { 
            publicOrder = (n != delegate.getPublicOrder()) ? 
                Optional.of(n) :
                Optional.empty();
        }


        @Override
        public int getLineNumber() {
            return delegate.getLineNumber();
        }

        @Override
        public String getMenuLine(IIILanguage lang) {
            throw new UnsupportedOperationException("not necessary to implement");
        }

        @Override
        public String getDisplayName(IIILanguage lang) {
            throw new UnsupportedOperationException("not necessary to implement");
        }

        @Override
        public int[] getScopesByType(char scope) {
            throw new UnsupportedOperationException("not necessary to implement");
        }

        @Override
        public Map<String, String> getMenuLines() {
            return menuLines.orElse(delegate.getMenuLines());
        }
        public void setMenuLines(Map<String, String> m) {
            menuLines = !m.equals(delegate.getMenuLines()) ?
                Optional.of(m) : 
                Optional.empty();
        }

        @Override
        public Map<String, String> getDisplayNames() {
            return displayNames.orElse(delegate.getDisplayNames());
        }
        public void setDisplayNames(Map<String, String> m) { 
            displayNames = !m.equals(delegate.getDisplayNames()) ?
                Optional.of(m) : 
                Optional.empty();
        }


        public boolean hasChanges() { 
            return menuLines.isPresent() || 
                displayNames.isPresent() || 
                publicOrder.isPresent();
        }
        public void clearChanges() { 
            menuLines = Optional.empty();
            displayNames = Optional.empty();
            publicOrder = Optional.empty();
        }
        

        public int compareTo(ScopeMenuEntry that) {
            return this.getLineNumber() - that.getLineNumber();
        }
    }

    private static class ComboBoxEntry<T> { 
        private final T delegate;
        private final String label;
        protected ComboBoxEntry(T delegate, String label) { 
            this.delegate = delegate;
            this.label = label;
        }

        private T delegate() { 
            return delegate;
        }

        public String toString() { 
            return label;
        }

        private static <V> Optional<V> selectedIn(JComboBox comboBox) { 
            return Optional.ofNullable((ComboBoxEntry<V>)(comboBox.getSelectedItem())).
                map(ComboBoxEntry::delegate);
        }
    }


    private static class DocumentContentConsumer implements DocumentListener {
        private final Consumer<String> consumer;
        private DocumentContentConsumer(Consumer<String> c) {
            consumer = c;
        }
        public void changedUpdate(DocumentEvent e) { consume(e); }
        public void insertUpdate(DocumentEvent e) { consume(e); }
        public void removeUpdate(DocumentEvent e) { consume(e); }
        private void consume(DocumentEvent e) { 
            try {
                Document doc = e.getDocument();
                consumer.accept(doc.getText(0, doc.getLength()));
            } catch (Throwable t) {
                // ignored
            }
        }
    }
}
