/*
 * Holds one field-editing operation: its type, how to match the existing field, the new values and
 * four match flags. It converts between three forms: a CTRL_A-delimited token string, a readable
 * summary and a fixed-width replacement string. The nested fldoptype supplies the operation
 * constants, each with a one-letter code that leads the token string and decides which fields the
 * summary shows. An object is built either from a fldoptype, which sets flag defaults, or by
 * parsing a token string, which turns empty tokens into placeholders. toProtoString turns those
 * placeholders back into empty tokens, writing fields in the order the parser reads them.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.util.iiitok;

/**
 * fldopmodel: public
 * A fldopmodel object represents a Field Editing FldOp line in R046.
 */

public class fldopmodel implements Cloneable {

    /**
     * Utility object to provide internationalized strings.
     */
    private final static milstring m_String = milstring.getInstance();

    /** Delimiter to marshall fields. */
    private final static String CTRL_A = "\001";

    /**
     * Constant to mean "any".  Represented by a dot (".") in R046.
     */
    public final static String ANY = ".";
    /**
     * Display form of ANY.
     */
    public final static String ANY_ALT = "<any>";
    /**
     * Constant to mean "no change".  Represented by an equals sign ("=") in R046.
     */
    public final static String NO_CHANGE = "=";
    /**
     * Display form of NO_CHANGE.
     */
    public final static String NO_CHANGE_ALT = "<no change>";
    /**
     * Constant to mean "auto-select".  Represented by an question mark ("?") in R046.
     */
    public final static String AUTO_SELECT = "?";
    /**
     * Display form of AUTO_SELECT.
     */
    public final static String AUTO_SELECT_ALT = "<auto-select>";
    /**
     * Constant to mean "blank".  Represented by a "b" in R046.
     */
    public final static String BLANK = "b";
    /**
     * Placeholder stored in m_sFormat when the format token is empty; toProtoString writes it back
     * as an empty token.
     */
    public final static String ALL = "<all>";
    private final static String ALL_DISP = "<all>";
    private final static String ANY_DISP = "<any>";
    private final static String NO_CHANGE_DISP = "<no change>";
    private final static String AUTO_SELECT_DISP = "<auto-select>";
    /**
     * Indicators equal to BLANK ("b") are shown as this single space in toString, so "b" and "1"
     * display as " 1".
     */
    private final static String BLANK_DISP = " ";
    /**
     * Prefix placed before the subfield code when the subfield is folded into the target or
     * replacement token, e.g. subfield "a" with target "xyz" becomes "|axyz".
     */
    private final static String SUBFLD_DELIM = "|";

    /**
     * fldoptype is a class whose static constants represent the fldoptypes
     * provided by the Field Editing program.
     *
     * These types can also be viewed as enumerations of the type of a fldopmodel
     * since they indicate how some of the data in the fldop will be used.
     */
    public final static class fldoptype {
        /**
         * Readable name, passed as a key to milstring.getString by toString.
         */
        private String m_sName;
        /**
         * Short label, also passed through milstring; DELETE and DELETE_SUB share the label
         * "Delete", so it alone does not tell them apart.
         */
        private String m_sShortName;
        /**
         * One-letter code written as the first token by toProtoString and read back by
         * CEnumtoType.
         */
        private String m_sCEnum;

        public final static fldoptype CHANGE =
        new fldoptype("Change Variable-length Field", "Change", "C");

        public final static fldoptype REPLACE_SUB =
        new fldoptype("Replace Subfield", "Replace", "L");

        public final static fldoptype DELETE =
        new fldoptype("Delete Variable-length Field", "Delete", "D");

        public final static fldoptype DELETE_SUB =
        new fldoptype("Delete Subfield", "Delete", "E");

        public final static fldoptype INSERT =
        new fldoptype("Insert Variable-length Field", "Insert", "I");

        public final static fldoptype SETFIX =
        new fldoptype("Change Fixed-length Field", "Fixed", "S");

        public final static fldoptype SPFLD =
        new fldoptype("Change Special Field", "Special", "P");

        public final static fldoptype DELETEDUPS =
        new fldoptype("Delete Duplicate Field", "Duplicate", "U");

        public final static fldoptype ADDBEGIN =
        new fldoptype("Add to Beginning of Variable-length Field", "AddBegin", "B");

        public final static fldoptype ADDEND =
        new fldoptype("Add to End of Variable-length Field", "AddEnd", "N");

        public final static fldoptype COPY =
        new fldoptype("Copy Variable-length Field", "Copy", "O");

        public final static fldoptype TOMARC =
        new fldoptype("Change non-MARC Field to MARC", "nonMarcToMarc", "M");

        public final static fldoptype TONONMARC =
        new fldoptype("Change MARC Field to non-MARC", "MarcTononMarc", "A");

        /**
         * The constructor is public, but the rest of fldopmodel compares types with ==, so a new
         * instance never matches a constant even if its code is the same.
         */
        public fldoptype(String name, String sname, String sCEnum) {
            m_sName = name;
            m_sShortName = sname;
            m_sCEnum = sCEnum;
        }

        /**
         * Maps a one-letter code back to its shared constant; sType must not be null because
         * equals is called on it.
         */
        public static fldoptype CEnumtoType(String sType) {
            if (sType.equals("C")) {
                return CHANGE;
            } else if (sType.equals("L")) {
                return REPLACE_SUB;
            } else if (sType.equals("D")) {
                return DELETE;
            } else if (sType.equals("E")) {
                return DELETE_SUB;
            } else if (sType.equals("I")) {
                return INSERT;
            } else if (sType.equals("S")) {
                return SETFIX;
            } else if (sType.equals("P")) {
                return SPFLD;
            } else if (sType.equals("U")) {
                return DELETEDUPS;
            } else if (sType.equals("B")) {
                return ADDBEGIN;
            } else if (sType.equals("N")) {
                return ADDEND;
            } else if (sType.equals("O")) {
                return COPY;
            } else if (sType.equals("M")) {
                return TOMARC;
            } else if (sType.equals("A")) {
                return TONONMARC;
            }

            // Any code not listed above, including "", falls back to CHANGE instead of failing.
            return CHANGE;
        }

        public String toString() {
            return m_String.getString(m_sName);
        }
        public String getShortName() {
            return m_String.getString(m_sShortName);
        }
        public String toCEnum() {
            return m_sCEnum;
        }
    };

    /**
     * Compared by identity everywhere, so it must hold one of the shared constants for the type
     * checks in the constructor, setUseMarc and toString to match.
     */
    private fldoptype m_Fldoptype;

    // Fields used for all types of operations
    private String m_sOldTag = "";
    /**
     * The old-side fields hold placeholders after parsing: ANY (".") for the tag and indicators
     * and ANY_ALT for the Mtag. Setters store values as given, with no placeholder substitution.
     */
    private String m_sOldMtag = "";
    private String m_sOldInd1 = "";
    private String m_sOldInd2 = "";
    private String m_sTarget = "";

    // Fields used for special field operations
    private String m_sRecType = "";
    private String m_sMarcTag = "";
    private String m_sFormat = "";
    // Offset of the special field entry.
    private String m_sSPOffset = "";
    // -1 means no value.
    private int m_iSPOffsetIndex = -1;

    /**
     * The new-side fields use NO_CHANGE ("=") for the tag and indicators and NO_CHANGE_ALT for the
     * Mtag when parsed from an empty token.
     */
    private String m_sNewTag = "";
    private String m_sNewMtag = "";
    private String m_sNewInd1 = "";
    private String m_sNewInd2 = "";
    /**
     * Not read by the parsing constructor; toProtoString folds it into the target and replacement
     * tokens instead.
     */
    private String m_sSubfld = "";
    private String m_sReplacement = "";
    /**
     * These four flags travel as the last token, one position each: c, s, f, w.
     */
    private boolean m_bMatchCase;
    private boolean m_bMatchWholeSubfield;
    private boolean m_bMatchWholeField;
    private boolean m_bUseDisplayed;
    private boolean m_bValidate;

    // Flag for the Insert type only.  (Not part of R046.)
    private boolean m_bUseMarc = false;
    // Flag for matching all instances of a field.  (Not part of R046.)
    private boolean m_bMatchAllFields;

    /**
     * fldopmodel public constructor.  Uses the fldoptype specified for setting
     * default values for the Use Displayed and Validate flags.
     */
    public fldopmodel(fldoptype myFldoptype) {

        // The type is stored first because the flag defaults below depend on it.
        m_Fldoptype = myFldoptype;

        // Use Displayed defaults to true for every type except INSERT, SPFLD and SETFIX.
        if (myFldoptype != fldoptype.INSERT
                && myFldoptype != fldoptype.SPFLD
                && myFldoptype != fldoptype.SETFIX) {
            m_bUseDisplayed = true;
        }

        // Validate defaults to true only for the special and fixed-field types; elsewhere it stays
        // false.
        if (myFldoptype == fldoptype.SPFLD
                || myFldoptype == fldoptype.SETFIX) {
            m_bValidate = true;
        }
    }

    public fldopmodel(String sFldop) {

        // The token order read here must match the order toProtoString writes, or fields shift
        // into the wrong members.
        iiitok st = new iiitok(sFldop, CTRL_A);

        m_Fldoptype = fldoptype.CEnumtoType(st.nextToken());
        m_sOldTag = st.nextToken();
        // Empty tokens become display placeholders, so a round trip through toProtoString turns
        // them back into empty tokens.
        if (m_sOldTag.equals("")) m_sOldTag = ANY;
        m_sOldMtag = st.nextToken();
        if (m_sOldMtag.equals("")) m_sOldMtag = ANY_ALT;
        m_sOldInd1 = st.nextToken();
        if (m_sOldInd1.equals("")) m_sOldInd1 = ANY;
        m_sOldInd2 = st.nextToken();
        if (m_sOldInd2.equals("")) m_sOldInd2 = ANY;
        // When toProtoString folded a subfield in, this token still starts with "|" and the
        // subfield code, and that whole text stays in m_sTarget.
        m_sTarget = st.nextToken();
        m_sRecType = st.nextToken();
        m_sMarcTag = st.nextToken();
        m_sFormat = st.nextToken();
        if (m_sFormat.equals("")) m_sFormat = ALL;
        m_sSPOffset = st.nextToken();
        m_sNewTag = st.nextToken();
        if (m_sNewTag.equals("")) m_sNewTag = NO_CHANGE;
        m_sNewMtag = st.nextToken();
        if (m_sNewMtag.equals("")) m_sNewMtag = NO_CHANGE_ALT;
        m_sNewInd1 = st.nextToken();
        if (m_sNewInd1.equals("")) m_sNewInd1 = NO_CHANGE;
        m_sNewInd2 = st.nextToken();
        if (m_sNewInd2.equals("")) m_sNewInd2 = NO_CHANGE;
        m_sReplacement = st.nextToken();

        String sFlags = st.nextToken();
        // The flags token needs at least four characters or charAt throws. Each position is tested
        // against one letter, so "c f " gives match-case and use-displayed only.
        m_bMatchCase = (sFlags.charAt(0) == 'c');
        m_bMatchWholeSubfield = (sFlags.charAt(1) == 's');
        m_bUseDisplayed = (sFlags.charAt(2) == 'f');
        m_bMatchWholeField = (sFlags.charAt(3) == 'w');
        // Validate is not part of the token string, so a parsed object always starts with it off
        // whatever its type; m_bUseMarc and m_bMatchAllFields keep their field defaults.
        m_bValidate = false;

        st = null;
    }


    // ////////////////////////////////////////////////////////////////
    // Getter-mutator methods
    // ////////////////////////////////////////////////////////////////

    public fldoptype getType() {
        return m_Fldoptype;
    }

    public String getOldTag() {
        return m_sOldTag;
    }

    public String getOldMtag() {
        return m_sOldMtag;
    }

    public String getOldInd1() {
        return m_sOldInd1;
    }

    public String getOldInd2() {
        return m_sOldInd2;
    }

    public String getTarget() {
        return m_sTarget;
    }

    public String getNewTag() {
        return m_sNewTag;
    }

    public String getNewMtag() {
        return m_sNewMtag;
    }

    public String getNewInd1() {
        return m_sNewInd1;
    }

    public String getNewInd2() {
        return m_sNewInd2;
    }

    public String getSubfld() {
        return m_sSubfld;
    }

    public String getReplacement() {
        return m_sReplacement;
    }

    public String getRecType() {
        return m_sRecType;
    }

    public String getMarcTag() {
        return m_sMarcTag;
    }

    public String getFormat() {
        return m_sFormat;
    }

    public String getSPOffset() {
        return m_sSPOffset;
    }

    public boolean isMatchCase() {
        return m_bMatchCase;
    }

    public boolean isMatchWholeSubfield() {
        return m_bMatchWholeSubfield;
    }

    public boolean isUseDisplayed() {
        return m_bUseDisplayed;
    }

    public boolean isValidate() {
        return m_bValidate;
    }

    public boolean isUseMarc() {
        return m_bUseMarc;
    }

    public boolean isMatchAllFields() {
        return m_bMatchAllFields;
    }
    public boolean isMatchWholeField() {
    	return m_bMatchWholeField;
    }

    // -------------------------------------------------------------
    // Mutators
    // -------------------------------------------------------------

    public void setOldTag(String value) {
        // String setters turn null into "" so the length and equals calls in toString and
        // toProtoString cannot meet a null.
        m_sOldTag = value;
        if (m_sOldTag == null) m_sOldTag = "";
    }


    public void setOldMtag(String value) {
        m_sOldMtag = value;
        if (value == null) m_sOldMtag = "";
    }


    public void setOldInd1(String value) {
        m_sOldInd1 = value;
        if (m_sOldInd1 == null) m_sOldInd1 = "";
    }


    public void setOldInd2(String value) {
        m_sOldInd2 = value;
        if (m_sOldInd2 == null) m_sOldInd2 = "";
    }


    public void setTarget(String value) {
        System.out.println("TARGET = " + value);
        m_sTarget = value;
        if (m_sTarget == null) m_sTarget = "";
    }


    public void setNewTag(String value) {
        m_sNewTag = value;
        if (m_sNewTag == null) m_sNewTag = "";
    }


    public void setNewMtag(String value) {
        m_sNewMtag = value;
        if (m_sNewMtag == null) m_sNewMtag = "";
    }


    public void setNewInd1(String value) {
        m_sNewInd1 = value;
        if (m_sNewInd1 == null) m_sNewInd1 = "";
    }


    public void setNewInd2(String value) {
        m_sNewInd2 = value;
        if (m_sNewInd2 == null) m_sNewInd2 = "";
    }


    public void setSubfld(String value) {
        m_sSubfld = value;
        if (m_sSubfld == null) m_sSubfld = "";
    }


    public void setReplacement(String value) {
        m_sReplacement = value;
        if (m_sReplacement == null) m_sReplacement = "";
    }


    public void setRecType(String value) {
        m_sRecType = value;
        if (m_sRecType == null) m_sRecType = "";
    }


    public void setMarcTag(String value) {
        m_sMarcTag = value;
        if (m_sMarcTag == null) m_sMarcTag = "";
    }


    public void setFormat(String value) {
        m_sFormat = value;
        if (m_sFormat == null) m_sFormat = "";
    }

    public void setSPOffset(String value) {
        m_sSPOffset = value;
        if (m_sSPOffset == null) m_sSPOffset = "";
    }

    public void setMatchCase(boolean value) {
        m_bMatchCase = value;
    }


    public void setMatchWholeSubfield(boolean value) {
        m_bMatchWholeSubfield = value;
    }


    public void setUseDisplayed(boolean value) {
        m_bUseDisplayed = value;
    }


    public void setValidate(boolean value) {
        m_bValidate = value;
    }


    public void setUseMarc(boolean value) {
        // Ignored for every type but INSERT, so m_bUseMarc stays false on other operations.
        if (m_Fldoptype == fldoptype.INSERT) {
            m_bUseMarc = value;
        }
    }


    public void setMatchAllFields(boolean value) {
        m_bMatchAllFields = value;
    }
    
    public void setMatchWholeField(boolean value) {
        this.m_bMatchWholeField = value;
    }

    // -------------------------------------------------------------------
    // toString()
    // -------------------------------------------------------------------

    /**
     * Returns a plain English description of the whole fldop
     */
    public String toString() {

        StringBuffer sReturnValue = new StringBuffer();

        // Special fields are summarised from the record type, MARC tag, format and offset, with a
        // label looked up from the spfld table.
        if (m_Fldoptype == fldoptype.SPFLD) {
        	
        	sReturnValue.append(m_sRecType)
        				.append("(")
        				.append(m_sMarcTag)
        				.append(")");
        	
        	sReturnValue.append((m_sFormat.equals(ALL))? ALL : m_sFormat);
        	
        	sReturnValue.append(" ");

        	spfld sf = spfld.getInstance();
        	RecordType rectype = RecordType.getRecordType(m_sRecType);
        	String ctrlTags = m_sFormat.equals(ALL)? "" : m_sFormat;
        	// An offset that is empty or not numeric stays -1 when passed to getEntry.
        	int offset = -1;
        	try {
        		offset = Integer.parseInt(m_sSPOffset);
        	} catch (NumberFormatException e)  {}

        	spfld.Entry e = sf.getEntry(rectype, 
        			m_sMarcTag,
        			ctrlTags,
        			offset);

        	// With no matching entry the label is skipped. Record type "X", tag "008", format ALL,
        	// empty target and replacement "a" give "X(008)<all>  <any>==>a", with two spaces.
        	if (e != null) {
        		sReturnValue.append(e.getLabel());
        	}
        	
        	sReturnValue.append(" ");
        	
        	sReturnValue.append((m_sTarget.length() > 0)? m_sTarget : ANY_DISP)
        				.append("==>")
        				.append(m_sReplacement);

        } else if (m_Fldoptype == fldoptype.SETFIX) {
            // Fixed-field summaries show the name fixflds gives for the old tag, then the target
            // with "." shown as "<any>".
            sReturnValue.append(fixflds.getName(m_sOldTag)).append(" ");
            sReturnValue.append(m_sTarget.equals(".") ? ANY_DISP : m_sTarget);
            sReturnValue.append(" ==> ").append(m_sReplacement);

        } else {

            // INSERT has no old field, so its summary starts with the new values.
            if (m_Fldoptype != fldoptype.INSERT) {
                sReturnValue.append(m_sOldTag);
                if (m_sOldMtag.length() > 0 && !m_sOldMtag.equals(ANY_ALT)) {
                    sReturnValue.append("(").append(m_sOldMtag).append(")");
                }

                // Old indicators are bracketed unless both are empty or both are ANY: "1" and "."
                // give "[1.]", while "." and "." show nothing.
                if ((m_sOldInd1.length() > 0 || m_sOldInd2.length() > 0)
                        && !(m_sOldInd1.equals(ANY) && m_sOldInd2.equals(ANY))) {
                    sReturnValue.append("[");
                    sReturnValue.append(m_sOldInd1.equals(BLANK) ? BLANK_DISP : m_sOldInd1);
                    sReturnValue.append(m_sOldInd2.equals(BLANK) ? BLANK_DISP : m_sOldInd2);
                    sReturnValue.append("]");
                }

                // A subfield of BLANK adds nothing; any other code adds "|" and the code, e.g.
                // "|a".
                if (m_sSubfld.length() > 0) {
                    sReturnValue.append(m_sSubfld.equals(BLANK)
                            ? ""
                            : SUBFLD_DELIM + m_sSubfld);
                }

                if (m_sTarget.length() > 0) sReturnValue.append(m_sTarget);

                // DELETE and DELETEDUPS have no new side, so no arrow is added.
                if (m_Fldoptype != fldoptype.DELETE &&
                        m_Fldoptype != fldoptype.DELETEDUPS) {
                    sReturnValue.append(" ==> ");
                }
            }

            if (m_sNewTag.length() > 0) sReturnValue.append(m_sNewTag);

            if (m_sNewMtag.length() > 0 && !m_sNewMtag.equals(NO_CHANGE_ALT)) {
                sReturnValue.append("(").append(m_sNewMtag).append(")");
            }

            // New indicators are bracketed when either one is set to something other than
            // NO_CHANGE; "=" and "4" give "[=4]".
            if ((m_sNewInd1.length() > 0 && !m_sNewInd1.equals(NO_CHANGE))
                    || (m_sNewInd2.length() > 0 && !m_sNewInd2.equals(NO_CHANGE))) {
                sReturnValue.append("[");
                sReturnValue.append(m_sNewInd1.equals(BLANK) ? BLANK_DISP : m_sNewInd1);
                sReturnValue.append(m_sNewInd2.equals(BLANK) ? BLANK_DISP : m_sNewInd2);
                sReturnValue.append("]");
            }

            if (m_sReplacement.length() > 0) {
                // A replacement equal to ANY_ALT is shown as nothing.
                sReturnValue.append(m_sReplacement.equals(ANY_ALT)
                        ? ""
                        : m_sReplacement);
            }

            // Flags become a suffix in c, s, f, w order, e.g. match case plus use displayed gives
            // "/cf".
            if (m_bMatchCase
                    || m_bMatchWholeSubfield
                    || m_bMatchWholeField
                    || m_bUseDisplayed) {
                sReturnValue.append("/").append(m_bMatchCase ? "c" : "").append(
                        m_bMatchWholeSubfield ? "s" : "").append(
                        m_bUseDisplayed ? "f" : "").append(m_bMatchWholeField? "w" : "");
            }
        }

        return sReturnValue.toString();
    }


    /**
     * toProtoString creates a marshalled String representing the fldop.
     */
    public String toProtoString() {
        // Writes the code, then the old tag, Mtag, indicators, target, record type, MARC tag,
        // format, offset, new tag, Mtag, indicators, replacement and flags, each after a CTRL_A.
        // That order is the one the parsing constructor reads.
        StringBuffer s = new StringBuffer(m_Fldoptype.toCEnum());

        // Placeholders are written as empty tokens, the reverse of the substitution in the parsing
        // constructor.
        s.append(CTRL_A + (m_sOldTag.equals(".") ? "" : m_sOldTag));
        s.append(CTRL_A + (m_sOldMtag.equals("<any>") ? "" : m_sOldMtag));
        s.append(CTRL_A + (m_sOldInd1.equals(".") ? "" : m_sOldInd1));
        s.append(CTRL_A + (m_sOldInd2.equals(".") ? "" : m_sOldInd2));
        // The subfield has no token of its own; it is prefixed to the target as "|" plus the code,
        // e.g. "|a" followed by the target.
        s.append(CTRL_A + (m_sSubfld.isEmpty()
        		? m_sTarget
        		: SUBFLD_DELIM + m_sSubfld + m_sTarget));
        // spfld fields:
        s.append(CTRL_A + m_sRecType);
        s.append(CTRL_A + m_sMarcTag);
        s.append(CTRL_A + (m_sFormat.equals(ALL)? "" : m_sFormat));
        s.append(CTRL_A + m_sSPOffset);
        s.append(CTRL_A + (m_sNewTag.equals("=") ? "" : m_sNewTag));
        s.append(CTRL_A + (m_sNewMtag.equals("<no change>") ? "" : m_sNewMtag));
        s.append(CTRL_A + (m_sNewInd1.equals("=") ? "" : m_sNewInd1));
        s.append(CTRL_A + (m_sNewInd2.equals("=") ? "" : m_sNewInd2));
        // The subfield prefix is added to the replacement only when both are non-empty; otherwise
        // the replacement is written as it is.
        s.append(CTRL_A + ((!m_sSubfld.isEmpty() && !m_sReplacement.isEmpty())
        		? SUBFLD_DELIM + m_sSubfld + m_sReplacement
        		: m_sReplacement));
        // Always exactly four characters, with a space for each flag that is off, so the parser's
        // charAt(0..3) never runs past the end; e.g. match whole field only gives "   w".
        s.append(CTRL_A + (m_bMatchCase ? "c" : " ")
                        + (m_bMatchWholeSubfield ? "s" : " ")
                        + (m_bUseDisplayed ? "f" : " ")
                        + (m_bMatchWholeField? "w" : " "));

        return s.toString();
    }


    public String toReplacementString() {

        StringBuffer sb = new StringBuffer();

        // Builds a fixed-width prefix: three characters of Mtag, then one per indicator, padded
        // with spaces when the length does not fit. The placeholder "<no change>" has length 11
        // and becomes three spaces, but "=" has length 1 and is copied as is.
        sb.append(m_sNewMtag.length() == 3 ? m_sNewMtag : "   ");
        sb.append(m_sNewInd1.length() == 1 ? m_sNewInd1 : " ");
        sb.append(m_sNewInd2.length() == 1 ? m_sNewInd2 : " ");
        sb.append(m_sReplacement);

        return sb.toString();
    }


    /**
     * clone() Overrides super.clone()
     */
    public Object clone() {

        fldopmodel fldopcopy = null;

        try {
            // A shallow copy: the fldoptype reference is shared, and the String and boolean fields
            // are copied, so setters on the copy do not touch the original.
            fldopcopy = (fldopmodel)super.clone();
        } catch (CloneNotSupportedException cns) {
            // Will not get here since this class implements Cloneable
            cns.printStackTrace();
        }

        // Returns null only if super.clone fails.
        return fldopcopy;
    }


    public static void main(String[] args) {

        fldopmodel fm = new fldopmodel(fldoptype.CHANGE);
    }

}
