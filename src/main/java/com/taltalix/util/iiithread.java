/*
 * Threads built here all join one static thread group named "iii" and are named by the caller's
 * label plus a process-wide counter, e.g. "worker:0", then "worker:1". killAllThreads stops the
 * whole group, waits until it is empty, then destroys it.
 */
package com.taltalix.util;

public class iiithread
    extends Thread
{
    static ThreadGroup m_ThreadGroup = null;
    private static int m_nThreadId = 0;

    static
    {
        m_ThreadGroup = new ThreadGroup( "iii" );
    }

    public iiithread( String sThreadName )
    {
        this( null, sThreadName );
    }

    public iiithread( Runnable runnable, String sThreadName )
    {
        super( m_ThreadGroup, runnable );
        if ( sThreadName == null )
            throw new RuntimeException( "You must specify a non-null thread name" );
        // getThreadID reads and increments the shared counter under the class lock, so threads
        // constructed concurrently get distinct numbers.
        super.setName( getThreadID( sThreadName ) );
    }

    private String getThreadID( String sThreadName )
    {
        synchronized ( iiithread.class )
        {
            return sThreadName + ':' + ( m_nThreadId++ );
        }
    }

    static void killAllThreads()
    {
        m_ThreadGroup.stop();
        // Polls once a second, printing the active count and the group listing and ignoring
        // interrupts, until no thread in the group is active; the group field is then set to null.
        while ( m_ThreadGroup.activeCount() != 0 )
        {
            System.out.println( "thread cnt=" + m_ThreadGroup.activeCount() );
            m_ThreadGroup.list();
            try
            {
                sleep( 1000 );
            }
            catch ( InterruptedException e )
            {
            }
        }
        m_ThreadGroup.destroy();
        m_ThreadGroup = null;
    }


}
