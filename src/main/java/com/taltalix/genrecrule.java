/*
 * Holds the rules for one record field: its name, title, numeric data type, format, permitted
 * record operations, display and edit flags, toggle field references and an optional validity set.
 * Callers fill it through setters, two of which derive more state: setDataFormat sets flags from a
 * format prefix, and setValidString builds a Validity. The check methods hand off to that Validity
 * and permit everything when none was set. Fields whose editor object is "Security" get extra
 * checks based on the current user's authorization 311, the "own_circparams" flag and the port
 * location. typeChecking tests input against the data type and shows failures in a warning dialog.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;

import java.awt.Component;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class genrecrule {
	private String m_sName;
	private String m_sTitle;
	private int m_nDataType;
	private String m_sDataFormat;
	private boolean m_bInternationalize = false;
	private boolean m_bDollarSignIsNewline = false;
	private boolean m_bMultiEditorType = false;

	private genrecpanelrule m_gprPanelRule;

	private String m_sDefaultValue;

	private boolean m_bShowInWizard;

	// record operations permitted on this field
	private boolean m_bCanAppend = false;
	private boolean m_bCanAdd = false;
	private boolean m_bCanCopy = false;
	private boolean m_bCanDelete = false;
	private boolean m_bCanMove = false;
	private boolean m_bCanDeleteEqZero = false;
	private boolean m_bCanSearch = false;
	private int m_nArrayRange = 0;

	private boolean m_bCanCreate = true;
	private boolean m_bCanEdit = true;
	private boolean m_bDisplay = true;
	private boolean m_bIgnore = true;
	private int m_nDeleteRestriction;
	private char m_cForceCase;
	private String m_ValidityString;
	private Validity m_Validity;
	/**
	 * -1 means no length limit; typeChecking tests length only when another value was set.
	 */
	private int m_nByteSize = -1;
	/**
	 * Kept at 50 unless an 'a' data format supplies its own count.
	 */
	private int m_nMaxNumOfNewlines = 50;
	private String m_sEditorObject = "";
	private String m_sHideIfToggle;
	private String m_sShowIfToggle;
	private String m_sSuppressIfToggle;
	private boolean m_bIsToggle; // for genrec Toggles

	/**
	 * Used to look up the text of the messages that typeChecking reports.
	 */
	private static milstring m_String = milstring.getInstance();
	private static envvariables envvar = new envvariables();
	/**
	 * Read once when the class loads and shared by every rule; null or "0" counts as having no
	 * port location in getInitialValue.
	 */
	private static String m_sPortloca = new envvariables().getPortloca();

	public void setByteSize(int nSize) {
		m_nByteSize = nSize;
	}

	public void setName(String name) {
		m_sName = name;
	}

	public void setTitle(String name) {
		m_sTitle = name;
	}

	public void setDataType(int type) {
		m_nDataType = type;
		// The multi-editor flag is only ever set here and never cleared, so a later call with
		// another type leaves it true.
		if (m_nDataType == 77)
			m_bMultiEditorType = true;
	}

	/**
	 * A leading 'm' turns on internationalization and strips the marker, so "mX" is stored as "X".
	 * A leading 'a' turns on newline conversion and parses the rest as the newline limit, so "a20"
	 * gives 20, but the stored format keeps its 'a'. Neither flag is reset by a later call.
	 */
	synchronized public void setDataFormat(String format) {
		m_sDataFormat = format;
		if (m_sDataFormat != null && m_sDataFormat.length() != 0) {
			if (m_sDataFormat.charAt(0) == 'm') {
				m_bInternationalize = true;
				m_sDataFormat = format.substring(1, format.length());
			} else if (m_sDataFormat.charAt(0) == 'a') {
				m_bDollarSignIsNewline = true;
				// substring never returns null, so this test always passes; a bare "a" leaves an
				// empty string, for which parseInt throws NumberFormatException.
				if (m_sDataFormat.substring(1, format.length()) != null) {
					m_nMaxNumOfNewlines = Integer.parseInt(m_sDataFormat.substring(1, format.length()));
				}
			}
		}
	}

	public void setPanelRule(genrecpanelrule rule) {
		m_gprPanelRule = rule;
	}

	public void setCanAppend(boolean b) {
		m_bCanAppend = b;
	}

	public void setCanAdd(boolean b) {
		m_bCanAdd = b;
	}

	public void setCanCopy(boolean b) {
		m_bCanCopy = b;
	}

	public void setCanDelete(boolean b) {
		m_bCanDelete = b;
	}

	public void setCanMove(boolean b) {
		m_bCanMove = b;
	}

	public void setCanDeleteEqZero(boolean b) {
		m_bCanDeleteEqZero = b;
	}

	public void setCanSearch(boolean b) {
		m_bCanSearch = b;
	}

	public void setArrayRange(int range) {
		m_nArrayRange = range;
	}

	public void setCanCreate(boolean canCreate) {
		m_bCanCreate = canCreate;
	}

	public void setDefaultValue(String value) {
		m_sDefaultValue = value;
	}

	public void setShowInWizard(boolean show) {
		m_bShowInWizard = show;
	}

	public void setCanEdit(boolean editable) {
		m_bCanEdit = editable;
	}

	public void setEditorObject(String Editor) {
		m_sEditorObject = Editor;
	}

	// for genrec Toggles
	public void setIsToggle(boolean b) {
		m_bIsToggle = b;
	}

	public void setHideIfToggle(String toggleField) {
		m_sHideIfToggle = toggleField;
	}

	public void setShowIfToggle(String toggleField) {
		m_sShowIfToggle = toggleField;
	}

	public void setSuppressIfToggle(String toggleField) {
		m_sSuppressIfToggle = toggleField;
	}
	
	public void setDisplay(boolean display) {
		m_bDisplay = display;
	}

	public void setIgnore(boolean name) {
		m_bIgnore = name;
	}

	public void setDeleteRestriction(int deleteRestriction) {
		m_nDeleteRestriction = deleteRestriction;
	}

	public void setForceCase(char forceCase) {
		m_cForceCase = forceCase;
	}

	/**
	 * Builds the Validity at once, and its constructor reads getDataType(), so setDataType must
	 * come first for numeric types 73, 76 and 89. Otherwise the string is parsed as a character
	 * set. A null argument throws when the constructor calls length().
	 */
	public void setValidString(String validitySet) {
		m_ValidityString = validitySet;
		m_Validity = new Validity(m_ValidityString);
	}

	public boolean canAppend() {
		return m_bCanAppend;
	}

	public boolean canAdd() {
		return m_bCanAdd;
	}

	public boolean canCopy() {
		return m_bCanCopy;
	}

	public boolean canDelete() {
		return m_bCanDelete;
	}

	public boolean canMove() {
		return m_bCanMove;
	}

	public boolean canDeleteEqZero() {
		return m_bCanDeleteEqZero;
	}

	public boolean canSearch() {
		return m_bCanSearch;
	}

	public int getArrayRange() {
		return m_nArrayRange;
	}

	public int getByteSize() {
		return m_nByteSize;
	}

	public String getName() {
		return m_sName;
	}

	public String getTitle() {
		return m_sTitle;
	}

	public int getDataType() {
		return m_nDataType;
	}

	public String getDataFormat() {
		return m_sDataFormat;
	}

	public genrecpanelrule getPanelRule() {
		return m_gprPanelRule;
	}

	public boolean canCreate() {
		return m_bCanCreate;
	}

	public String getDefaultValue() {
		return m_sDefaultValue;
	}

	public boolean showInWizard() {
		return m_bShowInWizard;
	}

	public boolean canEdit() {
		return m_bCanEdit;
	}

	public String getEditorObject() {
		return m_sEditorObject;
	}

	// for genrec Toggles
	public boolean isToggle() {
		return m_bIsToggle;
	}

	public String getHideIfToggle() {
		return m_sHideIfToggle;
	}

	public String getShowIfToggle() {
		return m_sShowIfToggle;
	}

	public String getSuppressIfToggle() {
		return m_sSuppressIfToggle;
	}

	/**
	 * Only "Security" fields have an initial value. A user with authorization 311 gets "9998".
	 * Other users get the port location, or "9999" when the port location is null or "0". Every
	 * other editor gets null.
	 */
	public String getInitialValue() {
		if (getEditorObject().equals("Security")) {
			user uSer = user.getCurrentUser();
			if (uSer.hasAuthorization(311)) {
				return "9998";
			} else {
				if (m_sPortloca != null && !m_sPortloca.equals("0"))
					return m_sPortloca;
				else
					return "9999";
			}
		} else {
			return null;
		}
	}

	/**
	 * Only "Security" fields with a value other than "9999" are checked against the port location;
	 * every other case passes.
	 */
	public boolean passesSecurity(String locationCode, String securityValue) {
		if (this.getEditorObject().equals("Security") && !securityValue.equals("9999"))
			return milstdprotocol.checkLocationAgainstPortloca(locationCode, securityValue);
		else
			return true;
	}

	/**
	 * Editing is refused only when all three hold: the editor is "Security", "own_circparams" is
	 * on, and the user lacks authorization 311.
	 */
	public boolean allowFieldEditing() {
		if (getEditorObject().equals("Security")) {
			user uSer = user.getCurrentUser();
			if (EOFactory.getEOBoolean("own_circparams", false) && getEditorObject().equals("Security")
					&& !uSer.hasAuthorization(311)) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * First normalizes the token: null, non-numeric and non-positive values all become "9999", so
	 * "abc" and "-3" both end up allowed. The comparison with the port location is done on
	 * strings, so "012" does not match a port location of "12".
	 */
	public boolean allowRecordEditing(String tok) {
		if (getEditorObject().equals("Security")) {
			if (tok == null) {
				tok = "9999";
			} else {
				try {
					Integer.parseInt(tok);
				} catch (NumberFormatException nfe) {
					tok = "9999";
				}
			}
			if (Integer.parseInt(tok) <= 0)
				tok = "9999";

			user uSer = user.getCurrentUser();
			if (EOFactory.getEOBoolean("own_circparams", false) && getEditorObject().equals("Security")
					&& (!tok.equals("9999")) && (!uSer.hasAuthorization(311))
					&& (!tok.equals(m_sPortloca))) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * "Security" fields are hidden unless "own_circparams" is on, and "PagingPriority" fields
	 * unless "pickup_priority" is on. Only after both checks does the stored display flag decide.
	 */
	public boolean display() {
		if (getEditorObject().equals("Security") && !EOFactory.getEOBoolean("own_circparams", false)) {
			return false;
		} 
		
		if (getEditorObject().equals("PagingPriority") && !EOFactory.getEOBoolean("pickup_priority", false)) {
			return false;
		} 
		
		return m_bDisplay;
	}

	/**
	 * New records use the create permission and existing records the edit permission.
	 */
	public boolean canModify(boolean bIsNew) {
		return (bIsNew ? canCreate() : canEdit());
	}

	public boolean ignore() {
		return m_bIgnore;
	}

	public int getDeleteRestriction() {
		return m_nDeleteRestriction;
	}

	public char getForceCase() {
		return m_cForceCase;
	}

	public String getValidString() {
		return m_ValidityString;
	}

	/**
	 * Returns the Validity's own vector rather than a copy, so changes made by a caller alter this
	 * rule; with no validity it returns a fresh empty vector.
	 */
	public Vector getFixnumList() {
		if (m_Validity != null)
			return m_Validity.getFixnumList();
		else
			return new Vector();
	}

	public String getValiditySet() {
		if (m_Validity != null)
			return m_Validity.toString();
		else
			return "";
	}

	public int getMaxNumOfNewlines() {
		return m_nMaxNumOfNewlines;
	}

	public boolean negativeAllowed() {
		if (m_Validity == null)
			return true;
		else
			return m_Validity.negativeAllowed();
	}

	public boolean hasRegularExpression() {
		if (m_Validity == null)
			return false;
		else
			return m_Validity.hasRegularExpression();
	}

	/**
	 * Without a Validity this returns true. A Validity that has no pattern returns false instead.
	 */
	public boolean ValidateRegEx(String str) {
		if (m_Validity == null)
			return true;
		else
			return m_Validity.ValidateRegEx(str);
	}

	public boolean checkValidity(int sEnteredData) {
		if (m_Validity == null)
			return true;
		else
			return m_Validity.checkValidity(sEnteredData);
	}
	
	/**
	 * Without a Validity the value comes back unchanged; otherwise it may be clamped into the
	 * valid ranges.
	 */
	public int checkValiditySW(int sEnteredData) {
		if (m_Validity == null)
			return sEnteredData;
		else
			return m_Validity.checkValiditySW(sEnteredData);
	}

	public boolean checkValidity(String val) {
		if (m_Validity == null)
			return true;

		return m_Validity.checkValidity(val);
	}

	public boolean hasValidity() {
		if (m_Validity == null)
			return false;
		else
			return true;
	}

	public String removeInvalidCharacters(String str) {
		if (m_Validity == null)
			return str;
		else
			return m_Validity.removeInvalidCharacters(str);
	}

	public boolean shouldInternationalize() {
		return m_bInternationalize;
	}

	public boolean shouldConvertDollarSign() {
		return m_bDollarSignIsNewline;
	}

	public boolean isMultiEditorType() {
		return m_bMultiEditorType;
	}

	/**
	 * Types 73 and 76 must parse as int and long. Type 67 needs exactly one character, and types
	 * 83 and 84 need a length below the byte size. All other types pass. For example, with a byte
	 * size of 10, a 10-character value is rejected.
	 */
	public boolean typeChecking(String val, Component parent) {
		switch (m_nDataType) {
		case 73:
			try {
				Integer.parseInt(val);
				return true;
			} catch (Exception exc) {
				reportError(parent, m_String.getString("Must Enter a Integer value"));
				return false;
			}
		case 76:
			try {
				Long.parseLong(val);
				return true;
			} catch (Exception exc) {
				reportError(parent, m_String.getString("Must Enter a Long value"));
				return false;
			}
		case 67:
			if (val.length() > 1 || val.equals("")) {
				reportError(parent, m_String.getString("Must Enter Exactly one character"));
				return false;
			} else if (!checkValidity(val)) {
				// checkValidity returns false only when a Validity exists, so m_Validity is
				// non-null when this message is built.
				reportError(parent, m_String.getString("Valid codes are") + " " + m_Validity.toString());
				return false;
			} else
				return true;
		case 83:
		case 84:
			if (this.getByteSize() != -1 && val.length() >= this.getByteSize()) {
				reportError(parent, m_String.getString("Length must be less than ") + this.getByteSize());
				return false;
			} else if (!checkValidity(val)) {
				reportError(parent, m_String.getString("Valid codes are") + " " + m_Validity.toString());
				return false;
			} else
				return true;
		default:
			return true;
		}
	}

	protected void reportError(Component parent, String sMessage) {
		milmsgbox msgbox = new milmsgbox(milmsgbox.WARNING_DIALOG);

		msgbox.addMessage(sMessage);
		msgbox.showDialog(parent);
	}

	/**
	 * Joins the name, title and data type with spaces, leaving out a null name or title and a type
	 * of 0.
	 */
	public String toString() {
		String str = "";

		str = str + (m_sName == null ? "" : m_sName);
		str = str + (m_sTitle == null ? "" : " " + m_sTitle);
		str = str + (m_nDataType == 0 ? "" : " " + m_nDataType);
		return str;
	}

	private void p(String out) {
	}

	private final static boolean DEBUG = false;

	/**
	 * A validity string starting with this prefix is treated as a regular expression for the whole
	 * value.
	 */
	private static final String REGEX_TRIGGER = "@REGEX=";

	/**
	 * An inclusive head–tail pair kept as strings. Character checks compare only the first
	 * character of each, and numeric checks parse them with Integer.parseInt on each call.
	 */
	private class GenrecRange {
		String head, tail;

		public GenrecRange(char cHead, char cTail) {
			head = String.valueOf(cHead);
			tail = String.valueOf(cTail);
		}

		public GenrecRange(String sHead, String sTail) {
			head = sHead;
			tail = sTail;
		}

		public String getHead() {
			return head;
		}

		public String getTail() {
			return tail;
		}

		public String toString() {
			return head + "-" + tail;
		}

	}

	private class Validity {
		/**
		 * In the numeric form this holds plain String values mixed with GenrecRange objects. In
		 * the character form it holds only GenrecRange objects, which the character checks rely on
		 * when they cast each element.
		 */
		Vector vValidRanges = new Vector();
		Vector vFixnumList = new Vector();
		String sValidCharacters = null;
		/**
		 * Built only in the character form and when the pattern fails to compile; otherwise it
		 * stays null, and so does toString.
		 */
		String sDispString = null;
		boolean bNegativeAllowed = false;
		Pattern im_Pattern = null;

		private final static char DASH = '-';
		private final static char BACKSLASH = '\\';

		public Validity(String sValid) {
			StringBuffer buf = new StringBuffer();

			// Reads its parts by fixed offsets. Single-character record types run from index 17 to
			// the first colon. Single-character data types start 7 past the first colon and end at
			// the last colon. Comma-separated exceptions start 8 past the last colon and end at
			// the first ')'.
			if (sValid.length() > 7 && sValid.substring(0, 7).equalsIgnoreCase("@fixfld")) {
				int endRectypes = sValid.indexOf(":");
				int endTypes = sValid.lastIndexOf(":");
				int endExcept = sValid.indexOf(")");
				Vector rectypes = new Vector();
				Vector types = new Vector();
				for (int i = 17; i < endRectypes; i++) {
					rectypes.addElement(sValid.substring(i, i + 1));
				}
				for (int j = endRectypes + 7; j < endTypes; j++) {
					types.addElement(sValid.substring(j, j + 1));
				}
				String exceptionStr = sValid.substring(endTypes + 8, endExcept);
				String[] exceptions = exceptionStr.split(",");
				fixflds fixfld = fixflds.getInstance();
				StringBuffer rectypeFiltered = new StringBuffer();
				for (int k = 0; k < rectypes.size(); k++) {
					// The fixnum strings of all record types are joined with no separator added
					// and then split on commas.
					rectypeFiltered.append(fixfld.getFixnums((String) rectypes.elementAt(k)));
				}
				String fixnumsFilteredByRectype[] = rectypeFiltered.toString().split(",");
				for (int l = 0; l < fixnumsFilteredByRectype.length; l++) {
					String dataType = String.valueOf(fixflds.getType(fixnumsFilteredByRectype[l]));
					// A fixnum is kept only if its type character is listed, its division is
					// non-zero and it is not already in the list; the exceptions are removed
					// afterwards.
					if (types.contains(dataType) && fixflds.getDivision(fixnumsFilteredByRectype[l]) != 0
							&& !vFixnumList.contains(fixnumsFilteredByRectype[l])) {
						vFixnumList.addElement(fixnumsFilteredByRectype[l]);
					}
				}
				for (int p = 0; p < exceptions.length; p++) {
					vFixnumList.remove(exceptions[p]);
				}
			} else if (sValid.startsWith(REGEX_TRIGGER)) {
				String regex = sValid.substring (REGEX_TRIGGER.length());
				try {
					im_Pattern = Pattern.compile (regex);
				} catch (Exception e) {
					// If the pattern fails to compile, the whole string, prefix included, becomes
					// the set of allowed characters and there are no ranges.
					sValidCharacters = sValid;
					sDispString = createDispString ();
				}
			} else if (getDataType() == 73
					|| getDataType() == 76
					|| getDataType() == 89) {
				// numeric types: comma separated values or ranges
				String[] validArray = sValid.split(",");
				for (int i = 0; i < validArray.length; i++) {
					String element = validArray[i];
					// Each element is split at its first dash after a leading minus sign, so
					// "1,5-9" gives the single value "1" and the range 5-9, and "-5--1" gives the
					// range -5 to -1. Spaces are not trimmed, so " 5" makes parseInt throw.
					int dashPosition = element.indexOf('-', 1);
					if (dashPosition > -1) {
						String begin = element.substring(0, dashPosition);
						String end = element.substring(dashPosition + 1, element.length());
						vValidRanges.addElement(new GenrecRange(begin, end));
						if (Integer.parseInt(begin) < 0)
							bNegativeAllowed = true;
					} else {
						// Single values are kept as strings, so checkValidity(int) matches them
						// through String.valueOf; an entry such as "05" therefore never matches 5.
						// A value that is not an integer makes parseInt throw out of the
						// constructor.
						vValidRanges.addElement(element);
						if (Integer.parseInt(element) < 0)
							bNegativeAllowed = true;
					}
				}
			} else {
				for (int i = 0; i < sValid.length(); i++) {
					// An escape takes effect only when at least two characters follow the
					// backslash. Otherwise the backslash is dropped and the next character is read
					// normally. The backslash itself is never added.
					if (sValid.charAt(i) == BACKSLASH) {
						if (i < sValid.length() - 2) {
							i++;
							if (noDups(buf, sValid.charAt(i)))
								buf.append(sValid.charAt(i));
						}
					} else {
						// A character followed by a dash and one more character forms a range, so
						// "a-z0" gives the range a-z and the character '0'. A trailing dash, as in
						// "ab-", is kept as a plain character.
						if (i <= sValid.length() - 3 && sValid.charAt(i + 1) == DASH) {
							vValidRanges.add(new GenrecRange(sValid.charAt(i), sValid.charAt(i + 2)));
							i += 2;
						} else {
							if (noDups(buf, sValid.charAt(i)))
								buf.append(sValid.charAt(i));
						}
					}
				}
				sValidCharacters = buf.toString();
				sDispString = createDispString();
			}
		}

		/**
		 * Linear scan; keeps the character list free of repeats, while ranges are added without
		 * any such check.
		 */
		private boolean noDups(StringBuffer buf, char c) {
			boolean bNoDups = true;

			for (int j = 0; j < buf.length(); j++)
				if (buf.charAt(j) == c)
					bNoDups = false;

			return bNoDups;
		}

		/**
		 * Lists the characters, then the ranges, separated by ", " and ending with '.'. For
		 * example, characters "xy" with range a-z give "x, y, a-z.". With no characters and no
		 * ranges it gives "".
		 */
		private String createDispString() {
			StringBuffer buf = new StringBuffer(50);
			for (int i = 0; i < sValidCharacters.length(); i++) {
				buf.append(sValidCharacters.charAt(i));
				if (i >= sValidCharacters.length() - 1 && vValidRanges.size() <= 0) {
					buf.append('.');
				} else
					buf.append(", ");
			}

			for (int i = 0; i < vValidRanges.size(); i++) {
				GenrecRange range = (GenrecRange) vValidRanges.elementAt(i);
				buf.append(range.toString());
				if (i < vValidRanges.size() - 1)
					buf.append(", ");
				else
					buf.append('.');
			}

			return buf.toString();
		}

		public Vector getFixnumList() {
			return vFixnumList;
		}

		public boolean negativeAllowed() {
			return bNegativeAllowed;
		}

		public boolean hasRegularExpression() {
			return (im_Pattern!=null);
		}

		/**
		 * Exact single values are tried first, then each range inclusively. With "1,5-9", 7 is
		 * valid and 3 is not.
		 */
		public boolean checkValidity(int data) {
			if (vValidRanges.contains(String.valueOf(data))) {
				return true;
			} else {
				for (int j = 0; j < vValidRanges.size(); j++) {
					if (vValidRanges.elementAt(j) instanceof GenrecRange) {
						GenrecRange range = (GenrecRange) vValidRanges.elementAt(j);
						String head = range.getHead();
						String tail = range.getTail();

						if ((data >= Integer.parseInt(head)) && (data <= Integer.parseInt(tail))) {
							return true;
						}
					}
				}
				return false;
			}
		}
		
		/**
		 * Returns the value when there are no entries, when it equals a single value, when it lies
		 * in a range, or when there are no ranges at all. Otherwise it clamps to the lowest head
		 * and highest tail of all ranges, and single values are left out of that bound. With
		 * "1,5-9,20-30", 40 gives 30, 0 gives 5, and 12 comes back as 12.
		 */
		public int checkValiditySW(int data) {
			int min=0, max=0;
			boolean hasGenrecRange=false,firstTime=true;
			if (vValidRanges.isEmpty()) {
				return data;
			} else if (vValidRanges.contains(String.valueOf(data))) {
				return data;
			} else {
				for (int j = 0; j < vValidRanges.size(); j++) {
					if (vValidRanges.elementAt(j) instanceof GenrecRange) {
						hasGenrecRange=true;
						GenrecRange range = (GenrecRange) vValidRanges.elementAt(j);
						String head = range.getHead();
						String tail = range.getTail();
						if (firstTime) {
							min=Integer.parseInt(head);
							max=Integer.parseInt(tail);
							firstTime=false;
						}
						if (Integer.parseInt(head)<min)
							min=Integer.parseInt(head);
						
						if (Integer.parseInt(tail)>max)
							max=Integer.parseInt(tail);
		
						if ((data >= Integer.parseInt(head)) && (data <= Integer.parseInt(tail))) {
							return data;
						}
					}
				}
				if (!hasGenrecRange)
					return data;

				if (data > max) {
					return max;
				} else if (data < min) {
					return min;
				} else {
					return data;
				}
			}
		}
		public boolean ValidateRegEx(String str) {
			if (im_Pattern != null) {
				Matcher matcher = im_Pattern.matcher (str);
				// matches() requires the whole string to match the pattern, not just part of it.
				return matcher.matches ();
			}
			return false;
		}

		/**
		 * A compiled pattern decides alone. Otherwise every character must be in the allowed
		 * characters, fall in a range, or be a newline while dollar-sign conversion is on, so an
		 * empty string passes.
		 */
		public boolean checkValidity(String sEnteredData) {
			if (im_Pattern != null)
				return ValidateRegEx(sEnteredData);

			boolean found[] = new boolean[sEnteredData.length()];

			for (int i = 0; i < found.length; i++)
				found[i] = false;

			for (int i = 0; i < sEnteredData.length(); i++) {
				if (sValidCharacters.indexOf(sEnteredData.charAt(i)) != -1)
					found[i] = true;
				else if (shouldConvertDollarSign() && sEnteredData.charAt(i) == '\n') {
					found[i] = true;
				} else {
					for (int j = 0; j < vValidRanges.size(); j++) {
						GenrecRange range = (GenrecRange) vValidRanges.elementAt(j);
						if ((sEnteredData.charAt(i) >= range.getHead().charAt(0))
								&& (sEnteredData.charAt(i) <= range.getTail().charAt(0)))
							found[i] = true;
					}
				}
			}

			for (int i = 0; i < found.length; i++)
				if (found[i] == false)
					return false;

			return true;
		}

		/**
		 * Keeps only the characters that checkValidity(String) would accept, without consulting
		 * any pattern. For example, characters "ab" with range 0-9 turn "a1x" into "a1". With no
		 * characters and no ranges, as after a valid pattern, the input comes back unchanged.
		 */
		public String removeInvalidCharacters(String str) {
			if (vValidRanges.isEmpty() && (sValidCharacters == null || sValidCharacters.isEmpty()))
				return str;

			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < str.length(); i++) {
				if (sValidCharacters.indexOf(str.charAt(i)) != -1)
					buf.append(str.charAt(i));
				else if (shouldConvertDollarSign() && str.charAt(i) == '\n') {
					buf.append(str.charAt(i));
				} else {
					for (int j = 0; j < vValidRanges.size(); j++) {
						GenrecRange range = (GenrecRange) vValidRanges.elementAt(j);
						if ((str.charAt(i) >= range.getHead().charAt(0))
								&& (str.charAt(i) <= range.getTail().charAt(0))) {
							buf.append(str.charAt(i));
							// Stops at the first matching range, so a character covered by
							// overlapping ranges is added only once.
							break;
						}
					}
				}
			}

			return buf.toString();
		}

		/**
		 * typeChecking puts this text into its "Valid codes are" messages.
		 */
		public String toString() {
			return sDispString;
		}
	}

}
