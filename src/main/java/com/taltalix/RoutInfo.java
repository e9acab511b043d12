package com.taltalix;

import com.taltalix.record.RecordType;

public class RoutInfo
{
	/**
	 * Created when the class loads, so the static flags are set before any static getter returns.
	 */
	private static final RoutInfo m_instance = new RoutInfo();
	static boolean m_bUsePatron, m_bCanRout;

	private RoutInfo()
	{
		// use patron EO if it is set - defaults to true
		m_bUsePatron = EOFactory.getEOBoolean("route_use_patron",true);
		// set whether routing is enabled or not
		m_bCanRout = EOFactory.getEOBoolean("has_ser_rout",false);
	}

	public static synchronized RoutInfo getInstance()
	{
		return m_instance;
	}

	public static boolean isPatronRouting()
	{
		return m_bUsePatron;
	}

	public static boolean isRoutingEnabled()
	{
		return m_bCanRout;
	}

	public static RecordType getRoutRecordType()
	{
		// PATRON when route_use_patron is set (true by default), otherwise ROUTING.
		return ((isPatronRouting())? RecordType.PATRON: RecordType.ROUTING);
	}

	public static RecordType[] getRoutBrowseType()
	{
		return (new RecordType[] {getRoutRecordType()});
	}
}
