/*
 * Provides a location picker panel: a combo box of location codes, optionally preceded by a label,
 * backed by a LocationModel built from the fixcodes table for a record type's location field. The
 * constructors only build the model and the field. pack() must run before anything appears, since
 * it is what adds the label and field to the BorderLayout. In the web skin the field is an
 * SWPopComboBox limited to five-character codes; otherwise it is a PopComboBox. Codes go in
 * through setLocationCode, which pads them to five characters, and come out through
 * getLocationCode and getCurrentValue, which turn the none and No limit choices into blanks or
 * null.
 */
package com.taltalix;

import com.taltalix.common.Constants;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.plaf.basic.BasicPopComboBoxEditor;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;

public class LocationEditor extends iiipanel
{
	/**
	 * Width of a location code: setLocationCode pads shorter codes with spaces to this width, and
	 * the web-skin field trims selected codes to it.
	 */
	private static int	LOCATIOIN_CODE_LENGTH	= 5;

	/**
	 * Model shown by m_Field, handed to it through setPopModel and used by setLocationCode to look
	 * codes up.
	 */
	private PopModel	m_Model;

	private JLabel		m_Label;

	/**
	 * When false, pack() leaves the label out, and m_Label stays null.
	 */
	private boolean		m_bDisplayLabel			= true;

	private SierraPopComboBox	m_Field;

	/**
	 * Chains through the one- and three-argument constructors to the four-argument one, so the
	 * result is a BIB editor without none or No limit entries and with a label.
	 */
	public LocationEditor()
	{
		this( RecordType.BIB );
	}

	public LocationEditor( boolean allowNone )
	{
		this( RecordType.BIB, allowNone );
	}

	public LocationEditor( RecordType rectype )
	{
		this( rectype, false );
	}

	public LocationEditor( RecordType rectype, boolean allowNone )
	{
		this( rectype, allowNone, true );
	}

	public LocationEditor( RecordType recType, boolean allowNone, boolean displayLabel, boolean allowNoLimit )
	{
		super( new BorderLayout() );

		if ( !displayLabel )
		{
			m_bDisplayLabel = false;
		}
		else
		{
			m_Label = new JLabel();
		}

		// With allowNoLimit false, LocationModel drops the No limit entry that its init step
		// always inserts.
		m_Model = new LocationModel( recType, allowNone, allowNoLimit );

		if ( AppContext.isWebSkin() )
		{
			m_Field = new SWPopComboBox().trimSelectedCodeToLength( LOCATIOIN_CODE_LENGTH );
		}
		else
		{
			m_Field = new PopComboBox();
		}

		m_Field.setPopModel( m_Model );
	}

	public LocationEditor( RecordType	rectype, boolean	allowNone, boolean	displayLabel )
	{
		this(rectype, allowNone, displayLabel, false);
	}

	public LocationEditor( PopModel popmodel )
	{
		// Uses the caller's model as it is, so none of the LocationModel flags apply; the label is
		// always created and, with m_bDisplayLabel left true, shown by pack().
		super( new BorderLayout() );
		m_Label = new JLabel();

		m_Model = popmodel;

		if ( AppContext.isWebSkin() )
		{
			m_Field = new SWPopComboBox().trimSelectedCodeToLength( LOCATIOIN_CODE_LENGTH );
		}
		else
		{
			m_Field = new PopComboBox();
		}

		m_Field.setPopModel( m_Model );
	}

	public LocationEditor( RecordType	rectype, boolean	allowNone, boolean	allowSplats, boolean	allowQuestionMarks,
		int	maxEntryLength )
	{
		// Defaults allowNoLimit to true, but No limit is still removed when allowQuestionMarks is
		// set.
		this( rectype, allowNone, allowSplats, allowQuestionMarks, maxEntryLength, true );
	}

	public LocationEditor( RecordType	rectype, boolean	allowNone, boolean	allowSplats, boolean	allowQuestionMarks,
		int	maxEntryLength, boolean	allowNoLimit )
	{
		this( rectype, allowNone, allowSplats, allowQuestionMarks, maxEntryLength, allowNoLimit, true );
	}

	public LocationEditor( RecordType	rectype, boolean	allowNone,	boolean	allowSplats, boolean	allowQuestionMarks,
		int	maxEntryLength,	boolean	allowNoLimit, boolean	addEmptySelection4SW )
	{
		super( new BorderLayout() );
		m_Label = new JLabel();

		// Splats make getEntry accept any typed code; question marks add a ????? wildcard entry
		// ahead of the table and drop No limit.
		m_Model = new LocationModel( rectype, allowNone, allowSplats, allowQuestionMarks, allowNoLimit );

		if ( AppContext.isWebSkin() )
		{
			SWPopComboBox swComboBox = new SWPopComboBox().trimSelectedCodeToLength( LOCATIOIN_CODE_LENGTH )
																			.enableDoubleClickForEditable();
			// Typing into the web field is switched on only when a splat or question-mark pattern
			// may be entered.
			if ( allowSplats || allowQuestionMarks )
			{
				swComboBox.makeEditable();
			}

			m_Field = swComboBox;
		}
		else
		{
			m_Field = new PopComboBox();
			if ( allowSplats || allowQuestionMarks )
			{
				// The desktop editor is built with maxEntryLength as its entry limit and replaces
				// the combo box's default editor.
				BasicPopComboBoxEditor ed = new BasicPopComboBoxEditor( m_Field, false, maxEntryLength );
				m_Field.asComponent().setEditor( ed );
			}
		}

		m_Field.setPopModel( m_Model );
	}

	public Component getEditor()
	{
		// The cast needs the field implementation to be a Component; a field type that is not one
		// would throw ClassCastException here.
		return (Component) m_Field;
	}

	public String getLocationCode()
	{
		// No selection, the none entry and No limit all map, case-insensitively, to five spaces;
		// for example a selected NO LIMIT returns five blanks, while MAIN comes back unchanged.
		String selectedCode = m_Field.getSelectedCode();
		if ( selectedCode == null ||
						selectedCode.compareToIgnoreCase( "none " ) == 0 ||
						selectedCode.compareToIgnoreCase( "No limit" ) == 0 )
		{
			selectedCode = "     ";
		}

		return selectedCode;
	}

	public void setLocationCode( String sLocation )
	{
		// Pads short codes to the model's five-character keys, so ab becomes ab followed by three
		// spaces; longer codes pass through unchanged, and null leaves the current selection
		// alone.
		if ( sLocation != null && sLocation.length() < LOCATIOIN_CODE_LENGTH )
		{
			StringBuffer buf = new StringBuffer(sLocation);
			for ( int i = sLocation.length(); i < LOCATIOIN_CODE_LENGTH; i++ )
			{
				buf.append( ' ' );
			}

			sLocation = buf.toString();
		}
		if ( sLocation != null )
		{
			// With a LocationModel that disallows splats, a code missing from the table looks up
			// as null, and that null is what goes to setSelectedItem.
			m_Field.asComponent().setSelectedItem( m_Model.getEntry( sLocation ) );
		}
	}

	public String getCurrentValue()
	{
		// Returns null when the field has no current value or when getLocationCode gives the blank
		// code, so none and No limit both read as null; otherwise it returns the selected code,
		// not the field's raw value.
		String locationValue = m_Field.getCurrentValue();
		if ( locationValue != null && !getLocationCode().equals( "     " ) )
		{
			locationValue = getLocationCode();
		}
		else
		{
			locationValue = null;
		}

		return locationValue;
	}

	public void pack()
	{
		// Clearing first lets pack run again without adding the label and field twice.
		removeAll();

		if ( m_bDisplayLabel )
		{
			add( m_Label, BorderLayout.WEST );
		}

		add( m_Field.asComponent(), BorderLayout.CENTER );
	}

	public void requestFocus()
	{
		// Sends focus to the combo box rather than to the surrounding panel.
		m_Field.asComponent().requestFocus();
	}

	public void setEnabled( boolean bEnabled )
	{
		// Keeps the panel and the field in the same enabled state; the label is not touched.
		super.setEnabled( bEnabled );
		m_Field.asComponent().setEnabled( bEnabled );
	}

	/**
	 * Presents a location table plus up to two entries kept outside it, which count toward size
	 * and take the first indexes. getIndexOf, size, getEntry and remove account for these outside
	 * entries, while iterator, codes, descriptions and the header and column methods see only the
	 * table.
	 */
	public static class LocationModel implements PopModel
	{

		/*********************************************************************
			Member Variables
		*********************************************************************/
		private DefaultPopModel			im_Model;
		private Entry					im_NoneEntry			= null;
		/**
		 * Set to the ????? wildcard entry when question marks are allowed, and shown at index 0
		 * ahead of the table.
		 */
		private Entry					im_QuestionMarksEntry	= null;
		/**
		 * When true, getEntry(Object) builds an entry for any code missing from the table.
		 */
		private boolean					im_allowSplats 			= false;
		/*********************************************************************
			Constructors
		*********************************************************************/
		public LocationModel( RecordType rectype, boolean allowNone )
		{
			init( rectype, allowNone );
		}

		public LocationModel( RecordType	recType, boolean	allowNone, boolean	allowNoLimit )
		{
			init( recType, allowNone );
			// init always leaves a No limit entry, so it has to be removed here when it is not
			// wanted.
			if ( !allowNoLimit )
			{
				removeNoLimitEntry();
			}
		}

		public LocationModel( RecordType rectype, boolean allowNone, boolean allowSplats, boolean allowQuestionMarks )
		{
			this( rectype, allowNone, allowSplats, allowQuestionMarks, true );
		}

		public LocationModel( RecordType rectype, boolean allowNone, boolean allowSplats, boolean allowQuestionMarks,
						boolean allowNoLimit )
		{
			init( rectype, allowNone );
			im_allowSplats = allowSplats;
			// Question marks force the No limit entry out, whatever allowNoLimit says.
			if ( allowQuestionMarks )
			{
				im_QuestionMarksEntry = new DefaultPopModel.Entry( "?????", "<wildcard>" );
				removeNoLimitEntry();
			}
			else if ( !allowNoLimit )
			{
				removeNoLimitEntry();
			}

		}

		private void removeNoLimitEntry()
		{
			removeEntry( "No limit" );
		}

		private void removeEntry( String key )
		{
			// Missing keys and a model that was never built are ignored, so callers can request
			// removals without checking first.
			if ( im_Model != null )
			{
				Entry tmpEntry = im_Model.getEntry( key );
				if ( tmpEntry != null )
				{
					im_Model.remove( tmpEntry );
				}
			}
		}

		private void removeNoneEntry()
		{
			removeEntry( "none " );
		}

		private void insertEntries( RecordType recType )
		{
			// Copies each entry of the fixcodes table for the record type's location field into a
			// new model sized to match, so later removals act on that new model and not on the one
			// fixcodes returned; with no table the model starts empty.
			PopModel m = fixcodes.getInstance().getModel( Constants.getLocationFld( recType ) );
			if ( m != null )
			{
				Iterator iter = m.iterator();
				im_Model = new DefaultPopModel( m.size() );
				while ( iter.hasNext() )
				{
					im_Model.add( (Entry) iter.next() );
				}
			}
			else
			{
				im_Model = new DefaultPopModel();
			}
		}

		private void init( RecordType recType, boolean allowNone )
		{
			// The table must be loaded before the removals, because removeEntry does nothing while
			// im_Model is null.
			insertEntries( recType );
			if ( !allowNone )
			{
				removeNoneEntry();
			}

			// Puts No limit first, with an empty description, when the table lacks it, so even an
			// empty table ends up holding this one entry unless a constructor removes it.
			Entry tmpEntry = im_Model.getEntry( "No limit" );
			if ( tmpEntry == null )
			{
				im_Model.add( 0, new DefaultPopModel.Entry( "No limit", "" ) );
			}
		}
		/*********************************************************************
			Public Members
		*********************************************************************/
		public int getIndexOf( Object code )
		{
			int index = im_Model.getIndexOf( code );

			if ( ( im_NoneEntry != null ) && ( im_QuestionMarksEntry != null ) )
			{
				if ( im_NoneEntry.getCode().equals( code ) )
				{
					index = 0;
				}
				else if ( index > 0 )
				{
					index++;
				}
				else
				{
					index = 1;
				}
			}

			if ( im_NoneEntry != null )
			{
				if ( im_NoneEntry.getCode().equals( code ) )
				{
					index = 0;
				}
				else if ( index > -1 )
				{
					index++;
				}
			}

			// With the wildcard in front, ????? maps to 0 and each table index moves up one, so
			// table index 3 becomes 4; in this step a code not in the table stays at -1.
			if ( im_QuestionMarksEntry != null )
			{
				if ( im_QuestionMarksEntry.getCode().equals( code ) )
				{
					index = 0;
				}
				else if ( index > -1 )
				{
					index++;
				}
			}
			return index;
		}

		public boolean ignoreCase()
		{
			return true;
		}

		public int size()
		{
			// Adds one for each entry kept outside the table, so size agrees with the index shift
			// in getEntry(int).
			int cnt = im_Model.size();
			if ( im_NoneEntry != null )
			{
				cnt++;
			}

			if ( im_QuestionMarksEntry != null )
			{
				cnt++;
			}

			return cnt;
		}

		public String getDescription( Object code )
		{
			if ( im_NoneEntry != null && im_NoneEntry.getCode().equals( code ) )
			{
				return im_NoneEntry.getDescription();
			}
			else if ( im_QuestionMarksEntry != null && im_QuestionMarksEntry.getCode().equals( code ) )
			{
				return im_QuestionMarksEntry.getDescription();
			}
			else
			{
				return im_Model.getDescription( code );
			}
		}

		public Entry getEntry( int index )
						throws IndexOutOfBoundsException
		{
			if ( ( im_NoneEntry != null ) && ( im_QuestionMarksEntry != null ) )
			{
				if ( index == 0 )
				{
					return im_NoneEntry;
				}
				else if ( index == 1 )
				{
					return im_QuestionMarksEntry;
				}
				else
				{
					return im_Model.getEntry( index - 1 );
				}
			}
			else if ( im_NoneEntry != null )
			{
				if ( index == 0 )
				{
					return im_NoneEntry;
				}
				else
				{
					return im_Model.getEntry( index - 1 );
				}
			}
			else if ( im_QuestionMarksEntry != null )
			{
				// With only the wildcard present, index 0 is ????? and index n maps to table row n
				// - 1, so index 1 gives the first table entry.
				if ( index == 0 )
				{
					return im_QuestionMarksEntry;
				}
				else
				{
					return im_Model.getEntry( index - 1 );
				}
			}
			else
			{
				return im_Model.getEntry( index );
			}

		}

		public Entry getEntry( Object code )
		{
			if ( im_NoneEntry != null && im_NoneEntry.getCode().equals( code ) )
			{
				return im_NoneEntry;
			}
			else if ( im_QuestionMarksEntry != null && im_QuestionMarksEntry.getCode().equals( code ) )
			{
				return im_QuestionMarksEntry;
			}
			else
			{
				// With splats allowed, any code not in the table returns a fresh entry whose code and
				// description are the code itself. This lets typed patterns be selected even when
				// they are not in the table.
				Entry tableEntry = im_Model.getEntry( code );
				if ( tableEntry == null && im_allowSplats )
				{
					return new DefaultPopModel.Entry( (String) code, (String) code );
				}

				return tableEntry;
			}
		}

		public Iterator iterator()
		{
			return im_Model.iterator();
		}

		public Set codes()
		{
			return im_Model.codes();
		}

		public Collection descriptions()
		{
			return im_Model.descriptions();
		}

		public void add( Entry entry )
		{
			im_Model.add( entry );
		}

		public void add( int index, Entry entry )
		{
			im_Model.add( index, entry );
		}

		public Entry remove( Entry entry )
		{
			// Outside entries are matched by identity and removed by clearing their field; any
			// other entry is removed from the table.
			if ( entry == im_NoneEntry )
			{
				Entry e = im_NoneEntry;
				im_NoneEntry = null;
				return e;
			}

			if ( entry == im_QuestionMarksEntry )
			{
				Entry e = im_QuestionMarksEntry;
				im_QuestionMarksEntry = null;
				return e;
			}

			return im_Model.remove( entry );
		}

		public void removeAll()
		{
			// Drops the outside entries as well, so size afterwards counts only what the table
			// still holds.
			im_Model.removeAll();
			im_NoneEntry = null;
			im_QuestionMarksEntry = null;
		}

		public String getGroupHeader( int index )
		{
			return im_Model.getGroupHeader( index );
		}

		public int getColumnCount()
		{
			return im_Model.getColumnCount();
		}

		public String getPageHeader( int index )
		{
			return im_Model.getPageHeader( index );
		}
	}

}
