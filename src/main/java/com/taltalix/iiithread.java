package com.taltalix;

/**
  * iiithread extends Thread allowing us to override standard threads
  * in order to provide additional functionality.  Currently, our version
  * of Thread has the following additional functionality:
  * <ul>
  *   <li> thread names are required 
  *   <li> thread names are automatically tracked and never duplicate
  *   <li> all threads exist in one thread group (needed for killing all threads)
  * </ul>
  */
public class iiithread 
	extends Thread {

	static ThreadGroup m_ThreadGroup = new ThreadGroup("iii");
	private static int m_nThreadId = 0;

	public iiithread(String sThreadName) 
	{
		this(null,sThreadName);
	}

	public iiithread(Runnable runnable, String sThreadName) 
	{		
		super(m_ThreadGroup,runnable);
		if(sThreadName == null)		
			throw new RuntimeException("You must specify a non-null thread name");
		super.setName(getThreadID(sThreadName));
	}

	private String getThreadID(String sThreadName)
	{
		// The counter is shared by all instances, so two threads named "worker" become "worker:0"
		// and "worker:1".
		synchronized(iiithread.class) {
			return sThreadName + ":" + m_nThreadId++;
		}
	}

	/**
	 * Stops every thread in the group, waits until none is active and then
	 * destroys the group.
	 */
	static void killAllThreads()
	{
		m_ThreadGroup.stop();
		// ThreadGroup.destroy throws while any thread in the group is still active, so this polls
		// once a second until the group is empty.
		while(m_ThreadGroup.activeCount() != 0) {
			System.out.println("thread cnt=" + m_ThreadGroup.activeCount());
			m_ThreadGroup.list();
			try {
				Thread.sleep(1000);
			}
			catch(InterruptedException exception) {}
		}
		m_ThreadGroup.destroy();
		m_ThreadGroup = null;		
	}
	
}
