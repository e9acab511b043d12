/*
 * Builds a modal editor for one vendor's mapping from codes in fixed-code list "14" to
 * single-character priorities. A record action opens it for a vendor record. It loads the vendor's
 * stored mapping, or an empty one, through the vendor manager and shows it in a sorted two-column
 * table. The two selectors enable Assign once both hold a selection. Assigning writes only into
 * the table model. Save turns the model into a VendorPriorityMap and passes it to the vendor
 * manager, so nothing is stored before then.
 */
package com.taltalix;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.MessageKey;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.vendor.VendorManager;
import com.taltalix.vendor.VendorPriorityMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class VendorPriorityMappingEditor extends iiipanel {
    private final VendorManager vendorManager = BeanLoader.getVendorManager();
    private final VendorPriorityMap priorityMap;
    private final VendorPriorityMapModel model;
    private final SierraPopComboBox codeSelector;
    private final SierraPopComboBox prioritySelector;
    private final JButton assignBtn;
    private final JTable table;

    /**
     * Requires a vendor record with a non-null code; RecordAction delegates its availability check
     * here.
     */
    public static boolean isAvailable(WorkRec rec) {
        return rec instanceof VendorRecord && ((VendorRecord) rec).getCode() != null;
    }

    /**
     * Builds a fresh model on each call. Every key is one character, which matters because
     * asPriorityMap keeps only the first character of each priority.
     */
    public static PopModel priorityModel() {
        DefaultPopModel model = new DefaultPopModel();
        model.put("1", "Highest priority under standard service");
        model.put("2", "Higher priority");
        model.put("3", "Normal priority");
        model.put("4", "Lower priority");
        model.put("5", "Lowest priority under standard service");
        model.put("H", "Seasonal hotline");
        model.put("S", "Special service");
        return model;
    }

    private VendorPriorityMappingEditor(String vendorCode) {
        super(new BorderLayout());
        // When the manager returns null, an empty map for this vendor is built instead, so the
        // model and a later save still carry the vendor code.
        this.priorityMap = Optional.fromNullable(vendorManager.findVendorPriorityMapping(vendorCode))
                .or(new VendorPriorityMap.Builder().forVendor(vendorCode).build());
        this.model = new VendorPriorityMapModel(priorityMap);
        this.table = new JTable(model);
        Dimension d = table.getPreferredSize();
        // Sizes the viewport to eight rows, so the scroll pane shows about eight mappings whatever
        // their count, while the width stays the table's own preferred width.
        d.height = 8 * table.getRowHeight();
        table.setPreferredScrollableViewportSize(d);
        this.assignBtn = computil.getJButton("&Assign");
        // The selection is read again at click time; the enabled state only reflects the last
        // selector event.
        assignBtn.addActionListener(e -> model.add(assignment()));
        // Stays disabled until a selector fires an action and a full code/priority pair exists.
        assignBtn.setEnabled(false);
        this.codeSelector = AppContext.isWebSkin() ? new SWPopComboBox() : new PopComboBox();
        codeSelector.setPopModel(fixcodes.getInstance().getModel("14"));
        adjustWidth(codeSelector.asComponent(), 100);
        // Each selector event re-evaluates the button, so clearing either selection disables
        // Assign again.
        codeSelector.asComponent().addActionListener(e -> assignBtn.setEnabled(assignment() != null));
        this.prioritySelector = AppContext.isWebSkin() ? new SWPopComboBox() : new PopComboBox();
        prioritySelector.setPopModel(priorityModel());
        adjustWidth(prioritySelector.asComponent(), 100);
        prioritySelector.asComponent().addActionListener(e -> assignBtn.setEnabled(assignment() != null));
    }

    private void adjustWidth(Component c, int width) {
        Dimension d = c.getPreferredSize();
        d.width = width;
        c.setPreferredSize(d);
    }

    /**
     * Returns true whenever the update call returns, so the Save handler closes the dialog. An
     * exception from the manager propagates instead and leaves the dialog open.
     */
    private boolean save() {
        vendorManager.updateVendorPriorityMapping(model.asPriorityMap());
        return true;
    }

    private Map.Entry<String, String> assignment() {
        String code = codeSelector.getSelectedCode();
        String priority = prioritySelector.getSelectedCode();
        // Yields an entry only when both selections exist; for example, code "a" with priority "3"
        // gives a→3, and a missing side gives null.
        return code != null && priority != null ? Maps.immutableEntry(code, priority) : null;
    }

    @Override
    public void pack() {
        // Lays out a leading-aligned row that reads "Map [code] to [priority] [Assign]", with the
        // table filling the rest of the panel.
        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        controlPanel.add(computil.getJLabel("Map"));
        controlPanel.add(codeSelector.asComponent());
        controlPanel.add(computil.getJLabel("to"));
        controlPanel.add(prioritySelector.asComponent());
        controlPanel.add(assignBtn);
        add(controlPanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }


    private static class VendorPriorityMapModel extends AbstractTableModel {
        private final String vendorCode;
        /**
         * The TreeMap keeps codes sorted, so row order is key order, and assigning an
         * already-mapped code replaces its priority instead of adding a row.
         */
        private final Map<String, String> data = Maps.newTreeMap();

        private VendorPriorityMapModel(VendorPriorityMap priorityMap) {
            this.vendorCode = priorityMap.vendorCode();
            // A code whose priority is absent gets a space character, so every row has a value.
            priorityMap.mappedCodes().forEach(code ->
                    data.put(
                            code.toString(),
                            priorityMap.priorityFor(code).or(' ').toString()));
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? fixflds.getName("14") : "Priority";
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Walks the sorted keys to the row-th one; for keys {a, b, c}, row 2 gives c. Each
            // lookup therefore grows with the row index.
            String code = Iterables.get(data.keySet(), row);
            return column == 0 ? code : data.get(code);
        }

        private void add(Map.Entry<String, String> assignment) {
            data.put(assignment.getKey(), assignment.getValue());
            // Fires a whole-table change because a new key can land anywhere in sort order and
            // shift later rows.
            fireTableDataChanged();
        }

        private VendorPriorityMap asPriorityMap() {
            VendorPriorityMap.Builder builder = new VendorPriorityMap.Builder().forVendor(vendorCode);
            // Keeps only the first character of each code and priority; for example, "a"→"H"
            // becomes 'a' mapped to 'H'.
            data.forEach((code, priority) -> builder.mappingCodeToPriority(code.charAt(0), priority.charAt(0)));
            return builder.build();
        }

    }

    public static class RecordAction extends editrec.RecordAction {
        public RecordAction(editrec editor) {
            super(editor, "edit_vendor_priority_mapping", new MessageKey("Edit Vendor Priority &Mapping"));
        }

        @Override
        public boolean isAvailable(WorkRec rec) {
            return VendorPriorityMappingEditor.isAvailable(rec);
        }

        @Override
        public void updateEnabled() {
            // Tests only the record type, while isAvailable also requires a non-null code.
            setEnabled(getRecord() instanceof VendorRecord);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            iiipanel panel = new iiipanel(new BorderLayout());

            // Trims the code before lookup so padding does not change the vendor key.
            String vendorCode = ((VendorRecord) getRecord()).getCode().trim();
            VendorPriorityMappingEditor editor = new VendorPriorityMappingEditor(vendorCode);
            editor.startPanel();
            panel.add(editor, BorderLayout.CENTER);

            iiidialog dialog = iiidialog.createDialog(panel, getEditor(), "Vendor Priority Mappings", true);
            JPanel buttonPanel = new JPanel();
            JButton saveBtn = computil.getJButton("&Save");
            saveBtn.addActionListener(event -> {
                // The dialog hides only when save reports success.
                if (editor.save()) {
                    dialog.setVisible(false);
                }
            });
            buttonPanel.add(saveBtn);
            JButton cancelBtn = computil.getJButton("&Cancel");
            // Cancel hides the dialog without saving, so assignments made in the model are
            // discarded.
            cancelBtn.addActionListener(event -> dialog.setVisible(false));
            buttonPanel.add(cancelBtn);

            panel.add(buttonPanel, BorderLayout.SOUTH);
            dialog.pack();
            dialog.show();
        }
    }
}
