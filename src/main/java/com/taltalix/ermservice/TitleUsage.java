/*
 * Monthly usage entry tied to one title by titleId, with an Integer count and a BigDecimal cost.
 * It has no usage type field, though insertTitleUsage accepts one.
 */
package com.taltalix.ermservice;

import java.math.BigDecimal;
import java.util.Date;

public interface TitleUsage {

    public Long getId();

    public void setId(Long id);

    public Long getTitleId();

    public void setTitleId(Long titleId);

    public Date getUsageMonth();

    public void setUsageMonth(Date usageMonth);

    public Integer getUsageCount();

    public void setUsageCount(Integer usageCount);

    public BigDecimal getCost();

    public void setCost(BigDecimal cost);

}
