package com.taltalix.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A list of values for codes and descriptions,
 * with no duplicate codes.
 */

public interface PopModel
{

    /**
     * Interface fields are implicitly public, static and final. PopComboBoxModel.remove asks
     * getIndexOf for the code before calling remove, because the code has no index once its entry
     * is gone. That lookup only reports the right row when getIndexOf answers by code. PopComboBox
     * also requires its combo model to implement this interface.
     */
    public static final String VERSION = "150@(#) PopModel.java 320.1@(#) 12/5/05 09:55:09";
////////////////////////////////////////////////////////////

    /**
     * Return the number of entries in the model.
     */
    int size();

////////////////////////////////////////////////////////////

    /**
     * Return the corresponding description for the given code.
     */
    String getDescription(Object code);

////////////////////////////////////////////////////////////

    /**
     * Get the Entry at index in this model.
     */
    Entry getEntry(int index)
    	throws IndexOutOfBoundsException;

////////////////////////////////////////////////////////////

    /**
     * Return the Entry for the code.
     */
    Entry getEntry(Object code);

////////////////////////////////////////////////////////////

    /**
     * Return an iterator for the model.
     */
    Iterator iterator();

////////////////////////////////////////////////////////////

    /**
     * Return a set view of the codes in the model.
     */
    Set codes();

////////////////////////////////////////////////////////////

    /**
     * Return a collection view of the descriptions in the model.
     */
    Collection descriptions();

////////////////////////////////////////////////////////////

    /**
     * Get the index of this code in the model.
     * @returns -1 if not found
     */
    int getIndexOf(Object code);

////////////////////////////////////////////////////////////

    /**
     * Whether this model should do match comparisons ignoring case.
     */
    boolean ignoreCase();

////////////////////////////////////////////////////////////

    /**
     * Add an entry to this model. No duplicate codes are allowed;
     * a code is a duplicate if they case-insensitively match.
     */
    void add(Entry entry);

////////////////////////////////////////////////////////////

    /**
     * Add an entry to this model at the specified index.
     * No duplicate codes are allowed; a code is a duplicate if
     * they case-insensitively match.
     */
    void add(int index, Entry entry);

////////////////////////////////////////////////////////////

    /**
     * Remove an entry from this model. The matching code is
     * the criterion used to remove the entry.
     * Return the removed entry or null meaning no entry matched.
     */
    Entry remove(Entry entry);

////////////////////////////////////////////////////////////

    /**
     * Remove all entries from this model.
     */
    void removeAll();

////////////////////////////////////////////////////////////

    /**
     * Called to return a group header label for a given index.
     * When rendering, the header should be just above the
     * line indicated by the index. If no header is needed,
     * <code>null</code> should be returned.
     *
     * @param index  the index of the entry
     * @return the header label
     */
    String getGroupHeader(int index);

////////////////////////////////////////////////////////////

    /**
     * Return the number of columns that this lookup handles.
     */
    int getColumnCount();

////////////////////////////////////////////////////////////

    /**
     * Return a header of columns for the index, or NULL if
     * no header is displayed.
     */
    String getPageHeader(int index);

////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////

    /**
     * A model Entry.
     */
    interface Entry
    {

////////////////////////////////////////////////////////////

        /**
         * Return this entry's code.
         */
        String getCode();

////////////////////////////////////////////////////////////

        /**
         * Return this entry's description.
         */
        String getDescription();

////////////////////////////////////////////////////////////

        /**
         * Return the code formatted for viewing.
         */
        String getViewCode();

////////////////////////////////////////////////////////////

        /**
         * May return a different code than what matching is
         * done on: The selector code. This is only used by the
         * table table model to have an original code string in
         * the key field even if the view or processing code
         * changes.
         */
        String getSelectorCode();

////////////////////////////////////////////////////////////

        /**
         * Implement cloning for entry.
         */
        Object clone()
        throws CloneNotSupportedException;

////////////////////////////////////////////////////////////
    }
}
