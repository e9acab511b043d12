/*
 * Builds the Swing panel that edits a delimited export: a table of the fields to export, with
 * Append, Insert and Delete buttons, and four setting editors for the field delimiter, text
 * qualifier, repeated field delimiter and maximum field length. All of these read and write one
 * shared BoolExportModel. The constructor creates the table and editors, and pack() lays them out,
 * so pack() must run before the buttons exist. Each setting editor builds its button and label
 * lazily. Clicking the button opens a modal chooser, writes the confirmed value to the model and
 * refreshes the label. setEditable switches the table, buttons and editors together, and
 * validateSettings blocks an empty or invalid field list.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FieldSpecTable;
import com.taltalix.FieldSpecTableModel;
import com.taltalix.computil;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.scheduler.task.profile.BoolExportModel.Delimiter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Acts as its own listener for the three table buttons; actionPerformed tells them apart by the
 * action command passed to createButton.
 */
public class BoolExportPanel extends iiipanel
    implements ActionListener
{
    private static final String CMD_APPEND = "A";  // our action command: Append
    private static final String CMD_INSERT = "I";  // our action command: Insert
    private static final String CMD_DELETE = "D";  // our action command: Delete

    /**
     * The buttons stay null until pack() calls createButtonPanel, so code that may run earlier
     * must null-check them, as setEditable does.
     */
    private FieldSpecTable m_fieldSpecTable;
    private JButton        m_btnAppend;
    private JButton        m_btnInsert;
    private JButton        m_btnDelete;

    /**
     * Each editor wraps one model property and supplies a label and an editor button that
     * createSettingsPanel places side by side.
     */
    private PropertyEditor m_fieldDelimiter;
    private PropertyEditor m_textQualifier;
    private PropertyEditor m_repeatDelimiter;
    private PropertyEditor m_fieldLength;

    private BoolExportModel m_model;

    /**
     * Constructor
     */
    public BoolExportPanel(BoolExportModel model) {
        // The fields panel goes in CENTER and the settings panel in SOUTH once pack() runs; the
        // constructor itself adds no children.
        super(new BorderLayout());
        m_model = model;

        //---------- Create objects
        m_fieldDelimiter = new FieldDelimiter(m_model);
        m_textQualifier = new TextQualifier(m_model);
        m_repeatDelimiter = new RepeatDelimiter(m_model);
        m_fieldLength = new FieldLength(m_model);

        // The table's data comes from the model's table model, so rows added through the table are
        // the same entries the model's field list reports.
        m_fieldSpecTable = new FieldSpecTable(getModel().getApplicationContext(),
            getModel().getTableModel(), 2);
        // Sets a fixed 150x150 viewport so the scroll pane has a usable default size even when the
        // list is empty.
        m_fieldSpecTable.setPreferredScrollableViewportSize(new Dimension(150,150));
    }

    /**
     * Must be called once after construction; calling it again would build and add a second set of
     * panels and buttons.
     */
    public void pack() {
        // Fields panel
        iiipanel p = new iiipanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        // The ampersand marks the mnemonic character, and setLabelFor moves focus to the table
        // when that mnemonic is used.
        JLabel label = computil.getJLabel("&Fields to be exported");
        label.setLabelFor(m_fieldSpecTable);
        iiipanel tableLabel = new iiipanel();
        tableLabel.setLayout(new BoxLayout(tableLabel, BoxLayout.X_AXIS));
        tableLabel.add(label);
        tableLabel.add(Box.createHorizontalGlue());
        p.add(tableLabel);

        iiipanel tablePanel = new iiipanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(new JScrollPane(m_fieldSpecTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        tablePanel.add(createButtonPanel(), BorderLayout.EAST);
        // This must follow createButtonPanel, which creates m_btnDelete; with no fields there is
        // nothing to delete, so the button starts disabled.
        m_btnDelete.setEnabled(getModel().getFieldList().getSize() > 0);
        p.add(tablePanel);

        // An empty list gets one blank row to start with; addSpec does not select or edit when it
        // yields a single row, so gotoCell places the cursor at row 0, column 1 here instead.
        if(getModel().getFieldList().getSize() == 0) {
            addSpec();
            m_fieldSpecTable.gotoCell(0, 1);
        }
        add(p, BorderLayout.CENTER);

        // Settings panel
        add(createSettingsPanel(), BorderLayout.SOUTH);
    }

    /**
     * Stacks the three buttons vertically, with glue underneath so they stay at the top of the
     * column.
     */
    private Component createButtonPanel() {
        m_btnAppend = createButton("&Append", CMD_APPEND);
        m_btnInsert = createButton("&Insert", CMD_INSERT);
        m_btnDelete = createButton("&Delete", CMD_DELETE);

        iiipanel p = new iiipanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(m_btnAppend);
        p.add(m_btnInsert);
        p.add(m_btnDelete);
        p.add(Box.createVerticalGlue());

        return p;
    }

    /**
     * Registers this panel as listener so each click reaches actionPerformed carrying the given
     * command string.
     */
    private JButton createButton(String label, String command) {
        JButton btn = computil.getJButton(label, command);
        btn.addActionListener(this);
        // Setting minimum, preferred and maximum to the same 100x50 keeps BoxLayout from
        // stretching or shrinking the buttons.
        Dimension d = new Dimension(100, 50);
        btn.setMinimumSize(d);
        btn.setPreferredSize(d);
        btn.setMaximumSize(d);
        return btn;
    }

    /**
     * The left column holds the editor buttons and the right column their current-value labels;
     * GridLayout(0, 1) gives each of the four rows equal height, so each button lines up with its
     * label.
     */
    private Component createSettingsPanel() {
        JPanel left = new JPanel(new GridLayout(0, 1));
        left.add(m_fieldDelimiter.getEditorComponent());
        left.add(m_textQualifier.getEditorComponent());
        left.add(m_repeatDelimiter.getEditorComponent());
        left.add(m_fieldLength.getEditorComponent());

        JPanel right = new JPanel(new GridLayout(0, 1));
        // The 10-pixel left inset separates each label from its button; the field-length label
        // gets the same inset inside its own getLabel, so it is not set here.
        Border border = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        JComponent c = m_fieldDelimiter.getLabel();
        c.setBorder(border);
        right.add(c);
        c = m_textQualifier.getLabel();
        c.setBorder(border);
        right.add(c);
        c = m_repeatDelimiter.getLabel();
        c.setBorder(border);
        right.add(c);
        right.add(m_fieldLength.getLabel());

        JPanel p = new JPanel(new BorderLayout());
        p.add(left, BorderLayout.CENTER);
        p.add(right, BorderLayout.EAST);
        return p;
    }

    public BoolExportModel getModel() { return m_model; }

    /**
     * Change table editability
     * @param editable  true to enable editing, false to disable editing
     */
    public void setEditable(boolean editable) {
        // Editability is pushed into the table model only when it is a FieldSpecTableModel; any
        // other model is left as it is.
        if(m_fieldSpecTable.getModel() instanceof FieldSpecTableModel)
            ((FieldSpecTableModel)m_fieldSpecTable.getModel()).setEditable(editable);
        // The null checks let this run before pack(); in that case the buttons start enabled when
        // pack() creates them.
        if(m_btnAppend != null) m_btnAppend.setEnabled(editable);
        if(m_btnInsert != null) m_btnInsert.setEnabled(editable);
        if(m_btnDelete != null) m_btnDelete.setEnabled(editable);

        // Editors whose buttons do not exist yet store the flag, and the button takes it when
        // getEditorComponent creates it.
        m_fieldDelimiter.setEditable(editable);
        m_textQualifier.setEditable(editable);
        m_repeatDelimiter.setEditable(editable);
        m_fieldLength.setEditable(editable);
    }

    /**
     * ensure that at least one valid field has been specified;
     * shows an error message otherwise
     * @return true if valid settings
     */
    public boolean validateSettings(Component parent) {
        // Passes only when the list has at least one entry and the list reports itself valid; an
        // empty list or an invalid one both lead to the error dialog.
        if(!(getModel().getFieldList().getSize() == 0
              || !getModel().getFieldList().isValid())
          ) {
            return true;
        }

        milmsgbox errDlg = new milmsgbox();
        errDlg.addMessage(milstring.getInstance().getString(
            "No list created: You must choose at least one field to list."));
        errDlg.showDialog(parent);
        return false;
    }

    /**
     * Informs the table of the record type
     */
    void setRecordType(RecordType rectype) {
        // Passes the record type on to the table, which can use it when fields are chosen.
        m_fieldSpecTable.setRecordType(rectype);
    }

    /**
     * Append/Insert/Delete button action commands
     */
    public void actionPerformed(ActionEvent e) {
        // After each action the Delete button is enabled only while the table still has at least
        // one row, using the row count each helper returns.
        String command = e.getActionCommand();

        if(command == CMD_APPEND) {
            m_btnDelete.setEnabled(addSpec() > 0);

        } else if(command == CMD_INSERT) {
            m_btnDelete.setEnabled(insertSpec() > 0);

        } else if(command == CMD_DELETE) {
            m_btnDelete.setEnabled(deleteSpec() > 0);
        }
    }

    /**
     * Appends a row and returns the new row count; any open field-picker edit is cancelled first
     * so the new row does not take a half-finished value.
     */
    private int addSpec() {
        if(m_fieldSpecTable.getPopFieldCellEditor() !=null) {
            m_fieldSpecTable.getPopFieldCellEditor().cancelCellEditing();
        }
        m_fieldSpecTable.addRow();
        int rowCnt = m_fieldSpecTable.getRowCount();
        int row = rowCnt - 1;
        // When the table held no rows before, the new row is row 0 and is not selected or edited
        // here; pack handles that case with gotoCell.
        if(row > 0) {
            m_fieldSpecTable.setRowSelectionInterval(row, row);
            m_fieldSpecTable.makeRowVisible(row);
            m_fieldSpecTable.editCellAt(row, 1);
        }
        return rowCnt;
    }

    /**
     * Inserts above the selected row, or at the top when nothing is selected, then selects and
     * starts editing column 1 of the new row.
     */
    private int insertSpec() {

        // The selection is read before cancelling the edit, so the cancel cannot change which row
        // is used.
        int row = m_fieldSpecTable.getSelectedRow();
        if(m_fieldSpecTable.getPopFieldCellEditor() !=null) {
            m_fieldSpecTable.getPopFieldCellEditor().cancelCellEditing();
        }
        if(row < 0)
            row = 0;

        m_fieldSpecTable.insertRow(row);
        m_fieldSpecTable.setRowSelectionInterval(row, row);
        m_fieldSpecTable.makeRowVisible(row);
        m_fieldSpecTable.editCellAt(row, 1);

        return m_fieldSpecTable.getRowCount();
    }

    /**
     * Removes the selected row and returns the remaining count; with no selection nothing is
     * deleted and the current count is returned.
     */
    private int deleteSpec() {
        int row = m_fieldSpecTable.getSelectedRow();
        if(m_fieldSpecTable.getPopFieldCellEditor() !=null) {
            m_fieldSpecTable.getPopFieldCellEditor().cancelCellEditing();
        }
        if(row < 0)
            return m_fieldSpecTable.getRowCount();

        m_fieldSpecTable.deleteRow(row);
        // Keeps the selection in range after a delete: with 3 rows and row 2 deleted, 2 rows
        // remain and row 1 becomes selected.
        if(row >= m_fieldSpecTable.getRowCount())
            row = m_fieldSpecTable.getRowCount() - 1;
        // Row -1 means the table is now empty, so there is nothing left to select or edit.
        if(row > -1) {
            m_fieldSpecTable.setRowSelectionInterval(row, row);
            m_fieldSpecTable.editCellAt(row, 1);
        }

        return m_fieldSpecTable.getRowCount();
    }

    /**
     * Editor for a single export setting
     */
    protected static abstract class PropertyEditor {
        /**
         * Stores the model passed in; the subclasses read and write their setting through
         * getModel().
         */
        private BoolExportModel im_model;
        /**
         * Starts false, so editor buttons are created disabled until setEditable(true) is called.
         */
        private boolean m_bEditable;

        protected PropertyEditor(BoolExportModel model) {
            im_model = model;
        }
        protected BoolExportModel getModel() {
            return im_model;
        }
        public boolean isEditable() {
            return m_bEditable;
        }
        public void setEditable(boolean editable) {
            m_bEditable = editable;
        }
        public abstract JComponent getLabel();
        public abstract Component getEditorComponent();
        public abstract void updateView();
    }

    /**
     * Delimiter setting variant
     */
    protected abstract class DelimiterSetting extends PropertyEditor
        implements ActionListener, ItemListener
    {
        /**
         * The label, editor button and chooser widgets are created on first use and then reused;
         * chooser fields stay null until the first dialog opens.
         */
        private JLabel im_label;
        private JButton im_editor;
        private Container im_delimChooser;
        private JRadioButton im_controlBtn;
        private JRadioButton im_asciiBtn;
        private JRadioButton im_noneBtn;
        private iiinumberfield im_controlFld;
        private iiitextfield im_asciiFld;

        protected DelimiterSetting(BoolExportModel model) {
            super(model);
        }

        /**
         * Change editability
         * @param editable  true to enable editing, false to disable editing
         */
        public void setEditable(boolean editable) {
            // Updates the stored flag first, so a button created later also takes it through
            // isEditable().
            super.setEditable(editable);
            if(im_editor != null) 
                im_editor.setEnabled(isEditable());
        }

        public JComponent getLabel() {
            // Creates the label on first request and fills it at once, because updateView does
            // nothing while the label is null.
            if(im_label == null) {
                im_label = new JLabel();
                updateView();
            }
            return im_label;
        }

        /**
         * The subclass supplies the button caption; the button opens the chooser through this
         * object's actionPerformed.
         */
        public Component getEditorComponent() {
            if(im_editor == null) {
                im_editor = computil.getJButton(getEditorText());
                im_editor.setHorizontalAlignment(JButton.LEFT);
                im_editor.setEnabled(isEditable());
                im_editor.addActionListener(this);
            }
            return im_editor;
        }

        protected abstract String getEditorText();

        /**
         * Shows the current model delimiter through format(true); this only runs once getLabel has
         * created the label.
         */
        public void updateView() {
            if(im_label != null) 
                im_label.setText(getDelimiter().format(true));
        }

        protected abstract Delimiter getDelimiter();

        /**
         * A null result means the dialog was cancelled, so the model and label are left unchanged.
         */
        public void actionPerformed(ActionEvent e) {
            Delimiter oldDelim = getDelimiter();
            Delimiter newDelim = chooseDelimiter(oldDelim);
            if(newDelim != null) {
                setDelimiter(newDelim);
                updateView();
            }
        }
        protected abstract void setDelimiter(Delimiter delim);

        /**
         * Returns null on Cancel; on OK it returns the entered delimiter, or a no-argument
         * Delimiter when None is selected or the input is empty or unparseable.
         */
        protected Delimiter chooseDelimiter(Delimiter delim) {
            milmsgbox dlg = new milmsgbox("Choose Delimiter", milmsgbox.PLAIN_DIALOG);
            dlg.addObjElement(getDelimiterChooser(delim));
            dlg.addOptButton("&OK");
            dlg.addOptButton("&Cancel");

            Delimiter newDelim = null;
            Integer response = (Integer) dlg.showDialog(BoolExportPanel.this);
            // Option 0 is the first button added, OK; any other response leaves newDelim null.
            if(response.intValue() == 0) {
                if(im_controlBtn.isSelected()) {
                    String text = im_controlFld.getText();
                    // For example, an entry of 9 gives new Delimiter(9); text that fails to parse
                    // leaves newDelim null and falls through to the no-argument Delimiter below.
                    if(text.length() > 0) {
                        try {
                            newDelim = new Delimiter(Integer.parseInt(text));
                        } catch(NumberFormatException e1) {
                        }
                    }
                } else if(im_asciiBtn.isSelected()) {
                    String text = im_asciiFld.getText();
                    // The field accepts only one character, so charAt(0) takes the whole entry.
                    if(text.length() > 0)
                        newDelim = new Delimiter(text.charAt(0));
                }
                // Under OK, any path that did not produce a delimiter turns into the no-argument
                // Delimiter instead of leaving the setting unchanged.
                if(newDelim == null) 
                    newDelim = new Delimiter();
            }
            return newDelim;
        }

        private Container getDelimiterChooser(Delimiter delim) {
            // The chooser is built only once; later calls only reset which option is selected,
            // from the delimiter passed in.
            if(im_delimChooser == null) {
                im_controlBtn = computil.getJRadioButton("Con&trol character (1-127)");
                im_controlBtn.addItemListener(this);
                im_controlFld = new iiinumberfield(false, 127L);
                im_asciiBtn = computil.getJRadioButton("&ASCII character");
                im_asciiBtn.addItemListener(this);
                im_asciiFld = new iiitextfield(10);
                // A one-character limit matches chooseDelimiter, which keeps only the first
                // character.
                im_asciiFld.setMaxLength(1);
                im_noneBtn = computil.getJRadioButton("&None");
                im_noneBtn.addItemListener(this);

                // The group makes the three options mutually exclusive, so exactly one is read on
                // OK.
                ButtonGroup group = new ButtonGroup();
                group.add(im_controlBtn);
                group.add(im_asciiBtn);
                group.add(im_noneBtn);

                JPanel left = new JPanel(new GridLayout(0, 1));
                left.add(im_controlBtn);
                left.add(im_asciiBtn);
                left.add(im_noneBtn);

                JPanel right = new JPanel(new GridLayout(0, 1));
                right.add(im_controlFld);
                right.add(im_asciiFld);
                right.add(Box.createVerticalGlue()); // keep fields on top

                im_delimChooser = new JPanel(new BorderLayout());
                im_delimChooser.add(left, BorderLayout.WEST);
                im_delimChooser.add(right, BorderLayout.EAST);
            }

            // A positive int value selects the control option, otherwise a positive char value
            // selects the ASCII option, otherwise None. Selecting fires itemStateChanged, which
            // clears the other field, and the text is set after that so it is not lost.
            if(delim.getIntValue() > 0) {
                im_controlBtn.setSelected(true);
                im_controlFld.setText(String.valueOf(delim.getIntValue()));
            } else if(delim.getCharValue() > 0) {
                im_asciiBtn.setSelected(true);
                im_asciiFld.setText(String.valueOf(delim.getCharValue()));
            } else {
                im_noneBtn.setSelected(true);
            }

            return im_delimChooser;
        }

        /**
         * Reacts only to SELECTED events. It enables the field that belongs to the chosen option
         * and clears and disables the other, so chooseDelimiter never reads stale text from an
         * unselected option.
         */
        public void itemStateChanged(ItemEvent e) {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                Object obj = e.getSource();
                if(obj == im_controlBtn) {
                    im_asciiFld.setText("");
                    im_asciiFld.setEnabled(false);
                    im_controlFld.setEnabled(true);
                    im_controlFld.requestFocus();
                } else if(obj == im_asciiBtn) {
                    im_controlFld.setText("");
                    im_controlFld.setEnabled(false);
                    im_asciiFld.setEnabled(true);
                    im_asciiFld.requestFocus();
                } else if(obj == im_noneBtn) {
                    im_controlFld.setText("");
                    im_controlFld.setEnabled(false);
                    im_asciiFld.setText("");
                    im_asciiFld.setEnabled(false);
                }
            }
        }
    }

    /**
     * Binds the generic delimiter editor to the model's field delimiter getter and setter.
     */
    private class FieldDelimiter extends DelimiterSetting {
        private FieldDelimiter(BoolExportModel model) {
            super(model);
        }
        protected String getEditorText() { return "Fi&eld delimiter"; }
        protected Delimiter getDelimiter() { return getModel().getFieldDelimiter(); }
        protected void setDelimiter(Delimiter delim) { getModel().setFieldDelimiter(delim); }
    }

    /**
     * Binds the generic delimiter editor to the model's text qualifier.
     */
    private class TextQualifier extends DelimiterSetting {
        private TextQualifier(BoolExportModel model) {
            super(model);
        }
        protected String getEditorText() { return "Text &qualifier"; }
        protected Delimiter getDelimiter() { return getModel().getTextQualifier(); }
        protected void setDelimiter(Delimiter delim) { getModel().setTextQualifier(delim); }
    }

    /**
     * Binds the generic delimiter editor to the model's repeated field delimiter.
     */
    private class RepeatDelimiter extends DelimiterSetting {
        private RepeatDelimiter(BoolExportModel model) {
            super(model);
        }
        protected String getEditorText() { return "&Repeated field delimiter"; }
        protected Delimiter getDelimiter() { return getModel().getRepeatDelimiter(); }
        protected void setDelimiter(Delimiter delim) { getModel().setRepeatDelimiter(delim); }
    }

    /**
     * Edits the maximum field length, where 0 or less means no limit, following the same lazy
     * label, button and chooser pattern as the delimiter editors.
     */
    private class FieldLength extends PropertyEditor
        implements ActionListener, ItemListener
    {
        private JLabel im_label;
        private JButton im_editor;
        private Container im_lengthChooser;
        private JRadioButton im_lengthBtn;
        private JRadioButton im_noneBtn;
        private iiinumberfield im_lengthFld;

        private FieldLength(BoolExportModel model) {
            super(model);
        }

        /**
         * Change editability
         * @param editable  true to enable editing, false to disable editing
         */
        public void setEditable(boolean editable) {
            super.setEditable(editable);
            if(im_editor != null) 
                im_editor.setEnabled(isEditable());
        }

        public JComponent getLabel() {
            if(im_label == null) {
                im_label = new JLabel("<none>");
                im_label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
                Dimension d = im_label.getPreferredSize();
                im_label.setMinimumSize(d);
                im_label.setPreferredSize(d);
                updateView();
            }
            return im_label;
        }

        public Component getEditorComponent() {
            if(im_editor == null) {
                im_editor = computil.getJButton("&Maximum field length (0-1000)");
                im_editor.setHorizontalAlignment(JButton.LEFT);
                im_editor.setEnabled(isEditable());
                im_editor.addActionListener(this);
            }
            return im_editor;
        }

        public void updateView() {
            if(im_label != null) {
                int maxLen = getModel().getMaxFieldLength();
                im_label.setText(maxLen > 0 ? String.valueOf(maxLen) : "<none>");
            }
        }

        /**
         * -1 from chooseLength means no change; 0 stores "no limit".
         */
        public void actionPerformed(ActionEvent e) {
            int newLen = chooseLength();
            if(newLen > -1) {
                getModel().setMaxFieldLength(newLen);
                updateView();
            }
        }

        /**
         * Returns -1 on Cancel, and also on OK with the length option selected but empty or
         * unparseable input, so the model keeps its value; None returns 0.
         */
        private int chooseLength() {
            milmsgbox dlg = new milmsgbox("Choose Field Length", milmsgbox.PLAIN_DIALOG);
            dlg.addObjElement(getLengthChooser());
            dlg.addOptButton("&OK");
            dlg.addOptButton("&Cancel");

            int newLen = -1;
            Integer response = (Integer) dlg.showDialog(BoolExportPanel.this);
            if(response.intValue() == 0) {
                if(im_lengthBtn.isSelected()) {
                    String text = im_lengthFld.getText();
                    if(text.length() > 0) {
                        try {
                            newLen = Integer.parseInt(text);
                        } catch(NumberFormatException e1) {
                        }
                    }
                } else if(im_noneBtn.isSelected()) {
                    // Zero is the model value that updateView and getLengthChooser treat as having
                    // no maximum.
                    newLen = 0;
                }
            }
            return newLen;
        }

        /**
         * Built once and reused; each call resets the selection from the model's current length,
         * and that selection change fires itemStateChanged to enable or clear the field.
         */
        private Container getLengthChooser() {
            if(im_lengthChooser == null) {
                im_lengthBtn = computil.getJRadioButton("&Maximum length (1-1000):");
                im_lengthBtn.addItemListener(this);
                im_lengthFld = new iiinumberfield(false, 1000L);
                im_noneBtn = computil.getJRadioButton("&None");
                im_noneBtn.addItemListener(this);

                ButtonGroup group = new ButtonGroup();
                group.add(im_lengthBtn);
                group.add(im_noneBtn);

                JPanel left = new JPanel(new GridLayout(0, 1));
                left.add(im_lengthBtn);
                left.add(im_noneBtn);

                JPanel right = new JPanel(new GridLayout(0, 1));
                right.add(im_lengthFld);
                right.add(Box.createVerticalGlue()); // keep fields on top

                im_lengthChooser = new JPanel(new BorderLayout());
                im_lengthChooser.add(left, BorderLayout.WEST);
                im_lengthChooser.add(right, BorderLayout.EAST);
            }

            // A positive length preselects the length option with its number filled in; 0 or less
            // preselects None.
            int len = getModel().getMaxFieldLength();
            if(len > 0) {
                im_lengthBtn.setSelected(true);
                im_lengthFld.setText(String.valueOf(len));
            } else {
                im_noneBtn.setSelected(true);
            }

            return im_lengthChooser;
        }

        /**
         * Only SELECTED events act: choosing the length option enables and focuses the field,
         * while None clears and disables it so a stale number is not kept.
         */
        public void itemStateChanged(ItemEvent e) {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                Object obj = e.getSource();
                if(obj == im_lengthBtn) {
                    im_lengthFld.setEnabled(true);
                    im_lengthFld.requestFocus();
                } else if(obj == im_noneBtn) {
                    im_lengthFld.setText("");
                    im_lengthFld.setEnabled(false);
                }
            }
        }
    }
}
