/*
 * Acquisition method 2, which works through the ISO protocol service. load copies seven connection
 * settings from the service into m_DataSource, and isInitialized reports whether all seven are
 * present and non-empty. doAcquire sends the request with the data source and creates records only
 * after the service answers "ok".
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;

import java.util.Map;

//////////////////////////////////////////////////////////////////
//	isoacqmethod class 
//////////////////////////////////////////////////////////////////
public class isoacqmethod extends acqmethod {
//////////////////////////////////////////////////////////////////
//	Class Methods
//////////////////////////////////////////////////////////////////
	public int getMethod(){	return( 2 );	}

//////////////////////////////////////////////////////////////////////////////
//	load method - fetches the ISO acquisition settings for the given index
//////////////////////////////////////////////////////////////////////////////
	public void load( int nIndex ){
		milillprotocol proto = milillprotocol.getInstance();
		Map response = proto.getISOAcqData( nIndex );

		// The settings are copied only on an "ok" status; a null response or any other status
		// leaves m_DataSource unchanged. The response key "requester" is stored under
		// "iso_requestor".
		if( response != null && response.get("status") != null && response.get("status").toString().equals("ok") ){
			m_DataSource.put("iso_name", (String)response.get("name") );
			m_DataSource.put("iso_addr", (String)response.get("addr") );
			m_DataSource.put("iso_port", (String)response.get("port") );
			m_DataSource.put("iso_requestor", (String)response.get("requester") );
			m_DataSource.put("iso_responder", (String)response.get("responder") );
			m_DataSource.put("iso_auth", (String)response.get("auth") );
			m_DataSource.put("iso_pswd", (String)response.get("pswd") );
		}
	}

//////////////////////////////////////////////////////////////////////////////
//	doAcquire method - 
//////////////////////////////////////////////////////////////////////////////
	protected boolean doAcquire( milillreq request, PatronRecord prec ) {
		// Records are created only after the ISO call succeeds. prec must be non-null because its
		// record ID is read.
		if( runISOProto( request, getDataSource() ) )
			return( createRecords( request, prec.getRecordID() ) );
		return( false );
	}

	private boolean runISOProto( milillreq request, milillacqdatasource datasource ){
		milillprotocol proto = milillprotocol.getInstance();
		Map response = proto.acquireISO( request, datasource );

		// Success requires a status that reads exactly "ok"; a null response or a missing status
		// counts as failure.
		if( response != null && response.get("status") != null && response.get("status").toString().equals("ok") ){
			return( true );
		}
		return( false );
	}

//////////////////////////////////////////////////////////////////////////////
//	isInitialized method
//////////////////////////////////////////////////////////////////////////////
	public boolean isInitialized() {
		Object name = m_DataSource.get("iso_name");
		Object addr = m_DataSource.get("iso_addr");
		Object port = m_DataSource.get("iso_port");
		Object reqstr = m_DataSource.get("iso_requestor");
		Object respdr = m_DataSource.get("iso_responder");
		Object auth = m_DataSource.get("iso_auth");
		Object pswd = m_DataSource.get("iso_pswd");

		// The seven checks run in order and stop at the first setting that is missing or renders
		// as an empty string; all seven must pass to return true.
		if( name == null || name.toString().length() == 0 )
			return( false );

		if( addr == null || addr.toString().length() == 0 )
			return( false );

		if( port == null || port.toString().length() == 0 )
			return( false );

		if( reqstr == null || reqstr.toString().length() == 0 )
			return( false );

		if( respdr == null || respdr.toString().length() == 0 )
			return( false );

		if( auth == null || auth.toString().length() == 0 )
			return( false );

		if( pswd == null || pswd.toString().length() == 0 )
			return( false );

		return( true );
	}
}
