package com.taltalix;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that edits a cell's text in any iiifld (text, date, amount field, text area).
 * The cell value is shown as text and the field's text is the edited value; an action of the
 * field (Enter) ends the edit.
 */
public class iiifldcelleditor
    extends AbstractCellEditor
    implements TableCellEditor, ActionListener
{
    protected iiifld m_Field;
    private int m_nClickCountToStart = 2;

    public iiifldcelleditor(iiifld fld)
    {
        m_Field = fld;
        m_Field.addActionListener(this);
    }

    public iiifld getField()
    {
        return m_Field;
    }

    /**
     * Number of mouse clicks that start editing (2 unless set).
     */
    public void setClickCountToStart(int count)
    {
        m_nClickCountToStart = count;
    }

    public int getClickCountToStart()
    {
        return m_nClickCountToStart;
    }

    public boolean isCellEditable(EventObject e)
    {
        if (e instanceof MouseEvent)
            return ((MouseEvent) e).getClickCount() >= m_nClickCountToStart;
        return true;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        m_Field.setText(value == null ? "" : value.toString());
        return m_Field.getComponent();
    }

    public Object getCellEditorValue()
    {
        return m_Field.getText();
    }

    public void actionPerformed(ActionEvent e)
    {
        stopCellEditing();
    }
}
