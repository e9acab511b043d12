package com.taltalix.dataservice.executors;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallConsumer;
import com.taltalix.service.message.ServiceCallSequence;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Provides multiple threads and a large queue for executing service call
 * sequences.  If a running task is interrupted the unexecuted calls may 
 * be dropped or passed to the consumer provided by 
 * {@link #setUnexecutedCallConsumer unexecutedCallConsumer}. 
 * 
 */
public class InMemoryServiceCallExecutor extends AbstractServiceCallExecutor
        implements InitializingBean, DisposableBean {

    /*
     * For limiting the size of the queue
     */

    private final AdjustableSemaphore queueSemaphore = new AdjustableSemaphore();

    private final Logger logger = Logger.getLogger(getClass());

    /*
     * Initialize
     */

    public InMemoryServiceCallExecutor() {
        // The semaphore starts with zero permits, so this releases 40000. That is the cap on
        // sequences queued or running at once.
        setMaxQueueSize(40000);
    }

    /*
     * Thread pool parameters
     */

    private int corePoolSize = 1;

    public int getCorePoolSize() {
        // Before afterPropertiesSet the stored value is reported. Afterwards the live pool's value
        // is reported.
        return delegate != null ? delegate.getCorePoolSize() : corePoolSize;
    }

    public void setCorePoolSize(int size) {
        if (delegate != null) {
            // Also resizes a running pool, so the change takes effect immediately.
            delegate.setCorePoolSize(size);
        }
        this.corePoolSize = size;
    }

    private int maxPoolSize = 1;

    public int getMaxPoolSize() {
        return delegate != null ? delegate.getMaximumPoolSize() : maxPoolSize;
    }

    public void setMaxPoolSize(int size) {
        if (delegate != null) {
            delegate.setMaximumPoolSize(size);
        }
        this.maxPoolSize = size;
    }

    /**
     * Unbounded, so the semaphore alone limits its length. With an unbounded queue the pool never
     * grows beyond corePoolSize.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    public int getQueueSize() {
        return queue.size();
    }

    public int getMaxQueueSize() {
        return queueSemaphore.getMaxPermits();
    }

    public void setMaxQueueSize(int size) {
        // Values below 1 become 1. Shrinking below the permits in use blocks further acquires
        // until enough sequences finish.
        queueSemaphore.setMaxPermits(Math.max(1, size));
    }

    private long shutdownWaitIntervalInMillis = 1000l;

    public long getShutdownWaitIntervalInMillis() {
        return shutdownWaitIntervalInMillis;
    }

    public void setShutdownWaitIntervalInMillis(long millis) {
        this.shutdownWaitIntervalInMillis = millis;
    }

    private int shutdownWaitIntervals = 30;
    private ServiceCallConsumer unexecutedCallConsumer;

    public int getShutdownWaitIntervals() {
        return shutdownWaitIntervals;
    }

    public void setShutdownWaitIntervals(int intervals) {
        this.shutdownWaitIntervals = intervals;
    }

    /**
     * Sets the consumer for receiving the service calls that were assigned 
     * but never executed.  If this property is not set the unexecuted calls
     * will be quietly dropped.
     */
    public void setUnexecutedCallConsumer(ServiceCallConsumer consumer) {
        this.unexecutedCallConsumer = consumer;
    }

    public int getActiveCount() {
        return delegate != null ? delegate.getActiveCount() : 0;
    }

    public long getCompletedTaskCount() {
        return delegate != null ? delegate.getCompletedTaskCount() : 0;
    }

    public long getTaskCount() {
        return delegate != null ? delegate.getTaskCount() : 0;
    }

    /*
     * ServiceCallExecutor impl
     */

    @Override
    public boolean supportsAsync() {
        return true;
    }

    @Override
    public void asyncExecute(ServiceCallSequence serviceCallSequence) {

        // acquire the semaphore in order to release when the run method has
        // processed the entire sequence (for limiting the size of the queue)

        try {
            // Blocks the caller while the maximum number of sequences are queued or running. This
            // is the back-pressure on producers.
            queueSemaphore.acquire();
        } catch (InterruptedException e) {
            // interrupted while waiting for queue space; the sequence is not queued
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException("interrupted while waiting for queue space", e);
        }

        try {
            Runnable task = new SemaphoreReleasingTask(serviceCallSequence, queueSemaphore);
            // delegate exists only after afterPropertiesSet.
            delegate.execute(task);
        } catch (RejectedExecutionException e) {
            // thread pool rejected the task
            queueSemaphore.release();
            // The task will never run to release its permit, so it is returned here.
            throw e;
        }

    }

    /*
     * Internal task (delegate will run this)
     */

    private class SemaphoreReleasingTask implements Runnable {
        private final ServiceCallSequence sequence;
        private final AdjustableSemaphore semaphore;

        private SemaphoreReleasingTask(ServiceCallSequence sequence, AdjustableSemaphore semaphore) {
            this.sequence = sequence;
            this.semaphore = semaphore;
        }

        @Override
        public void run() {
            final Iterator<ServiceCall> iterator = sequence.calls().iterator();
            try {
                // Thread.interrupted clears the flag. An interrupt, such as from shutdownNow in
                // destroy, is noticed only between calls, never during one.
                while (iterator.hasNext()) {
                    // stop processing if interrupted
                    if (Thread.interrupted()) {
                        // consume any unexecuted calls
                        if (unexecutedCallConsumer != null) {
                            // Remaining calls are repackaged by copying the original sequence with
                            // only the unexecuted calls.
                            final List<ServiceCall> unexecutedCalls = Lists
                                    .newArrayList();
                            while (iterator.hasNext()) {
                                unexecutedCalls.add(iterator.next());
                            }
                            // consume 
                            unexecutedCallConsumer.consume(ImmutableList.of(ServiceCallSequence.builder()
                                    .copyOf(sequence)
                                    .of(unexecutedCalls).build()));
                        }
                        return;
                    } else {
                        InMemoryServiceCallExecutor.this.execute(iterator.next());
                    }
                }
            } finally {
                // Released whether the sequence completes, is interrupted or a call throws.
                semaphore.release();
            }
        }
    }

    /*
     * Initialize & Destroy
     */

    @Override
    public void afterPropertiesSet() {

        // Threads above the core size die after 60 idle seconds. Daemon threads do not hold the
        // JVM open.
        final long keepAliveSeconds = 60l;
        final ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setDaemon(true).setNameFormat("ds-service-call-%s").build();
        final RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.AbortPolicy();
        delegate = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                keepAliveSeconds, TimeUnit.SECONDS, queue, threadFactory,
                rejectedExecutionHandler);

    }

    private ThreadPoolExecutor delegate;

    @Override
    public void destroy() {
        logger.info("shutting down...");
        // execute an orderly shutdown
        delegate.shutdown();
        // private collection for unexecuted service call sequences (for the consumer)
        final List<ServiceCallSequence> unexecutedSequences;
        // collection for remaining tasks
        final List<Runnable> remainingTasks = Lists.newArrayList();
        // before removing the remaining tasks which may not support removal,
        // we must drain the remaining in case one or more doesn't support
        // being removed individually
        final BlockingQueue<Runnable> queue = delegate.getQueue();
        // After shutdown, queued tasks would still run. Draining them here means they never start
        // and can be handed to the consumer instead.
        queue.drainTo(remainingTasks);
        // remove individually any that couldn't be drained successfully
        if (!queue.isEmpty()) {
            for (final Runnable task : queue.toArray(new Runnable[0])) {
                if (queue.remove(task)) {
                    remainingTasks.add(task);
                }
            }
        }
        // populate the private list of unexecuted sequences for the consumer 
        unexecutedSequences = Lists.newArrayList();
        for (final Runnable task : remainingTasks) {
            // Only these tasks carry a sequence. Any other queued Runnable is discarded.
            if (task instanceof SemaphoreReleasingTask) {
                unexecutedSequences.add(((SemaphoreReleasingTask) task).sequence);
            }
        }
        final int unexecutedSequenceCount = unexecutedSequences.size();
        logger.info(String.format(
                "%d unexecuted service call sequences", unexecutedSequenceCount));
        // after iterating all of the remaining tasks if there are any 
        // sequences, invoke a handler
        if (unexecutedSequenceCount > 0) {
            if (unexecutedCallConsumer != null) {
                logger.info(String.format(
                        "sending unexecuted service call sequences to consumer %s",
                        unexecutedCallConsumer));
                // hand the list to the consumer on a separate thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on its own thread so destroy can go on waiting for running tasks
                        // while the consumer works.
                        unexecutedCallConsumer.consume(unexecutedSequences);
                    }
                }).start();
            } else {
                logger.error("no handler registered for unexecuted service call sequences");
            }
        }
        // wait for running tasks to finish before forcing shutdown
        if (shutdownWaitIntervals > 0) {
            logger.info(String.format("waiting maximum of %s x %s millis",
                    shutdownWaitIntervals, shutdownWaitIntervalInMillis));
            try {
                // Waits at most intervals × millis, by default 30 × 1000 ms = 30 s, stopping early
                // once terminated.
                for (int i = 0; i < shutdownWaitIntervals && !delegate.isTerminated(); i++) {
                    delegate.awaitTermination(shutdownWaitIntervalInMillis,
                            TimeUnit.MILLISECONDS);
                    logger.info(String.format(
                            "waiting %s millis for termination...",
                            shutdownWaitIntervalInMillis));
                }
            } catch (InterruptedException e) {
                // don't worry... calling shutdownNow next
            }
            if (delegate.isTerminated()) {
                logger.info("shutdown complete");
                return;
            } else {
                logger.info("shutdown wait expired; forcing shutdown");
            }
        }
        // Interrupts running tasks, which then pass their unexecuted calls to the consumer. Also
        // reached directly when shutdownWaitIntervals is 0 or less.
        delegate.shutdownNow();
    }

    /**
     * Tracks the total permit count. Growing releases the difference. Shrinking reduces available
     * permits, possibly below zero. For example, a max of 10 with 8 in use set to 5 leaves -3
     * available, so three releases are needed before the next acquire succeeds.
     */
    public static final class AdjustableSemaphore {

        private final ResizeableSemaphore semaphore = new ResizeableSemaphore();
        private int maxPermits = 0;

        synchronized int getMaxPermits() {
            return maxPermits;
        }

        synchronized void setMaxPermits(int newMax) {
            if (newMax < 1) {
                throw new IllegalArgumentException(
                        "Semaphore size must be at least 1, was " + newMax);
            }
            int delta = newMax - maxPermits;
            if (delta == 0) {
                return;
            } else if (delta > 0) {
                semaphore.release(delta);
            } else {
                delta *= -1;
                semaphore.reducePermits(delta);
            }
            maxPermits = newMax;
        }

        void release() {
            semaphore.release();
        }

        void acquire() throws InterruptedException {
            semaphore.acquire();
        }

    }

    private final static class ResizeableSemaphore extends Semaphore {

        private static final long serialVersionUID = 1L;  // isn't being serialized

        ResizeableSemaphore() {
            // Starts empty. setMaxPermits supplies every permit.
            super(0);
        }

        @Override
        protected void reducePermits(int reduction) {
            // Overridden so AdjustableSemaphore, in the same package, can call this protected
            // method.
            super.reducePermits(reduction);
        }

    }

}
