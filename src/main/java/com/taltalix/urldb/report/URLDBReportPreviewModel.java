/*
 * Shows one editable row per URL check result in a preview table before any record is changed.
 * `create` wraps each `UrlAddress` in a `URLDBReportUpdate` and pre-selects the rows that have a
 * usable new location. The table reads every column from that update object, and the change column
 * hands back the whole update rather than a string. Edits reach only updatable rows: a checkbox
 * sets the selection, and text typed in the change column becomes the update's replacement URL.
 */
package com.taltalix.urldb.report;

import com.taltalix.BasicTableModel;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.urldb.UrlAddress;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see URLDBReportUpdate
 */
class URLDBReportPreviewModel
	extends BasicTableModel
{

	/**
	 * Built from an empty list, so it has zero rows and can stand in wherever no results exist
	 * yet.
	 */
	static final URLDBReportPreviewModel EMPTY_MODEL = create( Collections.EMPTY_LIST );

	/**
	 * Static and filled lazily by the first `getColumnName` call, after which every instance
	 * shares the same localized names.
	 */
	private static String[] COLUMN_NAMES;

	static final int ROW_COL = 0;

	static final int SELECT_COL = 1;

	static final int RECORD_COL = 2;

	static final int URL_COL = 3;

	static final int CHANGE_COL = 4;

	/**
	 * One past the last column index, so it is both the column count (5) and the size of the
	 * per-column arrays.
	 */
	private static final int MAX_COL = CHANGE_COL + 1;

	/**
	 * One entry per input result in input order, so a table row index is the list index.
	 */
	private List<URLDBReportUpdate> m_updates;

	private URLDBReportPreviewModel( List<URLDBReportUpdate> updates )
	{
		m_updates = updates;
	}

	/**
	 * Keeps every result, updatable or not; only the initial selection differs. For example, with
	 * three results where only the second has a non-empty location, all three become rows but only
	 * row 1 starts selected.
	 */
	static URLDBReportPreviewModel create( List<UrlAddress> results )
	{
		int cnt = results.size();
		List<URLDBReportUpdate> updates = new ArrayList<URLDBReportUpdate>( cnt );
		URLDBReportUpdate update;

		for( int i = 0; i < cnt; i++ )
		{
			UrlAddress result = results.get( i );
			update = new URLDBReportUpdate( result );
			if( update.isUpdatable() )
			{
				update.setSelected( true );

			}

			updates.add( update );
		}

		return new URLDBReportPreviewModel( updates );
	}

	@Override
	public Object getColumnWeightKey()
	{
		// The fully qualified class name, identical for every instance, so all preview tables
		// share one weight key.
		return getClass().getName();
	}

	@Override
	public float[] getDefaultColumnWeights()
	{
		// The three narrow columns get no weight, and the URL and change columns split the
		// remaining width evenly.
		float[] colWeights = new float[MAX_COL];
		colWeights[ROW_COL] = 0.0f;
		colWeights[SELECT_COL] = 0.0f;
		colWeights[RECORD_COL] = 0.0f;
		colWeights[URL_COL] = .5f;
		colWeights[CHANGE_COL] = .5f;
		return colWeights;
	}

	@Override
	public int getActualRowCount()
	{
		return m_updates.size();
	}

	@Override
	public int getColumnCount()
	{
		return MAX_COL;
	}

	@Override
	public String getColumnName( int column )
	{
		if( COLUMN_NAMES == null )
		{
			COLUMN_NAMES = new String[MAX_COL];
			milstring ms = milstring.getInstance();
			COLUMN_NAMES[ROW_COL] = "#";
			COLUMN_NAMES[SELECT_COL] = "";
			COLUMN_NAMES[RECORD_COL] = ms.getString( "Record #" );
			COLUMN_NAMES[URL_COL] = ms.getString( "URL" );
			COLUMN_NAMES[CHANGE_COL] = ms.getString( "Change" );
		}

		// A column index at or past the end yields null rather than an exception.
		return column < COLUMN_NAMES.length ? COLUMN_NAMES[column] : null;
	}

	@Override
	public Class getColumnClass( int column )
	{
		Class clazz;
		switch( column )
		{
			case ROW_COL:
				clazz = Number.class;
				break;

			case SELECT_COL:
				clazz = Boolean.class;
				break;

			case RECORD_COL:
				clazz = RecordID.class;
				break;

			// String column
			case URL_COL:
				clazz = URL.class;
				break;

			case CHANGE_COL:
				clazz = URLDBReportUpdate.class;
				break;

			default:
				clazz = super.getColumnClass( column );
		}

		return clazz;
	}

	@Override
	public boolean isCellEditable( int row, int column )
	{
		// A row that is out of range, has no location, or is already marked updated locks all of
		// its cells.
		URLDBReportUpdate update = getUpdateAt( row );
		if( update != null && update.isUpdatable() )
		{
			return column == SELECT_COL || column == CHANGE_COL;
		}

		return false;
	}

	@Override
	public Object getActualValueAt( int row, int column )
	{
		Object value = null;

		URLDBReportUpdate update = getUpdateAt( row );
		if( update != null )
		{
			switch( column )
			{
				case ROW_COL:
					// Return number one based
					value = new Integer( row + 1 );
					break;

				case SELECT_COL:
					value = update.isSelected() ? Boolean.TRUE : Boolean.FALSE;
					break;

				case RECORD_COL:
					value = update.getRecord();
					break;

				case URL_COL:
					value = update.getOldURL();
					break;

				case CHANGE_COL:
					// The cell value is the update object itself, so whatever displays this column
					// sees its full status and new URL.
					value = update;
					break;
			}
		}

		return value;
	}

	@Override
	public void setValueAtActualCell( Object value, int row, int column )
	{
		URLDBReportUpdate update = getUpdateAt( row );
		if( update != null )
		{
			switch( column )
			{
				case SELECT_COL:
					// Values that are not `Boolean` are silently ignored.
					if( value instanceof Boolean )
					{
						update.setSelected( (Boolean) value );
					}
					break;

				case CHANGE_COL:
					// Adjust to the change
					update.setNewURL( value != null ? value.toString() : "" );
					break;
			}
		}
	}

	public URLDBReportUpdate getUpdateAt( int row )
	{
		// Out-of-range rows give null, which `isCellEditable`, `getActualValueAt` and
		// `setValueAtActualCell` all treat as "nothing here".
		if( row < 0 || row >= m_updates.size() )
		{
			return null;
		}

		return m_updates.get( row );
	}

}
