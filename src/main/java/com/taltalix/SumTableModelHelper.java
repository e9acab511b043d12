package com.taltalix;

import com.google.common.base.Throwables;
import com.taltalix.record.RecordID;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/*
 This class exists to simplify SumTableModel. It keeps the synchronization
 and helper methods out of the table model.
 */

class SumTableModelHelper {
    
    /** the smallest number of records we can realistically show at any one time */
    private static final int MIN_LIMIT = 50;
    
    /** flag variable for per-thread state (every time a thread is started, it is null) */
    private static final ThreadLocal<Boolean> local = new ThreadLocal<Boolean>();

    private static final Logger logger = Logger.getLogger( SumTableModelHelper.class );

    // ----------------------
    
    /** our "mutex" */
    private final ReentrantLock lock = new ReentrantLock();
    
    /** what loads the data */
    private final DataLoader loader;

    /** who is using us */
    private final Component owner;
    
    /** reference to the thread we're waiting for */
    private volatile AsyncLoader async;
    
    // ----------------------

    public SumTableModelHelper( DataLoader loader, Component owner ) {
        this.loader = loader;
        this.owner = owner;
    }

    /**
     * Block all of the foreground thread(s) until the background thread has finished loading.
     */
    public void beforeWrite() {
        // Tries without blocking first, so the wait is logged only when it really happens. The
        // lock is reentrant, so a thread that already holds it passes straight through.
        boolean wasAcquired = lock.tryLock();
        if (wasAcquired == false) {
            // I *must* wait for the background thread to finish updating.
            if( async != null ) {
                log( "waiting for background load to finish..." );
            }
            lock.lock();
        }
    }
    
    public void logBeforeLoad( int row, int inputSize, int cacheSize ) {
        String syncMode = isCurrentThreadAsyncLoad() ? "A" : "S";
        log( "loading %s records (type=%s cached=%s row=%s)", inputSize, syncMode, cacheSize, row );
    }
    
    public void logAfterLoad() {
        log( "loaded records%n" );
    }
    
    /** put statements in the log, or console, as convenient */
    public void log( String fmt, Object... args ) {
        if( isUnrecognizedNavMode() ) {
            // suppress the logging
            return;
        }
        
        String msg = String.format( fmt, args );
        if( logger.getAllAppenders().hasMoreElements() ) {
            logger.info( msg );
        }
        else {
            // no log4j appenders are configured, so fall back to the console
            msg = String.format( "%s - %s", newDateString(), msg );
            System.out.println( msg );
        }
    }

    private static String newDateString() {
        String fmt = "yyyy-MM-dd HH:mm:ss,SSS";
        // A new formatter per call, because SimpleDateFormat is not thread-safe and log runs on
        // both the Swing thread and the loader thread.
        return new SimpleDateFormat( fmt ).format( new Date() );
    }
    
    /** release the lock taken in beforeWrite() */
    public void afterWrite() {
        // Throws IllegalMonitorStateException if this thread does not hold the lock, so call it
        // only after beforeWrite on the same thread.
        lock.unlock();
    }

    // ----------------------
    
    /**
     * This method is responsible for:
     *  - making sure "forced" reloads actually work
     *  - preventing a background thread from knocking-off foreground threads
     *  - preventing the background thread when we don't need it
     */
    public boolean shouldLoadAllSync( boolean reload_summary, Vector vSource, int row ) {
        // The checks run in priority order, so a forced reload queries even on pages where paging
        // is otherwise disabled.
        if( reload_summary ) {
            // we "forced" a reload
            return true;
        }
        if( isUnrecognizedNavMode() ) {
            // disable ALL query logic when we're not doing a supported page
            return false;
        }
        if( isCurrentThreadAsyncLoad() ) {
            // Background thread type tasks must always query
            return true;
        }
        int limit = calculateLimit();
        // Example with a limit of 50: 60 records at row 55 query, but the same records at row 20
        // do not.
        if( getSize( vSource ) >= limit && row >= limit ) {
            // only query when there is something worth the effort
            return true;
        }
        return false;
    }
    
    /**
     * This method tells the table whether to keep looking in its lower-level cache or go ask
     * the server for records.
     */
    public boolean isCached( boolean shouldForceReload, RecordID recid ) {
        if( recid == null ) {
            // null ids are treated as cached
            return true;
        }
        if( isCurrentThreadAsyncLoad() ) {
            // the background thread only counts as cached once all of its records are cached
            return isCached( recid ) && async.allCached();
        }
        // Without a forced reload, any thread but the loader counts a row as cached once its
        // record is found.
        if( shouldForceReload == false && isCached( recid ) ) {
            return true;
        }
        return false;
    }
    
    /** is this particular row's data in the cache? */
    private boolean isCached( RecordID recid ) {
        return getCachedRecord( recid ) != null;
    }
    
    /** get the data from the cache */
    public Vector getCachedRecord( RecordID recid ) {
        return loader.getCachedData( recid );
    }
    
    /** a per-thread flag marking the background loading thread */
    private static boolean isCurrentThreadAsyncLoad() {
        return local.get() != null;
    }

    // ----------------------
    
    /** decide if we should do pre-emptive, background, loading */
    public void asyncLoadIfNeeded( Vector vSource, int row ) {
        boolean needed = false;
        
        // Only one background load at a time: async stays set until that load's thread finishes.
        if( getSize( vSource ) >= calculateLimit() && async == null ) {
            needed = true;
        }
        
        if( isCurrentThreadAsyncLoad() ) {
            // we're in a no-nested-threads zone
            needed = false;
        }
        
        if( isUnrecognizedNavMode() ) {
            // disable ALL background query logic when we're not doing a supported page
            needed = false;
        }

        if( needed ) {
            log( "scheduling background load" );
            
            // schedule the background thread
            async = new AsyncLoader( vSource );
            
            // schedule a "wake-up" call for said thread
            Runnable asyncRunner = new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the task runs, not the loader created above.
                    if( async != null ) {
                        fillLowThreshold();
                        async.stopWaiting();
                    }                    
                }
                private void fillLowThreshold() {
                    // always load up to the minimum level with dumb synchronous calls
                    for( int i = 0; i < MIN_LIMIT; i += 10 ) {
                        // this will load all up to the min limit, but one at a time
                        loader.getData( vSource, i );
                    }                    
                }
            };
            // The wake-up runs on the Swing thread behind events already queued. It loads rows 0,
            // 10, 20, 30 and 40 one call at a time, then releases the background thread to
            // continue from MIN_LIMIT.
            invokeLast( asyncRunner );
            
            // kick off the thread which waits on the last task in the Swing queue
            Thread thread = new Thread( async );
            thread.setDaemon( true ); // so the JVM can exit without waiting for it
            // The thread blocks on its latch until the wake-up task has run.
            thread.start();
        }
    }
    
    /** 
     * A little helper method to schedule the "wake-up" task. Note that this will not differentiate
     * between users. Imagine that a new thread is created while the wake-up event is being
     * processed. If that thread had any work to do, it would get blocked, but once the wake-up
     * completed, it would disrupt the later thread.
     */
    private void invokeLast( Runnable delegate ) {
        // queue the delegate behind everything queued so far on the AWT-EventQueue
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Posting again from inside a queued task puts the delegate behind events queued
                // while the outer task waited, not only those queued before invokeLast.
                SwingUtilities.invokeLater( delegate );
            }
        };
        SwingUtilities.invokeLater( runnable );
    }
    
    /** helper method to extract data from Vector and get past NPE's */
    private int getSize( Vector vSource ) {
        return vSource == null ? 0 : vSource.size();
    }
    
    // ----------------------
    
    /** what we do with the interface */
    public interface DataLoader {

        /** get the data and add each record to the cache */
        Vector getData( Vector records, int row );
        
        /** get some data from the cache */
        Vector getCachedData( RecordID recid );
        
    }

    /** a helper class to wait for the EventQueue and then load the rest */
    private class AsyncLoader implements Runnable {

        private CountDownLatch latch = new CountDownLatch( 1 );
        
        private final Vector vector;

        /** the data being loaded */
        public AsyncLoader( Vector vSource ) {
            vector = vSource;
        }
        
        /** all of the data has been added to the cache... */
        public boolean allCached() {
            if( vector != null ) {
                for( int i=0; i<vector.size(); i++ ) {
                    RecordID recid = sumtablemodel.getRecordID( vector, i );
                    if( isCached( recid ) == false ) {
                        return false;
                    }
                }
            }
            return true;
        }
        
        /** give the signal that lets the background load start */
        public void stopWaiting() {
            latch.countDown();
        }
        
        @Override
        public void run() {
            // Marks this thread, so isCached and shouldLoadAllSync apply the background rules and
            // asyncLoadIfNeeded will not start a nested load.
            local.set( Boolean.TRUE );
            try {
                latch.await();
                
                // non-blocking load:
                log( "starting background load" );
                                
                // Rows below MIN_LIMIT were already loaded by the wake-up task.
                loader.getData( vector, MIN_LIMIT );
                
                log( "finished background load" );
            }
            catch( Exception e ) {
                e.printStackTrace( System.out );
                throw Throwables.propagate( e );
            }
            finally {
                local.set( Boolean.FALSE );
                // Clearing async lets a later asyncLoadIfNeeded schedule a fresh background load.
                async = null;
                // don't care about acquiring the lock here
            }
        }
    }

    // -----------------------

    public static boolean isUnrecognizedNavMode() {
        /* 
         * prevents the paging logic from working on pages that it should not be allowed to work upon
         */
        return isAnyNavMode(
                ILSRangePanelModeSerCheckin.class,
                ILSRangePanelModeAcqOrders.class,
                ILSRangePanelModeAcqClaim.class,
                ILSRangePanelModeCat.class ) == false;
    }

    /**
     * True when the current mode is an instance of any given class, subclasses included. An empty
     * list gives false.
     */
    private static boolean isAnyNavMode( Class... navModes ) {
        for( Class navMode : navModes ) {
            if( navMode.isInstance( milcircmainpanel.getCurrentMode() ) ) {
                return true;
            }
        }
        return false;
    }

    // --------------------
    
    /** how large of a page can be shown? */
    private int calculateLimit() {
        // A missing owner, or one not yet laid out (height 0), falls back to MIN_LIMIT.
        int currentHeight = owner == null ? -1 : owner.getHeight();
        if( currentHeight <= 0 ) {
            return MIN_LIMIT;
        }
        else {
            // Examples: height 500 gives 28 + 10 = 38, raised to 50; height 1000 gives 56 + 10 =
            // 66; height 2500 gives 141 + 10 = 151, capped at 150.
            int estimateRecords = (int) (0.056603774f * currentHeight); // essentially: 3/53
            
            // we set a fixed minimum, which does not really scale with this calculation:
            estimateRecords += 10; // move the slope over
            
            if( estimateRecords < MIN_LIMIT ) {
                return MIN_LIMIT;
            }
            // don't let it get out of control!
            return Math.min( estimateRecords, (MIN_LIMIT * 3) );
        }
    }
}
