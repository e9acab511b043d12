package com.taltalix.nr.page;

import com.taltalix.MilNRProtocol;
import com.taltalix.iiilog;
import com.taltalix.iiiutils;
import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.List;

/**
	Class which contains information from a page list line.
*/

public final class	NRPagedListInfo {
	// Data looked up from the record
	private		transient	List<ERMFields>		m_ERMFields;
	private		transient	RecordType			m_RecType;
	private		transient	String				m_sBranchName, m_sCallNum, m_sHoldingsID;
	private		transient	boolean				m_bDataSet;

	// Data that we have
	private final	transient	String		m_sBibID, m_sBranchCode, m_sLocalID;

	private	enum ERM_FIELDS {
		LABEL, DATA, RECNUM;
		protected final String	getData(String[] sAry) {
			return sAry[ordinal()];
		}
	}

	private final static String  FAILED_TO_PARSE_ERM = "setERMFields: Failed to parse ERM value";
	private final static String  NON_NUMERIC_RECNO = "setERMFields: Non-numeric record number %s";
	private final static String  RECORD_TYPE_ILLEGAL = "Record type must be Bib or Holding.";

	// ----------------- Data methods -----------------------------------------
	protected	NRPagedListInfo(String sBibID, String sLocalID, String sBranch, String sCallNum) {
		m_sBibID		= sBibID;
		m_sLocalID		= sLocalID;
		m_sCallNum		= sCallNum;
		m_sBranchCode	= sBranch;
		if (sLocalID != null && !sLocalID.isEmpty()) {
			final String sRecType = sLocalID.substring(0, 1);
			if (sRecType.equals(RecordType.BIB.getIdentifier())) {
				m_RecType = RecordType.BIB;
			}
			else if (sRecType.equals(RecordType.CHECKIN.getIdentifier())) {
				m_RecType = RecordType.CHECKIN;
			}
		}
	}
	protected	String	getBibID() {
		return m_sBibID;
	}
	private void	setERMFields(List<String> ERMFields) {
		if (ERMFields == null) {
			m_ERMFields = null;
			return;
		}
		m_ERMFields = new ArrayList<ERMFields>();
		for (String s : ERMFields) {
			setERMField(s);
		}
	}
	private void	setERMField(String s) {
		final String[] sComp = s.split("\u0001", -1);
		if (sComp.length == ERM_FIELDS.values().length) {
			int nLRecNum;
			try {
				nLRecNum = Integer.parseInt(ERM_FIELDS.RECNUM.getData(sComp));
			}
			catch (NumberFormatException e) {
				iiilog.sysprint(String.format(NON_NUMERIC_RECNO, ERM_FIELDS.RECNUM.getData(sComp)));
				return;
			}
			m_ERMFields.add(new ERMFields(ERM_FIELDS.LABEL.getData(sComp),
										  ERM_FIELDS.DATA.getData(sComp),
										  nLRecNum));
		}
		else {
			iiilog.sysprint(FAILED_TO_PARSE_ERM + s);
		}
	}
	public	List<ERMFields>	getERMFields() {
		return m_ERMFields;
	}
	protected	String	getLocalID() {
		return m_sLocalID;
	}
	public String	getHoldingsID() {
		return m_sHoldingsID == null ? "" : m_sHoldingsID;
	}
	public	String	getCallNum() {
		return m_sCallNum == null ? "" : m_sCallNum;
	}
	public	String	getBranchName() {
		return m_sBranchName;
	}
	protected	String	getBranchCode() {
		return m_sBranchCode;
	}
	public	boolean	isDataSet() {
		return m_bDataSet;
	}
	public void	initDataSet() {
		if (m_sLocalID == null) {
			return;
		}
		String		sBranchCode	= m_sBranchCode;
		final String		sRecnum		= m_sLocalID.substring(1);
		final MilNRProtocol.RecInfo rinf =  m_RecType == RecordType.BIB ? MilNRProtocol.getBibInfo(sRecnum) :
											m_RecType == RecordType.CHECKIN ? MilNRProtocol.getCheckinInfo(sRecnum, sBranchCode) :
												null;
		if (rinf == null) {
			throw new IllegalArgumentException(RECORD_TYPE_ILLEGAL);
		}
		final String	sHoldings = rinf.getHoldings();
		final String 	sBranchName = rinf.getBranchName();
		final String 	sCallNum = rinf.getCallNum();
		if (m_RecType == RecordType.CHECKIN) {
			setERMFields(rinf.getERMFields());
		}
		if (sHoldings != null) {
			m_sHoldingsID = sHoldings;
		}
		if (sCallNum != null) {
			m_sCallNum = sCallNum;
		}
		m_sBranchName	= sBranchName != null && !sBranchName.isEmpty() ? sBranchName : sBranchCode;
		m_bDataSet		= true;
	}

	// internal data class for ERM fields
	public static class ERMFields {
		private final transient String	m_sLabel;
		private final transient String	m_sData;
		private final transient int		m_nLRecNum;

		protected ERMFields(String sLabel, String sData, int nLRecNum) {
			m_sLabel  = sLabel;
			m_sData   = sData;
			m_nLRecNum = nLRecNum;
		}
		public	String getLabel() {
			return m_sLabel == null ? "" : m_sLabel;
		}
		public	String 	getData() {
			return m_sData  == null ? "" : m_sData;
		}
		protected	int		getLRecNum() {
			return m_nLRecNum;
		}
		@Override public String toString() {
			return getLabel() + ": " + getData();
		}
		public String toHTMLString(String sData) {
			return iiiutils.htmlEncode(getLabel() + ": " + sData);
		}
	}
}
