package com.taltalix.core;

import com.taltalix.abstractcelleditor;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.sierraweb.ui.SierraPopField;
import com.taltalix.specialchangeevent;

import java.awt.Component;

import javax.swing.JTable;

/**
 * An Entry-based cell editor which uses a PopField component.
 */
public class PopFieldCellEditor extends abstractcelleditor
	implements iiieventlistener
{

////////////////////////////////////////////////////////////

    protected SierraPopField m_Field;

////////////////////////////////////////////////////////////

    /**
     * Construct a new PopFieldCellEditor with a default PopField.
     * Uses PopField, so you should set the popup properties to the
     * desired values, and set the model too.
     */
    public PopFieldCellEditor()
    {
        this(new PopField());
    }

////////////////////////////////////////////////////////////

    /**
     * Construct a new PopFieldCellEditor to use a given PopField.
     */
    public PopFieldCellEditor(PopField fld)
    {
        super();
        installEditor(fld);
    }

////////////////////////////////////////////////////////////
    /**
     * Set the model to be used by the editor.
     */
    public void setModel(PopModel model)
    {
        m_Field.setModel(model);
    }

////////////////////////////////////////////////////////////

    /**
     * Install the given PopField as the component used by this
     * cell editor.
     *
     * @param fld  the PopField which will be used to edit the cell
     */
    public void installEditor(SierraPopField fld)
    {
        // The previous field is detached first so it no longer sends events here. A null field
        // leaves the editor without one, and getCellEditorValue then returns null.
        removeEditor();
        if (fld == null)
            return;
        m_Field = fld;

        m_Field.setManagingFocus(true);
        m_Field.addiiieventlistener(this);
        m_Field.setConsumeTab(true);
    }

////////////////////////////////////////////////////////////

    /**
     * Remove this cell editor.
     */
    public void removeEditor()
    {
        if (m_Field != null)
            m_Field.removeiiieventlistener(this);

        m_Field = null;
    }

////////////////////////////////////////////////////////////

    /**
     * Return the Object representing the contents of the PopField.
     * <p>
     * The method is thread-safe so that it can be used from a "start"
     * or "stop" editing event.
     *
     * @return the selected code
     */
    public synchronized Object getCellEditorValue()
    {
        // The value is the code, the same form setSelectedCode takes in
        // getTableCellEditorComponent.
        return m_Field != null ? m_Field.getSelectedCode() : null;
    }

////////////////////////////////////////////////////////////

    /**
     * Sets a JTable cell editor value and component.
     * <p>
     * The method is thread-safe so that it can be used from a "start"
     * or "stop" editing event.
     *
     * @param table  the JTable
     * @param value  the selected value, which should be a code
     * @param isSelected  indicates if the cell is selected
     * @param row  the row index
     * @param column  the column index
     * @return the Component for editing
     */
    public synchronized Component getTableCellEditorComponent(
    	JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Closes any popup left open from the previous cell before loading this cell's code.
        m_Field.hidePopup();
        m_Field.setSelectedCode(value);
        return m_Field.asComponent();
    }

////////////////////////////////////////////////////////////

    /**
     * The event processor.
     */
    public void processiiievent(iiievent e)
    {
        // Event id 1 (or the field's ENTER, which Enter and Tab send) stops editing and passes the
        // field's event on inside a "traverse cell" change event. Id 6 cancels editing, and other
        // ids are ignored.
        if (e.getId() == 1 || e.getId() == PopField.ENTER)
            fireEditingStopped(
                new specialchangeevent(this,"traverse cell", e.getEvent()));
        else if (e.getId() == 6)
            fireEditingCanceled();
    }

////////////////////////////////////////////////////////////
}
