package com.taltalix.core;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A PopTableCellRender showing values using descriptions of a PopModel.
 *
 */

public class PopFieldCellRenderer extends DefaultTableCellRenderer
{

    public static final String VERSION = "150@(#) PopFieldCellRenderer.java 320.1@(#) 12/5/05 09:55:08";
////////////////////////////////////////////////////////////

    protected PopModel m_Model;

////////////////////////////////////////////////////////////

    /**
     * Construct a new PopFieldCellRenderer with no model.
     */
    public PopFieldCellRenderer()
    {
        super();
    }
    /**
     * The tooltip repeats the rendered text, so it shows the description whenever one was found.
     */
    public String getToolTipText() 
    { 
    	return getText();
    }
///////////////////////////////////////////////////////////

    /**
     * Construct a new PopFieldCellRenderer using the supplied model.
     */
    public PopFieldCellRenderer(PopModel model)
    {
        super();
        setModel(model);
    }

////////////////////////////////////////////////////////////
    /**
     * Set the model to be used by the renderer.
     */
    public void setModel(PopModel model)
    {
        // A null model is allowed; codes then show as their own text.
        m_Model = model;
    }

////////////////////////////////////////////////////////////

    /**
     * Sets a JTable cell renderer value and component.
     *
     * @param table  the JTable
     * @param value  the selected value, which should be a code
     * @param isSelected  indicates if the cell is selected
     * @param hasFocus  indicates if the cell has focus
     * @param row  the row index
     * @param column  the column index
     * @return the Component for rendering
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        // Null values go straight to the default renderer unchanged.
        if (value == null)
            return super.getTableCellRendererComponent(table,
                                                       value,
                                                       isSelected,
                                                       hasFocus,
                                                       row,
                                                       column);

        // Values are looked up by their string form, e.g. Integer 5 as "5". With no model or no
        // matching entry, that string is shown in place of a description.
        String s = value.toString();

        if (m_Model != null)
        {
            PopModel.Entry entry = m_Model.getEntry(s);
            if (entry != null)
                s = entry.getDescription();
        }

        return super.getTableCellRendererComponent(table,
                                                   s,
                                                   isSelected,
                                                   hasFocus,
                                                   row,
                                                   column);
    }

////////////////////////////////////////////////////////////
}
