/*
 * Gives the package bean an identity based on its database id alone, for use in hashed
 * collections, while all data and construction come from PackageBase.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.PackageBase;
import com.taltalix.ermservice.Title;

import java.util.Set;

/**
 * Mapped package entity. Identity is the id alone.
 */
public class PackageImpl extends PackageBase
{
    protected PackageImpl()
    {
    }

    public PackageImpl(String resourceRecordNumber, String resourceName, String resourcePeriod, String affiliation,
            String accessProviderName, String platform, String publisher, Long resourceRecordMetadataId, Set<Title> titles)
    {
        super(resourceRecordNumber, resourceName, resourcePeriod, affiliation, accessProviderName, platform, publisher,
                resourceRecordMetadataId, titles);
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
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // PackageImpl, even when both have the same id.
        if (obj == null || getClass() != obj.getClass())
            return false;
        PackageImpl other = (PackageImpl) obj;
        // Two unsaved packages with null ids compare equal and both hash to 0, so a HashSet keeps
        // only one of them.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
