package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * CheckBoxTableCellRenderer implements a checkbox renderer on cells in tables.
 */
public class CheckBoxTableCellRenderer extends SierraJCheckBox implements TableCellRenderer 
{
    public static final String VERSION = "$Id: CheckBoxTableCellRenderer.java 221230 2013-11-05 17:50:49Z devuser $ $Rev$ $Date$";

    boolean m_bMatchSelection = false;
    boolean m_bManualEnabled = false;
    boolean m_bEnabled = true;


    public CheckBoxTableCellRenderer() {
        this(false);
    }
    
    public CheckBoxTableCellRenderer(boolean bMatchSelection) {
        super();
        computil.installHeaderCellBorder( this);
        m_bMatchSelection = bMatchSelection;
    }
    
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Keeps the checkbox's own height but fixes the width at 15.
        d.width = 15;
        return d;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
    		boolean isSelected, boolean hasFocus, int row, int column) 
    {
        // Disable the renderer only when the table is disabled.
        if ( m_bManualEnabled )
            super.setEnabled( m_bEnabled && table.isEnabled());
        else
            setEnabled( table.isEnabled());
        
        // Punt on disabled rows if the model is RowSelector
        if ( table.isEnabled() && table.getModel() instanceof RowSelector)
            setEnabled( ((RowSelector)table.getModel()).isRowSelectable( row));
    	
    	//Center the checkbox when rendered.
        setHorizontalAlignment(CENTER);
        
        // One component renders every cell, so colors are set on each call rather than carried
        // over from the previous cell.
        if (isSelected) {
	    setForeground( table.getSelectionForeground());
            setBackground( table.getSelectionBackground());
        }
        else {
            setForeground( table.getForeground());
            setBackground( table.getBackground());
        }
        // With m_bMatchSelection, every selected row shows checked whatever its value. Otherwise
        // only Boolean true checks the box, and any other value, including null, leaves it
        // unchecked.
        setSelected( (m_bMatchSelection && isSelected)
            || (value instanceof Boolean && ((Boolean)value).booleanValue()));
        return this;
    }
 
    /**
     * When manual enabling is on, isEnabled reports the flag last passed
     * to setEnabled instead of the component's own state.  Initial default
     * is false.  To revert to default use setManualEnabled(false).
     */
    public void setManualEnabled( boolean b) {
    	m_bManualEnabled = b;
    }

    public void setEnabled( boolean b) {
    	// In manual mode this only records the flag; the component's own state is always updated
    	// as well.
    	if ( m_bManualEnabled)
    		m_bEnabled = b;
    	super.setEnabled( b);
    }

    public boolean isEnabled() {
    	// m_bEnabled starts true, so manual mode reports enabled until setEnabled is next called.
    	if ( m_bManualEnabled)
    		return m_bEnabled;
    	return super.isEnabled();
    }
}
