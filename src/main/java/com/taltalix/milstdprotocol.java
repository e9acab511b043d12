package com.taltalix;

import com.taltalix.bool.ListExportPanel;
import com.taltalix.bool.ListerPanel;
import com.taltalix.bool.boolfile;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.print_templates.OutputType;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;
import com.taltalix.util.ErrorHandler;
import com.taltalix.util.Maps;
import com.taltalix.util.iiitok;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**<pre>
 *  Container for the milstd-protocol functions that span different classes.
 *
 * There should be a method here for every single MilStdFunction, regardless
 * of who uses it, and there should only be one function here for the same
 * call. Do not put things in here that involve processing other than
 * what is normally done for the function.
 * </pre>
 */
@SuppressWarnings( { "rawtypes" , "unchecked" } )
public class milstdprotocol
{
	/**** Instances ****/
	public static milproto m_Milproto = milproto.getPermanentConnection();
	public static milstring m_String = milstring.getInstance();
	private static Logger logger = Logger.getLogger( milstdprotocol.class );
	/**
	 * Store recent hold status responses from server
	 */
	private static LinkedList<HoldStatusResponse> cachedHoldStatusResponse = new LinkedList<HoldStatusResponse>();

	/**
	 * Recreates milproto connection
	 */
	public static void refreshMilproto()
	{
		if ( m_Milproto != null )
			m_Milproto = null;
		m_Milproto = milproto.getPermanentConnection();
	}

	/**
	 * Used for tests to bypass initialisation of the milproto
	 *
	 * @param p
	 *            milproto instance
	 */
	static void setMilprotoForTest( milproto p )
	{
		m_Milproto = p;
	}

	/**
	 * <pre>
	 * allows milstdprotocol to be used for dynamically named
	 * milprotocol functions
	 * </pre>
	 * @param req maps parameters
	 * @return Map response from server
	 */
	public static Map sendRequest(milproto.Request req) {
		return sendRequest(ProtocolMethod.POST, req);
	}


	public static Map sendRequest(ProtocolMethod method, milproto.Request req) {
		return m_Milproto.send(method, req);
	}

	/**
	 * Sends a putprintfile milstdrequest request and returns it
	 *
	 * @param req
	 *            request
	 * @return response
	 */
	public static Map writePrintFile( milproto.Request req )
	{
		req.setTarget( "putprintfile" );
		return m_Milproto.sendPost( req );
	}

	/**
	 * Sends reason information, who the reason is for and the print file contents
	 *
	 * @param req
	 *            request, in this case the file and reason information
	 * @return response from server
	 */
	public static Map processCheckReason( milproto.Request req )
	{
		req.setTarget( "processcheckreason" );
		return m_Milproto.sendPost( req );
	}

	/**
	 * Calls mil-call lockselectedpayfile
	 * @param req
	 *            request, in this case the file and reason information
	 * @return response from server
	 */
	public static Map lockSelectedPayfile( milproto.Request req )
	{
		req.setTarget( "lockselectedpayfile" );
		return m_Milproto.sendPost( req );
	}

	/**
	 * Gets a new claim code
	 *
	 * @param orderNote
	 * @param oldClaimCode
	 * @return
	 */
	public static Hashtable getNewClaimCode( String orderNote, String oldClaimCode )
	{
		milproto.Request req = new milproto.Request( "generatenewclaimcode" );
		req.put( "ordernote", orderNote );
		req.put( "oldclaimcode", oldClaimCode );
		return (Hashtable)m_Milproto.sendPost( req );
	}

	public static String getTodaysDate( PartOfDate key )
	{
		if (key == null) return null;

		milproto m  = milproto.getDataConnection();
		milproto.Request req = new milproto.Request("gettodaysdate");
		Map response = m.sendGet( req );
		if (response != null) {
			return (String) response.get( key.toString() );
		}
		return null;
	}

	public enum PartOfDate {
		DATE { public String toString() { return "date"; } },
		TIMESTAMP { public String toString() { return "timestamp"; } }
	}


	public static String getPrinterPath( String pName )
	{
		System.out.println( "pName == " + pName );
		milproto.Request req = new milproto.Request( "getprinterpath" );
		req.put( "printername", pName );
		Map response = m_Milproto.sendGet( req );
		if ( ( (String)response.get( "status" ) ).equals( "true" ) )
		{
			final String path = (String)response.get( "printerpath" );
			if ( path.charAt( path.length() - 1 ) != '/' )
				return (String)response.get( "printerpath" ) + "/";
			else
				return (String)response.get( "printerpath" );
		}
		return null;
	}

	/************************************************************************/
	/*********  start of file functions                                ******/
	/************************************************************************/
	public static boolean lockFile( String filename )
	{
		return lockFile( filename, (StringBuffer)null );
	}

	public static boolean lockFile( String filename, StringBuffer message )
	{
		return lockFile( filename, false, message );
	}

	/**
	 * "Locks" a file. Look in one of the existing functions before modifying.
	 * If useAux is true, it will use the busy_aux_hash instead, do this
	 * with care.
	 *
	 * @param filename
	 * @param useAux
	 * @return boolean
	 */
	public static boolean lockFile( String filename, boolean useAux )
	{
		return lockFile( filename, useAux, null );
	}

	/**
	 * "Locks" a file. Look in one of the existing functions before modifying.
	 * If useAux is true, it will use the busy_aux_hash instead, do this
	 * with care.
	 *
	 * If provided, message provides access to a message provided with the
	 * response.
	 *
	 * @param filename
	 * @param useAux
	 * @param message
	 * @return boolean
	 */
	public static boolean lockFile( String filename, boolean useAux, StringBuffer message )
	{
		milproto.Request req = new milproto.Request( "lockfile" );
		req.put( "filename", filename );
		if ( useAux )
			req.put( "useaux", "1" );
		final Map response = m_Milproto.sendPost( req );
		final String status = (String)response.get( "status" );
		final String m = (String)response.get( "message" );

		if (m != null && message != null) message.append(m);

		return ( status != null && status.equals( "ok" ) ) ? true : false;
	}


	/**
	 * "Unlocks" a file, should be paired with "Lock"
	 *
	 * @param filename
	 * @return boolean
	 */
	public static boolean unlockFile( String filename )
	{
		milproto.Request req = new milproto.Request( "unlockfile" );
		req.put( "filename", filename );
		Map response = m_Milproto.sendPost( req );
		String status = (String)response.get( "status" );
		return ( status != null && status.equals( "ok" ) ) ? true : false;
	}

	/************************************************************************/
	/****** start of record records                                  *********/
	/************************************************************************/
	/**
	 * selectfield milstd request
	 *
	 * @param rec
	 *            WorkRec
	 *
	 * @param sFieldSelector
	 * @return String
	 */
	public static String selectField( WorkRec rec, String sFieldSelector )
	{
		milproto.Request req = new milproto.Request( "selectfield" );
		req.put( "recnum", rec.getRecordID().toString() );
		rec.getDocument().write( req );
		req.put( "selector", sFieldSelector );
		final Map response = m_Milproto.sendPost( req );
		if ( getString( response, "status", "" ).equals( "ok" ) )
		{
			return getString( response, "text", "" );
		}
		else
			return null;
	}

	/**
	 * call the standardize function on the milstd
	 *
	 * @param rec
	 *            Workrec
	 * @param sField
	 * @return Vector
	 */
	public static Vector standardizeField( WorkRec rec, String sField )
	{
		milproto.Request req = new milproto.Request( "fld_standardize" );
		req.put( "recnum", rec.getRecordID().toString() );
		rec.getDocument().write( req );
		req.put( "fld", sField );
		final Map response = m_Milproto.sendPost( req );
		if ( getString( response, "status", "" ).equals( "ok" ) )
		{
			return (Vector<?>)response.get( "list" );
		}
		else
			return null;
	}


	/**
	 * Sends the record and a field to the server to be concatenated
	 *
	 * @param rec
	 *            Record to send
	 * @param sField
	 * @return the resulting text, or null if the status was not ok
	 */
	public static String concatenateString( WorkRec rec, String sField )
	{
		milproto.Request req = new milproto.Request( "concatenate_string" );
		req.put( "recnum", rec.getRecordID().toString() );
		rec.getDocument().write( req );
		req.put( "fld", sField );
		final Map response = m_Milproto.sendPost( req );
		if ( getString( response, "status", "" ).equals( "ok" ) )
		{
			return getString( response, "text", "" );
		}
		else
			return null;
	}

	/**
	 * Standardize a String
	 *
	 * @param sString
	 * @return String (only if it was ok)
	 */
	public static String standardizeString( String sString )
	{
		milproto.Request req = new milproto.Request( "fld_standardize" );
		req.put( "fld", sString );
		final Map response = m_Milproto.sendPost( req );
		if ( getString( response, "status", "" ).equals( "ok" ) )
		{
			return getString( response, "text", "" );
		}
		else
			return null;
	}


	/**
	 * Checks whether the record is busy. If bClear is set to true, unbusy the
	 * record if necessary. If bCheckLinks is set, then return additional detail,
	 * and check for links to this record; a rec is deletable if not busy and
	 * no links
	 *
	 * @param id
	 * @param bClear
	 * @param bCheckLinks
	 * @return Result
	 */
	public static CheckBusyAction.Result checkBusyRecord( RecordID id, boolean bClear,
															boolean bCheckLinks )
	{
		final milproto.Request req = new milproto.Request( "checkbusy" );
		req.put( "rectype", id.getRecordType().getIdentifier() );
		req.put( "recnum", id.getRecordNumber() );
		if ( bClear )
			req.put( "clear", bClear );
		if ( bCheckLinks && !bClear )
			req.put( "check_links", bCheckLinks );

		final Map response = m_Milproto.sendGet( req );

		if (response == null) {
			return new CheckBusyAction.Result("No response from server");
		}

		if ( !getString( response, "status", "" ).equals( "ok" ) )
			return new CheckBusyAction.Result( getString( response, "message", "Unable to process request" ) );

		// make an array for busy status, dropping empty entries
		List l = (List) response.get( "busyhash_status" );
		String[] busyhashStatus;
		if (l != null) {
			for (int i=l.size()-1; i>=0; i--) {
				String s = (String) l.get( i );
				if (s.length() == 0) l.remove( i );
			}
			busyhashStatus = new String[ l.size() ];
			l.toArray( busyhashStatus );
		} else {
			busyhashStatus = new String[0];
		}

		return new CheckBusyAction.Result( getString( response, "busy_status", "" ),
							busyhashStatus,
							getBoolean( response, "is_busy" ),
							getBoolean( response, "can_free" ),
							getBoolean( response, "was_freed" ),
							(List)response.get( "attached" ) );
	}


	/************************************************************************/
	/********    suppress display                                  **********/
	/************************************************************************/

	/**
	 * stores suppressed status for each record number
	 */
	private static Map<String, Boolean> suppressed = new HashMap<String, Boolean>();

	public static final String PROTOCOL_NAME_CHGSTAT = "milstat_change_state";


	/**
	 *  return true if the display is suppressed for the given record number
	 */
	public static boolean isDisplaySuppressed(String sRecordID) {
		boolean isDisplay = false;


		// no connection: just return false
		if (m_Milproto == null) return isDisplay;

		milproto.Request req = new milproto.Request( "isDisplaySuppressed" );
		req.put( "recnum", sRecordID );
		Map response = m_Milproto.sendGet( req );

		if (response != null) {
			String sSuppressDisplay = ( String ) response.get( "suppress_display" );
			if (sSuppressDisplay != null) {
				isDisplay =  (sSuppressDisplay != null && sSuppressDisplay.equals("true")) ? true : false;
				suppressed.put(sRecordID, isDisplay);
			}
		}
		return isDisplay;
	}

	/*********************************************************************/
	/**                         records in use                     ****/
	/*********************************************************************/
	/**
	 * If the record is busy, return true ...
	 *
	 * @param id
	 * @return boolean true means the status is not ok
	 */
	public static boolean recordInUseOnServer( String id)
	{
		milproto.Request req = new milproto.Request( "getbusystatus" );
		req.put( "recnum", id );
		Map response = m_Milproto.sendPost( req );
		String status = (String)response.get( "status" );
		return !status.equals( "ok" );
	}

	/**
	 * unbusy a selection of records
	 *
	 * @param ids list of record nums as strings
	 * @return true if server was ok unbusying
	 */
	public static boolean unbusyRecords(Vector ids) {
		milproto.Request req = new milproto.Request( "milrec_unbusy_records" );
		req.put( "recnums", ids);

		String gargv0 = AppContext.getAppContext().getProgramName();
		req.put("gargv0", gargv0);
		Map response = m_Milproto.sendPost( req );
		String status = (String)response.get( "status" );
		return (status != null && status.equals( "ok" ) );
	}

	/*********************************************************************/
	/**                         record summaries                     ****/
	/*********************************************************************/
	/**
	 * wrapper around milrec_recsummary with patron tags
	 *
	 * @param recIDs
	 * @param patronTags
	 * @return Hashtable
	 */
	public static Hashtable getRecordSummary( List recIDs, List patronTags ) {
		Map map = new HashMap(2);

		map.put( RecordType.PATRON, patronTags );

		return ( Hashtable )getRecordSummary( recIDs, map );
	}

	/*********************************************************************/
	/**                            receiving records                  ****/
	/*********************************************************************/
	/**
	 * wrapper around milrec_recsummary with check in, order and item tags
	 *
	 * @param recIDs
	 * @param checkinTags
	 * @param orderTags
	 * @param itemTags
	 * @return Hashtable
	 */
	public static Hashtable getRecordSummary( List recIDs, List checkinTags, List orderTags, List itemTags ) {
		Map map = new HashMap(5);
		map.put( RecordType.CHECKIN, checkinTags );
		map.put( RecordType.ORDER, orderTags );
		map.put( RecordType.ITEM, itemTags );
		return ( Hashtable )getRecordSummary( recIDs, map );
	}


	/*********************************************************************/
	/**                       record summaries                        ****/
	/*********************************************************************/
	/**
	 * requests summaries of the given records from the server.
	 *
	 * @param recIDs
	 *            the recids of the records to summarize
	 * @param tagMap
	 *            the list of tags to retrieve, indexed by RecordType;
	 *            entries with keys that are not RecordTypes are ignored
	 * @return the server response
	 */
	public static Map getRecordSummary( List recIDs, Map tagMap )
	{
		milproto.Request req = new milproto.Request( "milrec_recsummary" );
		Iterator i = tagMap.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			if (key instanceof RecordType) {
				List tags = (List) tagMap.get(key);
				if (tags != null) req.put( ((RecordType)key).getIdentifier() + "tags", tags );
			}
		}
		req.put( "reclist", recIDs );
		return m_Milproto.sendPost( req );
	}

	/**
	 * pushes field data related to the passed in data vectors onto the given
	 * data vectors.
	 *
	 * @param data list of string data for each tag
	 * @param rec fld tags will query this record
	 * @param checkinTags
	 * @param orderTags
	 * @param itemTags
	 */
	public static void getRecordSummary (
		List data,
		WorkRec rec,
		List checkinTags, List orderTags, List itemTags )
	{
		Map map = new HashMap(5);
		map.put( RecordType.CHECKIN, checkinTags );
		map.put( RecordType.ORDER, orderTags );
		map.put( RecordType.ITEM, itemTags );
		getRecordSummary(data, rec, map);
	}

	/**
	 * fills data with the field contents of the record for each tag listed
	 * for the record's type. Tags starting with a digit are fixed fields,
	 * tags starting with '@' are virtual tags: @t - short bib title,
	 * @1 - card info string, @2 - card status, @3 - card frequency,
	 * @4 - card box count, @6 - reserve course count; any other tag is a
	 * variable field tag.
	 */
	public static void getRecordSummary (
			List data,
			WorkRec rec,
			Map tagMap
	)
	{
		if (rec == null) {
			return;
		}

		List tags = (List)tagMap.get( rec.getRecordType() );

		if (tags == null || tags.isEmpty()) {
			return;
		}

		int cnt = tags.size();
		for (int i=0; i < cnt; i++) {
			String sTag = (String)tags.get(i);
			String sFlddata = "";
			if ( sTag.length() >= 2 && Character.isDigit( sTag.charAt(0) ) ) {
				// fixed
				FixField ffld = FieldUtils.getFixField( rec, FieldSpecFactory.getFix( sTag ) );
				if (ffld != null) {
					sFlddata = ffld.getContent();
					if ( FieldUtils.containsMulti( ffld ) ) {
						VarField multiFld = FieldUtils.getMultiField( ffld );
						if ( multiFld != null ) {
							sFlddata = flddisp.clean( multiFld );
						}
					}
				}
			} else if ( sTag.charAt(0) == '@' ) {
				// virtual
				switch (sTag.charAt(1)) {
				case 't': // bib title
					sFlddata = bibmodel.getTitle( rec );
					break;
				case '1': // card info
					if (rec instanceof CheckinRecord) {
						cardmodel m = new cardmodel(
							(CheckinRecord)rec );
						if (m.getCardletCnt() > 0) {
							cardletmodel c = m.getCardlet( 0 );
							linkmodel l = c.getBBULink();
							sFlddata = m_String.format("Card: Status is %0,"+
								" %1 boxes,"+
								" %2",
								m.getStatusStr(),
								String.valueOf(c.getBoxCnt()),
								l.getFrequencyStr());
						}
					}
					break;
				case '2': // card status
					if (rec instanceof CheckinRecord) {
						cardmodel m = new cardmodel(
							(CheckinRecord)rec );
						if (m.getCardletCnt() > 0) {
							sFlddata = m.getStatusStr();
						}
					}
					break;
				case '3': // card frequency
					if (rec instanceof CheckinRecord) {
						cardmodel m = new cardmodel(
							(CheckinRecord)rec );
						if (m.getCardletCnt() > 0) {
							cardletmodel c = m.getCardlet( 0 );
							linkmodel l = c.getBBULink();
							sFlddata = l.getFrequencyStr();
						}
					}
					break;
				case '4': // card box count
					if (rec instanceof CheckinRecord) {
						cardmodel m = new cardmodel(
							(CheckinRecord)rec );
						if (m.getCardletCnt() > 0) {
							cardletmodel c = m.getCardlet( 0 );
							sFlddata = String.valueOf(c.getBoxCnt());
						}
					}
					break;
				 case '6': // reserve for x courses
					 if (rec instanceof ItemRecord) {
							int nCnt = ( (ItemRecord)rec).getReserveCount();
							if (nCnt > 0)
								sFlddata = m_String.format("Resv. for %0 course(s)",
								String.valueOf(nCnt));
					}
					break;
				default:
					break;
				}
			} else {
				// variable
				VarField fld = FieldUtils.getVarField( rec, sTag.charAt(0) );
				if (fld != null) {
					sFlddata = flddisp.clean( fld );
				}
			}
			data.set(i, sFlddata);
		}
	}


	/*********************************************************************/
	/**                            milcache                           ****/
	/*********************************************************************/
	/**
	 * returns a list of record numbers that are currently held in
	 * the milcache on the server.
	 *
	 * @return List list of record numbers on server
	 */
	public static List getServerCache() {
		List list = new ArrayList();
		milproto.Request req = new milproto.Request( "dump_milcache" );
		Map response = m_Milproto.sendGet( req );
		if (response != null && ( (String)response.get("status") ).equals("ok") ) {
			int cnt = Integer.parseInt( (String)response.get("cnt") );
			for (int i=0; i < cnt; i++) {
				list.add( response.get( String.valueOf(i) ) );
			}
		}
		return list;
	}


	/*********************************************************************/
	/**                            \milrec_dupcheck                  *****/
	/*********************************************************************/
	/**
	 * wrapper around milproto dupcheck
	 *
	 * @param fld
	 * @return Map
	 */
	public static Map duplicateCheck( VarField fld ) {
		milproto.Request req = new milproto.Request( "dupcheck" );

		StringBuffer buf = new StringBuffer();
		fld.write(buf);
		if (buf.length() > 2048) { buf.setLength(2048); }
		req.put( "field", buf.toString() );

		RecordDocument doc = fld.getRecordDocument();
		req.put( "recnum", doc.getRecordID().toString() );
		List data = new Vector();
		try { doc.write( data ); } catch (BadLocationException e) {}
		req.put( "milrec_fldlist", data );

		return m_Milproto.sendPost( req );
	}


	/*********************************************************************/
	/**                            \milrec_pseudo_dupcheck                  *****/
	/*********************************************************************/
	/**
	 * wrapper around milproto pseudo_dupcheck
	 *
	 * @param recID the current record being worked on
	 * @param sKey the value to check against
	 * @return Map server response
	 */
	public static Map pseudoDuplicateCheck( RecordID recID, String sKey ) {
		milproto.Request req = new milproto.Request( "pseudo_dupcheck" );

		req.put( "recid",recID.toString() );
		req.put( "value",sKey );

		return m_Milproto.sendPost( req );
	}



	/*********************************************************************/
	/**                            \spfld \spcodes                  *****/
	/*********************************************************************/
	/**
	 * wrapper around milstd spfld command, returns Vector
	 *
	 * @param sMARCType
	 * @return List
	 */
	public static List getSpfldFile( String sMARCType ) {
		milproto.Request req = new milproto.Request( "spfld" );
		if ( sMARCType.length() > 0 )
			req.put( "marctype", sMARCType );
		final Map response = m_Milproto.sendGet( req );
		return (List)response.get( "file" );
	}

	/**
	 * wrapper around milstd 'spcodes' command, returns Vector
	 *
	 * @param sMARCType
	 * @return List
	 */
	public static List getSpcodesFile( String sMARCType ) {
		milproto.Request req = new milproto.Request( "spcodes" );
		if ( sMARCType.length() > 0 )
			req.put( "marctype", sMARCType );
		final Map response = m_Milproto.sendGet( req );
		return (List)response.get( "file" );
	}


	/*********************************************************************/
	/**                         sort                               ****/
	/*********************************************************************/
	/**
	 * sets the sorter for the review file on the server
	 *
	 * @param info
	 * @param bfile
	 * @param handler
	 * @return boolean
	 */
	public static boolean setSorterInfo( FieldSpecList info,
											boolfile bfile,
											ErrorHandler handler ) {
        milproto.Request req = new milproto.Request( "sorter_set_info" );
        req.put("name",bfile.getFileName());
    	System.out.println("---->using sorter :::::"+info.getMilprotoString()+"\t for sorting");
        req.put("sortObj",info.getMilprotoString());

        final Map response = m_Milproto.sendPost( req );

        String status = (String)response.get("status");
        if ((status != null) && (status.equals("ok")))
            return true;
        else {
            if (handler != null) handler.publish( (String)response.get("message") );
            return false;
        }
    }

    /**
     * gets sorter, whether it has been set or not. If not set, gets a
     * default sorter that is appropriate.
     */
    public static boolean getSorterInfo( FieldSpecList info,
    										boolfile bfile,
    											ErrorHandler handler ) {
    	milproto.Request req = new milproto.Request( "sorter_get_info" );
    	req.put("name",bfile.getFileName());

		Map response = m_Milproto.sendPost( req );

		String sStatus = (String)response.get("status");
		if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
			info.setContents( (String)response.get("sortObj") );
			return true;
		} else {
			if (handler != null) handler.publish( (String)response.get("message") );
			return false;
		}
    }

    /**
     * sort file, sending the sorter along with the name of the file.
     */
	public static boolean sortFile(
			FieldSpecList info,
			String sFilename,
			ErrorHandler handler ) {

		milproto.Request req = new milproto.Request( "sort_file" );
		req.put("name",sFilename);

		System.out.println("---->using sorter :::::"+info.getMilprotoString()+"\t for sorting");
		req.put("sortObj",info.getMilprotoString());
		Map response = m_Milproto.sendPost( req );

		String sStatus = (String)response.get("status");
		if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
			return true;
		} else {
			if (handler != null) handler.publish( (String)response.get("message") );
			return false;
		}
	}

	/**
	 * set the sorting info and sort the file.
	 *
	 * <pre>
     * Note: there is a possibility that another user will override the sort
     * settings just before this session finishes the sort, since the sorter
     * is set in a separate request from the one that does the sorting.
     * </pre>
	 */
    public static boolean sortFile( FieldSpecList info, boolfile file, ErrorHandler handler ) {
    	if (setSorterInfo(info,file,handler)) {
    		return file.changeStatus("Sort", handler) == 0;
    	} else {
    		return false;
    	}
    }

  /*********************************************************************/
  /**     retrieve multi line field info ****/
  /*********************************************************************/
      /**
      * return response from server that contains multiline field info
      */
     public static Map getMultiLineField(  )
     {
         final milproto.Request req = new milproto.Request( "multilinefield" );
          Map response = m_Milproto.sendPost( req );

         String status = (response != null) ? (String) response.get("status") : null;
         return ((status != null) && (status.equals("ok"))) ? response : null;
     }


    /**
     * Returns a string representing status of file sorting
     *
     * @param file String filename
     * @return String
     */
    public static String getSortingStatus(String file) {
    	milproto.Request req = new milproto.Request("sorting_status");
    	req.put("name", file);

    	Map response = m_Milproto.sendPost(req);
    	String sStatus = (String)response.get("status");

    	if ((sStatus != null) && (sStatus.compareTo("ok") == 0)) {
    		String result  = (String) response.get("result");
    		return result;
    	}
    	else
    		return "";
    }
    
    
    
    /*********************************************************************/
  /**     retrieve message for record ****/
  /*********************************************************************/
     /**
     * return response from server that contains message in use
     */
    public static Hashtable getMessages(String recordStr  )
    {
    	
        final milproto.Request req = new milproto.Request( "get_record_message" );
        req.put( "record", recordStr );
        
        /*
         * Map response:
         * status
         * if status equals ok:
         * Vector messages	(each element of this vector is a string containing a message)
         * 
         */
        return (Hashtable)m_Milproto.sendPost( req );                      
    }
    
    /*********************************************************************/
    /**     change the hierfile ****/
    /*********************************************************************/
       /**
       * return response from server that contains status of hierfile update
       */
      public static Hashtable putHierFile(Vector vHierFile, String sFilename)
      {
          final milproto.Request req = new milproto.Request( "puthierfile" );
          req.put( "value", sFilename );
          req.put( "file", vHierFile );               
          return (Hashtable)m_Milproto.sendPost( req );            
      }
      
      public static Hashtable getHierFile(String sFilename)
      {
      	  final milproto.Request req = new milproto.Request( "gethierfile" );
      	  req.put("value", sFilename);
      	  return (Hashtable)m_Milproto.sendPost(req);          
     }


    /**************************************************************************/
    /*** Do we need to send a repeat of the save                              */
    /**************************************************************************/

    /*
     * Sends an update request, prompting for any returned messages and
     * resending the request while the server answers with a warning.
     * @target the name of the function to use in milproto
     * @data array of named parameters, where the parameter name is the
     * first element of the array, and the object is the second
     * @param skipNullData do not send data if the value in the supplied data
     * array is null.
     * @param messages A messages list (Vector) from the milstd model; note that
     *  the milstd model itself must manage the contents of this list.
     *  @param skipPrompt whether or not you definitely want to skip the prompt for messages, ie upon shutdown
     */
    public static Hashtable updateRecordNoSync( String target, Object[][] data, boolean skipNullData, Vector messages, boolean skipPrompt ) {
        return updateRecordNoSync(target,data,skipNullData,messages,null,skipPrompt);
    }
    
    public static Hashtable updateRecordNoSync( String target, Object[][] data, boolean skipNullData, Vector messages, List<mesglist> warningMessages, boolean skipPrompt ) {
        milproto.Request req = new milproto.Request( target );
        int pairCnt = data.length;
        for ( int i = 0; i < pairCnt; ++i ) {
            if ( skipNullData && (data[i][1] == null) )
                continue;
            
            if ( data[i][1] instanceof ArrayList )
				req.put(data[i][0], (ArrayList)data[i][1]);
			else if ( data[i][1] instanceof String )
				req.put(data[i][0], (String)data[i][1]);
			else
				req.put(data[i][0], data[i][1].toString());
        }
        Map response = m_Milproto.sendPost( req );
        boolean escPressed = false;
        while (true) {
            String sStatus = (String)response.get("status");
            if ( ( sStatus.equals("warning") ) || ( sStatus.equals("ok") ) ) {
                Vector v = (Vector)response.get("mesglist");
                if ( v != null ) {
                    int cnt = v.size();
                    for (int i=0; i < cnt; i++) {
                        mesglist m = (mesglist)v.elementAt( i );
                        if ( warningMessages != null ) {
                            warningMessages.add(m);
                        }
                        boolean found = false;
                        if ( m.isPersistent() && messages != null ) {
                            for (int j=0; j < messages.size(); j++) {
                                mesglist prevMsg = (mesglist)messages.elementAt(j);
                                if (prevMsg.getID() == m.getID() ) {
                                    m = prevMsg;
                                    v.setElementAt(prevMsg,i);
                                    found =true;
                                    break;
                                }
                            }
                            if (!found)
                                messages.addElement(m);
                        }
                        
                        if ( ( !skipPrompt ) && ( (!found) || (m.getType().equals("OVERRIDE")) ) ) {
                            m.promptMessage( AppContext.getAppContext().getMainPanel() );
                            if (m.escapePressed())
                                escPressed = true;
                        }
                        if (!m.canContinue()) { // might happen for non-override
                            break;
                        }
                    }
                    if (sStatus.equals("ok")) {
                        return (Hashtable)response;
                    } 
                    // might be override or warning, must send back to server
                    req = new milproto.Request( target );
                    for ( int i = 0; i < pairCnt; ++i ) {
                        if (data[i][1] == null) {
                            req.put( data[i][0], (String) null );
						} 
                        else if ( data[i][1] instanceof ArrayList )
        					req.put(data[i][0], (ArrayList)data[i][1]);
        				else if ( data[i][1] instanceof String )
                            req.put( data[i][0], (String)data[i][1] );
        				else
        					req.put( data[i][0], data[i][1].toString());
                    }
                    
                    req.setMessageList( v );
                    response = m_Milproto.sendPost( req );
                }
                else {
                    if (!sStatus.equals("ok")) {
                        iiilog.sysprint( new milstdprotocol(), "response to target="+target + " invalid, status=" + sStatus
                                + ";mesglist="+v);
                    } 
                    break;                    
                }
            }
            else {
                break;
            }
        } 
        if (escPressed)
            response.put("escPressed","true");
        return (Hashtable)response;
    }

    public static Hashtable cancelHold( String sRecnum, String sDatePlaced,
            Vector messages ) {
        Object[][] data = { {"_recnum", sRecnum},
                      { "date", sDatePlaced },
                      { "titleholdsmode", "false" } };
        return updateRecordNoSync( "cancelhold", data, false, messages, false );
    }
    public static Hashtable cancelHold( String sRecnum, String sPatron,
                                       String sDatePlaced,
                                       String sRerequest,
                                       Vector messages,
                                       boolean bTitleHoldsMode,
                                       boolean bUnbusyOtherScopeRec) {
        Object[][] data = { {"_recnum", sRecnum},
                      { "_patron", sPatron },
                      { "date", sDatePlaced },
                      { "rerequest", sRerequest },
                      { "titleholdsmode", "" + bTitleHoldsMode },
                      { "unbusyotherscoperec", "" + bUnbusyOtherScopeRec } };
        return updateRecordNoSync( "cancelhold", data, false, messages, false );
    }


    public static Hashtable changeHoldOrder( String sRecord, int from, int to ) {
        Object[][] data = { {"_recnum", sRecord},
                      { "from", new Integer( from ).toString() },
                      { "to", new Integer( to ).toString() } };
        return updateRecordNoSync( "changeholdorder", data, false, null, false );
    }

    public static Hashtable checkAvailableItems( String sPatronRec, String sHoldRec, String sPickupLoc ) {
    	milproto.Request req = new milproto.Request( "checkavailableitems" );
    	req.put( "_patron", sPatronRec );
    	req.put( "_recnum", sHoldRec );
    	req.put( "_pickupLoc", sPickupLoc );
    	return (Hashtable)m_Milproto.sendPost( req );
    }

    public static Hashtable checkMaxHolds( String sPatronNum ) {
        return checkMaxHolds(sPatronNum,null,false);
    }
    public static Hashtable checkMaxHolds( String sPatronNum, List<mesglist> warningMessages, boolean skipPrompt ) {
        Object[][] data = { { "_recnum", sPatronNum } };
        return updateRecordNoSync( "checkmaxholds", data, false, null, warningMessages, skipPrompt );
    }

    public static Hashtable getAvailableLocations( String sPatronRec, String sHoldRec, String sPickupLoc ) {
        milproto.Request req = new milproto.Request( "getavailablelocations" );
        req.put( "_patron", sPatronRec );
        req.put( "_recnum", sHoldRec );
        req.put( "_pickupLoc", sPickupLoc );
        return (Hashtable)m_Milproto.sendPost( req );
    }

    
    public static List getItemLocations( String sRec ) {
    	milproto.Request req = new milproto.Request( "getitemlocations" );
		req.put( "_rec", sRec );
		Map response = m_Milproto.sendPost( req );
		return (List) response.get( "itemlocations" );
	}

    public static Hashtable getDefaultPickup( String sPatronRec, String sHoldRec ) {
        milproto.Request req = new milproto.Request( "getdefaultpickup" );
        req.put( "_patron", sPatronRec );
        req.put( "_recnum", sHoldRec );
        return (Hashtable)m_Milproto.sendPost( req );
    }

    public static Hashtable getHoldItemSum( String sBibRecnum, String sPatronRecnum ) {
        Object[][] data = { {"_recnum", sBibRecnum},
                    { "patron", sPatronRecnum } };
        return updateRecordNoSync( "showholditemsum", data, true, null, false );
    }

    public static Hashtable getHoldStatus( RecordID itemRecID ) {
        if (itemRecID == null) {
            return null;
        }
        
        // we have to check cached responses also
        int size = cachedHoldStatusResponse.size();
        for (int i = 0; i < size; i++) {
        	HoldStatusResponse response = cachedHoldStatusResponse.get(i);
        	
        	// validate cached response with the itemRecID
        	int valid = response.ValidateHoldStatusResponse(itemRecID);
        	if (valid == 1) {
        		return response.getResponse(); // great, it is the same 
        	}
        	if (valid == 3) {
        		// cached response has dirty flag -> it is not valid anymore
        		// delete the response and subsequent responses from the cache  
        		while (cachedHoldStatusResponse.size() > i) {
        			cachedHoldStatusResponse.removeLast();
        		}
        		break;
        	}
        } // if we did not catch yet then there is no valid cache.
        milproto.Request req = new milproto.Request( "getholdstatus" );
        req.put( "recnum", itemRecID.toString() );
        Hashtable response = (Hashtable)m_Milproto.sendGet( req );
        System.out.println("*****************milstdprotocol: getholdstatus for " + itemRecID.toString());
        HoldStatusResponse holdStatusResponse = new HoldStatusResponse(itemRecID, response);
        cachedHoldStatusResponse.addFirst(holdStatusResponse);
        return response;
    }

    public static Hashtable getViewHoldSum( String sRecId, boolean bBusyRecord ) {
        Object[][] data = { {"_recnum", sRecId},
                      { "busyrecord", "" + bBusyRecord } };
        return updateRecordNoSync( "viewholdsum", data, false, null, false );
    }

    /**
     * @param sRecId
     * @param sPatron
     * @param sPickup
     * @param sDatePlaced
     * @param sNnb
     * @param sNna
     * @param sDPU
     * @param sLimit2loc
     * @param sNote
     * @param bTitleHoldsMode
     * @param bUnbusyOtherScopeRec
     * @param skipPrompt - set this to true to skip dialog prompts
     * @return
     */
    public static Hashtable modifyHold( String sRecId, String sPatron,
                                       String sPickup, String sDatePlaced,
                                       String sNnb, String sNna, String sDPU,
                                       String sLimit2loc, String sNote,
                                       boolean bTitleHoldsMode,
                                       boolean bUnbusyOtherScopeRec,
                                       boolean skipPrompt) {
        Object[][] data = { {"_recnum", sRecId},
                      { "_patron", sPatron },
                      { "pickup", sPickup },
                      { "dateplaced", sDatePlaced },
                      { "datennb", sNnb },
                      { "datenna", sNna },
                      { "datedpu", sDPU },
                      { "limloc", sLimit2loc },
                      { "holdnote", sNote },
                      { "titleholdsmode", "" + bTitleHoldsMode },
                      { "unbusyotherscoperec", "" + bUnbusyOtherScopeRec} };
        return updateRecordNoSync( "modifyhold", data, true, null, skipPrompt);
    }

    /**
     * @param sRecId
     * @param sPatron
     * @param sPickup
     * @param sDatePlaced
     * @param sNnb
     * @param sNna
     * @param sDPU
     * @param sLimit2loc
     * @param sNote
     * @param sSelectedLocations
     * @param bTitleHoldsMode
     * @param bUnbusyOtherScopeRec
     * @param skipPrompt - set this to true to skip dialog prompts
     * @return
     */
    public static Hashtable modifyHold( String sRecId, String sPatron,
                                       String sPickup, String sDatePlaced,
                                       String sNnb, String sNna, String sDPU,
                                       String sLimit2loc, String sNote,
                                       String sSelectedLocations,
                                       boolean bTitleHoldsMode,
                                       boolean bUnbusyOtherScopeRec,
                                       boolean skipPrompt) {
        Object[][] data = { {"_recnum", sRecId},
                      { "_patron", sPatron },
                      { "pickup", sPickup },
                      { "dateplaced", sDatePlaced },
                      { "datennb", sNnb },
                      { "datenna", sNna },
                      { "datedpu", sDPU },
                      { "limloc", sLimit2loc },
                      { "holdnote", sNote },
                      { "selectedlocs", sSelectedLocations },
                      { "titleholdsmode", "" + bTitleHoldsMode },
                      { "unbusyotherscoperec", "" + bUnbusyOtherScopeRec} };
        return updateRecordNoSync( "modifyhold", data, true, null, skipPrompt);
    }

    public static Hashtable getPickupDate( String sRecId, String sPatron ) {
        // remove the recnum and patron prefixes ...
        if ((sRecId != null) && (sPatron != null))
        {
            milproto.Request req = new milproto.Request( "getpickupdate" );
            req.put( "_recnum", sRecId.substring( 1, sRecId.length() ) );
            req.put( "_patron", sPatron.substring( 1, sPatron.length() ) );
            return (Hashtable)m_Milproto.sendPost( req );
        }
        return null;
    }

    public static Hashtable patronCanHold( String sPatronNum, String sItemNum ) {
        return patronCanHold(sPatronNum,sItemNum,null,false);
    }
    public static Hashtable patronCanHold( String sPatronNum,
                                          String sItemNum,
                                          List<mesglist> warningMessages,
                                          boolean skipPrompt) {
        Object[][] data = { { "patron", sPatronNum },
                      { "item", sItemNum } };
        return updateRecordNoSync( "patroncanhold", data, false, null, warningMessages, skipPrompt );
    }

    public static Hashtable placeHold( String sRecord, String sPickup,
                                       String sNnb, String sNna,
                                       String sLimit2loc, String sNote,
                                       String sPatron, String sHoldNumber,
                                       String sSelectedLocations, String autoSelect,
                                       boolean bTitleHoldsMode ) {
        return placeHold( sRecord, sPickup, sNnb, sNna, sLimit2loc, sNote,
                         sPatron, sHoldNumber, sSelectedLocations, autoSelect,
                         bTitleHoldsMode, false);
    }
    public static Hashtable placeHold( String sRecord, String sPickup,
                                       String sNnb, String sNna,
                                       String sLimit2loc, String sNote,
                                       String sPatron, String sHoldNumber,
                                       String sSelectedLocations, String autoSelect,
                                       boolean bTitleHoldsMode,
                                       boolean bUnbusyOtherScopeRec ) {
        return placeHold(sRecord, sPickup, sNnb, sNna, sLimit2loc, sNote,
                                sPatron, sHoldNumber, sSelectedLocations, autoSelect,
                                bTitleHoldsMode, bUnbusyOtherScopeRec, "");
    }
    public static Hashtable placeHold( String sRecord, String sPickup,
                                       String sNnb, String sNna,
                                       String sLimit2loc, String sNote,
                                       String sPatron, String sHoldNumber,
                                       String sSelectedLocations, String autoSelect,
                                       boolean bTitleHoldsMode,
                                       boolean bUnbusyOtherScopeRec,
                                       String sDateToInsertAt )
    {
        return placeHold(sRecord, sPickup, sNnb, sNna, sLimit2loc, sNote, sPatron, sHoldNumber, sSelectedLocations, autoSelect, bTitleHoldsMode, bUnbusyOtherScopeRec, sDateToInsertAt, null, false);
    }
    /**
     * @param sRecord
     * @param sPickup
     * @param sNnb
     * @param sNna
     * @param sLimit2loc
     * @param sNote
     * @param sPatron
     * @param sHoldNumber
     * @param sSelectedLocations
     * @param autoSelect
     * @param bTitleHoldsMode
     * @param bUnbusyOtherScopeRec
     * @param sDateToInsertAt
     * @param warningMessages - this can be null
     * @param skipPrompt
     * @return
     */
    public static Hashtable placeHold( String sRecord, String sPickup,
                                       String sNnb, String sNna,
                                       String sLimit2loc, String sNote,
                                       String sPatron, String sHoldNumber,
                                       String sSelectedLocations, String autoSelect,
                                       boolean bTitleHoldsMode,
                                       boolean bUnbusyOtherScopeRec,
                                       String sDateToInsertAt,
                                       List<mesglist> warningMessages,
                                       boolean skipPrompt)
    {

        Object[][] data;
        if ( sRecord.substring( 0, 1 ).equals( RecordType.BIB.getIdentifier() ) ) {
            // In that case we need to provide a seed value because its a query
            // on server
            long seed = ( new Date() ).getTime() / 1000;
            data = new Object[][] { { "record", sRecord },
                { "nholds", sHoldNumber },
                { "pickup", sPickup },
                { "datennb", sNnb },
                { "datenna", sNna },
                { "dateplaced",sDateToInsertAt},
                { "limloc", sLimit2loc },
                { "holdnote", sNote },
                { "selectedlocs", sSelectedLocations },
                { "_patron", sPatron },
                { "autoselect", autoSelect },
                { "titleholdsmode", "" + bTitleHoldsMode },
                { "seed", "" + seed} };
        }
        else {
            data = new Object[][] { { "record", sRecord },
               { "nholds", sHoldNumber },
               { "pickup", sPickup },
               { "datennb", sNnb },
               { "datenna", sNna },
               { "dateplaced",sDateToInsertAt},
               { "limloc", sLimit2loc },
               { "holdnote", sNote },
               { "selectedlocs", sSelectedLocations },
               { "_patron", sPatron },
               { "autoselect", autoSelect },
               { "titleholdsmode", "" + bTitleHoldsMode },
               { "unbusyotherscoperec", "" + bUnbusyOtherScopeRec} };
        }

        return updateRecordNoSync( "placehold", data, false, null, warningMessages, skipPrompt );
    }

    public static Hashtable transferHolds( String sFmRecord, String sToRecord, List<String> holds ) {
        Object[][] data = { { "from", sFmRecord },
                      { "to", sToRecord },
                      { "holdlist", holds } };
        return updateRecordNoSync( "transferholds", data, true, null, false );
    }


    /*********************************************************************/
    /**              Rapid update of records                          ****/
    /*********************************************************************/
    public static Hashtable updateReviewFile(   Vector m_vRecordNumbers,
                                                Vector m_vFieldsModified,
                                                Vector multiLocations,
                                                String sNewLocation ) {

        milproto.Request req = new milproto.Request( "rapidup_updatereviewfile" );
        req.put("recordnumbers",m_vRecordNumbers);
        req.put("fieldsupdated",m_vFieldsModified);
        if (sNewLocation != null) {
            req.put("newlocation", sNewLocation);
            if (multiLocations != null)
                req.put("multilocaitons", multiLocations);
        }

        return (Hashtable)m_Milproto.sendPost( req );
    }

    /**
     *  Validate the order number, return map, with status key, other information
     */
    public static Hashtable validateOrderNumber( String sOrderNumber ) {

        milproto.Request req = new milproto.Request( "rapidup_validateorder" );
        req.putAcctunit();
        req.put("ordernumber", sOrderNumber);

        return (Hashtable)m_Milproto.sendPost( req );
    }


    /**
     * For rapid updating or single record editing
     *
     * @param dataVector is a vector of columns and their values.
     * @return hashtable server response
     */
    public static Hashtable sendRecordData(Vector dataVector) {
        milproto.Request req = new milproto.Request( "rapidup_sendrecorddata" );
        req.put("fieldsupdated",dataVector);
        return (Hashtable)m_Milproto.sendPost( req );
    }

    /**
     * overloaded method that adds the new location list
     */
    public static Hashtable sendRecordData(Vector dataVector, Vector multiLocations, String sNewLocation) {

        milproto.Request req = new milproto.Request( "rapidup_sendrecorddata" );
        req.put("fieldsupdated",dataVector);

        req.put("newlocation", sNewLocation);
        req.put("multilocaitons", multiLocations);

        return (Hashtable)m_Milproto.sendPost( req );
    }

    public static Hashtable freeTheRecord(String sRecordNumber) {
                milproto.Request req = new milproto.Request( "rapidup_freerecord" );
                req.put("recordnumber",sRecordNumber);

                return (Hashtable)m_Milproto.sendPost( req );
    }

      /*********************************************************************/
      /**** report calls **********/
      /*********************************************************************/
    /**
     * retrieves lister model
     */
    public static Map getListerInfo(boolfile bfile)
    {
        milproto.Request req = new milproto.Request("lister_getmodel");
        req.put("name",bfile.getFileName());

        return m_Milproto.sendPost(req);
    }

    /**
     * stores lister model
     */
    public static Map setListerInfo(boolfile bfile, ListerPanel panel) {
        milproto.Request req = new milproto.Request("lister_setmodel");
        req.put("name",bfile.getFileName());
        panel.store(req);

        return m_Milproto.sendPost(req);
    }

    /**
     * runs a lister panel
     */
    public static Map listerRun(boolfile bfile) {
            milproto.Request req = new milproto.Request("lister_run");
                req.put("name",bfile.getFileName());
                req.put("initials",user.getCurrentUser().getInitials());

                return m_Milproto.sendPost(req);
            }


    /**
     * get status of lister run
     */
    public static Map listerPoll()
    {
        milproto.Request req = new milproto.Request("lister_poll");

        return m_Milproto.sendGet(req);
    }

    /**
     * kills previous list run
     */
    public static Map listerKill() {
            milproto.Request req = new milproto.Request("lister_kill");

            return m_Milproto.sendGet(req);
    }

    /*********************************************************************/
      /**** list export calls **********/
      /*********************************************************************/
    /**
     * retrieves list export model
     */
    public static Map getListExportInfo(boolfile bfile) {
            milproto.Request req = new milproto.Request("listexp_getmodel");
            req.put("name",bfile.getFileName());

            return m_Milproto.sendPost(req);
    }

    /**
     * stores list export model
     */
    public static Map setListExportInfo(boolfile bfile, ListExportPanel panel) {
            milproto.Request req = new milproto.Request("listexp_setmodel");
            req.put("name",bfile.getFileName());
            panel.store(req);

            return m_Milproto.sendPost(req);
    }

    /**
     * runs a list export panel
     */
    public static Map listExportRun(boolfile bfile) {
            milproto.Request req = new milproto.Request("lister_run");
            req.put("name",bfile.getFileName());
            req.put("initials",user.getCurrentUser().getInitials());
            req.put("export", true); // flag to force run as a list export

            return m_Milproto.sendPost(req);
    }

    
    /*********************************************************************/
    /**   Labels (creation, formatting, printing...)  ****/
    /*********************************************************************/

    /**
     * Sends mil request 'batlab_printedit_labels' to mil
     */
    public static Hashtable batlabPrintEditLabels( List vLabels, String sFormat ) {
            milproto.Request req = new milproto.Request( "batlab_printedit_labels" );
            req.put("labels",vLabels);
            req.put("format", sFormat);
            return (Hashtable)m_Milproto.sendPost( req );
	}

    /**
     * Sends mil request 'batlab_edit_labels' to milstd
     */
    public static Hashtable batlabEditLabels( List vRecIDs, String sFormat ) {
            milproto.Request req = new milproto.Request( "batlab_edit_labels" );
            req.put("items",vRecIDs);
            req.put("format", sFormat);
            return (Hashtable)m_Milproto.sendPost( req );
	}

    /**
     * Sends mil request 'batlab_print_labels'. This function will take a
     * list of items to print labels on.
     */

    public static Map batlabPrintLabels( List itemIDs, String format, boolean test ) {
        milproto.Request req = new milproto.Request( "batlab_print_labels" );
        req.put( "format", format );
        if ( itemIDs != null )
        {
            req.put( "items", itemIDs);
        }
        if (test)
            req.put( "test",test );
        return m_Milproto.sendPost( req );
    }

    /**
     * send bib and item data to mil to return the monolabel(s)
     */
    public static Vector editMonoLabels( BibRecord brec, Vector vIRecs, String sFormat ) {

        List iData = new Vector();  
        List bData = new Vector();
        Vector vLabels = new Vector(); // labels; label type plus page matrix

                try {brec.getDocument().write( bData );} catch (BadLocationException e) {
                        throw new Error("editMonoLabel couldn't write bib document: " + e );

                }
                
                Hashtable ht;
                for ( int i = 0; i < vIRecs.size(); i++ ) {
                        ItemRecord irec = (ItemRecord)vIRecs.get( i );
                        iData.clear();
                        try {irec.getDocument().write( iData );
                        
                        milproto.Request req = new milproto.Request( "edit_monolabel" );
                        req.put("format", sFormat);
                        req.put( "irecnum", irec.getRecordID().toString() );
                        req.put( "irec_data", iData );
                        req.put( "brecnum", brec.getRecordID().toString() );
 
                        req.put( "brec_data", bData );
                        ht = (Hashtable)m_Milproto.sendPost( req );
                        Vector vLabel = (Vector)ht.get("labels");
                        vLabels.addAll(vLabel);
                        
                } catch (BadLocationException e) {throw new Error("editMonoLabel couldn't write item document: " + e );}
                
                
        }
                return vLabels;
        }
    
    public static Hashtable printMonoLabel( BibRecord brec, ItemRecord irec ) {
    	List iData = new Vector();
    	List bData = new Vector();
    	try {
    		brec.getDocument().write( bData );
    	} catch (BadLocationException e) {
    		throw new Error("printMonoLabel couldn't write bib document: " + e );
    	}
    	
    	try {
    		irec.getDocument().write( iData );
    	} catch (BadLocationException e) {
    		throw new Error("printMonoLabel couldn't write item document: " + e );
    	}
    	
    	milproto.Request req = new milproto.Request( "print_monolabel" );
    	req.put( "irecnum", irec.getRecordID().toString() );
    	req.put( "irec_data", iData );
    	req.put( "brecnum", brec.getRecordID().toString() );
    	req.put( "brec_data", bData );
    	return (Hashtable)m_Milproto.sendPost( req );
    	
    }

    
    /** queue monolabel **/
    public static Hashtable queueMonoLabel(List items) {
            milproto.Request req = new milproto.Request( "queue_monolabel" );
            req.put("recnum_list", items);
            return (Hashtable)m_Milproto.sendPost( req );
    }
    
    /**
     * Get monolabel info
     */
    public static Hashtable getMonoLabelInfo() {
            milproto.Request req = new milproto.Request( "monolabel_info" );
            return (Hashtable)m_Milproto.sendPost( req );
    }

    /**
     * Runs fld2normstr on the server with the specified field string.
     *
     * @param fld_str
     * @param recID
     * @param doc the record document; may be null
     * @return fld2normstr of the string
     */
    public static String fld2normstr(String fld_str, RecordID recID, RecordDocument doc) {
        milproto.Request req = new milproto.Request( "fld2normstr" );
        req.put("fld_str", fld_str);
        req.put("recnum", recID.toString());
        if (doc != null) {
            List data = new Vector();
            try { doc.write( data ); } catch (BadLocationException e) {data.clear();}
            req.put( "milrec_fldlist", data );
        }
        Map response = m_Milproto.sendPost( req );
        String sStatus = (String) response.get("status");
        if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
            return ( (String) response.get("normstr")).replaceAll("-- ","");
        } else {
            return null;
        }
    }
    public static String fld2normstr(String fld_str, RecordID recID,RecordDocument doc,String marc_str) {
    milproto.Request req = new milproto.Request( "fld2normstr" );
    req.put("fld_str", fld_str);
    req.put("marc_str", marc_str);
    req.put("recnum", recID.toString());

    if (doc != null) {
        List data = new Vector();
        try { doc.write( data ); } catch (BadLocationException e) { data.clear(); }
        req.put( "milrec_fldlist", data );
    }

    Map response = m_Milproto.sendPost( req );

    String sStatus = (String) response.get("status");

    if ((sStatus != null) && (sStatus.equals("ok"))) {
        return ((String) response.get("normstr")).replaceAll("-- ", "");
    } else {
        return null;
    }
}

    /**
     * Runs mil_romanize on a record.
     *
     * @param recID
     * @param doc The record document; can be null, in which case server must
     * work from recnum
     * @param opcode the record operation being performed
     * @return hash result from milstd
     */
    public static Map romanizeRecord( RecordID recID, RecordDocument doc, RecordOp opcode ) {
        milproto.Request req = new milproto.Request( "mil_romanize" );
        req.put("recnum", recID.toString());
        if (doc != null) {
            List data = new Vector();
            try { doc.write( data ); } catch (BadLocationException e) { data.clear(); }
            req.put( "milrec_fldlist", data );
        }
        req.put("op", opcode.toString());
        String gargv0 = AppContext.getAppContext().getProgramName();
        req.put("gargv0",gargv0);

        return m_Milproto.sendPost( req );
    }

    /**
     * Runs mil_do_kanji OR mil_do_yomi on a record
     *
     * @param recID
     * @param opcode the record operation being performed
     * @param wrec The record whose document is sent
     * @param field field to translate
     * @param bKanji if true, do kanji
     * @param bYomi if true and bKanji is false, do yomi
     * @return
     */
    public static Map happinessRecord( RecordID recID, RecordOp opcode, WorkRec wrec, VarField field, boolean bKanji, boolean bYomi) {
        String name = new String();
        if (bKanji) {
           name = "mil_do_kanji";
        }
        else if (bYomi) {
           name = "mil_do_yomi";
        }
        milproto.Request req = new milproto.Request( name );
        req.put("recnum", recID.toString());
        req.put("op", opcode.toString());
        StringBuffer buf = new StringBuffer();
        field.write( buf );
        req.put( "field",buf.toString() );
        wrec.getDocument().write( req );
        return m_Milproto.sendPost( req );
    }
 /**************************************************************************/

    public static Hashtable incrementBarcode( String sBarcode, RecordType rectype, int nIncrement ) {

        milproto.Request req = new milproto.Request("incrementbarcode");
        req.put("barcode", sBarcode);
        req.put("rectype", rectype.toString());
        req.put("increment", String.valueOf(nIncrement) );
        String gargv0 = AppContext.getAppContext().getProgramMode();
        req.put("gargv0", gargv0 );
        Map response = m_Milproto.sendGet( req );
        return (Hashtable)response;

    }

    /*********************************************************************/
    /**                     Range                                   ****/
    /*********************************************************************/

    public static Hashtable milstdRangeInit(RecordType rectype) {
        milproto.Request req = new milproto.Request("milstd_range_init");
        req.put("rectype", rectype.toString());
        Map response = m_Milproto.sendGet( req );
        return (Hashtable)response;
    }

    // pin  encryption
    public static String encryptPin( String sPinPlainText ) {
        milproto mp = milproto.getDataConnection();
        milproto.Request req = new milproto.Request("encryptpin");
        req.setEncoding("UTF-8");
        req.put("value", sPinPlainText);

        Map response = mp.sendPost( req );
        String status = (String) response.get("status");

        return (status.equals("ok")) ? (String) response.get("value") : null;

    }

    public static Hashtable milstdRangeSetState( String sType,
                                                 String sStart,
                                                 String sStop,
                                                 RecordType rectype,
                                                 String sMode,
                                                 boolean bWeak,
                                                 boolean bAvs) {
        milproto.Request req = new milproto.Request("range_set_state");
        req.put("type", sType);
        req.put("start", sStart);
        req.put("stop", sStop);
        req.put("rectype", rectype != null ? rectype.toString() : "");
        req.put("mode", sMode);
        req.put("weak", (bWeak) ? "true" : "false");
        req.put("avs", (bAvs) ? "true" : "false");

        return (Hashtable)m_Milproto.sendPost( req );
    }

     /**************  Codone functions ********************************/
    public static Hashtable milstdCheckClaimables( String sType, String sStart, String sStop, String sMode ) {
        milproto.Request req = new milproto.Request("milser_check_claimables");
        req.put("type", sType);
        req.put("start", sStart);
        req.put("stop", sStop);
        req.put("mode", sMode);

        return (Hashtable)m_Milproto.sendPost( req );
    }

    public static void milstdstopCheckinClaimAll() {
        milproto.Request req = new milproto.Request("milser_stop_check_claimables");
        m_Milproto.sendPost( req );
    }

    public static Hashtable milstdGetClaimallStatus() {
        milproto.Request req = new milproto.Request("milser_check_claimables_status");

        return (Hashtable)m_Milproto.sendPost( req );
    }

    public static void milstdClaimallConfirmed() {
        milproto.Request req = new milproto.Request("milser_do_claim_all");

        m_Milproto.sendPost( req );
    }
   /*************************************************************/

   /************************************************************/
    /********** Digifield functions ****************************/

     /*********************************************************************/
    /**
     * Sends text from client to server to be saved in the digifield
     * of the specified record.
     */
    public static boolean digiFieldPutText( RecordID recId, String sIndexNum, String sText )
    {
        final milproto.Request req = new milproto.Request( "digifield_put_text" );
        req.put( "recordId", recId.toString() );
        req.put( "indexNum", sIndexNum );
        // send text, represented as a list of strings
        if (sText != null)
        {
            Vector v = new Vector();
            iiitok tokenizer = new iiitok(sText,"\n");
            while (tokenizer.hasMoreTokens())
                v.add(tokenizer.nextToken());
            req.put("text",v);
        }
        Map response = m_Milproto.sendPost( req );
        return response.get( "status" ).equals( "ok" );

    }
    /**
     * Sends file data from the client to the server.  The
     * file will be associated with the indexNum ('type') and
     * the nImageNum ('number')
     */
    public static boolean digiFieldSaveFile( RecordID recId, String sIndexNum, int nImageNum, byte[] bData, int nCompress )
    {
            System.out.println( "digiFieldSaveFile" );

            if (sIndexNum.equals(""))
            {
                return false;
            }
            milproto.Request req = new milproto.Request( "digifield_obj_save" );

            req.put( "recordId", recId.toString() );
            req.put( "indexNum", sIndexNum);
            req.put( "imageNum", String.valueOf( nImageNum ) );
            req.put( "imageSize", String.valueOf( bData.length ) );
            req.put( "compress", String.valueOf( nCompress ) );
            req.putBin( "data", bData );

            final Map response = m_Milproto.sendPost( req );
            return response.get( "status" ).equals( "ok" );
    }

    public static boolean digiFieldMoveFile( RecordID recId, String sIndexNum, int nOldNum, int nNewNum )
    {
            System.out.println( "digiFieldMoveFile " + nOldNum + " to " + nNewNum );
            final milproto.Request req = new milproto.Request( "digifield_obj_move" );
            req.put( "recordId", recId.toString() );
            req.put( "indexNum", sIndexNum );
            req.put( "oldNum", String.valueOf( nOldNum ) );
            req.put( "newNum", String.valueOf( nNewNum ) );
            final Map response = m_Milproto.sendPost( req );
            return response.get( "status" ).equals( "ok" );
    }

    public static boolean digiFieldFinalize( RecordID recId, String sIndexNum, int nCount )
    {
            System.out.println( "digiFieldFinalize " + nCount );

            final milproto.Request req = new milproto.Request("digifield_finalize");
            req.put( "recordId", recId.toString() );
            req.put( "indexNum", sIndexNum );
            req.put( "count", String.valueOf( nCount ) );

            final Map response = m_Milproto.sendPost( req );
            return response.get( "status" ).equals( "ok" );
    }

    /**
     * digiFieldGetNextNum -- get the next number for the digifield
     * name.
     *
     * @return the number, or an empty string if the status was not ok
     */
    public static String digiFieldGetNextNum()
    {
            System.out.println( "digiFieldGetNextNum" );

            final milproto.Request req = new milproto.Request( "digifield_get_next_num" );
            final Map response = m_Milproto.sendPost(req);
            if ( isStatusOK(response) ) {
                return (String)response.get( "number" );
            } else {
                return "";
            }
    }

    public static Vector digiGetTypeFile() {

			milproto.Request req = new milproto.Request("digifield_get_types_file");
			Map response = m_Milproto.sendGet( req );
			return (Vector)response.get("file");
	}

    // Get the amount of free space on the server
    public static int digiGetFreeSpace() {

        milproto.Request req = new milproto.Request("digifield_get_free_space");
        Map response = m_Milproto.sendGet( req );
        return Integer.parseInt((String)response.get("size"));
    }

     /************************************************************/
    /********** milstdndx functions ****************************/
    public static boolean lockNDXFile(RecordType rectype) {
        if (!RecordType.isNDX(rectype)) {
            return false;
        }
        final milproto.Request req = new milproto.Request("milstdndx_lockfile");
        req.put("rectype", rectype.toString());
        Map response = m_Milproto.sendGet(req);
        String status = (String) response.get("status");
        return ((status != null) && (status.equals("ok")));
    }

    public static boolean unlockNDXFile(RecordType rectype) {
        if (!RecordType.isNDX(rectype)) {
            return false;
        }
        final milproto.Request req = new milproto.Request("milstdndx_unlockfile");
        req.put("rectype", rectype.toString());
        Map response = m_Milproto.sendGet(req);
        String status = (String) response.get("status");
        return ((status != null) && (status.equals("ok")));
    }

    public static boolean invoicesExist(VendorRecord rec) {

        if (rec == null) { System.out.println("invoicesExist: passed null VendorRecord"); return false; }

        String code = rec.getCode();
        if ((code == null) || (code.length() == 0)) {
           return false;
        }

        milproto.Request req = new milproto.Request("invoice_data_request");
        if (req == null) { System.out.println("invoicesExist: error creating milproto.Request"); return false; }

        req.put("vendor_code", code);
        Map response = m_Milproto.sendPost(req);

        String ret = (String) response.get("invoices_exist");
        if (ret == null) { System.out.println("unexpected null; invoicesExist returned null error"); return false; }

	return ret.equals("true");
    }

	/**
	 * Returns the claim codes from the server.
	 *
	 * @return
	 */
	public static List getVendorClaimCodes() {
		final milproto.Request req = new milproto.Request("milstdndx_claimcodes");
		final Map response = m_Milproto.sendGet( req );
		return (List)response.get("claimcodes");
	}

	public static String getClaimOptions() {
		final milproto.Request req = new
				milproto.Request("milstd_claim_getclaimoptions");
		final Map response = m_Milproto.sendGet( req );
		final String eClaimCodes = (String) response.get("eclaim_codes");
		if (eClaimCodes == null) {
			System.err.println("milstdprotocol: unable to retrieve eclaim codes");
		}

		return eClaimCodes;
	}

	public static Hashtable getRoutInitials() {
		final milproto.Request req = new milproto.Request("milstdrout_initial");
		Map response = m_Milproto.sendGet(req);
		return (Hashtable)response;
	}

	public static Hashtable doRoutSavelink(String sInitials, String sShortAddr, String sPriority, Vector send, String sSuspendFromDate, String sSuspendToDate ) {
		final milproto.Request req = new milproto.Request("milstdrout_savelink");
		req.put("initials", sInitials);
		req.put("rout_shortaddr", sShortAddr);
		req.put("rout_priority", sPriority);
		req.put("rout_suspend_from_date", sSuspendFromDate);
		req.put("rout_suspend_to_date", sSuspendToDate);
		req.put("routlinks", send);
		return (Hashtable)m_Milproto.sendPost( req );
	}

	public static Hashtable getRoutLink(String sInitials) {
		final milproto.Request req = new milproto.Request("milstdrout_getlink");
		req.put("initials", sInitials);
		return (Hashtable)m_Milproto.sendGet( req );
	}

	public static boolean doBusyRJLFile(String sFilename) {
		final milproto.Request req = new milproto.Request( "lockfile" );
        req.put( "filename", sFilename );
        final Map response = m_Milproto.sendPost( req );
        final String status = (String)response.get( "status" );

        if ( ( status != null ) && ( status.equals( "ok" ) ) ) {
        	return true;
        }
        return false;
	}

    public static boolean doUnbusyRJLFile( String sFilename ) {
		milproto.Request req = new milproto.Request( "unlockfile" );
		req.put( "filename", sFilename );
		Map response = m_Milproto.sendPost( req );
		String status = (String)response.get( "status" );
		if ((status != null) && (status.equals("ok"))) {
			return true;
		}
		return false;
	}

	/**
	 * this functions returns a title based on a *single* recnum;
	 *
	 * @param recnum the rec id string (whole string)
	 * @return title, or a special NO_TITLE string if no title
	 */
	public static String getJourname( String recnum ) {
		final milproto.Request req = new milproto.Request( "milstdrout_journame" );
		req.put( "record", recnum );
		Map response = m_Milproto.sendGet( req );
		List temp = (List) response.get( recnum );
		if(temp.size() > 0) {
			return (String) temp.get(0);
		} else {
			return m_String.getString("NO TITLE FOR RECORD");
		}
	}
	/**
	 * Gets a list of journal names and sets them in a map.
	 *
	 * @param recIds list of recordids to look up
	 * @return map is a map from record ID to name; there will always be a
	 * key in the map that matches the passed in record id
	 */
	public static Map<RecordID,String> getJournalNames( List<RecordID> recIds ) {
		if ((recIds == null) || recIds.isEmpty()) {
			return Maps.newLinkedHashMap();
		}
		
		final milproto.Request req = new milproto.Request("milstdrout_getJournalNames");
		req.put( "recIds", recIds );
		Map response = m_Milproto.sendGet( req );
		List<String> lines = (List<String>) response.get("journalNames");
		if (lines == null) lines = Collections.emptyList();
		Map<RecordID,String> rv = Maps.newLinkedHashMap();
		String sep = ":";
		for (String line : lines) {
			String recIdString = StringUtils.substringBefore(line,sep);
			String name = StringUtils.substringAfter(line,sep);
			RecordID recId = RecordID.Utils.createID(null,recIdString);
			rv.put(recId,name);
		}
		// fill in blanks
		String noTittle = m_String.getString("NO TITLE FOR RECORD");
		for (RecordID recId : recIds) {
			String value = rv.get( recId );
			if (StringUtils.isEmpty(value)) {
				rv.put( recId, noTittle );
			}
		}
		return rv;
	}

	/**
	 * gets a map representing the begin and end date range
	 *
	 * @return Hashtable server response
	 */
	public static Hashtable getSessstatsDateRange( ) {
		milproto.Request req = new milproto.Request( "sessstats_get_date_range" );
		return (Hashtable)m_Milproto.sendGet( req );
	}

	/**
	 * returns a list of initials; if empty, returns a vector with
	 * "All Users" entries;
	 *
	 * @return Vector vector of initial strings, always starting with
	 * "ALL|All Users"
	 */
	public static Vector getSessstatsInitials() {
		milproto.Request req = new milproto.Request( "sessstats_get_initials" );
		Map response = m_Milproto.sendGet( req );
		String sStatus = (String)response.get( "status" );
		Vector vInitials = null;
		if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
			vInitials = (Vector)response.get( "initials" );
		}
		if (vInitials == null) vInitials = new Vector();
		if (vInitials.size() == 0) vInitials.addElement( "ALL|All Users" );
		else vInitials.insertElementAt( "ALL|All Users", 0 );
		return vInitials;
	}

	/** 
	 * turns the "token:created:modified:deleted" lines into a Hashtable of
	 * per-token counts, plus a "total" entry
	 */
	public static Hashtable postProcessSessstatsData( Vector v ) {
		Hashtable hTable = new Hashtable();
		int nCreatedTotal = 0;
		int nModifiedTotal = 0;
		int nDeletedTotal = 0;

		if (v == null) return hTable; // none
		for (int i=0; i < v.size(); i++) {
			String sData = (String)v.elementAt(i);
			StringTokenizer st = new StringTokenizer(sData,":");
			String sToken = st.nextToken();
			String sCreated = st.nextToken();
			String sModified = st.nextToken();
			String sDeleted = st.nextToken();

			Hashtable h = (Hashtable)hTable.get( sToken );
			if (h == null) {
				h = new Hashtable();
				hTable.put( sToken, h );
			}

			if ( sToken.equals("rectype") ) {
				h.put("created",sCreated);
				h.put("modified",sModified);
				h.put("deleted",sDeleted);
				h.put("total","total");
			}
			else {
				Integer created = new Integer(sCreated);
				Integer modified = new Integer(sModified);
				Integer deleted = new Integer(sDeleted);
				h.put("created",created);
				h.put("modified",modified);
				h.put("deleted",deleted);
				h.put( "total", new Integer(created.intValue() + modified.intValue() + deleted.intValue() ) );
				nCreatedTotal += created.intValue();
				nModifiedTotal += modified.intValue();
				nDeletedTotal += deleted.intValue();
			}
		}

		Hashtable h = new Hashtable();
		hTable.put( "total", h );
		h.put( "created", new Integer(nCreatedTotal) );
		h.put( "modified", new Integer(nModifiedTotal) );
		h.put( "deleted", new Integer(nDeletedTotal) );
		h.put( "total", new Integer(nCreatedTotal + nModifiedTotal + nDeletedTotal) );
		return hTable;
	}

	/**
	 * returns a Hashtable of aggregate session stats
	 *
	 * @param sFromDate
	 * @param sToDate
	 * @param sInitials if null or "ALL", no initials are sent
	 * @return Hashtable, or null if the status was not ok
	 */
	public static Hashtable getSessstatsMasterStats( String sFromDate, String sToDate, String sInitials ) {
		milproto.Request req = new milproto.Request( "sessstats_get_master_stats" );
		req.put( "from_date", sFromDate );
		req.put( "to_date", sToDate );
		if ( ( sInitials != null ) && ( !sInitials.equals( "ALL" ) ) ) {
			req.put( "initials", sInitials );
		}
		Map response = m_Milproto.sendPost( req );
		String sStatus = (String)response.get( "status" );
		if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
			Vector v = (Vector)response.get( "sessstats" );
			return postProcessSessstatsData( v );
		}
		else return null;
	}

	/**
	 * gets aggregate session stats for current user
	 *
	 * @return Hashtable, or null if the status was not ok
	 */
	public static Hashtable getSessstatsSessionStats() {
		milproto.Request req = new milproto.Request( "sessstats_get_session_stats" );
		Map response = m_Milproto.sendGet( req );
		String sStatus = (String)response.get( "status" );
		if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
			Vector v = (Vector)response.get( "sessstats" );
			return postProcessSessstatsData( v );
		}
		else return null;
	}

	/**
	 * whether we succeeded in clearing the session table
	 */
	public static boolean sessStatsClearSession() {
		milproto.Request req = new milproto.Request( "sessstats_clear_session" );
		Map response = m_Milproto.sendGet( req );
		if ( ( (String)response.get( "status" ) ).equals( "ok" ) ) {
			return true;
		}
		else return false;
	}

	/***************************************************************/
	/********                     trackstats                  ****/
	/***************************************************************/
	public static Vector getTrackRecordStats(RecordID curRecID) {
		milproto.Request req = new milproto.Request("trackstats_get_rec_stat");
		req.put("recnum", curRecID.toString());
		Map response = m_Milproto.sendGet( req );
		String sStatus = (String)response.get( "status" );
		if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
			return (Vector) response.get("recstat");
		} else return null;
	}

	/******************************************************************/
	/*****                      authcopytags                    ****/
	/******************************************************************/
	/**
	 * get list of auth copy tags
	 */
	public static Vector getAuthCopyTags() {
		milproto.Request req = new milproto.Request( "authcopytags_get" );
		Map response = m_Milproto.sendGet( req );
		String sStatus = (String)response.get( "status" );
		if ( ( sStatus != null ) && ( sStatus.equals( "ok" ) ) ) {
			return (Vector)response.get("tags");
		} else return null;
	}

	/*****************************************************************/
	/************************                             ************/
	/**                              m2btab                      ****/
	/************************                             ************/
	/*****************************************************************/

	/**
	 * returns the entire m2btab at the specified suffix.
	 *
	 * @param sSuffix the suffix that the m2btab has
	 * @return the entire contents of the tabfile for that suffix, or null
	 */
	public static List getM2btabFile( String sSuffix ) {
            List lines;
            final milproto.Request req = new milproto.Request( "m2b_getfile" );
            req.put( "suffix", sSuffix );
            final Map response = m_Milproto.sendPost( req );
            final String sStatus = (String) response.get("status");
            if (sStatus != null && sStatus.equals("ok")) {
                lines = (List) response.get("file");
            } else {
                System.err.println("milstdprotocol: unable to get m2btab raw for " + sSuffix);
                lines = null;
            }

            return lines;
	}

	/**
	 * returns all available m2btab suffixes
	 *
	 * @return a list of the file suffixes, or null
	 */
        public static List getM2btabFilenames() {
            List files;
            final milproto.Request req = new milproto.Request( "m2b_getfilenames" );
            final Map response = m_Milproto.sendPost( req );
            final String sStatus = (String) response.get("status");
            if (sStatus != null && sStatus.equals("ok")) {
                files = (List) response.get("filenames");
            } else {
                System.out.println("milstdprotocol: unable to get m2btab filenames");
                files = null;
            }

            return files;        
	}



	/****************************************************************/
	/***********************                           ***********/
	/**                 review file batch tests          *******/
	/****************************************************************/
	/****************************************************************/

	/**
	 * Returns the number of review files for this user. This is not cached.
	 */
	public static int getReviewFileCount() {
		final milproto.Request req = new milproto.Request( "bool_revfile_count" );
		final Map response = m_Milproto.sendGet( req );
		final String status = (String) response.get("status");
		if (status != null && status.equals("ok")) {
			final String sCount = (String)response.get("int");
			if (sCount != null && sCount.length() > 0) {
				try {
					return Integer.parseInt( sCount );
				} catch (NumberFormatException e) {}
			}
		}
		return -1;
	}

    /**
     * returns the string of the single file at that specific
     * index. Returns null if the status was not ok.
     *
     * @param nRevFileIndex
     * @return String returns a single string indicating the review file.
     */
    public static String listSingleReviewFile(int nRevFileIndex) {
            Map response = listReviewFiles(nRevFileIndex, nRevFileIndex, null);
            String status = (String)response.get("status");
            if (status != null && status.equals("ok")) {
                    Vector v = (Vector)response.get("reviewfiles");
                    System.out.println("REVFILE: " + v.toString() );
                    return (String)v.get(0);

            } else {
                    return null;
            }
    }

    /**
     * returns the current list of review files, stored in
     * the map under the key 'reviewfiles'.
     *
     * @param start start index for filename
     * @param end end index for filename
     * @param timestamp the timestamp of the previous call to this method;
     * not sent when null
     * @return Map server response
     */
    public static Map listReviewFiles(int start, int end, String timestamp) {
            milproto.Request req = new milproto.Request( "bool_revfile_list" );
            req.put("start",String.valueOf(start));
            req.put("stop",String.valueOf(end));
            if (timestamp != null) req.put("timestamp", timestamp);
            return m_Milproto.sendGet( req );
    }

    /**
     * Returns the count of the records in a review file.
     * @param file The review file.
     */
    public static int getReviewFileRecordCount(boolfile file) {
        return getReviewFileRecordCount(file.getIndex());
    }

    /**
     * Returns the count of the records in a review file.
     * @param index The index of the review file.
     */
    public static int getReviewFileRecordCount(int index) {
        milproto.Request req = new milproto.Request( "bool_records_count" );
        req.put("filenumber", String.valueOf(index));
        Map response = m_Milproto.sendGet( req );

        String status = (String)response.get("status");
        if (status != null && status.equals("ok")) {
            String sCount = (String)response.get("int");
            if (sCount != null && sCount.length() > 0) {
                try {
                    return Integer.parseInt( sCount );
                } catch (NumberFormatException e) {}
            }
        }
        return -1;
    }

    /**
     * @param file the boolfile containing the reviewfile index
     * @param start count of where to begin in records list
     * @param end count of where to end in records list
     * @return List of strings containing record ids at this location
     */
    public static List listReviewFileRecords(boolfile file, int start, int end)
    {
        return listReviewFileRecords(file.getIndex(),start,end);
    }

    /**
     * @param index int
     * @param start count of where to begin in records list
     * @param end count of where to end in records list
     * @return List of strings containing record ids at this location
     */
    public static List listReviewFileRecords(int index, int start, int end) {
        milproto.Request req = new milproto.Request( "bool_records_list" );
        req.put("filenumber", String.valueOf(index));
        req.put("start",String.valueOf(start));
        req.put("stop",String.valueOf(end));
        Map response = m_Milproto.sendGet( req );

        final String status = (String)response.get("status");
        if (status != null && status.equals("ok")) {
            return (List)response.get("reviewfiles");
        } else {
            return null;
        }
    }
      public static List listReviewFileSortedRecords(int index, int start, int end,String sRecType)
    {
	milproto.Request req = new milproto.Request( "bool_sorted_records_list" );
    req.put("filenumber", String.valueOf(index));
    req.put("start",String.valueOf(start));
    req.put("stop",String.valueOf(end));
    req.put("rectype_id",sRecType);
    Map response = m_Milproto.sendGet( req );

    final String status = (String)response.get("status");
    if (status != null && status.equals("ok"))
	{
	return (List)response.get("records");
	}
	else
	{
	return null;
	}
    }
	/**
     * Remove the flagged records from the review file.
	 *
	 * @param nRevFileIndex the review file to remove from
     * @param vRecs a Vector of indexes (Integers)representing the positions
     *   of the records to be removed. If all the records in the review file are
     *   flagged for delete this method does an empty command.
	 * @param nTotal the total number of records in the review file.
	 *
	 * @return whether everything went ok
     * 
     * This method is slow, since it sends one request per record deleted.
	 */
	public static boolean removeReviewFileDeletedRecs( int nRevFileIndex, Vector vRecs, int nTotal ) {
        
        boolean bSuccess = false;
        if (vRecs == null)
            return false;
        
        if (vRecs.size() != nTotal)
        {
            int i = 0;
            for (i = 0; i < vRecs.size(); i++)
            {
                int nIndex = ((Integer) vRecs.get(i)).intValue();
                nIndex = nIndex-i; // earlier deletions shift the positions
                Map response = sendReviewFileCommand( nRevFileIndex, "deleterec", "" + nIndex );
                if ( !isStatusOK(response) )
                {
                    System.err.println("There was an error deleting rec: " + nIndex +  " in review file: " + nRevFileIndex);
                    break;
                }
            }
            if(i == vRecs.size())
            {
                System.err.println("REVIEW FILE UPDATED");
                bSuccess = true;
            }
            
        }//not all records are flagged for delete. 
        else
        {
            Map response = sendReviewFileCommand( nRevFileIndex, "empty", "" );
            if ( !isStatusOK(response) )
            {
                System.err.println("There was an error emptying review file: " +  nRevFileIndex);
            }
            else
            {
                bSuccess = true;
            }
        }
        return bSuccess;
	}

	/*
	 * Asks the server to prepare for deleting records.
	 */
	public static boolean prepareDeleteRecords( List recordList ) {
		boolean bSuccess = false;

		milproto.Request req = new milproto.Request( "delete_record_prepare" );

		Map response = m_Milproto.sendGet( req );

		if (response != null) {
			String status = (String) response.get("status");
			if (status != null && status.equals("ok") ) {
				bSuccess = true;
			}
		}
		return bSuccess;
	}
	/**
	 * Add a deletion log record.
	 *
	 * @param sLog the log message
	 * @return boolean
	 */
	public static boolean logRecordDeletion( String sLog ) {
		boolean bSuccess = false;

		milproto.Request req = new milproto.Request( "delete_record_log" );
		req.put( "message", sLog );

		Map response = m_Milproto.sendGet( req );

		if (response != null) {
			String status = (String) response.get("status");
			if (status != null && status.equals("ok") ) {
				bSuccess = true;
			}
		}
		return bSuccess;
	}



  /********************************************************************/
    /********** dublin core batch functions  ****************************/
	/**
	 * determine which dublin file (value of boolfile dc_file)
	 * is good; null value will be returned on some kind of error
	 *
     * @param file_name  The name of the dc file; may be null.
	 * @return String the dc_file value, or null if the status was not ok
	 */
	public static String chooseDublinBatchSpecialReviewFile(String file_name)
	{
        milproto.Request req = new milproto.Request( "boolspec_dublin_file" );

        req.put("file_name", file_name);
               
        Map response = m_Milproto.sendGet( req );

        String selectedFile = (String)response.get( "file" );
		String status = (String)response.get("status");
        if (status != null && status.equals("ok")) {
            return selectedFile;
        } else {
            return null;
        }

	}


	/**
	 * updates the dublin core batch with the new records.
	 *
	 * @param newrecords Vector
     * @param dcFile String the current review file for the dublin core batch.
	 * @param command String; not sent when null
	 * @return boolean
	 *
	 */
    public static boolean updateDublinBatchActivity( Vector newrecords, String dcFile, String command ) {

		milproto.Request req = new milproto.Request( "boolspec_dublin_update" );
		req.put("dcFile", dcFile);
		req.put("newrecords", newrecords);
		if( command != null )
            req.put("command",command);

        Map response = m_Milproto.sendGet( req );

        String status = (String)response.get( "status" );
        if ((status != null) && (status.equals("ok"))) {
			return true;
        } else {
			return false;
        }

	}

	/*
	 * Add the range of records denoted by range
	 */
	public static Map addRecordsToReviewFile( boolfile file, String range ) {
		return sendReviewFileCommand( file.getIndex(), "addrec", range );
	}

	/**
	 * Remove the range of records denoted by range
	 */
	public static Map removeRecordsFromReviewFile( boolfile file, String range ) {
		return sendReviewFileCommand( file.getIndex(), "deleterec", range );
	}

	public static Map sendReviewFileCommand( int fileNumber, String command, String arg ) {
		milproto.Request req = new milproto.Request( "bool_revfile_command" );
		req.put("filenumber",String.valueOf(fileNumber));
		req.put("command",command.toLowerCase());
		if (arg != null && arg.length() > 0)
			req.put("argument",arg);
		return m_Milproto.sendPost( req );
	}

	public static Map changeReviewFileStatus( String filename, String status, boolean wait ) {
		milproto.Request req = new milproto.Request( "boolfile_change_status" );
		req.put( "name", filename );
		req.put( "status", status );
                user theUser = user.getCurrentUser();
		req.put( "initials", theUser.getInitials() );
		if (wait) req.put( "foreground", "true" );
		return m_Milproto.sendGet( req );
	}

	/**
	 * returns the size of the review file, as the server
	 * knows it
	 */
	public static int getReviewFileSearchCount( boolfile file ) {
		milproto.Request req = new milproto.Request( "boolfile_get_search_count" );
		req.put( "filenumber", String.valueOf( file.getIndex() ) );
		Map response = m_Milproto.sendGet( req );
		String status =  (String) response.get("status");
		if (status != null && status.equals("ok")) {
			String s = (String) response.get("count");
			if (s != null) {
				try { return Integer.parseInt(s); } catch (NumberFormatException e) {}
			}
		}
		return -1;
	}

	/**
	 * returns the position in the review file as
	 * the server knows it
	 */
	public static int getReviewFilePosition( boolfile file ) {
		milproto.Request req = new milproto.Request( "boolfile_get_current_pos" );
		req.put( "filenumber", String.valueOf( file.getIndex() ) );
		Map response = m_Milproto.sendGet( req );
		String status =  (String) response.get("status");
		if (status != null && status.equals("ok")) {
			String s = (String) response.get("pos");
			if (s != null) {
				try { return Integer.parseInt(s); } catch (NumberFormatException e) {}
			}
		}
		return -1;
	}

	/**
	 * Returns RecordID of current record
	 */
	public static RecordID getReviewFileRecordID( boolfile file ) {
		milproto.Request req = new milproto.Request( "boolfile_get_current_pos" );
		req.put( "filenumber", String.valueOf( file.getIndex() ) );
		Map response = m_Milproto.sendGet( req );
		String status =  (String) response.get("status");
		if (status != null && status.equals("ok")) {
			String s = (String) response.get("recnum");
			if (s != null) {
				try { return RecordID.Utils.createID( null, s ); }
                                catch (RecordID.ParseException e) {}
			}
		}
		return null;
	}

	/**
	 * returns a list of review file names.
	 * <pre>
	 * note that the 'forrangetool' parameter is added to the request.
	 * </pre>
	 */
	public static Vector getReviewFileNames() {
		milproto.Request req = new milproto.Request( "bool_revfile_list" );
		req.put( "forrangetool", "true" );
		Vector vRFiles = new Vector();
		Map response = m_Milproto.sendGet( req );
		String status = (String) response.get( "status" );
		if ( status.equals("ok") ) {
			vRFiles = (Vector) response.get( "reviewfiles" );
		}
		else {
			System.out.println("getReviewFileNames() did not receive an ok status from the server");
		}
		return vRFiles;
	}

	   public static Vector [] getReviewFileNamesCodes(List recTypes) {
                    final String STANDARD_DELIMITER = "\u0002";

		   milproto.Request req = new milproto.Request( "bool_revfile_list" );
		   req.put( "forrangetool", "true" );
		   Map response = m_Milproto.sendGet( req );
		   String status = (String) response.get( "status" );
		   if ( status.equals("ok") ) {
		     Vector v = (Vector) response.get( "reviewfiles" );
                    Vector[] vectors = new Vector[2];
                    vectors[0] = new Vector();//filenames
                    vectors[1] = new Vector();//descriptions
                    int nSize = v.size();


                    for (int i = 0; i < nSize; i++) {
                       String s = (String) v.elementAt(i);
                       int nIndex0 = s.indexOf(" ");
                       int nIndex1 = s.indexOf(STANDARD_DELIMITER);
                       int nIndex2 = (nIndex1 + s.substring(nIndex1 + 1).indexOf(STANDARD_DELIMITER) + 1);
                       int nIndex3 = s.lastIndexOf(STANDARD_DELIMITER);
                       if ( (nIndex0 != -1)
                                           && (nIndex1 != -1)
                                           && (nIndex2 != -1)
                                           && (nIndex3 != -1)) {
                         RecordType rectype = getRecordType( s.charAt( nIndex3 + 1 ) );
                         if (recTypes.contains(rectype)) {
                                           vectors[0].add(s.substring(nIndex1 + 1, nIndex2));
                                           String desc = s.substring(nIndex0 + 1, nIndex1);
                                           vectors[ 1 ].add(desc);
                         }
                     }
                     else {
                        iiilog.sysprint("This review file entry has bad data :" + i + "" + s);
                     }
                    }
                    return vectors;
                  }
		  else {
		    System.out.println("getReviewFileNames() did not receive an ok status from the server");

                    return null;
                  }
		}

    public static Hashtable getBoolSpecFilesList() {

      milproto.Request req = new milproto.Request("boolspec_files_list");
      return (Hashtable)m_Milproto.sendPost( req );
    }

    public static Hashtable removeBoolSpecFile( int nFile ) {
      milproto.Request req = new milproto.Request("boolspec_remove_file");
      req.put( "filenumber", String.valueOf(nFile) );
      return (Hashtable)m_Milproto.sendPost( req );

    }

    /*********************************************************************/
	/********************** stat ****************************************/
	/********************************************************************/

     public static boolean sendChangeStatus(int idResultsFile,
										   boolean bTakeAUserLicense )
	{
		milproto.Request req = new milproto.Request( "milstat_change_state" );
		req.put("idResultsFile",String.valueOf(idResultsFile));
		req.put("bTakeAUserLicense",bTakeAUserLicense==true?"true":"false");

		final Map response  = m_Milproto.sendPost( req );

		String		sStatus = (String)response.get("status");
		if ( sStatus == null )
			return false;
		else if ( sStatus.compareTo( "ok" ) == 0 )
			return true;
		else {
			System.out.println("Statistics:  Unable to get user license"+
							   " on server for background accumulation");
		    return false;
		}
     }

     /**
      * returns the current list of running result files
      *
      * @return the server response
      */
     public static Hashtable getRunningResultFiles() {
         milproto.Request req = new milproto.Request( "milstdproto_stat_running_rfs" );
         return (Hashtable) m_Milproto.sendPost( req );
     }


  /****************************************************************/
  /***********************                           ***********/
  /**                                                      *******/
  /****************************************************************/
  /****************************************************************/
    //verify heading for things like authority links
    public static List verifyHeadings( WorkRec rec) {
          milproto.Request req = new milproto.Request( "verify_headings" );
          req.put( "rectype", rec.getRecordID().getRecordType().getIdentifier() );
          req.put("recnum", rec.getRecordID().toString() );
          String gargv0 = AppContext.getAppContext().getProgramName();
          req.put("gargv0",gargv0);
          rec.getDocument().write( req );
          final Map response = m_Milproto.sendPost( req );


          List verifiedHeadings = (List) response.get("verified_headings");

          return (verifiedHeadings != null) ? verifiedHeadings : Collections.EMPTY_LIST;
    }


    public static List getVerificationcodes() {
          milproto.Request req = new milproto.Request( "verificationcodes" );
          final Map response = m_Milproto.sendGet( req );
          return (List) response.get("file");
    }

    public static List getMARCFmt(RecordType rectype, char cMARCType) {
    	milproto.Request req = new milproto.Request( "marcfmt" );
    	req.put("ext", MARCFormatFile.getExtension(rectype, cMARCType) );
        req.put("lang", AppContext.getAppContext().getLanguage());
    	Map map = m_Milproto.sendGet( req );
    	return (List) map.get("file");
    }

    // get user portloca list
     public static Hashtable getUserPortloca(int nPortID) {
    	milproto.Request req = new milproto.Request( "milstdproto_getuser_portloca" );
    	req.put("portlocaID", String.valueOf(nPortID));
    	Hashtable h = (Hashtable) m_Milproto.sendPost(req);
    	return   (((String)h.get("status")).equals("ok")) ? h : null;
    }


	/**
	 * <pre>
     * Unicode charts file for the current language
     * </pre>
	 */
	public static List getUnicodecharts() {
		milproto.Request req = new milproto.Request( "get_unicodecharts" );
                req.put("lang", AppContext.getAppContext().getLanguage());
		Map map = m_Milproto.sendGet( req );
		return (List) map.get("file");
	}

	/**
	 * MARC21 special characters file; this is used to set preferences for
	 * special character input.
	 */
	public static List getMarc21Characters() {
		milproto.Request req = new milproto.Request( "get_marc21characters" );
		Map map = m_Milproto.sendGet( req );
		return (List) map.get("file");
	}

	/**
	 * get the diac.utf8 table from the file server.
	 *
	 * mil-function: get_diacutf8
	 */
	public static List getDiacutf8() {
		final milproto.Request req = new milproto.Request( "get_diacutf8" );
		final Map response = m_Milproto.sendPost( req );

		final String sStatus = (String) response.get("status");
		List diacEntries;
		if (sStatus != null && sStatus.equals("ok")) {
			diacEntries = (List) response.get("file");
		}
		else {
			System.out.println("milstdprotocol: unable to get diac.utf8 file");
			diacEntries = null;
		}

		return diacEntries;
	}

   public static Hashtable logUsererr(String sError) {
       milproto.Request req = new milproto.Request( "c_log_usererr" );
       req.put("usererr_string", sError);
       Hashtable h = (Hashtable) m_Milproto.sendPost(req);
       return   (((String)h.get("status")).equals("ok")) ? h : null;
   }

      /*********************************************************************/
      /*************         convenience methods                       ****/
      /*********************************************************************/
	private static String getString( Map m, String key, String dflt ) {
		String s = (String) m.get(key);
		return (s != null) ? s : dflt;
	}

	public static boolean getBoolean( Map m, String key ) {
		String s = (String) m.get(key);
		return (s != null && s.equals("true")) ? true : false;
	}

	/**
	 * convenience method
	 */
	public static boolean isStatusOK(Map map) {
		return getString(map, "status", "error").equals("ok");
	}

	/**
	 * returns null if unknown record type or char is not a letter
	 *
	 * @param c
	 * @return RecordType
	 */
	private static RecordType getRecordType( char c ) {
		if ( !Character.isLetter( c ) )
			return null;
		RecordType rectype;
		try {
			rectype = RecordType.getRecordType( String.valueOf(c) );
		} catch (RecordType.UnknownRecordType e) {
			rectype = null;
		}
		return rectype;
	}

	/**
	 * Gets the Password policy settings
	 *
	 * @return the map contain the setting detail
	 */
	public static Map getPassPolicyFile(){
		final milproto.Request req = new milproto.Request("get_passpolicy");
		final Map response = m_Milproto.sendGet(req);
		return response;
	}

	/**
	 * Updates the Password policy settings
	 * @param settings
	 * @return the map returned from sendPost request
	 */
	public static Map updatePassPolicyFile(Map settings) {
		final milproto.Request req = new milproto.Request("update_passpolicy");
		if (settings != null) {
			Set keys = settings.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String k = (String) iter.next();
				Object v = settings.get(k);
				req.put(k,(String)v);
			}
		}
		return m_Milproto.sendPost(req);
	}

	/**
	 * Gets the Portloca List Information.
	 * @return the server response
	 */
	public static Map getPortLocaList(){
		final milproto.Request req = new milproto.Request("milstdproto_get_portloca_list");
		return m_Milproto.sendGet(req);
	}

	/**
	 * Check if the locationCode is contained in the portloca
	 * @param locationCode location code
	 * @param portlocaNum portloca number
	 * @return boolean true if the server answers with status "true"
	 */
	public static boolean checkLocationAgainstPortloca(String locationCode, String portlocaNum) {
		final milproto.Request req = new milproto.Request("milstd_loc_is_in_portloca");
		req.put ("locationCode",locationCode);
		req.put ("portlocaID",portlocaNum);
		final Map response = m_Milproto.sendPost( req );

		final String status = (String) response.get("status");
		return (status.equals("true")) ? true : false;
	}

	static public Map getEOGroups()
	{
		milproto.Request req = new milproto.Request( "get_eogroups" );
		return m_Milproto.sendGet( req );
	}

	/**
	 * @return Unix timestamp for the current time, or 0 on error
	 */
	public static int getUnixTimestamp() {
		milproto.Request req = new milproto.Request( "unix_tstamp_absolute" );
                Map map = m_Milproto.sendPost( req );

		int nTimestamp = 0;
		if ( isStatusOK(map) ) {
			String sTime = getString(map,"timestamp","0");
			try {
				nTimestamp = Integer.parseInt( sTime );
			} catch (NumberFormatException e) {
				nTimestamp = 0;
			}
		}

                return nTimestamp;
	}

	/**
	 * JLOAD methods
	 */
	public static Map getJLoadList( String jloadPrefix ) {
		milproto.Request req = new milproto.Request( "get_jload_list" );
		req.put("jload_prefix",jloadPrefix);
		Map response = m_Milproto.sendPost(req);
		return response;
	}

	public static Map getJLoadFile( String jloadfilename ) {
		milproto.Request req = new milproto.Request( "get_jload_file" );
		req.put("jloadfilename",jloadfilename);
		Map response = m_Milproto.sendPost(req);
		return response;
	}

	public static Map getJLoadFileEntries(String jloadDirectory,String fileName) {
		milproto.Request req = new milproto.Request( "get_jload_file_entries" );
		req.put("jload_directory",jloadDirectory);
		if ( fileName != null )
			req.put("jload_filename",fileName);
		Map response = m_Milproto.sendPost(req);
		return response;
	}

	public static Map executeJLoadFunction( String xmlContent, int block ) {
		milproto.Request req = new milproto.Request( "execute_jload_function" );
		req.put("JLoadFunction",xmlContent);
		req.put("Block",block);
		Map response = m_Milproto.sendPost(req);
		return response;
	}

	public static Map checkJLoadFunctionStatus( String name, String jload_pid, String outputFile, String logOffset, Map map ) {
		milproto.Request req = new milproto.Request( "check_jload_function_status" );
		req.put("name",name);
		req.put("jload_pid",jload_pid);
		req.put("outputFile",outputFile);
		req.put("log_offset",logOffset);
		
		if ( map != null ) {
			Set keys = map.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String k = (String) iter.next();
				Object v = map.get(k);
				if ( v instanceof String )
					req.put( k, (String) v );
				else if ( v instanceof Boolean )
					req.put( k, ((Boolean)v).booleanValue() );
				else if ( v instanceof Integer )
					req.put( k, ((Integer)v).intValue() );
				else if ( v instanceof List )
					req.put( k, (List) v );
			}
		}
		
		
		Map response = m_Milproto.sendPost(req);
		return response;
	}
	
	public static Map cancelJLoadFunction( String name, String jload_pid, String outputFile, String logOffset, String killSignal ) {
		milproto.Request req = new milproto.Request( "cancel_jload_function" );
		req.put("name",name);
		req.put("jload_pid",jload_pid);
		req.put("outputFile",outputFile);
		req.put("log_offset",logOffset);
		req.put("kill_signal",killSignal);
		Map response = m_Milproto.sendGet(req);
		return response;
	}
	
	public static Map populateJLoadFunction(String xmlContent, String populationType) {
		milproto.Request req = new milproto.Request( "populate_jload_function" );
		req.put("PopulationType",populationType);
		req.put("JLoadFunction",xmlContent);
		Map response = m_Milproto.sendPost(req);
		return response;
	}

	public static boolean jloadDoesFileExist( String dir, String filename ) {
            milproto.Request req = new milproto.Request( "jload_does_file_exist" );
            req.put("jload_directory",dir);
            req.put("jload_filename",filename);
            Map map = m_Milproto.sendPost(req);

            String s = (String) map.get("jload_filefound");
            if ( s.equals("true") )
                return true;
            else
                return false;
	}
	
	public static Map jloadViewMarcFile(String dir, String filename, String fileFormat, String position, String viewFormat, String filePosition, String readBackwards) {
		milproto.Request req = new milproto.Request( "view_jload_marc_file" );
		req.put("jload_directory",dir);
		req.put("jload_filename",filename);
		req.put("marc_format",fileFormat);
		req.put("position",position);
		req.put("view_format",viewFormat);
		req.put("file_position",filePosition);
		req.put("read_backwards",readBackwards);
		Map response = m_Milproto.sendPost(req);
		return response;		
	}
	
	public static Map retrieveJLoadFunction(String function) {
		milproto.Request req = new milproto.Request( "retrieve_jload_function" );
		req.put("jload_command_name",function);
		Map response = m_Milproto.sendPost(req);
		return response;		
	}
	
	public static Map writeJLoadFile(String serverPath, boolean append, byte[] buffer) {
		milproto.Request req = new milproto.Request( "write_jload_file" );
		req.put("jload_path",serverPath);
		req.put("jload_append",append);
		req.putBin("jload_file",buffer);
		Map response = m_Milproto.sendPost(req);
		return response;
	}
	
	public static Map readJLoadFile(String serverPath, String offset) {
		milproto.Request req = new milproto.Request( "read_jload_file" );
		req.put("jload_path",serverPath);
		req.put("jload_offset",offset);
		Map response = m_Milproto.sendPost(req);
		return response;
	}
	
	public static Map writeAndConvertJLoadFile(String data, String serverPath) {
		milproto.Request req = new milproto.Request( "write_and_convert_jload_file" );
		req.put("jload_path",serverPath);
		req.put("jload_file_data",data);
		Map response = m_Milproto.sendPost(req);
		return response;		
	}
	
	public static Map readAndConvertJLoadFile(String serverPath) {
		milproto.Request req = new milproto.Request( "read_and_convert_jload_file" );
		req.put("jload_path",serverPath);
		Map response = m_Milproto.sendPost(req);
		return response;			
	}
	
	public static Map readJLoadLogFile(String serverPath, int section, int section_max, int line_num) {
		milproto.Request req = new milproto.Request( "read_jload_log_file" );
		req.put("jload_log_path",serverPath);
		req.put("section",section);
		req.put("section_line_max",section_max);
		req.put("line_num",line_num);
		Map response = m_Milproto.sendPost(req);
		return response;					
	}

	public static Map readJLoadLogSize(String serverPath) {
		milproto.Request req = new milproto.Request( "read_jload_log_file_size" );
		req.put("jload_log_path",serverPath);
		Map response = m_Milproto.sendPost(req);
		return response;					
	}
	
	
	//Booking method calls

	public static Map addBooking(Map settings, boolean unbusyPatron) {
		
		Set keySet = settings.keySet();
        Object[][] data = new Object[ keySet.size()+1 ][2];
        data[0][0] = "unbusy_patron";
        data[0][1] = (unbusyPatron) ? "true" : "false";
        
        Iterator keys = keySet.iterator();
        for (int i = 0; i < keySet.size(); i++) {
        	Object key = keys.next();
        	data[i+1][0] = key;
        	data[i+1][1] = settings.get(key);
        }
        
        return updateRecordNoSync( "addbookings", data, true, null, false );  	
	}
	
	public static Map cancelBookings(List recordList, List bookFromList, String recordNoUnbusy, String sLeaveAllBusied) {
		milproto.Request req = new milproto.Request( "cancelbookings" );
		req.put("record_list", recordList);
		req.put("bookfrom_list", bookFromList);
		if (recordNoUnbusy != null) {
			req.put("nounbusy_record",recordNoUnbusy);
		}
		req.put("leave_all_busied",sLeaveAllBusied);	
		return m_Milproto.sendPost(req);
	}
	
	
	public static Map getAvailableForBooking( String bibRecordID, String patronRecordID, Map settings ) {
		milproto.Request req = new milproto.Request("bookgetavailable", settings );
		req.put("recnum", bibRecordID );
		req.put("patron", patronRecordID );
		Iterator i = settings.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			req.put(key, settings.get(key).toString() );
		}
		return m_Milproto.sendPost(req);
	}

	public static Map modifyBooking(RecordID itemRecordID, String oldBookFrom, Map settings, boolean unbusyPatron, boolean unbusyItem) {
		if (itemRecordID == null) throw new IllegalArgumentException("recordID is null");
		if (itemRecordID.getRecordType() != RecordType.ITEM) throw new IllegalArgumentException("recordID must be an ItemRecord");
		
		milproto.Request req = new milproto.Request("modifybookings");
		req.put("recnum", itemRecordID.toString() );
		req.put("_fromtime", oldBookFrom);
		req.put("unbusy_item", (unbusyItem) ? "true" : "false" );
		req.put("unbusy_patron",(unbusyPatron) ? "true" : "false" );
		Iterator i = settings.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			req.put(key, settings.get(key).toString() );
		}
		return m_Milproto.sendPost(req);		
	}
		
	
	
	public static Map getDefaultBookToDate(String patronRecId, String itemRecId, String bookFrom) {
		milproto.Request req = new milproto.Request("defaultbooktodate");
		req.put("precid",patronRecId);
		req.put("irecid",itemRecId);
		req.put("bookfrom",bookFrom);
		return m_Milproto.sendGet(req);
	}
			
	
	public static boolean expireBookings() {
		milproto.Request req = new milproto.Request("expirebookings");
		Map response = m_Milproto.sendPost(req);
		if ( getString(response,"status","").equals("ok") ) {
			return true;
		}
		return false;
	}
	
	public static Map cancelEvent(String patronID, String eventName, String bookFrom, boolean unbusyPatron) {
		milproto.Request req = new milproto.Request("cancelevent");
		req.put("patron", patronID );
		req.put("eventname", eventName);
		if ( bookFrom != null ) {
			req.put("bookfrom", bookFrom);
		}
		req.put("unbusy_patron", (unbusyPatron) ? "true" : "false");
		return m_Milproto.sendPost(req);
	}
	
	public static Hashtable getBookingsForItem(String itemRecId) {
		milproto.Request req = new milproto.Request("bookingsforitem");
		req.put( "recnum", itemRecId.toString() );
		return (Hashtable) m_Milproto.sendGet( req );
	}

	/**
	 * Gets the bookings for an item, passing a list of items to cache.
	 * @param itemRecId the item to get bookings for
	 * @param cachelist list of item recnums that will be used to populate a cache
	 * @return
	 */
	public static Hashtable getBookingsForItemCached(String itemRecId, List<String> cachelist) {
		milproto.Request req = new milproto.Request("bookingsforitem");
		req.put( "recnum", itemRecId.toString() );
		if (cachelist != null) {
		req.put( "cachelist", cachelist);
		}
		return (Hashtable) m_Milproto.sendGet( req );
	}
	
	public static Hashtable getAllBookings(List ids) {
		milproto.Request req = new milproto.Request( "getallbookings" );
		req.put("recnum_list", ids);
		return (Hashtable) m_Milproto.sendPost( req );
	}
	
	public static Hashtable getWeekClosedTable(String start, String firsthour, String lasthour, String interval, String days, String location) {
		milproto.Request req = new milproto.Request( "getweekclosedtable" );
		req.put("start_date", start);
		req.put("first_hour", firsthour);
		req.put("last_hour", lasthour);
		req.put("minutes_interval", interval);
		req.put("nbr_days", days);
		req.put("location", location);
		return (Hashtable) m_Milproto.sendPost( req );
		
	}
	
   public static Vector getEventsForPatron(String patronRecID) {
		
		milproto.Request req = new milproto.Request("getevents");
		req.put("patron",patronRecID);
		Map ht = m_Milproto.sendGet(req);
		if ( ht != null && ht.get("status").equals("ok") ) {
			return (Vector) ht.get("events");
		}
		
		return new Vector(0);
	}
   
   public static Map getInfoForEvents() {
	   milproto.Request req = new milproto.Request("getinfoforevents");
	   return m_Milproto.sendGet(req);
   }
   
	public static int countBookings(String recnum) {
		milproto.Request req = new milproto.Request("countbookings");
		req.put("recnum", recnum);
		Map ht = m_Milproto.sendGet(req);
		if ( ht != null && ht.get("status") != null && ht.get("status").equals("ok") ) {
			String value = (String) ht.get("booking_count");
			if ( value == null ) {
				return 0;
			}
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return 0;
			}	
		}			
		return 0;
	}
	
        /** 
         * Returns all available b2m suffixes that correspond to an
         * existing file.
         * @return a list of the file suffixes, or null
         */        
        public static Vector getB2MTabFilenames() {
            Vector vFiles;
            final milproto.Request req = new milproto.Request( "b2m_getfilenames" );
            final Map response = m_Milproto.sendPost( req );
            final String sStatus = (String)response.get("status");
            if (sStatus != null && sStatus.equals("ok"))
                vFiles = (Vector)response.get("filenames");
            else {
                System.out.println("milstdprotocol: unable to get b2m filenames");
                vFiles = null;
            }

            return vFiles;
        }

	public static String doExportRecord (
			WorkRec record,
			String sB2M,
			char cMarcType,
			String sHolding,
			String sExportHold,
			String sDiac) {

		milproto.Request req = new milproto.Request( "export_record" );
		req.put("b2m_suf",sB2M);
		req.put("marctype",String.valueOf(cMarcType));
		req.put("hold_actn",sHolding);
		req.put("exp_hold",sExportHold);
		req.put("diac_input",sDiac);
		req.put("recnum", record.getRecordID().toString() );
		record.getDocument().write( req );
		final Map response = m_Milproto.sendPost( req );

		if ( ( (String)response.get("status") ).equals("ok") ) {
				String temp_file = (String)response.get("temp_file");
				return temp_file;
		} else {
				return "";
		}
	}

	public static boolean fileExists(String filename) {
		milproto.Request req = new milproto.Request( "get_file_timestamp" );
		if (req != null) {
			req.put("filename", filename);
			Map response = m_Milproto.sendGet(req);
			String status = (String) response.get("status");
			return ( (status != null) && (status.equals("ok")) );
		} else {
			return false;
		}
	}

	public static String getIIIDBFromServer()
	{
		milproto.Request req = new milproto.Request("get_iiidb");
		if (req != null) {
			Map response = m_Milproto.sendGet(req);
			String sIIIDB = (String) response.get("iiidb");
			return (sIIIDB);
		} else {
			return null;
		}
	}

	public static String lookupFile( String filename )
	{
		milproto.Request req = new milproto.Request( "lookup_fileinfo" );

		if (req == null) return null;

		req.put( "filename", filename );
		Map response = m_Milproto.sendGet( req );
		return (String)response.get( "fullpath" );
	}

	/**
	 * Can the item be booked for the patron?
	 * @param itemRecid itemRecid can be the full item recid
	 * @param patronRecid patronRecid can be the full patron recid
	 * @param messages = messages returned by server; ignore null
	 * @return if true, then yes, you can move forward with the booking,
	 * otherwise you should publish the messages
	 */
	public static boolean isItemBookable(String itemRecid, String patronRecid, Vector messages) {
		if ( itemRecid != null && patronRecid != null ) {
			Object[][] data = { {"recnum", itemRecid },{"patron", patronRecid} };
				Map ht = updateRecordNoSync( "checkbookable", data, false, null, false);
				if ( ht == null ) {
					return false;
				}
				String status = (String) ht.get("status");
				if (status.equals("ok")) {
					return true;
				}
				String msg = (String)ht.get("message");
				if ( msg != null && messages != null ) {
					messages.addElement(msg);
				}
				return false;
		}
		return false;
	}

	/**
	 * Login data of a user, with the lists a new or edited login chooses from (groups, igroups,
	 * users, programs, scopes, eogroups, portloca, languages, printers).
	 */
	public static Map retrieveAddUserInfo(String sUser) {
		milproto.Request req = new milproto.Request("getadduserinfo");
		req.put("user", sUser);
		return m_Milproto.sendPost(req);
	}

	public static Map addUser(String sUser, String sGroup, String sPassword, String sFullName,
			String sProgram, String sScope, String sEOGroup, String sPortLocation, String sStatGroup,
			String sLanguage, String sPrinters, int nKbdTo1, int nKbdTo2, boolean bMonthly,
			boolean bNewAcct, int nPwChgTstamp) {
		milproto.Request req = new milproto.Request("adduser");
		putUser(req, sUser, sGroup, sPassword, sFullName, sProgram, sScope, sEOGroup, sPortLocation,
				sStatGroup, sLanguage, sPrinters, nKbdTo1, nKbdTo2, bMonthly, bNewAcct, nPwChgTstamp);
		return m_Milproto.sendPost(req);
	}

	/**
	 * A null password leaves the user's password as it is.
	 */
	public static Map editUser(String sUser, String sGroup, String sPassword, String sFullName,
			String sProgram, String sScope, String sEOGroup, String sPortLocation, String sStatGroup,
			String sLanguage, String sPrinters, int nKbdTo1, int nKbdTo2, boolean bMonthly,
			boolean bNewAcct, int nPwChgTstamp) {
		milproto.Request req = new milproto.Request("edituser");
		putUser(req, sUser, sGroup, sPassword, sFullName, sProgram, sScope, sEOGroup, sPortLocation,
				sStatGroup, sLanguage, sPrinters, nKbdTo1, nKbdTo2, bMonthly, bNewAcct, nPwChgTstamp);
		return m_Milproto.sendPost(req);
	}

	/**
	 * The fields go under the names retrieveAddUserInfo reads them back by.
	 */
	private static void putUser(milproto.Request req, String sUser, String sGroup, String sPassword,
			String sFullName, String sProgram, String sScope, String sEOGroup, String sPortLocation,
			String sStatGroup, String sLanguage, String sPrinters, int nKbdTo1, int nKbdTo2,
			boolean bMonthly, boolean bNewAcct, int nPwChgTstamp) {
		req.put("user", sUser);
		req.put("group", sGroup);
		if (sPassword != null)
			req.put("password", sPassword);
		req.put("fullName", sFullName);
		req.put("program", sProgram);
		req.put("scope", sScope);
		req.put("eoGroup", sEOGroup);
		req.put("portLocation", sPortLocation);
		req.put("statGroup", sStatGroup);
		req.put("language", sLanguage);
		req.put("printer", sPrinters);
		req.put("kbdto1", nKbdTo1);
		req.put("kbdto2", nKbdTo2);
		req.put("monthly", bMonthly);
		req.put("new_acct", bNewAcct ? "1" : "0");
		req.put("pw_chg_tstamp", nPwChgTstamp);
	}

	public static Map deleteUser(String sUser) {
		milproto.Request req = new milproto.Request("deleteuser");
		req.put("user", sUser);
		return m_Milproto.sendPost(req);
	}

	/**
	 * True when sOldPass is the user's current password.
	 */
	public static boolean isOldPwdMatch(String sUser, String sOldPass) {
		milproto.Request req = new milproto.Request("oldpwdmatch");
		req.put("user", sUser);
		req.put("password", sOldPass);
		return isStatusOK(m_Milproto.sendPost(req));
	}

	/**
	 * The login groups as a flat list of six strings each (name, index, max users, min allowed,
	 * max allowed, independent flag) under "groups", with totalUsers, totalHardPorts and
	 * totalNetPorts.
	 */
	public static Map retrieveGroupInfo() {
		return m_Milproto.sendPost(new milproto.Request("getgroupinfo"));
	}

	public static Map addGroup(String sGroupName, int nMaxUser) {
		milproto.Request req = new milproto.Request("addgroup");
		req.put("group", sGroupName);
		req.put("maxusers", nMaxUser);
		return m_Milproto.sendPost(req);
	}

	public static Map editGroup(String sGroupName, int nIndex, int nMaxUser) {
		milproto.Request req = new milproto.Request("editgroup");
		req.put("group", sGroupName);
		req.put("index", nIndex);
		req.put("maxusers", nMaxUser);
		return m_Milproto.sendPost(req);
	}

	public static Map deleteGroup(String sGroupName) {
		milproto.Request req = new milproto.Request("deletegroup");
		req.put("group", sGroupName);
		return m_Milproto.sendPost(req);
	}

	public static Map closePasswords(String initials) {
		milproto.Request req = new milproto.Request( "remove_init_pass" );
		req.put("initials",initials);
		return m_Milproto.sendPost(req);
	}

	public static Map openPasswords(){
		milproto.Request req = new milproto.Request("milpassword_open");
		return m_Milproto.sendPost(req);
	}

	public static Map openPassPgmAndLevel(){
		milproto.Request req = new milproto.Request("milpasspgm_level_open");
		return m_Milproto.sendPost(req);
	}

	public static Map ToggleInitials(List initials, int function_level){
		milproto.Request req = new milproto.Request("toggle_authorization");
		req.put("initials",initials);
		req.put("function_level",function_level);
		return m_Milproto.sendPost(req);
	}
	/**
	 * Sends update of initials and password
	 *
	 * milstd maps request call:
	 * save_init_pass:
	 * add or update initials and  password
	 *
	 * @param bNewInitials true if new initials are added
	 *
	 * @param initials
	 * @param fullname
	 * @param password
	 * @param portloca
	 * @param acctunit
	 * @param authorizations
     * @param sFunds
     * @param sLocations
	 *
	 * @return Map received from the server
	 */
	public static Map saveInitials(boolean bNewInitials,String initials, String fullname, String password, int portloca, int acctunit, String authorizations, String sFunds, String sLocations){
		final milproto.Request req = new milproto.Request("save_init_pass");
		if (bNewInitials)
			req.put("newinitials", "1");
		req.put("initials", initials);
		req.put("fullname", fullname);
		req.put("password", password);
		req.put("portloca", portloca);
		req.put("acctunit", acctunit);
		req.put("authorizations", authorizations);
		req.put("funds", sFunds);
		req.put("locs", sLocations);

		return m_Milproto.sendPost(req);
	}

	/**
	 * Obtains the list of fund or location codes that specify the
	 * authority of this acquisitions session.
	 * <p>milstd maps request call:
	 * get_init_scope:
	 *   get the fund or location authority limits from server</p>
	 *
	 * @param nAcctUnit account unit currently selected
	 * @param bScopeFund fund/loc flag
	 */
	public static Map getInitScope(int nAcctUnit, boolean bScopeFund){
		final milproto.Request req = new milproto.Request("get_init_scope");
		req.put("acctunit", nAcctUnit);
                if (bScopeFund)
		    	req.put("funds", "1");
		else
		    req.put("locs", "1");

		return m_Milproto.sendPost( req );
	}

	/**
	 * Sends request to Remove initials and password from server.
	 * <p>milstd maps request call:
	 * remove_init_pass:
	 * </p>
	 *
	 * @param initials
	 *
	 * @return Map received from the server
	 */
	public static Map removeInitials(String initials){
		final milproto.Request req = new milproto.Request("remove_init_pass");
		req.put("initials", initials);

		return m_Milproto.sendPost(req);
	}

	/**
	 * Sends request to Flush initials and password changes.
	 * <p>milstd maps request call:
	 * flush_init_pass:
	 * </p>
	 *
	 *
	 * @return Map received from the server
	 */
	public static Map flushInitialsChanges(){
		final milproto.Request req = new milproto.Request("flush_init_pass");

		return m_Milproto.sendPost(req);
	}

	/**
	 * Closes the initials session.
	 * <p>milstd maps request call:
	 * milpassword_close
	 * </p>
	 *
	 * @param bSave whether to save password and initials changes before closing
	 *
	 * @return Map received from the server
	 */
	public static Map closePasswords(boolean bSave){
		final milproto.Request req = new milproto.Request("milpassword_close");
		if ( bSave )
			req.put( "save_password", "1" );

		return m_Milproto.sendPost(req);
	}

	/**
	 * get the acctunit from the server
	 *
	 * @return String acctunit, or an empty string if none was returned
	 */
	public static String getAcctunit() {
		final milproto.Request req = new milproto.Request("get_acctunit");
		final Map response = m_Milproto.sendPost(req);
		return getString(response,"acctunit","");
	}

	/**
	 * Get a server file that is used in conjunction with
	 * the checkout functions.
	 *
	 * @param filename
	 * @return the file lines, which elements separated by line separators
	 */
	public static char[] getCircFile (String filename) {
		if (filename == null)
			throw new IllegalArgumentException("filename is null");
		
		milproto.Request req = new milproto.Request("getcircfile");
		req.put("filename", filename);
		Map map = m_Milproto.sendPost(req);
		if (map == null) {
			return null;
		}
		Object obj = map.get("lines");
		if (obj != null && obj instanceof List) {
			List lines = (List) obj;

			final CharArrayWriter caw = new CharArrayWriter();
			PrintWriter out = new PrintWriter(caw);
			Iterator i = lines.iterator();
			while (i.hasNext()) {
				out.println(i.next());
			}
			out.close();

			return caw.toCharArray();

		}

		return null;
	}

	/**
	 * for claim printer: gets the purchase order xml for the given orders
	 *
	 * @param ordernums List of valid recnum strings identifying orders; do not pass null
	 * @param mode
	 * @return the server response
	 */
	public static Map getPOXML( List ordernums, int mode  ) {
		milproto.Request req = new milproto.Request( "milstd_claimpr_get_po_xml" );
		req.put( "reclist", ordernums );
		req.put( "mode", mode );

		return m_Milproto.sendPost(req);
	}

	/**
	 * this is the companion function to getPOXML.
	 */
	public static Map markProcessedEntries( String indexlist ) {
		milproto.Request req = new milproto.Request( "milstd_claimpr_mark_processed" );
		req.put("indexlist",indexlist);

		return m_Milproto.sendPost(req);
	}

	public static Map getBlanketPOData(int ordernum) {
		milproto.Request req = new milproto.Request( "milstd_claimpr_get_blanket" );
		req.put("recnum",ordernum);
		return m_Milproto.sendPost(req);
	}

    public static Map getOrderInBlanket( String ordernum) {
        milproto.Request req = new milproto.Request( "milstd_claimpr_get_order_in_blanket" );
        req.put("recnum", ordernum);
        return m_Milproto.sendPost( req );
    }

	public static Map WCPatronQuery(String barcode) {
		milproto.Request req = new milproto.Request( "wcpatron_query" );
		req.put("barcode", barcode);
		return m_Milproto.sendGet( req );
		
	}

	public static Map WCPatronLogError(String message) {
		milproto.Request req = new milproto.Request( "wcpatron_logerror" );
		req.put("message", message);
		return m_Milproto.sendPost( req );
		
	}
	
	public static Map getDarcConfigXMLFile() {
		milproto.Request req = new milproto.Request( "getdarcconfigxmlfile" );
		return m_Milproto.sendGet( req );
	}
	
	public static String getAccountUnitNameForRecord(RecordID id) {
	   milproto.Request req = new milproto.Request("get_rec_acct_name");
	   req.put("recnum", id.toString() );
	   Map response = m_Milproto.sendGet( req );
	   String account = (String) response.get("acct_name");
	   String status = (String) response.get("status");
	   if (status != null && status.equals("ok")) {
		   return account;
	   }
	   else {
		   return null;
	   }
   }

	public static Map lookupSpiffyPrintTemplates( OutputType outputType ) {
		milproto.Request req = new milproto.Request("get_available_output_templates");
		req.put("output_type", outputType.getIdentifier() );
		return m_Milproto.sendPost(req);
	}

	public static Map getSpiffyPrintTemplateInfo(OutputType outputType, String templateName) {
		milproto.Request req = new milproto.Request("get_output_template_info");
		req.put("output_type",outputType.getIdentifier());
		req.put("template_name",templateName);
		return m_Milproto.sendGet( req );
	}
	
	public static Map renameSpiffyPrintTemplate(OutputType outputType, 
			String oldName, 
			String newName, 
			String newDesc) 
	{
		milproto.Request req = new milproto.Request("rename_output_template");
		req.put("output_type",outputType.getIdentifier());
		req.put("old_name",oldName);
		req.put("new_name",newName);
		req.put("new_description",newDesc);
		return m_Milproto.sendGet( req );
	}
	
	public static Map deleteSpiffyPrintTemplate(OutputType outputType, String templateName) {
		milproto.Request req = new milproto.Request("delete_output_template");
		req.put("output_type",outputType.getIdentifier());
		req.put("name",templateName);
		return m_Milproto.sendGet( req );
	}

	public static Map addSpiffyPrintTemplate(String serverPath, 
			OutputType outputType, 
			String templateName, 
			String description, File sMasterReport )
	{
		milproto.Request req = new milproto.Request("add_spiffy_print_template");
		req.put("path", serverPath);
		req.put("output_type", outputType.getIdentifier());
		req.put("name", templateName);
		req.put("description", description);
		return m_Milproto.sendGet( req );

	}

	public static long getRecordLastUpdated(RecordID recID){
		milproto.Request req = new milproto.Request("get_record_last_updated");
		req.put("rectype", recID.getRecordType().toString());
		req.put("recnum", recID.getRecordNumber());
		Map map = m_Milproto.sendGet( req );

		long nTimestamp = 0;
		if ( isStatusOK(map) ) {
			String sTime = getString(map,"timestamp","0");
			try {
				nTimestamp = Long.parseLong( sTime );
			} catch (NumberFormatException e) {
				nTimestamp = 0;
			}
		}

		return nTimestamp;
	}

	public static boolean symposia_util_is_suppressed(RecordID recId) {
		milproto.Request req = new milproto.Request("symposia_util_is_suppressed");
		req.put("rec_num", recId.toString());
		Map map = m_Milproto.sendGet(req);
		boolean flag = false;
		String str = (String) map.get("suppressed");
		if (str != null && str.equals("true"))
			flag = true;
		return flag;
	}

	/**
	 * get the attendance list xml
	 * @param gRecnum
	 * @param sRecnum
	 * @param sessNum session number
	 * @param attList list of attended marks
	 * @param posList list of positions
	 * @param patList list of patron recids
	 * @param regDates list of parallel registration dates
	 * @return the response with the xml file
	 */
	public static Map getPRAttendanceListXml( String gRecnum, String sRecnum, int sessNum,
							List attList, List posList, List patList, List regDates ) {
		milproto.Request req = new milproto.Request( "prattendancexml" );
		req.put("grecnum",gRecnum);
		req.put("srecnum",sRecnum);
		req.put("sessnum",sessNum);
		req.put("attended",attList);
		req.put("rw_pos",posList);
		req.put("patrons",patList);
		req.put("regdates",regDates);
		return m_Milproto.sendPost( req  );
	}

/**
 * the doHash command sends key to server for hashing, always with
 * "local" set to "true"
 *
 * @param key  It is the key we want to get hashed
 * @param bLocal not used
 * @return the "value" key of the response
 */
	public static String doHash(String key, boolean bLocal) {
		milproto.Request req = new milproto.Request("doHash");
		req.put("local", "true");
		req.put("key", key);
		return (String)	m_Milproto.sendPost(req).get("value") ;
	}

	public static String doHash(String key) {
		milproto.Request req = new milproto.Request("doHash");
		req.put("key", key);
		Map response = m_Milproto.sendPost(req);
		return  (response != null) ? (String) response.get("value") : null;
	}

	public static String copyBoolSpecial(int nFrom, int nTo) {
		milproto.Request req = new milproto.Request("copyBoolSpecial");
		req.put("nFrom", nFrom);
		req.put("nTo", nTo);
		final Map response = m_Milproto.sendPost(req);
		String status = (String)response.get("status");
		if ( (status != null) && (status.equals("ok")) )
			return null;
		String message = (String)response.get("message");
		if (message != null)
			message = milstring.getInstance().getString(message);
		return (message);
	}

	/**
	 * tells milstd the program that is now running
	 */
	public static void setCurrentSierraProgram( String program ) {
		if (program == null || program.equals("")) return;
    	milproto.Request req = new milproto.Request( "setCurrentSierraProgram" );
    	req.put("gargv0", program);
    	m_Milproto.sendPost(req);
	}
	
	public static Map getIndexedFields(String recordId) {
		if (recordId == null || recordId.trim().length() == 0) return null;
		milproto.Request req = new milproto.Request( "get_indexed_fields" );
		req.put("brecnum", recordId);
		return m_Milproto.sendPost( req );
	}
}
