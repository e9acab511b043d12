/*
 * Static access point to the BoolManager bean, which is looked up once by name and then reused;
 * most methods simply forward to it. allFiles keeps a process-wide list of every review file.
 * After the first full load it refreshes only the files changed since the newest modification
 * timestamp it has seen. rangeFrom trims the trailing "~" from phrase ranges.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record2.range.RangeType;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReviewFileServiceMethods {

    /**
     * memoize makes the first get perform the bean lookup and later calls return the same
     * instance. The synchronized wrapper stops concurrent first calls from racing.
     */
    private static final Supplier<BoolManager> managerSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(
            new Supplier<BoolManager>() {
                public BoolManager get() {
                    return (BoolManager) new RetrieveMillenniumWSBean().findBeanByName("boolManager");
                }
            }));


    public static int fileCount() {
        return managerSupplier.get().fileCount();
    }

    public static Optional<ReviewFile> fileForId(int id) {
        return managerSupplier.get().fileForId(id);
    }

    private static List<ReviewFile> fileCache;
    private static long updatedSince = 0L;

    /**
     * The first call, or any call while updatedSince is still 0, loads every file. Later calls
     * fetch only changed files and store each at position id - 1; for example, id 5 replaces index
     * 4, so ids must run 1..n in list order. The returned list is the live cache itself.
     */
    public static synchronized Iterable<ReviewFile> allFiles() {
        if (null != fileCache && (0 != updatedSince)) {
            Iterable<ReviewFile> updatedFiles = managerSupplier.get().allFilesModifiedSince(Optional.of(new Date(updatedSince)));
            for (ReviewFile file : updatedFiles) {
                fileCache.set(file.id() - 1, file);
                updatedSince = Math.max(updatedSince, file.modifiedTimestamp());
            }
        } else {
            fileCache = Lists.newArrayList(managerSupplier.get().allFilesModifiedSince(Optional.<Date>absent()));
            for (ReviewFile file : fileCache)
                updatedSince = Math.max(updatedSince, file.modifiedTimestamp());
        }
        return fileCache;
    }

    /**
     * Iterables.filter returns a lazy view, so the predicate runs when the caller iterates, after
     * this lock has been released.
     */
    public static synchronized Iterable<ReviewFile> allFilesThat(Predicate<ReviewFile> predicate) {
        return Iterables.filter(allFiles(), predicate);
    }

    public static Iterable<ReviewFile> allFilesModifiedSince(Date since, int start, int end) {
        return managerSupplier.get().allFilesModifiedSince(since, start, end);
    }

    public static void emptyReviewFile(int id) {
        managerSupplier.get().emptyReviewFile(id);
    }

    public static void updateInformation(int id, String name, String user, ReviewFile.Status status) {
        managerSupplier.get().updateInformation(id, name, user, status);
    }

    /**
     * An absent range becomes "". For a phrase range, a single trailing "~" is removed, so "abc~"
     * becomes "abc"; other ranges come back unchanged.
     */
    public static String rangeFrom(ReviewFileDefinition definition) {
        String range = definition.range().or("");
        return (range.length() > 0) && (RangeType.getRangeType(range) == RangeType.PHRASE) ?
                StringUtils.removeEnd(range, "~") :
                range;
    }

}
