package com.taltalix.acq.apprev.arp;

import com.taltalix.acq.apprev.ApprovalTableModel;
import com.taltalix.core.PopModel;
import com.taltalix.core.treetable.TreeTableModel;
import com.taltalix.paging.PaginatedAbstractTableModel;
import com.taltalix.paging.PaginatedJTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree table of the approval (accept/reject) entries: column 0 is a tree whose top level holds
 * the entries and whose children are an entry's previous payments; the other columns show the
 * values of the node on each row. The table model is an adapter that turns the tree's visible
 * rows into table rows (and pages them in the web skin). Other cells are drawn by
 * ObjectCellRenderer.
 */
public class ApprovalTable extends PaginatedJTable {

    private final ApprovalTableModel m_TreeTableModel;
    private final TreeTableCellRenderer m_Tree;

    public ApprovalTable(ApprovalTableModel treeTableModel, PopModel branchPopModel, PopModel fundPopModel) {
        super(new TreeTableModelAdapter(treeTableModel));
        m_TreeTableModel = treeTableModel;
        m_Tree = new TreeTableCellRenderer(treeTableModel);
        ((TreeTableModelAdapter) getModel()).setTree(m_Tree);

        setDefaultRenderer(TreeTableModel.class, m_Tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        setDefaultRenderer(Object.class, new ObjectCellRenderer(this, branchPopModel, fundPopModel));

        setShowGrid(true);
        setIntercellSpacing(new java.awt.Dimension(1, 1));
        m_Tree.setRowHeight(getRowHeight());
    }

    public JTree getTree() {
        return m_Tree;
    }

    /** The tree node shown on a row of the table (a row of the current page). */
    public Object nodeForRow(int row) {
        TreePath path = m_Tree.getPathForRow(((TreeTableModelAdapter) getModel()).getActualRow(row));
        return path != null ? path.getLastPathComponent() : null;
    }

    public void expandAll() {
        for (int i = 0; i < m_Tree.getRowCount(); i++) {
            m_Tree.expandRow(i);
        }
    }

    public void collaspeAll() {
        for (int i = m_Tree.getRowCount() - 1; i >= 0; i--) {
            m_Tree.collapseRow(i);
        }
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (m_Tree != null && m_Tree.getRowHeight() != rowHeight) {
            m_Tree.setRowHeight(rowHeight);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (m_Tree != null) {
            m_Tree.updateUI();
        }
    }

    /** The tree drawn in column 0: each cell paints the part of the tree on its row. */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        private int m_nVisibleRow;

        TreeTableCellRenderer(ApprovalTableModel model) {
            super(model);
            setRootVisible(false);
            setShowsRootHandles(true);
        }

        /** A node is shown by its value in the tree column. */
        @Override
        public String convertValueToText(Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            Object text = m_TreeTableModel != null ? m_TreeTableModel.getValueAt(value, 0) : value;
            return text != null ? text.toString() : "";
        }

        /** The tree is as tall as the table, so every row can be painted. */
        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, ApprovalTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -m_nVisibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            m_nVisibleRow = ((TreeTableModelAdapter) table.getModel()).getActualRow(row);
            return this;
        }
    }

    /**
     * Editor of the tree column: it never edits, but hands a mouse press on the tree column to
     * the tree, so the handles expand and collapse the entries.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column) {
            return m_Tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                int column = columnAtPoint(me.getPoint());
                if (column >= 0 && getColumnClass(column) == TreeTableModel.class) {
                    int x = me.getX() - getCellRect(0, column, true).x;
                    int row = rowAtPoint(me.getPoint());
                    int treeRow = ((TreeTableModelAdapter) getModel()).getActualRow(row);
                    int y = treeRow * m_Tree.getRowHeight() + me.getY() - getCellRect(row, column, true).y;
                    MouseEvent treeEvent = new MouseEvent(m_Tree, me.getID(), me.getWhen(),
                            me.getModifiers(), x, y, me.getClickCount(), me.isPopupTrigger());
                    m_Tree.dispatchEvent(treeEvent);
                }
            }
            return false;
        }
    }

    /**
     * Table model over the rows the tree shows: a change of the tree model or an expansion or
     * collapse of the tree changes the table rows.
     */
    private static class TreeTableModelAdapter extends PaginatedAbstractTableModel
            implements TreeExpansionListener, TreeModelListener {

        private final TreeTableModel m_Model;
        private JTree m_Tree;

        TreeTableModelAdapter(TreeTableModel model) {
            m_Model = model;
            model.addTreeModelListener(this);
        }

        void setTree(JTree tree) {
            m_Tree = tree;
            tree.addTreeExpansionListener(this);
        }

        private Object nodeForActualRow(int row) {
            TreePath path = m_Tree != null ? m_Tree.getPathForRow(row) : null;
            return path != null ? path.getLastPathComponent() : null;
        }

        @Override
        public int getActualRowCount() {
            return m_Tree != null ? m_Tree.getRowCount() : 0;
        }

        @Override
        public Object getActualValueAt(int row, int column) {
            Object node = nodeForActualRow(row);
            return node != null ? m_Model.getValueAt(node, column) : null;
        }

        @Override
        public void setValueAtActualCell(Object value, int row, int column) {
            Object node = nodeForActualRow(row);
            if (node != null) {
                m_Model.setValueAt(value, node, column);
            }
        }

        @Override
        public int getColumnCount() {
            return m_Model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return m_Model.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return m_Model.getColumnClass(column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            Object node = nodeForActualRow(getActualRow(row));
            return node != null && m_Model.isCellEditable(node, column);
        }

        private void rowsChanged() {
            // after the tree has updated its rows
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTableDataChanged();
                }
            });
        }

        public void treeExpanded(TreeExpansionEvent event) {
            fireTableDataChanged();
        }

        public void treeCollapsed(TreeExpansionEvent event) {
            fireTableDataChanged();
        }

        public void treeNodesChanged(TreeModelEvent e) {
            rowsChanged();
        }

        public void treeNodesInserted(TreeModelEvent e) {
            rowsChanged();
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            rowsChanged();
        }

        public void treeStructureChanged(TreeModelEvent e) {
            rowsChanged();
        }
    }
}
