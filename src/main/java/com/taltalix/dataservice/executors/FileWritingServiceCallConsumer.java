/*
 * Writes a batch of service call sequences as JSON to a file provided by ServiceCallFiles, and
 * does nothing when the batch is empty. Write failures are logged rather than thrown, so the
 * caller never sees an IOException from this consumer.
 */
package com.taltalix.dataservice.executors;

import com.google.common.collect.Lists;
import com.taltalix.dataservice.messaging.ServiceCallFiles;
import com.taltalix.ojm.message.JsonServiceCalls;
import com.taltalix.service.message.ServiceCallConsumer;
import com.taltalix.service.message.ServiceCallSequence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This implementation writes service call sequences to a file obtained from
 * {@link ServiceCallFiles#fileForWriting() ServiceCallFiles.fileForWriting}.
 * 
 */
public class FileWritingServiceCallConsumer implements ServiceCallConsumer {

    private final Logger logger = Logger.getLogger(getClass());

    @Override
    public void consume(Iterable<ServiceCallSequence> sequences) {
        // The iterable is copied once so it can be checked for emptiness, counted for the log
        // messages and written without being iterated again.
        final List<ServiceCallSequence> sequencesList = Lists
                .newArrayList(sequences);
        // Returning early means no file is requested or created for an empty batch.
        if (sequencesList.isEmpty()) {
            return;
        }
        final File file = ServiceCallFiles.fileForWriting();
        logger.info(String.format(
                "writing %d unexecuted service call sequence(s) to %s",
                sequencesList.size(), file.getAbsolutePath()));
        // FileOutputStream replaces any existing content, and try-with-resources closes the stream
        // even when writing fails.
        try (final FileOutputStream out = new FileOutputStream(file)) {
            JsonServiceCalls.writeTo(sequencesList, out);
        } catch (IOException e) {
            // The sequences are not retried or rethrown after this log entry.
            logger.error(
                    String.format(
                            "Failed to write %d service call sequence(s) to %s: %s",
                            sequencesList.size(), file.getAbsolutePath(), e), e);
        }
    }

}
