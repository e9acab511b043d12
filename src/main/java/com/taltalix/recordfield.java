/*
 * A text field for entering a record ID made of the record type's identifier character, digits,
 * and a last position that may also take 'a' or 'x'. Every key press is filtered in
 * processKeyEvent, which checks the character for its caret position and checks the leading digits
 * against m_MinID and m_MaxID before writing the text. When focus is lost, the text is padded with
 * zeros and its number is parsed into m_InID. getRecordID reads the text back and returns null for
 * numbers outside the range.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/** Adapts RecordField to use Swing TextField
*/
// A class to manage record number entry
public class recordfield
		extends JTextField
		implements iiifld
{
	/**
	 * Selectors for setText(int): MIN shows m_MinID and MAX shows m_MaxID.
	 */
	public static final int MIN = -1;
	public static final int MAX = 1;
	
	public static milstring m_String = milstring.getInstance();

	private String m_sValidChars = "0123456789";
	/**
	 * Characters accepted at position m_nRecIdLen-1; every other position after the first accepts
	 * only m_sValidChars.
	 */
	private String m_sValidCheckDigit = "0123456789ax";
	private RecordType m_Rectype;
	private int m_nCaret = 0;
	/**
	 * Caret position at which typing stops changing the text, taken from the length of m_MaxID's
	 * name.
	 */
	private int m_nRecIdLen = 0;
	/**
	 * Set to 1 when the record type identifier is one character long, else 0; the caret and
	 * selection are kept at or after this index.
	 */
	private int m_nPrefixLen  = 0; 
	/**
	 * Keys handed to the text field without filtering; all other keys go through the checks in
	 * processKeyEvent.
	 */
	private int[]m_naPassKeys = new int[] { 
						KeyEvent.VK_END, 
						KeyEvent.VK_LEFT, 
						KeyEvent.VK_RIGHT, 
                        KeyEvent.VK_ESCAPE };

	/**
	 * Record ID parsed from the text by setRecnum; it stays null until a parse succeeds, and
	 * setText() needs it to be set.
	 */
	private RecordID m_InID;
	private RecordID m_MinID;
	private RecordID m_MaxID;
	/**
	 * Changed only by setLowerBound and setUpperBound, each of which clamps into [m_MinID,
	 * m_MaxID].
	 */
	private RecordID m_LowerBoundID;
	private RecordID m_UpperBoundID;

	public recordfield(RecordType rectype)
	{
		this(rectype, null);
	}
	
	/**
	 * Creates a recordfield with a RecordID instead of a RecordType.
	 */
	public recordfield(RecordID defaultID)
	{
		this(defaultID.getRecordType(), defaultID);
	}

	public recordfield(RecordType rectype, RecordID defID)
	{
		this(rectype, null, null, defID);
	}

	public recordfield(
		RecordType rectype, 
		RecordID minID, 
		RecordID maxID, 
		RecordID defID)
	{
		m_Rectype = rectype;
		m_MinID = minID;
		m_MaxID = maxID;
        
		// do this so can deal with single char prefixes
		m_nPrefixLen = m_Rectype.getIdentifier().length() == 1 ? 1:0;

		// If either bound is missing, both are replaced by the type's valid range, so m_MaxID is
		// set before its name is read below.
		if (minID == null || maxID == null) {
			resetValidRange();
		}

		// What length should text be that makes up the record
		m_nRecIdLen = m_MaxID.getName().length();
		
		enableEvents(AWTEvent.KEY_EVENT_MASK);

        // Gaining focus selects everything after the prefix; losing focus pads with zeros and
        // reparses the number into m_InID.
        addFocusListener(new FocusAdapter()
                         {
                             public void focusGained(FocusEvent e)
                             {
                                 recordfield rf = (recordfield)e.getSource();
                                 rf.setCaretPosition(m_nPrefixLen);
                                 rf.moveCaretPosition(rf.getText().length() );
                             }
                             public void focusLost(FocusEvent e)
                             {
                             	 padded();
                                 setRecnum();
                             }
                         });

		super.setColumns(8);
		super.setHorizontalAlignment(LEFT);

		// Starts with the default ID plus its check digit, or with just the identifier waiting for
		// digits.
		if (defID != null) {
			setText(defID.toString()+defID.getCheckDigit());
		}
		else
			setText(m_Rectype.getIdentifier() );
	}
    
    private void setRecnum()
    {
		String s = getText();
		int recnum;
		try {
		    // Skips the first character and the last one, which is taken as the check digit, so
		    // "A12345" parses as 1234; non-numeric text leaves m_InID unchanged.
		    recnum = Integer.parseInt(s.substring(1, s.length()-1));

			if(m_InID == null) {
				m_InID = new RecordID(m_Rectype, recnum);
			}
			else
				m_InID = new RecordID(m_InID.getRecordType(), recnum);
		}
		catch(NumberFormatException ex) {
		}
    }

	public void resetValidRange()
	{
		RecordID[] range = RecordID.Utils.getValidRange(null, m_Rectype);

		// With no known range, both bounds become record 0.
		if(range != null)
			m_MinID = range[0];
		else
			m_MinID = new RecordID(m_Rectype, 0);

		if(range != null)
			m_MaxID = range[1];
		else 
			m_MaxID = new RecordID(m_Rectype, 0);
	}

	/**
	 * Left empty, so any text Swing routes through replaceSelection is dropped; edits arrive only
	 * through processKeyEvent and setText.
	 */
	public void replaceSelection(String content)
	{
	}

	public RecordID getRecordID()
	{
		return getRecordID(true);
	}

	public RecordID getRecordID(boolean checkLimits)
	{
		String s = super.getText();
		// Drops the last character, the check digit, before parsing.
		RecordID inID = RecordID.getRecordID(s.substring(0, s.length()-1) );

		if (checkLimits) {
			int recnum = inID.getRecordNumber();
			if ( recnum < m_MinID.getRecordNumber()) return null;
			if ( recnum > m_MaxID.getRecordNumber()) return null;
		}

		return inID;
	}

	public void setLowerBound(RecordID r)
	{
		int recnum = r.getRecordNumber();
		// Clamps into [m_MinID, m_MaxID]; if r is above the current upper bound, the upper bound
		// is pulled to r so lower does not exceed upper.
		if ( recnum < m_MinID.getRecordNumber()) m_LowerBoundID = m_MinID;
		else if ( recnum > m_MaxID.getRecordNumber()) m_LowerBoundID = m_MaxID;
		else m_LowerBoundID = r;

		if ( m_UpperBoundID != null && recnum > m_UpperBoundID.getRecordNumber() )
			m_UpperBoundID = r;
	}

	public void setUpperBound(RecordID r)
	{
		int recnum = r.getRecordNumber();
		if ( recnum < m_MinID.getRecordNumber()) m_UpperBoundID = m_MinID;
		else if ( recnum > m_MaxID.getRecordNumber()) m_UpperBoundID = m_MaxID;
		else m_UpperBoundID = r;

		if ( m_LowerBoundID != null && recnum < m_LowerBoundID.getRecordNumber() )
			m_LowerBoundID = r;
	}

	public void setText()
	{
		// Needs m_InID, which setRecnum sets.
		setText(m_InID.toString() + m_InID.getCheckDigit());
	}

	public void setText(RecordID id)
	{
		setText(id.toString() + id.getCheckDigit());
	}

	public void setText(int n)
	{
		// Any value other than MIN or MAX leaves the text as it is.
		if (n == MIN ) setText(m_MinID);
		if (n == MAX ) setText(m_MaxID);
	}

	public Component getComponent()
	{
		return this;
	}

	public void processKeyEvent(KeyEvent e)
	{
		boolean bSelection = false;
		char cKey = e.getKeyChar();
        
		if ( isPassKey(e.getKeyCode()) ) {
            super.processKeyEvent(e);
            return;
		}

		// Only KEY_PRESSED is handled; typed and released events are never passed to the
		// superclass, so the field never inserts text by itself.
		if ( e.getID() == KeyEvent.KEY_PRESSED ) {

		m_nCaret = getCaretPosition();
		String sRec = getText();

		String sSel = getSelectedText();
		// The selection is cut from the working copy only, and it is written out only by a
		// following backspace, delete or accepted character.
		if (sSel != null) {
			m_nCaret = getSelectionStart();
			// Never let a selection start inside the prefix
			if (m_nCaret < m_nPrefixLen) m_nCaret = m_nPrefixLen;
			int nSelEnd = getSelectionEnd();
			sRec = sRec.substring(0,m_nCaret) + sRec.substring(nSelEnd);
			bSelection = true;
		}

		// Backspace never deletes into the prefix.
		if ( e.getKeyCode() == KeyEvent.VK_BACK_SPACE &&
			m_nCaret > m_nPrefixLen ) {
			sRec = sRec.substring(0, m_nCaret-1) + sRec.substring(m_nCaret);
			setText(sRec);
			// Move to one left
			setCaretPosition(m_nCaret-1);
		}

		// Delete removes the character under the caret, but never the first one.
		if ( e.getKeyCode() == KeyEvent.VK_DELETE &&
			m_nCaret > 0 && m_nCaret < sRec.length() ) {
			sRec = sRec.substring(0, m_nCaret) + sRec.substring(m_nCaret+1);
			setText(sRec);
			//  Don't move it
			setCaretPosition(m_nCaret);
		}

		if (isValid(m_nCaret, cKey))  {
			// build new record string
			StringBuffer sbRec = new StringBuffer(sRec);
			sbRec.insert(m_nCaret, cKey);
			sRec = sbRec.toString();

			// An out-of-range prefix discards the key, along with any removal of the selection.
			if (!isWithinRange(sRec) ) return;

			// At the end of the ID the key adds nothing; only the number is reparsed.
			if ( m_nCaret == m_nRecIdLen ) {
				// end of id reached: keep the current text and store the record number
				setRecnum();
				return;
			}

			setText(sRec);
			// Move one right
			setCaretPosition(m_nCaret+1);
		}
		
		}
	}

	private boolean isValid(int caret, char c)
	{
		// Position 0 accepts only the identifier's first character, so in an 'A' field, 'A' typed
		// there passes and a digit does not.
		if ( caret == 0 ) {
			return (m_Rectype.getIdentifier().charAt(0) == c);
		}

		if ( caret == m_nRecIdLen-1) {
			// Can be not just numbers but a or x
			return (m_sValidCheckDigit.indexOf(c) > -1);
		}

		return (m_sValidChars.indexOf(c) > -1);
	}

	// Navigation keys that are passed straight to the text field
	private boolean isPassKey(int nKeyCode)
	{
		boolean bIsValid = false;
		for (int i=0; i<m_naPassKeys.length; i++) {
			if (nKeyCode == m_naPassKeys[i]) {
				bIsValid = true;
				break;
			}
		}

		return bIsValid;
	}
	
	// Pad with zeros deleted chars
	private void padded()
	{
		String s = getText();
		int slen = s.length();
		if (slen < m_nRecIdLen) {
			// Appends zeros up to m_nRecIdLen, so "A12" with length 6 becomes "A12000"; longer
			// text is left as it is.
			for (int i=slen; i<m_nRecIdLen; i++) {
				s+="0";
			}
		}

		setText(s);
	}
	
	// Handle the case where minimum and maximum Ids are not of the same
	// length but still the same rectype
	private boolean isWithinRange(String s)
	{
		String min = m_MinID.toString();
		String max = m_MaxID.toString();	
		int nIn = 0;
		int nMi = 0;
		int nMx = 0;
		
		int end = s.length();
		// Compares only the characters from index 1 up to m_nRecIdLen-1 against the same slice of
		// min and max.
		if (end > m_nRecIdLen-1) end = m_nRecIdLen-1;
		
		// With m_nRecIdLen 6, s "A3", min "A0100" and max "A5000" give end 2, and 3 lies between 0
		// and 5, so it is accepted, while "A6" is rejected. A failed parse leaves the later values
		// at 0, so "A" alone, an empty slice, passes.
		try {
			nIn = Integer.parseInt(s.substring(1, end));
			nMi = Integer.parseInt(min.substring(1, end));
			nMx = Integer.parseInt(max.substring(1, end));
		}
		catch(NumberFormatException ex) {
			
		}
		
		return ((nIn >= nMi) && (nIn <= nMx) ); 
	}
    
    public void prepareForGc()
    { 
    	// nothing is created in this class that needs to be explicity gc'ed
    }
	
}
