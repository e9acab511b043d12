/*
 * Stores one package's usage for one month and one usage type, with its count and cost, as a
 * mapped row. Nothing here ties package, month and type into a key: equality and hashing use only
 * the row id.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.PackageUsage;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Mapped entity holding the usage of one package for one month and count type.
 */
public class PackageUsageImpl implements PackageUsage
{
    private Long id;
    private Long packageId;
    private Date usageMonth;
    /**
     * Free-form text; no check against a fixed set of type names is made here.
     */
    private String usageType;
    /**
     * Boxed, so an unknown count can be held as null rather than 0.
     */
    private Integer usageCount;
    /**
     * BigDecimal keeps the exact decimal cost; nothing here rounds or rescales it.
     */
    private BigDecimal cost;

    protected PackageUsageImpl()
    {
    }

    /**
     * Values are stored as given; the row id stays null until setId is called.
     */
    public PackageUsageImpl(Long packageId, Date usageMonth, String usageType, Integer usageCount, BigDecimal cost)
    {
        this.packageId = packageId;
        this.usageMonth = usageMonth;
        this.usageType = usageType;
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

    public Long getPackageId()
    {
        return packageId;
    }

    public void setPackageId(Long packageId)
    {
        this.packageId = packageId;
    }

    public Date getUsageMonth()
    {
        return usageMonth;
    }

    public void setUsageMonth(Date usageMonth)
    {
        this.usageMonth = usageMonth;
    }

    public String getUsageType()
    {
        return usageType;
    }

    public void setUsageType(String usageType)
    {
        this.usageType = usageType;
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
        PackageUsageImpl other = (PackageUsageImpl) obj;
        // Null ids on both sides count as equal, which matches hashCode returning 0 for a null id.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
