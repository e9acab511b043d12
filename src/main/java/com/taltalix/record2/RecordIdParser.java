/*
 * Converts between a RecordId and text made of a one-character type code, a decimal record number
 * and an optional "@campus" suffix; parse reports bad input as ParseException.
 */
package com.taltalix.record2;

import java.text.ParseException;

public class RecordIdParser
{
	public RecordId parse(String sRecId)
		throws ParseException
	{
		// The input needs at least a type character and one more character. A null string throws
		// NullPointerException here, not ParseException.
		if (sRecId.length() < 2)
			throw new ParseException("No record type", 0);

		RecordType rectype = RecordType.getByCode(sRecId.charAt(0));

		if (rectype == null)
			throw new ParseException("Invalid record type", 0);

		String campus = null;
		
		int nCampus = sRecId.indexOf('@');
		
		if (nCampus >= 0)
			campus = sRecId.substring(nCampus+1); 
		
		int recnum = 0;

		try
		{
			if (nCampus > 0)
				recnum = Integer.parseInt(sRecId.substring(1,nCampus));
			else
				recnum = Integer.parseInt(sRecId.substring(1));
		}
		catch (NumberFormatException e)
		{
			// ignore
		}

		// Non-numeric or overflowing digits leave recnum at 0, so they fail here just as an
		// explicit 0 does.
		if (recnum == 0)
			throw new ParseException("Invalid record number", 1);

		return new RecordId(rectype, recnum,campus);
	}
	
	/**
	 * Unlike RecordId.toDisplayString, this writes the type's code character rather than the
	 * type's string form.
	 */
	public String format(RecordId recId) {
		if (recId == null)
			return null;
		return new StringBuffer()
		.append(recId.getRecordType().getCode())
		.append(recId.getRecordNumber())
		.append(recId.getCampusCode() != null && !recId.getCampusCode().isEmpty() ? "@" + recId.getCampusCode() : "")
		.toString();
		
	}
	
}
