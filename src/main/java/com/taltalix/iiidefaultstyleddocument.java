package com.taltalix;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.GapContent;
import javax.swing.text.StyleContext;

/**
 * iii-customized document class for handling character inputs.
 *
 * It supports:
 * <ul>
 * <li>Pass thru characters
 * <li>Exclusion keys which will be rejected
 * <li>Acceptance keys which are the only characters allowed
 * <li>Maximum number of characters to be inputted
 *
 */

public class iiidefaultstyleddocument extends DefaultStyledDocument {
    /**
     * A constant that indicates no limit to the number of characters.
     * @see #setMaxLength
     */
    public static final int UNLIMITED_LENGTH = -1;

    /** The maximum length of the document contents. */
    private int m_nMaxLength = UNLIMITED_LENGTH;

    /** Mode of insertion of characters */
    private boolean m_bIsInsertMode = true;

    /** Flag indicating that only numeric data is allowed. */
    private boolean m_bIsNumericInputOnlyMode = false;

    /** Pass thru characters */
    private HashMap m_hmPassChars;

    /** Case sensitive input flag */
    private boolean m_bCaseSensitive = true;

    /** Validates text input */
    private filter m_Filter = null;

    /** Excluding keys */
    private String m_sExcludeKeys;

    /** Accepting keys */
    private String m_sAcceptKeys;

    /** Flag indicating that key exclusion is enabled. */
    private boolean m_bKeyExclude = false;

    /** Flag indicating that accept keys exist. */
    private boolean m_bHasAcceptKeys = false;


    /**
     * Constructor
     * Creates an object with Insert Mode and unlimited text otherwise.
     */
    public iiidefaultstyleddocument() {
        this(true, UNLIMITED_LENGTH);
    }

    /**
     * Constructor
     * Used for creating the DefaultStyledDocument with a different content and style context.
     * <ul>
     * <li>Content - buffer holding the content
     * <li>StyleContext - maintains the style attributes
     * </ul>
     * @param styleContext  a StyleContext object.
     */
    public iiidefaultstyleddocument(StyleContext styleContext) {
        // This constructor leaves insert mode on and the length unlimited through the field
        // defaults.
        super(new GapContent(), styleContext);
    }

    /**
     * Constructor
     * Creates the object with unlimited number of characters allowed.
     * @param bIsInsertMode     TRUE if characters are to be inserted, FALSE otherwise.
     */
    public iiidefaultstyleddocument(boolean bIsInsertMode) {
        this(bIsInsertMode, UNLIMITED_LENGTH);
    }

    /**
     * Constructor
     * Creates the DefaultStyledDocument with a different content and style context.
     * @param bIsInsertMode     TRUE if characters are to be inserted, FALSE otherwise.
     * @param nMaxLength        maximum number of characters allowed.
     */
    public iiidefaultstyleddocument(boolean bIsInsertMode, int nMaxLength) {
        super(new GapContent(), new StyleContext());
        setInsertMode(bIsInsertMode);
        setMaxLength(nMaxLength);
    }

    /**
     * Stores the insert mode to the document object.
     *
     * @param bIsInsertMode     TRUE - Insert mode, FALSE - overwrite mode.
     */
    public void setInsertMode(boolean bIsInsertMode) {
        m_bIsInsertMode = bIsInsertMode;
    }

    /**
     * Retrieves the insert mode.
     *
     * @return boolean The insert mode, TRUE if insert mode, FALSE if overwrite mode.
     */
    public boolean getInsertMode() {
        return m_bIsInsertMode;
    }

    /**
     * Sets the document to accept only valid numeric data (0-9).
     *
     * @param bNumericInputOnlyMode    TRUE if only numeric data can be accepted,
     *                                               FALSE if alphanumeric data is allowed.
     */
    public void setNumericInputOnlyMode(boolean bNumericInputOnlyMode) {
        m_bIsNumericInputOnlyMode = bNumericInputOnlyMode;
    }

    /**
     * Retrieves the status of the numeric input flag.
     *
     * @return boolean TRUE if only numeric data can be accepted, FALSE if alphanumeric data
     *                        is allowed.
     */
    public boolean isNumericInputOnlyMode() {
        return m_bIsNumericInputOnlyMode;
    }

    /**
     * Retrieves the status of the validity of the data entered into an attribute,
     * when numeric input only mode is set.
     *
     * @param sData     the data to be validated.
     *
     * @return boolean TRUE - if the data entered is only numeric and valid, FALSE otherwise.
     *
     */
    public boolean isValidNumericData(String sData) {
    	boolean bIsValid = true;
        // Null or empty data is never valid numeric data.
        if  (sData == null || sData.length() == 0) {
        	bIsValid = false;
        	return bIsValid;
        }
        char[] source = sData.toCharArray();
        int nLength = source.length;

        for (int i = 0; i < nLength; i++) {
            // Each character must be a digit or a pass-through character, and one other character
            // rejects the whole string. Character.isDigit also accepts non-ASCII Unicode digits.
            if (!Character.isDigit(source[i])) {
                if ( !isPassChar(source[i]))
                {
                	bIsValid = false;
                    break;
                }
            }
        }

        return bIsValid;
    }

    /**
     * Verifies if the inputted data conforms to the accepted or excluded keys.
     * @param sData             data to be checked.
     * @return boolean       TRUE if the data is acceptable, FALSE otherwise.
     */
    public boolean isValidKeyInput(String sData) {
    	boolean bIsValid = true;
        // Null or empty input is invalid, so insertString drops an empty string in every mode.
        if  (sData == null || sData.length() == 0) {
        	bIsValid = false;
        	return bIsValid;
        }
        char[] source = sData.toCharArray();
        int nLength = source.length;

        for (int i = 0; i < nLength; i++) {
            // if we are supposed to exclude keys and its excluded, then we ignore
            if (m_bKeyExclude && isExcludeKey(source[i])) {
            	bIsValid = false;
                break;
            }

            // if we're supposed to be only accepting certain keys, then we compare
            if (m_bHasAcceptKeys) {
                if (!isAcceptKey(source[i])) {
                	bIsValid = false;
                    break;
                }
            }
        }

        return bIsValid;
    }

    /**
     * Add a pass through character.
     * @param c  the pass through character as an ASCII value
     */
    public void setPassChar(char c) {
        // The map is created on first use and serves as a set: only keys matter, and values are
        // null.
        if (null == m_hmPassChars) {
            m_hmPassChars = new HashMap();
        }

        m_hmPassChars.put(new Character(c), null);
    }

    /**
     * Determines if the character passed is part of the pass through characters.
     * @param c The character as an ASCII value.
     * @return <b>true</b> if c is a pass thru character <b>false</b> otherwise.
     */
    public boolean isPassChar(char c) {
        boolean bIsPassChar = false;
        if (null != m_hmPassChars) {
            if (m_hmPassChars.containsKey(new Character(c))) {
                bIsPassChar = true;
            }
        }

        return bIsPassChar;
    }

    /**
     * Sets the maximum length.
     * @param nMaxLength    the maximum length.
     */
    public void setMaxLength(int nMaxLength) {
        m_nMaxLength = nMaxLength;
    }

    /**
     *  Returns the maximum length.
     *  @return     maximum length.
     */
    public int getMaxLength() {
        return m_nMaxLength;
    }

    /**
     * Returns <b>true</b> if the length is not longer than the
     * max length.
     */
    private boolean isValidLength(int nLength) {
        // -1 means no limit; otherwise the limit is inclusive. With max 5, a length of 5 passes
        // and 6 fails, and a max of 0 allows only empty text.
        if (getMaxLength() == UNLIMITED_LENGTH || nLength <= getMaxLength()) {
            return true;
        }

        return false;
    }

    /**
     * Determines if the character is a valid acceptance character.
     * @param cKeyChar      a character.
     * @return <b>true</b> if the character is a valid acceptance key <b>false</b> otherwise.
     */
    private boolean isAcceptKey(char cKeyChar) {
    	boolean bIsValid = false;
        // see if its what we expected
        StringCharacterIterator sci = new StringCharacterIterator(m_sAcceptKeys);
        // Linear scan of the accept string; duplicate characters in it are harmless.
        for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
            if (c == cKeyChar) {
            	bIsValid = true;
                break;
            }
        }

        return bIsValid;
    }

    /**
     * Determines if the character is one that we exclude.
     * @param cKeyChar      a character.
     * @return <b>true</b> if the character is excludable <b>false</b> otherwise.
     */
    private boolean isExcludeKey(char cKeyChar) {
    	boolean bIsValid = false;
        // see if its an excluded key
    	StringCharacterIterator sci = new StringCharacterIterator(m_sExcludeKeys);
        for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
            if (c == cKeyChar) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the accept key(s).
     *
     * @param sKeys     a list of keys.
     */
    public void setAcceptKeys(String sKeys) {
        m_sAcceptKeys = sKeys;
        // A null or empty string turns accept-key checking off, so this test then accepts every
        // character.
        m_bHasAcceptKeys = m_sAcceptKeys != null && m_sAcceptKeys.length() > 0;
    }

    /**
     * Adds a key(s) to the accept key(s).
     *
     * @param sKeys     a list of keys.
     */
    public void addAcceptKey(String sKeys) {
        // setAcceptKeys also updates the accept flag for the combined keys
        setAcceptKeys(m_sAcceptKeys == null ? sKeys : m_sAcceptKeys + sKeys);
    }

    /**
     * Sets the exclude key(s).
     *
     * @param sKeys     a list of keys.
     */
    public void setExcludeKeys(String sKeys) {
        m_sExcludeKeys = sKeys;
        // Exclusion is switched on for any string. An empty string excludes nothing, because no
        // character matches it.
        m_bKeyExclude = true;
    }

    /**
     * Disables the processing of exclude keys so that all characters would be
     * accepted.
     */
    public void disableExcludeKeys() {
        m_bKeyExclude = false;
    }

    /**
     * Sets the case sensitive flag. When disabled, inserted text is converted
     * to lower case.
     *
     * @param bCaseSensitive    TRUE to enable or FALSE to disable
     */
    public void setCaseSensitive(boolean bCaseSensitive) {
        m_bCaseSensitive = bCaseSensitive;
    }

    /**
     * Retrieves the case sensitivity flag.
     *
     * @return boolean  TRUE if case sensitivity is enabled and FALSE otherwise
     */
    public boolean isCaseSensitive() {
        return m_bCaseSensitive;
    }

    /**
     * Sets the filter for handling the validity of a text input.
     * @param Filter    a filter object.
     */
    public void setFilter(filter Filter) {
        m_Filter = Filter;
    }

    /**
     * Retrieves the filter object being used for validating text inputs.
     * @return filter   a filter object.
     */
    public filter getFilter() {
        return m_Filter;
    }

    /**
     * Determines if the string passes the filter cirteria.
     * @param sString   the data to be validated.
     * @return <b>true</b> if the string passes validation<b>false</b> otherwise.
     */
    public boolean isValidStr(String sString) {
        // With no filter set, every string passes.
        if (null == m_Filter) {
            return true;
        }

        return m_Filter.isValid(sString);
    }

    /**
     * Inserts some content into the document.
     *
     * @param offSet    the starting offset &gt;= 0.
     * @param sText     the string to insert.
     * @param attrs     the attributes to associate with the inserted content. This
     *                  may be null if there are no attributes.
     */
    public void insertString(int offSet, String sText, AttributeSet attrs) throws BadLocationException {
    	// clip max string
    	int nCurrentLen = getLength();
    	// Clips text that would run past the limit. For example, with max 10, length 8 and "abcd"
    	// inserted, only "ab" is kept. With UNLIMITED_LENGTH (-1) the first test is never true.
    	// When the document is already at or past the limit nothing is clipped, and isValidLength
    	// below rejects the insert.
    	if ((nCurrentLen <getMaxLength())&&((sText.length() + nCurrentLen) > getMaxLength()))  {
    		sText = sText.substring(0, getMaxLength() - nCurrentLen );
    	}
        // Lower-casing happens before the key checks, so accept and exclude keys are compared
        // against the lower-case text.
        if (!m_bCaseSensitive) {
            sText = sText.toLowerCase();
        }

        if (isNumericInputOnlyMode()) {
            if (!isValidNumericData(sText)) {
                return;
            }
        }
        if (!isValidKeyInput(sText)) {
            return;
        }

        // The result is built on a copy first. That way the filter and length checks see the full
        // new text, and a rejected insert leaves the document untouched.
        StringBuffer tempString = new StringBuffer();
        String sCurrent = getText(0, nCurrentLen);
        tempString.insert(0, sCurrent);
        if (!getInsertMode()) {
            // Overwrite replaces at most as many characters as are typed, and never past the end.
            // For example, with text "hello", offset 3 and "xyz" typed, 2 characters are deleted,
            // giving "helxyz".
            int deleteLen = nCurrentLen - offSet;

            if (deleteLen > sText.length()) {
                deleteLen = sText.length();
            }

            tempString.delete(offSet, offSet + deleteLen);
        }

        // In the web skin an out-of-range offset is swallowed here. The preview then lacks the new
        // text, and the checks below run on the unchanged text.
        if (AppContext.isWebSkin()) {
            try {
                tempString.insert(offSet, sText);
            } catch (StringIndexOutOfBoundsException e) {
                // offset out of range; skip the insert into the preview
            }
        } else {
            tempString.insert(offSet, sText);
        }

        String newString = tempString.toString();
        if (!isValidStr(newString)) {
            return;
        }

        if ((null != newString) && (!isValidLength(newString.length()))) {
            return;
        }

        // The real removal repeats the preview's arithmetic and happens only after every check has
        // passed.
        if (!getInsertMode()) {
            int deleteLen = nCurrentLen - offSet;

            if (deleteLen > sText.length()) {
                deleteLen = sText.length();
            }

            remove(offSet, deleteLen);
        }


        super.insertString(offSet, sText, attrs);
    }


}
