/*
 * Overlays a local catalog record with a Z39 record. The target record is either picked by the
 * user through getOverlayRecord or found automatically through getAutomaticRecord. doOverlay then
 * reloads that local record through OverlayRecordLoader, whose getRecordData fetches the overlay
 * data from milz39.doOverlay. When getAutomaticRecord finds no record, it stores the returned
 * status, which getMessage returns.
 */
package com.taltalix;

import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.util.Map;

/**
 * This class provides the pieces to overlay a catalog record with a Z39 record.
 */
public class Z39Overlay
{
	private RecordType m_Rectype;
	private WorkRec m_Z39Rec;
	private WorkRec m_OverlayRec;
	 private OverlayRecordLoader m_oLoader;
	 private String m_sMesg = "";

	 public void Z39Overlay()
	 {
	 }

	/**
	*Perform the overlay to a specific record.
	*/
	public void doOverlay( iiipanel parent, WorkRec z39Rec_,
				WorkRec oLocalRec_, String sZ39RecNum_, String sNewSuffix)
	{
		m_oLoader = new OverlayRecordLoader( z39Rec_, sZ39RecNum_, sNewSuffix );
		RecordStatus status = oLocalRec_.load(m_oLoader, true);
		// A failed load only shows a warning, and the caller gets no result back.
		if( status.isError() )
		{
			milmsgbox msgbox =
				   new milmsgbox(milstring.getInstance().getString("Warning"), 0);
			msgbox.addMessage(milstring.getInstance().getString("Overlay failed."));
			msgbox.showDialog(parent);
		}
	}

   /**
	* Get the catalog record to be overlaid.
	* Only bib and authority records are supported; others return null.
	*/
	public WorkRec getOverlayRecord( iiipanel parent, WorkRec z39rec_ )
	{
		WorkRec destRec = null;
		RecordType rectype = z39rec_.getRecordType();

		if (rectype == RecordType.BIB )
		{
		 	ILSPolicy policy = ILSPolicy.getDefaultPolicy();
		 	// Bibs are chosen with a policy set to prefer the summary view; authorities are chosen
		 	// without a policy.
		 	policy.setPreferredParentView(rectype, ILSModel.SUMMARY_VIEW);
		 	milstring ms = milstring.getInstance();
			destRec =
				ShowRecord.chooseRecord(parent, rectype, ms.getString("Select bib to overlay"), policy);
		}
		else if (rectype == RecordType.AUTHORITY )
		{
			milstring ms = milstring.getInstance();
			destRec =
				ShowRecord.chooseRecord(parent, rectype, ms.getString("Select authority to overlay"));
		}
		return destRec;

	}	// end getOverlayRecord

	public WorkRec getAutomaticRecord( iiipanel parent, WorkRec z39Rec_, String zRecNum_, String suffix_ )
	{
		Map response = milz39.getAutomaticOverlayRecnum( z39Rec_, zRecNum_, suffix_, RecordOp.READ );
		WorkRec rec = null ;
		// Only a status of exactly "OK" leads to the "recnum" lookup; any other status is kept for
		// getMessage.
		if( ( ( (String)response.get("status") ).equals("OK") ) )
		{
			String sRecnum = (String)(response.get( "recnum" ));
			RecordID recID = RecordID.getRecordID(sRecnum);
			rec = WorkRec.getRecord( parent, recID, RecordOp.READ );
		} else {
			m_sMesg = (String)(response.get( "status" ));
			return null;
		}
		return rec;
	}

	public String getMessage()
	{
		return m_sMesg;
	}


	public class OverlayRecordLoader extends RecordLoader
	{
		WorkRec im_z39Rec;
		String im_z39RecNum;
		String im_z39Suffix;

		public OverlayRecordLoader( WorkRec z39Rec_, String z39RecNum_, String z39Suffix ){
			im_z39Rec = z39Rec_;
			im_z39RecNum = z39RecNum_;
			im_z39Suffix = z39Suffix;
		}

		/**
		 * The load is always treated as changed.
		 */
		public boolean isChanged()
		{
			return true;
		}

		public Response getRecordData(RecordID recID_, RecordOp opcode_)
		{
			Response response;
			// A null map from milz39 gives an empty Response.
			Map m = milz39.doOverlay( im_z39Rec, recID_, opcode_, im_z39RecNum, im_z39Suffix );
			response = new Response();
			if ( m != null )
			{
				response.putAll(m);
			}
			return response;
		}
	}
}
