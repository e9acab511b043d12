/*
 * Shows and edits the vendor linked to an order record as two side-by-side fields: a short code
 * field on the left and a wider description field filling the rest. setRecord, setCode and a pick
 * from the selector dialog all end in handleRecord, which stores the vendor code and pushes code
 * and description into the fields through updateField. The order record given at construction is
 * kept only so reset can reload it. Each double-click creates a new RecordSelector that listens
 * for a use event while its dialog is shown.
 */
package com.taltalix.simple;

import com.taltalix.PagedNDXPopModel;
import com.taltalix.ShowRecord;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.text.PagedPopModelValidator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class VendorFieldEditorPanel extends JPanel implements SimpleCodeField.CodeHandler {
    private final OrderRecord orderRecord;
    private final milstring milString;
    private final SimpleCodeField codeField;
    private final SimpleCodeField descField;
    /**
     * Code of the vendor shown last, returned by getCode; null when no vendor is shown, including
     * after a blank setCode or a failed record lookup.
     */
    private String code;
    
    public VendorFieldEditorPanel(OrderRecord orderRecord) {
        this(orderRecord, milstring.getInstance());
    }
    
    public VendorFieldEditorPanel(OrderRecord orderRecord, milstring milString) {
        setLayout(new BorderLayout());
        this.orderRecord = orderRecord;
        this.milString = milString;
        
        /* init the UI components */
        PagedNDXPopModel codePopModel=PagedNDXPopModel.getInstance(3);
        this.codeField = new SimpleCodeField(this, codePopModel);
        
        PagedNDXPopModel descPopModel=PagedNDXPopModel.getInstance(3,2);
        this.descField = new SimpleCodeField(this, descPopModel, true);
        
        // The width of four "m" characters in the default label font sets the code field's
        // preferred width; the description field gets three times that width at the same height,
        // so a 40-pixel code field gives a 120-pixel description field.
        Dimension cfSize=new JLabel("mmmm").getPreferredSize();
        codeField.setPreferredSize(cfSize);
        descField.setPreferredSize(new Dimension(cfSize.width*3,cfSize.height));
        
        /* layout the UI */
        add(codeField, BorderLayout.WEST);
        add(descField, BorderLayout.CENTER);
        
        /* add the dialog listener */
        final ShowDialogListener l = new ShowDialogListener();
        // The panel and both fields share one listener, so a double-click on any of them opens the
        // selector.
        for (final JComponent c : Arrays.asList(this, codeField, descField))
            c.addMouseListener(l);
        
        /* sync with provided record */
        setRecord(orderRecord);
    }
    
    public void setEnabled(boolean enabled) {
        codeField.setEnabled(enabled);
        descField.setEnabled(enabled);
    }
    
    /**
     * Reloads from the record given to the constructor, because setRecord never replaces the
     * stored field; later setRecord, setCode and dialog picks are all undone.
     */
    public void reset() {
        setRecord(orderRecord);
    }
    
    public void setRecord(OrderRecord orderRecord) {
        handleRecord(VendorRecord.getVendorRecord(this, orderRecord));
    }
    
    public String getCode() {
        return code;
    }
    
    /**
     * Blank input (null, empty or whitespace only) clears both fields and the code without looking
     * anything up.
     */
    public void setCode(String code) {
        handleRecord(StringUtils.isBlank(code) ? null : VendorRecord.getVendorRecord(this, code));
    }
    
    /**
     * Walks up the container chain to the nearest iiipanel ancestor, which becomes the selector
     * dialog's parent; returns null if there is none.
     */
    private iiipanel getParentPanel() {
        for (Container c = getParent(); c != null; c = c.getParent())
            if (c instanceof iiipanel)
            return (iiipanel) c;
        return null;
    }
    
    /**
     * The record is closed once its code and description are read, so it must not be used after
     * this call.
     */
    private void handleRecord(VendorRecord vendorRecord) {
        if (vendorRecord == null) {
            code = null;
            updateField(codeField, "");
            updateField(descField, "");
        } else {
            code = vendorRecord.getCode();
            updateField(codeField, code);
            updateField(descField, vendorRecord.getDescription());
            vendorRecord.close();
        }
    }
    
    /**
     * Nothing changes when the text already matches exactly. If only letter case differs, such as
     * "abc" shown and "ABC" given, the text is replaced and the caret and selection are put back
     * so the user's position is kept; any other change moves the caret to the start.
     */
    private void updateField(SimpleCodeField field, String text) {
        if (!text.equals(field.getText())) {
            if (text.equalsIgnoreCase(field.getText())) {
                final int oldCaretPos = field.getCaretPosition();
                final int oldSelectionStart = field.getSelectionStart();
                final int oldSelectionEnd = field.getSelectionEnd();
                field.setTextUnfiltered(text);
                field.setCaretPosition(oldCaretPos);
                field.setSelectionStart(oldSelectionStart);
                field.setSelectionEnd(oldSelectionEnd);
            } else {
                field.setTextUnfiltered(text);
                field.setCaretPosition(0);
            }
        }
    }
    
    private class ShowDialogListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) 
                (new RecordSelector(VendorFieldEditorPanel.this)).showDialog();
        }
    }
    
    private class RecordSelector implements recordlistener {
        private final VendorFieldEditorPanel panel;
        private final ShowRecord showRecord;
        
        RecordSelector(VendorFieldEditorPanel owner) {
            panel = owner;
            showRecord = new ShowRecord();
            PagedPopModelValidator.initShowRecord(showRecord, RecordType.VENDOR);
        }
        
        /**
         * The listener is attached only while the dialog is shown and is removed once showDialog
         * returns.
         */
        public void showDialog() {
            String title=milString.format("Select a %0",RecordType.VENDOR.getTitleDisplay());
            showRecord.addRecordListener(this);
            showRecord.showDialog(panel.getParentPanel(), title);
            showRecord.removeRecordListener(this);
        }
        
        public void recordAction(recordevent e) {
            // event id 13: a record was picked in the selector dialog
            if (e.getID()==recordevent.USE) {
                // Detaches first so no further events reach this selector, then closes the dialog;
                // a record that is not a VendorRecord is dropped and the fields stay as they were.
                showRecord.removeRecordListener(this);
                showRecord.closeDialog();
                WorkRec rec=e.getRecord();
                if (rec instanceof VendorRecord) {
                    // The vendor is fetched again by the picked record's id and op rather than
                    // using the event's record object directly.
                    VendorRecord vendorRecord=(VendorRecord)WorkRec.getRecord(VendorFieldEditorPanel.this,rec.getRecordID(),rec.getOp());
                    panel.handleRecord(vendorRecord);
                }
            }
        }
    }

}
