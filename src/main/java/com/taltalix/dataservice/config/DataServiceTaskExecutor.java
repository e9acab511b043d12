/*
 * Spring thread pool with preset sizing. The core size is half the processor count but at least 8,
 * the maximum is double the core, and the queue holds triple the core. Threads are daemons that
 * expire after 5 idle minutes, core threads included. They are named after the lifecycle context
 * id when there is one, and uncaught exceptions are logged. A rejected task aborts with an
 * exception, except while the pool is terminating, when the submitting thread is parked for good.
 */
package com.taltalix.dataservice.config;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.taltalix.util.ExceptionUtils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class DataServiceTaskExecutor extends ThreadPoolTaskExecutor {

    public DataServiceTaskExecutor() {
        // Example: 32 processors give core 16, max 32, queue 48; 4 processors give 2, raised to 8,
        // so max 16 and queue 48 becomes 24.
        int corePoolSize = getDefaultCorePoolSize();
        setCorePoolSize(corePoolSize);
        setMaxPoolSize(corePoolSize * 2);
        setQueueCapacity(corePoolSize * 3);
        setKeepAliveSeconds((int)TimeUnit.MINUTES.toSeconds(5));
        setThreadFactory(buildThreadFactory());
        setRejectedExecutionHandler(new SpinPolicy());
    }

    private int getDefaultCorePoolSize() {
        int size = Runtime.getRuntime().availableProcessors() / 2;
        return (size <= 8) ? 8 : size;
    }

    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();

        // Must follow super, which creates the executor that getThreadPoolExecutor returns.
        getThreadPoolExecutor().allowCoreThreadTimeOut(true);
    }

    private ThreadFactory buildThreadFactory() {
        ThreadFactoryBuilder builder = new ThreadFactoryBuilder()
            .setDaemon(true)
            .setUncaughtExceptionHandler(new LoggingUncaughtExceptionHandler());

        String contextId = LifecycleAid.lookUpContextId();
        if ( contextId != null && !contextId.isEmpty() ) {
            // Example: context "web" gives "pool-web-thread-%s", and the builder fills the
            // remaining %s with a thread counter; with no id, the builder's default names apply.
            String nameFormat = String.format("pool-%s-thread-%s", contextId, "%s");
            builder.setNameFormat(nameFormat);
        }

        return builder.build();
    }

    private class SpinPolicy implements RejectedExecutionHandler {
        private final RejectedExecutionHandler defaultPolicy = new ThreadPoolExecutor.AbortPolicy();

        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // True only between shutdown and full termination; once terminated, rejection falls
            // through to the abort policy.
            if ( executor.isTerminating() ) {
                spin();
                return;
            }

            // AbortPolicy throws RejectedExecutionException to the caller.
            defaultPolicy.rejectedExecution(r, executor);
        }

        @SuppressWarnings("InfiniteLoopStatement")
        private void spin() {
            logger.info("shutting down " + DataServiceTaskExecutor.class.getSimpleName());

            // Interrupts are logged at trace level and swallowed, so the rejected caller never
            // returns.
            while ( true ) {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    logger.trace(e.getMessage(), e);
                }
            }
        }
    }

    private class LoggingUncaughtExceptionHandler
            implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread t, Throwable e) {
            ExceptionUtils.handleThrowable(e);
            String msg = String.format("Uncaught exception in thread %s", t.getName());
            // Uses the logger inherited from the Spring executor base class.
            logger.error(msg, e);
        }
    }

}
