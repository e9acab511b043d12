package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds a comma-separated field list for one record type. The fixed-field part comes from
 * sum_fix_string and the indexed-field part from sum_var_string, both read for a program and
 * option group.
 */
public class SumString {

	// sum_fix_string: #2,12,20$40&79
	// sum_var_string: b=at:o=0:c=i3:i=bv:p=bn
	public String m_sFixString = null;
	public String m_sVarString = null;
	
	// Vector of fixed field parsed value objects
	private Vector<SumFixStringValue> fixfld_values = null;
	
	// Vector of var field parsed value objects
	private Vector<SumVarStringValue> varfld_values = null;
	
	// Cached list of types we expect to see in this EO field
	private Vector<RecordType> fixfld_record_types = null;
	
	// Default values for this EO field
	public static final String SUM_FIX_STRING_DEFAULT = "#2,12,20$40&79";
	public static final String SUM_VAR_STRING_DEFAULT = "b=at:o=0:c=i3:i=bv:p=bn";
	
	// Signifies a range of numeric values, e.g. 520..599 can be written in
	// this notation to mean any value between 520 to 599
	public static final String RANGE_INDICATOR = "..";
	
	// Delimiter for separate fields in the Var string
	public static final String VARFLD_DELIMITER = ":";
	
	// Separator in the Var string between the record type character and its
	// associated values, e.g. "b=at"
	public static final String REC_VALUE_SEPARATOR = "=";
	
	// Signifies that all remaining fields of a certain type should be searched
	public static final String ALL_FIELDS_STR = "+";
	
	// Signifies that all remaining fields of a certain type should be excluded
	public static final String NEGATIVE_OPERATOR_STR = "-";
	
	// Delimiter for use between individual fields in a list
	public static final String COMMA_DELIMITER_STR = ",";
	
	// Character versions of the above
	public static final char ALL_FIELDS_CHAR = '+';
	public static final char NEGATIVE_OPERATOR_CHAR = '-';
	public static final char COMMA_DELIMITER_CHAR = ',';
	
	// Symbol prepended to the special section fields listed below
	public static final String SPECIAL_FIELD_SYMBOL = "@";
	/**
	 * Tags are compared one character at a time, so only single-character entries here can ever
	 * match.
	 */
	public static final String[] SECTION_FIELDS = { "7", "8" };
	public static final List<String> SPECIAL_SECTION_FIELDS = new ArrayList<String> (Arrays.asList(SECTION_FIELDS));
	
	/**
	 * The fixed-field list parsed for one record tag, program and group. The value is expanded
	 * against fixflds when the object is constructed.
	 */
	public class SumFixStringValue {

		private String recordTag = null;
		private String program = null;
		
		/**
		 * The fixed field value we parsed. Partially processed in a few ways:
		 * 		- Single digits are padded to prevent confusion between e.g. "1" and "10"
		 * 		- "+" and "-" markers are removed in this string
		 */
		private String parsed_fixfld_value = null;
		
		private int group = 0;
		
		public SumFixStringValue (String recordTag, String program, int group, String value) {
			this.recordTag = recordTag;
			this.program = program;
			this.group = group;
			
			StringBuffer buf = new StringBuffer();
			
			// Pad out any dashgroup values for single digits to prevent confusion in EO string
			// (e.g. you could misinterpret value "1,12" as "1", and then "12", or..."11" and "2")
			String[] values = value.split(COMMA_DELIMITER_STR);
			for (int i = 0; i < values.length; i++) {
				String cur_value = values[i];
				if (cur_value.length() == 1 && Character.isDigit(cur_value.charAt(0))) {
					cur_value = "0" + cur_value;
					buf.append(cur_value + COMMA_DELIMITER_STR);
				} else if (i == 0 && cur_value.length() == 2 && cur_value.charAt(0) == NEGATIVE_OPERATOR_CHAR && Character.isDigit(cur_value.charAt(1))) {
					cur_value = NEGATIVE_OPERATOR_STR + "0" + cur_value.substring(1);
					buf.append(cur_value + COMMA_DELIMITER_STR);
				} else {
					buf.append(cur_value + COMMA_DELIMITER_STR);
				}
			}
			
			String final_value = buf.toString();
			// Strips the comma added after the last item, e.g. "01,12," becomes "01,12". An empty
			// value gives "," and then "".
			if (final_value.length() > 0 && final_value.charAt(final_value.length() -1) == COMMA_DELIMITER_CHAR) {
				value = final_value.substring(0, final_value.length()-1);
			}
			
			// Fully parse the value
			parsed_fixfld_value = getAvailableFixFields(recordTag, value);
		}
		
		/*
		 * Expand the fixfld EO value to the comma-separated list of available
		 * fields in this record.
		 */
		public String getAvailableFixFields(String recTag, String current_value) {
			
			if (recTag != null && current_value != null) {
				
				StringBuffer fieldList = new StringBuffer();
				// Only the first character of the tag is used, so an empty tag throws
				// StringIndexOutOfBoundsException.
				List<fixflds.Entry> fields = fixflds.getInstance().getEntries(recTag.charAt(0));
				List<String> field_values = new ArrayList<String>();
				
				// Turn the Entry objects from fixflds into a simple string list
				if (fields != null) {
					Iterator<fixflds.Entry> value_iter = fields.iterator();
					while(value_iter.hasNext()) {
						fixflds.Entry field = value_iter.next();
						field_values.add(field.getNum());
					}
				}
				
				// Single + sign: return everything possible
				if (current_value.length() == 1 && current_value.substring(0).equals(ALL_FIELDS_STR)) {
					
					Iterator<String> iter = field_values.iterator();
					while (iter.hasNext()) {
						fieldList.append(iter.next() + COMMA_DELIMITER_STR);
					}
					
					// Get rid of the comma delimiter
					String availableFields = fieldList.toString();
					int length = availableFields.length();
					if (length > 0 && availableFields.charAt(length-1) == COMMA_DELIMITER_CHAR) {
						return availableFields.substring(0, length-1);
					} else {
						return availableFields;
					}
					
				// Single - sign: return nothing
				} else if (current_value.length() == 1 && current_value.substring(0).equals(NEGATIVE_OPERATOR_STR)) {
					return "";
				
				// Expand values with "-" operator as negative values (exclude these, return everything else)
				} else if (current_value.length() > 1 && current_value.charAt(0) == NEGATIVE_OPERATOR_CHAR) {
					
					current_value = current_value.substring(1, current_value.length());
					String[] forbidden_values = current_value.split(COMMA_DELIMITER_STR);
					
					Iterator<String> iter = field_values.iterator();
					while (iter.hasNext()) {
						String num = iter.next();
						boolean isForbiddenValue = false;
						for (int i = 0; i < forbidden_values.length; i++) {
							String forbidden_value = forbidden_values[i];
							if (fixfldEqualOrWithinRange(num, forbidden_value)) {
								isForbiddenValue = true;
								break;
							}
						}
						if (!isForbiddenValue) {
							fieldList.append(num + COMMA_DELIMITER_STR);
						}
					}
					
					// Get rid of the ending comma delimiter
					String availableFields = fieldList.toString();
					int length = availableFields.length();
					if (length > 0 && availableFields.charAt(length-1) == COMMA_DELIMITER_CHAR) {
						return availableFields.substring(0, length-1);
					} else {
						return availableFields;
					}
					
				// Expand values with no operator as explicitly allowed values
				} else {
					
					// Search for possible values listed in config
					String[] allowed_values = current_value.split(COMMA_DELIMITER_STR);
					// The result follows the fixflds entry order, not the order written in the EO
					// value, and each field appears at most once.
					Iterator<String> iter = field_values.iterator();
					while (iter.hasNext()) {
						String candidate = iter.next();
						
						// Enter the candidate only if it is listed in the EO value set from config
						for (int i = 0; i < allowed_values.length; i++) {
							if (fixfldEqualOrWithinRange(candidate, allowed_values[i])) {
								fieldList.append(candidate + COMMA_DELIMITER_STR);
								break;
							}
						}
					}
					
					// Get rid of the ending comma delimiter
					String availableFields = fieldList.toString();
					int length = availableFields.length();
					if (length > 0 && availableFields.charAt(length-1) == COMMA_DELIMITER_CHAR) {
						return availableFields.substring(0, length-1);
					} else {
						return availableFields;
					}
				}
			}
			
			return null;
		}
		
		public String getRecordTag() {
			return recordTag;
		}
		
		public String getRecordIdentifier() {
			if (getRecordTag() != null) {
				return getRecordIdentifierByTag(getRecordTag());
			}
			return null;
		}
		
		public RecordType getRecordType() {
			if (getRecordTag() != null) {
				return getRecordTypeByTag(getRecordTag());
			}
			return null;
		}
		
		public String getValue() {
			return parsed_fixfld_value;
		}
		
		public String getProgram() {
			return program;
		}
		
		public int getGroup() {
			return group;
		}
		
		@Override
		public String toString() {
			return "SumFixStringValue - Program: " + program + " Group: " + group + " RecId: " + getRecordIdentifier() + " RecTag: " + getRecordTag() + " Value: " + parsed_fixfld_value;
		}
	}
	
	/**
	 * The indexed-field tag list parsed for one record type, program and group. It is expanded
	 * against varflds when the object is constructed.
	 */
	public class SumVarStringValue {

		private String recordType = null;
		private String program = null;
		private String parsed_varfld_value = null;
		private int group = 0;
		
		public SumVarStringValue (String recordType, String program, int group, boolean use_tags, String value) {
			this.recordType = recordType;
			this.program = program;
			this.group = group;
			parsed_varfld_value = getAvailableVarFields(recordType, use_tags, value);
		}
		
		/**
		 * Each character of the tag list is one tag, so multi-character tags cannot be expressed.
		 * Null arguments give null, and an empty list gives "".
		 */
		public String getAvailableVarFields(String recType, boolean use_tags, String tags) {
			
			if (recType != null && tags != null) {
				RecordType rectype = RecordType.getRecordType(recType);
				StringBuffer fieldList = new StringBuffer();
				Collection<varflds.Entry> all_tags = varflds.getInstance().getEntries(RecordType.getRecordType(recType));
				List<String> field_values = new ArrayList<String>();
				
				// Turn the Entry objects from varflds into a simple string list
				if (all_tags != null) {
					Iterator<varflds.Entry> value_iter = all_tags.iterator();
					while(value_iter.hasNext()) {
						varflds.Entry field = value_iter.next();
						field_values.add(field.getTag());
					}
				}
				
				// Single + sign: return everything possible
				if (tags.length() == 1 && tags.substring(0).equals(ALL_FIELDS_STR)) {

					StringBuffer allTags = new StringBuffer();
					for (int i = 0; i < field_values.size(); i++) {
						allTags.append(field_values.get(i));
					}
					
					String availableFields = addDelimiterAndSymbols(rectype, allTags.toString());
					return availableFields;

				// Parse and expand these fields as a list of fields NOT to be included
				} else if (tags.length() > 0 && !use_tags) {
					
					// Get the sublist of values not included in this EO string
					Iterator<String> iter = field_values.iterator();
					while(iter.hasNext()) {
						String tag = iter.next();
						boolean isForbiddenValue = false;
						for (int i = 0; i < tags.length(); i++) {
							String forbidden_value = String.valueOf(tags.charAt(i));
							if (tag.equals(forbidden_value)) {
								isForbiddenValue = true;
								break;
							}
						}
						if (!isForbiddenValue) {
							fieldList.append(tag);
						}
					}
					return addDelimiterAndSymbols(rectype, fieldList.toString());				
					
				// Parse and expand these fields as a list of fields to be included
				} else if (tags.length() > 0 && use_tags) {
					
					// The output follows the order of the requested tags, and unknown tags are
					// dropped. A tag requested twice appears twice, because each request scans the
					// whole list.
					for (int i = 0; i < tags.length(); i++) {
						
						String requested_tag = String.valueOf(tags.charAt(i));
						Iterator<String> iter = field_values.iterator();
						while (iter.hasNext()) {
							String candidate = iter.next();
							if (candidate.equals(requested_tag)) {
								fieldList.append(candidate);
								break;
							}
						}
					}
					
					return addDelimiterAndSymbols(rectype, fieldList.toString());
				}
				
				return "";
			}
			return null;
		}
		
		/**
		 * Joins the tags with comma delimiters. For SECTION records, the tags
		 * listed in SPECIAL_SECTION_FIELDS are prefixed with the "@" symbol.
		 * 
		 * @param rectype
		 * @param tags
		 * @return
		 */
		public String addDelimiterAndSymbols(RecordType rectype, String tags) {
			
			if (rectype != null && tags != null) {
				
				boolean check_for_special_fields = (rectype == RecordType.SECTION);
				StringBuffer values = new StringBuffer();
				
				for (int i = 0; i < tags.length(); i++) {
					
					String tag = String.valueOf(tags.charAt(i));
					
					// Mark special section fields
					if (check_for_special_fields && SPECIAL_SECTION_FIELDS.contains(tag)) {
						values.append(SPECIAL_FIELD_SYMBOL);
					}
				
					// Numeric check; the result is not used
					try {
						Integer.parseInt(tag);
					} catch (NumberFormatException e) { }
					
					// Add current tag
					values.append(tag);
					
					// Delimiter after each tag; the trailing one is removed below
					values.append(COMMA_DELIMITER_STR);
				}
				
				// Drops the trailing comma: "a,@7,b," becomes "a,@7,b". An empty tag string stays
				// empty.
				if (values.length() > 0) {
					return values.substring(0, values.length()-1);
				} else {
					return values.toString();
				}
			}
			
			return null;
		}
		
		public String getRecordType() {
			return recordType;
		}
		
		public String getValue() {
			return parsed_varfld_value;
		}
		
		public String getProgram() {
			return program;
		}
		
		public int getGroup() {
			return group;
		}
		
		@Override
		public String toString() {
			return "SumVarStringValue - Program: " + program + " Group: " + group + " RecType: " + recordType + " Value: " + parsed_varfld_value;
		}
	}
	
	/**
	 * Build the sum string for a record type from the sum_fix_string and
	 * sum_var_string EOs of the current program and option group. The argument
	 * should be a one-character identifier (e.g. "b").
	 * 
	 * @param sRecType
	 * @return the combined field list, or null if no record type was given
	 */
	public synchronized String getSumString (String sRecType) {
		
		if (sRecType != null && !sRecType.equals("")) {
			
			String program = AppContext.getAppContext().getProgramMode();
			int group = login.instance().getOptionGroup();
			
			m_sFixString = EOFactory.getEOString("sum_fix_string", program, group, SUM_FIX_STRING_DEFAULT);
			m_sVarString = EOFactory.getEOString("sum_var_string", program, group, SUM_VAR_STRING_DEFAULT);
			
			// Parse the sum_fix_string EO value and store the processed values in fixfld_values
			parseFixfldValues(sRecType, program, group);
			
			// Parse the sum_var_string EO value and store the processed values in varfld_values
			parseVarfldValues(sRecType, program, group);
			
			SumFixStringValue fixFldEntry = findFixfldValue(sRecType, program, group);
			SumVarStringValue varFldentry = findVarfldValue(sRecType, program, group);
			
			StringBuffer return_value = new StringBuffer();
			
			if (fixFldEntry != null) {
				return_value.append(fixFldEntry.getValue());
			}
			if (varFldentry != null) {
				
				// Add the appropriate comma delimiter between fields if necessary
				if (return_value.length() > 0 && varFldentry.getValue().length() > 0) {
					return_value.append(COMMA_DELIMITER_STR);
				}
				return_value.append(varFldentry.getValue());
			}
			
			return return_value.toString();
		}
		return null;
	}
	

	/**
	 * Build the sum string for a record type from the sum_fix_string and
	 * sum_var_string EOs of the given program and option group. The first
	 * argument should be a one-character identifier (e.g. "b").
	 * 
	 * @param sRecType
	 * @param program
	 * @param group
	 * @return the combined field list, or null if no record type was given
	 */
	public synchronized String getSumString (String sRecType, String program, int group) {
		
		if (sRecType != null && !sRecType.equals("")) {
			
			// A single space contains no "=", so the var string yields no entries and only the
			// empty default is added.
			m_sFixString = EOFactory.getEOString("sum_fix_string", program, group, " ");
			m_sVarString = EOFactory.getEOString("sum_var_string", program, group, " ");
			
			// Parse the sum_fix_string EO value and store the processed values in fixfld_values
			parseFixfldValues(sRecType, program, group);
			
			// Parse the sum_var_string EO value and store the processed values in varfld_values
			parseVarfldValues(sRecType, program, group);
			
			SumFixStringValue fixFldEntry = findFixfldValue(sRecType, program, group);
			SumVarStringValue varFldentry = findVarfldValue(sRecType, program, group);
			
			StringBuffer return_value = new StringBuffer();
			
			if (fixFldEntry != null) {
				return_value.append(fixFldEntry.getValue());
			}
			if (varFldentry != null) {
				
				// Add the appropriate comma delimiter between fields if necessary
				if (return_value.length() > 0 && varFldentry.getValue() != null && varFldentry.getValue().length() > 0) {
					return_value.append(COMMA_DELIMITER_STR);
				}
				return_value.append(varFldentry.getValue());
			}
			
			return return_value.toString();
		}
		
		return null;
	}
	
	/*
	 * Parse the sum_fix_string EO value for fixed-field values, e.g. #2,12,20$40&79
	 */
	public void parseFixfldValues(String recIdentifier, String program, int group) {
		
		if (fixfld_values == null) {
			fixfld_values = new Vector<SumFixStringValue>();
		}
		
		// Callers pass an identifier; entries are stored and looked up by the matching tag. An
		// unknown identifier gives a null tag here.
		String sRecTag = getRecordTagByIdentifier(recIdentifier);
		
		// Entries are cached per record tag, program and group for the life of this object, so a
		// repeat call returns here and the EO string just read is not parsed again.
		if (findFixfldValueAlreadyParsedByTag(sRecTag, program, group)) {
			return;
		}
		if (m_sFixString != null && m_sFixString.length() > 0) {

			char[] fix_values = m_sFixString.toCharArray();
			boolean display_unlisted = true;
			
			RecordType current_rectype = null;
			StringBuffer current_value = new StringBuffer();
			
			for (int i = 0; i < fix_values.length; i++) {
				
				// FIRST CHECK: If "+" or "-" are the very first character, the user/system
				// is directing us to display all other possible fields or exclude all other
				// possible fields.
				if (i == 0 && (fix_values[i] == ALL_FIELDS_CHAR || fix_values[i] == NEGATIVE_OPERATOR_CHAR)) {
					
					display_unlisted = (fix_values[i] == ALL_FIELDS_CHAR);
					current_value.delete(0, current_value.length());
				} else {
					Character current_char = fix_values[i];
					
					// Check if the current value is a record type...
					// Case 1: it is a record type
					if (getRecordTypeByTag(String.valueOf(current_char)) != null) {
						// Store the value collected for the previous record type
						if (current_value.length() > 0 && current_rectype != null) {
							String recType = String.valueOf(current_rectype.getTag());
							SumFixStringValue value = new SumFixStringValue(recType, program, group, current_value.toString());
							// The first occurrence of a record tag wins; a later group for the
							// same tag, program and group is dropped.
							if (!findFixfldValueAlreadyParsedByTag(recType, program, group)) {
								fixfld_values.add(value);
							}
						}
						current_rectype = getRecordTypeByTag(String.valueOf(current_char));
						current_value.delete(0, current_value.length());
						
					// Case 2: it belongs to the value of the current record type, so just
					// add the character to the value buffer...
					} else {
						// A value character seen before any record tag stops the parse. Entries
						// already added stay, and the default entry below is still added.
						if (current_rectype == null) {
							iiilog.sysprint("SumString problem parsing sum_fix_string EO");
							break;
						}
						current_value.append(current_char);
					}
				}
			}
			
			// Add final buffer
			if (current_value.length() > 0 && current_rectype != null) {
				String recType = String.valueOf(current_rectype.getTag());
				SumFixStringValue value = new SumFixStringValue(recType, program, group, current_value.toString());
				if (!findFixfldValueAlreadyParsedByTag(recType, program, group)) {
					fixfld_values.add(value);
				}
				
				current_value.delete(0, current_value.length());
			}
			
			// Add one final value for the originally requested recType if it's not already
			// in fixfld_values...
			if (sRecTag != null && !findFixfldValueAlreadyParsedByTag(sRecTag, program, group)) {
				// Record types not named in the string get a default entry. A leading "+" (or no
				// leading sign) lists all their fields; a leading "-" lists none.
				SumFixStringValue value = new SumFixStringValue(sRecTag, program, group, display_unlisted ? ALL_FIELDS_STR : NEGATIVE_OPERATOR_STR);
				fixfld_values.add(value);
			}
		}
	}
	
	/**
	 * Checks if an EO string fixed field range value includes another field
	 * value. For instance, rangeStr "520" includes only targetStr "520", while
	 * rangeStr "500..540" includes any value from 500 to 540.
	 * 
	 * @param targetStr
	 * @param rangeStr
	 * @return
	 */
	public boolean fixfldEqualOrWithinRange(String targetStr, String rangeStr) {
		
		if (targetStr != null && rangeStr != null) {
			// See if the rangeStr represents a range of values
			if (rangeStr.contains(RANGE_INDICATOR)) {
				int pos = rangeStr.indexOf(RANGE_INDICATOR);
				String beginRange = rangeStr.substring(0, pos);
				String endRange = rangeStr.substring(pos + RANGE_INDICATOR.length());
				// Bounds are inclusive: "500..540" accepts 500 and 540. A non-numeric bound or
				// target throws NumberFormatException to the caller.
				int begin = Integer.valueOf(beginRange);
				int end = Integer.valueOf(endRange);
				int target = Integer.valueOf(targetStr);
				if (target >= begin && target <= end) {
					return true;
				}
			} else {
				// With no range this is an exact text comparison, so "02" does not match "2".
				return targetStr.equals(rangeStr);
			}
		}
		return false;
	}
	
	public boolean findFixfldValueAlreadyParsedByIdentifier (String sRecIdentifier, String program, int group) {
		
		if (fixfld_values != null) {
			
			if (fixfld_values.size() < 1) {
				return false;
			}
			
			Iterator<SumFixStringValue> iter = fixfld_values.iterator();
			while (iter.hasNext()) {
				SumFixStringValue value = iter.next();
				if (value.getRecordIdentifier().equals(sRecIdentifier)) {
					if (value.getProgram().equals(program)) {
						if (value.getGroup() == group) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}
	
	public boolean findFixfldValueAlreadyParsedByTag (String sRecTag, String program, int group) {
		
		if (fixfld_values != null) {
			
			if (fixfld_values.size() < 1) {
				return false;
			}
			
			Iterator<SumFixStringValue> iter = fixfld_values.iterator();
			while (iter.hasNext()) {
				SumFixStringValue value = iter.next();
				if (value.getRecordTag().equals(sRecTag)) {
					if (value.getProgram().equals(program)) {
						if (value.getGroup() == group) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}
	
	public SumFixStringValue findFixfldValue (String sRecType, String program, int group) {
		
		if (fixfld_values == null) {
			return null;
		}
		
		Iterator<SumFixStringValue> iter = fixfld_values.iterator();
		while (iter.hasNext()) {
			SumFixStringValue value = iter.next();
			// Unlike the parse cache, this lookup is by identifier, which is what both
			// getSumString overloads pass in.
			if (value.getRecordIdentifier().equals(sRecType)) {
				if (value.getProgram().equals(program)) {
					if (value.getGroup() == group) {
						return value;
					}
				}
			}
		}
		
		return null;
	}
	
	/*
	 * Cache the possible fixed field record types (all types except VOLUME)
	 */
	public void loadFixfldRectypes() {
		
		Vector<RecordType> record_types = new Vector<RecordType>(RecordType.getAllTypes());
		// VOLUME is left out of every tag and identifier lookup in this class. A VOLUME tag
		// character in sum_fix_string is therefore read as part of a value.
		if (record_types.contains(RecordType.VOLUME)) {
			record_types.remove(RecordType.VOLUME);
		}
		fixfld_record_types = record_types;
	}
	
	/**
	 * Builds the record type cache on first use. Tags are single characters compared as strings.
	 */
	public RecordType getRecordTypeByTag (String tag) {
		
		if (tag == null) {
			return null;
		}
		
		if (fixfld_record_types == null) {
			loadFixfldRectypes();
		}
		
		Iterator<RecordType> iter = fixfld_record_types.iterator();
		while (iter.hasNext()) {
			RecordType rec = iter.next();
			String rec_tag = String.valueOf(rec.getTag());
			if (rec_tag.equals(tag)) {
				return rec;
			}
		}
		return null;
	}
	
	public RecordType getRecordTypeByIdentifier (String identifier) {
		
		if (identifier == null) {
			return null;
		}
		
		if (fixfld_record_types == null) {
			loadFixfldRectypes();
		}
		
		Iterator<RecordType> iter = fixfld_record_types.iterator();
		while (iter.hasNext()) {
			RecordType rec = iter.next();
			if (rec.getIdentifier().equals(identifier)) {
				return rec;
			}
		}
		return null;
	}
	
	public String getRecordIdentifierByTag (String tag) {
		
		if (tag == null) {
			return null;
		}
		
		if (fixfld_record_types == null) {
			loadFixfldRectypes();
		}
		
		Iterator<RecordType> iter = fixfld_record_types.iterator();
		while (iter.hasNext()) {
			RecordType rec = iter.next();
			String rec_tag = String.valueOf(rec.getTag());
			if (rec_tag.equals(tag)) {
				return rec.getIdentifier();
			}
		}
		return null;
	}
	
	public String getRecordTagByIdentifier (String identifier) {
		
		if (identifier == null) {
			return null;
		}
		
		if (fixfld_record_types == null) {
			loadFixfldRectypes();
		}
		
		Iterator<RecordType> iter = fixfld_record_types.iterator();
		while(iter.hasNext()) {
			RecordType rec = iter.next();
			if (rec.getIdentifier().equals(identifier)) {
				return String.valueOf(rec.getTag());
			}
		}
		return null;
	}
	
	// Parse the sum_var_string EO value for indexed field values,
	// e.g. b=at:o=0:c=i3:i=bv:p=bn
	public void parseVarfldValues (String sRecType, String program, int group) {
		
		if (varfld_values == null) {
			varfld_values = new Vector<SumVarStringValue>();
		}

		// Same caching as the fixed-field parse: a type already seen for this program and group is
		// not reparsed.
		if (varfldValueAlreadyParsed(sRecType, program, group)) {
			return;
		}
		
		RecordType requested_rectype = null;
		try {
			// An unknown requested type is logged and yields no entry, so the callers find no var
			// value for it.
			requested_rectype = RecordType.getRecordType(sRecType);
		} catch (RecordType.UnknownRecordType e) {
			iiilog.sysprint("SumString parseVarfldValues couldn't parse '" + sRecType + "': " + e);
			return;
		}
		
		if (m_sVarString != null && m_sVarString.length() > 0) {
			
			String[] values = m_sVarString.split(VARFLD_DELIMITER);
			
			for (int i = 0; i < values.length; i++) {
				
				StringBuffer current_value = new StringBuffer();
				
				// Look for the equal sign
				if (values[i].contains(REC_VALUE_SEPARATOR)) {
					
					String[] entry = values[i].split(REC_VALUE_SEPARATOR);
					// Requires exactly one "=" with text on both sides. "b=" and "b=x=y" do not
					// split into two parts and are skipped.
					if (entry != null && entry.length == 2) {
						
						// Load rec type and search value
						String recordStr = entry[0];
						String valueStr = entry[1];
						
						if (recordStr == null || recordStr.length() == 0 || recordStr.length() > 2) {
							iiilog.sysprint("SumString parseVarfldValues null or invalid rec specified \"" + recordStr + "\"");
							// An empty or over-long record name ends the whole parse, not just
							// this entry. An unknown record type below only skips its entry.
							break;
						}
						
						// A "-" prefix on the record (e.g. "-a") selects all of its fields
						if (recordStr.length() == 2 && recordStr.startsWith(NEGATIVE_OPERATOR_STR)) {
							recordStr = recordStr.substring(1);
							valueStr = ALL_FIELDS_STR;
						}
						
						RecordType current_rec = null;
						try {
							current_rec = RecordType.getRecordType(recordStr);
						} catch (RecordType.UnknownRecordType e) {
							iiilog.sysprint("SumString parseVarfldValues couldn't parse '" + recordStr + "': " + e);
							continue;
						}
						
						// Load the value buffer
						if (valueStr != null && valueStr.length() != 0) {
							
							// Get a list of field values
							char[] fields = valueStr.toCharArray();
							boolean specified_fields_only = true;
							for (int j = 0; j < fields.length; j++) {
								Character current_char = fields[j];
								
								// Only a "-" in the first position makes the rest an exclusion
								// list, e.g. "-bv" keeps all tags except b and v.
								if (j == 0 && current_char.charValue() == NEGATIVE_OPERATOR_CHAR) {
									// The field string here is prefaced with "-" to
									// signify a list of all items NOT to index.
									
									specified_fields_only = false;
								} else {
									current_value.append(current_char);
								}
							}
							
							SumVarStringValue value =  new SumVarStringValue(recordStr, program, group, specified_fields_only, current_value.toString());
							// As in the fixed string, the first entry for a record type, program
							// and group is kept.
							if (!varfldValueAlreadyParsed(recordStr, program, group)) {
								varfld_values.add(value);
							}
						}
					}
				}
			}
		}
		
		// The requested type always ends up with an entry. The fallback has an empty tag list, so
		// its value is "".
		if (!varfldValueAlreadyParsed(sRecType, program, group)) {
			SumVarStringValue value = new SumVarStringValue(sRecType, program, group, true, "");
			varfld_values.add(value);
		}
	}
	
	public boolean varfldValueAlreadyParsed (String sRecType, String program, int group) {
		
		if (varfld_values != null) {
			
			if (varfld_values.size() < 1) {
				return false;
			}
			
			Iterator<SumVarStringValue> iter = varfld_values.iterator();
			while (iter.hasNext()) {
				SumVarStringValue value = iter.next();
				if (value.getRecordType().equals(sRecType)) {
					if (value.getProgram().equals(program)) {
						if (value.getGroup() == group) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public SumVarStringValue findVarfldValue (String sRecType, String program, int group) {
		
		if (varfld_values == null) {
			return null;
		}
		
		Iterator<SumVarStringValue> iter = varfld_values.iterator();
		while (iter.hasNext()) {
			
			SumVarStringValue value = iter.next();
			if (value.getRecordType().equals(sRecType)) {
				if (value.getProgram().equals(program)) {
					if (value.getGroup() == group) {
						return value;
					}
				}
			}
		}
		
		return null;
	}
}
