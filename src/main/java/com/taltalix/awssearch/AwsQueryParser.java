package com.taltalix.awssearch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This object parses a query string into a Aws query object.
 */
public class AwsQueryParser {
	/** A list of all the SearchSlice objects keyed by name. */
	private Map<String, SearchSlice> m_slicesByName = new HashMap<String, SearchSlice>();

	/**
	 * Constructs a new instance and initializes its list of slices by name.
	 * 
	 * @param slicesByName
	 *            a list of SearchSlice objects keyed by name
	 */
	public AwsQueryParser(Map<String, SearchSlice> slicesByName) {
		// The map is copied, so later changes to the caller's map do not affect this parser.
		if (slicesByName != null) {
			m_slicesByName.putAll(slicesByName);
		}
	}

	/**
	 * Constructs a new AwsQueryParser instance from a list of SearchSlice
	 * objects.
	 * 
	 * @param slices
	 *            a list of SearchSlice objects
	 * @return the new AwsQueryParser instance
	 */
	public static AwsQueryParser create(List<SearchSlice> slices) {
		// When slices share a name, the last one in the list wins.
		Map<String, SearchSlice> slicesByName = new HashMap<String, SearchSlice>();
		for (SearchSlice slice : slices) {
			slicesByName.put(slice.getName(), slice);
		}

		return new AwsQueryParser(slicesByName);
	}

	/**
	 * Construct a AwsQuery object from the provide query string.
	 * 
	 * @param s
	 *            the query string
	 * @return a slice query if the format matches '[slicename]:([target])'
	 *         otherwise a raw query is created.
	 */
	public AwsQuery parse(String s) {
		// Null or empty input gives null, not an empty raw query.
		if (s == null || s.length() == 0) {
			return null;
		}
		// the format requires the opening paren right after the :
		Pattern ptn = Pattern.compile("^([^(]+):\\((.*)\\)$");
		Matcher m = ptn.matcher(s);
		if (m.matches()) {
			String sSliceName = m.group(1);
			String sTarget = m.group(2);
			// the parentheses have to be balanced. if they are not, then we
			// cannot
			// keep them together and have to break this query into its own raw
			// query
			boolean parenthesesBalanced = parenthesesBalanced(sTarget);
			// if we have failed to find the slice or the sTarget slice
			// doesn't have balanced parens we're treating this as a raw query
			if (parenthesesBalanced) {
				SearchSlice slice = getSliceByName(sSliceName);
				if (slice != null) {
					return AwsQueryFactory.newSliceQuery(slice, sTarget);
				}
			}
		}
		// This is also reached for an unknown slice name. The whole string, prefix included, is
		// then normalized as raw text.
		return AwsQueryFactory.newRawQuery(s);
	}

	/**
	 * Gets the SearchSlice instance associated with the given name.
	 * 
	 * @param sName
	 *            the name of the slice requested
	 * @return the SearchSlice instance associated with the give name.
	 */
	protected SearchSlice getSliceByName(String sName) {
		return m_slicesByName.get(sName);
	}

	/**
	 * Check to make sure that all parentheses come in matching pairs, with no
	 * closing parenthesis appearing before its opening one.
	 * 
	 * @param s
	 *            the string to check
	 * @return true if all parentheses are matched correctly
	 */
	static boolean parenthesesBalanced(final String s) {
		// Order matters as well as counts, so ")(" is unbalanced.
		if (s == null || s.length() == 0) {
			// a null or empty string has no imbalanced parens
			return true;
		}

		int len = s.length();
		// the current nesting depth of the parentheses
		int depth = 0;
		for (int i = 0; i < len; ++i) {
			char c = s.charAt(i);
			if (c == ')') {
				if (--depth < 0) {
					// either in the middle or the end of the string we ran out of
					// parens, so it's definitely not balanced
					return false;
				}
			} else if (c == '(') {
				++depth;
			}
		}

		return depth == 0;
	}
}
