/*
 * Holds one value and label pair for a selection box, plus a selected flag. Equality, hashing and
 * the shared comparator all use the label with markup tags replaced by spaces, not the raw label.
 */
package com.taltalix.extlink;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * Represents an entry for a selection box.
 */
public class SelectEntry implements Serializable {

    String value;
    String label;
    boolean selected = false;

    public SelectEntry() {
    }

    public SelectEntry(String value, String label) {
        this.value = value;
        // A null label is stored as an empty string, so after this constructor or setLabel,
        // getLabel does not see null.
        this.label = new String(label != null ? label : "");
    }

    public SelectEntry(String value, String label, boolean selected) {
        this.value = value;
        this.label = new String(label != null ? label : "");
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the label with markup tags replaced by spaces.
     */
    public String getLabel() {
        // Each run from a '<' to the next '>' with no '<' inside becomes one space, so "A<b>B</b>"
        // yields "A B ".
        return label.replaceAll("<[^<]*>", " ");
    }

    public String getRawLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = new String(label != null ? label : "");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object e) {
        if (e == null || !(e instanceof SelectEntry))
            return false;
        // Labels "x<b>" and "x<i>" both strip to "x ", so two entries with equal values and those
        // labels are equal.
        return getValue().equals(((SelectEntry) e).getValue())
            && getLabel().equals(((SelectEntry) e).getLabel());
    }

    /**
     * Consistent with equals: uses value and tag-stripped label only.
     */
    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(value) + (label == null ? 0 : getLabel().hashCode());
    }

    public static final Comparator<SelectEntry> selectEntryComparator = new Comparator<SelectEntry>() {
            @Override
            public int compare(SelectEntry e1, SelectEntry e2) {
                // The arguments are compared as e2 against e1, so sorting with this comparator
                // puts stripped labels in descending order.
                return e2.getLabel().compareTo(e1.getLabel());
            }
        };

}
