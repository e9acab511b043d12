package com.taltalix.util.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 
 * Utility class for working with threads.
 *
 */
public final class ThreadUtils {

    /**
     * Creates a pool of non-daemon threads with the specified client class.
     * 
     * @param clientClass the class for which the pool is being created
     * @param threadNamePrefix prefix of the thread names
     * @param logger used log exceptions
     * @return the new pool
     */
    public static ExecutorService createExecutorService(Class<?> clientClass,
            String threadNamePrefix, Logger logger) {
        // Threads are created on demand and reclaimed after 60 idle seconds. Exceptions from tasks
        // given to execute reach the logger; those from submit stay inside the returned Future.
        return Executors.newCachedThreadPool(createThreadFactory(clientClass,
                threadNamePrefix, logger));
    }
    
    /**
     * Creates a thread factory for non-daemon threads.
     * 
     * @param clientClass the class with which the thread factory is intended
     * to be used
     * @return the new factory
     */
    public static ThreadFactory createThreadFactory(Class<?> clientClass) {
        // The simple class name serves both as the thread name prefix and as the label in logged
        // messages.
        return ThreadUtils.createThreadFactory(clientClass,
                clientClass.getSimpleName(), Logger.getLogger(clientClass));
    }
    
    /**
     * Creates a thread factory for non-daemon threads with the specified
     * client class. Specify a logger to log exceptions from those threads.
     * 
     * @param clientClass the class to associate with the factory
     * @param threadNamePrefix prefix of the thread names
     * @param logger used to log the exceptions
     * @return the new factory
     */
    public static ThreadFactory createThreadFactory(Class<?> clientClass,
            String threadNamePrefix, Logger logger) {
        LogUncaughtExceptionHandler exceptionHandler =
                new LogUncaughtExceptionHandler(clientClass, logger);
        // The handler's label comes from clientClass, while thread names come from
        // threadNamePrefix; the two can differ.
        return createThreadFactory(threadNamePrefix, exceptionHandler);
    }
    
    /**
     * Creates a thread factory allowing you to specify the name prefix and
     * exception handler for threads in a non-daemon pool.
     * 
     * @param threadNamePrefix prefix of the thread names
     * @param exceptionHandler thread exception handler
     * @return the new thread factory
     */
    public static ThreadFactory createThreadFactory(String threadNamePrefix,
            Thread.UncaughtExceptionHandler exceptionHandler) {
        // The counter fills %s starting at 0, so prefix "Loader" gives "Loader-0", "Loader-1". A
        // '%' in the prefix would be read as a format specifier.
        String threadNameFormat = threadNamePrefix + "-%s";
        return new ThreadFactoryBuilder()
                .setDaemon(false)
                .setNameFormat(threadNameFormat)
                .setUncaughtExceptionHandler(exceptionHandler).build();
    }
    
    /**
     * Invokes the desired task on the Swing event-dispatching thread. If called
     * on the Swing event-dispatching thread, invokes it immediately.
     *
     * @param runnable the task
     * @see SwingUtilities#invokeLater(Runnable)
     */
    public static void invokeInEDT(Runnable runnable) {
        // On the EDT the task runs synchronously before this returns; elsewhere this returns
        // before the task runs.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
    
    /**
     * Blocks until all pending work in the Swing event dispatch thread
     * completes. This is usually not what you want to do unless you are
     * executing in a worker thread. However, this method can be safely called
     * from the event dispatch thread.
     */
    public static void waitForEDT() {
        // SwingUtilities.invokeAndWait throws an Error if called on the EDT, so that case is
        // skipped.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                // The empty task queues behind every pending event, so its completion means those
                // events have run.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        // nop
                    }});
            } catch (InterruptedException e) {
                // Both failures are logged and the method returns normally.
                Logger.getLogger(ThreadUtils.class).error("Unexpected " +
                        "interruption waiting for Swing event dispatch " +
                        "thread to clear", e);
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                Logger.getLogger(ThreadUtils.class).error("Unexpected " +
                        "exception waiting for Swing event dispatch thread to " +
                        "clear", e);
            }
        }
    }
    
    /**
     * Handler that logs exceptions left uncaught by a thread.
     */
    private static class LogUncaughtExceptionHandler
            implements Thread.UncaughtExceptionHandler {
        private final Logger logger;
        private final String msgFormat;
        
        public LogUncaughtExceptionHandler(Class<?> clientClass, Logger logger) {
            // Example: client Foo and thread "Foo-2" log "Foo: Uncaught exception in thread
            // Foo-2".
            msgFormat = clientClass.getSimpleName() +
                    ": Uncaught exception in thread {0}";
            this.logger = logger;
        }
        
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            logger.error(MessageFormat.format(msgFormat, t.getName()), e);
        }
        
    }
}
