/*
 * Adapts a PopModel to Swing's ComboBoxModel: size and elements come from the wrapped model, and
 * the selected entry is the only state kept here. Every PopModel method forwards to the wrapped
 * model. The add and remove calls fire no list events here; the paginated subclass overrides them
 * to do so.
 */
package com.taltalix.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Uses a PopModel as the model for the combo box.
 * This is mostly a proxy model where all methods are forwarded to the PopModel.
 */
public class PopComboBoxModel extends AbstractListModel implements ComboBoxModel, PopModel {
    /**
     * The wrapped model; it is protected so subclasses use it directly.
     */
    protected PopModel im_model;
    protected PopModel.Entry im_selectedEntry;

    public PopComboBoxModel(PopModel model) {
        im_model = model;
    }

    //
    // ListModel methods
    //

    public int getSize() {
        return size();
    }

    public PopModel.Entry getElementAt(int index) {
        return im_model.getEntry(index);
    }

    //
    // ComboBoxModel methods
    //

    public Object getSelectedItem() {
        return im_selectedEntry;
    }

    public void setSelectedItem(Object item) {
        // The item is stored, and contents-changed fires with indices -1..-1, when it differs from
        // the current entry or nothing is selected, so a null while nothing is selected still
        // fires. A non-null item that is not an Entry makes the cast throw ClassCastException.
        if ((im_selectedEntry != null && !im_selectedEntry.equals(item)) || im_selectedEntry == null) {
            im_selectedEntry = (PopModel.Entry) item;
            fireContentsChanged(this, -1, -1);
        }
    }

    //
    // PopModel methods
    //

    public int size() {
        return im_model.size();
    }

    public String getDescription(Object code) {
        return im_model.getDescription(code);
    }

    public Entry getEntry(int index) throws IndexOutOfBoundsException {
        return im_model.getEntry(index);
    }

    /**
     * Looks an entry up by its code rather than its position; PopComboBox uses this to turn a bare
     * code into the model's entry.
     */
    public Entry getEntry(Object code) {
        return im_model.getEntry(code);
    }

    public Iterator<Entry> iterator() {
        return im_model.iterator();
    }

    public Set<String> codes() {
        return im_model.codes();
    }

    public Collection<String> descriptions() {
        return im_model.descriptions();
    }

    public int getIndexOf(Object code) {
        return im_model.getIndexOf(code);
    }

    public boolean ignoreCase() {
        return im_model.ignoreCase();
    }

    public void add(Entry entry) {
        im_model.add(entry);
    }

    public void add(int index, Entry entry) {
        im_model.add(index, entry);
    }

    public Entry remove(Entry entry) {
        return im_model.remove(entry);
    }

    public void removeAll() {
        im_model.removeAll();
    }

    public String getGroupHeader(int index) {
        return im_model.getGroupHeader(index);
    }

    public int getColumnCount() {
        return im_model.getColumnCount();
    }

    public String getPageHeader(int index) {
        return im_model.getPageHeader(index);
    }
}
