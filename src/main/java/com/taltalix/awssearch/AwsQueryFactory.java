package com.taltalix.awssearch;

import com.taltalix.diac.DiacManager;
import com.taltalix.diac.genrule47utils.GenRule47Normalizer;
import com.taltalix.diac.genrule47utils.GenRule47Stemmer;
import com.taltalix.eoservice.EOServiceManager;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A factory to generate AwsQuery objects and to permanently set behavior.
 */
public class AwsQueryFactory {
	/**
	 * Static state shared by every query. Several of these values are cached on first use, so
	 * calling a setter later may not change them.
	 */
	private static DiacManager m_diacManager = null;
	private static EOServiceManager m_eoServiceManager = null;
	private static Suite2Lookup m_suite2Lookup = null;
	private static Boolean m_bEstonianSort = null;
	private static Boolean m_bInterfileVW = null;
	private static Boolean m_bRemoveArabicPrefix = null;
	private static Boolean m_bStandArabicAaskp = null;
	private static Boolean m_bRemoveItalianPrefix = null;
	/**
	 * Matches one to four ASCII letters at a word start, then an apostrophe, then a non-space
	 * character. Group 1 is the candidate Italian prefix.
	 */
	private static Pattern m_pItalPrePat = Pattern
			.compile("\\b([A-Za-z]{1,4})'[^ ]");
	/**
	 * The lookup is case-sensitive, so "Dell'arte" is not split here.
	 */
	private static Collection<String> mItalPreCollection = new ArrayList<String>(
			Arrays.asList("a", "agl", "all", "co", "cogl", "coll", "d", "da",
					"dagl", "dall", "de", "degl", "dell", "gl", "ne", "negl",
					"nell", "pe", "pegl", "pell", "su", "sugl", "sull", "un"));
	private static String m_sAmpersandSub = null;
	/** The aws logger. */
	private static Logger logger = Logger.getLogger(AwsQueryFactory.class);
	private static String m_sMoneyFmt = null;	

	/**
	 * Matches square brackets that are not part of a publish date range.
	 */
	private static final Pattern NON_PUBDATE_BRACKETS = Pattern
			.compile("(?<!"
					+ FacetType.PUBLISHDATE.getId()
					+ ":(?:\\[[^\\]]{0,2000})?)[\\[\\]]");
	/**
	 * Constructs a new instance.
	 */
	private AwsQueryFactory() {
	}

	/**
	 * Constructs a new raw AwsQuery object and initializes the query string.
	 * 
	 * @param sQuery
	 *            the search string
	 * @return the new AwsQuery object with the query string set
	 */
	public static AwsQuery newRawQuery(final String sQuery) {
		return new AwsRawQuery(normalizeQuery(sQuery));
	}

	/**
	 * Constructs a new raw AwsQuery object and initializes the query string.
	 * This will also alphabetize the elements of the query
	 * 
	 * @param sQuery
	 *            the search string
	 * @return the new AwsQuery object with the query string set
	 */
	public static AwsQuery newRawSortedQuery(final String sQuery) {
		return new AwsRawQuery(sortQuery(normalizeQuery(sQuery)));
	}

	/**
	 * Constructs a new raw AwsQuery object and initializes the query string.
	 * 
	 * @param sQuery
	 *            the search string
	 * @return the new AwsQuery object with the query string set
	 */
	public static AwsQuery newLiteralQuery(final String sQuery) {
		return new AwsRawQuery(sQuery);
	}

	/**
	 * Constructs a new AwsSliceQuery object and initializes the search slice.
	 * 
	 * @param slice
	 *            the slice to search
	 * @param sTarget
	 *            the target of the search
	 * @return the new AwsSliceQuery object
	 */
	public static AwsSliceQuery newLiteralSliceQuery(final SearchSlice slice,
			final String sTarget) {
		return new AwsSliceQuery(slice, sTarget);
	}

	/**
	 * Constructs a new AwsSliceQuery object and initializes the search slice.
	 * 
	 * @param slice
	 *            the slice to search
	 * @param sTarget
	 *            the target of the search
	 * @return the new AwsSliceQuery object
	 */
	public static AwsSliceQuery newSliceQuery(final SearchSlice slice,
			final String sTarget) {
		return new AwsSliceQuery(slice, normalizeQuery(sTarget));
	}

	public static void setDiacManager(DiacManager diacManager) {
		m_diacManager = diacManager;
	}

	public static DiacManager getDiacManager() {
		return m_diacManager;
	}

	public static void setEoServiceManager(EOServiceManager manager) {
		m_eoServiceManager = manager;
	}

	public static EOServiceManager getEoServiceManager() {
		return m_eoServiceManager;
	}

	public static void setSuite2Lookup(Suite2Lookup suite2Lookup) {
		m_suite2Lookup = suite2Lookup;
	}

	public static Suite2Lookup getSuite2Lookup() {
		return m_suite2Lookup;
	}

	/**
	 * Prepare the search string for searching by replacing features that aren't
	 * supported by Solr.
	 * 
	 * @param sQuery
	 *            the search query
	 * @return the prepared query
	 */
	static String normalizeQuery(String sQuery) {
		// A null query gives an empty string, not null.
		if (sQuery == null)
			return "";
		
		logger.info("Query In : " + sQuery);

		String sDateSpanQuery = null;
		// The loop runs at most once. The first hit proves a stray bracket exists, and replaceAll
		// then strips every bracket that is not inside a publish-date range. The lookbehind is
		// capped at 2000 chars because Java requires a bounded lookbehind.
		for (Matcher m = NON_PUBDATE_BRACKETS.matcher(sQuery); m.find(); ) {
			sDateSpanQuery = m.replaceAll("");
			break;
		}

		sQuery = sDateSpanQuery != null ? sDateSpanQuery : sQuery;

		// Replace the diacritics
		if (m_diacManager != null) {
			sQuery = m_diacManager.applyEnabledMaps(sQuery);
		}

		// " & " is replaced first so its spaces are not doubled, because the substitute already
		// carries its own spaces.
		sQuery = sQuery.replaceAll(" & ", getAmpersandSub());
		sQuery = sQuery.replaceAll("&", getAmpersandSub());
		sQuery = sQuery.replaceAll(";", " ");
		sQuery = sQuery.replaceAll("/", " ");
		sQuery = sQuery.replaceAll("\\\\", "");
		// The order matters. Prefixes that depend on an apostrophe are handled while apostrophes
		// still exist, and only then are the remaining ones stripped.
		sQuery = cutApostrophes(sQuery);
		sQuery = removeItalianPrefix(sQuery);
		sQuery = sQuery.replaceAll("`", "");
		sQuery = sQuery.replaceAll("'", "");
		sQuery = sQuery.replaceAll("!", " ");

		// implement Estonian sort
		if (isEstonianSort() && sQuery.indexOf("s~z") < 0) {
			sQuery = sQuery.replaceAll("[Zz]", "s~z");
		}

		// implement Interfile(Simpl) V and W
		if (isInterfileVW()) {
			// Both W and w become a lowercase v.
			sQuery = sQuery.replaceAll("[Ww]", "v");
		}
		
		// separate the Arabic article prefix from the following word
		if (isRemoveArabicPrefix() && !isStandArabicAaskp()) {
			sQuery = sQuery.replaceAll(
					"\\b([\\u0622\\u0623\\u0625\\u0627]\\u0644)\\B", "$1 ");
		}

		// Normalization runs before stemming. This branch fails fast when no DiacManager is set.
		if (isStandArabicAaskp()) {
			if (m_diacManager == null) {
				throw new IllegalStateException("diacManager not initialized");
			}
			sQuery = new GenRule47Normalizer().normalize(sQuery);
			sQuery = new GenRule47Stemmer(m_diacManager).stem(sQuery);
		}

		// remove number thousands separators, so that 1,000 is searched as
		// "1000"; any remaining commas become spaces
		if (sQuery.contains(",")) {
			// get thousands separator
			if (m_sMoneyFmt == null) {
				// The value is read once and kept for the process. If the EOServiceManager is set
				// later, the environment value stays in use.
				if (m_eoServiceManager != null) {
					m_sMoneyFmt = m_eoServiceManager.getEnv("MONEYFMT");
				} else {
					// the eoServiceManager is not set yet.
					// first call gets the value. Subsequent calls use the
					// stored value.
					m_sMoneyFmt = System.getenv("MONEYFMT");
				}
			}

			String hundredsSeparator = ",";
			// Formats shorter than three characters keep the default comma. A leading R is skipped,
			// and the first remaining character is the separator.
			if (m_sMoneyFmt != null && m_sMoneyFmt.length() >= 3) {
				String sMoneyFmt = m_sMoneyFmt;
				if (sMoneyFmt.startsWith("R")) {
					sMoneyFmt = sMoneyFmt.substring(1);
				}

				hundredsSeparator = String.valueOf(sMoneyFmt.charAt(0));
			}

			int offset = 1;
			
			// delete thousands separators that are between digits
			StringBuffer queryBuf = new StringBuffer(sQuery);
			// Matches are found in the unmodified sQuery while each deletion shifts queryBuf left,
			// and offset maps original positions into the buffer. For "1,000,000", the match at 0
			// deletes buffer index 1 and the match at 4 deletes buffer index 4, giving "1000000".
			Pattern p = Pattern.compile("\\d\\" + hundredsSeparator + "\\d");
			Matcher m = p.matcher(sQuery);
			// Restarting the search at start+1 lets adjacent groups share a digit, as in "1,2,3".
			for (int index = 0; m.find(index); ++index) {
				index = m.start();
				queryBuf.deleteCharAt(index + offset--);
			}

			sQuery = queryBuf.toString();

			sQuery = sQuery.replaceAll(",", " ");
		}

		// do AND OR NOT
		sQuery = sQuery.replaceAll(" AND ", " ");
		sQuery = sQuery.replaceAll(" OR ", " | ");
		sQuery = sQuery.replaceAll("\\bNOT ", "-");
		sQuery = hyphenHandler(sQuery);
		sQuery = QueryOptimizerUtils.optimizeForIndexing(sQuery);
		sQuery = sQuery.replaceAll(" \\| ", " OR ");

		logger.info("Query Out : " + sQuery);

		return sQuery;
	}

	/**
	 * Cut single-letter elided prefixes such as l' or d' out of the words of
	 * the query. When the prefix follows a hyphen, the letter is kept and only
	 * the apostrophe is removed.
	 * 
	 * @param sQuery
	 *            the query string
	 * @return the query string with appropriate apostrophes removed
	 */
	static String cutApostrophes(String sQuery) {
		// single letters followed by an apostrophe at the start of a word
		Pattern p = Pattern.compile("\\b([CDJLMNSTcdjlmnst])'");

		// For example, "l'arbre" becomes "arbre". After a hyphen the letter is kept, so
		// "rock-n'roll" becomes "rock-nroll". A match at index 0 has no preceding character and is
		// checked against '\0'.
		Matcher m = p.matcher(sQuery);
		StringBuilder builder = new StringBuilder();

		// the offset that we have read of the sQuery from the last time
		int index = 0;
		while (m.find()) {
			// append the string from the old index to the beginning of the
			// matching
			builder.append(sQuery.substring(index, m.start()));
			// get the char before the matching
			int hyphenIndex = m.start() - 1;
			char hyphen = hyphenIndex >= 0 ? sQuery.charAt(hyphenIndex) : '\0';

			// if it is a hyphen append the first group
			if (hyphen == '-') {
				String letter = m.group(1);
				builder.append(letter);
			}
			// update the index to the end of the matching
			index = m.end();
		}
		// append the last part of the sentence
		builder.append(sQuery.substring(index));

		return builder.toString();
	}

	/**
	 * Tokens are split on whitespace and stored in a TreeSet, so duplicates are dropped and
	 * ordering is case-sensitive String order. For example, "b A a b" becomes "A a b".
	 */
	static String sortQuery(final String sQuery) {
		if (sQuery == null)
			return "";

		StringTokenizer st = new StringTokenizer(sQuery);
		TreeSet<String> orderedSet = new TreeSet<String>();

		while (st.hasMoreTokens()) {
			orderedSet.add(st.nextToken());
		}

		StringBuilder sOut = new StringBuilder(sQuery.length());
		Iterator<String> sortedIter = orderedSet.iterator();
		while (sortedIter.hasNext())
			sOut.append(sortedIter.next() + " ");

		return sOut.toString().trim();
	}

	/**
	 * Returns null for null input, and returns the trimmed text unchanged when it has no hyphen.
	 * Runs of hyphens collapse first, so "a--b" becomes "a-b".
	 */
	static String hyphenHandler(String searchText) {
		if (searchText == null)
			return (searchText);

		searchText = searchText.trim();

		if (searchText.length() < 1) {
			return (searchText);
		}

		if (!searchText.contains("-")) {
			return (searchText);
		}

		// Collapse two or more consecutive dashes into one.
		searchText = searchText.replaceAll("-{2,}", "-");

		StringBuilder sb = new StringBuilder();
		String tokens[] = searchText.trim().split("\\s");
		List<String> tokensList = Arrays.asList(tokens);
		logger.info("tokens = " + tokensList);
		for (Iterator<String> tokensIter = tokensList.iterator(); tokensIter
				.hasNext();) {
			String token = tokensIter.next();
			// Every hyphen in a facetmediatype token is escaped with a backslash. When the value
			// opens a parenthesis, the following tokens up to the one containing ")" are also
			// escaped and kept.
			if (token.startsWith("facetmediatype:")) {
				if (token.contains("(")) {
					while (!token.contains(")") && tokensIter.hasNext()) {
						if (token.contains("-")) {
							token = token.replaceAll("-", "\\\\-");
						}
						sb.append(token + " ");
						token = tokensIter.next();
					}
				}
                token = token.replaceAll("-", "\\\\-");
                sb.append(token);
            } else {
				if (!token.contains("-")) {
					sb.append(token);
				} else {
					// Tokens made only of hyphens are dropped. A leading hyphen is kept as the
					// exclusion prefix.
					if (token.matches("[- ]*"))
						continue;
					if (token.startsWith("-")) {
						token = token.substring(1);
						sb.append("-");
					}
					// A token loses its hyphens if, once hyphens are removed, it starts with an
					// optional "field:" and "(" followed by at least nine digits. For example,
					// "0-306-40615-2" becomes "0306406152", while "e-mail" stays as is.
					if (token.replace("-", "").matches(
							"^([a-zA-Z]*:)?\\(?[0-9]{9,}.*")) {
						sb.append(token.replace("-", ""));
					} else {
						// not starting with 9* numeric char, append as is
						sb.append(token);
					}
				}
			}
			sb.append(" ");
		}
		return sb.toString().trim();
	}

	/**
	 * Without a Suite2Lookup the default is returned uncached, so a lookup set later still takes
	 * effect. Once read from the lookup, the value is kept for the process.
	 */
	private static Boolean isEstonianSort() {
		if (m_bEstonianSort == null) {
			if (m_suite2Lookup == null) {
				return BehaviorKeyConstant.ESTONIAN_SORT.getBooleanValue();
			}
			m_bEstonianSort = m_suite2Lookup.getBehaviorBoolean(
					BehaviorKeyConstant.ESTONIAN_SORT, "def");
		}
		return m_bEstonianSort;
	}

	private static Boolean isInterfileVW() {
		if (m_bInterfileVW == null) {
			if (m_suite2Lookup == null) {
				return BehaviorKeyConstant.INTERFILE_V_W.getBooleanValue();
			}
			m_bInterfileVW = m_suite2Lookup.getBehaviorBoolean(
					BehaviorKeyConstant.INTERFILE_V_W, "def");
		}
		return m_bInterfileVW;
	}

	private static Boolean isRemoveArabicPrefix() {
		if (m_bRemoveArabicPrefix == null) {
			if (m_suite2Lookup == null) {
				return BehaviorKeyConstant.REMOVE_ARABIC_PREFIX
						.getBooleanValue();
			}
			m_bRemoveArabicPrefix = m_suite2Lookup.getBehaviorBoolean(
					BehaviorKeyConstant.REMOVE_ARABIC_PREFIX, "def");
		}
		return m_bRemoveArabicPrefix;
	}

	private static Boolean isStandArabicAaskp() {
		if (m_bStandArabicAaskp == null) {
			if (m_suite2Lookup == null) {
				return BehaviorKeyConstant.STAND_ARABIC_AASKP.getBooleanValue();
			}
			m_bStandArabicAaskp = m_suite2Lookup.getBehaviorBoolean(
					BehaviorKeyConstant.STAND_ARABIC_AASKP, "def");
		}

		return m_bStandArabicAaskp;
	}

	/**
	 * Separates short Italian elided prefixes from the following word by
	 * replacing the apostrophe with a space.
	 * 
	 * @param sIn
	 *            the query string
	 * @return the query string with the prefixes separated
	 */
	private static String removeItalianPrefix(String sIn) {
		// Unlike the is* getters, this caches the default even when no Suite2Lookup is set.
		if (m_bRemoveItalianPrefix == null) {
			if (m_suite2Lookup == null) {
				m_bRemoveItalianPrefix = BehaviorKeyConstant.REMOVE_ITALIAN_PREFIX
						.getBooleanValue();
			} else {
				m_bRemoveItalianPrefix = m_suite2Lookup.getBehaviorBoolean(
						BehaviorKeyConstant.REMOVE_ITALIAN_PREFIX, "def");
			}
		}
		if (m_bRemoveItalianPrefix) {
			Matcher m = m_pItalPrePat.matcher(sIn);
			// setCharAt keeps the string length, so later match offsets stay valid. For example,
			// "dell'arte" becomes "dell arte".
			if (m.find()) {
				StringBuilder sb = new StringBuilder(sIn);
				do {
					// must be followed by a non space character
					if (mItalPreCollection.contains(m.group(1))) {
						// replace apostrophe with space
						sb.setCharAt(m.end(1), ' ');
					}
				} while (m.find());
				return sb.toString();
			}
		}
		return sIn;
	}

	/**
	 * @return the replacement string for ampersands that appear as elements of
	 *         the users search query.
	 */
	private static String getAmpersandSub() {
		// The value is cached on first use, including the default read when no Suite2Lookup is
		// set. The space padding makes "A&B" split into separate tokens.
		if (m_sAmpersandSub == null) {
			if (m_suite2Lookup == null) {
				m_sAmpersandSub = BehaviorKeyConstant.AMPERSAND_SUB
						.getStringValue();
			} else {
				m_sAmpersandSub = m_suite2Lookup.getBehaviorString(
						BehaviorKeyConstant.AMPERSAND_SUB, "def");
			}
			// surround the substitute with spaces
			m_sAmpersandSub = " " + m_sAmpersandSub + " ";
		}
		return m_sAmpersandSub;
	}
}
