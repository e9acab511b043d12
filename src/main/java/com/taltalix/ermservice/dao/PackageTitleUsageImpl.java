/*
 * Stores one month of usage for a package title as a mapped row: the package title's id, the
 * month, a count and a cost. Unlike the package and title usage rows it has no usage type, and
 * equality looks only at the row id.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.PackageTitleUsage;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Mapped entity holding the usage count and cost of one package title for one month.
 */
public class PackageTitleUsageImpl implements PackageTitleUsage
{
    private Long id;
    /**
     * Held as a bare id, not as an object reference.
     */
    private Long packageTitleId;
    /**
     * The Date passed in is kept, not copied, so a caller that later changes it also changes this
     * row's month.
     */
    private Date usageMonth;
    private Integer usageCount;
    private BigDecimal cost;

    protected PackageTitleUsageImpl()
    {
    }

    /**
     * Stores every value as given, without checks; the row id stays null until setId is called.
     */
    public PackageTitleUsageImpl(Long packageTitleId, Date usageMonth, Integer usageCount, BigDecimal cost)
    {
        this.packageTitleId = packageTitleId;
        this.usageMonth = usageMonth;
        this.usageCount = usageCount;
        this.cost = cost;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getPackageTitleId()
    {
        return packageTitleId;
    }

    public void setPackageTitleId(Long packageTitleId)
    {
        this.packageTitleId = packageTitleId;
    }

    public Date getUsageMonth()
    {
        return usageMonth;
    }

    public void setUsageMonth(Date usageMonth)
    {
        this.usageMonth = usageMonth;
    }

    public Integer getUsageCount()
    {
        return usageCount;
    }

    public void setUsageCount(Integer usageCount)
    {
        this.usageCount = usageCount;
    }

    public BigDecimal getCost()
    {
        return cost;
    }

    public void setCost(BigDecimal cost)
    {
        this.cost = cost;
    }

    @Override
    public int hashCode()
    {
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        PackageTitleUsageImpl other = (PackageTitleUsageImpl) obj;
        // When both ids are null, two rows compare equal, so unsaved rows put in one HashSet
        // collapse to a single entry.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
