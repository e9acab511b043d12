/*
 * Declares the service behind review files and their record sets. It covers looking files up and
 * editing their details, assigning matching records to a file, and reading, adding, removing,
 * restoring, sorting and copying the keys and entries of a set chosen by its frequency argument.
 * Assignment calls return or accept BoolStatus values, so a status from assignRecordsTo can be
 * passed back to resumeAssigningRecordsTo. pollStoreMatchesStatus takes a task id together with
 * the last status seen. Guava Optional marks values that may be absent.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Date;

public interface BoolManager {

    /**
     * Takes offset before limit. The review-file paging methods below take limit before offset, so
     * check the order at each call.
     */
    public Iterable<RecordKey> findRecordsMatching(ReviewFileDefinition reviewFileDefinition, int offset, int limit);

    public int fileCount();

    public Optional<ReviewFile> fileForId(int fileId);

    public Iterable<ReviewFile> allFiles();

    public Iterable<ReviewFile> allFilesModifiedSince(Optional<Date> optionalDate);

    /**
     * Limit comes before offset here, the reverse of findRecordsMatching.
     */
    public Iterable<ReviewFile> allFilesModifiedSince(Date date, int limit, int offset);

    public void updateInformation(int fileId, String description, String owner, ReviewFile.Status status);

    public BoolStatus assignRecordsTo(ReviewFile file);

    public BoolStatus resumeAssigningRecordsTo(ReviewFile file, BoolStatus boolStatus);

    public void emptyReviewFile(int fileId);

    public void emptyAndRenameReviewFile(int fileId, String newName);

    /**
     * Also limit before offset; the set is chosen by file id rather than frequency.
     */
    public Collection<BoolRecordKeyWithId> holdingsWithCard(int fileId, int limit, int offset);

    public BoolStatus pollStoreMatchesStatus(int taskId, BoolStatus lastStatus);

    /**
     * Paged by start index and count instead of offset and limit.
     */
    public Collection<RecordKey> getRecordKeys(int frequency, int startIndex, int numberOfRecordsToReturn);

    public Collection<BoolEntry> getEntries(int frequency, int startIndex, int numberOfRecordsToReturn);

    public Collection<BoolEntry> getDeletedEntries(int frequency, int startIndex, int numberOfRecordsToReturn);

    public Collection<RecordKey> sortBy(Collection<RecordKey> results, Collection<String> fields);

    public int getRecordCount(int frequency);

    public String deleteBoolInfo(int frequency);

    public void addToBoolSet(int frequency, Collection<RecordKey> records);

    /**
     * The given record keys that are already in the review file.
     */
    public Collection<RecordKey> getMatchingRecordKeys(int frequency, Collection<RecordKey> records);

    public void addEntriesToBoolSet(int frequency, Collection<BoolEntry> records);

    public void replaceBoolEntries(int frequency, Collection<BoolEntry> records);

    public void restoreFromBoolSet(int frequency, Collection<RecordKey> records);

    public void removeFromBoolSet(int frequency, Collection<RecordKey> records);

    public void deleteFromBoolSet();

    public void restoreBoolEntries(int frequency, Collection<BoolEntry> records);

    public void removeBoolEntries(int frequency, Collection<BoolEntry> records);

    public void setListerInfo(int frequency, String recordSets);

    public void setSorterInfo(int frequency, String recordSets);

    public void setListExportInfo(int frequency, String recordSets);

    public void updateBoolInfoMax(int frequency, int enforcedSize);

    public void setBoolInfoBoolDate(int frequency, Date now);

    /**
     * The source set is chosen by frequency and the destination by file id; the card to match is
     * an optional filter.
     */
    public void copyBoolSet(int frequency, int toFileId, Optional<String> cardToMatch);

    public void removeDuplicates(int frequency);

    public void removeDeleted(int frequency);

    public void setOwner(int frequency, String newValue);

    public int getBoolCount();

    public void asyncAssignRecordsTo(ReviewFile file);

    public void sortOnReviewFileSortOrder(final int fileId, int frequency);
}
