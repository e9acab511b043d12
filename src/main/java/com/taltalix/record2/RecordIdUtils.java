/*
 * Converts RecordIds to and from a "type code plus record number" string, one at a time or as
 * collections. Campus codes are not part of this form: toString drops them and fromString never
 * sets one. Single conversions map null to null. Collection conversions map a null collection to
 * an empty immutable list and remove duplicates.
 */
package com.taltalix.record2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class RecordIdUtils
{
	public static RecordId fromString(final String sId)
	{
		if (sId == null)
			return null;
		
		// An empty string throws StringIndexOutOfBoundsException and a non-numeric tail throws
		// NumberFormatException. An unknown type code is passed on as a null type.
		final char typeChar = sId.charAt(0);
		final RecordType type = RecordType.getByCode(typeChar);
		final String recNumStr = sId.substring(1);
		final int recNum = Integer.parseInt(recNumStr);
		return new RecordId(type, recNum);
	}
	
	public static String toString(final RecordId recordId)
	{
		if (recordId == null)
			return null;

		final RecordType recordType = recordId.getRecordType();
		final char typeChar = recordType.getCode();
		final int recNum = recordId.getRecordNumber();
		final String recNumString = Integer.toString(recNum);
		
		return typeChar + recNumString;
	}

	/**
	 * @return mutable list of strings (duplicates removed)
	 */
	public static List<String> toStrings(final Collection<RecordId> recordIds)
	{
		if (recordIds == null)
			return Collections.emptyList();
		
		// LinkedHashSet removes duplicates but keeps the first-seen order. A null RecordId becomes
		// one null entry.
		final Set<String> strings = new LinkedHashSet<String>(recordIds.size());
		
		for (final RecordId recordId : recordIds)
		{
			final String recordIdString = toString(recordId);
			strings.add(recordIdString);
		}
		
		return new ArrayList<String>(strings);
	}
	
	/**
	 * @param recordIdStrings duplicate strings are removed
	 */
	public static List<RecordId> fromStrings(final Collection<String> recordIdStrings)
	{
		if (recordIdStrings == null)
			return Collections.emptyList();

		final List<RecordId> ids = new ArrayList<RecordId>();
		
		// The HashSet copy removes duplicate strings, so the result does not follow the input
		// order.
		for (final String recordIdString : new HashSet<String>(recordIdStrings))
		{
			final RecordId recordId = fromString(recordIdString);
			ids.add(recordId);
		}

		return ids;
	}
}
