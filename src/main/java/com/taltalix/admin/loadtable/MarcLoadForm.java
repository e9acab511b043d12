/*
 * Lays out the fields of one MARC load-table line as a grid of label and field pairs, four rows of
 * three pairs each. It uses the text fields inherited from FormBase plus a "Special" field created
 * here. That extra field is included in setEditable() and is the form's last element through
 * getLastElement() and setLastElement().
 */
package com.taltalix.admin.loadtable;

import com.taltalix.computil;
import com.taltalix.iiigbc;

import java.awt.Insets;

import javax.swing.JTextField;

class MarcLoadForm extends FormBase {

    private final JTextField specialFld;
    
    MarcLoadForm() {
        int row = 0;
        int col = 0;
        // One constraint object is reused for every label: gridx is set before each label and
        // gridy at each new row, while each field gets fresh constraints at the next column.
        iiigbc labelGbc = new iiigbc(col, row);
        // Labels get 5 pixels of spacing on the left and 2 on the right.
        labelGbc.insets = new Insets(0, 5, 0, 2);
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("MARC Tag", srcMarcFld), labelGbc);
        add(srcMarcFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Number of bytes", bytesFld), labelGbc);
        add(bytesFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("MARC Format", marcFld), labelGbc);
        add(marcFld, new iiigbc(col++, row));
        
        row++;
        col = 0;
        labelGbc.gridy = row;
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("New MARC Tag", dstMarcFld), labelGbc);
        add(dstMarcFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Record type", recordTypeFld), labelGbc);
        add(recordTypeFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Permanence", permanenceFld), labelGbc);
        add(permanenceFld, new iiigbc(col++, row));
        
        row++;
        col = 0;
        labelGbc.gridy = row;
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Subfield", subfldFld), labelGbc);
        add(subfldFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Field Group Tag", fieldGroupTagFld), labelGbc);
        add(fieldGroupTagFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Pass Number", passFld), labelGbc);
        add(passFld, new iiigbc(col++, row));
        
        row++;
        col = 0;
        labelGbc.gridy = row;
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Offset", offsetFld), labelGbc);
        add(offsetFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Fixed-length Field", fixnumFld), labelGbc);
        add(fixnumFld, new iiigbc(col++, row));        
        // The one field this class adds rather than inherits; it sits last in the grid.
        specialFld = newTextField();
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Special", specialFld), labelGbc);
        add(specialFld, new iiigbc(col++, row));
    }
    
    /**
     * Extends the inherited editability to the extra field so it locks and unlocks with the
     * others.
     */
    @Override
    public void setEditable(boolean b) {
        super.setEditable(b);
        specialFld.setEditable(b);
    }

    @Override
    protected String getLastElement() {
        return specialFld.getText();
    }

    @Override
    protected void setLastElement(String s) {
        specialFld.setText(s);
    }    
}
