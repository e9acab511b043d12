/*
 * Holds one checkout as a patron-to-item link with checkout, due, overdue and recall dates, two
 * counters, a loan rule code, and a VirtualPatronInfoImpl holder that carries the ptype. The
 * Integer setters turn null into 0. The due, overdue and recall setters pass through cleanDate, so
 * those getters return plain Date objects. equals also weighs the due date, while hashCode and
 * sameAs use only the patron and item hashes.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.CheckoutKey;
import com.taltalix.record2.OrderedChildKeyLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.VirtualPatronInfoImpl;

import java.util.Date;

public class CheckoutKeyImpl implements OrderedChildKeyLink, CheckoutKey {

  /**
   * Position reported when itemsDisplayOrder is null.
   */
  private static final int MAX_LINKS_NUM = 10000;

  private Long id;

  private Long patron;
  
  private Long item;

  private Integer itemsDisplayOrder;

  private Date dueDate;

  private Date checkoutDate;

  /**
   * Primitive fields such as this one store 0 when their setter receives null. The getters box
   * them back, so they never return null.
   */
  private int renewalCount;

  private int overdueCount;

  private Date overdueGmt;

  private Date recallDate;

  private int loanruleCodeNum;

  /**
   * Created in the constructor and again on demand in getVirtualPatronInfo, so the ptype accessors
   * always find a holder.
   */
  private VirtualPatronInfoImpl vpInfo;

  protected CheckoutKeyImpl() {
    vpInfo = new VirtualPatronInfoImpl();
  }

  @Override
  public RecordType getParentType() {
    return RecordType.PATRON;
  }

  @Override
  public RecordType getChildType() {
    return RecordType.ITEM;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj instanceof CheckoutKeyImpl) {
      CheckoutKeyImpl in = (CheckoutKeyImpl) obj;
      // Links with the same patron and item are equal only when both due dates are null or the
      // dates are equal. hashCode ignores the due date, which is still consistent because equal
      // links share a patron and item.
      return patron.equals(in.patron)
          && item.equals(in.item)
          && ((dueDate == null && in.dueDate == null) || (dueDate != null && dueDate.equals(in.dueDate)));
    }
    return false;
  }
  
  /**
   * Looser match than equals that ignores the due date. Two keys with the same patron and item but
   * different due dates are sameAs each other yet not equal.
   */
  public boolean sameAs(Object obj) {
    if (this == obj) return true;
    if (obj instanceof CheckoutKeyImpl) {
      CheckoutKeyImpl in = (CheckoutKeyImpl) obj;
      return patron.equals(in.patron)
          && item.equals(in.item);
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    return patron.hashCode() + 37 * item.hashCode();
  }

  @Override
  public Long getParentHash() {
    return patron;
  }
  
  @Override
  public Long getPatronHash() {
    return patron;
  }

  @Override
  public int getPositionInParent() {
    return itemsDisplayOrder != null ? itemsDisplayOrder : MAX_LINKS_NUM;
  }

  @Override
  public void setPositionInParent(Integer n) {
    this.itemsDisplayOrder = n;
  }

  @Override
  public Long getChildHash() {
    return item;
  }
  
  @Override
  public Long getItemHash() {
    return item;
  }

  @Override
  public int getPositionInChild() {
    // No order is kept on the item side for a checkout, so the child-side position is always 1.
    return 1;
  }

  @Override
  public Date getCheckoutGmt() {
    return this.checkoutDate;
  }

  public void setCheckoutGmt(Date d) {
    this.checkoutDate = d;
  }

  @Override
  public Date getDueDate() {
    return this.dueDate;
  }
  
  public void setDueDate(Date d) {
    // Stores a plain Date copy when given a subclass. Note that setCheckoutGmt stores its argument
    // as is.
    this.dueDate = cleanDate(d);
  }

  @Override
  public Integer getRenewalCount() {
    return this.renewalCount;
  }

  public void setRenewalCount(Integer count) {
    // A null count becomes 0. For example, setRenewalCount(null) followed by getRenewalCount()
    // returns 0.
    this.renewalCount = count == null ? 0 : count;
  }

  @Override
  public Integer getOverdueCount() {
    return this.overdueCount;
  }

  public void setOverdueCount(Integer count) {
    this.overdueCount = count == null ? 0 : count;
  }

  @Override
  public Date getOverdueGmt() {
    return this.overdueGmt;
  }

  public void setOverdueGmt(Date d) {
    this.overdueGmt = cleanDate(d);
  }
  
  @Override
  public Date getRecallGmt() {
    return this.recallDate;
  }
  
  public void setRecallGmt(Date d) {
    this.recallDate = cleanDate(d);
  }

  @Override
  public Integer getLoanruleCodeNum() {
    return this.loanruleCodeNum;
  }

  public void setLoanruleCodeNum(Integer n) {
    this.loanruleCodeNum = n == null ? 0 : n;
  }
  
  @Override
  public Short getPtype() {
    return getVirtualPatronInfo().getPtype();
  }
  
  public void setPtype(Short n) {
    getVirtualPatronInfo().setPtype(n);
  }
  
  @Override
  public VirtualPatronInfoImpl getVirtualPatronInfo() {
    // Re-creates the holder when the field is null, so getPtype and setPtype never dereference
    // null.
    if (this.vpInfo == null) {
      this.vpInfo = new VirtualPatronInfoImpl();
    }
    return vpInfo;
  }
  
  /**
   * Returns an object of exactly class Date. A subclass instance such as java.sql.Timestamp is
   * copied through getTime, so only its milliseconds are kept. A plain Date is returned unchanged,
   * not copied, so the caller and this object then share it.
   */
  private Date cleanDate(Date d) {
    if (d == null) {
      return null;
    } else if (d.getClass() == Date.class) {
      return d;
    } else {
      return new Date(d.getTime());
    }
  }

	@Override
	public String getLinkType() {
		return "checkout";
	}

	@Override
	public Long getId() {
		return this.id;
	}

	@SuppressWarnings("unused")
	private void setId(Long n) {
		this.id = n;
	}

}
