/*
 * On a Spring context refresh, replays service calls that were saved to files, on a separate
 * thread so the event handler returns at once. Files come from ServiceCallFiles.filesForReading,
 * oldest first. Each one is renamed with a .working suffix, its JSON call sequences are dispatched
 * in turn through the shared MessageDispatcher, and the working file is deleted once all of them
 * have run. An IOException on one file is logged and the next file is still tried.
 */
package com.taltalix.dataservice.messaging;

import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.taltalix.ojm.message.JsonServiceCalls;
import com.taltalix.service.message.MessageDispatcher;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallSequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class ProcessServiceCallsFromFiles implements ApplicationListener {
    private final Logger logger = Logger.getLogger(getClass());

    private final MessageDispatcher messageDispatcher;

    public ProcessServiceCallsFromFiles(MessageDispatcher messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Only ContextRefreshedEvent triggers a scan, and a scan that finds no files starts no
        // thread.
        if (event instanceof ContextRefreshedEvent) {
            Iterable<File> serviceCallFiles = ServiceCallFiles.filesForReading();
            if (!Iterables.isEmpty(serviceCallFiles)) {
                logger.info("processing unexecuted service calls from file(s)");
                new Thread(new Processor(serviceCallFiles), "process-unexecuted-service-calls").start();
            }
        }
    }

    private class Processor implements Runnable {
        private final Iterable<File> files;

        private Processor(Iterable<File> files) {
            this.files = files;
        }

        @Override
        public void run() {
            for (File file : files) {
                logger.info(String.format("processing unexecuted services calls in %s", file.getAbsolutePath()));
                try {
                    process(file);
                } catch (IOException e) {
                    logger.error(String.format("error processing %s: %s", file.getAbsolutePath(), e), e);
                }
            }
        }

        private void process(File file) throws IOException {
            // The rename takes the file out of the name pattern filesForReading matches, because
            // that pattern must end in digits, so a later scan won't replay it; if the move fails,
            // the IOException skips this file.
            File workingFile = new File(file.getParentFile(), file.getName() + ".working");
            Files.move(file, workingFile);
            int processedCount = 0;
            FileInputStream in = new FileInputStream(workingFile);
            try {
                Iterable<ServiceCallSequence> sequences =
                        JsonServiceCalls.readFrom(in);
                for (ServiceCallSequence sequence : sequences) {
                    // A sequence of exactly one call is sent with invoke; any other size,
                    // including empty, goes to invokeSequence.
                    if (Iterables.size(sequence.calls()) == 1) {
                        messageDispatcher.invoke(Iterables.get(sequence.calls(), 0));
                    } else {
                        messageDispatcher.invokeSequence(sequence.calls());
                    }
                    processedCount++;
                }
            } finally {
                in.close();
            }
            logger.info(String.format("processed %d service calls from %s",
                    processedCount,
                    file.getAbsolutePath())
            );
            // Reached only if every sequence was dispatched without throwing; an exception leaves
            // the .working file on disk.
            workingFile.delete();
        }
    }
}
