/*
 * Edits integer cells through a FilteredTextField limited to the given range, and gives the table
 * an Integer parsed when editing stops. getTableCellEditorComponent remembers the table and clears
 * the held value. stopCellEditing parses the text before it lets editing end, so
 * getCellEditorValue stays null until a stop succeeds. A key handler lets Left at the start or
 * Right at the end of the text end editing and pass the key to the table.
 */
package com.taltalix.table;

import com.taltalix.text.FilteredTextField;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * For entering integer numbers.
 * It won't allow invalid entry.
 *
 */

public class IntegerCellEditor extends DefaultCellEditor 
{
    private JTable m_table;
    private Integer m_value;

    public IntegerCellEditor(int minimum, int maximum)
    {
        super(FilteredTextField.getIntegerField(minimum,maximum));
        JTextField fld = (JTextField)getComponent();
        fld.setHorizontalAlignment(JTextField.RIGHT);
        fld.addKeyListener(new KeyHandler());
	if (fld instanceof FilteredTextField)
	    ((FilteredTextField)fld).setManagingFocus(true);
    }

    public boolean stopCellEditing()
    {
        // Null text counts as 0. Text that does not parse returns false, which keeps the editor
        // open.
        String s = (String)super.getCellEditorValue();
        int n;
	try
	{
	    if(s != null)
	    {
		n = Integer.parseInt(s);
	    }
	    else
	    {
		n = 0;
	    }
	    // The value is stored before the superclass call, because ending the edit notifies
	    // listeners who then read getCellEditorValue.
	    m_value = new Integer(n);
	}
	catch(NumberFormatException e)
	{
	    return false;
	}
	return super.stopCellEditing();
    }

    public Component getTableCellEditorComponent(JTable table,
                   Object value,
                   boolean isSelected,
                   int row, int col) 
    {
	m_table = table;
	// Cleared so that a value left over from the previous cell is never returned.
	m_value = null;
	Component comp = super.getTableCellEditorComponent(table,value,isSelected,row,col);
	((JTextField)comp).selectAll();
	return comp;
    }

    public Object getCellEditorValue() 
    {
	return  m_value;
    }

    private class KeyHandler extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {
            if(m_table == null)
            {
                return;
            }
            if(e.getModifiers() == 0
                && (e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_RIGHT
                || e.getKeyCode() == KeyEvent.VK_TAB))
            {
                JTextField fld = (JTextField)getComponent();
                int pos = fld.getCaretPosition();
                boolean redirect = false;
                // For example, the caret at 0 with Left redirects. With text "123" (length 3) and
                // the caret at 3, Right gives 4 > 3 and redirects.
                if((e.getKeyCode() == KeyEvent.VK_LEFT && pos <= 0)
                    || e.getKeyCode() == KeyEvent.VK_RIGHT
                    && ((pos+1) > (fld.getDocument().getLength())))
                {
                    JTable table = m_table;
                    // By doing this, we "consume" the event
                    // even before the table gets it.
                    if(stopCellEditing())
                    {
                        table.dispatchEvent(e);
                        e.consume();
                    }
                }
            }
        }
    }
}
