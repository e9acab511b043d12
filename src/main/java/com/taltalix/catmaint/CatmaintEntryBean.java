/*
 * Holds one catmaint entry as a mutable value object implementing CatmaintEntry. The constructor
 * sets the eight core fields: condition, index tag, index entry, record key, stat group, process
 * time, program code and user name. Those fields have no setters, so they stay fixed after
 * construction. The descriptive fields start as null and are filled afterwards through the
 * setters. Every getter returns the stored reference directly, and nothing is copied or validated.
 */
package com.taltalix.catmaint;

import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class CatmaintEntryBean implements CatmaintEntry {
    /**
     * No constructor or setter in this class assigns id, locked or viewed, so on beans built here
     * they keep their defaults: getId returns null and isLocked and isViewed return false.
     */
    private Long id;
    /**
     * Numeric code matching CatmaintCondition.getId. For example,
     * CatmaintCondition.getCondition(3) maps it back to DUPLICATE, and an unknown code such as 99
     * maps to NO_MATCH.
     */
    private int conditionCode;
    private boolean locked;
    private boolean viewed;
    private String indexTag;
    private String indexEntry;
    private RecordKey recordKey;
    private int statGroup;
    /**
     * Dates are kept as the caller's own object and handed back unchanged by the getters, so
     * changing a Date after passing it in or getting it out also changes this bean.
     */
    private Date processTime;
    private String programCode;
    private String userName;
    private String oneXXEntry;
    private RecordKey authRecordKey;
    private String oldField;
    private String new240Field;
    private String field;
    private Date catalogDate;
    private String indexPrev;
    private String indexNext;
    private String correctHeading;
    private String author;
    private String title;
    private PhraseIndexEntry phraseIndexEntry;

    /**
     * Takes every argument as given with no checks, so null strings, keys or dates are stored, and
     * a conditionCode that is not a CatmaintCondition id is kept as is.
     */
    public CatmaintEntryBean(final int conditionCode, final String indexTag, final String indexEntry, final RecordKey recordKey, final int statGroup, final Date processTime, final String programCode, final String userName) {
        this.conditionCode = conditionCode;
        this.indexTag = indexTag;
        this.indexEntry = indexEntry;
        this.recordKey = recordKey;
        this.statGroup = statGroup;
        this.processTime = processTime;
        this.programCode = programCode;
        this.userName = userName;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public int getConditionCode() {
        return conditionCode;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean isViewed() {
        return viewed;
    }

    @Override
    public String getIndexTag() {
        return indexTag;
    }

    @Override
    public String getIndexEntry() {
        return indexEntry;
    }

    @Override
    public RecordKey getRecordKey() {
        return recordKey;
    }

    @Override
    public int getStatGroup() {
        return statGroup;
    }

    @Override
    public Date getProcessTime() {
        return processTime;
    }

    @Override
    public String getProgramCode() {
        return programCode;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getOneXXEntry() {
        return oneXXEntry;
    }

    @Override
    public RecordKey getAuthRecordKey() {
        return authRecordKey;
    }

    @Override
    public String getOldField() {
        return oldField;
    }

    @Override
    public String getNew240Field() {
        return new240Field;
    }

    @Override
    public String getField() {
        return field;
    }

    @Override
    public Date getCatalogDate() {
        return catalogDate;
    }

    @Override
    public String getIndexPrev() {
        return indexPrev;
    }

    @Override
    public String getIndexNext() {
        return indexNext;
    }

    @Override
    public String getCorrectHeading() {
        return correctHeading;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(final Object obj) {
        if(this==obj) return true;
        if(obj instanceof CatmaintEntryBean) {
            return false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Set the related 1xx entry.
     */
    public void setOneXXEntry(final String oneXXEntry) {
        // Like every setter here, this replaces the reference directly and returns void, so
        // optional fields are filled one statement at a time after construction.
        this.oneXXEntry = oneXXEntry;
    }

    /**
     * Set the authority record key.
     */
    public void setAuthRecordKey(final RecordKey recordKey) {
        // Sets only authRecordKey, despite the parameter name; the entry's own recordKey comes
        // from the constructor and cannot be changed afterwards.
        this.authRecordKey = recordKey;
    }

    /**
     * Set the old field.
     */
    public void setOldField(final String oldField) {
        this.oldField = oldField;
    }

    /**
     * Set the generated 240 field.
     */
    public void setNew240Field(final String new240Field) {
        this.new240Field = new240Field;
    }

    /**
     * Set the field.
     */
    public void setField(final String field) {
        this.field = field;
    }

    /**
     * Set the catalog date.
     */
    public void setCatalogDate(final Date catalogDate) {
        this.catalogDate = catalogDate;
    }

    /**
     * Set the previous index value.
     */
    public void setIndexPrev(final String indexPrev) {
        this.indexPrev = indexPrev;
    }

    /**
     * Set the next index value.
     */
    public void setIndexNext(final String indexNext) {
        this.indexNext = indexNext;
    }

    /**
     * Set the entry correct heading field.
     */
    public void setCorrectHeading(final String correctHeading) {
        this.correctHeading = correctHeading;
    }

    /**
     * Set the author field.
     */
    public void setAuthor(final String author) {
        this.author = author;
    }

    /**
     * Set the entry title info.
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Joins the condition code and index entry with a colon. For example, condition 3 with
        // entry "Smith, John" gives "3:Smith, John", and a null index entry prints as "3:null".
        return conditionCode+":"+indexEntry;
    }

    @Override
    public PhraseIndexEntry getPhraseIndexEntry() {
        return phraseIndexEntry;
    }

    /**
     * Stores the reference as given and accepts null; getPhraseIndexEntry returns null until this
     * is called.
     */
    public void setPhraseIndexEntry(final PhraseIndexEntry entry) {
        this.phraseIndexEntry = entry;
    }
}
