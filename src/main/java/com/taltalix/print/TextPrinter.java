package com.taltalix.print;

import com.taltalix.OptionKey;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.optionscache;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.List;

import javax.swing.SwingUtilities;

/** This class prints data via a direct connection to the print
 * port using untainted text data. 
 * This class is a singleton with a static
 * method exposed that is used to print to the PRN: directly through the file system.
 * After printing starts, a watcher thread waits 5 seconds and
 * if the print did not succeed an appropriate message is issued.
 * The number of extra lines is obtained from the user's profile when printing
 * forty columns.
 */

public class TextPrinter
{
	/**
	 * Static, so one call to setEjectLinesAfterJob affects every later job from any caller.
	 */
	private static boolean EJECT_LINES_AFTER_JOB = true;

	// -- Members
	
	private static TextPrinter instance;
	private String m_sPrintDevice;
	private PrintWriter m_printWriter;
	private volatile boolean m_bSuccess;
	private boolean m_bFortyCol;
	private Component m_parent;
	
	// -- Methods

	private TextPrinter() { /* Nothing */ }
	
	/**
	 * Synchronized so concurrent first calls still share one instance.
	 */
	private synchronized static TextPrinter getInstance()
	{
		if ( instance == null )
			instance = new TextPrinter();
		return instance;
	}

	public static void setEjectLinesAfterJob(boolean b)
	{
		EJECT_LINES_AFTER_JOB = b;
	}
	
	/** Call to perform the print operation on the passed in text */
	public static boolean print(List data, boolean fortyCol, Component parent )
	{
		// Parent and column mode are stored on the shared instance and apply to the job started
		// next.
		TextPrinter printer = getInstance();
		printer.setParent( parent );
		printer.setFortyColumnPrinting(fortyCol);
		boolean bOK = printer.print( data );
		return bOK;
	}
	
	/**
	 * Here is where we print to the PRN: device.  PRN: device should already
	 * be mapped to local printer so nothing else needs to be done.
	 * An arraylist is allowed to be printed so the newlines need not be on
	 * the string at the end.
	 * @param data the data to be printed as an array of lines.
	 * @return true if the print device could be opened.
	 */
	public synchronized boolean print( List data )
	{
		// Returns false only when the device can't be opened after the retries. A true result
		// means the write has started on a background thread, not that it finished.
		final FileOutputStream os = openPrinterPort();
		if (os == null)
			return false;

		// Reset per job. The watcher thread reads it once its 5 second wait ends.
		m_bSuccess = false;
		// Column mode and parent are taken per job, so a later call can't change them.
		final boolean bFortyCol = m_bFortyCol;
		final Component parent = m_parent;
		final Thread prtThread = new Thread("print-PRN")
		{
			// Each job keeps its own writer, so a later job can't write to or close it.
			private final PrintWriter m_printWriter = new PrintWriter( os, false );

			public void run()
			{
				// Success is set only after every line is written and the writer shows no
				// error. The watcher therefore reports jobs that failed or didn't finish within 5 seconds.
				if( m_printWriter.checkError() )
					m_bSuccess = false;
				
				// Print the lines
				int cnt = data.size();
				// Every element must be a String, or the cast throws on the print thread.
				for( int i = 0; i < cnt; i++ )
					m_printWriter.println( (String)data.get( i ) );
				
				// Eject a certain number of empty lines
				if( ( bFortyCol ) && ( EJECT_LINES_AFTER_JOB ) )
				{
					// Falls back to 2 when the option is missing or not a number. A negative value
					// ejects nothing.
					int linesToEject = 2;
					try
					{
						loginOptions opts = optionscache.getInstance();
						linesToEject =
							Integer.parseInt(
								opts.getValue( OptionKey.FORTY_COL_LINES_TO_EJECT ) );
					}
					catch( Exception e )
					{ /* Probably this just means we don't have the # of lines we
						    should eject, so we'll use 2 */ }
					for( int i = 0; i < linesToEject; i++ )
						m_printWriter.println();
				}
				
				// Close the stream to the PRN: file
				m_printWriter.flush();
				m_printWriter.close();
				m_bSuccess = !m_printWriter.checkError();
				
				synchronized( this ) { notify(); }
			}
			// Closes the writer before interrupting, so the device stream is released.
			public void interrupt()
			{
				m_printWriter.close();
				super.interrupt();
			}
		};
		// Daemon threads, so a stalled device never keeps the JVM running.
		prtThread.setDaemon( true );
		prtThread.start();
		
		// Set this thread to wait 5 seconds for print to complete,
		// otherwise interrupt the print thread and show an error.
		Thread waitThread = new Thread("wait-PRN")
		{
			public void run()
			{
				synchronized( this )
				{
					// Wait 5 seconds, then check whether printing succeeded.
					try { this.wait( 5000 ); }
					catch( InterruptedException e ) { ; }
					if (!m_bSuccess)
					{
						prtThread.interrupt();
						Runnable r =
							new Runnable()
							{
								public void run()
								{
									milstring ms = milstring.getInstance();
									milmsgbox dlg = new milmsgbox( "Direct Printing Error" );
									dlg.addMessage(
										ms.format(
										  "There was an error printing to %0",
										  m_sPrintDevice ) );
									dlg.showDialog( parent );
								}
							};
						// The dialog is always shown on the event dispatch thread.
						if (SwingUtilities.isEventDispatchThread())
							r.run();
						else
							SwingUtilities.invokeLater(r);
					}
				}
			}
		};
		waitThread.setDaemon( true );
		waitThread.start();
		return true;
	}

	private FileOutputStream openPrinterPort()
	{
		// Tries the open up to 6 times with 1 second sleeps between tries. The caller can
		// therefore block for about 5 seconds.
		int attempt = 0;
		m_sPrintDevice = getPrintDevice();
		while (true)
		{
			try
			{
				return new FileOutputStream( m_sPrintDevice );  // returns the FileOutputStream object for data to be sent
			}
			catch( FileNotFoundException e )
			{
				if (++attempt > 5)
					break;
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
		String addr;
		try
		{
			// The address is used only in the log line. It is empty if the lookup fails.
			addr = InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			addr = "";
		}
		System.err.println("FileNotFoundException getting " + m_sPrintDevice + ", ip=" + addr);
		Runnable r =
			new Runnable()
			{
				public void run()
				{
					milstring ms = milstring.getInstance();
					milmsgbox dlg = new milmsgbox( "Direct Printing Error" );
					dlg.addMessage( ms.getString("The computer cannot locate an attached local printer.")
						+ " " + ms.getString("Select a different printer or relaunch $SYSTEM_TYPE client.") );
					dlg.showDialog( TextPrinter.this.m_parent );
				}
			};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
		return null;
	}

	private static String getPrintDevice()
	{
		loginOptions opts = optionscache.getInstance();
		String sType = opts.getValue(OptionKey.DIRECT_PRINTER_TYPE);
		// "s" selects C:\COM1. Any other value, including null, selects C:\PRN.
		return sType != null && sType.equals("s") ? "C:\\COM1" : "C:\\PRN";
	}

	private void setParent( Component parent )
	{
		m_parent = parent;
		return;
	}
	
	private void setFortyColumnPrinting( boolean b )
	{
		m_bFortyCol = b;
		return;
	}
}
