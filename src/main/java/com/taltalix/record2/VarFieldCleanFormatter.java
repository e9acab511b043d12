/*
 * Builds a display string from one variable-length field. For MARC fields whose tag does not start
 * with "00", the constructor splits the '|'-delimited content into subfields and appends an empty
 * '$' subfield. Each punctuation rule then edits the subfields through the package-private
 * accessors. combine joins the subfields whose tags match a regex, separating them with spaces,
 * and trims the end. Other fields keep their raw content.
 */
package com.taltalix.record2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VarFieldCleanFormatter
{
	private final char marctype;
	private final char iiitag; /* iii tag */
	private final String marcInfo; /* marc tag, first indicator, second indicator */
	private final String sContent;

	private class SubField {
		final char tag;
		String content;
		boolean suppressLeadingSpace = false;

		SubField( char stag, String scontent ) {
			tag = stag;
			content = scontent;
		}
	}

	private final List<SubField> subFields = new ArrayList<SubField>();

	// allocate the reusable precompiled pattern template (once) on the heap
	private static final Pattern stripTitle = Pattern.compile( "[ /]+$" );
	private static final Pattern stripEndingSpace = Pattern.compile( " +$" );

	public VarFieldCleanFormatter(char authorityType, Iterable<SubfieldPunctRule> listPunctRules, VarFieldData fld)
	{
		marctype = authorityType;
		iiitag = fld.getTag();
		marcInfo = fld.isMarc() ? fld.getMarcTag() + fld.getMarcIndicator1() + fld.getMarcIndicator2() : null;
		// Control fields (tag "00x") and non-MARC fields skip subfield parsing, so combine later
		// returns their content unchanged.
		if( marcInfo != null && !marcInfo.startsWith("00") ) {
			// if marc
			if(fld.getContent().startsWith("|")) {
				// Example: "|aSmith|d1900" becomes "aSmith|d1900|$", giving subfields a="Smith",
				// d="1900" and an empty '$'.
				sContent = fld.getContent().substring(1) + "|$";
			} else {
				// Content with no leading delimiter is treated as subfield a, so "Smith" becomes
				// "aSmith|$".
				sContent = "a" + fld.getContent() + "|$";
			}
			extractSubflds();
			// Rules run only after extraction because they address subfields by index.
			applyRules(listPunctRules);
		} else {
			sContent = fld.getContent();
		}
	}

	private void applyRules(Iterable<SubfieldPunctRule> listOfRules)
	{
		if(listOfRules != null) {
			for( SubfieldPunctRule oneRule:listOfRules ) {
				oneRule.applyRule(this);
			}
		}
	}

	public char getMarctype(){ return marctype; }

	char getIIItag()
	{
		return iiitag;
	}

	String getMarcInfo() /* marc tag, first indicator, second indicator */
	{
		return marcInfo;
	}

	String getSubfieldTags()
	{
		StringBuilder tags = new StringBuilder();
		for(SubField subField: subFields) {
			tags.append(subField.tag);
		}
		return tags.toString();
	}

	/**
	 * A negative inspos appends at the end. A position past the end returns false and leaves the
	 * content unchanged. Example: "Smith" at 2 with "x" gives "Smxith".
	 */
	boolean updateSubfieldContent(int inspos, int subfieldIndex, String addon)
	{
		boolean success = true;

		String oldContent = subFields.get(subfieldIndex).content;

		if ( inspos < 0 ) { // -1 means (default) append at end of subfield
			inspos = oldContent.length();
		}
		if (inspos > oldContent.length() ) { // insert-position is off the end of string, fail.
			success = false;
		} else {
			subFields.get(subfieldIndex).content = oldContent.substring(0,inspos) + addon +	oldContent.substring(inspos);
		}

		return success;
	}

	char getLastCharOfSubfield(int subfieldIndex)
	{
		final String subfield = subFields.get(subfieldIndex).content;
		// Empty content, such as the '$' subfield before a rule fills it, makes charAt(-1) throw.
		return subfield.charAt(subfield.length() - 1);
	}

	void setSuppressLeadingSpace( int subfieldIndex, boolean isSuppress )
	{
		subFields.get(subfieldIndex).suppressLeadingSpace = isSuppress;
	}

	private void extractSubflds()
	{
		// Tokens left empty by a leading '|' or by consecutive delimiters are skipped by the
		// length check below.
		String[] tokens = sContent.split("\\|");

		for(String subfield : tokens) {
			if(subfield.length() > 0){
				subFields.add(new SubField(subfield.charAt(0),subfield.length() > 1? subfield.substring(1) : ""));
			}
		}
	}


	private boolean fieldFilter( SubField subField, String fieldsToShow )
	{
		boolean result = false;

		// Empty subfields are never shown, including '$' unless a rule has added text to it.
		if ( subField.content.length() > 0 ) {
			// For marc type ' ', subfields 6 and 8 of 100 fields are hidden.
			if ((marctype == ' ')&&(marcInfo.startsWith("100")) &&
				(subField.tag == '6' || subField.tag == '8')) {
			} else {
				// The pattern must match the whole one-character tag, e.g. "[a-d]".
				Pattern pFields = Pattern.compile(fieldsToShow);
				// Always show zero-length process punctuation subfields.
				if (subField.tag == '$' || pFields.matcher(String.valueOf(subField.tag)).matches()) {
					if ( marcInfo.startsWith("583") ) {
						// Don't filter this subField
					}
					if ( subField.tag == '4' ) {
						// Don't filter this subField
					}
					result = true;
				}
			}
		}

		return result;
	}

	public String combine(String fieldsToShow) {
		String result = sContent;

		// Non-MARC and control fields have no subfields and return sContent unfiltered.
		if (!subFields.isEmpty()) {
			StringBuilder sb = new StringBuilder("");
			for (SubField subField : subFields) {
				if ( fieldFilter(subField, fieldsToShow) ) {
					// A rule can set suppressLeadingSpace to join a subfield directly onto the
					// previous one.
					if (sb.length() > 0 && !subField.suppressLeadingSpace) {
						sb.append(" ");
					}
					sb.append(subField.content);
				}
			}

			final Pattern pattern;
			// For tag 't', trailing slashes are also removed: "Title / " becomes "Title".
			if (iiitag == 't') {
				pattern = stripTitle;
			} else {
				pattern = stripEndingSpace;
			}
			result = pattern.matcher(sb.toString()).replaceFirst( "" );
		}

		return result;
	}

}
