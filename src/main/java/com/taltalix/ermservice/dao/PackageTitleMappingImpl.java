/*
 * Links one package id to one title id as a mapped row. Its equality and hash come from its own
 * row id, not from the pair it links.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.PackageTitleMapping;


/**
 * Mapped entity linking a package to one of its titles.
 */
public class PackageTitleMappingImpl implements PackageTitleMapping
{
    /**
     * Row id. Neither constructor sets it, so it is null until setId is called.
     */
    private Long id;
    private Long packageId;
    private Long titleId;

    protected PackageTitleMappingImpl()
    {
    }

    public PackageTitleMappingImpl(Long packageId, Long titleId)
    {
        this.packageId = packageId;
        this.titleId = titleId;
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

    public Long getTitleId()
    {
        return titleId;
    }

    public void setTitleId(Long titleId)
    {
        this.titleId = titleId;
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
        PackageTitleMappingImpl other = (PackageTitleMappingImpl) obj;
        // Two mappings with the same package and title but different row ids are not equal, while
        // any two with null row ids are.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
