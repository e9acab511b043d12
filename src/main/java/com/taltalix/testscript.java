/*
 * Runs a script of test commands fetched from the server on a background thread. Each line is
 * parsed into a testcommand and handed to the subclass's runCommand on the Swing event thread. The
 * runner then blocks while the m_Lock counter is above zero and sleeps the current delay before
 * the next command. Commands whose work finishes later call waitScript first and notifyScript when
 * done, holding the runner until then. The running flag, current command and delay are static, so
 * every script instance shares them.
 */
package com.taltalix;

import com.taltalix.util.iiithread;

import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

public abstract class testscript
	implements Runnable
{
	public static String DELAY = "DELAY";

	private static testcommand m_CurrentCommand;
	private static int m_nDelayInMillis = 1000;
	private static boolean m_bIsRunning = false;

	private Vector m_Commands;

	public synchronized static int getDelayInMillis()
	{
		return m_nDelayInMillis;
	}

	public synchronized static boolean isRunning()
	{
		return m_bIsRunning;
	}

	public synchronized static testcommand getCurrentCommand()
	{
		if (!m_bIsRunning)
			return null;
		else
			return m_CurrentCommand;
	}

	private static final LockObject m_Lock = new LockObject();

	static class LockObject
	{
		public int count = 0;
	}

	/**
	 * Each call must be matched by one notifyScript; the runner wakes only when the count falls
	 * back to zero.
	 */
	public synchronized static void waitScript()
	{
		synchronized (m_Lock)
		{
			m_Lock.count++;
		}
	}

	public synchronized static void notifyScript()
	{
		synchronized (m_Lock)
		{
			m_Lock.count--;
			if (m_Lock.count == 0)
				m_Lock.notify();
		}
	}

	// mutator
	private synchronized static void setCurrentCommand(testcommand cmd)
	{
		m_CurrentCommand = cmd;
	}

	/**
	 * Runs the given test command.
	 */
	protected abstract void runCommand(testcommand cmd);

	public void runCommandWrapper(testcommand cmd)
	{
		int nCount;
		synchronized (m_Lock)
		{
			// Example: the count is 0 here, the command calls waitScript twice and then throws,
			// and the catch resets it to 0.
			nCount = m_Lock.count;
		}
		try
		{
			runCommand(cmd);
		}
		catch (Exception e)
		{
			System.out.println("*** caught exception in script");
			System.out.println("*   command line = " + cmd.getCommandLine());
			e.printStackTrace(System.out);
			// A command that failed will not notify, so its waits are dropped.
			synchronized (m_Lock)
			{
				m_Lock.count = nCount;
			}
		}
	}

	public void runScript(String filename)
	{
		if (filename == null || filename.length() == 0)
			return;

		milproto m = new milproto();
		milproto.Request req = new milproto.Request("datafile");
		req.put("file", filename);
		Map response = m.sendGet(req);
		m_Commands = null;
		if (response != null)
			m_Commands = (Vector)response.get("file");
		// A missing reply or file gives an empty list, so the started thread ends at once.
		if (m_Commands == null)
			m_Commands = new Vector(1);

		iiithread t = new iiithread(this, "run-test-script");
		t.start();
	}

	public void run()
	{
		synchronized (testscript.class)
		{
			m_bIsRunning = true;
		}

		try
		{
			for (int i = 0; i < m_Commands.size(); i++)
			{
				String command = (String)m_Commands.elementAt(i);

				if (command.startsWith("#")) //ignore comments
				{
					continue;
				}

				System.out.println("** Running command = " + command);

				testcommand cmd = new testcommand(command);

				// DELAY:n sets the pause in milliseconds used after every later command and does
				// not pause itself; a non-number keeps the old delay.
				if (cmd.getName().equals(DELAY))
				{
					String delay = cmd.getValue();
					try
					{
						int nDelay = Integer.parseInt(delay);
						synchronized (testscript.class)
						{
							m_nDelayInMillis = nDelay;
						}
					}
					catch (NumberFormatException nfe)
					{
						System.out.println("Bad delay specified: "+ delay);
					}
				}
				else
				{
					setCurrentCommand(cmd);

					try
					{
						SwingUtilities.invokeAndWait(new Runnable()
							{
								public void run()
								{
									runCommandWrapper(cmd);
								}
							});
					}
					catch (Exception e)
					{
						// Any failure of invokeAndWait ends the script; exceptions from the
						// command itself are caught in runCommandWrapper.
						break;
					}

					synchronized (m_Lock)
					{
						while (m_Lock.count > 0)
							m_Lock.wait();
					}

					// wait until the next command
					try
					{
						Thread.sleep(m_nDelayInMillis);
					}
					catch (InterruptedException ie)
					{
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("** Exception " + e.getMessage());
			e.printStackTrace(System.out);
		}
		finally
		{
			synchronized (testscript.class)
			{
				// Cleared even after a failure, so getCurrentCommand returns null once the script
				// stops.
				m_bIsRunning = false;
			}
		}
	}

	// end of testscript
}
