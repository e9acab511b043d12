package com.taltalix.catmaint;

import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordKey;

import java.util.Date;

/**
 * A catmaint store entry. getConditionCode holds a CatmaintCondition id, and
 * CatmaintCondition.getCondition turns it back into a constant, reading unknown codes as NO_MATCH.
 * isLocked and isViewed are values held by this object, while CatmaintManager.isLocked and
 * isViewed ask the store by id, so the two can differ.
 */
public interface CatmaintEntry {
    /**
     * Get the entry ID - which may be null.
     * @return The entry ID.
     */
    Long getId();

    /**
     * Get the condition code of the entry.
     * @return The code representing the condition of the catmaint entry.
     */
    int getConditionCode();

    /**
     * Flag describing lock status.
     * @return True if the catmaint record has been locked for editing, false otherwise.
     */
    boolean isLocked();

    /**
     * Flag describing viewed status.
     * @return {@code true} if the entry is marked as viewed, {@code false} otherwise.
     */
    boolean isViewed();

    /**
     * Get the index tag.
     */
    String getIndexTag();

    /**
     * Get the index entry.
     */
    String getIndexEntry();

    /**
     * Get the record key.
     */
    RecordKey getRecordKey();

    /**
     * Get the stat group.
     */
    int getStatGroup();

    /**
     * Get the processing time of the entry.
     */
    Date getProcessTime();

    String getProgramCode();

    /**
     * Get the name of the user who created the entry.
     */
    String getUserName();

    /**
     * Get the related 1xx for the record.
     */
    String getOneXXEntry();

    /**
     * Get the record key for the linked authority record.
     */
    RecordKey getAuthRecordKey();

    /**
     * Get the old value of the field.
     */
    String getOldField();

    /**
     * Get the generated 240 field.
     */
    String getNew240Field();

    /**
     * Get the field.
     */
    String getField();

    /**
     * Get catalog date.
     */
    Date getCatalogDate();

    String getIndexPrev();

    String getIndexNext();

    /**
     * Get the correct Heading.
     */
    String getCorrectHeading();

    /**
     * Get the entry author.
     */
    String getAuthor();

    /**
     * Get the entry title info.
     */
    String getTitle();

    PhraseIndexEntry getPhraseIndexEntry();
}
