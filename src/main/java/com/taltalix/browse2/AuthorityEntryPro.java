/*
 * Builds a browse-list entry for an authority record. loadAllFields sorts the name/value pairs of
 * a phrase-index hit into heading, see-from and see-also text and their MARC tags. It then uses
 * the MARC tag of the index field to choose which text becomes the title and which cross-reference
 * line goes into the authority entry. findAuthType maps a field-group tag, or the suffix of a
 * heading_ key, to an authority field name through a comma-separated copy-tag setting that is
 * cached in a static array. formatTitleSortString and getBrowsePrintData read the state that
 * loadAllFields leaves behind, so they give full results only after it has run.
 */
package com.taltalix.browse2;

import com.taltalix.EOFactory;
import com.taltalix.ResourceModel;
import com.taltalix.computil;
import com.taltalix.fixflds;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.Field;
import com.taltalix.varflds;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class AuthorityEntryPro extends indexentryPro {

	/*
	 * 
	 * LOGGER
	 */

	private static Logger logger = Logger.getLogger(AuthorityEntryPro.class);

	/*
	 * CONSTANTS
	 */

	public static final String UNKNOWN_AUTHORITY = "Authority"; //$NON-NLS-1$
	/**
	 * findAuthType strips this prefix from keys such as "heading_a", leaving the group tag "a".
	 */
	public static final String HEADING_PREFIX = "heading_"; //$NON-NLS-1$

	/*
	 * PRIVATE MEMBER VARIABLES
	 */

	private String m_sHeading;
	private String m_sAuthType;
	private String m_sSeeFrom;
	private String m_sSeeAlso;
	private String m_sHeadingMARC;
	private String m_sSeeFromMARC;
	private String m_sSeeAlsoMARC;
	private String m_sMARCTag;
	/**
	 * Read once when the class loads; it is compared with UNIMARC to choose whether 2xx or 1xx
	 * tags count as the main heading.
	 */
	private static int aMARCType = fixflds.getDivision("111"); //$NON-NLS-1$

	/*
	 * Handle UniMarc if it's set as the new division
	 */
	private static String[] m_authCopy;
	private static final int UNIMARC = 255;
	/**
	 * matches() must cover the whole tag, so "1.." accepts three-character tags such as "100" or
	 * "151" but not "1000".
	 */
	private static final Pattern AUTHP_PAT = Pattern.compile("1.."); //$NON-NLS-1$
	private static final Pattern AUTHP_PAT_UNIMARC = Pattern.compile("2.."); //$NON-NLS-1$

	/*
	 * PUBLIC INTIALIZERS
	 */

	public AuthorityEntryPro(PhraseIndexEntry phraseEntry, VarFieldData sField,
			Citation citation, boolean useBrief) {
		super(phraseEntry, sField, citation, false, useBrief);
		// Leaves getAuthType non-null right after construction, while keeping any value already
		// set during the superclass constructor; loadAllFields later replaces it when a heading
		// key arrives.
		if (m_sAuthType == null) {
			m_sAuthType = UNKNOWN_AUTHORITY; //$NON-NLS-1$
		}
	}

	/*
	 * 
	 * METHODS FROM indexentryPro Class
	 */

	@Override
	public void loadAllFields(Map<String, String> hFields, Collection<Field> fields) {

		// May be null; both the auth-type lookup and the display branch chosen below depend on
		// whether it is present.
		PhraseIndexEntry entry = getPhraseEntry();
		for (Map.Entry<String, String> field : hFields.entrySet()) {
			String key = field.getKey();
			String value = field.getValue();
			// Any of these keys sets both the heading and the auth type, so when the map holds
			// several, the one iterated last wins; without an entry, the auth type comes from the
			// key suffix, for example "heading_t" gives "t".
			if (key.equals("heading_d") //$NON-NLS-1$
					|| key.equals("heading_a") //$NON-NLS-1$
					|| key.equals("heading_t") //$NON-NLS-1$
					|| key.equals("heading_j") //$NON-NLS-1$
					|| key.equals("heading")) { //$NON-NLS-1$
				setHeading(value);
				setAuthType(findAuthType(
						entry != null ? entry.getFieldGroupTag() : null, key));
			} else if (key.equals("seeFrom")) { //$NON-NLS-1$
				setSeeFrom(value);
			} else if (key.equals("seeAlso")) { //$NON-NLS-1$
				setSeeAlso(value);
			} else if (key.equals("heading_MARC")) { //$NON-NLS-1$
				setHeadingMARC(value);
			} else if (key.equals("seeFrom_MARC")) { //$NON-NLS-1$
				setSeeFromMARC(value);
			} else if (key.equals("seeAlso_MARC")) { //$NON-NLS-1$
				setSeeAlsoMARC(value);
			} else if (key.equals("equivHeading")) { //$NON-NLS-1$
				// equivalent headings are read from the fields collection below
			} else if (key.equals("is_suppressed")) { //$NON-NLS-1$
				// parseBoolean yields false for anything but "true" (any case), including null.
				setIsSuppressed(Boolean.parseBoolean(value));
			} else {
				// Keys not recognised above are passed to the superclass's general field store
				// unchanged.
				addField(key, value);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Loading auth " + hFields + " entry = " + entry); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (entry != null) {
			VarFieldData indexfield = getIndexField();
			String marTag = indexfield.getMarcTag();

			// Each pattern must match the entire tag: 4xx is a see-from reference, 5xx see-also,
			// 7xx a linking entry, and "010" only that exact tag; the heading pattern is tested
			// first.
			Pattern seeP = Pattern.compile("4.."); //$NON-NLS-1$
			Pattern seeAlsoP = Pattern.compile("5.."); //$NON-NLS-1$
			Pattern seeFromP = Pattern.compile("7.."); //$NON-NLS-1$
			Pattern seeARN = Pattern.compile("010"); //$NON-NLS-1$
			String sHeading = getHeading();

			Pattern authp_pat;
			if (aMARCType == UNIMARC)
				authp_pat = AUTHP_PAT_UNIMARC;
			else
				authp_pat = AUTHP_PAT;
			// Starts with the index field's own tag; each branch below except the "010" one
			// replaces it with the stored tag of the text it chose as title.
			setMARCTag(marTag);
			// For example tag "100" (or "200" when the division equals UNIMARC) means the hit is
			// the authorized heading itself.
			if (authp_pat.matcher(marTag).matches()) {
				setTitleField(sHeading);
				setMARCTag(getHeadingMARC());
				setAuthEntry(m_String.format("--> Authority Record", "")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (seeP.matcher(marTag).matches()) {
				String sSeeFrom = getSeeFrom();
				setTitleField(sSeeFrom);
				setMARCTag(getSeeFromMARC());
				setAuthEntry(m_String.format("--> See %0", sHeading)); //$NON-NLS-1$
			} else if (seeAlsoP.matcher(marTag).matches()) {
				String sSeeAlso = getSeeAlso();
				setTitleField(sSeeAlso);
				setMARCTag(getSeeAlsoMARC());
				setAuthEntry(m_String.format("--> See Also %0", sHeading)); //$NON-NLS-1$
			} else if (seeFromP.matcher(marTag).matches()) {
				setTitleField(sHeading);
				setMARCTag(getSeeAlsoMARC());
				StringBuilder sbEquivHeadings = new StringBuilder();
				for (Field field : fields) {
					if (field.getCode().equals("equivHeading")) { //$NON-NLS-1$
						if (sbEquivHeadings.length() > 0) {
							sbEquivHeadings.append("\n"); //$NON-NLS-1$
						}
						sbEquivHeadings.append(m_String.format(
								"See also Equivalent Heading --> %0", //$NON-NLS-1$
								field.getData()));
					}
				}
				setAuthEntry(sbEquivHeadings.toString());
			} else if (seeARN.matcher(marTag).matches()) {
				setAuthEntry(m_String.format("Authority Record")); //$NON-NLS-1$
			}
		} else {
			// Without a phrase entry the record is shown as its own heading.
			String sHeading = getHeading();
			setTitleField(sHeading);
			setMARCTag(getHeadingMARC());
			setAuthEntry(m_String.format("--> Authority Record", sHeading)); //$NON-NLS-1$
		}
		model = ResourceModel.createModel();
		// Marked loaded last, so the entry counts as loaded only once title, tag and entry line
		// are set.
		setLoaded();
	}

	public void setAuthType(String authType) {
		m_sAuthType = authType;
	}

	public String getAuthType() {
		return m_sAuthType;
	}

	public void setHeading(String heading) {
		m_sHeading = heading;
	}

	public String getHeading() {
		return m_sHeading;
	}

	public void setSeeFrom(String seeFrom) {
		m_sSeeFrom = seeFrom;
	}

	public String getSeeFrom() {
		return m_sSeeFrom;
	}

	public void setSeeAlso(String seeAlso) {
		m_sSeeAlso = seeAlso;
	}

	public String getSeeAlso() {
		return m_sSeeAlso;
	}

	public void setHeadingMARC(String marcTag) {
		m_sHeadingMARC = marcTag;
	}

	public String getHeadingMARC() {
		return m_sHeadingMARC;
	}

	public void setSeeFromMARC(String marcTag) {
		m_sSeeFromMARC = marcTag;
	}

	public String getSeeFromMARC() {
		return m_sSeeFromMARC;
	}

	public void setSeeAlsoMARC(String marcTag) {
		m_sSeeAlsoMARC = marcTag;
	}

	public String getSeeAlsoMARC() {
		return m_sSeeAlsoMARC;
	}

	public void setMARCTag(String marcTag) {
		m_sMARCTag = marcTag;
	}

	public String getMARCTag() {
		return m_sMARCTag;
	}

	@Override
	public Icon loadBookJacketIcon() {
		// not needed for auth records
		return null;
	}

	@Override
	public String formatTitleSortString() {

		// For languages that read right to left, use super
		if (!computil.getDefaultComponentOrientation().isLeftToRight()) {
			return super.formatTitleSortString();
		}

		// Only index tag "a" gets the combined form: subfield t of the index field, then " · " and
		// the title, for example "Poems" and "Smith, John" give "Poems · Smith, John"; with no
		// valid title, subfield t stands alone.
		PhraseIndexEntry phraseEntry = getPhraseEntry();
		String sTitleSortString = ""; //$NON-NLS-1$
		if (phraseEntry != null) {
			String sIndexTag = phraseEntry.getIndexTag();
			if (CompactFieldsRenderer.validString(sIndexTag) && ("a" //$NON-NLS-1$
					.equals(sIndexTag))) {
				VarFieldData vData = getIndexField();
				if (vData != null) {
					String sContent = vData.getContent();
					if (CompactFieldsRenderer.validString(sContent)) {
						sTitleSortString = VarFieldFormatter.getSubField(
								sContent, 't');
						if (CompactFieldsRenderer.validString(sTitleSortString)) {
							String sTitleField = getTitleField();
							if (CompactFieldsRenderer.validString(sTitleField)) {
								StringBuffer sb = new StringBuffer(
										sTitleSortString).append(" \u00b7 ") //$NON-NLS-1$
												.append(sTitleField);
								sTitleSortString = sb.toString();
							}
						}
					}
				}
			}
		}

		// If no valid combined string was built, the superclass's sort string is used instead.
		return CompactFieldsRenderer.validString(sTitleSortString) ? sTitleSortString
				: super.formatTitleSortString();
	}

	@Override
	public String getBrowsePrintData(int row, int column) {

		StringBuilder sCombinedFields = new StringBuilder();
		// Column 0 numbers rows from 1, so row 0 prints "1."; column 1 joins title and entry line
		// with a middle dot, adding the dot only when an entry line exists; column 3 prints the
		// public record key plus a space; every other column, including 2, is empty.
		if (column == 0) {
			return String.valueOf(row + 1) + "."; //$NON-NLS-1$
		} else if (column == 1) {
			if (getTitleField() != null) {
				sCombinedFields.append(getTitleField());
			}
			if (getAuthEntry() != null) {
				sCombinedFields.append(" \u00b7 "); //$NON-NLS-1$
				sCombinedFields.append(getAuthEntry());
			}
			return sCombinedFields.toString();
		} else if (column == 3) {
			return new RecordKey(getRecnum()).toPublicString() + " "; //$NON-NLS-1$
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/*
	 * PUBLIC STATIC METHOD
	 */
	public static String findAuthType(String groupTagString, String fieldKey) {
		// Without a group tag, fall back to the part of the key after the
		// heading prefix
		if (groupTagString == null) {
			// A key without the "heading_" prefix, such as plain "heading", gives the unknown
			// label when no group tag is available.
			if (fieldKey.startsWith(AuthorityEntryPro.HEADING_PREFIX)) {
				groupTagString = fieldKey
						.substring(AuthorityEntryPro.HEADING_PREFIX.length());
			} else {
				return AuthorityEntryPro.UNKNOWN_AUTHORITY;
			}
		}
		// Only the first character is matched, so a group tag "ab" is looked up as 'a'.
		char groupTag = groupTagString.charAt(0); // first character of group tag

		String oneXXFieldTag = null;

		// Read and split on first use only; later calls reuse the cached array, whose default
		// holds four entries.
		if (m_authCopy == null) {
			String sCopyTags = EOFactory.getEOString("auth_copy_tags", //$NON-NLS-1$
					"aabc,ddef,ttuv,jjkl"); //$NON-NLS-1$
			m_authCopy = sCopyTags.split(","); //$NON-NLS-1$
		}

		// In each entry the character at index 1 is the result and the characters from index 1
		// onward are the group tags it accepts; with the default, 'c' matches "aabc" giving "a"
		// and 'u' matches "ttuv" giving "t". Entries shorter than two characters are skipped and
		// the first match wins.
		for (int i = 0; i < m_authCopy.length; i++) {
			if (m_authCopy[i] == null || m_authCopy[i].length() < 2) {
				continue;
			}
			String fldGrpTags = m_authCopy[i].substring(1);
			if (fldGrpTags.indexOf(groupTag) >= 0) {
				oneXXFieldTag = String.valueOf(m_authCopy[i].charAt(1));
				break;
			}
		}
		// Finally, if we don't know what field code to use, try to
		// use the rest of the key (heading_XX)
		if (oneXXFieldTag == null
				&& fieldKey.startsWith(AuthorityEntryPro.HEADING_PREFIX)) {
			// When no entry matched, the heading_ suffix itself is used as the tag, for example
			// "heading_x" gives "x".
			oneXXFieldTag = fieldKey
					.substring(AuthorityEntryPro.HEADING_PREFIX.length());
		}
		if (oneXXFieldTag != null) {
			// The tag is turned into a display name for the authority record type.
			return varflds.getName(RecordType.AUTHORITY, oneXXFieldTag);
		} else {
			return AuthorityEntryPro.UNKNOWN_AUTHORITY;
		}
	}
}
