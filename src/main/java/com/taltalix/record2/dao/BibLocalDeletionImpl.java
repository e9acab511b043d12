/*
 * Holds one local deletion entry of a bib record: its date, site code, display order, raw comment
 * and an ownership-level flag. The public constructor binds the entry to its bib, and
 * BibRecordImpl.setBibLocalDeletions rebinds each entry it takes through the protected setParent.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibLocalDeletion;
import com.taltalix.record2.BibRecord;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class BibLocalDeletionImpl implements BibLocalDeletion {
    private Long id;

    private BibRecord parent;

    private Date deletionDate;

    private String siteCode;

    private int displayOrder;

    /**
     * Null means the flag was never stored, which the getter reads as true.
     */
    private Boolean hasOwnershipLevel;

    private String rawComment;

    /**
     * Leaves the parent and every field unset.
     */
    protected BibLocalDeletionImpl() {
    }

    public BibLocalDeletionImpl(BibRecord parent) {
        this.parent = parent;
    }

    public Long getId() {
        return id;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    private void setId(Long id) {
        this.id = id;
    }

    public Date getDeletionDate() {
        return deletionDate;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setDeletionDate(Date deletionDate) {
        // Stores a new Date built from getTime(), so later changes to the caller's Date object do
        // not reach this entry; null stays null.
        this.deletionDate = deletionDate == null ? null : new Date(deletionDate.getTime());
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Any int is accepted, with no range check.
     */
    public void setDisplayOrder(int pos) {
        displayOrder = pos;
    }

    public String getRawComment() {
        return rawComment;
    }

    public void setRawComment(String rawComment) {
        this.rawComment = rawComment;
    }

    protected void setParent(BibRecord parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        // Prints only the date, site code and raw comment, prefixed with the short class name; id,
        // parent, display order and ownership flag are left out.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append(deletionDate)
                .append(siteCode)
                .append(rawComment)
                .toString();
    }

    /**
     * A missing (unstored) ownership level is treated as present.
     */
    public boolean getHasOwnershipLevel() {
        return hasOwnershipLevel == null ? true : hasOwnershipLevel;
    }

    public void setHasOwnershipLevel(boolean has) {
        // Takes a primitive, so once this is called the field can no longer return to null.
        this.hasOwnershipLevel = has;
    }
}
