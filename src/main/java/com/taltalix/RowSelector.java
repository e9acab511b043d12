/*
 * Lets a table model state, by row index, which rows may be selected.
 */
package com.taltalix;

public interface RowSelector
{
	public boolean isRowSelectable(int nRow);
}
