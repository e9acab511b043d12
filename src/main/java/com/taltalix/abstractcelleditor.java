package com.taltalix;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Base of the table cell editors: keeps the cell editor listeners and tells them when editing
 * stops or is cancelled. It also listens to the keys of the editing component: Tab or Enter stops
 * editing with a "traverse cell" specialchangeevent (carrying the key event, so the table can
 * move on to the next cell), Escape cancels editing.
 */
public abstract class abstractcelleditor implements TableCellEditor, KeyListener
{
    protected EventListenerList listenerList = new EventListenerList();

    public boolean isCellEditable(EventObject anEvent)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }

    public boolean stopCellEditing()
    {
        fireEditingStopped();
        return true;
    }

    public void cancelCellEditing()
    {
        fireEditingCanceled();
    }

    public void addCellEditorListener(CellEditorListener l)
    {
        listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
        listenerList.remove(CellEditorListener.class, l);
    }

    public CellEditorListener[] getCellEditorListeners()
    {
        return listenerList.getListeners(CellEditorListener.class);
    }

    public void fireEditingStopped()
    {
        fireEditingStopped(new ChangeEvent(this));
    }

    /** Tells the listeners, last added first, that editing stopped, with the given event. */
    public void fireEditingStopped(ChangeEvent e)
    {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == CellEditorListener.class)
                ((CellEditorListener) listeners[i + 1]).editingStopped(e);
        }
    }

    public void fireEditingCanceled()
    {
        ChangeEvent e = new ChangeEvent(this);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == CellEditorListener.class)
                ((CellEditorListener) listeners[i + 1]).editingCanceled(e);
        }
    }

    public void keyPressed(KeyEvent e)
    {
        int nKeyCode = e.getKeyCode();
        if (nKeyCode == KeyEvent.VK_TAB || nKeyCode == KeyEvent.VK_ENTER)
        {
            fireEditingStopped(new specialchangeevent(this, specialchangeevent.TRAVERSECELL, e));
            e.consume();
        }
        else if (nKeyCode == KeyEvent.VK_ESCAPE)
        {
            fireEditingCanceled();
            e.consume();
        }
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }
}
