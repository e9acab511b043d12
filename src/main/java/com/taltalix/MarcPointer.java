/*
 * Holds a fixed set of MARC locator values: record type, flavor, bib type and level, tag, two
 * indicators, offset and subfield. Instances are made only through the nested Builder, whose
 * build() fills defaults for unset values.
 */
package com.taltalix;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 *  Allows caller to build an immutable marc style pointer.
 */
public class MarcPointer
{
	private final String recordType;
	private final String flavor;
	private final char bibType;
	private final char bibLevel;
	private final String tag;
	private final char indicator1, indicator2;
	private final int offset;
	private final char subfield;

	private MarcPointer(String recordType, String flavor, char bibType,
				char bibLevel, String tag, char indicator1, char indicator2,
				int offset, char subfield)
	{
		this.recordType = recordType;
		this.flavor = flavor;
		this.bibType = bibType;
		this.bibLevel = bibLevel;
		this.tag = tag;
		this.indicator1 = indicator1;
		this.indicator2 = indicator2;
		this.offset = offset;
		this.subfield = subfield;
	}

	public String getRecordType()
	{
		return recordType;
	}

	public String getFlavor()
	{
		return flavor;
	}

	public char getBibType()
	{
		return bibType;
	}

	public char getBibLevel()
	{
		return bibLevel;
	}

	public String getTag()
	{
		return tag;
	}

	public char getIndicator1()
	{
		return indicator1;
	}

	public char getIndicator2()
	{
		return indicator2;
	}

	public int getOffset()
	{
		return offset;
	}

	public char getSubfield()
	{
		return subfield;
	}

	/**
	 * Unset values stay at their defaults until build() converts them.
	 */
	public static class Builder
	{
		private String recordType;
		private String recordFlavor;
		private char bibType;
		private char bibLevel;
		private String tag;
		private char indicator1, indicator2;
		private int offset;
		private char subfield;

		public Builder forRecordType(String t)
		{
			recordType = t;
			return this;
		}

		public Builder forFlavor(String f)
		{
			recordFlavor = f;
			return this;
		}

		public Builder forBibType(char c)
		{
			bibType = c;
			return this;
		}

		public Builder forBibLevel(char c)
		{
			bibLevel = c;
			return this;
		}

		public Builder forTag(String s)
		{
			tag = s;
			return this;
		}

		public Builder forIndicator1(char c)
		{
			indicator1 = c;
			return this;
		}

		/**
		 * Takes the first character; a null or empty string keeps the previous value.
		 */
		public Builder forIndicator1(String s)
		{
			String ind = Strings.nullToEmpty(s);
			if (ind.length() > 0)
			{
				indicator1 = ind.charAt(0);
			}
			return this;
		}

		public Builder forIndicator2(char c)
		{
			indicator2 = c;
			return this;
		}

		public Builder forIndicator2(String s)
		{
			String ind = Strings.nullToEmpty(s);
			if (ind.length() > 0)
			{
				indicator2 = ind.charAt(0);
			}
			return this;
		}

		public Builder forOffset(int n)
		{
			offset = n;
			return this;
		}

		public Builder forSubfield(char c)
		{
			subfield = c;
			return this;
		}

		/**
		 * Rejects a null record type; a null tag becomes "", unset indicators become spaces and a
		 * negative offset becomes 0, so offset -5 yields 0. Flavor is passed through as given, and
		 * an unset subfield stays '\0'.
		 */
		public MarcPointer build()
		{
			Preconditions.checkArgument(recordType != null, "record type cannot be null");
			return new MarcPointer
					(
						recordType,
						recordFlavor,
						bibType,
						bibLevel,
						Strings.nullToEmpty(tag),
						indicator1 == '\0' ? ' ' : indicator1,
						indicator2 == '\0' ? ' ' : indicator2,
						Math.max(0, offset),
						subfield
					);
		}
	}
}
