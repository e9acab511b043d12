package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class takes a result set created from a milillquery and creates
 * milillreq objects which represent each document record found as
 * ILL request objects. Each request has a set of fields representing
 * a certain amount of columns associated with a query. The columns
 * are parsed from the protocol's query buffer and then added to the
 * milillreq object.
 *
 * @see milillquery
 * @see milillreq
 * @see milillreqfield
 */
public class milillresultset
{
	public static final String DILIM = "|";
	public static final String INDEX_HEADER_TEXT = "#";


	/** The list of results */
	private List m_Results;
	/** The the list of field ids for this resultset */
	private List m_FieldIds;
	/** The total hits for the query used */
	private int m_nTotalHits = 0;


	/**
	 * Creates an empty result set.
	 */
	public milillresultset()
	{
		this(null);
	}


	/**
	 * Runs the specified query and fills a list with milillreq objects
	 * representing records found from the query.
	 *
	 * @param query The query used to collect field data from records
	 */
	public milillresultset(milillquery query)
	{
		m_FieldIds = new ArrayList();
		m_Results = new Vector();
		m_nTotalHits = 0;

		if (query != null)
		{
			runQuery(query);
		}
	}


	/**
	 * Runs the specified query and fills a list with milillreq objects
	 * representing records found from the query.
	 *
	 * @param query The query used to collect field data from records
	 */
	public void runQuery(milillquery query)
	{
		if (query == null)
		{
			return;
		}

		// Results are cleared first, so an error response leaves an empty set with zero hits
		// instead of the previous rows.
		m_FieldIds.clear();
		m_Results.clear();
		m_nTotalHits = 0;


		Map m = query.buildQuery();
		Hashtable t = milillprotocol.getInstance().getRequests((String)m.get("queryname"),
															   (Vector)m.get("query_rules"),
															   (String)m.get("query_name_op"),
															   (Vector)m.get("sort_rules"),
															   (String)m.get("fields"),
															   (String)m.get("rows"),
															   null);

		parseGetByRow(t);
	}


	/**
	 * Runs a non query records request and sets up results to be
	 * returned for this set, such as a record reload request.
	 *
	 * @param sFields The fields to get
	 * @param sKeys The keys for the records
	 * @param sLock The status representing whether the record should
	 * be locked by this request or not
	 */
	public void runGet(String sFields, String sKeys, String sLock)
	{
		/**
		  * Only requests that include the key and edit_status fields
		  * are run.
		  */
		if (sFields.indexOf("key") != -1 && sFields.indexOf("edit_status") != -1)
		{
			m_FieldIds.clear();
			m_Results.clear();
			m_nTotalHits = 0;

			Hashtable t = milillprotocol.getInstance().getRequests(sLock, sFields, sKeys);

			parseGetByRow(t);
		}
	}


	/**
	  * Parses data returned from a protocol call that gives back data
	  * by row instead of by column.
	  *
	  * @param data The return data as a hash having row data indexed
	  *by row number
	  */
	private void parseGetByRow(Hashtable data)
	{
		String sStatus = null;

		// A null response is treated as an error. A missing status also skips parsing.
		if (data == null)
		{
			sStatus = "error";
		}
		else
		{
			sStatus = (String)data.get("status");
		}

		if (sStatus != null && !sStatus.equals("error"))
		{
			String sFieldIDs = (String)data.get("names");
			String sRows = (String)data.get("rows");
			String sHits = (String)data.get("query_total");

			parseFieldIDs(sFieldIDs);

			try
			{
				// A missing or non-numeric total counts as 0 hits.
				m_nTotalHits = Integer.parseInt(sHits);
			}
			catch (NumberFormatException nfe)
			{
				m_nTotalHits = 0;
			}

			int nNumRows = 0;

			try
			{
				nNumRows = Integer.parseInt(sRows);
			}
			catch (NumberFormatException nfe)
			{
				nNumRows = 0;
			}


			// Rows are keyed "row0" through "row" + (count - 1). A missing row is skipped by
			// parseRequests.
			for (int i = 0; i < nNumRows; i++)
			{
				parseRequests((Vector)data.get("row"+i));
			}
		}
	}


	/**
	  * This method sets up the requests field Ids for this resultset.
	  * It always adds empty space for the first three columns. All
	  * other columns will have real field ids.
	  *
	  * @param sFieldIds The string with all field ids
	  */
	private void parseFieldIDs(String sFieldIds)
	{
		String sFieldId = null;

		//first three columns are always empty
		for (int i = 0; i < 3; i++)
		{
			// These blanks keep each field id at the same index as its table column, after the
			// three status columns.
			m_FieldIds.add("");
		}


		if (sFieldIds != null)
		{
			iiitok t = new iiitok(sFieldIds, "|");

			while (t.hasMoreTokens())
			{
				sFieldId = t.nextToken();

				m_FieldIds.add(sFieldId);
			}
		}
	}


	/**
	  * Creates a request from one row of data returned by a protocol
	  * call and adds it to the results.
	  *
	  * @param data The field values of one row
	  */
	private void parseRequests(List data)
	{
		if (data != null)
		{
			String sFieldId = null;
			milillreq req = new milillreq();

			int nSize = data.size();
			// This is evaluated as 3 - (size % nSize). With 13 ids (3 blank + 10) and a 10-value
			// row, 13 % 10 = 3, so nDiff is 0 and all 10 values are read.
			int nDiff = 3 - m_FieldIds.size() % nSize;
			nSize -= nDiff;

			//first three columns are always empty
			for (int i = 0; i < nSize; i++)
			{
				// The + 3 skips the three blank ids.
				sFieldId = (String)m_FieldIds.get(i + 3);

				req.addField(sFieldId, sFieldId, (String)data.get(i));
			}

			m_Results.add(req);
		}
	}


	/**
	 * Applies criteria to select the fields for this result set. This
	 * means, it applies whether a field is hidden and or whether it
	 * is visible. This method will only return field ids that can be
	 * used to display to the user.
	 *
	 * @param query The query used to get records
	 * @return A list of field names that determines what fields can
	 * possibly go in as columns on a table model
	 */
	public List getFieldNames(milillquery query)
	{
		String sFieldId = null;
		// The blank status ids are included unless the query hides "".
		List fieldIds = new Vector();

		for (int i = 0; i < m_FieldIds.size(); i++)
		{
			sFieldId = (String)m_FieldIds.get(i);

			if (!query.isHiddenField(sFieldId))
			{
				fieldIds.add(sFieldId);
			}
		}

		return fieldIds;
	}


	/**
	  * Gets the request at the specified index. This operation is
	  * syncronized due to loading requests into a page in the paging
	  * table model.
	  *
	  * @param nIndex The index of the request
	  * @return The request at the specified index, null if the index
	  * is invalid
	  */
	synchronized public milillreq getRequest(int nIndex)
	{
		// Out-of-range indexes return null, which the table model stores for rows past the fetched
		// results.
		if (nIndex >= 0 && nIndex < m_Results.size())
		{
			return (milillreq)m_Results.get(nIndex);
		}

		return null;
	}

	/**
	 * Gets this result set as an iterator over the request objects
	 *
	 * @return An iterator over the milillreq objects of this result set
	 */
	public Iterator results()
	{
		// Iterates the internal list itself, not a copy.
		return m_Results.iterator();
	}


	/**
	 * Gets this result set as a list
	 *
	 * @return This result set as a list of milillreq objects
	 */
	public List getListResults()
	{
		// Returns the internal list, so changes made by the caller change this set.
		return m_Results;
	}


	/**
	 * The total amount of existing records for he specified query used
	 * to collect the set of field objects.
	 *
	 * @return The hit total for a query
	 */
	public int getHitTotal()
	{
		return m_nTotalHits;
	}
}
