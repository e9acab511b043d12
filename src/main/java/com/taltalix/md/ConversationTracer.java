/*
 * Times messages handled on one thread: Get.mine gives each thread its own tracer, whose
 * newMessageNamed hands out numbered Message objects. Calling started on a message switches the
 * tracer's StopWatch to a task named after it. Calling finished stops the watch, adds a
 * start-offset and duration line to the shared bounded Log, and records the message as the last
 * one finished in any thread. describe prints the watch summary, and the event thread's tracer is
 * published so other threads can describe it.
 */
package com.taltalix.md;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ImmutableList;
import com.taltalix.service.message.MessageTrace;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.util.StopWatch;

/**
 * ConversationTracer is used to record timings of a message and its children as they are synchronously sent
 * and handled within a single thread. Finished message timings are kept in a bounded list.
 */
public class ConversationTracer {

	/**
	 * Fixed at class load; Log writes each start time as an offset from it, so a start 2500 ms
	 * later is written as 2500.
	 */
	private static final long dawnOfTime = System.currentTimeMillis();

	private final int id;

    /**
     * Starting at 1 makes ids run 1, 2, 3 within a tracer, and a value still at 1 tells describe
     * that no message was ever created.
     */
    private final AtomicInteger messageIdGenerator;

    private final StopWatch stopWatch;

    private ConversationTracer (int id) {
        this.id = id;
        messageIdGenerator = new AtomicInteger(1);
        stopWatch = new StopWatch("conversation-" + id);
        // Without the task list, prettyPrint gives the summary and total time rather than one row
        // per message.
        stopWatch.setKeepTaskList(false);
    }

    /**
     * @param name Short name for timing that describes the processing being traced. The
     * returned Message must be started and finished around processing. The returned Message
     * also provides a sequence id.
     */
    public Message newMessageNamed(String name) {
        return new Message(messageIdGenerator.getAndIncrement(), name);
    }

    private synchronized void stopIfRunning() {
        if (stopWatch.isRunning()) {
            stopWatch.stop();
        }
    }

    public synchronized String describe() {
        if (messageIdGenerator.get() > 1) {
            stopIfRunning();
            return stopWatch.prettyPrint();
        }
        return "<no traced messages>";
    }

    /**
     * Shared by all tracers and threads, so it holds whichever message finished last anywhere;
     * null until the first finish.
     */
    private static AtomicReference<Message> lastMessage = new AtomicReference<Message>();

    public static String lastSequenceIdReceived() {
        Message message = lastMessage.get();
        return (message != null) ? message.getSequenceId() : null;
    }

    public class Message implements MessageTrace {

        private final long started;

        private final int id;

        private final String name;

        private Message(int id, String name) {
            started = System.currentTimeMillis();
            this.id = id;
            this.name = name;
        }

        public String getSequenceId() {
            // Tracer id, a dot, then message id, e.g. the second message of tracer 3 is 3.2.
            return new StringBuilder().append(ConversationTracer.this.id).append('.').append(id).toString();
        }

        @Override
        public void started() {
            // Any task left running by an earlier message is stopped first, since StopWatch cannot
            // start while running; the lock keeps the stop and start together against describe.
            synchronized (ConversationTracer.this) {
                stopIfRunning();
                stopWatch.start(getTaskName());
            }
        }

        @Override
        public void finished() {
            Log.messageFinished(getSequenceId(), started);
            stopIfRunning();
            lastMessage.set(this);
        }

        private String getTaskName() {
            return new StringBuilder().append(getSequenceId()).append(' ').append(name).toString();
        }
    }

    public static class Get {
        private static final AtomicInteger idGenerator = new AtomicInteger(1);
        private static final ThreadLocal<ConversationTracer> tracer = new ThreadLocal<ConversationTracer>() {
            @Override
            protected ConversationTracer initialValue() {
                return new ConversationTracer(idGenerator.getAndIncrement());
            };
        };
        private static final AtomicReference<ConversationTracer> eventTracer =
        		new AtomicReference<ConversationTracer>();

        private Get() {
        }

        public static ConversationTracer mine() {
        	ConversationTracer myTracer = tracer.get();
            if (EventQueue.isDispatchThread()) {
                eventTracer.set(myTracer);
            }
            return myTracer;
        }

        public static void ridOfMine() {
            // The next mine call on this thread then creates a new tracer with a fresh id.
            tracer.remove();
        }

        public static String descriptionForEventThread() {
        	ConversationTracer tracer = eventTracer.get();
            return (tracer != null) ? tracer.describe() : "<null>";
        }
    }

    public static class Log {
        /**
         * Keeps the newest 1000 lines; adding more drops the oldest.
         */
        private static final EvictingQueue<String> timings = EvictingQueue.create(1000);

        private static void messageFinished(String sequenceId, long started) {
        	// Format is offset:sequenceId:duration, e.g. message 3.2 started 2500 ms after load
        	// and lasting 40 ms gives 2500:3.2:40.
        	addTiming(new StringBuilder()
        			.append(started - dawnOfTime).append(':')
        			.append(sequenceId).append(':')
        			.append((System.currentTimeMillis() - started)).toString());
        }

        private static synchronized void addTiming(String timing) {
        	timings.add(timing);
        }

        static synchronized Iterable<String> timings() {
        	// A copy taken under the lock, so callers iterate a snapshot while messages keep
        	// finishing.
        	return ImmutableList.copyOf(timings);
        }
    }
}
