package com.taltalix.nr.page;

import com.taltalix.MilNRProtocol;
import com.taltalix.iiilog;
import com.taltalix.nr.NRJournalInfo;
import com.taltalix.nr.NRPatronInfo;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class NRPageRequests
{
	private enum PAGE_INDEX
	{
		REQUEST_ID, 	// 0
		PAGED_ID,
		DATE_REC,
		RECORDS_ID,
		PATRON_PREF,
		JOURNAL_TITLE,
		ARTICLE_TITLE,
		AUTHOR,
		YEAR,			// 8
		MONTH,
		DAY,
		VOLUME,
		ISSUE,
		NUMBER,
		QUARTER,
		SEASON,
		START_PAGE,
		END_PAGE,		// 17
		STAFF_NOTE,
		NOTE,
		PATRON_INST_PICKUPKEY,
		PATRON_PREC_NUM,
		PATRON_INST_CAMPUS,
		PATRON_EMAIL,
		CENTRAL_CODE,
		PRINT_ID,
		PAGEDLIST,
		PAGEDPOS,
		PAGEDTOTAL,
		ISSN, 
		EISSN,
		PATRON_TYPE,
		CITATION,
		PASS_HISTORY,
		CODEN;
		protected final String getData( String [] sAry)
		{
			return sAry[ ordinal()];
		}
	}
	public enum RESULT
	{
		PROCESSED_REQ,
		ERROR_REQ,
		UNDETERMINED_REQ			// process result is uncertain
	}
	private enum BIB_FIELD
	{
		CENTRAL_RECNUM,
		LOCAL_RECNUM,
		BRANCH,
		CALL_NUM;
		protected final String getData( String [] sAry)
		{
			return sAry[ ordinal()];
		}
	}
	
	private static int m_nMaxColumns = PAGE_INDEX.values().length;

	private static final int AR_CODEN_RLS = 550;
	private static final int AR_BIB_FIELD_COUNT = 4;
	private static final String CTRL_B = "\02";
	private static final String REC_INFO_BIB_DELIM = "\\|";
	private static final String CHECK_PRINT_DELIM = ":";
	
	private static final String COULD_NOT_PARSE = "createNRPageRequestInfoTable(): data %s malformatted; could not parse.";
	private static final String PAGED_INFO_NOT_FOUR_FIELDS = "parseBibCheckinInfo: sPagedInfoData array does not have four fields";
	
	private List<NRPagedListInfo> parseBibCheckinInfo( String sInfo)
	{
		List<NRPagedListInfo> vPagedInfo = new ArrayList<NRPagedListInfo>();
		String [] sBibSet = sInfo.split( REC_INFO_BIB_DELIM); // "|"
		for( String sBibData : sBibSet)
		{
			String [] sBibFields = sBibData.split( "\u0001",-1);
			if( sBibFields.length != AR_BIB_FIELD_COUNT)
				iiilog.sysprint( PAGED_INFO_NOT_FOUR_FIELDS);
			else
				vPagedInfo.add( new NRPagedListInfo(
					BIB_FIELD.CENTRAL_RECNUM.getData( sBibFields),
					BIB_FIELD.LOCAL_RECNUM.getData( sBibFields), 
					BIB_FIELD.BRANCH.getData( sBibFields), 
					BIB_FIELD.CALL_NUM.getData( sBibFields)));
		}
		return vPagedInfo;
	}
	
	public List<NRPageRequestInfo> createNRPageRequestInfoTable() 
	{
		List<String> lt = MilNRProtocol.getPagedData();
		if( lt == null)
			return null;
		
		// releases before AR_CODEN_RLS send no coden column
		m_nMaxColumns = PAGE_INDEX.values().length;
		if( NRSystemConfigInfo.getRelease() < AR_CODEN_RLS)
			m_nMaxColumns--;
	
		List<NRPageRequestInfo> pageRequestsTable = new ArrayList<NRPageRequestInfo>();
	
		for (String sLine : lt) 
		{
			String sData[] = sLine.split (CTRL_B,-1);
			if ( sData.length != m_nMaxColumns)
			{ 
				iiilog.sysprint( String.format( COULD_NOT_PARSE, sLine));
				continue;
			}
				
			NRJournalInfo journalInfo = new NRJournalInfo();
			journalInfo.setJournalTitle( PAGE_INDEX.JOURNAL_TITLE.getData( sData));
			journalInfo.setArticleTitle( PAGE_INDEX.ARTICLE_TITLE.getData( sData));
			journalInfo.setAuthor( PAGE_INDEX.AUTHOR.getData( sData));
			journalInfo.setISSN( PAGE_INDEX.ISSN.getData( sData));
			journalInfo.setEISSN( PAGE_INDEX.EISSN.getData( sData));
			
			// coden is only present from release AR_CODEN_RLS on
			if( NRSystemConfigInfo.getRelease() >= AR_CODEN_RLS)
				journalInfo.setCodeN( PAGE_INDEX.CODEN.getData( sData));
	
			journalInfo.setYear( PAGE_INDEX.YEAR.getData( sData));
			journalInfo.setMonth(PAGE_INDEX.MONTH.getData( sData));
			journalInfo.setDay( PAGE_INDEX.DAY.getData( sData));
			journalInfo.setVolume( PAGE_INDEX.VOLUME.getData( sData));
			journalInfo.setIssue( PAGE_INDEX.ISSUE.getData( sData));
			journalInfo.setNumber( PAGE_INDEX.NUMBER.getData( sData));
			journalInfo.setQuarter( PAGE_INDEX.QUARTER.getData( sData));
			journalInfo.setSeason( PAGE_INDEX.SEASON.getData( sData));
			journalInfo.setArticleStartPage( PAGE_INDEX.START_PAGE.getData( sData));
			journalInfo.setArticleEndPage( PAGE_INDEX.END_PAGE.getData( sData));
			
			NRPatronInfo patronInfo = new NRPatronInfo( 
				Integer.parseInt( PAGE_INDEX.PATRON_PREC_NUM.getData( sData)),
				PAGE_INDEX.PATRON_EMAIL.getData( sData), 
				PAGE_INDEX.PATRON_INST_CAMPUS.getData( sData), 
				PAGE_INDEX.PATRON_TYPE.getData( sData));
				
			String sPrinted = PAGE_INDEX.PRINT_ID.getData( sData);
			String sRecID = PAGE_INDEX.REQUEST_ID.getData( sData);
			String sPagedID = PAGE_INDEX.PAGED_ID.getData( sData);
			String sDate = PAGE_INDEX.DATE_REC.getData( sData);
			String sStaffNote = PAGE_INDEX.STAFF_NOTE.getData( sData); 
			String sNote = PAGE_INDEX.NOTE.getData( sData);
			String sPatronPref = PAGE_INDEX.PATRON_PREF.getData( sData);
			String sPickupKey = PAGE_INDEX.PATRON_INST_PICKUPKEY.getData( sData);
			String sRecordInfo = PAGE_INDEX.RECORDS_ID.getData( sData);
			List<NRPagedListInfo> vPagedInfo = parseBibCheckinInfo( sRecordInfo);
			List<String> vPassHistory = NRShared.parsePassHistory( PAGE_INDEX.PASS_HISTORY.getData( sData));
			String sCitation = PAGE_INDEX.CITATION.getData( sData);
			
			NRPageRequestInfo info = new NRPageRequestInfo(
				"1".equals(sPrinted), 
				sDate, 
				sRecID,
				sPagedID,
				vPagedInfo,
				vPassHistory,
				journalInfo,
				sStaffNote,
				sNote,
				sCitation,
				sPickupKey,
				PAGE_INDEX.PAGEDLIST.getData( sData),
				PAGE_INDEX.PAGEDPOS.getData( sData),
				PAGE_INDEX.PAGEDTOTAL.getData( sData),
				sPatronPref,
				patronInfo);
				
			pageRequestsTable.add( info);
		}
		return pageRequestsTable;
	}
	public boolean saveRequestNote( NRPageRequestInfo oRequestInfo) 
	{	
		boolean bStatus = MilNRProtocol.sendStaffNote( 
			oRequestInfo.getRequestID(), 
			oRequestInfo.getStaffNote());
			
		return bStatus;
	}
	public RESULT processPagedRequest( NRPageRequestInfo oRequestInfo, NRSystemConfigInfo.Reason pReason)
	{
		RESULT eReturn = RESULT.ERROR_REQ;
		String sFill = oRequestInfo.getFillStatus().pageAction();
		String sNote = oRequestInfo.getStaffNote();
		String sPagedID = oRequestInfo.getPagedID();
		String sReqID = oRequestInfo.getRequestID();
		if( sFill != null && sReqID != null && sPagedID != null)
		{
			if( sNote == null)
				sNote = "";

			String sAdded;
			if( pReason == null)
				sAdded = CTRL_B;
				
			else if( pReason.getReasonId() == 0)
				sAdded = pReason.getReasonText() + CTRL_B + 0;
				
			else
				sAdded = CTRL_B + pReason.getReasonId();

			String sStatus = MilNRProtocol.processPagedRequest( 
				sReqID + CTRL_B + sPagedID + CTRL_B + sFill + CTRL_B + sNote + CTRL_B + sAdded);
			
			if( sStatus != null)
				eReturn = "ok".equals( sStatus) ? RESULT.PROCESSED_REQ : RESULT.UNDETERMINED_REQ;
		}
		return eReturn;
	}
	protected List<List<String>> checkPrintEntries( List<NRPageRequestsPanel.RowInfo> vPrintedEntries)
	{
		List<String> vStatusData = MilNRProtocol.checkPagedPrintEntries( vPrintedEntries);

		List<List<String>> vPrintStatus = null;
		if( vStatusData != null)
		{
			vPrintStatus = new ArrayList<List<String>>();
			for( String sReqIDPrintStatus : vStatusData)
			{
				String [] sStatusSet = sReqIDPrintStatus.split( CHECK_PRINT_DELIM, -1);
				List<String> vSet = new ArrayList<String>();
				
				// 1. req id 2. status
				vSet.add( sStatusSet[ 0]);
				vSet.add( sStatusSet[ 1]);
				vPrintStatus.add( vSet);
			}
		}
		return vPrintStatus;
	}
	protected boolean updatePrintEntries( List<NRPageRequestsPanel.RowInfo> vPrintedEntries)
	{
		if( vPrintedEntries != null)
		{
			List<String> vReqId = new ArrayList<String>();
			for( NRPageRequestsPanel.RowInfo ri : vPrintedEntries)
				vReqId.add( ri.getReqId());
			return MilNRProtocol.updatePagedPrintEntries( vReqId);
		}
		return false;
	}
}
