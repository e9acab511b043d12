/*
 * Provides a text field for typing a record id, shown in a panel with a leading label. The panel
 * takes over the field's border and background, and the field's own border is removed, so the two
 * look like one field. The text starts as the record type's identifier, and clear puts it back.
 * Both queries parse the text with RecordID.Utils.createID and treat a ParseException as meaning
 * there is no id.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Record id field with a prefix label.
 */
public class SWRecIdField extends JPanel implements SierraRecIdField
{
    private RecordType recordType;
    private JLabel label;
    private JTextField field;
    
    public SWRecIdField(RecordType rectype) {
        setLayout(new BorderLayout(0, 0));
        field = new JTextField( 20 );
        // The border moves from the field to the panel, so it surrounds both the label and the
        // field.
        setBorder( field.getBorder() );
        setBackground( field.getBackground() );
        field.setBorder( null );
        label = new JLabel( "." );
        add( label, BorderLayout.BEFORE_LINE_BEGINS );
        add( field, BorderLayout.CENTER );
        setRecordType( rectype );
    }

    public JComponent asComponent() {
        return this;
    }

    public JTextField asTextField() {
        return field;
    }

    public boolean containsRecordID() {
        try {
            // The parsed id is thrown away; all that matters is whether parsing throws.
            RecordID.Utils.createID( null, field.getText(), true, true );
            return true;
        }
        catch (RecordID.ParseException e) {}
        return false;
    }

    public void setRecordType(RecordType rectype) {
        recordType = rectype;
        // Replaces any text typed so far.
        field.setText( rectype.getIdentifier() );
    }

    public RecordID getRecordID() {
        try {
            return RecordID.Utils.createID( null, field.getText(), true, true );
        }
        catch (RecordID.ParseException e) {}
        return null;
    }

    public void clear() {
        field.setText( recordType.getIdentifier() );
    }

}
