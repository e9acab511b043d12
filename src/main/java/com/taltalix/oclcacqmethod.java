package com.taltalix;

import com.taltalix.record.PatronRecord;

import java.util.Hashtable;
import java.util.Map;

/**
 * Acquisition method that fetches its connection settings once, then runs the OCLC protocol to
 * acquire records from a remote system.
 */
public class oclcacqmethod extends acqmethod
	{
	private int m_Index;
	
	/**
	 * Returns the current acquisition method
	 * @return int The acquisition method index
	 */
	@Override
        public int getMethod() { return 0; }
	
	/**
	 * Loads the data for this acquistion method
	 * @param nIndex The method index associated with this method
	 */
	@Override
        public void load( int nIndex )
	{
		// The index is stored on every call, even when the data is already loaded.
		m_Index = nIndex;

		if( !m_bIsLoaded )
		{
			// A fresh, empty data source is set before the fetch. If the status is not "ok", it
			// stays empty and m_bIsLoaded stays false, so isInitialized reports false and the next
			// load tries again.
			m_DataSource = new milillacqdatasource();

			Hashtable hData = milillprotocol.getInstance().getOCLCAcqData();
			if( hData == null || hData.get( "status" ) == null ||
				!hData.get( "status" ).toString().equals( "ok" ) )
			{
				return;
			}

			m_bIsLoaded = true;
			m_DataSource.put( "addr", (String)hData.get( "addr" ) );
			m_DataSource.put( "port", (String)hData.get( "port" ) );
			m_DataSource.put( "isym", (String)hData.get( "isym" ) );
			m_DataSource.put( "auth", (String)hData.get( "auth" ) );
			m_DataSource.put( "pswd", (String)hData.get( "pswd" ) );
		}
	}

	/**
	 * Run the OCLC protocol
	 * @param requestHandle The ILL request handle
	 * @param recPatron The patron record
	 * @return true if the protocol ran and was successful, false otherwise
	 */
	@Override
        protected boolean doAcquire( milillreq requestHandle, PatronRecord recPatron )
	{
		// Records are created only after the protocol reports success.
		if( runOCLCProto( requestHandle, m_Index, getDataSource() ) )
			return createRecords( requestHandle, recPatron.getRecordID() );
		return false;
	}
	
	/**
	 * Run the OCLC protocol, which acquires records from a remote system
	 * @param requestHandle The ILL request handle
	 * @param nMethod The method index for which the protocol is run.
	 * @param acqDataSource The connection data for the protocol
	 * @return true if the protocol ran and was successful, false otherwise
	 */
	private boolean runOCLCProto( milillreq requestHandle, int nMethod, 
		milillacqdatasource acqDataSource )
	{
		Map map = milillprotocol.getInstance().acquireOCLC
			( requestHandle, nMethod, acqDataSource );
		// A null map or a missing or non-"ok" status counts as failure, and the message derived
		// from the map becomes the status.
		if( map == null || map.get( "status" ) == null ||
			!map.get( "status" ).toString().equals( "ok" ) )
		{
			setStatus( milillmesgutil.getInstance().getProtocolMesg( map ) );
			return false;
		}
		return true;
	}

	
	/**
	 * Gets whether or not this acquisition method has been properly initialized with
	 *	its connection data
	 * @return boolean true if the method has all the data it needs, false otherwise
	 */
	@Override
	public boolean isInitialized()
	{
		// All five settings must be present and non-empty.
		Object addr = m_DataSource.get( "addr" );
		Object port = m_DataSource.get( "port" );
		Object isym = m_DataSource.get( "isym" );
		Object auth = m_DataSource.get( "auth" );
		Object pswd = m_DataSource.get( "pswd" );
		
		if( addr == null || addr.toString().length() == 0 )
			return false;
		
		if( port == null || port.toString().length() == 0 )
			return false;

		if( isym == null || isym.toString().length() == 0 )
			return false;

		if( auth == null || auth.toString().length() == 0 )
			return false;

		if( pswd == null || pswd.toString().length() == 0 )
			return false;

		return true;
	}
	
}
