/*
 * Represents one link from a volume record (the parent) to an item record (the child), with an
 * optional display order that places the item within the volume. Equality and hashing use only the
 * volume and item references, so two links with different ids or positions count as the same link.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;

public class VolumeItemKeyLink implements OrderedChildKeyLink {
    public static final int MAX_LINKS = 10000;
    private long id;
    private Long volume;
    private Long item;
    private Integer itemsDisplayOrder;

    protected VolumeItemKeyLink() {
    }

    public RecordType getParentType() {
        return RecordType.VOLUME;
    }

    public RecordType getChildType() {
        return RecordType.ITEM;
    }

    public Long getParentHash() {
        return volume;
    }

    public int getPositionInParent() {
        // A link with no display order reports MAX_LINKS, so it sorts after links holding a stored
        // position below 10000.
        return itemsDisplayOrder != null ? itemsDisplayOrder : MAX_LINKS;
    }

    public void setPositionInParent(Integer pos) {
        itemsDisplayOrder = pos;
    }

    public Long getChildHash() {
        return item;
    }

    public int getPositionInChild() {
        return 1;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof VolumeItemKeyLink) {
            // Both volume and item must be set; a null in either throws NullPointerException here
            // and in hashCode.
            return volume.equals(((VolumeItemKeyLink) obj).volume) && item.equals(((VolumeItemKeyLink) obj).item);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return volume.hashCode() + 37 * item.hashCode();
    }
}
