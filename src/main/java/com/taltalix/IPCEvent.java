/*
 * Carries one numeric IPC message id between the dispatcher and its listeners, with static helpers
 * that map ids to wire names and back; only TO_FRONT ("tofront") is defined, and a listener can
 * mark an event consumed.
 */
package com.taltalix;

import java.util.EventObject;

public class IPCEvent extends EventObject
{
	public static final String VERSION = "150" + "%A% %G% %U%" ;
	protected int m_Id ;
	protected boolean m_bConsumed = false ;

	public static final int TO_FRONT = 1 ;

	public IPCEvent( Object source, int id )
	{
		super( source ) ;
		m_Id = id ;
	}

	/**
	 * Any name other than "tofront", including null, gives id -1.
	 */
	public IPCEvent( Object source, String sId )
	{
		super( source ) ;
		m_Id = StringToIPCEventId( sId ) ;
	}

	public int getID()
	{
		return m_Id ;
	}

	public void consume()
	{
		m_bConsumed = true ;
	}

	public boolean isConsumed()
	{
		return m_bConsumed ;
	}

	public static int StringToIPCEventId( String sEvent )
	{
		if ( null == sEvent )
			return -1 ;

		if ( sEvent.equals( "tofront" ) )
			return IPCEvent.TO_FRONT ;
		else
			return -1 ;
	}

	public static String IPCEventIdToString( int id )
	{
		switch ( id )
		{
			case TO_FRONT:
				return "tofront" ;

			default:
				return "Unknown ID: " + id ;
		}
	}

	public String toString()
	{
		return "IPCEvent(m_Id = " + IPCEventIdToString( m_Id ) +
				" m_bConsumed = " + m_bConsumed + ")" ;
	}
}
