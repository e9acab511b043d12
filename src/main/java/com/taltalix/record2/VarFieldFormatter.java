/*
 * Converts between variable-field content and text. parse reads a "metadata:content" string into a
 * detached field. The static helpers treat content as '|'-separated subfields whose first
 * character is the subfield code, and text before any '|' counts as subfield a. Functions wraps
 * two of these as Guava Functions over VarFieldData.
 */
package com.taltalix.record2;

import com.google.common.base.Function;

public class VarFieldFormatter
{

	/**
	 * Splits at the first ':', so the content may itself contain colons. Metadata must have 2 or 5
	 * ';' tokens; with 5, tokens 1, 3, 4 and 5 give the tag, MARC tag and two indicators. For
	 * example, "t;0;245;1;0:|aTitle" gives tag 't', MARC "245", indicators '1' and '0', and
	 * content "|aTitle".
	 */
	public VarField parse(String s) throws FieldException
	{
		if (s == null || s.length () == 0) {
			throw new FieldException ("Empty/null field");
		}

		int i = s.indexOf (":");
		if (i < 0) {
			throw new FieldException ("No field metadata");
		}
		String sMetadata = s.substring (0, i);
		String sContent = s.substring (i + 1);

		FieldMetadata metadata = null;

		String[] tokens = sMetadata.split (";");
		if (tokens.length == 2) {
			if (tokens[0].length () != 1) {
				throw new FieldException ("Invalid field tag: " + sMetadata);
			} else {
				metadata = FieldMetadata.create (tokens[0].charAt (0));
			}
		} else if (tokens.length == 5) {
			if (tokens[0].length () != 1) {
				throw new FieldException ("Invalid field tag: " + sMetadata);
			} else {
				metadata = FieldMetadata.create (tokens[0].charAt (0));
			}

			if (tokens[3].length () != 1 || tokens[4].length () != 1) {
				throw new FieldException ("Invalid indicator: " + sMetadata);
			}

			// When createMarc yields null, the field falls back to plain metadata for the same
			// tag.
			metadata = FieldMetadata.createMarc (tokens[0].charAt (0),
				tokens[2], tokens[3].charAt (0), tokens[4].charAt (0));
			if (metadata == null) {
				metadata = FieldMetadata.create (tokens[0].charAt (0));
			}
		} else {
			throw new FieldException ("Invalid field metadata: " + sMetadata);
		}

		return new DetachedVarField (metadata, sContent);
	}

	public static String format(VarField varfield, String sExcludeSubfields)
	{
		return format (varfield.getContent (), sExcludeSubfields);
	}

	/**
	 * Content without '|' is returned as is. Otherwise, leading text gets an 'a' prepended so it
	 * becomes subfield a. Segments under two characters are dropped, and each kept value is
	 * followed by a space, the last one included; for example, "|aTitle|cAuthor" excluding "c"
	 * gives "Title ". A null exclude list then throws NullPointerException.
	 */
	public static String format(String sContent, String sExcludeSubfields)
	{
		if (sContent == null)
			return null;

		if (!sContent.contains ("|"))
			return sContent;

		if (! sContent.startsWith ("|")) {
			sContent = 'a' + sContent;
		}

		StringBuilder buf = new StringBuilder ();
		String[] sSubfields = sContent.split ("\\|");
		for (int i = 0; i < sSubfields.length; i++) {
			String s = sSubfields[i];
			if (s == null || s.length () < 2) {
				continue;
			}

			String sTag = String.valueOf (s.charAt (0));
			if (!sExcludeSubfields.contains (sTag)) {
				String sCleanSubfield = s.substring (1);
				buf.append (sCleanSubfield);
				if (i < sSubfields.length)
					buf.append (" ");
			}
		}

		return buf.toString ();
	}

	/**
	 * Note that this includes space chars in content to preserve repeated subfields
	 */
	public static String getSubFields(
		VarField varfield, String listSubFields, boolean bInclude)
	{
		return getSubFields (varfield.getContent (), listSubFields, bInclude);
	}

	/**
	 * Note that this includes space chars in content to preserve repeated subfields
	 */
	public static String getSubFields(
		String sContent, String listSubFields, boolean bInclude)
	{
		if (sContent == null) {
			return null;
		}

		if (!sContent.startsWith ("|")) {
			sContent = 'a' + sContent;
		}

		String[] sSubfields = sContent.split ("\\|");
		StringBuilder sb = new StringBuilder ();
		for (String s : sSubfields) {
			if (s == null || s.length () < 2)
				continue;
			// A null list keeps every subfield. Otherwise bInclude keeps only the listed codes and
			// !bInclude keeps only the unlisted ones. Kept values are joined by single spaces, and
			// no match yields null. For example, "|aTitle|bSub|cAuth" with "ab" gives "Title Sub"
			// when including and "Auth" when excluding.
			if (listSubFields == null
				|| (bInclude && listSubFields.indexOf (s.charAt (0)) != -1) ||
				(!bInclude && listSubFields.indexOf (s.charAt (0)) <= -1))
			{
				if (s.length () < 2) {
					return null;
				}

				if (sb.length () > 0) {
					sb.append (" ");
				}
				sb.append (s.substring (1));
			}
		}

		return sb.length () > 0 ? sb.toString () : null;
	}

	public static String getSubField(VarField varfield, char cSubField)
	{
		return getSubField (varfield.getContent (), cSubField);
	}

	/**
	 * Returns the data of the first subfield with that code and skips code-only segments. "plain"
	 * with 'a' gives "plain"; null content or no match gives null.
	 */
	public static String getSubField(String sContent, char cSubField)
	{
		if (sContent != null) {
			if (!sContent.startsWith ("|")) {
				sContent = 'a' + sContent;
			}

			String[] sSubfields = sContent.split ("\\|");
			for (int i = 0; i < sSubfields.length; i++) {
				String s = sSubfields[i];
				if (s != null && s.length () > 1) {
					if (cSubField == s.charAt (0)) {
						return s.substring (1);
					}
				}
			}
		}

		return null;
	}

	public static String getStringForm(VarFieldData varData)
	{
		if (varData == null)
			return null;

		StringBuilder sb = new StringBuilder ();

		sb.append (varData.getTag ());
		if (varData.isMarc ()) {
			sb.append (varData.getMarcTag ());
			sb.append (varData.getMarcIndicator1 ());
			sb.append (varData.getMarcIndicator2 ());
		}
		sb.append (varData.getContent ());

		return sb.toString ();
	}

	public static String getFieldUtilsForm(VarFieldData varData)
	{
		if (varData == null)
			return null;

		StringBuilder sb = new StringBuilder ();

		sb.append (varData.getTag ());
		sb.append (":");

		// Position 130 gives 130 % 127 = 3, written as "t:3:..."; a MARC field at position 3 gives
		// 3 - 128 = -125.
		int nOcc = varData.getPosition () % 127;
		if (varData.isMarc ())
			nOcc -= 128;
		sb.append (nOcc);
		sb.append (":");

		if (varData.isMarc ()) {
			sb.append (varData.getMarcTag ());
			sb.append (varData.getMarcIndicator1 ());
			sb.append (varData.getMarcIndicator2 ());
		}
		sb.append (varData.getContent ());

		return sb.toString ();
	}

	public static class Functions
	{
		private Functions() {}

		public static Function<VarFieldData, String> marcTagOnly() {
			return new Function<VarFieldData, String>() {
				@Override
				public String apply(VarFieldData field) {
					// A null or non-MARC field maps to the empty string rather than null.
					return field != null && field.isMarc ()
						? field.getMarcTag ()
						: "";
				}
			};
		}

		public static Function<VarFieldData, String> excludingSubfields(final String subfields) {
			return new Function<VarFieldData, String>() {
				@Override
				public String apply(VarFieldData field) {
					if (field == null) {
						return "";
					}

					final String content = field.getContent ();
					// Non-MARC content passes through whole. For MARC fields the listed subfields
					// are dropped, and null comes back when none remain.
					if (! field.isMarc ()) {
						return content;
					}

					return VarFieldFormatter.getSubFields (content, subfields, false);
				}
			};
		}

	}



}
