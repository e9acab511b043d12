/*
 * Links one bib to one volume record, the bib being parent and the volume child, with the record
 * ids returned as the parent and child hashes. An unset display order makes the bib position
 * MAX_LINKS, and the position in the volume is fixed at 1. Equality and hashCode depend only on
 * the bib and volume objects.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VolumeRecord;

/**
 * Stores the link between a bib and an volume record
 * 
 */
public class BibVolumeLink implements OrderedChildLink<BibRecord, VolumeRecord>
{
    /**
     * Position reported when no volume display order is stored.
     */
    public static final int MAX_LINKS = 10000;

    private int id;

    private BibRecord bib;

    private VolumeRecord volume;

    private Integer volumesDisplayOrder;

    protected BibVolumeLink()
    {
    }

    /**
     * equals, hashCode and the hash getters dereference both records, so neither may be null when
     * they are called.
     */
    BibVolumeLink(BibRecord bib, VolumeRecord volume)
    {
        this.bib = bib;
        this.volume = volume;
    }

    @Override
    public RecordType getParentType()
    {
        return RecordType.BIB;
    }

    @Override
    public RecordType getChildType()
    {
        return RecordType.VOLUME;
    }

    @Override
    public Long getParentHash()
    {
        return bib.getId();
    }

    @Override
    public Long getChildHash()
    {
        return volume.getId();
    }

    public BibRecord getParent()
    {
        return bib;
    }

    public int getPositionInParent()
    {
        // A null display order yields 10000; a stored 5 yields 5.
        return volumesDisplayOrder != null ? volumesDisplayOrder : MAX_LINKS;
    }

    public void setPositionInParent(Integer pos)
    {
        volumesDisplayOrder = pos;
    }

    public VolumeRecord getChild()
    {
        return volume;
    }

    public int getPositionInChild()
    {
        return 1;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj instanceof BibVolumeLink)
        {
            return bib.equals(((BibVolumeLink)obj).bib) &&
                volume.equals(((BibVolumeLink)obj).volume);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same two fields that equals compares, so equal links hash alike; overflow
        // wraps silently.
        return bib.hashCode() + 37 * volume.hashCode();
    }
}
