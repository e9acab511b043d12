/*
 * Sorts finished updates into four buckets by status, checking updated, then ignored, then busy,
 * with anything else counted as an error, and reports each bucket's size.
 */
package com.taltalix.urldb.report;

import java.util.ArrayList;
import java.util.List;

/**
 * @see URLDBReportUpdate
 */
class URLDBReportSummary
{
	private List<URLDBReportUpdate> m_updates = new ArrayList<URLDBReportUpdate>();

	private List<URLDBReportUpdate> m_ignores = new ArrayList<URLDBReportUpdate>();

	private List<URLDBReportUpdate> m_busies = new ArrayList<URLDBReportUpdate>();

	private List<URLDBReportUpdate> m_errors = new ArrayList<URLDBReportUpdate>();

	void addUpdate( URLDBReportUpdate update )
	{
		// An update with no status flag set, including one never marked at all, lands in errors;
		// adding the same update twice counts it twice.
		if( update.isUpdated() )
		{
			m_updates.add( update );

		}
		else if( update.isIgnored() )
		{
			m_ignores.add( update );

		}
		else if( update.isBusy() )
		{
			m_busies.add( update );

		}
		else
		{
			m_errors.add( update );
		}
	}

	int getUpdateCount()
	{
		return m_updates.size();
	}

	int getIgnoreCount()
	{
		return m_ignores.size();
	}

	int getBusyCount()
	{
		return m_busies.size();
	}

	int getErrorCount()
	{
		return m_errors.size();
	}
}
