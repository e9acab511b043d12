package com.taltalix.browse2;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Base of the "Pro" browse cell renderers: a panel that renders a cell and also serves as the
 * column's cell editor. The panel and its children take this renderer as mouse listener; a mouse
 * event on them is handed on to the table, converted to the table's coordinates, so it is handled
 * like a click on the table itself.
 */
public abstract class DefaultProBrowseRenderer extends JPanel
        implements TableCellRenderer, TableCellEditor, MouseListener {

    /** The model of the table this renderer draws. */
    protected BasicBrowseTableModel m_tableModel;

    /** The table this renderer draws. */
    protected BasicBrowseTable m_table;

    /** Value of the cell being edited. */
    private Object m_editorValue;

    private final EventListenerList m_editorListeners = new EventListenerList();

    public DefaultProBrowseRenderer(BasicBrowseTableModel model, BasicBrowseTable table) {
        m_tableModel = model;
        m_table = table;
        addMouseListener(this);
    }

    public DefaultProBrowseRenderer(LayoutManager layout, BasicBrowseTableModel model, BasicBrowseTable table) {
        super(layout);
        m_tableModel = model;
        m_table = table;
        addMouseListener(this);
    }

    /** Adds the key listener to the panel and to all components inside it. */
    public void addKeyListenerToComponents(KeyListener kl) {
        addKeyListenerTo(this, kl, true);
    }

    /** Removes the key listener from the panel and from all components inside it. */
    public void removeKeyListenerFromComponents(KeyListener kl) {
        addKeyListenerTo(this, kl, false);
    }

    private static void addKeyListenerTo(Component c, KeyListener kl, boolean add) {
        if (add) {
            c.addKeyListener(kl);
        } else {
            c.removeKeyListener(kl);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                addKeyListenerTo(child, kl, add);
            }
        }
    }

    // TableCellEditor: the editor component is the renderer drawn as the selected cell.

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        m_editorValue = value;
        return getTableCellRendererComponent(table, value, true, true, row, column);
    }

    public Object getCellEditorValue() {
        return m_editorValue;
    }

    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    public boolean stopCellEditing() {
        fireEditing(true);
        return true;
    }

    public void cancelCellEditing() {
        fireEditing(false);
    }

    public void addCellEditorListener(CellEditorListener l) {
        m_editorListeners.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        m_editorListeners.remove(CellEditorListener.class, l);
    }

    private void fireEditing(boolean stopped) {
        ChangeEvent event = new ChangeEvent(this);
        CellEditorListener[] listeners = m_editorListeners.getListeners(CellEditorListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            if (stopped) {
                listeners[i].editingStopped(event);
            } else {
                listeners[i].editingCanceled(event);
            }
        }
    }

    // MouseListener: hand the event on to the table.

    private void forwardToTable(MouseEvent e) {
        if (m_table != null && e.getSource() instanceof Component) {
            m_table.dispatchEvent(SwingUtilities.convertMouseEvent((Component) e.getSource(), e, m_table));
        }
    }

    public void mouseClicked(MouseEvent e) {
        forwardToTable(e);
    }

    public void mousePressed(MouseEvent e) {
        forwardToTable(e);
    }

    public void mouseReleased(MouseEvent e) {
        forwardToTable(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
