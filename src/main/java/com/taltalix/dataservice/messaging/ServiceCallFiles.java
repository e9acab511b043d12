/*
 * Names and lists files of unexecuted service calls in catalina.base/logs, or in the working
 * directory when that property is unset. Written names have the form unexecuted_calls.NAME-PID.N,
 * with N from a per-process counter starting at 1. Reading returns every file of that shape for
 * this dataservice NAME, from any process, oldest modified first.
 */
package com.taltalix.dataservice.messaging;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.io.PatternFilenameFilter;
import com.taltalix.dataservice.ego.ContainerInfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceCallFiles {
    private static final AtomicInteger counter = new AtomicInteger(1);

    private ServiceCallFiles() {
    }

    public static File fileForWriting() {
        String filename = String.format("unexecuted_calls.%s-%s.%d", dataserviceName(), processId(), counter.getAndIncrement());
        return new File(dir(), filename);
    }

    static Iterable<File> filesForReading() {
        String pattern = String.format("unexecuted_calls[.]%s-.+[.]\\d+", dataserviceName());
        File[] files = dir().listFiles(new PatternFilenameFilter(pattern));
        List<File> sortedFiles = Arrays.asList(files);
        Collections.sort(sortedFiles, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                long diff = first.lastModified() - second.lastModified();
                // Compares by sign instead of casting the long difference to int, which could
                // overflow for far-apart timestamps.
                return diff < 0 ? -1 : diff > 0 ? 1 : 0;
            }
        });
        return ImmutableList.copyOf(sortedFiles);
    }

    private static File dir() {
        String catalinaBase = System.getProperty("catalina.base");
        String dir = catalinaBase != null ? String.format("%s/logs", catalinaBase) : ".";
        return new File(dir);
    }

    private static String dataserviceName() {
        ContainerInfo containerInfo = ContainerInfo.Holder.get();
        // Prefers the junction id, then the jcontainer id, and falls back to the literal
        // jcontainer when both are null.
        return Optional.fromNullable(containerInfo.getJunctionId())
                .or(Optional.fromNullable(containerInfo.getJcontainerId()))
                .or("jcontainer");
    }

    private static String processId() {
        // The runtime name commonly has the form pid@host; the part before @ is kept, or the whole
        // name if there is no @.
        String id = ManagementFactory.getRuntimeMXBean().getName();
        int atIndex = id.indexOf('@');
        return atIndex > -1 ? id.substring(0, atIndex) : id;
    }
}
