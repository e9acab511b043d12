/*
 * Pairs a code with a display label for lists and combo boxes, optionally carrying any entry
 * object and a string value. Equality and hashing use only the code, so two items with one code
 * but different labels are equal. toString returns the label, so Swing renderers show it.
 */
package com.taltalix.sierraweb.ui;

public class SelectableItem {
    private String code;
    private String label;
    private Object entry;
    private String value;

    public SelectableItem(String code, String label, Object entry) {
        this(code, label, entry, null);
    }

    public SelectableItem(String code, String label, Object entry, String value) {
        this.code = code;
        this.label = label;
        this.entry = entry;
        this.value = value;
    }


    public SelectableItem(String code, String label) {
        this(code, label, null);
    }

    public Object getEntry() {
        return entry;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return this.value;
    }

    public String toString() {
       return getLabel();
    }

    public boolean equals(Object obj) {
        // An item whose code is null equals nothing, itself included, and hashes to 0.
        if (this.code == null || obj == null) {
            return false;
        }
        if (!(obj instanceof SelectableItem))
            return false;
        else
           return code.equals(((SelectableItem)obj).getCode());
    }

    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
