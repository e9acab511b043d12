/*
 * Names the date and time parts exchanged with the browser; toString gives the key used in
 * outgoing JSON and in incoming dateField[...] request parameters.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers.datefield;

public enum EnumDateField
{
	YEAR ("year"), MONTH ("month"), DAY ("day"), HOUR ("hours"), MINUTE ("minutes"), SECOND("seconds"), AMPM("ampm"), TIMEZONE("timezone");
	
	private final String fieldName;
	private EnumDateField(String fieldName)
	{
		this.fieldName = fieldName;
	}
	
	@Override
	public String toString()
	{
		return fieldName;
	}
}
