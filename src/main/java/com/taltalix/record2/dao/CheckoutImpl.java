/*
 * Models a checkout as a record link whose parent is the patron and whose child is the item, and
 * carries the loan fields: due, checkout, overdue and recall dates, counts, loan rule and patron
 * type. The public constructor stores patron and item and then calls update, which copies each
 * loan field from the item's record properties only when the item contains that property. The
 * patron type lives in a VirtualPatronInfoImpl and is filled from virtual-patron data or from a
 * real patron. The position in the patron's list comes from itemsDisplayOrder, with a fixed
 * fallback when it is unset.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Checkout;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.OrderedChildLink;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;

import java.util.Date;

public class CheckoutImpl extends RecordLinkImpl<PatronRecord, ItemRecord> implements OrderedChildLink<PatronRecord, ItemRecord>, Checkout
{
    /**
     * Returned by getPositionInParent whenever itemsDisplayOrder is null.
     */
    private static final int MAX_LINKS_NUM = 10000;
    private Long id;

    private Integer itemsDisplayOrder;
    private Date dueDate;
    private Date checkoutDate;
    private int renewalCount;
    private int overdueCount;
    private Date overdueGmt;
    private Date recallDate;
    private int loanruleCodeNum;
    /**
     * Although created here, getVirtualPatronInfo also recreates it if the field is ever null, so
     * callers always get an instance.
     */
    private VirtualPatronInfoImpl vpInfo = new VirtualPatronInfoImpl();

    protected CheckoutImpl() {
    }
    public CheckoutImpl(PatronRecord patron, ItemRecordImpl item)
    {
        setPatron(patron);
        setItem(item);
        // With a null position, itemsDisplayOrder stays unset and getPositionInParent reports
        // 10000.
        update(patron, item, null);
    }

    public boolean equals(Object obj)
    {
        if (this==obj) return true;
        if (obj instanceof CheckoutImpl)
        {
            CheckoutImpl in = (CheckoutImpl)obj;

            // Equality needs the same patron, the same item and the same due date; two null due
            // dates count as equal.
            return  getPatron().equals(in.getPatron()) &&
                    getItem().equals(in.getItem()) &&
                    (  (dueDate==null && in.dueDate==null) || (dueDate!=null && dueDate.equals(in.dueDate))     );
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        // Omits dueDate, which still keeps equal checkouts hashing alike, because they must share
        // patron and item.
        return getPatron().hashCode() + 37*getItem().hashCode();
    }

    public PatronRecord getPatron()
    {
        return getParent();
    }

    public ItemRecord getItem()
    {
        return getChild();
    }

    private void setPatron(PatronRecord p)
    {
        setParent(p);
    }

    private void setItem(ItemRecord i)
    {
        setChild(i);
    }

    public PatronRecord getParent()
    {
        return super.getParent();
    }

    public int getPositionInParent()
    {
        // Example: a null display order gives 10000, and a stored 3 gives 3.
        return itemsDisplayOrder != null ? itemsDisplayOrder : MAX_LINKS_NUM;
    }

    public void setPositionInParent(Integer pos)
    {
        itemsDisplayOrder = pos;
    }

    public Integer getItemsDisplayOrder()
    {
        return itemsDisplayOrder;
    }

    public ItemRecord getChild()
    {
        return super.getChild();
    }

    public int getPositionInChild()
    {
        // An item belongs to only one checkout link, so its side of the link is fixed at position
        // 1.
        return 1;
    }

    public Date getCheckoutGmt()
    {
        return checkoutDate;
    }

    public void setCheckoutGmt(Date d)
    {
        checkoutDate = d;
    }

    public Date getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(Date d)
    {
        dueDate = cleanDate(d);
    }

    public Integer getRenewalCount()
    {
        return renewalCount;
    }

    public void setRenewalCount(Integer count)
    {
        // The field is a primitive int, so a null count is stored and later reported as 0; the
        // same holds for overdueCount and loanruleCodeNum.
        renewalCount = count==null ? 0 : count;
    }

    public Integer getOverdueCount()
    {
        return overdueCount;
    }

    public void setOverdueCount(Integer count)
    {
        overdueCount = count==null ? 0 : count;
    }

    public Date getOverdueGmt()
    {
        return overdueGmt;
    }

    public void setOverdueGmt(Date d)
    {
        overdueGmt = cleanDate(d);
    }

    public Date getRecallGmt()
    {
        return recallDate;
    }

    public void setRecallGmt(Date d)
    {
        recallDate = cleanDate(d);
    }

    public Integer getLoanruleCodeNum()
    {
        return loanruleCodeNum;
    }

    public void setLoanruleCodeNum(Integer n)
    {
        loanruleCodeNum = n==null ? 0 : n;
    }

    public Short getPtype()
    {
        return getVirtualPatronInfo().getPtype();
    }

    public void setPtype(Short ptype)    { getVirtualPatronInfo().setPtype(ptype); }

    public VirtualPatronInfoImpl getVirtualPatronInfo()
    {
        if (vpInfo == null)
        {
            // lazily create the info when it is missing
            vpInfo = new VirtualPatronInfoImpl();
        }
        return vpInfo;
    }

    private Date cleanDate(Date d)
    {
        // Plain Date instances are kept as they are. Subclasses such as java.sql.Timestamp are
        // replaced by a plain Date with the same millisecond value, so equals compares plain
        // Dates.
        return d==null ? null : d.getClass()==Date.class ? d : new Date(d.getTime());
    }

    void update(PatronRecord patron, ItemRecordImpl item, Integer position)
    {
        //update all properties...
        dueDate = getPropIfContains(item, RecordPropertyId.I_DUEDATE, this.dueDate, null);
        // Each field passes its current value as the fallback, so properties missing from the item
        // leave it unchanged, and a present but null loan rule becomes 0.
        loanruleCodeNum = getPropIfContains(item, RecordPropertyId.I_LOANRULE, this.loanruleCodeNum, 0);

        //only overwrite checkoutDate when the property has a value
        Date checkoutDateFromProperty = getPropIfContains(item, RecordPropertyId.I_CHECKOUT_DATE, this.checkoutDate, null);
        // Unlike dueDate, a present but null checkout date does not clear the field:
        // getPropIfContains returns null and the existing value is kept.
        this.checkoutDate = checkoutDateFromProperty == null ? this.checkoutDate : checkoutDateFromProperty;
				
        renewalCount = getPropIfContains(item, RecordPropertyId.I_NUM_RENEWAL, this.renewalCount, 0);
        overdueCount = getPropIfContains(item, RecordPropertyId.I_OVERDUE_NUM, this.overdueCount, 0);
        overdueGmt = getPropIfContains(item, RecordPropertyId.I_OVERDUE_DATE, this.overdueGmt, null);
        recallDate = getPropIfContains(item, RecordPropertyId.I_RECALL_DATE, this.recallDate, null);
        // Runs before updatePtypeRealPatron. That check reads the ptype held in the virtual info,
        // which this step may have just filled.
        updateVirtualInfo(patron);
        updatePtypeRealPatron(patron);
        if (position != null) {
            this.setPositionInParent(position);
        }
    }


    private void updatePtypeRealPatron(PatronRecord patron)
    {
        if (patron != null && this.isRealPatron(patron))
        {
            Short curPtype = this.getPtype();
            // Both null and 0 count as unset. A non-zero ptype is never replaced by the real
            // patron's value.
            if (curPtype == null || curPtype == 0)
            {
                this.setPtype(patron.getPtype());
            }
        }
    }

    private boolean isRealPatron(PatronRecord patron)
    {
        Long dbId = patron.getId();
        // Without a database id (null or 0), the record id's virtual flag decides. Otherwise the
        // id is tested as a hash with RecordKey.isVirtualHash.
        if (dbId == null || dbId == 0)
        {
            return patron.getRecordId().isVirtual() == false;
        }
        return RecordKey.isVirtualHash(dbId) == false;
    }


    void updateVirtualInfo(PatronRecord patron)
    {
        if (VirtualPatronInfoHolder.isMatchingItem(patron, this.getChild()))
        {
            // Copies only when the holder reports that this patron matches this link's item.
            VirtualPatronInfoHolder.copyVirtualPatronInfo(patron, getVirtualPatronInfo());
        }
    }

    /**
     * Copies loan fields, ptype and the child position. Patron, item, id and itemsDisplayOrder are
     * left unchanged.
     */
    void copy(CheckoutImpl impl)
    {
        this.dueDate = impl.dueDate;
        this.loanruleCodeNum = impl.loanruleCodeNum;
        this.checkoutDate = impl.checkoutDate;
        this.renewalCount = impl.renewalCount;
        this.overdueCount = impl.overdueCount;
        this.overdueGmt = impl.overdueGmt;
        this.recallDate = impl.recallDate;
        this.setPtype(impl.getPtype());

        this.childsPosition = impl.childsPosition;
    }


    /**
     * If propId is in the record, always use the value that's in the
     * record (nullDeflt when it is null) rather than the existing value.
     * To update a field to null it must exist in the record with a null
     * value; if it doesn't exist, the existing value is kept.
     */
    private <E> E getPropIfContains(RecordImpl rec, RecordPropertyId propId, E existing, E nullDeflt)
    {
        if (rec.containsRecordProperty(propId))
        {
            // A property that is present but null yields nullDeflt, for example 0 for the count
            // fields.
            return rec.getRecordProperty(propId, nullDeflt);
        }
        else
        {
            return existing;
        }
    }

    public Long getId()
    {
        return id;
    }

    public String getLinkType()
    {
        // A fixed type tag for this link kind.
        return "checkout";
    }
}
