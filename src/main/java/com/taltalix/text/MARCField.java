/*
 * Models one MARC field of a record document as six child elements over consecutive text offsets:
 * a one-character occurrence number, a one-character field-group tag, a three-character MARC tag,
 * two one-character indicators, and the rest as subfields. loadChildren cuts these spans from the
 * field's range. reloadChildren wraps that rebuild in a MARCFieldEdit, so undo and redo swap whole
 * child sets. getElementIndex and getElement use the same six-slot order. canReplace rewrites
 * edits in documents that are not left-to-right dominant so subfield delimiters stay preceded by
 * RLM marks. writeContent serializes the field, and verify adds tag, indicator and permission
 * failures to a shared result.
 */
package com.taltalix.text;

import com.taltalix.MARCFormatManager;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.editoptions;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;

public class MARCField extends SubfieldContainerField implements FieldSpec.MARC, FieldSpec.Sortable
{
	/**
	 * Unicode RIGHT-TO-LEFT MARK (U+200F), which canReplace and writeContent expect directly
	 * before a '|' subfield delimiter.
	 */
	public static final char RLM = 0x200f;
	private MARCTag marcTag;
	private MARCIndicator marcIndicator1;
	private MARCIndicator marcIndicator2;
	private int marcSortTag;
	private boolean marcSortable;

	public MARCField( RecordElement parent, int offs0, int offs1 )
	{
		this( parent, offs0, offs1, false );
	}
	public MARCField( RecordElement parent, int offs0, int offs1, boolean user )
	{
		super( parent, offs0, offs1, user );
	}

	public int getMARCSortTag(){ return marcSortTag; }
	public boolean isSortable(){ return marcSortable; }
	public void setMARCSortTag( int mtag )
	{
		marcSortTag = mtag;
	}
	public void setIsSortable( boolean bSortable )
	{
		marcSortable = bSortable;
	}

	/**
	 * Each span is clamped to offs1, so a short range leaves the trailing children empty rather
	 * than overlapping. For example, offs0=10 and offs1=14 give occurrence 10-11, group 11-12, tag
	 * 12-14 (two chars), indicators 14-14 and 14-14, and subfields 14-14.
	 */
	protected void loadChildren( int offs0, int offs1 )
	{
			int beginOffs = offs0;
			// Occurrence number
			int endOffs = beginOffs + 1;
			if( endOffs > offs1 ) endOffs = offs1;
			occNumber = new OccurrenceNumber( this, beginOffs, endOffs );
			beginOffs = endOffs;
			// FieldGroup tag
			endOffs = beginOffs + 1;
			if( endOffs > offs1 ) endOffs = offs1;
			fieldGroup = createTag( beginOffs, endOffs );
		beginOffs = endOffs;
		// MARC tag
		endOffs = beginOffs + 3;
		if( endOffs > offs1 ) endOffs = offs1;
		marcTag = new MARCTag( this, beginOffs, endOffs );
		beginOffs = endOffs;
		// 1st MARC indicator
		endOffs = beginOffs + 1;
		if( endOffs > offs1 ) endOffs = offs1;
		marcIndicator1 = new MARCIndicator( this, beginOffs, endOffs, true );
		beginOffs = endOffs;
		// 2nd MARC indicator
		endOffs = beginOffs + 1;
		if( endOffs > offs1 ) endOffs = offs1;
		marcIndicator2 = new MARCIndicator( this, beginOffs, endOffs, false );
		beginOffs = endOffs;
		// Subfields
		if( beginOffs > offs1 ) beginOffs = offs1;
		endOffs = offs1;
		subfields = createSubfields( beginOffs, endOffs );
		// Runs last because it reads the MARC tag and walks the subfields, and both must already
		// be rebuilt.
		updateValidators();
	}

	protected void reloadChildren( AbstractDocument.DefaultDocumentEvent e, int startOffset, int endOffset )
	{
		// The edit records the current children in its constructor, so it must be created before
		// loadChildren replaces them. setAddedElements then records the new set.
		MARCFieldEdit edit = new MARCFieldEdit( this );
		// The headings-verification value is set to "X" only when the reloaded range reaches the
		// field's current end.
		if( getEndOffset() == endOffset ) setHeadingsVerification( "X" );
		loadChildren( startOffset, endOffset );
		edit.setAddedElements( this );
		e.addEdit( edit );
	}

	private void updateValidator( RecordElement element )
	{
		element.setValidator( MARCFormatManager.getValidator( element ) );
	}

	private void updateValidators()
	{
		// Validators are refreshed from MARCFormatManager only for tag 880. For other tags, each
		// indicator keeps the validator its own constructor assigned.
		if( getMARCTag() == 880 )
		{
			updateValidator( getMARCIndicator1Element() );
			updateValidator( getMARCIndicator2Element() );
			ElementSpecIterator iter = iterator();
			// iterator() may return null, in which case no subfield validators are refreshed.
			if( iter != null ) while( iter.hasNext() )
			{
				ElementSpec spec = iter.next();
				if( spec instanceof RecordElement )
				{
					updateValidator( (RecordElement)spec );
				}
			}
		}
	}

	public MARCTag getMARCTagElement(){ return marcTag; }
	public MARCIndicator getMARCIndicator1Element(){ return marcIndicator1; }
	public MARCIndicator getMARCIndicator2Element(){ return marcIndicator2; }
	public RecordElement getSubfields(){ return subfields; }

	public boolean isSpecial()
	{
		int mtag = getMARCTag();
		// A tag of 0 or less short-circuits before FieldUtils is asked, so unparsable tags are
		// never special.
		return mtag > 0 && FieldUtils.isSpecialField( getRecordDocument(), mtag );
	}

	public String toString()
	{ return "MARCField" + "(" + getName() + ") "
		+ getStartOffset() + "," + getEndOffset(); }

	protected void writeOccNumber( StringBuffer buf )
	{
		byte occNum = getOccNumber();
		// The compound assignment keeps the result a signed byte, so the high bit makes it
		// negative. For example, 3 | 0x80 is 131, stored as -125 and appended as the text "-125".
		occNum |= 0x80;
		buf.append( String.valueOf( occNum ) );
	}

	protected void writeContent( StringBuffer buf )
	{
		Segment txt = new Segment();
		try
		{
			// A BadLocationException in this block skips the remaining tag and indicator text, but
			// subfields are still written.
			getMARCTagElement().getText( txt );
			buf.append( txt.array, txt.offset, txt.count );
			getMARCIndicator1Element().getText( txt );
			buf.append( txt.array, txt.offset, txt.count );
			getMARCIndicator2Element().getText( txt );
			buf.append( txt.array, txt.offset, txt.count );
		}
		catch( javax.swing.text.BadLocationException e )
		{
			System.err.println( "MARCField.writeContent"
				+ " MARC info: " + e );
			e.printStackTrace();
		}
		try
		{
			getSubfields().getText( txt );
		}
		catch( javax.swing.text.BadLocationException e )
		{
			System.err.println( "MARCField.writeContent"
				+ " subfields: " + e );
			e.printStackTrace();
			// Zeroing the count makes a failed subfield read add nothing below, including no "|a"
			// prefix.
			txt.count = 0;
		}
		// For tags 10 and up, non-empty subfield text that does not begin with '|', either
		// directly or after one RLM, gets an explicit "|a". For example, "abc" becomes "|aabc",
		// while "|bxyz" and RLM+"|b" are left unchanged. A lone RLM gets no prefix.
		if(
			getMARCTag() >= 10
			&& txt.count > 0
			&& (
				( txt.array[txt.offset] != RLM && txt.array[txt.offset] != '|' )
				|| (
					txt.array[txt.offset] == RLM && txt.count > 1
					&& txt.array[txt.offset+1] != '|'
				)
		   )
		)
		{
			buf.append( '|' );
			buf.append( 'a' );
		}
		buf.append( txt.array, txt.offset, txt.count );
	} // end of writeContent

	public int getElementIndex( int offs )
	{
		// Offsets are compared with each child's end in slot order. Empty clamped children have
		// end equal to start, so they are skipped, and any offset past the second indicator maps
		// to the subfields slot 5.
		if( offs < occNumber.getEndOffset() ) return 0;
		if( offs < fieldGroup.getEndOffset() ) return 1;
		if( offs < marcTag.getEndOffset() ) return 2;
		if( offs < marcIndicator1.getEndOffset() ) return 3;
		if( offs < marcIndicator2.getEndOffset() ) return 4;
		return 5;
	}
	public int getElementCount()
	{ return 6; }
	public javax.swing.text.Element getElement( int index )
	{
		switch( index )
		{
		case 0: return occNumber;
		case 1: return fieldGroup;
		case 2: return marcTag;
		case 3: return marcIndicator1;
		case 4: return marcIndicator2;
		case 5: return subfields;
		default: return null;
		}
	}

	public void accept( ElementVisitor visitor )
    { visitor.visitMARCField( this ); }

	public boolean canReplace( ReplaceRequest req )
	{
		if( ! super.canReplace( req ) )  return false;

		// The RLM adjustments apply only when the document is not left-to-right dominant and the
		// tag is 10 or higher. Every other request passes unchanged once super accepts it.
		if(
			!((AbstractRecordDocument)getDocument()).isLTRDominant()
			&& getMARCTag() > 9
		)
		{
			int start = req.offset;
			int end = req.getEndOffset();
			// Check for RLM preceding request range
			if( start > getStartOffset() )
			{
				// Not first content element of field
				try
				{
					Segment txt = new Segment();
					// Reads the single character just before the range. If it is an RLM, the range
					// is widened to take it in, so replacing a delimiter also removes its marker.
					getText( start-1, start, txt );
					if( txt.count > 0 && txt.array[txt.offset] == RLM )
					{
						// Include preceding RLM in request range
						req.offset = --start;
						req.adjusted = true;
					}
				}
				catch( javax.swing.text.BadLocationException e )
				{
				}
			}

			// For subfields that begin with delimiter,
			// precede the delimiter with RLM
			{
				int i;
				if( req.str != null && ( i = req.str.indexOf( '|' ) ) > -1 )
				{
					StringBuffer buf = new StringBuffer( req.str );
					// Scans backward from the end of the string and inserts RLM before each '|'
					// not already preceded by one. Working backward keeps the unscanned indexes
					// valid in buf. For example, "x|a|b" becomes "x"+RLM+"|a"+RLM+"|b". The scan
					// is skipped when getTag() is '2', but the request is still marked adjusted.
					if( getTag() != '2' )
					{
						i = req.str.length();
						while( i > 0 )
						{
							i = req.str.lastIndexOf( '|', i - 1 );
							if( i > -1 && ( i == 0 || req.str.charAt( i-1 ) != RLM ) )
							{
								buf.insert( i, RLM );
							}
						}
					}
					req.str = buf.toString();
					req.adjusted = true;
				}
			}

			// For replacement content that ends before end of field
			// followed immediately by a subfield delimiter,
			// insert an RLM
			if( end < getEndOffset() )
			{
				// Request doesn't extend to end of field
				try
				{
					Segment txt = new Segment();
					// Reads the character just after the range. If it is '|', an RLM is appended
					// so that delimiter keeps its marker; a null replacement becomes just the RLM.
					getText( end, end+1, txt );
					if( txt.count > 0 && txt.array[txt.offset] == '|' )
					{
						// Request is immediately followed by subfield delimiter
						// so append RLM (Right-to-Left Marker) to replacement
						req.str = req.str != null ? req.str + RLM : String.valueOf( RLM );
						req.adjusted = true;
					}
				}
				catch( javax.swing.text.BadLocationException e )
				{
				}
			}
		}

		return true;
	} // end of canReplace

	// Although this class uses record verification, it is not called directly.
	// It is called by its parent document (record) verify method, so
	// returning true even if children verification fails is completely OK with
	// us.  All that is needed is adding the required messages to the passed
	// in result.
	public boolean verify( RecordVerifier.Result result )
	{
		super.verify( result );
		MARCTag mtag = getMARCTagElement();
		if( mtag != null && ! mtag.isValid() )
		{
			result.addFailure(
				new RecordVerifier.Message( mtag,
					milstring.getInstance().format( "MARC tag '%0' is invalid.", mtag.getText() ) ) );
		}
		// In BIB records, a field whose group tag and MARC tag make up an article field is flagged
		// unless the object is an ArticleField.
		if(
			getRecordType() == RecordType.BIB
			&& ArticleField.isArticleField( getTag(), getMARCTag() )
			&& ! ( this instanceof ArticleField )
		)
		{
			result.addFailure(
				new RecordVerifier.Message( mtag,
					milstring.getInstance().format(
						"%0 %1 fields cannot be added.",
						String.valueOf( getTag() ), mtag.getText() ) ) );
		}
		MARCIndicator mind = getMARCIndicator1Element();
		if( mind != null && ! mind.isValid() )
		{
			result.addFailure(
				new RecordVerifier.Message( mind,
					milstring.getInstance().format( "First MARC indicator '%0' is invalid.", mind.getText() ) ) );
		}
		mind = getMARCIndicator2Element();
		if( mind != null && ! mind.isValid() )
		{
			result.addFailure(
				new RecordVerifier.Message( mind,
					milstring.getInstance().format( "Second MARC indicator '%0' is invalid.", mind.getText() ) ) );
		}
		if( isUserCreated() && mtag != null )
		{
			// For user-created fields, the shared editoptions decides whether this field may be
			// added at all.
			editoptions opts = editoptions.sharedInstance();
			if( ! opts.isEditable( this ) )
			{
				result.addFailure(
					new RecordVerifier.Message( mtag,
						milstring.getInstance().format(
							"%0 %1 fields cannot be added.",
							String.valueOf( getTag() ), mtag.getText() ) ) );
			}
		}
		// The return value reflects whether the shared result holds any message at all, including
		// ones added by super or by earlier callers.
		return ! result.isEmpty();
	}

   /**
    * Reports a reload as all six children of the field replaced at index 0. The same two arrays
    * are swapped back and forth for undo and redo.
    */
   protected static class MARCFieldEdit extends AbstractUndoableEdit
		implements DocumentEvent.ElementChange
   {
		private MARCField field;
		private Element[] removed, added;

		/**
		 * Captures the children that are current at construction time. The added slots stay null
		 * until setAddedElements runs after the reload.
		 */
		private MARCFieldEdit( MARCField field )
		{
			this.field = field;
			removed = new Element[]{
				field.occNumber,
				field.fieldGroup,
				field.marcTag,
				field.marcIndicator1,
				field.marcIndicator2,
				field.subfields
			};
			added = new Element[ 6 ];
		}

		private void setAddedElements( MARCField field )
		{
			added[0] = field.occNumber;
			added[1] = field.fieldGroup;
			added[2] = field.marcTag;
			added[3] = field.marcIndicator1;
			added[4] = field.marcIndicator2;
			added[5] = field.subfields;
		}

		public Element getElement(){ return field; }
		public int getIndex(){ return 0; }
		public Element[] getChildrenRemoved(){ return removed; }
		public Element[] getChildrenAdded(){ return added; }

		public void redo() throws javax.swing.undo.CannotRedoException
		{
			super.redo();
			// The swap happens before install and undo swaps after install, so after each undo or
			// redo, added holds the set now installed in the field and removed holds the other
			// set.
			Element[] tmp = removed;
			removed = added;
			added = tmp;
			field.occNumber = (OccurrenceNumber)added[0];
			field.fieldGroup = (FieldGroupTag)added[1];
			field.marcTag = (MARCTag)added[2];
			field.marcIndicator1 = (MARCIndicator)added[3];
			field.marcIndicator2 = (MARCIndicator)added[4];
			field.subfields = (RecordElement)added[5];
		}

		public void undo() throws javax.swing.undo.CannotUndoException
		{
			super.undo();
			field.occNumber = (OccurrenceNumber)removed[0];
			field.fieldGroup = (FieldGroupTag)removed[1];
			field.marcTag = (MARCTag)removed[2];
			field.marcIndicator1 = (MARCIndicator)removed[3];
			field.marcIndicator2 = (MARCIndicator)removed[4];
			field.subfields = (RecordElement)removed[5];
			Element[] tmp = removed;
			removed = added;
			added = tmp;
		}
   }

}
