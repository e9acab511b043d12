/*
 * Polls a BoolManager for the status of storing a review file's search matches, sleeping between
 * empty polls, until a status arrives or the work is cancelled. Cancellation comes from the
 * thread's interrupt flag or from an optional Future passed to the constructor. The wait grows per
 * the SleepPolicy. sleepTimeMs is a field that is never reset, so a later call on the same runner
 * starts from the grown interval.
 */
package com.taltalix.bool;

import com.taltalix.bool.domain.ReviewFile;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A tracker for repeated background search operations.
 *
 */
public class BackgroundSearchRunner {

    private final Logger logger = Logger.getLogger(getClass());
    private final BoolManager boolManager;

    private Future<?> cancellable;
    private SleepPolicy sleepPolicy = SleepPolicy.SMART;
    private long sleepTimeMs = 500;

    public BackgroundSearchRunner(BoolManager manager) {
        this(manager, null);
    }

    public BackgroundSearchRunner(BoolManager manager, Future<?> cancellable) {
        this.boolManager = manager;
        this.cancellable = cancellable;
    }

    public void setSleepTime(long duration, TimeUnit unit) {
        this.sleepTimeMs = unit.toMillis(duration);
    }

    public void setSleepPolicy(SleepPolicy p) {
        this.sleepPolicy = p;
    }

    /**
     * Returns the first non-null status, or on cancellation the status from
     * resumeAssigningRecordsTo, which replaces the passed-in value before polling starts.
     */
    public BoolStatus storeMatchesAndPoll(ReviewFile file, BoolStatus prevBoolStatus) {
        // Drops any interrupt left over from earlier work, so it does not end this poll loop at
        // its first check.
        clearInterrupt();

        BoolStatus nextStatus = null;
        prevBoolStatus = boolManager.resumeAssigningRecordsTo(file, prevBoolStatus);

        while (true) {

            String logMsg = String.format("polling for bool search status: bool_id=%s prev_status_id=%s",
                    file.id(), prevBoolStatus == null ? null : prevBoolStatus.getId());
            logger.info(logMsg);

            nextStatus = boolManager.pollStoreMatchesStatus(file.id(), prevBoolStatus);
            if (nextStatus != null) {
                break;
            }

            // Cancellation is checked only after sleeping, so each empty poll costs a full sleep;
            // with SMART from the 500 ms default the waits are 500, 1000, 2000 ms and so on.
            sleep(sleepTimeMs);
            sleepTimeMs = sleepPolicy.newSleepTime(sleepTimeMs);

            if (isCancelled()) {
                logger.info("cancelled bool search status poll");
                return prevBoolStatus;
            }
        }

        if (nextStatus == null) {
            throw new AssertionError();
        }

        // status 'c' needs one more poll
        if (nextStatus.getStatusCode() == 'c') {
            // The result of this extra poll is ignored; the 'c' status is still what is returned.
            boolManager.pollStoreMatchesStatus(file.id(), nextStatus);
        }

        return nextStatus;
    }

    private void clearInterrupt() {
        // clear the interrupted status
        Thread.interrupted();
    }

    /**
     * isInterrupted does not clear the flag, so the interrupt stays visible to the caller.
     */
    private boolean isCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            return true;
        }
        if (cancellable != null && cancellable.isCancelled()) {
            return true;
        }
        return false;
    }

    private void sleep(long sleepTime) {
        try {
            logger.debug("sleeping for " + sleepTime + " ms");
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so code that catches the
            // RuntimeException can still see the interrupt; the exception leaves
            // storeMatchesAndPoll without returning a status.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    public enum SleepPolicy {
        CONSTANT {
            @Override
            public long newSleepTime(long ms) {
                return ms;
            }
        },
        SMART {
            @Override
            public long newSleepTime(long ms) {
                // Doubles the wait up to one minute, e.g. 40000 becomes 60000, not 80000.
                return Math.min(TimeUnit.MINUTES.toMillis(1), ms + ms);
            }
        };
        
        public abstract long newSleepTime(long ms);
    }

}
