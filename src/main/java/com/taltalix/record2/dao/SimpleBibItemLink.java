package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.RecordType;

/**
 * This class represents a simplified link between a bib and an item, used to
 * describe which items are linked to a bib.
 *
 */
public class SimpleBibItemLink {
    // ------------------ Fields ---------------------------

    public static final int MAX_LINKS = 10000;

    private int id;
    private BibRecord bib;
    private Integer bibsDisplayOrder;
    private SimpleItemRecordImpl item;
    private Integer itemsDisplayOrder;

    // ------------------ Constructors ---------------------------

    protected SimpleBibItemLink() {
    }

    SimpleBibItemLink(BibRecord bib, SimpleItemRecordImpl item) {
        this.bib = bib;
        this.item = item;
    }

    // ------------------ Public Instance Methods ---------------------------

    public SimpleItemRecordImpl getItem() {
        return item;
    }

    public void setItem(SimpleItemRecordImpl item) {
        this.item = item;
    }

    public BibRecord getBib() {
        return bib;
    }

    public void setBib(BibRecord bib) {
        this.bib = bib;
    }

    public RecordType getParentType() {
        return RecordType.BIB;
    }

    public RecordType getChildType() {
        return RecordType.ITEM;
    }

    /**
     * Returns the linked records' ids, not a computed hash.
     */
    public Long getParentHash() {
        return bib.getId();
    }

    public Long getChildHash() {
        return item.getId();
    }

    public BibRecord getParent() {
        return bib;
    }

    /**
     * A missing order yields MAX_LINKS (10000), placing unordered links after any ordered position
     * below that.
     */
    public int getPositionInParent() {
        // default to very large number, less prefered
        return (itemsDisplayOrder != null ? itemsDisplayOrder : MAX_LINKS);
    }

    public void setPositionInParent(Integer pos) {
        itemsDisplayOrder = pos;
    }

    public SimpleItemRecordImpl getChild() {
        return item;
    }

    public int getPositionInChild() {
        // default to very large number, less prefered
        return (bibsDisplayOrder != null ? bibsDisplayOrder : MAX_LINKS);
    }

    /**
     * Package-private and takes a primitive, so only same-package code sets the bib order and
     * cannot clear it. The item order setter accepts null.
     */
    void setPositionInChild(int pos) {
        bibsDisplayOrder = pos;
    }

    /**
     * @return true if the specified obj is equal to this one. This returns true if the specified object
     * is a SimpleBibItemLink that has the same bib and item values.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof SimpleBibItemLink) {
            // Equal when both bib and item are equal, so a link with a null bib throws here.
            return bib.equals(((SimpleBibItemLink) obj).bib) && item.equals(((SimpleBibItemLink) obj).item);
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, e.g. bib hash 5 and item hash 2 give 5 + 37 *
        // 2 = 79.
        return bib.hashCode() + 37 * item.hashCode();
    }

}
