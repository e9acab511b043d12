package com.taltalix.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Builder object which creates a custom {@code ExecutorService} instance.
 */
public class ExecutorServiceBuilder {
    
    /**
     * These defaults match Executors.newCachedThreadPool, except that keepAliveTime is 0 rather
     * than 60 seconds, so idle non-core threads exit at once.
     */
    private int corePoolSize = 0;
    private int maximumPoolSize = Integer.MAX_VALUE;
    private long keepAliveTime = 0;
    private TimeUnit unit = TimeUnit.SECONDS;
    /**
     * Each executor built keeps this same queue instance unless workQueue is called between calls
     * to build.
     */
    private BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();
    private ThreadFactory threadFactory = Executors.defaultThreadFactory();
    private boolean unconfigurable = false;
    
    /**
     * Sets the core pool size. Defaults to 0 if not explicitly set.
     * 
     * @see ThreadPoolExecutor
     * 
     * @param cps the # of threads to keep active in the pool
     * @return this so calls can be chained
     */
    public ExecutorServiceBuilder corePoolSize(int cps) {
        // Not checked here; ThreadPoolExecutor rejects a negative core size, or one above the
        // maximum, when build runs.
        this.corePoolSize = cps;
        return this;
    }
    
    /**
     * Sets the maximum pool size. Defaults to {@code Integer.MAX_VALUE} if not
     * explicitly set.
     * 
     * @see ThreadPoolExecutor
     * 
     * @param mps the maximum # of threads allowed in the pool
     * @return this so calls can be chained
     */
    public ExecutorServiceBuilder maxPoolSize(int mps) {
        // Not checked here; build throws IllegalArgumentException if this is 0 or less, or below
        // the core size.
        this.maximumPoolSize = mps;
        return this;
    }
    
    /**
     * Sets how long threads beyond the core pool size may stay idle before
     * they are terminated. Defaults to {@code 0 seconds} if not explicitly
     * set.
     * 
     * @see ThreadPoolExecutor
     * 
     * @param time the keep-alive time. This argument must be non-negative.
     * 
     * @param unit measures the unit that the above parameter is expressed in
     * @return this so calls can be chained
     * @throws NullPointerException if unit is null
     * @throws IllegalArgumentException if time is less than 0
     */
    public ExecutorServiceBuilder keepAliveTime(long time, TimeUnit unit) {
        // Checked when set, so the error appears at the call that caused it rather than at build.
        if (unit == null) {
            throw new NullPointerException("TimeUnit cannot be null");
        }
        if (time < 0) {
            throw new IllegalArgumentException("time must be >= 0");
        }
        this.keepAliveTime = time;
        this.unit = unit;
        return this;
    }
    
    /**
     * If enabled, the built executor is wrapped with
     * {@link Executors#unconfigurableExecutorService(ExecutorService)}, so
     * that callers cannot cast it back to reconfigure the pool.
     */
    public ExecutorServiceBuilder unconfigurable(boolean u) {
        this.unconfigurable = u;
        return this;
    }
    
    /**
     * Sets the thread factory. Defaults to
     * {@link java.util.concurrent.Executors#defaultThreadFactory()} if not
     * explicitly set.
     * 
     * @see ThreadPoolExecutor
     * 
     * @param tf the kind of thread factory that installs the threads
     * @return this so calls can be chained
     * @throws NullPointerException if {@code tf} is {@code null}
     */
    public ExecutorServiceBuilder threadFactory(ThreadFactory tf) {
        if (tf == null) {
            throw new NullPointerException("ThreadFactory cannot be null");
        }
        this.threadFactory = tf;
        return this;
    }
    
    /**
     * Sets the work queue. Defaults to {@code SynchronousQueue} if not
     * explicitly set.
     * 
     * @see ThreadPoolExecutor
     * 
     * @param wq the queue to use for holding tasks before they are executed
     * @return this so calls can be chained
     * @throws NullPointerException if wq is null
     */
    public ExecutorServiceBuilder workQueue(BlockingQueue<Runnable> wq) {
        if (wq == null) {
            throw new NullPointerException("Queue cannot be null");
        }
        this.workQueue = wq;
        return this;
    }
    
    /**
     * @return a new {@code ExecutorService} instance, configured by the builder
     * methods directly before this method was called
     */
    public ExecutorService build() {
        // Throws IllegalArgumentException from the constructor if the sizes are inconsistent. The
        // queue and factory are passed by reference, not copied.
        ThreadPoolExecutor exec = new ThreadPoolExecutor(corePoolSize,
                                                        maximumPoolSize,
                                                        keepAliveTime,
                                                        unit,
                                                        workQueue,
                                                        threadFactory);
        // The wrapper exposes only ExecutorService methods, so callers cannot reach setters such
        // as setCorePoolSize.
        if (unconfigurable) {
            return Executors.unconfigurableExecutorService(exec);
        }
        return exec;
    }
    
}
