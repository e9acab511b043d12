/*
 * Acquisition method whose settings are four ISO e-mail values (address, requester, responder,
 * name) held in the inherited data source. load copies these values from the protocol's stored
 * data for an index. isInitialized checks that all four are non-empty. doAcquire sends the request
 * through the protocol and creates records only when that step reports status "ok".
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;

import java.util.Map;

public class ISOEmailAcqMethod extends acqmethod
{
	public int getMethod()
	{
		return ( 6 ) ;
	}

	public void load( int nIndex )
	{
		Map t ;

		t = milillprotocol.getInstance().getISOEmailAcqData( nIndex ) ;

		// On a missing map or any status other than "ok", the data source is left unchanged.
		if ( t == null || t.get( "status" ) == null ||
				! ( t.get( "status" ).toString().equals( "ok" ) ) )
		{
			return ;
		}

		m_DataSource.put( "isoemail_addr", ( String ) t.get( "isoemail_addr" ) ) ;
		m_DataSource.put( "isoemail_requester", ( String ) t.get( "isoemail_requester" ) ) ;
		m_DataSource.put( "isoemail_responder", ( String ) t.get( "isoemail_responder" ) ) ;
		m_DataSource.put( "isoemail_name", ( String ) t.get( "isoemail_name" ) ) ;
	}

	protected boolean doAcquire( milillreq request, PatronRecord prec )
	{
		// Records are created only after the protocol call succeeds; on failure, runISOEmailProto
		// has already set the status message.
		if ( runISOEmailProto( request, getDataSource() ) )
		{
			return createRecords( request, prec.getRecordID() ) ;
		}

		return ( false ) ;
	}

	private boolean runISOEmailProto( milillreq request, milillacqdatasource source )
	{
		Map t = milillprotocol.getInstance().acquireISOEmail( request, source ) ;

		if ( t == null || t.get( "status" ) == null ||
				! ( t.get( "status" ).toString().equals( "ok" ) ) )
		{
			// The map, which may be null, is passed to the message utility to build the status
			// text.
			setStatus( milillmesgutil.getInstance().getProtocolMesg( t ) ) ;
			return ( false ) ;
		}

		return ( true ) ;
	}

	 public boolean isInitialized()
	 {
		Object addr = m_DataSource.get( "isoemail_addr" ) ;
		Object name = m_DataSource.get( "isoemail_name" ) ;
		Object requester = m_DataSource.get( "isoemail_requester" ) ;
		Object responder = m_DataSource.get( "isoemail_responder" ) ;

		if ( addr == null || addr.toString().length() == 0 ) return ( false ) ;
		if ( requester == null || requester.toString().length() == 0 ) return ( false ) ;
		if ( responder == null || responder.toString().length() == 0 ) return ( false ) ;
		if ( name == null || name.toString().length() == 0 ) return ( false ) ;

		return ( true ) ;
	 }
}
