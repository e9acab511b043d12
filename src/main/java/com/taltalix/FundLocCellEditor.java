/*
 * Supplies the Swing editor component for each column of the fund/location table and writes the
 * edited value back into that row's FundLocData. getTableCellEditorComponent records the row
 * object and column, then loads the current value into a checkbox, a numeric text field, or the
 * inherited popup field filled from the location or fund model. getCellEditorValue later reads
 * from whichever component matches the recorded column and returns the same FundLocData object.
 * Losing focus on the text field ends the edit.
 */
package com.taltalix;

import com.taltalix.acq.FundLocData;
import com.taltalix.core.PopFieldCellEditor;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * This is the editor used to edit the fund location table.
 *
 */


public class FundLocCellEditor extends PopFieldCellEditor implements FocusListener
{
	private iiitextfield m_Value;
	private LocationPrefModel m_LocModel;
	private FundPrefModel m_FundModel;
	private FundLocData m_CurrentData;
	private JCheckBox m_CheckBox;
	private int m_nCurrentColumn;



	/**
	 * The copies field accepts numeric input of at most five characters, further checked by
	 * myDocumentFilter, and this editor listens to its focus and key events.
	 */
	public FundLocCellEditor(LocationPrefModel Loc, FundPrefModel Fund)
	{
		m_LocModel = Loc;
		m_FundModel = Fund;
		m_Value = new iiitextfield();
		m_Value.addFocusListener(this);
		m_Value.setManagingFocus(true);
		iiidefaultstyleddocument document = (iiidefaultstyleddocument)m_Value.getDocument();
		document.setFilter(new myDocumentFilter());
		document.setNumericInputOnlyMode(true);
    	document.setMaxLength(5);
		m_Value.addKeyListener(this);
		m_CheckBox = new SierraJCheckBox();
	}

	synchronized public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The cell value is the row's FundLocData itself; it and the column are kept so
		// getCellEditorValue knows which field to write back.
		m_CurrentData = (FundLocData)value;
		m_nCurrentColumn = column;
		if(column == FundLocTableModel.SELECT_COLUMN)
		{
			m_CheckBox.setSelected(m_CurrentData.isSelected());
			return m_CheckBox;
		}
		else if(column == FundLocTableModel.VALUE_COLUMN)
		{
			m_Value.setText(String.valueOf(m_CurrentData.getValue()));
			return m_Value;
		}
		else
		{
			if(column == FundLocTableModel.LOCATION_COLUMN)
			{
				int index = m_LocModel.getIndexOf(m_CurrentData.getLocation());
				// A location or fund not found in the model (negative index) falls back to the
				// first entry.
				m_Field.setModel(m_LocModel, (index < 0?0:index));
			}
			else
			{
				int index = m_FundModel.getIndexOf(m_CurrentData.getFund());
				m_Field.setModel(m_FundModel, (index < 0?0:index));
			}
			return m_Field.asComponent();

		}
	}
	synchronized public Object getCellEditorValue()
	{
		if(m_nCurrentColumn == FundLocTableModel.SELECT_COLUMN)
		{
			m_CurrentData.setSelected(m_CheckBox.isSelected());
		}
		else if(m_nCurrentColumn == FundLocTableModel.VALUE_COLUMN)
		{
			int value = 0;
			try
			{
					// Empty or unparsable text leaves value at 0, so the copies become 0 instead
					// of the edit failing.
					value = Integer.valueOf(m_Value.getText()).intValue();
			}
			catch (NumberFormatException e)
			{
				//do nothing
			}
         	m_CurrentData.setValue(value);
		}
		else if(m_nCurrentColumn == FundLocTableModel.LOCATION_COLUMN)
		{
			m_CurrentData.setLocation(m_Field.getSelectedCode());
		}
		else
		{
			m_CurrentData.setFund(m_Field.getSelectedCode());
		}
		return m_CurrentData;

	}
	private class myDocumentFilter implements filter
	{
		public myDocumentFilter()
		{
		}
		/**
		 * Null or empty text passes so the field can be cleared; otherwise only text that parses
		 * to a positive int passes, so "0", "-3" and "abc" are refused.
		 */
		public boolean isValid(Object obj)
		{
			if (obj == null)
			{
				return true;
			}

			String sData = obj.toString();
			if (sData == null || sData.length() == 0)
			{
				return true;
			}
			try
			{
				int value = Integer.parseInt(sData);
				return value > 0;
			}
			catch (Exception e)
			{
				return false;
			}
		}
	}

	public void focusGained(FocusEvent e)
	{
	}
	/**
	 * Commits the edit as soon as the text field loses focus.
	 */
	public void focusLost(FocusEvent e)
	{
		stopCellEditing();
	}
}
