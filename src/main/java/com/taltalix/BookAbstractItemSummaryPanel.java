package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FixField;

import java.util.Hashtable;

/**
 * Base class for a table of the items attached to a bib record. Subclasses build the GUI in pack.
 */
public abstract
class BookAbstractItemSummaryPanel extends milcirctablepanel
{

	// --------------------------------------------------------------------------------
	//
	//   Instance Data and Methods
	//
	// --------------------------------------------------------------------------------

	protected static final milproto m_Milproto = new milproto( 1 );

	private WorkRec	m_BibRecord;

	/**
	 * Creates the GUI.
	 */
	public abstract void
	pack();

	/**
	 * Sets the record displayed and reloads the table.  A null record is ignored.
	 */
	public void
	setRecord( WorkRec rec )
	{
		if ( rec == null )
		{
			return;
		}

		m_BibRecord = rec;
		loadTable();
	}

	public WorkRec
	getRecord()
	{
		return m_BibRecord;
	}


	/**
	 * Loads the table that is displayed.
	 */
	public void
	loadTable()
	{
		milproto.Request	req = new milproto.Request( "bookitemsummary" );
		// A record must have been set through setRecord before this runs.
		req.put( "recnum", getRecord().getRecordID().toString() );
		Hashtable ht = (Hashtable)m_Milproto.sendGet( req );
		// A missing reply or a status other than "ok" returns silently and leaves the table
		// unchanged.
		if ( ht == null )
		{
			return;
		}
		Object status = ht.get( "status" );
		if ( !status.equals( "ok" ) )
		{
			return;
		}
		miltablemodel tm = getTableModel();
		tm.setDataVector( ht );
		if ( m_Table.getRowCount() > 0 )
		{
			m_Table.setRowSelectionInterval( 0, 0 );
		}
		else
		{
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
			mb.addMessage( m_String.getString("Bib record has no attached items."));
			mb.showDialog( this );
		}
	}

	/**
	 * Returns the record ID of the item record at ROW.  To determine which row we're accessing, use the table model
	 * to get the "_recnum" field of the row requested.
	 */
	protected RecordID
	getRecordIDAtRow( int row )
	{
		miltablemodel tm = getTableModel();
		int rowCount = tm.getRowCount();
		// Returns null for a row past the end, a missing "_recnum" column, or an empty cell.
		if ( row >= rowCount )
		{
			return null;
		}
		int col = tm.findColumn( "_recnum" );
		if ( col < 0 )
		{
			return null;
		}
		String	value = (String) tm.getValueAt( row, col );
		if ( value == null )
		{
			return null;
		}
		return RecordID.getRecordID( value );
	}

	protected static boolean
	itemHasValidLocation( WorkRec irec )
	{
		FieldSelector.FixFieldSelector selector =
			FieldSelector.FixFieldSelector.getFixField( FieldSpecFactory.getFix("79") );
		// An item without fixed field 79 counts as having no valid location.
		FixField	fixField = selector.getFixField( irec );
		if ( fixField == null )
		{
			return false;
		}
		String	location = fixField.getText();

		Hashtable ht = milcircmainpanel.m_Protocol.validBranch( location );
		String good = (String)ht.get( "good" );
		// True only when the branch check replies with "good" set to "true".
		return good.equals( "true" );
	}
}
