package com.taltalix.fine;

import java.math.BigDecimal;

/**
 * Summed amounts of the fines paid entries matching some criteria.
 */
public interface FinesPaidSummary
{
    /**
     * @return the overduePaidAmt
     */
    public BigDecimal getOverduePaidAmt();

    /**
     * @return the replacementPaidAmt
     */
    public BigDecimal getReplacementPaidAmt();

    /**
     * @return the manualPaidAmt
     */
    public BigDecimal getManualPaidAmt();

    /**
     * @return the totalWaivedAmt
     */
    public BigDecimal getTotalWaivedAmt();
}
