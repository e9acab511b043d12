package com.taltalix.table;

import com.taltalix.abstractcelleditor;

import java.awt.Component;
import java.awt.Font;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * The <b>AutomaticCellEditor</b> class is an abstract class which
 * can be used to create a TableCellEditor. It displays a
 * Label on the table cell and optionally updates the table model
 * with the Label text.
 *
 */

public abstract class AutomaticCellEditor extends abstractcelleditor implements TableCellEditor
{
    private JLabel m_Label;

    public AutomaticCellEditor()
    {
        m_Label = new JLabel("",JLabel.RIGHT);
    }

    //Implement the table cell editor methods
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,int column)
    {
        // value must not be null, because toString is called on it directly.
        String s = value.toString();
	      m_Label.setText(s);   
        updateSelected(table,value,row,column);
        // Rebuilds the font as plain with the same name and size, so any bold or italic style is
        // dropped.
        Font f = new Font(m_Label.getFont().getFontName(),Font.PLAIN,m_Label.getFont().getSize());
	      m_Label.setFont(f);
        // Editing is cancelled on the next event-dispatch cycle, so the editor never stays open.
        // The click only triggers updateSelected, and the label shows briefly.
        Runnable r = new Runnable()
        {
            public void run()
            {
                cancelCellEditing();
            }
        };
        SwingUtilities.invokeLater(r);
	      return m_Label;
    }
    
    //The abstract method
    public abstract void updateSelected(JTable table,Object value,int row,int column);

    public Object getCellEditorValue()
    {
        return m_Label.getText();
    }
    
    /**
     * Returning false keeps the editing click from changing the table selection.
     */
    public boolean shouldSelectCell(EventObject e)
    {
        return false;
    }
    
}
