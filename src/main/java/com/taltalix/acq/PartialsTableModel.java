/*
 * Holds a table of partially paid orders and prints it as a plain-text report. setPartialOrders
 * stores the order keys, and loadPartials fetches a summary for each key and rebuilds the rows as
 * number, record, title and fund. changeFund overwrites one row's fund and sets a flag that
 * callers read through hasFundChanged. addPrintData writes a header, today's date and one
 * fixed-width line per row.
 */
package com.taltalix.acq;

import com.taltalix.iiiutils;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.miltablemodel;
import com.taltalix.record.RecordType;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PartialsTableModel extends miltablemodel implements milprintable
{
	private static String NUMBER = "#";
	private static String RECORD = "Record";
	private static String TITLE = "Title";
	private static String FUND = "Fund";
	private static final int PRINT_TITLE_LENGTH = 30;
	private static int FUND_INDEX = 3;
	private String PARTIALS_PRINT_HEADER = "PARTIALLY PAID ORDERS";

	/**
	 * Maps RecordType.ORDER to the tags requested from getRecordSummary, so each summary returns a
	 * title and a fund in that order.
	 */
	private HashMap m_TagMap;
	private Vector m_OrderTags,
		m_vColumnNames,
		m_vColumnTypes,
		m_vData,
		m_vPartialOrders = new Vector();

	private boolean m_bChangedFund;

	public PartialsTableModel()
	{
		m_vData = new Vector();
		m_TagMap = new HashMap();
		createOrderTags();
		m_TagMap.put(RecordType.ORDER, m_OrderTags);
		addColumnNames();
		addColumnTypes();
		setDataVector(null, m_vColumnNames, m_vColumnTypes);
	}

	private void addColumnNames()
	{
		m_vColumnNames = new Vector();
		m_vColumnNames.add(NUMBER);
		m_vColumnNames.add(RECORD);
		m_vColumnNames.add(TITLE);
		m_vColumnNames.add(FUND);
	}

	private void addColumnTypes()
	{
		m_vColumnTypes = new Vector();
		m_vColumnTypes.add("index");
		m_vColumnTypes.add("record");
		m_vColumnTypes.add("title");
		m_vColumnTypes.add(FUND);
	}

	private void addRecords(Vector recIDs, Map recordMap)
	{
		// Rows are rebuilt from scratch each load, and the row number counts from 1 in the order
		// of recIDs.
		if (m_vData.size() > 0)
			m_vData.clear();

		for (int i = 0; i < recIDs.size(); i++)
		{

			String rec_key = (String) recIDs.elementAt(i);
			Vector rec_data = (Vector) recordMap.get(rec_key);

			Vector v = new Vector();
			v.add(Integer.toString(i+1));
			v.add(rec_key);
			// The summary list for each key is read by position: entry 0 is the title and entry 1
			// is the fund.
			v.add((String)rec_data.get(0));
			v.add((String)rec_data.get(1));
			m_vData.add(v);
		}

		setDataVector(m_vData, m_vColumnNames, m_vColumnTypes);
	}

	public void loadPartials()
	{
		if (m_vPartialOrders == null)
			return;

		Map response = milstdprotocol.getRecordSummary(m_vPartialOrders, m_TagMap);

		addRecords(m_vPartialOrders, response);
	}

	public boolean hasFundChanged()
	{
		return m_bChangedFund;
	}

	public void changeFund(int row, String fundCode)
	{
		m_bChangedFund = true;

		Vector v = (Vector) m_vData.elementAt(row);
		// Column 3 holds the fund; resetting the data vector afterward refreshes the table with
		// the new value.
		v.set(FUND_INDEX, fundCode);
		m_vData.set(row, v);

		setDataVector(m_vData, m_vColumnNames, m_vColumnTypes);
	}

	public void setPartialOrders(Vector orders)
	{
		m_vPartialOrders = orders;
	}

	public boolean isEmpty()
	{
		// Empty only when no rows are loaded and no order keys are set.
		return (m_vData.size() == 0 && m_vPartialOrders.size() == 0);
	}

	private void createOrderTags()
	{
		m_OrderTags = new Vector();
		m_OrderTags.add("@t");
		m_OrderTags.add("12");
	}

	public void print(Component c)
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(c);
		printer.print(this);
	}

	public void addPrintData(List data)
	{
		data.add(milstring.getInstance().getString(PARTIALS_PRINT_HEADER));
		data.add(iiiutils.getTodaysDate());
		data.add(" ");

		String line;
		Vector v;
		String recnum, title, fund, shortTitle;
		for (int i = 0; i < m_vData.size(); i++)
		{
			v = (Vector) m_vData.elementAt(i);
			recnum = (String) v.elementAt(1);
			title = (String) v.elementAt(2);
			fund = (String) v.elementAt(3);
			// The title is cut or space-padded to exactly 30 characters so the fund column lines
			// up; a 4-character title gets 26 spaces.
			if (title.length() > PRINT_TITLE_LENGTH)
				shortTitle = title.substring(0, PRINT_TITLE_LENGTH);
			else
				shortTitle = title;

			while (shortTitle.length() < PRINT_TITLE_LENGTH)
				shortTitle = shortTitle + " ";

			line = new String(recnum + "     " + shortTitle + "     " + fund);
			data.add(line);
		}
	}
}
