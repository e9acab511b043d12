/*
 * Lists every URL check result in a six-column table where the only thing a user can change is a
 * per-row selection checkbox. Each `UrlAddress` is wrapped in a `UrlAddressRow` that carries that
 * selection flag. The raw response is turned into an "id - name" label through a static per-type
 * cache. `close` drops all rows and notifies listeners; afterwards the row count is 0 and every
 * row lookup returns null.
 */
package com.taltalix.urldb.report;

import com.taltalix.BasicTableModel;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.urldb.UrlAddress;
import com.taltalix.urldb.UrldbResponseType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class URLDBReportResultModel
	extends BasicTableModel
{

	/**
	 * `create(null)` skips the constructor's loop, so this shared model has zero rows.
	 */
	static final URLDBReportResultModel EMPTY_MODEL = create( null );

	private static String[] COLUMN_NAMES;

	static final int ROW_COL = 0;

	static final int SELECT_COL = 1;

	static final int RECORD_COL = 2;

	static final int URL_COL = 3;

	static final int RESPONSE_COL = 4;

	static final int LOCATION_COL = 5;

	private static final int MAX_COL = LOCATION_COL + 1;

	/**
	 * Static cache of formatted response labels keyed by type, filled on first use and shared by
	 * all instances; `Hashtable` accepts no null keys or values.
	 */
	private static final Map<UrldbResponseType.Type, String> TYPE_NAMES = new Hashtable<UrldbResponseType.Type, String>();

	/**
	 * Starts as an empty list and becomes null only through `close`; every accessor checks for
	 * that null.
	 */
	private List<UrlAddressRow> m_results = new ArrayList<UrlAddressRow>();

	private URLDBReportResultModel( List<UrlAddress> results )
	{
		// A null list gives an empty model; every row starts unselected because the flag defaults
		// to false.
		if( results != null )
		{
			for( UrlAddress ua : results )
			{
				m_results.add( new UrlAddressRow( ua ) );
			}
		}
	}

	static URLDBReportResultModel create( List<UrlAddress> addrs )
	{
		return new URLDBReportResultModel( addrs );
	}

	/**
	 * Formats a label once per type and returns the cached string on later calls. For example, a
	 * type with ID 7 yields "7 - " followed by the translated type name.
	 */
	private static String getTypeName( UrldbResponseType.Type type )
	{
		String name = TYPE_NAMES.get( type );

		if( name == null )
		{
			milstring ms = milstring.getInstance();
			name = ms.format( "%0 - %1", String.valueOf( type.getID() ), ms.getString( type.getName() ) );
			TYPE_NAMES.put( type, name );
		}

		return name;
	}

	@Override
	public Object getColumnWeightKey()
	{
		return getClass().getName();
	}

	@Override
	public float[] getDefaultColumnWeights()
	{
		float[] colWeights = new float[MAX_COL];
		colWeights[ROW_COL] = 0.0f;
		colWeights[SELECT_COL] = 0.0f;
		colWeights[RECORD_COL] = 0.0f;
		colWeights[URL_COL] = 0.4f;
		colWeights[RESPONSE_COL] = 0.2f;
		colWeights[LOCATION_COL] = 0.4f;
		return colWeights;
	}

	@Override
	public int getActualRowCount()
	{
		// Reports 0 once `close` has set the list to null.
		return m_results != null ? m_results.size() : 0;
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
			COLUMN_NAMES[RECORD_COL] = ms.getString( "Record" );
			COLUMN_NAMES[URL_COL] = ms.getString( "URL" );
			COLUMN_NAMES[RESPONSE_COL] = ms.getString( "Response" );
			COLUMN_NAMES[LOCATION_COL] = ms.getString( "New URL" );
		}

		// Column indexes at or past the end yield null.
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
			// The original URL and the new location share one column class.
			case LOCATION_COL:
				clazz = URL.class;
				break;

			default:
				clazz = super.getColumnClass( column );
		}

		return clazz;
	}

	@Override
	public boolean isCellEditable( int row, int column )
	{
		// Only select column is editable
		return column == SELECT_COL;
	}

	@Override
	public Object getActualValueAt( int row, int column )
	{
		Object value = null;

		UrlAddressRow result = getResultAt( row );
		if( result != null )
		{
			switch( column )
			{
				case ROW_COL:
					// Return number one based
					value = new Integer( row + 1 );
					break;

				case SELECT_COL:
					value = result.isSelected() ? Boolean.TRUE : Boolean.FALSE;
					break;

				case RECORD_COL:
					value = result.getUrlAddress().getRecord();
					break;

				case URL_COL:
					value = result.getUrlAddress().getUrl();
					break;

				case RESPONSE_COL:
					// A result with no response leaves the cell null; otherwise the raw response
					// is mapped to its type and then to the cached label.
					if( result.getUrlAddress().getResponse() != null )
					{
						value = getTypeName( UrldbResponseType.Type.getType( result.getUrlAddress().getResponse() ) );
					}
					break;

				case LOCATION_COL:
					value = result.getUrlAddress().getLocation();
					break;
			}
		}

		return value;
	}

	@Override
	public void setValueAtActualCell( Object value, int row, int column )
	{
		UrlAddressRow result = getResultAt( row );
		if( result != null )
		{
			switch( column )
			{
				case SELECT_COL:
					if( value instanceof Boolean )
					{
						result.setSelected( (Boolean) value );
						// Tells listeners the checkbox changed so the view repaints that cell.
						fireTableCellUpdated( row, column );
					}
					break;
			}
		}
	}

	/**
	 * Fires `fireTableDataChanged` only on the first call; later calls find the list already null
	 * and do nothing.
	 */
	public void close()
	{
		if( m_results != null )
		{
			m_results = null;
			fireTableDataChanged();
		}
	}

	public UrlAddressRow getResultAt( int row )
	{
		// Null for a closed model or any row outside the current list.
		if( m_results == null || row < 0 || row >= m_results.size() )
		{
			return null;
		}

		return m_results.get( row );
	}

	public boolean isRowSelected( int row )
	{
		// Expects a valid row of an open model, since it dereferences the looked-up row directly.
		return getResultAt( row ).isSelected();
	}

	/**
	 * Pairs one address with a selection flag that starts false.
	 */
	static class UrlAddressRow
	{
		boolean selected;

		UrlAddress address;

		UrlAddressRow( UrlAddress ua )
		{
			address = ua;
		}

		boolean isSelected()
		{
			return selected;
		}

		void setSelected( boolean b )
		{
			selected = b;
		}

		UrlAddress getUrlAddress()
		{
			return address;
		}
	}
}
