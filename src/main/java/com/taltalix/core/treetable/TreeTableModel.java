package com.taltalix.core.treetable;

import javax.swing.tree.TreeModel;

/**
 * TreeTableModel is the model used by a JTreeTable. It extends TreeModel to add
 * methods for getting inforamtion about the set of columns each node in the tree
 * may have. Notice that the tree is composed of nodes of type Object, even
 * though the  user-object at each node may be one of a number of different
 * types, corresponding to each of the  different sets of columns.
 *
 */

public interface TreeTableModel extends TreeModel {
    /**
     * Returns the number of available columns.
     */
    public int getColumnCount();

    /**
     * Returns the name for column number <I>column</I>.
     */
    public String getColumnName(int column);

    /**
     * Returns the type for column number <I>column</I>.
     */
    public Class getColumnClass(int column);

    /**
     * Returns the value to be displayed for node <I>node</I>, at column number <I>column</I>.
     */
    public Object getValueAt(Object node, int column);

    /**
     * Indicates whether the the value for node <I>node</I>, at column number
     * <I>column</I> is editable.
     */
    public boolean isCellEditable(Object node, int column);

    /**
     * Sets the value for node <I>node</I>,
     * at column number <I>column</I>.
     */
    public void setValueAt(Object aValue, Object node, int column);
}
