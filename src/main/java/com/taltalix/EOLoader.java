package com.taltalix;

import com.taltalix.util.StringPair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * EOLoader class
 *
 * This class loads and parses eo values. Getter methods are provided for
 * retrieving values from all supported types.
 *
 * Can view string values directly:
 * 		System.out.println(eo.getString("corporate_email_messages", "Off"));
 * Can get all supported types using this id format:
 * 		eo.getType(eoname, eoProgramMode, OptionGroup, default_value)
 *
 * Type supported: Boolean, Char, Int, String
 *
 * Throughout this class, "program" is where the option is to be used. "select",
 * "order", "acq", etc are all programs. Program can also be "*", which then
 * matches any program.
 *
 * Option Groups are integers, which also correspond to agencies. They denote
 * which value to use. Option group "0" denotes an entry for which no agency is
 * associated.
 *
 * The group can also be "*", which then matches any group. A group entry may
 * also be a comma separated list or a range such as "1-5".
 *
 * Each EO value (ie: "sda_plugin") can have one or more of the above
 * combinations of program and group.
 *
 * When an EOValue is queried, values are looked up in this order:
 *
 * 		1. a program/group entry matching the requested program and group
 *      2. a "sierra" program entry matching the requested group
 *      3. the global value (program "*" and group "*")
 *      4. null, default value
 *
 */
public class EOLoader
	{
	private List<String> unparsed_values;
	private Map m_values;

	/**
	 * For these names the option group comes from EOFactory.getSierraConvOptionsGroup() whenever
	 * that is positive.
	 */
	private static final Vector<String> SIERRA_CONV_EOS = new Vector<String>(Arrays.asList("aws_index_engine",
																 "aws_search_engine",
																 "darcservice",
																 "dsread_rectype",
																 "phrase_index",
																 "phrase_search",
																 "sda_initials",
																 "sierra_apps",
																 "system_style"));

	/**
	 * EOLoader Constructor
	 */
	public EOLoader(List<String> values)
		{
		unparsed_values = values;
		parseValues();
		}

	/**
	 * nthOccurrence method.
	 * 			Returns the index within the string of an occurrence of the specified character.
	 *
	 * @param str  The string in which to search.
	 * @param ch  The character to search for.
	 * @param n The zero-based count of the occurrence of ch to find (0 is the first occurrence).
	 * @return the character index in str of that occurrence of ch, or -1 if there is none.
	 */
	private int nthOccurrence(String str, char ch, int n)
		{
		int pos = str.indexOf(ch, 0);
		// n counts from zero, so n = 4 finds the fifth occurrence. The result is -1 when there are
		// fewer.
		while (n-- > 0 && pos != -1)
			pos = str.indexOf(ch, pos + 1);
		return pos;
		}

	/**
	 * This method parses the delimited strings into EOValue objects. There is a one-to-
	 * many relationship between the EO value attributes and the EOValue objects. An object
	 * hash map store is used to set/get EO value across method calls.
	 *
	 */
	public void parseValues()
		{
		Map values = new HashMap();

		if (unparsed_values == null || unparsed_values.isEmpty())
			{
			// A null or empty list leaves an empty map, so every getter returns its default.
			m_values = values;
			return;
			}
		Iterator<String> iter = unparsed_values.iterator();
		while (iter.hasNext())
			{
			String line = iter.next();
			if (line.length() == 0 || line.charAt(0) == '#')
				continue;
			String[] tokens = line.split("\\|");
			// split drops trailing empty strings. A line like "a|b|c|d|e|" yields only five
			// tokens, so a line with an empty value is skipped.
			if (tokens.length < 6)
				continue;
			String program = tokens[1];
			String group = tokens[2];
			String name = tokens[3];
			// The value is everything after the fifth '|', so the value may itself contain '|'.
			// For "x|select|1|name|y|a|b" the value is "a|b". Token 4 is never read.
			String value = line.substring(nthOccurrence(line, '|', 4) + 1);

			EOValue eoValue = (EOValue) values.get(name);
			if (eoValue == null)
				{
				eoValue = new EOValue();
				// There is one EOValue per name. A later line with the same program and group, or
				// a later global line, replaces the earlier value.
				values.put(name, eoValue);
				}
			// Only "*" paired with "*" becomes the global value. "*" with "3" is stored as an
			// ordinary program/group pair.
			if (program.equals("*") && group.equals("*"))
				{
				eoValue.setValue(null, null, value);
				}
			else
				{
				eoValue.setValue(program, group, value);
				}
			}
		m_values = values;
		}

	public boolean getBoolean(String name, boolean default_value)
		{
		return getBoolean(name, AppContext.getAppContext().getProgramMode(), login.instance().getOptionGroup(), default_value);
		}

	public boolean getBoolean(String name, String program_name, boolean default_value)
		{
		return getBoolean(name, program_name, login.instance().getOptionGroup(), default_value);
		}

	public boolean getBoolean(String name, int group_number, boolean default_value)
		{
		return getBoolean(name, AppContext.getAppContext().getProgramMode(), group_number, default_value);
		}

	public boolean getBoolean(String name, String program_name, int group_number, boolean default_value)
		{
		return getBoolean(name, program_name, group_number, default_value, false, null);
		}

	public boolean getBoolean(String name, boolean default_value, boolean all_programs, String regex)
		{
		// Passing "*" as the program makes every stored program match in
		// checkForProgramGroupMatch.
		return getBoolean(name, all_programs ? "*" : AppContext.getAppContext().getProgramMode(),
				login.instance().getOptionGroup(), default_value, all_programs, regex);
		}

	public boolean getBoolean(String name, String program_name, int group_number, boolean default_value, boolean all_programs, String regex)
		{
		String sRetValue = getString(name, program_name, group_number, (default_value ? "true" : "false"), all_programs, regex);
		// Only the exact lowercase "true" gives true. "TRUE" or "yes" stored in the EO yields
		// false, even when the default is true.
		return sRetValue.equals("true");
		}

	public char getChar(String name, char default_value)
		{
		return getChar(name, AppContext.getAppContext().getProgramMode(), login.instance().getOptionGroup(), default_value);
		}

	public char getChar(String name, String program_name, char default_value)
		{
		return getChar(name, program_name, login.instance().getOptionGroup(), default_value);
		}

	public char getChar(String name, int group_number, char default_value)
		{
		return getChar(name, AppContext.getAppContext().getProgramMode(), group_number, default_value);
		}

	public char getChar(String name, String program_name, int group_number, char default_value)
		{
		char value = default_value;
		String sValue = getString(name, program_name, group_number, String.valueOf(default_value));
		if (sValue != null)
			{
			if (sValue.length() >= 1)
				{
				value = sValue.charAt(0);
				if (sValue.length() > 1)
					System.err.println("EO: '" + name + "' = " + sValue + " (type 'c')");
				}
			else
				{
				// An empty stored value gives character 0 rather than the default. A longer value
				// uses its first character and is logged.
				value = 0;
				}
			}
		return value;
		}

	public int getInt(String name, int default_value)
		{
		return getInt(name, AppContext.getAppContext().getProgramMode(), login.instance().getOptionGroup(), default_value);
		}

	public int getInt(String name, String program_name, int default_value)
		{
		return getInt(name, program_name, login.instance().getOptionGroup(), default_value);
		}

	public int getInt(String name, int group_number, int default_value)
		{
		return getInt(name, AppContext.getAppContext().getProgramMode(), group_number, default_value);
		}

	public int getInt(String name, String program_name, int group_number, int default_value)
		{
		int value = default_value;
		// A null default keeps an absent value distinct from a stored one. An absent or unparsable
		// value both yield default_value.
		String sValue = getString(name, program_name, group_number, null);
		if (sValue != null)
			{
			try
				{
				value = Integer.parseInt(sValue);
				}
			catch (NumberFormatException nfe)
				{
				}
			}
		return value;
		}

	public String getString(String name, String default_value)
		{
		return getString(name, AppContext.getAppContext().getProgramMode(), login.instance().getOptionGroup(), default_value);
		}

	public String getString(String name, String program_name, String default_value)
		{
		return getString(name, program_name, login.instance().getOptionGroup(), default_value);
		}

	public String getString(String name, int group_number, String default_value)
		{
		return getString(name, AppContext.getAppContext().getProgramMode(), group_number, default_value);
		}

	public String getString(String name, String program_name, int group_number, String default_value)
		{
		return getString(name, program_name, group_number, default_value, false, null);
		}

	public String getString(String name, String default_value,
							boolean all_programs, String regex)
		{
		return getString(name, all_programs ? "*" : AppContext.getAppContext().getProgramMode(),
				login.instance().getOptionGroup(), default_value, all_programs, regex);
		}

	public String getString(String name, String program_name, int group_number, String default_value,
							boolean all_programs, String regex)
		{
		// For the names in SIERRA_CONV_EOS, a positive conversion group replaces the caller's
		// group.
		if (SIERRA_CONV_EOS.contains(name) && EOFactory.getSierraConvOptionsGroup() > 0)
			{
			group_number = EOFactory.getSierraConvOptionsGroup();
			}
		// A group of zero or less is sent as null. EOValue.getValue then turns it into "0" when a
		// program is given. With no program as well, only the global value can match.
		String sGroupVal = group_number <= 0 ? null : group_number + "";
		String value = getValue(name, program_name, sGroupVal, all_programs, regex);
		return value != null ? value : default_value;
		}

	private String getValue(String name, String program_name, String group_number, boolean all_programs, String regex)
		{
		if (name == null)
			{
			return null;
			}
		EOValue value = (EOValue) m_values.get(name);
		if (value == null)
			{
			return null;
			}
		return value.getValue(program_name, group_number, all_programs, regex);
		}

	/**
	 * This class manages a single "eo_value" detail record. It is designed to provide
	 * the correct 'eo_value' value end-consumers (programs) from all the available
	 * eo_value detail records given a program and option group need.
	 */
	public static class EOValue
		{
		private String im_globalValue;
		private Map<StringPair, String> im_programGroupValues;

		private EOValue()
			{
			}

		public String getValue(String program, String group, boolean allPrograms, String forSomethingAfter)
			{
			StringPair identifier = null;
			// With neither program nor group, the identifier stays null and only the global value
			// can be returned.
			if (program != null || group != null)
				{
				program = (program != null ? program : "*");
				group = (group != null ? group : "0");
				identifier = new StringPair(program, group);
				}
			return getValue(identifier, allPrograms, forSomethingAfter);
			}

		public String getValue(StringPair programValuePair, boolean allPrograms, String regex)
			{
			// Look for a program/group entry matching the request.
			String value = null;

			if ((programValuePair != null) && (im_programGroupValues != null))
				{
				value = checkForMatches(programValuePair, im_programGroupValues, allPrograms, regex);
				// If looking for a specific program and nothing found, try a sierra
				// value with the same option group.

				if (!allPrograms && (value == null) && !programValuePair.getName().equals("sierra"))
					{
					StringPair sierraProgram = new StringPair("sierra", programValuePair.getValue());
					value = checkForMatches(sierraProgram, im_programGroupValues);
					}
				}
			// If no match is found, use the global value if it exists.
			if (value == null)
				{
				value = im_globalValue;
				}
			return value;
			}

		public String checkForMatches(StringPair requestedValue, Map<StringPair, String> values)
			{
			return checkForMatches(requestedValue, values, false, null);
			}

		public String checkForMatches(StringPair requestedValue, Map<StringPair, String> values,
									  boolean allPrograms, String regex)
			{
			String value = null;
			Pattern pattern = null;
			if ((requestedValue != null) && (im_programGroupValues != null))
				{
				Iterator iter = im_programGroupValues.entrySet().iterator();
				if (allPrograms && regex != null)
					{
					try
						{
						pattern = Pattern.compile(regex);
						}
					catch (PatternSyntaxException e)
						{
						iiilog.sysprint(e.getMessage(), true);
						// After an invalid regex is logged, the search returns the first match as
						// a single-program search would.
						allPrograms = false;
						}
					}
				// When several stored pairs match, the one returned depends on HashMap iteration
				// order.
				while (iter.hasNext())
					{
					Map.Entry entry = (Map.Entry) iter.next();
					StringPair pair = (StringPair) entry.getKey();
					String program = pair.getName();
					String group = pair.getValue();
					if (checkForProgramGroupMatch(requestedValue, program, group))
						{
						value = (String) entry.getValue();
						}
					if (!allPrograms && (value != null))
						return value;
					// if we are searching all programs but have a non-null
					// value and a regular expression, check if value matches
					// the regular expression.
					if (allPrograms && (value != null))
						{
						if (pattern == null)
							return value;
						Matcher matcher = pattern.matcher(value);
						if (matcher.matches())
							return value;
						}
					}
				}
			// In all-program mode, when no match satisfies the regex, this still returns the last
			// matching value seen.
			return value;
			}

		public boolean checkForProgramGroupMatch(StringPair requestedValue, String config, String cGroup)
			{
			boolean program = false;
			boolean group = false;
			String rProg = requestedValue.getName();
			String rGroup = requestedValue.getValue();

			/******************************************************************/
			/* Check program                                                  */
			/******************************************************************/
			if (rProg.equals(config) || rProg.equals("*") || config.equals("*"))
				{
				program = true;
				}

			/******************************************************************/
			/* Check group                                                    */
			/******************************************************************/
			if (cGroup.contains(","))
				{
				// Each list element may itself be a range, so "1,3-5" matches groups 1, 3, 4 and
				// 5.
				String[] groups = cGroup.split(",");
				for (String i : groups)
					{
					if (groupMatched(i, rGroup))
						{
						group = true;
						break;
						}
					}
				}
			else if (groupMatched(cGroup, rGroup))
				{
				group = true;
				}

			/******************************************************************/
			/* Check if the requested value and option value matches.         */
			return (program && group);
			}

		private boolean groupMatched(String g1, String g2)
			{
			if (g1 != null && g2 != null)
				{
				if (g1.equals("*") || g2.equalsIgnoreCase(g1))
					{
					return true;
					}
				if (g1.contains("-"))
					{
					try
						{
						Integer igrpNum = Integer.parseInt(g2);
						//testing for group range, uses from group "1" to group "2"
						//where "1" = start of range and "2" = end of range
						String[] gNums = g1.split("-");
						if (gNums.length != 2)
							return false;
						Integer grp1 = Integer.parseInt(gNums[0]);
						Integer grp2 = Integer.parseInt(gNums[1]);
						// Ranges are inclusive: "1-5" matches both 1 and 5. A reversed range such
						// as "5-1" never matches.
						if ((grp1 <= grp2) && (grp1 <= igrpNum) && (igrpNum <= grp2))
							{
							return true;
							}
						}
					catch (Exception e)
						{
						// A non-numeric requested group or range bound counts as no match rather
						// than an error.
						return false;
						}
					}
				}
			return false;
			}

		/**
		 * setValue method.
		 *
		 * If both program and group are null the value becomes the global value.
		 * Otherwise it is stored under the key (program, group), where a null
		 * program or group is replaced by "*".
		 *
		 * @param program the program name, or null
		 * @param group the option group, or null
		 * @param value the EO value
		 */
		private void setValue(String program, String group, String value)
			{
			if (program == null && group == null)
				{
				im_globalValue = value;
				}
			else
				{
				if (im_programGroupValues == null)
					{
					im_programGroupValues = new HashMap<StringPair, String>();
					}
				program = (program != null ? program : "*");
				// Lines from parseValues always supply both parts. The "*" substitution applies
				// only to direct callers passing one null.
				group = (group != null ? group : "*");
				StringPair key = new StringPair(program, group);
				im_programGroupValues.put(key, value);
				}
			}
		}
	}
