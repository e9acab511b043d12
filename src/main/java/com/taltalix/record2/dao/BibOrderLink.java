/*
 * Links one bib to one order record, with the bib as parent and the order as child; the hash
 * getters return the two records' ids. The position in the bib comes from a nullable display
 * order, while the position in the order is fixed at 1. Equality and hashCode use only the bib and
 * order objects, not the id or position.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.BibRecord;
import com.taltalix.record2.OrderRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.RecordType;

/**
 * Stores the link between a bib and an order record
 * 
 */
public class BibOrderLink implements OrderedChildLink<BibRecord, OrderRecord>
{
    /**
     * Position reported for a link whose display order was never stored.
     */
    public static final int MAX_LINKS = 10000;

    private int id;

    private BibRecord bib;

    private OrderRecord order;

    private Integer ordersDisplayOrder;

    protected BibOrderLink()
    {
    }

    /**
     * Both records must be non-null before equals, hashCode or the hash getters are used, since
     * all of them dereference them.
     */
    BibOrderLink(BibRecord bib, OrderRecord order)
    {
        this.bib = bib;
        this.order = order;
    }

    @Override
    public RecordType getParentType()
    {
        return RecordType.BIB;
    }

    @Override
    public RecordType getChildType()
    {
        return RecordType.ORDER;
    }

    @Override
    public Long getParentHash()
    {
        return bib.getId();
    }

    @Override
    public Long getChildHash()
    {
        return order.getId();
    }

    public BibRecord getParent()
    {
        return bib;
    }

    public int getPositionInParent()
    {
        // For example, a null display order gives 10000 and a stored 3 gives 3.
        return ordersDisplayOrder != null ? ordersDisplayOrder : MAX_LINKS;
    }

    public void setPositionInParent(Integer pos)
    {
        ordersDisplayOrder = pos;
    }

    public OrderRecord getChild()
    {
        return order;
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

        if (obj instanceof BibOrderLink)
        {
            return bib.equals(((BibOrderLink)obj).bib) &&
                order.equals(((BibOrderLink)obj).order);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Bib hash plus 37 times order hash, built from the same two fields equals compares, so
        // equal links share a hash; int overflow just wraps.
        return bib.hashCode() + 37 * order.hashCode();
    }
}
