/*
 * Keeps the root and a listener list for a tree-table model and turns change notices into
 * TreeModelEvents, while subclasses supply the children and the column data. The four protected
 * fire methods pass a kind code to one private dispatcher. It walks the listener list from the
 * last entry to the first and builds a single shared event, only when a TreeModelListener is
 * present. Leaf status and child indices are both derived from getChildCount and getChild, so they
 * depend on the subclass giving stable answers during a call.
 */
package com.taltalix.core.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel: holds the root and the tree model listeners and tells them of
 * changes. Subclasses give the children and the column values of the nodes.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    /**
     * Returned unchanged by getRoot; null is not checked for here.
     */
    protected Object root;

    protected EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        // A node that can have children but has none right now also counts as a leaf.
        return getChildCount(node) == 0;
    }

    /** Nodes are changed through setValueAt; a path edit of the tree changes nothing. */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Linear search by equals that calls getChildCount on every pass; it returns -1 when the
        // child is not found, and fails if getChild returns null before a match.
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(0, source, path, childIndices, children);
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(1, source, path, childIndices, children);
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(2, source, path, childIndices, children);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(3, source, path, childIndices, children);
    }

    private void fire(int kind, Object source, Object[] path, int[] childIndices, Object[] children) {
        // The array holds class and listener pairs, so stepping back by two visits each listener,
        // the most recently added first.
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                if (e == null) {
                    // Made lazily and shared by all listeners, so no event is built when nobody is
                    // listening.
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                TreeModelListener l = (TreeModelListener) listeners[i + 1];
                // Codes from the fire methods: 0 changed, 1 inserted, 2 removed, and anything else
                // means a structure change.
                switch (kind) {
                    case 0: l.treeNodesChanged(e); break;
                    case 1: l.treeNodesInserted(e); break;
                    case 2: l.treeNodesRemoved(e); break;
                    default: l.treeStructureChanged(e); break;
                }
            }
        }
    }

    public Class getColumnClass(int column) {
        return Object.class;
    }

    /** Only the tree column is editable by default, so that it can expand and collapse. */
    public boolean isCellEditable(Object node, int column) {
        // A subclass marks its tree column by returning TreeTableModel.class itself from
        // getColumnClass.
        return getColumnClass(column) == TreeTableModel.class;
    }

    /**
     * Edits are dropped unless a subclass overrides this.
     */
    public void setValueAt(Object aValue, Object node, int column) {
    }
}
