/*
 * Links one volume record to one item record as an ordered parent-child pair. Parent and child
 * hashes are the records' ids, and the child's position within the volume comes from an optional
 * display order. Equality and hashing use only the two linked records, so the order value does not
 * affect identity.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VolumeRecord;

public class VolumeItemLink implements OrderedChildLink<VolumeRecord, ItemRecord> {
    public static final int MAX_LINKS = 10_000;

    private int id;
    private VolumeRecord volume;
    private ItemRecord item;
    private Integer itemsDisplayOrder;
    
    protected VolumeItemLink() {
    }
    
    VolumeItemLink(VolumeRecord volume, ItemRecord item) {
        this.volume = volume;
        this.item = item;
    }
    
    @Override
    public RecordType getParentType() {
        return RecordType.VOLUME;
    }
    
    @Override
    public RecordType getChildType() {
        return RecordType.ITEM;
    }
    
    @Override
    public Long getParentHash() {
        return volume.getId();
    }
    
    @Override
    public Long getChildHash() {
        return item.getId();
    }
    
    @Override
    public VolumeRecord getParent() {
        return volume;
    }
    
    @Override
    public int getPositionInParent() {
        // Falls back to MAX_LINKS when no display order is set, e.g. null gives 10000 while 3
        // gives 3.
        return (itemsDisplayOrder != null) ? itemsDisplayOrder : MAX_LINKS;
    }
    
    @Override
    public void setPositionInParent(Integer pos) {
        itemsDisplayOrder = pos;
    }
    
    @Override
    public ItemRecord getChild() {
        return item;
    }
    
    /**
     * Fixed at 1 for every link.
     */
    @Override
    public int getPositionInChild() {
        return 1;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof VolumeItemLink) {
            return volume.equals(((VolumeItemLink) obj).volume) && 
                    item.equals(((VolumeItemLink) obj).item);
        }

        return false;
    }
    
    @Override
    public int hashCode() {
        return volume.hashCode() + 37 * item.hashCode();
    }
}
