/*
 * Represents one MARC indicator character inside a field. It is styled by the document's
 * "MARCIndicatorStyle", gets its validator from MARCFormatManager, and is drawn through a fixed
 * one-slot formatter. Only the first indicator reports a right indent of 2, which separates it
 * from the second.
 */
package com.taltalix.text;

import com.taltalix.MARCFormatManager;

import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;

/**
 * Marks whether this is the first or the second indicator. Only the first one adds a right indent.
 */
public class MARCIndicator extends RecordContentElement
{
	public static final String Name = "marc_indicator";
	private static final FormattedGlyphPainter.Formatter m_Formatter = new MARCIndicatorFormatter();
	private boolean First;

	/**
	 * Each indicator gets its validator from MARCFormatManager here. MARCField replaces it again
	 * only for tag 880.
	 */
	public MARCIndicator( RecordElement parent, int offs0, int offs1, boolean first )
	{
		super( parent, offs0, offs1 );
		First = first;
		RecordConstants.setFormatter( this, m_Formatter );
		setValidator( MARCFormatManager.getValidator( this ) );
	}

	public char getIndicator()
	{
		Segment txt = new Segment();
		char c;
		try
		{
			getText( txt );
			// Returns char 0 for an empty indicator or when its text cannot be read.
			c = txt.count > 0 ? txt.array[txt.offset] : 0;
		}
		catch( javax.swing.text.BadLocationException e )
		{
			c = 0;
		}
		return c;
	}

	public boolean isFirst()
	{
		return First;
	}

	public Object getAttribute( Object key )
	{
		// The key is compared by identity with StyleConstants.RightIndent. Every other key, and
		// any key on the second indicator, falls through to the parent.
		if( First && key == StyleConstants.RightIndent )
		{
			return new Float( 2 );
		}
		return super.getAttribute( key );
	}

	public String toString()
	{ return "MARCIndicator" + "(" + getName() + ") "
		+ getStartOffset() + "," + getEndOffset() + "\n"; }

	public String getName()
	{ return Name; }

	public javax.swing.text.AttributeSet getBaseAttributes()
	{
		RecordDocument doc = getRecordDocument();
		return doc.getStyle( "MARCIndicatorStyle" );
	}

	protected Object getTextAttributes()
	{
		Object name = super.getTextAttributes();
		// EditableAttributes is mapped to null so an indicator never reports it. Any other value
		// passes through unchanged.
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
		// Indicators only 1 char, so nothing to break
		return false;
	}

	/**
	 * Reserves one display slot with one marker, whatever the text. getFormatChars fills that slot
	 * with the supplied fill character.
	 */
	private static class MARCIndicatorFormatter extends FormattedGlyphPainter.FormatterAdapter {
		public int getFormatSize(Segment txt) {
			return 1;
		}

		public char[] getFormatChars(Segment txt, char fill) {
			char[] chars = new char[getFormatSize(txt)];
			for (int i=0; i<chars.length; i++) {
				chars[i] = fill;
			}
			return chars;
		}

		public int getMarkerCount(Segment txt) {
			return 1;
		}
	}
}
