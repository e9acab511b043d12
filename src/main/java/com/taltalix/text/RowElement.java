/*
 * A branch element named "row-element" whose children are the elements passed at construction.
 */
package com.taltalix.text;

public class RowElement extends RecordBranchElement
{
	public static final String Name = "row-element";

	public RowElement(RecordElement parent, RecordElement[] elems)
	{
		super(parent);
		replace(0, 0, elems);
	}

	public String getName()
	{
		return Name;
	}
}
