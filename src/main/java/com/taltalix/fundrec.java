/*
 * Wraps the fund record found for a fund code. It exposes field-number constants for that record
 * type, reads the discount, and builds an edit panel that shows the record. Two static methods ask
 * the server to lock or unlock the fund record file through milproto. Each returns whether the
 * reply status is "ok".
 */
package com.taltalix;

import com.taltalix.record.FundRecord;
import com.taltalix.record.RecordType;

import java.util.Map;

public class fundrec
{
	/**
	 * Field numbers of the fund record, kept as strings.
	 */
	public static final String FUND_CODE_FNUM = "610";
	public static final String FUND_APPRO_FNUM = "612";
	public static final String FUND_EXP_FNUM = "614";
	public static final String FUND_ENCUM_FUM = "616";
	public static final String FUND_SUBFUND1_FNUM = "618";
	public static final String FUND_SUBFUND2_FNUM = "620";
	public static final String FUND_SUBFUND3_FNUM = "622";
	public static final String FUND_SUBFUND4_FNUM = "624";
	public static final String FUND_SUBFUND5_FNUM = "626";
	public static final String FUND_SUBFUND6_FNUM = "628";
	public static final String FUND_SUBFUND7_FNUM = "630";
	public static final String FUND_EXT_FUND_FNUM = "632";
	public static final String FUND_CODE1_FNUM = "634";
	public static final String FUND_CODE2_FNUM = "636";
	public static final String FUND_CODE3_FNUM = "638";
	public static final String FUND_ORDER_FNUM = "640";
	public static final String FUND_PAYMENT_FNUM = "642";
	public static final String FUND_DISCOUNT_FNUM = "644";
	public static final String FUND_SHIP_FNUM = "600";
	public static final String FUND_WARNING_PERCENTAGE = "646";

	// "simple string" field tags
	public static final String FUND_NAME_TAG = "a";

	public static final String FUND_NOTE1_TAG = "b";

	public static final String FUND_NOTE2_TAG = "c";

	private FundRecord		m_FundRecord;

    public fundrec( String sFund)
    {
		// get info. for the specified fund...
		m_FundRecord = FundRecord.getFundRecord( this, sFund);
	}
	public int getDiscount() {
		return (m_FundRecord!=null? m_FundRecord.getDiscount() : 0 );
	}
	/**
	 * Each call builds a new panel. The record and settings are applied before startPanel, which
	 * is called last.
	 */
	public editrec getFundDetailPanel()
	{
		editrec	app = new editrec();
		app.setMode(1);
		app.setRecord(m_FundRecord);
		app.setPrint(false);
		app.startPanel();
		return app;

	}
	/**
	 * Sends one GET request naming the FUND record type. A reply without a "status" entry makes
	 * equals run on null and throw NullPointerException rather than return false.
	 */
	public static boolean lockfile() {
		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("milstdndx_lockfile");
		req.put("rectype", RecordType.FUND.toString());
		Map response = mp.sendGet(req);
		return ((String)response.get("status")).equals("ok");
	}
	/**
	 * Counterpart of lockfile with the same request shape and the same status check.
	 */
	public static boolean unlockfile() {
		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("milstdndx_unlockfile");
		req.put("rectype", RecordType.FUND.toString());
		Map response = mp.sendGet(req);
		return ((String)response.get("status")).equals("ok");
	}
}
