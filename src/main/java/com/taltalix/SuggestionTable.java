package com.taltalix;

import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * This is the JTable used to display the list of suggestions.
 */
class SuggestionTable extends JTable implements milprintable
{
	// IMPLEMENTS: milprintable

	/**
	 * Create new suggestion table.
	 */
	public SuggestionTable() {
		super();
		}


	/**
	 * Add the entire list of suggestions to the print data, header line first.
	 *
	 * @param List prtData 
	 */
	public void addPrintData(List prtData)
		{
		int nTotal = getRowCount();
		int nCol = getColumnCount();
		TableModel model = getModel();
		
		// Add the header line
		prtData.add(getHeaderVector(model, nCol));
		
		// Add the actual data lines
		for (int i = 0; i < nTotal; i++)
			{
			Vector v = new Vector(10);
			// Column 0 is skipped here and in getHeaderVector, so each data row lines up with the
			// header line. In SuggestionTableModel that column is the checkbox.
			for (int j = 1; j < nCol; j++)
				{
				v.add(model.getValueAt(i, j));
				}
			prtData.add(v);
			}
		}
		
		
	private Vector getHeaderVector(TableModel model, int nCol)
		{
		Vector v = new Vector(10);
		
		for (int i = 1; i < nCol; i++)
			{
			v.add(model.getColumnName(i));
			}
		
		return v;
	}
}
