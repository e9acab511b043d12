/*
 * Stores one title's usage for one month and one usage type, with its count and cost, as a mapped
 * row identified only by its row id. Its fields match the package usage row one for one, with a
 * title id in place of the package id.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.TitleUsage;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Mapped entity holding the usage of one title for one month and count type.
 */
public class TitleUsageImpl implements TitleUsage
{
    private Long id;
    /**
     * Bare id of the title, not an object reference.
     */
    private Long titleId;
    private Date usageMonth;
    private String usageType;
    /**
     * Boxed Integer, so a missing count can stay null instead of becoming 0.
     */
    private Integer usageCount;
    private BigDecimal cost;

    protected TitleUsageImpl()
    {
    }

    /**
     * Stores each argument as given; no value is checked, and the row id stays null until setId is
     * called.
     */
    public TitleUsageImpl(Long titleId, Date usageMonth, String usageType, Integer usageCount, BigDecimal cost)
    {
        this.titleId = titleId;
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

    public Long getTitleId()
    {
        return titleId;
    }

    public void setTitleId(Long titleId)
    {
        this.titleId = titleId;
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
        // Using getClass rather than instanceof keeps equality symmetric: a subclass instance
        // never equals a TitleUsageImpl.
        if (obj == null || getClass() != obj.getClass())
            return false;
        TitleUsageImpl other = (TitleUsageImpl) obj;
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
