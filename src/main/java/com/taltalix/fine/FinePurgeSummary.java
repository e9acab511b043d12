package com.taltalix.fine;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Summary statistics about the purging of some number of fines
 */
public class FinePurgeSummary
{
	/** How many records were updated? */
	private long numRecordsUpdated;
	
	/** What are the total amount of fine removed? */
	private BigDecimal totalFineRemoved;
	
	/** How many fines were removed? */
	private long numFinePurged;
	
	/**
	 * Null until set; add and isNonZero ignore it.
	 */
	private Timestamp maxAssessedTimestamp;
	
	private int processed;
	
	private int batches_remaining;
	
	/**
	 * A zero total rather than null lets addFine and add call BigDecimal.add straight away.
	 * processed and batches_remaining start at 0.
	 */
	public FinePurgeSummary()
	{
		super();
		this.numRecordsUpdated = 0;
		this.totalFineRemoved = new BigDecimal(0);
		this.numFinePurged = 0;
		this.maxAssessedTimestamp = null;
		this.setProcessed(0);
		this.setBatches_remaining(0);
	}

	/**
	 * @param numRecordsUpdated
	 * @param totalFineRemoved
	 * @param numFinePurged
	 */
	public FinePurgeSummary(long numRecordsUpdated, BigDecimal totalFineRemoved,
			long numFinePurged)
	{
		// totalFineRemoved is kept as given; if it is null, addFine, add and isNonZero throw
		// NullPointerException.
		super();
		this.numRecordsUpdated = numRecordsUpdated;
		this.totalFineRemoved = totalFineRemoved;
		this.numFinePurged = numFinePurged;
		this.maxAssessedTimestamp = null;
	}

    @Override
    public String toString()
    {
        return "FinePurgeSummary [numRecordsUpdated=" + numRecordsUpdated
                + ", totalFineRemoved=" + totalFineRemoved + ", numFinePurged="
                + numFinePurged
                + ", maxAssessedTimestamp="
                + maxAssessedTimestamp
                + "]";
    }

    /**
     * Add given amount to the "total fine removed" and update the number of fines purged.
     * @param amount
     */
    public void addFine(BigDecimal amount)
	{
		// BigDecimal is immutable, so the sum is reassigned. Every call counts one fine whatever
		// its amount: adding 2.50 then 0 gives a total of 2.50 and a count of 2.
		this.totalFineRemoved = this.totalFineRemoved.add(amount);
		this.numFinePurged++;
	}

	public void incrementRecordUpdated()
	{
		this.numRecordsUpdated++;
	}

	/**
	 * Add or combine the given summary with this one
	 * @param value
	 * @return this summary
	 */
	public FinePurgeSummary add(FinePurgeSummary value)
	{
		/** How many fines were removed? */
		this.numFinePurged += value.getNumFinePurged();
		
		/** How many records were updated? */
		this.numRecordsUpdated += value.getNumRecordsUpdated();
		
		/** What are the total amount of fine removed? */
		this.totalFineRemoved = this.totalFineRemoved.add(value.getTotalFineRemoved());
		// Only the three totals are merged; maxAssessedTimestamp, processed and batches_remaining
		// keep this summary's values. Returning this allows total.add(a).add(b).
		return this;
	}

	/**
	 * Return true if the value has some data in it.
	 */
	public boolean isNonZero()
	{
		// compareTo ignores scale where equals would not: a total of 0.00 compares equal to 0
		// here, so it does not count as data.
		return this.numFinePurged > 0 
		       || this.numRecordsUpdated > 0 
		       || this.totalFineRemoved.compareTo(new BigDecimal(0)) != 0;
	}

	/**
	 * @return the numFinePurged
	 */
	public long getNumFinePurged()
	{
		return numFinePurged;
	}

	/**
	 * @param numFinePurged the numFinePurged to set
	 */
	public void setNumFinePurged(long numFinePurged)
	{
		this.numFinePurged = numFinePurged;
	}

	/**
	 * @return the numRecordsUpdated
	 */
	public long getNumRecordsUpdated()
	{
		return numRecordsUpdated;
	}

	/**
	 * @param numRecordsUpdated the numRecordsUpdated to set
	 */
	public void setNumRecordsUpdated(long numRecordsUpdated)
	{
		this.numRecordsUpdated = numRecordsUpdated;
	}

	/**
	 * @return the totalFineRemoved
	 */
	public BigDecimal getTotalFineRemoved()
	{
		return totalFineRemoved;
	}

	/**
	 * @param totalFineRemoved the totalFineRemoved to set
	 */
	public void setTotalFineRemoved(BigDecimal totalFineRemoved)
	{
		this.totalFineRemoved = totalFineRemoved;
	}

	/**
	 * @return the maxAssessedTimestamp (cloned copy)
	 */
	public Timestamp getMaxAssessedTimestamp()
	{
	    if (maxAssessedTimestamp != null)
	        return (Timestamp)maxAssessedTimestamp.clone();
	    else
	        return null;
	}

	/**
	 * @param maxAssessedTimestamp the maxAssessedTimestamp to set (cloned copy)
	 */
	public void setMaxAssessedTimestamp(Timestamp maxAssessedTimestamp)
	{
	    if (maxAssessedTimestamp != null)
	        this.maxAssessedTimestamp = (Timestamp)maxAssessedTimestamp.clone();
	    else
	        this.maxAssessedTimestamp = null;
	}

	public void setProcessed(int processed) {
		this.processed = processed;
	}

	public int getProcessed() {
		return processed;
	}

	public void setBatches_remaining(int batches_remaining) {
		this.batches_remaining = batches_remaining;
	}

	public int getBatches_remaining() {
		return batches_remaining;
	}

}
