package com.taltalix;

import com.taltalix.acq.EpriceUnit;
import com.taltalix.connect.money;
import com.taltalix.record.RecordID;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class keeps track of the changes to be applied to an order record.
 * These changes are recorded at the individual fund level.
 */
public class OrderChanges {
	/**
	 * RecordID identifies the order record to which these changes apply
	 */
	RecordID m_RecordID;
	/**
	 * m_Changes indexes the changes by fund.  The format of m_Changes is:
	 * string (fund code) / integer object (number of copies)
	 */
	Hashtable m_Changes;
	/**
	 * a flag keeping track of the order status, if it was changed
	 */
	private boolean m_bStatusChanged;
	/**
	 * a flag keeping track of whether the PO was queued
	 */
	private boolean m_bPQueued;
	/**
	 * Running sum of every Copies value passed to addFundCopies, negatives included. It is never
	 * recomputed from m_Changes.
	 */
	private int m_nTotalCopies;
	/**
	 * If these changes alter the copies assigned to any fund,
	 * the price of the items ordered needs to be set as well.
	 */
	private EpriceUnit m_EPrice;

	/**
	 * The changes are identified by the order record that they apply to
	 */
	public OrderChanges(RecordID recID) {
		m_RecordID = recID;
		m_Changes = new Hashtable();
	}
	/**
	 * The changes are identified by the order record that they apply to,
	 * and some price information.
	 */
	public OrderChanges(RecordID recID, EpriceUnit Eprice) {
		m_RecordID = recID;
		m_Changes = new Hashtable();
		setEPrice(Eprice);
	}
	/**
	 * Returns the record ID that identifies the order record these changes apply to
	 */
	public RecordID getRecordID() {
		return m_RecordID;
	}
	/**
	 * Sets item price information
	 * @param EPrice item price info
	 */
	public void setEPrice(EpriceUnit EPrice) {
		// Stores the clone rather than the caller's object. Null clears the price.
		if (EPrice != null)
			m_EPrice = (EpriceUnit) EPrice.clone();
		else
			m_EPrice = null;
	}
	/**
	 * This setting records the number of copies for the specified fund to be added to the order record.
	 * If this fund is already part of the change, the copy info will be
	 * 		added to the existing number.
	 * Removing the last copies from the fund will cause the change node to go away.
	 * @param sFund 	fund to which the copies apply
	 * @param Copies 	number of copies to add to the existing
	 */
	public void addFundCopies(String sFund, int Copies) {
		// A null fund or zero copies changes nothing, and the total stays as it was.
		if (sFund == null || Copies == 0)
			return;

		//update the total...
		m_nTotalCopies += Copies;
		// get current value for the fund in the hash
		Integer currentCount = (Integer)m_Changes.get(sFund);
		// Merges with any earlier count for the fund. For example, a stored 3 plus Copies of -2
		// stores 1.
		if (currentCount != null) {
			// increase the # of changes by any prev values we have stored
			Copies += currentCount.intValue();
			m_Changes.remove(sFund);
		}
		// A fund whose counts sum to zero is left out, so getFunds never lists it and getCopies
		// returns null for it.
		if (Copies != 0) {
			// store the new count for the fund
			currentCount = new Integer(Copies);
			m_Changes.put(sFund, currentCount);
		}
	}
	/**
	 * Combines change currently recorded with changes specified in
	 * another OrderChanges node with the same RecordID.
	 * @param change changes to be added to this object.
	 */
	public void merge(OrderChanges change) {
		if (change == null) {
			return;
		}
		// A merge can only turn the status and queued flags on, never clear them.
		if (change.statusChanged())
			setStatusChanged(true);
		if (change.queuedPO())
			setQueuedPO(true);
		
		Enumeration Funds = change.getFunds();
		if (Funds == null)
			return;
		//for each fund in the "change" node,
		//add the copies to the total for each fund
		while (Funds.hasMoreElements()) {
			// Every listed fund has a stored count, so getCopies returns non-null here.
			String sFund = (String) Funds.nextElement();
			//this will recalc the total copies too
			addFundCopies(sFund, change.getCopies(sFund).intValue());
		}
		// merge price info
		if (change.m_EPrice != null)
		{
			// The incoming price replaces ours whenever it is set. The other object's instance is
			// assigned directly, not cloned.
			if (m_EPrice == null || !m_EPrice.equals(change.m_EPrice))
				m_EPrice = change.m_EPrice;
		}
	}

	/**
	 * Returns the funds that have changes recorded.
	 * @return enumeration of keys (fund strings)
	 */
	public Enumeration getFunds() {
		return m_Changes.keys();
	}
	/**
	 * Returns the number of copies we are adding to change for the specified fund.
	 * @param sFund string id for the fund
	 * @return number of copies to be added to the fund's existing copies, or null if none are recorded
	 */
	public Integer getCopies(String sFund) {
		return (Integer) m_Changes.get(sFund);
	}

	/**
	 * Price for one fund is the unit price times that fund's copies, so 4 copies gives four times
	 * the unit price. Returns null when the fund has no count. A price must be set if the fund has
	 * copies.
	 */
	public EpriceUnit getValue(String sFund) {
		Integer copies = (Integer)m_Changes.get(sFund);
		if (copies == null || copies.intValue() == 0)
			return null;
		// Multiplies a clone rather than m_EPrice itself.
		EpriceUnit eprice = (EpriceUnit)m_EPrice.clone();
		eprice.multiply(copies);
		return eprice;
	}

	/**
	 * Sets the status changed flag, indicating that order record has been changed.
	 */
	public void setStatusChanged(boolean bValue) {
		m_bStatusChanged = bValue;
	}
	/**
	 * Returns the status changed flag, that indicates that the order record has been
	 * changed.
	 * @return true if the order record has been changed
	 */
	public boolean statusChanged() {
		return m_bStatusChanged;
	}
	/**
	 * Sets the PO queued flag, indicating that the bib title has been queued.
	 */
	public void setQueuedPO(boolean bValue) {
		m_bPQueued = bValue;
	}
	/**
	 * Returns the PO queued flag, that indicates that the bib title has been
	 * PO queued.
	 * @return true if the bib title has been PO queued
	 */
	public boolean queuedPO() {
		return m_bPQueued;
	}

	/**
	 * Returns the total number of copies involved in this changes record
	 */
	public int getTotalCopies() {
		return m_nTotalCopies;
	}
	/**
	 * Returns the total price (price per item * total copies)
	 */
	public EpriceUnit getTotalPrice() {
		EpriceUnit total;
		// With no price or a zero total, this returns an empty EpriceUnit rather than null.
		if (m_EPrice == null || m_nTotalCopies == 0) {
			total = new EpriceUnit();
		}
		else
		{
			total = (EpriceUnit)m_EPrice.clone();
			total.multiply(m_nTotalCopies);
		}
		return total;
	}
	/**
	 * Returns the total price in string format (price per item * total copies)
	 */
	public String getTotalStr() {
		money eprice;
		// Same rule as getTotalPrice, but formats a money value.
		if (m_nTotalCopies == 0 || m_EPrice == null) {
			eprice = new money();
		}
		else
		{
			eprice = m_EPrice.getEPrice();
			eprice.multiply(m_nTotalCopies);
		}
		
		return eprice.toString();
	}
};
