/*
 * Shows how many records were changed, left unchanged, busy or in error, plus their total, as
 * right-aligned labels in a form. `prepareForView` refreshes the label text from the report's
 * summary and blanks every label when there is none. `pack` builds the layout once. Printing
 * copies the current label text into two-cell rows, so a printout reflects the last
 * `prepareForView`.
 */
package com.taltalix.urldb.report;

import com.taltalix.FormLayout;
import com.taltalix.computil;
import com.taltalix.iiiutils;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

class URLDBSummaryTab
	extends URLDBReportPanel.ReportTab
	implements milprintable
{

	/**
	 * Created once in the constructor and reused, so refreshing only changes their text.
	 */
	private JLabel m_updatesLbl, m_ignoresLbl, m_busiesLbl, m_errorsLbl, m_totalLbl;

	URLDBSummaryTab()
	{
		setLayout( new BorderLayout() );
		m_updatesLbl = new JLabel();
		m_updatesLbl.setHorizontalAlignment( JLabel.RIGHT );
		m_ignoresLbl = new JLabel();
		m_ignoresLbl.setHorizontalAlignment( JLabel.RIGHT );
		m_busiesLbl = new JLabel();
		m_busiesLbl.setHorizontalAlignment( JLabel.RIGHT );
		m_errorsLbl = new JLabel();
		m_errorsLbl.setHorizontalAlignment( JLabel.RIGHT );
		m_totalLbl = new JLabel();
		m_totalLbl.setHorizontalAlignment( JLabel.RIGHT );
	}

	@Override
	public tabpanel.Name getTabName()
	{
		return URLDBReportPanel.SUMMARY_TAB;
	}

	@Override
	public String getName()
	{
		return "Summary";
	}

	@Override
	protected void prepareForView()
	{
		URLDBReportSummary summary = getReport().getSummary();
		if( summary != null )
		{
			// The total is the sum of the four counts; for example, 5 changed, 2 unchanged, 1 busy
			// and 0 errors shows 8.
			int total = 0, cnt;

			cnt = summary.getUpdateCount();
			m_updatesLbl.setText( String.valueOf( cnt ) );
			total += cnt;

			cnt = summary.getIgnoreCount();
			m_ignoresLbl.setText( String.valueOf( cnt ) );
			total += cnt;

			cnt = summary.getBusyCount();
			m_busiesLbl.setText( String.valueOf( cnt ) );
			total += cnt;

			cnt = summary.getErrorCount();
			m_errorsLbl.setText( String.valueOf( cnt ) );
			total += cnt;

			m_totalLbl.setText( String.valueOf( total ) );

		}
		else
		{
			// Without a summary, every label, including the total, is blanked rather than showing
			// 0.
			m_updatesLbl.setText( "" );
			m_ignoresLbl.setText( "" );
			m_busiesLbl.setText( "" );
			m_errorsLbl.setText( "" );
			m_totalLbl.setText( "" );
		}
	}

	@Override
	public void pack()
	{
		// Guards against adding the components a second time when `pack` is called again.
		if( getComponentCount() == 0 )
		{
			add( computil.getJLabel( "URL Checker Report" ), BorderLayout.NORTH );
			JPanel p = new JPanel( new FormLayout() );
			p.add( computil.getJLabel( "Records changed:" ) );
			p.add( m_updatesLbl );
			p.add( computil.getJLabel( "Records with no changes:" ) );
			p.add( m_ignoresLbl );
			p.add( computil.getJLabel( "Busy records:" ) );
			p.add( m_busiesLbl );
			p.add( computil.getJLabel( "Errors:" ) );
			p.add( m_errorsLbl );
			p.add( computil.getJLabel( "Total:" ) );
			p.add( m_totalLbl );
			// Places the form at the leading edge, beside the title placed above it.
			add( p, BorderLayout.BEFORE_LINE_BEGINS );
		}
	}

	@Override
	public void addPrintData( List prtData )
	{
		milstring ms = milstring.getInstance();
		milprinter.addCenteredLine( ms.getString( "URL Checker Report" ), prtData );
		milprinter.addCenteredLine( iiiutils.getTodaysDate(), prtData );
		milprinter.addCenteredLine( " ", prtData );

		// Each row is a two-element list of label and value, appended to `prtData` alongside the
		// plain lines that `milprinter` adds.
		List<String> row = new ArrayList<String>( 2 );
		row.add( ms.getString( "Records changed:" ) );
		// Uses the label's current text, so the row is empty if no summary was shown.
		row.add( m_updatesLbl.getText() );
		prtData.add( row );

		row = new ArrayList<String>( 2 );
		row.add( ms.getString( "Records with no changes:" ) );
		row.add( m_ignoresLbl.getText() );
		prtData.add( row );

		row = new ArrayList<String>( 2 );
		row.add( ms.getString( "Busy records:" ) );
		row.add( m_busiesLbl.getText() );
		prtData.add( row );

		row = new ArrayList<String>( 2 );
		row.add( ms.getString( "Errors:" ) );
		row.add( m_errorsLbl.getText() );
		prtData.add( row );

		row = new ArrayList<String>( 2 );
		row.add( ms.getString( "Total:" ) );
		row.add( m_totalLbl.getText() );
		prtData.add( row );
	}
}
