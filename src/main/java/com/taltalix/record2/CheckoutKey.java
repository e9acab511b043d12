/*
 * Key form of a checkout, referencing patron and item by hash, with due, checkout, overdue and
 * recall times, counts, loan rule code and patron type.
 */
package com.taltalix.record2;

import java.util.Date;

public interface CheckoutKey extends PatronItemLinkKey {
  public Date	getDueDate();
  public Long	getPatronHash();
  public Long	getItemHash();
  public Date	getCheckoutGmt();
  public Integer	getRenewalCount();
  public Integer	getOverdueCount();
  public Date	getOverdueGmt();
  public Date	getRecallGmt();
  public Integer	getLoanruleCodeNum();
  public Short	getPtype();
  @Override
  public VirtualPatronInfo	getVirtualPatronInfo();
}
