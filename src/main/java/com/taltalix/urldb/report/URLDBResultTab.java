/*
 * Shows the report's result model in a `URLDBTable` whose record column and two URL columns are
 * identified up front. Before each view, `prepareForView` installs the report's current result
 * model, asking the panel to build one if the report has none. Printing emits today's date, the
 * response types from the report's query, and then the table's own print data.
 */
package com.taltalix.urldb.report;

import com.taltalix.iiiutils;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.tabpanel;
import com.taltalix.urldb.URLDBQuery;
import com.taltalix.urldb.UrldbResponseType;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JScrollPane;

class URLDBResultTab
	extends URLDBReportPanel.ReportTab
	implements milprintable
{
	private URLDBTable m_table;

	URLDBResultTab()
	{
		// Starts on the shared empty model until `prepareForView` supplies real results.
		m_table = new URLDBTable( URLDBReportResultModel.EMPTY_MODEL );
		m_table.setRecordColumn( URLDBReportResultModel.RECORD_COL );
		m_table.setURLColumns( new int[] { URLDBReportResultModel.URL_COL, URLDBReportResultModel.LOCATION_COL } );
	}

	@Override
	public tabpanel.Name getTabName()
	{
		return URLDBReportPanel.RESULT_TAB;
	}

	@Override
	public String getName()
	{
		return "Result";
	}

	@Override
	protected void prepareForView()
	{
		URLDBReportResultModel resultModel = getReport().getResultModel();
		if( resultModel != null )
		{
			// Calls `setModel` only when the model has actually changed, so an unchanged model is
			// not reinstalled on every view.
			if( resultModel != m_table.getModel() )
			{
				m_table.setModel( resultModel );
			}

		}
		else
		{
			// After the panel builds the model, the table takes whatever the report now returns
			// from `getResultModel`.
			getReportPanel().createResultModel();
			m_table.setModel( getReport().getResultModel() );
		}
	}

	@Override
	public void pack()
	{
		add( new JScrollPane( m_table ), BorderLayout.CENTER );
	}

	@Override
	public void addPrintData( List prtData )
	{
		milprinter.addCenteredLine( iiiutils.getTodaysDate(), prtData );
		milprinter.addCenteredLine( " ", prtData );

		milstring ms = milstring.getInstance();
		milprinter.addLeftJustifiedLine( ms.getString( "Response types included in report:" ), prtData );
		URLDBQuery query = getReport().getQuery();
		// With no query, the heading still prints but no types follow it.
		if( query != null )
		{
			int cnt = query.getResponseTypeCount();
			for( int i = 0; i < cnt; i++ )
			{
				UrldbResponseType.Type type = query.getResponseTypeAt( i );
				milprinter.addLeftJustifiedLine( ms.format( "%0 - %1", String.valueOf( type.getID() ), ms.getString( type.getName() ) ), prtData );
			}
		}

		m_table.addPrintData( prtData );
	}
}
