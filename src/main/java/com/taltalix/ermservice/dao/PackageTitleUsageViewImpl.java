/*
 * Holds one flattened usage row with ten fields: the usage and package-title ids, resource record
 * number, name, usage month, count, cost, title and two ISSNs, exposed through
 * PackageTitleUsageView getters and setters. The public constructor fills all ten fields, and each
 * setter replaces one of them without checks. Equality and hashing look at only four fields:
 * resource record number, title, usage count and usage month. Two rows that differ only in ids,
 * cost, name or ISSNs therefore count as equal and collapse into one entry in a hash set.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.PackageTitleUsageView;

import java.math.BigDecimal;
import java.util.Date;

public class PackageTitleUsageViewImpl implements PackageTitleUsageView
{
    private Long packageTitleUsageId;
    private Long packageTitleId;
    private String resourceRecordNumber;
    private String name;
    private Date usageMonth;
    private Integer usageCount;
    private BigDecimal cost;
    private String title;
    private String issn1;
    private String issn2;

    /**
     * Sets nothing, so every field starts null until a setter runs.
     */
    protected PackageTitleUsageViewImpl()
    {
    }

    public PackageTitleUsageViewImpl(Long packageTitleUsageId, Long packageTitleId, String resourceRecordNumber,
        String name, Date usageMonth, Integer usageCount, BigDecimal cost, String title, String issn1,
        String issn2)
    {
        // The Date reference is kept, not copied, so a caller that later mutates that Date changes
        // this row's month and its hash code.
        this.packageTitleUsageId = packageTitleUsageId;
        this.packageTitleId = packageTitleId;
        this.resourceRecordNumber = resourceRecordNumber;
        this.name = name;
        this.usageMonth = usageMonth;
        this.usageCount = usageCount;
        this.cost = cost;
        this.title = title;
        this.issn1 = issn1;
        this.issn2 = issn2;
    }

    @Override
    public Long getPackageTitleUsageId()
    {
        return packageTitleUsageId;
    }

    @Override
    public void setPackageTitleUsageId(Long packageTitleUsageId)
    {
        this.packageTitleUsageId = packageTitleUsageId;
    }

    @Override
    public Long getPackageTitleId()
    {
        return packageTitleId;
    }

    @Override
    public void setPackageTitleId(Long packageTitleId)
    {
        this.packageTitleId = packageTitleId;
    }

    @Override
    public String getResourceRecordNumber()
    {
        return resourceRecordNumber;
    }

    @Override
    public void setResourceRecordNumber(String resourceRecordNumber)
    {
        this.resourceRecordNumber = resourceRecordNumber;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public Date getUsageMonth()
    {
        return usageMonth;
    }

    /**
     * usageMonth, like resourceRecordNumber, title and usageCount, feeds equals and hashCode, so
     * changing it while the row sits in a hash-based collection leaves it filed under its old
     * hash.
     */
    @Override
    public void setUsageMonth(Date usageMonth)
    {
        this.usageMonth = usageMonth;
    }

    @Override
    public Integer getUsageCount()
    {
        return usageCount;
    }

    @Override
    public void setUsageCount(Integer usageCount)
    {
        this.usageCount = usageCount;
    }

    @Override
    public BigDecimal getCost()
    {
        return cost;
    }

    @Override
    public void setCost(BigDecimal cost)
    {
        this.cost = cost;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String getIssn1()
    {
        return issn1;
    }

    @Override
    public void setIssn1(String issn1)
    {
        this.issn1 = issn1;
    }

    @Override
    public String getIssn2()
    {
        return issn2;
    }

    @Override
    public void setIssn2(String issn2)
    {
        this.issn2 = issn2;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Combines the four compared fields with the multiply-by-31 scheme, counting null as 0;
        // with all four null, the result is 31^4 = 923521.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((resourceRecordNumber == null) ? 0 : resourceRecordNumber.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((usageCount == null) ? 0 : usageCount.hashCode());
        result = prime * result + ((usageMonth == null) ? 0 : usageMonth.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requiring an exact class match rather than instanceof means a subclass instance never
        // equals a PackageTitleUsageViewImpl, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PackageTitleUsageViewImpl other = (PackageTitleUsageViewImpl) obj;
        // Each field pair matches when both values are null or both are equal; ids, name, cost and
        // the ISSN fields are never compared.
        if (resourceRecordNumber == null) {
            if (other.resourceRecordNumber != null) {
                return false;
            }
        } else if (!resourceRecordNumber.equals(other.resourceRecordNumber)) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        if (usageCount == null) {
            if (other.usageCount != null) {
                return false;
            }
        } else if (!usageCount.equals(other.usageCount)) {
            return false;
        }
        if (usageMonth == null) {
            if (other.usageMonth != null) {
                return false;
            }
        } else if (!usageMonth.equals(other.usageMonth)) {
            return false;
        }
        return true;
    }
}
