package com.taltalix;

import java.util.Vector;

public class EPSProcessThread extends Thread
{
	private static Vector m_ProcessQue = null;
	private static Vector m_InProgress = null;
	private static int m_nMaxInProgress = 20;
	private static MainProcessThread m_MainProcessThread = null;
	private static boolean m_bKeepAlive = false;

	private EPS m_CurrentEPS = null;
	private boolean m_bProcessed = false;

	private EPSProcessThread( EPS shipment )
	{
		m_CurrentEPS = shipment;
	}

	public synchronized void run()
	{	
		if ( m_CurrentEPS == null )
		{
			m_bProcessed = false;
			return;
		}

		synchronized ( m_CurrentEPS )
		{
			ECheckin.nativeProcess( m_CurrentEPS.getServerPrefix(), 
				m_CurrentEPS.getAcctUnit());
		}
		reportDone( m_CurrentEPS );
	}

	public static synchronized void initialize()
	{
		if ( m_bKeepAlive == true ) return;
		m_ProcessQue = new Vector();
		m_InProgress = new Vector();
		m_MainProcessThread = new MainProcessThread();

		m_bKeepAlive = true;
		m_MainProcessThread.start();
	} // end initialize()

	public static synchronized void addIntoQueue( EPS shipment )
	{
		if ( m_bKeepAlive == false ) return;
		m_ProcessQue.add( shipment );
		synchronized ( m_MainProcessThread )
		{
			m_MainProcessThread.notify();
		}
	} // end addIntoQueue()

	private static synchronized void reportDone( EPS shipment )
	{
		m_InProgress.remove( shipment );
		synchronized ( m_MainProcessThread )
		{
			// All waiters: cleanUp's join waits on the same thread object.
			m_MainProcessThread.notifyAll();
		}
	} // end reportDone()

	public static void cleanUp()
	{
		if ( m_bKeepAlive == false ) return;

		// Make sure things are processed before finishing
		m_bKeepAlive = false;

		// wake up the main thread
		synchronized (m_MainProcessThread)
		{
			m_MainProcessThread.notify();
		}

		try
		{
			m_MainProcessThread.join();
		}
		catch (InterruptedException exp) {}
	} // end cleanUp()

	protected static class MainProcessThread extends Thread
	{
		public MainProcessThread()
		{
			super();
		}

		public void run()
		{
			while ( m_bKeepAlive || 
				( m_ProcessQue.size() > 0 ) || 
				( m_InProgress.size() > 0 ) )
			{
				while ( (m_InProgress.size() >= m_nMaxInProgress) ||
					( m_ProcessQue.size()<= 0 ) )
				{
					synchronized (this)
					{
						// Once cleanUp has stopped the queue, the wait ends when nothing is left.
						if ( !m_bKeepAlive && m_ProcessQue.size() <= 0 && m_InProgress.size() <= 0 ) return;
						try
						{
							// Checked again under the lock that addIntoQueue notifies with, so a
							// shipment queued just before this wait is not missed.
							if ((m_InProgress.size() >= m_nMaxInProgress) || (m_ProcessQue.size() <= 0))
								wait();
						}
						catch (InterruptedException exp) { }
					}
				}

				EPS shipment = (EPS) m_ProcessQue.remove(0);
				m_InProgress.add( shipment );
				new EPSProcessThread( shipment ).start();
			}
		}
	}
}
