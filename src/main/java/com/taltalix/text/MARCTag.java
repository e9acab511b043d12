/*
 * Represents the three-character MARC tag of a field: it parses the digits into an int, applies
 * "MARCTagStyle", and gets its validator from MARCFormatManager. canReplace adds auto-completion:
 * when a user edit finishes the tag of an otherwise empty field and the tag is a special field, it
 * appends two blank indicators and the default content, and moves the caret to that content.
 */
package com.taltalix.text;

import com.taltalix.AppContext;
import com.taltalix.MARCFormatManager;
import com.taltalix.record.RecordType;

import javax.swing.text.Segment;

public class MARCTag extends RecordContentElement
{
	public static final String Name = "marc_tag";
	private static final FormattedGlyphPainter.Formatter m_Formatter = new MARCTagFormatter();

	public MARCTag( RecordElement parent, int offs0, int offs1 )
	{
		super( parent, offs0, offs1 );
		RecordConstants.setFormatter( this, m_Formatter );
		setValidator( MARCFormatManager.getValidator( this ) );
	}

	public static final int getMARC( Segment txt )
	{
		// Reads only the first three characters, and any extra ones are ignored. For example,
		// "245" gives 200+40+5 = 245, while "24a" or text shorter than three gives 0, the same
		// value as "000".
		if( txt.count < 3 ) return 0;
		int marc = 0, pow = 100;
		for( int i = 0, c; i < 3; i++ )
		{
			if( ! Character.isDigit( c = txt.array[txt.offset+i] ) )
			{
				return 0;
			}
			marc += pow * (c-'0');
			pow /= 10;
		}
		return marc;
	}

	public int getMARC()
	{
		Segment txt = new Segment();
		try
		{
			getText( txt );
		}
		catch( javax.swing.text.BadLocationException e )
		{
			return 0;
		}
		return getMARC( txt );
	}

	public String toString()
	{ return "MARCTag" + "(" + getName() + ") "
		+ getStartOffset() + "," + getEndOffset() + "\n"; }

	public String getName()
	{ return Name; }

	public javax.swing.text.AttributeSet getBaseAttributes()
	{
		RecordDocument doc = getRecordDocument();
		return doc.getStyle( "MARCTagStyle" );
	}

	protected Object getTextAttributes()
	{
		Object name = super.getTextAttributes();
		if( name == RecordConstants.EditableAttributes ) name = null;
		return name;
	}

	public Object getTextAttributesForText( String text )
	{
		Object name = super.getTextAttributesForText( text );
		if( name == RecordConstants.EditableAttributes ) name = null;
		return name;
	}

	public boolean isBreakable()
	{
		// Tag only 3 chars, so nothing to break
		return false;
	}

	public boolean canReplace( ReplaceRequest req )
	{
		boolean canReplace = super.canReplace( req );
		// Completion is tried only when super accepts the request and willComplete says the edit
		// finishes the tag.
		if(	canReplace && willComplete( req ) )
		{
			RecordDocument doc = getRecordDocument();
			char type = FieldUtils.getMARCType( doc );
			// Needs a MARC type from FieldUtils or a CHECKIN record; otherwise the request is left
			// as is.
			if( type > 0 || doc.getRecordType() == RecordType.CHECKIN )
			{
				Segment txt = new Segment();
				try
				{
					getText( txt );
				}
				catch( javax.swing.text.BadLocationException e )
				{
					return canReplace;
				}
				// The tag is parsed from the segment that FieldUtils.computeSegment builds from
				// the current text and the request.
				int mtag = getMARC( FieldUtils.computeSegment( txt, req, getStartOffset() ) );
				if( FieldUtils.isSpecialField( doc.getRecordType(), type, mtag ) )
				{
					String sContent = FieldUtils.getDefaultSpfldContent( doc, type, mtag );
					StringBuffer buf = new StringBuffer();
					buf.append( req.str );
					// The two spaces fill both indicators, so the caret lands after tag plus
					// indicators. For example, a tag starting at offset 40 puts the caret at 45.
					buf.append( "  " );
					buf.append( sContent );
					// Move caret to beginning of pre-filled field content
					req.completedPosition = getStartOffset() + 3 + 2;
					req.str = buf.toString();
					req.adjusted = true;
				}
			}
		}
		return canReplace;
	}

	private boolean willComplete( ReplaceRequest req )
	{

		// Only user-initiated edits complete.
		if( ! req.userInitiated ) return false;
		if( AppContext.isWebSkin() ){
			// In the web skin, completion happens when the parent's end after the edit stays
			// within six characters of the tag start. For example, tag at 40, parent end 42, and
			// typing "5" with length 0 give 43 <= 46.
			int expectedParentEndOffset = getParentElement().getEndOffset() + (req.str.length() - req.length);
			int emptyContentEndOffset = getStartOffset() + 6;
			if( expectedParentEndOffset <= emptyContentEndOffset ){
				return true;
			}
		}
		// Otherwise the tag must be the parent's last content, and the edit must end exactly on
		// the third tag character. For example, tag at 40, offset 42, str "5" and length 0 give
		// end 43 = 40+3.
		if( getEndOffset() != getParentElement().getEndOffset() )  return false;
		int end = req.offset + req.str.length() - req.length;
		if( end != getStartOffset() + 3 )  return false;

		return true;
	}

	/**
	 * Reserves three display slots and three markers, filled with the supplied fill character.
	 */
	private static class MARCTagFormatter extends FormattedGlyphPainter.FormatterAdapter {
		public int getFormatSize(Segment txt) {
			return 3;
		}

		public char[] getFormatChars(Segment txt, char fill) {
			char[] chars = new char[getFormatSize(txt)];
			for (int i=0; i<chars.length; i++) {
				chars[i] = fill;
			}
			return chars;
		}

		public int getMarkerCount(Segment txt) {
			return 3;
		}
	}

}
