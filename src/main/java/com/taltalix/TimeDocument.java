package com.taltalix;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * SDocument for time text entry.  Insures that the fields are valid hhmm fields.
 *
 */

public class TimeDocument extends PlainDocument
{

	/**
	 * -1 leaves getHour unadjusted, 0 is treated as AM and 1 as PM; setAMPM ignores any other
	 * value.
	 */
	private int am_pm = -1;

	/**
	 * Reads the first two digits. Hours above 23 become 12. With am_pm 0, 12 becomes 0; with am_pm
	 * 1, hours below 12 gain 12, so "0930" gives 21. A BadLocationException gives 0.
	 */
	public int getHour(){
		try{
			Segment s = new Segment();
			getContent().getChars( 0, 2, s );
			int hour = 10*(s.array[s.offset] - '0');
			hour += (s.array[s.offset+1]-'0');
			if (hour > 23) hour = 12;
			if ( (hour == 12) && (am_pm == 0) ){
				hour = 0;
			} else if ( (hour < 12) && (am_pm == 1) ){
				hour += 12;
			}
			return( hour );
		} catch ( BadLocationException e ){
			return (0);
		}
	}
	
	public int getMinute(){
		try{
			Segment s = new Segment();
			// The minutes are characters 2 and 3; values above 59 become 0.
			getContent().getChars( 2, 2, s );
			int minute = 10*(s.array[s.offset] - '0');
			minute += (s.array[s.offset+1]-'0');
			if (minute > 59) minute = 0;
			return( minute );
		} catch ( BadLocationException e ){
			return (0);
		}
	}
	
	public int getAMPM(){
		return( am_pm );
	}
	
	public void setAMPM( int i ){
		if ( am_pm == i ){
			return;
		}
		if ( (i == -1) || (i==0) || (i==1) ) {
			am_pm = i;
		}
	}
	
	/**
	 *  See if the data is valid.
	 *
	 *  @param data the characters to validate
	 *  @return true if the data is valid
	 */
	private boolean isValid( char[] data )
	{
		// Partial input such as "2" or "23" passes; the hour digits are checked only from length 2
		// and the minute tens only from length 4, and nothing here limits the length.
		for (int i =0; i < data.length; i++)
			if (!Character.isDigit(data[i]))
				return(false);
				
		if (data.length >= 2){
			if (data[0] > '2')
				return(false);
				
			if ( data[0] == '2' && data[1] > '3' )
				return( false );
				
		}
				
		if (data.length >= 4)
		{
			if (data[2] > '5')
			{
				return( false );
			}
		}

		return(true);
	}

	private boolean canReplace( int offs, int len, String str )
	{
		if ( str == null )
			return false;

		// Builds the text the edit would produce and validates it; edits at offset 4 or beyond are
		// refused.
		int newLen = getLength() - len + str.length();
		if ( (newLen < 0) || ( offs >= 4) )
			return false;
		char[] newData = new char[newLen];
		try {
			AbstractDocument.Content content = getContent();
			Segment seg = new Segment();
			if (offs > 0) {
				content.getChars( 0, offs, seg );
				System.arraycopy( seg.array, seg.offset, newData, 0,
							  seg.count );
			}
			if (str.length() > 0) {
				str.getChars( 0, str.length(), newData, offs );
			}
			if (offs + len < getLength()) {
				content.getChars( offs + len, getLength() - offs - len,
							  seg );
				System.arraycopy( seg.array, seg.offset, newData,
							  offs + str.length(),
							  seg.count );
			}
		} catch( BadLocationException e ) {
			return false;
		}

		return(isValid( newData ));

	}

	/**
	 * Replaces the characters from start to end with the given string.
	 * Filters the incoming characters so that only legal sequences
	 * of numbers show up.
	 *
	 * @exception BadLocationException  thrown if the replacement is invalid
	 */
	public void replace(int start, int end, String str) throws BadLocationException
	{
		int checkLength = end - start;
		if ( (start == end) && (str != null) )
			checkLength = Math.min( getLength() - start, str.length() );
		if (! canReplace( start, checkLength, str) )
			throw (new BadLocationException("Invalid replacement", start));

		// Equal start and end means overtype: up to str.length() characters after start are
		// removed, with remove padding zeros, before the insert. With "1234", replace(1,1,"5")
		// gives "1340", then "15340", truncated to "1534".
		if (start == end) { // overwrite this character?
			// check for trim
			int overwriteLength = getLength() - start;
			int length = str.length();
			if ( overwriteLength > length)
				overwriteLength = length;
			remove( start, overwriteLength );
		}

		if (start != end)
			remove( start, end - start);


		if (str != null && str.length() > 0)
			insertString(start, str, null);

	}

	/**
	 * Inserts the string at the given offset and truncates the
	 * document to four characters.
	 *
	 * @exception BadLocationException  thrown if the offset or the resulting time is invalid
	 */
	public void insertString(int offset, String str, AttributeSet attributes)
		throws BadLocationException
	{

		if ((str == null) || (str.length() == 0))
			return;
		if (! canReplace( offset, 0, str) )
			throw (new BadLocationException("Invalid insertion", offset));

		try {
			writeLock();

			UndoableEdit edit =
				getContent().insertString(offset, str);

			DefaultDocumentEvent insertionEvent = new DefaultDocumentEvent(offset,str.length(),DocumentEvent.EventType.INSERT);

			if (edit != null)
			{
				insertionEvent.addEdit(edit);
			}

			// Update the attributes.
			insertUpdate(insertionEvent, attributes);

			// if the length is greater that 4, we cut the end
			DefaultDocumentEvent truncationEvent = null;
			if ( getLength() > 4 )
			{
				// Characters past the fourth are cut, and the removal edit is added to the
				// insertion event, so one undo reverts both.
				int extra = getLength() - 4;

				truncationEvent = new
				DefaultDocumentEvent(4,extra,DocumentEvent.EventType.REMOVE);

				// cut off the right side
				removeUpdate(truncationEvent);
				edit = getContent().remove(4, extra);
				if (edit != null)
				{
					insertionEvent.addEdit(edit);
				}
				postRemoveUpdate(truncationEvent);

			}


			insertionEvent.end();
			fireInsertUpdate( insertionEvent );
			if (truncationEvent != null)
			{
				truncationEvent.end();
				fireRemoveUpdate( truncationEvent );
			}

			// Inform listeners if we haven't absorbed the edit.
			if (edit != null)
			{
				fireUndoableEditUpdate(new UndoableEditEvent
							   (this, insertionEvent));
			}
		} finally {
			writeUnlock();
		}
	}

	/**
	 * Removes the given number of characters at the offset, padding
	 * the end with zeros so the length stays the same.
	 *
	 * @exception BadLocationException  thrown if the range is invalid
	 */
	public void remove(int offset, int len) throws BadLocationException
	{
		// returns if there was nothing to remove
		if ( len <= 0 ) return;

		try {
			writeLock();

			DefaultDocumentEvent removalEvent = new	DefaultDocumentEvent(offset, len, DocumentEvent.EventType.REMOVE);
			UndoableEdit edit = null;

			// add the zeros at the end before removing the characters

			char [] pad = new char[len];
			for (int i =0; i < pad.length; i++)
				pad[i] = '0';

			// Padding with zeros keeps the length unchanged: on "1234", remove(0,2) first makes
			// "123400", then "3400".
			int lenBeforePadding = getLength();

			// insert padding
			edit = getContent().insertString(lenBeforePadding,(new String(pad)));
			if (edit != null)
			{
				removalEvent.addEdit(edit);
			}

			// no attributes are given for the padding
			DefaultDocumentEvent paddingEvent = new DefaultDocumentEvent(lenBeforePadding, len, DocumentEvent.EventType.INSERT);
			insertUpdate( paddingEvent,  null);
			removeUpdate(removalEvent);

			// now remove it
			edit = getContent().remove(offset, len);
			if (edit != null)
			{
				removalEvent.addEdit(edit);
			}
			postRemoveUpdate(removalEvent);

			// Inform the text model of the update.
			paddingEvent.end();
			fireInsertUpdate(paddingEvent);
			removalEvent.end();
			fireRemoveUpdate(removalEvent);

			// Inform the pre-modification listeners
			if (edit != null)
			{
				fireUndoableEditUpdate(new UndoableEditEvent(this, removalEvent));
			}
		} finally {
			writeUnlock();
		}
	}

}
