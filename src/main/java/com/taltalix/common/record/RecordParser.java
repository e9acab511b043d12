/*
 * Declares callbacks that a parser invokes as it reads a response into a record: directives, links
 * and attachments go to void handlers, while each field kind goes to a handler that returns a
 * fixed or variable field spec. Adapter implements every callback as a no-op returning null, so a
 * subclass overrides only the ones it needs.
 */
package com.taltalix.common.record;

import com.taltalix.common.fields.FieldSpec;

/**
 * Main generic interface for parsing a response into a Record.
 */
public interface RecordParser
{
	///////////////////////////////////////////////////////////////////////

	public void handleDirective(String sDirective, String contents);

	public void handleLink(String link);

	public void handleAttachment(String attach);

	public FieldSpec.Fix handleFix(String fldtag, String contents);

	/**
	 * The occurrence number is a byte, so it ranges from -128 to 127.
	 */
	public FieldSpec.Var handleVar(char datatype, byte occnum, String contents);

	public FieldSpec.Var handleVar4SubFldContainer(char datatype, byte occnum, String contents);

	/**
	 * Like handleVar but also receives a field index and two indicator characters.
	 */
	public FieldSpec.Var handleMARC(
		char datatype, String fldindex,
		byte occnum, char ind1, char ind2,
		String contents
	);

	public FieldSpec.Var handlePaid(char datatype, byte occnum, String contents);

	public FieldSpec.Var handleLocations(char datatype, byte occnum, String contents);

	public FieldSpec.Var handleFunds(char datatype, byte occnum, String contents);

	///////////////////////////////////////////////////////////////////////

	public static class Adapter implements RecordParser
	{
		public Adapter()
		{
			//NOOP
		}

		public void handleDirective(String sDirective, String contents)
		{
			//NOOP
		}

		public void handleLink(String link)
		{
			//NOOP
		}

		public void handleAttachment(String attach)
		{
			//NOOP
		}

		public FieldSpec.Fix handleFix(String fldtag, String contents)
		{
			// Returning null yields no field spec for the tag; a subclass overrides this to build
			// one.
			return null;
		}

		public FieldSpec.Var handleVar(char datatype, byte occnum, String contents)
		{
			return null;
		}

		public FieldSpec.Var handleMARC(
			char datatype, String fldindex, byte occnum,
			char ind1, char ind2, String contents)
		{
			return null;
		}

		public FieldSpec.Var handlePaid(char datatype, byte occnum, String contents)
		{
			return null;
		}

		public FieldSpec.Var handleLocations(char datatype, byte occnum, String contents)
		{
			return null;
		}

		public FieldSpec.Var handleFunds(char datatype, byte occnum, String contents)
		{
			return null;
		}

		public FieldSpec.Var handleVar4SubFldContainer(char datatype, byte occnum, String contents)
		{
			return null;
		}
	}
}
