/*
 * Usage record for one month of a package-title mapping. It refers to the mapping by
 * packageTitleId and carries an Integer usage count and a BigDecimal cost.
 */
package com.taltalix.ermservice;

import java.math.BigDecimal;
import java.util.Date;

public interface PackageTitleUsage {
    public Long getId();

    public void setId(Long id);

    public Long getPackageTitleId();

    public void setPackageTitleId(Long packageTitleId);

    public Date getUsageMonth();

    public void setUsageMonth(Date usageMonth);

    public Integer getUsageCount();

    public void setUsageCount(Integer value);

    public BigDecimal getCost();

    public void setCost(BigDecimal cost);

}
