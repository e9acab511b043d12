/*
 * An invoice browse row. loadAllFields copies four invoice fields from a Field collection into
 * typed properties, and loadFields adds every other map entry as a generic field and marks the row
 * loaded. Each typed setter writes only once, so the first value stored is kept.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.Field;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class InvoiceEntryPro extends indexentryPro {

    private static Logger logger = Logger.getLogger(InvoiceEntryPro.class);

    private String vendorCode;
    private String vouchNum;
    private Float invoiceTotal;
    private String invoiceNum;

    public InvoiceEntryPro(PhraseIndexEntry phraseEntry, VarFieldData sField, Citation citation) {
        super(phraseEntry, sField, citation);
    }

    @Override
    public void loadAllFields(Map<String, String> hFields, Collection<Field> fields) {
        // A null collection leaves all four properties unset.
        if (fields == null) {
            return;
        }

        for (Field field : fields) {
            String key = field.getCode();
            String value = field.getData();

            if (key.equals("number")) {
                // Both null and the literal text "null" are stored as an empty invoice number.
                if (value == null || value.equals("null")) {
                    setInvoiceNum("");
                } else {
                    setInvoiceNum(value);
                }

            } else if (key.equals("vendor")) {
                setVendorCode(value);
                // The vendor code also serves as the row's title.
                setTitleField(value);
            } else if (key.equals("voucherNum")) {
                // Only all-digit vouchers are kept; "12a" or null is stored as empty.
                if (value != null && value.matches("\\d+")) {
                    setVouchNum(value);
                } else {
                    setVouchNum("");
                }
            } else if (key.equals("invTotal")) {
                // A value that does not parse leaves the total unset, so the getter reports -1.
                if (value != null && isFloatNumber(value)) {
                    setInvoiceTotal(Float.valueOf(value));
                }
            }
        }
    }

    @Override
    public void loadFields(Map<String, String> hFields) {
        for (Map.Entry<String, String> field : hFields.entrySet()) {
            String key = field.getKey();
            String value = field.getValue();

            // These four keys are skipped because loadAllFields already handles them.
            if (key.equals("number") || key.equals("vendor") || key.equals("voucherNum") || key.equals("invTotal")) {
                //do nothing
            } else {
                addField(key, value);
            }
        }
        // A fresh resource model is set before the row is marked loaded.
        model = ResourceModel.createModel();
        setLoaded();
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorC) {
        // Write-once: later calls cannot replace a value already set.
        if (vendorCode == null) {
            vendorCode = vendorC;
        }
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceN) {
        if (invoiceNum == null) {
            invoiceNum = invoiceN;
        }
    }

    public String getVouchNum() {
        return vouchNum;
    }

    public void setVouchNum(String vouchN) {
        if (vouchNum == null) {
            vouchNum = vouchN;
        }
    }

    public float getInvoiceTotal() {
        // -1 marks a total that was never set.
        return invoiceTotal == null ? -1 : invoiceTotal.floatValue();
    }

    public void setInvoiceTotal(float invoiceT) {
        if (invoiceTotal == null) {
            invoiceTotal = invoiceT;
        }
    }

    private boolean isFloatNumber(String input) {
        try {
            // Any parse failure counts as not a number; Float.parseFloat also accepts forms like
            // "NaN" and "1e3".
            Float.parseFloat(input);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
