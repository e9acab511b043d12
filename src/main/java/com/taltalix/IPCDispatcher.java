/*
 * Bridges a line-based text channel to Swing listeners. The constructor starts a daemon thread
 * that polls the input stream and turns each line prefixed with "IPC:" into an IPCEvent. That
 * event goes to fireIPCEvent, which delivers it to every registered IPCListener on the AWT event
 * thread. Outgoing messages go out through sendMessage in the same "IPC:" plus name format.
 * Listeners are kept in the shared EventListenerList, which the event thread reads when each event
 * is delivered.
 */
package com.taltalix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

class IPCDispatcher
{
	protected EventListenerList listenerList = new EventListenerList() ;
	private PrintStream m_IPCOut ;
	private InputStream m_IPCIn ;

	/**
	 * Uses standard input and output as the channel.
	 */
	IPCDispatcher()
	{
		this( System.in, System.out ) ;
	}

	/**
	 * The reader thread starts before the constructor returns, so an event can be fired before any
	 * listener has been added, and such an event reaches no one.
	 */
	IPCDispatcher( InputStream in, PrintStream out )
	{
		m_IPCIn = in ;
		m_IPCOut = out ;

		Thread t = new Thread()
		{
			public void run()
			{
				InputStreamReader inStream = new InputStreamReader( m_IPCIn ) ;
				BufferedReader in = new BufferedReader( inStream ) ;

				try
				{
					while ( true )
					{
						// When nothing is buffered, it sleeps 100 ms and polls again with ready()
						// instead of blocking in readLine.
						if ( inStream.ready() )
						{
							String s = in.readLine() ;

							// s == null is EOF
							if ( s == null )
							{
								System.out.println( "************* IPC DONE ************") ;
								return ;	 // exit the thread
							}

							else if ( (s.length() > 4) && "IPC:".equals( s.substring( 0, 4 ) ) )
							{
								// The event's source is this reader thread, not the dispatcher.
								IPCEvent e = new IPCEvent( this, s.substring( 4 ) ) ;
								m_IPCOut.println( "got event " + e ) ;
								fireIPCEvent( e ) ;
							}
							else // otherwise just print the message
							{
								System.out.println( s ) ;
							}

						}
						else
						{
							try
							{
								this.sleep( 100 ) ;
							}
							catch ( InterruptedException exc )
							{
							}
						}
					}
				}
				catch ( IOException e )
				{
					e.printStackTrace() ;
				}
			}
		} ;

		t.setName( "comiiiIPCDispatcher" ) ;
		// As a daemon thread, it does not on its own keep the JVM running.
		t.setDaemon( true ) ;
		t.start() ;
	}

	public void sendMessage( int nMessageId )
	{
		// For example, TO_FRONT is sent as "IPC:tofront", the same form the reader thread parses.
		m_IPCOut.println( "IPC:" + IPCEvent.IPCEventIdToString( nMessageId ) ) ;
	}

    public void addIPCListener( IPCListener l )
    {
        listenerList.add( IPCListener.class, l ) ;
    }

	public void removeIPCListener( IPCListener l )
	{
        listenerList.remove( IPCListener.class, l ) ;
	}

    public void fireIPCEvent( IPCEvent e )
	{
		Runnable fireEvent = new FireEvent( e ) ;

		// Guarantee that we're on the AWT Event Thread
		// in order to post the notification
		if ( SwingUtilities.isEventDispatchThread() )
			fireEvent.run() ;
		else
			SwingUtilities.invokeLater( fireEvent ) ;
	}

	private class FireEvent implements Runnable
	{
		private IPCEvent m_event ;

		private FireEvent( IPCEvent event )
		{
			m_event = event ;
		}

		public void run()
		{
			Object[] listeners = listenerList.getListenerList() ;
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for ( int i = listeners.length - 2 ; i >= 0 ; i -= 2 )
			{
				if ( listeners[i] == IPCListener.class )
				{
					( (IPCListener) listeners[i + 1] ).IPCAction( m_event ) ;
				}
			}
		}
	}

	
}
