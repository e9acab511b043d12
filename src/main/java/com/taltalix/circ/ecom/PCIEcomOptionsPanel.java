/*
 * Shows a modal settings dialog whose table lists terminal pairs (an Express Lane IP address, a
 * payment terminal IP address and an active flag), loaded from and saved to the server through the
 * pciecomsettings request. createDialog builds the panel and stores the dialog in a static field.
 * The panel's constructor lays out the panel and loads the rows. Done and Cancel close that stored
 * dialog, and the add and edit sub-dialogs use it as their owner, so createDialog must run before
 * any button is used. Add, Edit, Copy, Remove and the checkbox column change only the table model;
 * nothing reaches the server until Done calls saveTable, which turns the rows into sorted strings
 * and posts them.
 */
package com.taltalix.circ.ecom;

import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Owns the terminal table, its buttons and the add/edit sub-dialog; instances are only made
 * through createDialog because the constructor is private.
 */
public class PCIEcomOptionsPanel extends iiipanel {

    private static final milstring ms = milstring.getInstance();
    /**
     * Static and assigned by createDialog; Done, Cancel and the sub-dialogs all refer to whichever
     * dialog was created last.
     */
    private static JDialog dialog;

    private OptionsTable table;
    private JButton addButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton removeButton;
    private JButton doneButton;
    private JButton cancelButton;

    /**
     * Holds the add or edit sub-dialog that is currently open, so that OkToAddAction,
     * OkToEditAction and CancelAddAction can close it; each add or edit replaces it.
     */
    private JDialog addTerminalDialog;

    private PCIEcomOptionsPanel() {
        super();
        pack();
    }

    /**
     * Builds the layout and wires the listeners, then loads the rows last, so that the table and
     * its selection listener exist before the model is replaced.
     */
    public void pack() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        table = new OptionsTable();
        JScrollPane sp = new JScrollPane(table,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        addButton = computil.getJButton("&Add");
        editButton = computil.getJButton("&Edit");
        // Edit, Copy and Remove start disabled because no row is selected yet;
        // CustomSelectionListener enables them once rows are chosen.
        editButton.setEnabled(false);
        copyButton = computil.getJButton("C&opy");
        copyButton.setEnabled(false);
        removeButton = computil.getJButton("&Remove");
        removeButton.setEnabled(false);
        doneButton = computil.getJButton("&Done");
        cancelButton = computil.getJButton("&Cancel");
        Box buttonsPanel = Box.createHorizontalBox();
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        buttonsPanel.add(addButton);
        buttonsPanel.add(Box.createHorizontalStrut(10));
        buttonsPanel.add(editButton);
        buttonsPanel.add(Box.createHorizontalStrut(10));
        buttonsPanel.add(copyButton);
        buttonsPanel.add(Box.createHorizontalStrut(10));
        buttonsPanel.add(removeButton);
        // The glue takes the spare width, pushing Done and Cancel to the right edge while Add,
        // Edit, Copy and Remove stay on the left.
        buttonsPanel.add(Box.createHorizontalGlue());
        buttonsPanel.add(doneButton);
        buttonsPanel.add(Box.createHorizontalStrut(10));
        buttonsPanel.add(cancelButton);

        add(sp, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.SOUTH);


        table.getSelectionModel().addListSelectionListener(
                new CustomSelectionListener());
        addButton.addActionListener(new AddAction());
        editButton.addActionListener(new EditAction());
        copyButton.addActionListener(new CopyAction());
        removeButton.addActionListener(new RemoveAction());
        doneButton.addActionListener(new DoneAction());
        cancelButton.addActionListener(new CancelAction());

        loadTable();
    }

    /**
     * Sends a GET with method=load. On a null reply, or a status other than "ok", it shows a
     * warning with the server's message (or a generic text) and leaves the current model in place.
     */
    private void loadTable() {
        milproto mp = new milproto(1);
        milproto.Request req = new milproto.Request("pciecomsettings");
        req.put("method", "load");
        Map ht = mp.sendGet(req);
        if (ht == null) {
            milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
            mb.addMessage("Internal error.  Call III.");
            mb.showDialog(this);
            return;
        }

        Object status = ht.get("status");
        Object message = ht.get("message");

        if (status != null && status.equals("ok")) {
            // The whole reply map, cast to Hashtable, becomes the table model, so the row data
            // travels inside the same reply that carries status.
            miltablemodel tm = new miltablemodel((Hashtable)ht);
            table.setModel(tm);
            tm.fireTableDataChanged();
            return;
        }
        milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
        if (message != null) {
            mb.addMessage(message.toString());
        } else {
            mb.addMessage("Internal error.  Call III.");
        }
        mb.showDialog(this);
    }

    /**
     * Reads every row, joins its three columns with bars, sorts the strings with CustomComparator
     * and posts them with method=save. Success returns silently; a failure only shows a warning,
     * and DoneAction still closes the dialog afterwards.
     */
    private void saveTable() {
        int editingRow = table.getEditingRow();
        int editingColumn = table.getEditingColumn();
        // Commits a checkbox edit the user has not yet left; without this, the cell's new value
        // would not be in the model and would be missing from the saved data.
        if (editingRow >= 0 && editingColumn >= 0) {
            table.getCellEditor(editingRow, editingColumn).stopCellEditing();
        }
        TableModel tm = table.getModel();
        int rows = tm.getRowCount();
        Vector list = new Vector(rows);
        for (int row = 0;  row < rows;  ++row) {
            list.add(tm.getValueAt(row, 0) + "|" + tm.getValueAt(row, 1)
                     + "|" + tm.getValueAt(row, 2));
        }
        // Puts rows whose first field is a dotted number in numeric order, ahead of rows whose
        // first field holds a name.
        Collections.sort(list, new CustomComparator());

        milproto mp = new milproto(1);
        milproto.Request req = new milproto.Request("pciecomsettings");
        req.put("method", "save");
        req.put("data", list);
        Map ht = mp.sendPost(req);
        if (ht == null) {
            milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
            mb.addMessage("Internal error.  Call III.");
            mb.showDialog(this);
            return;
        }

        Object status = ht.get("status");
        Object message = ht.get("message");

        if (status != null && status.equals("ok")) {
            return;
        }
        milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
        if (message != null) {
            mb.addMessage(message.toString());
        } else {
            mb.addMessage("Internal error.  Call III.");
        }
        mb.showDialog(this);
    }

    /**
     * Opens an empty TerminalInfoPanel whose OK appends a new row; the sub-dialog is sized to the
     * panel's preferred size plus a margin, so a 300x120 panel gives a 330x170 dialog.
     */
    private void addTerminalOption() {
        TerminalInfoPanel panel = new TerminalInfoPanel();
        panel.setOkAction(new OkToAddAction(panel));
        addTerminalDialog = new iiidialog(dialog, panel, ms.getString("Add Terminal"), true);
        addTerminalDialog.pack();
        Dimension size = panel.getPreferredSize();
        size.width += 30;
        size.height += 50;
        addTerminalDialog.setSize(size);
        addTerminalDialog.show();  // blocking call; processing stops until dialog is done
    }

    /**
     * Pre-fills the panel from the first two columns of the selected row; it does nothing when no
     * row is selected, and its OK rewrites that same row.
     */
    private void editTerminalOption() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        TableModel tm = table.getModel();
        String exlaneIPAddress = tm.getValueAt(row, 0).toString();
        String paymentIPAddress = tm.getValueAt(row, 1).toString();
        TerminalInfoPanel panel = new TerminalInfoPanel(exlaneIPAddress, paymentIPAddress);
        panel.setOkAction(new OkToEditAction(panel));
        addTerminalDialog = new iiidialog(dialog, panel, ms.getString("Edit Terminal"), true);
        addTerminalDialog.pack();
        Dimension size = panel.getPreferredSize();
        size.width += 30;
        size.height += 50;
        addTerminalDialog.setSize(size);
        addTerminalDialog.show();  // blocking call; processing stops until dialog is done
    }

    /**
     * Appends a copy of all three columns of the selected row, active flag included, then selects
     * the new last row so that a following Edit changes the copy.
     */
    private void copyEntryOption() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        miltablemodel tm = (miltablemodel)table.getModel();
        Object exlaneIPAddress = tm.getValueAt(row, 0);
        Object paymentIPAddress = tm.getValueAt(row, 1);
        Object active = tm.getValueAt(row, 2);
        Vector rowData = new Vector(3);
        rowData.add(exlaneIPAddress);
        rowData.add(paymentIPAddress);
        rowData.add(active);
        tm.addRow(rowData);
        table.setRowSelectionInterval(tm.getRowCount() - 1, tm.getRowCount() - 1);
    }

    private void addRowToTable(String exlaneIPAddress, String paymentIPAddress) {
        miltablemodel tm = (miltablemodel)table.getModel();
        Vector row = new Vector(3);
        row.add(exlaneIPAddress);
        row.add(paymentIPAddress);
        // New terminals always start active; the user can clear the flag afterwards in the
        // checkbox column.
        row.add(Boolean.TRUE);
        tm.addRow(row);
    }

    /**
     * Overwrites only the two address columns, keeping the row's active flag; if the selection has
     * been lost by the time OK is pressed, nothing changes.
     */
    private void updateSelectedRow(String exlaneIPAddress, String paymentIPAddress) {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        miltablemodel tm = (miltablemodel)table.getModel();
        tm.setValueAt(exlaneIPAddress, row, 0);
        tm.setValueAt(paymentIPAddress, row, 1);
    }

    /**
     * Creates the panel, which loads its rows during construction, and a fixed 640x480 dialog
     * around it; the caller is responsible for showing the returned dialog.
     */
    public static JDialog createDialog(Frame parent) {
        PCIEcomOptionsPanel panel = new PCIEcomOptionsPanel();
        dialog = new iiidialog(panel, parent, ms.getString("Terminal Settings"), true);
        // Closing the window with the frame's close control disposes the dialog without calling
        // saveTable, so it acts like Cancel.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(640, 480);
        return dialog;
    }

    private class CustomSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while a selection is still being dragged, so the buttons
            // update once, on the final selection.
            if (e.getValueIsAdjusting()) {
                return;
            }
            boolean selected = table.getSelectedRow() >= 0;
            // Remove works on any non-empty selection, but Edit and Copy act on getSelectedRow
            // alone, so they are enabled only when exactly one row is selected.
            removeButton.setEnabled(selected);
            int[] selectedRows = table.getSelectedRows();
            selected = selectedRows != null && selectedRows.length == 1;
            editButton.setEnabled(selected);
            copyButton.setEnabled(selected);
        }
    }

    private class AddAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            addTerminalOption();
        }
    }

    private class EditAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            editTerminalOption();
        }
    }

    private class CopyAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            copyEntryOption();
        }
    }

    private class RemoveAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            miltablemodel tm = (miltablemodel)table.getModel();
            // Re-reads the lowest selected row after each removal and stops when none is left;
            // this relies on each removed row leaving the table's selection, which clears a
            // multi-row selection one row at a time.
            for (int row = table.getSelectedRow();  row >= 0;
                     row = table.getSelectedRow()) {
                tm.removeRow(row);
            }
        }
    }

    private class DoneAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Saves first so the table's final state is posted; the dialog is then hidden and
            // disposed whatever the save result was.
            saveTable();
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    private class CancelAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    private class OkToAddAction implements ActionListener {
        /**
         * Kept so that the field texts are read at the moment OK is pressed, not when the action
         * is created.
         */
        private TerminalInfoPanel panel;
        public OkToAddAction(TerminalInfoPanel terminalPanel) {
            this.panel = terminalPanel;
        }
        public void actionPerformed(ActionEvent e) {
            addRowToTable(panel.getExlaneIPAddress(), panel.getPaymentIPAddress());
            addTerminalDialog.setVisible(false);
            addTerminalDialog.dispose();
        }
    }

    private class OkToEditAction implements ActionListener {
        private TerminalInfoPanel panel;
        public OkToEditAction(TerminalInfoPanel terminalPanel) {
            this.panel = terminalPanel;
        }
        public void actionPerformed(ActionEvent e) {
            updateSelectedRow(panel.getExlaneIPAddress(), panel.getPaymentIPAddress());
            addTerminalDialog.setVisible(false);
            addTerminalDialog.dispose();
        }
    }

    /**
     * Form with the two address fields and OK/Cancel buttons; its OK behaviour is supplied by the
     * caller through setOkAction, and its Cancel always closes addTerminalDialog.
     */
    private class TerminalInfoPanel extends iiipanel {

        private JTextField exlaneIPAddressField;
        private JTextField paymentIPAddressField;
        private JButton okButton;

        public TerminalInfoPanel() {
            super(new GridBagLayout());
            pack();
        }

        public TerminalInfoPanel(String exlaneIPAddress, String paymentIPAddress) {
            // Delegating to the no-argument constructor first runs pack, which creates the fields
            // that the setText calls need.
            this();
            exlaneIPAddressField.setText(exlaneIPAddress);
            paymentIPAddressField.setText(paymentIPAddress);
        }

        public void setOkAction(ActionListener action) {
            // Adds a listener rather than replacing one, so it is meant to be called once per
            // panel.
            okButton.addActionListener(action);
        }

        public String getExlaneIPAddress() {
            return exlaneIPAddressField.getText();
        }

        public String getPaymentIPAddress() {
            return paymentIPAddressField.getText();
        }

        /**
         * Lays out a grid in which each label, marked RELATIVE, is followed by its field, marked
         * REMAINDER, so that each pair fills one row; the button row then takes the remaining
         * height.
         */
        public void pack() {
            GridBagConstraints c = new GridBagConstraints();
            exlaneIPAddressField = new SierraJTextField(16);
            JLabel exlaneIPAddressLabel =  computil.getJLabelFor("&Express Lane IP address", exlaneIPAddressField);

            paymentIPAddressField = new SierraJTextField(16);
            JLabel paymentIPAddressLabel =  computil.getJLabelFor("&Payment Terminal IP address", paymentIPAddressField);
            okButton = computil.getJButton("&OK");
            JButton cancelButton = computil.getJButton("&Cancel");
            JPanel buttonsPanel = new JPanel(new FlowLayout());
            buttonsPanel.add(okButton);
            buttonsPanel.add(cancelButton);

            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = GridBagConstraints.RELATIVE;
            c.gridheight = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets.top  = 10;
            c.insets.left = 10;
            c.insets.right  = 5;
            c.insets.bottom = 0;
            add(exlaneIPAddressLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets.left = 0;
            c.insets.right = 10;
            add(exlaneIPAddressField, c);

            c.gridwidth = GridBagConstraints.RELATIVE;
            c.insets.top   =  5;
            c.insets.left  = 10;
            c.insets.right  = 5;
            c.insets.bottom = 0;
            add(paymentIPAddressLabel, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets.left = 0;
            c.insets.right = 10;
            add(paymentIPAddressField, c);

            // With gridwidth still REMAINDER from the field above, the button panel gets a row of
            // its own below the two address rows.
            c.gridheight = GridBagConstraints.REMAINDER;
            c.insets.top    = 20;
            c.insets.left   = 10;
            c.insets.bottom = 10;
            add(buttonsPanel, c);

            // Cancel closes the sub-dialog without touching the table, so an add or edit can be
            // abandoned.
            cancelButton.addActionListener(new CancelAddAction());
        }
    }

    private class CancelAddAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            addTerminalDialog.setVisible(false);
            addTerminalDialog.dispose();
        }
    }

    private class OptionsTable extends miltable {
        public OptionsTable() {
            super();
            // Boolean cells use the custom checkbox editor, so the active flag is toggled in
            // place.
            setDefaultEditor(Boolean.class, new CheckBoxCellEditor());
            setCellSelectionEnabled(false);
            setRowSelectionAllowed(true);
        }
        public boolean syncCheckBoxSelection() {
            return false;
        }
        public boolean isCellEditable(int row, int col) {
            // Only the active column is edited in the table; the two addresses change only through
            // the Edit sub-dialog.
            return col == 2;
        }
    }

    /**
     * Edits the Boolean active column with one reused checkbox that follows the table's selection
     * colours.
     */
    private class CheckBoxCellEditor extends AbstractCellEditor
            implements TableCellEditor {
        private JCheckBox checkBox;
        public CheckBoxCellEditor() {
            super();
            checkBox = new SierraJCheckBox() {
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    // Pins the preferred width to 15 pixels while keeping the look-and-feel
                    // height, so the box stays small inside a centred cell.
                    d.width = 15;
                    return d;
                }
            };
            computil.installHeaderCellBorder(checkBox);
            checkBox.setHorizontalAlignment(JCheckBox.CENTER);
        }
        public Component getTableCellEditorComponent(
                JTable table, Object value,
                boolean isSelected, int row, int column) {
            JPanel panel = new JPanel(new BorderLayout());
            if (isSelected) {
                panel.setForeground(table.getSelectionForeground());
                panel.setBackground(table.getSelectionBackground());
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());
            } else {
                panel.setForeground(table.getForeground());
                panel.setBackground(table.getBackground());
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());
            }
            // The cell value must be a non-null Boolean; any other value fails here on the cast or
            // the unboxing.
            Boolean b = (Boolean)value;
            checkBox.setSelected(b.booleanValue());
            panel.add(checkBox, BorderLayout.CENTER);
            return panel;
        }
        public Object getCellEditorValue() {
            // Returns a fresh Boolean from the checkbox state, which the table writes back into
            // the model when editing stops.
            return new Boolean(checkBox.isSelected());
        }
    }

    /**
     * Orders the pipe-joined row strings built by saveTable by their first field, treating a
     * dotted-number address as a packed number.
     */
    private class CustomComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            String line1 = o1.toString();
            String line2 = o2.toString();
            // Dots and bars both split tokens, so the first four tokens of a numeric first field
            // are its four octets. A missing token counts as an empty name.
            StringTokenizer tokens1 = new StringTokenizer(line1, ".|");
            StringTokenizer tokens2 = new StringTokenizer(line2, ".|");
            long addr1 = 0;
            long addr2 = 0;
            String addr1Str = null;
            String addr2Str = null;
            int value = 0;
            // Reads four tokens from each side; once a token on one side fails to parse, that side
            // keeps the failed token as its name and stops accumulating a number.
            for (int i = 0;  i < 4;  ++i) {
                String token = tokens1.hasMoreTokens() ? tokens1.nextToken() : "";
                if (addr1Str == null) {
                    try {
                        value = Integer.parseInt(token);
                    } catch (NumberFormatException e) {
                        // if the hostname doesn't match, do a string compare
                        addr1Str = token;
                        value = 0;
                    }
                    addr1 = (addr1 <<8) | value;
                }
                token = tokens2.hasMoreTokens() ? tokens2.nextToken() : "";
                if (addr2Str == null) {
                    try {
                        value = Integer.parseInt(token);
                    } catch (NumberFormatException e) {
                        // if the hostname doesn't match, do a string compare
                        addr2Str = token;
                        value = 0;
                    }
                    addr2 = (addr2 <<8) | value;
                }
            }
            // A name sorts after any numeric address, and two names compare by their first
            // non-numeric token only, so "alpha.x" against "beta.a" compares "alpha" with "beta".
            if (addr1Str != null) {
                if (addr2Str == null) {
                    return 1;
                }
                return addr1Str.compareTo(addr2Str);
            }
            if (addr1Str == null && addr2Str != null) return -1;
            if (addr1 > addr2) {
                return 1;
            }
            if (addr1 < addr2) {
                return -1;
            }
            return 0;
       }

       public boolean equals(Object obj) {
           return super.equals(obj);
       }
    }
}
