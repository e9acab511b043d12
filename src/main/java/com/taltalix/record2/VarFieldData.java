/*
 * A read-only view of a variable field tied to its record key; asVarField converts it to the
 * VarField form.
 */
package com.taltalix.record2;

public interface VarFieldData
{
	// identity
	public Long getId();
	public RecordKey getRecordKey();


	// parent metadata
	public int getPosition();


	// static metadata
	public char getTag();
	public boolean isMarc();

	public String getMarcTag();
	public char getMarcIndicator1();
	public char getMarcIndicator2();


	// content
	public String getContent();


	// metamorphosis
	public VarField asVarField();
}
