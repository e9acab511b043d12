package com.taltalix.record2;

import java.util.Date;

/**
 * Each instance corresponds to a row in the checkout table.
 */
public interface Checkout extends PatronItemLink {
	/**
	 * Read-only view of a checkout row; counts, codes and dates are boxed types.
	 */
	public Date getDueDate();
	public PatronRecord getPatron();
	public ItemRecord getItem();
	public Date getCheckoutGmt();
	public Integer	getRenewalCount();
	public Integer	getOverdueCount();
	public Date	getOverdueGmt();
	public Date	getRecallGmt();
	public Integer	getLoanruleCodeNum();
	public Short	getPtype();
	@Override
	public VirtualPatronInfo	getVirtualPatronInfo();
}
