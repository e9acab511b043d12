package com.taltalix.jmx;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * The login timing of this JVM, registered as the JMX bean "com.taltalix:type=LoginTiming" when
 * the login is first presented. The login screen reports when it is presented and when it is
 * submitted; the startup log reads the times back through JMX.
 */
public class LoginTiming implements LoginTimingMBean
{
	private static final LoginTiming INSTANCE = new LoginTiming();
	private static boolean sm_bRegistered = false;

	private volatile long m_loginFirstPresented = 0L;
	private volatile long m_loginLastSubmitted = 0L;

	private LoginTiming()
	{
	}

	/**
	 * The login is shown; only the first call counts.
	 */
	public static synchronized void loginPresented()
	{
		if (INSTANCE.m_loginFirstPresented == 0L)
			INSTANCE.m_loginFirstPresented = System.currentTimeMillis();
		register();
	}

	/**
	 * The login is submitted; the last call counts.
	 */
	public static synchronized void loginSubmitted()
	{
		INSTANCE.m_loginLastSubmitted = System.currentTimeMillis();
		register();
	}

	private static void register()
	{
		if (sm_bRegistered)
			return;
		try
		{
			ManagementFactory.getPlatformMBeanServer().registerMBean(INSTANCE,
				new ObjectName("com.taltalix:type=LoginTiming"));
			sm_bRegistered = true;
		}
		catch (JMException e)
		{
			// already registered by another class loader of this JVM: that bean holds the times
			sm_bRegistered = true;
		}
	}

	public long getLoginFirstPresented()
	{
		return m_loginFirstPresented;
	}

	public long getLoginLastSubmitted()
	{
		return m_loginLastSubmitted;
	}
}
