/*
 * Holds one package's identifying fields and its monthly counts as a plain mutable bean: callers
 * fill it through the setters and addMonthlyCount, then read it back through the getters, with
 * nothing validated or derived along the way.
 */
package com.taltalix.erm;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage statistics of one package (resource): its identifying data and its monthly counts.
 */
public class PackageStat
{
    private String packageName;
    private String accessProviderName;
    private String platform;
    private String publisher;
    private String resourceRecordNumber;
    private String packageAffiliation;
    /**
     * Starts as an empty list rather than null, and no setter replaces it, so addMonthlyCount and
     * getStatList work on a freshly built object.
     */
    private List<MonthlyCount> statList = new ArrayList<MonthlyCount>();

    public PackageStat()
    {
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getAccessProviderName()
    {
        return accessProviderName;
    }

    public void setAccessProviderName(String accessProviderName)
    {
        this.accessProviderName = accessProviderName;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }

    public String getResourceRecordNumber()
    {
        return resourceRecordNumber;
    }

    public void setResourceRecordNumber(String resourceRecordNumber)
    {
        this.resourceRecordNumber = resourceRecordNumber;
    }

    public String getPackageAffiliation()
    {
        return packageAffiliation;
    }

    public void setPackageAffiliation(String packageAffiliation)
    {
        this.packageAffiliation = packageAffiliation;
    }

    /**
     * The monthly counts, in the order they were added.
     */
    public List<MonthlyCount> getStatList()
    {
        // Returns the stored list itself, not a copy, so a caller that adds to it or clears it
        // changes this object's counts.
        return statList;
    }

    public void addMonthlyCount(MonthlyCount count)
    {
        // Appends without checks: a null entry is kept, and a month added twice appears twice.
        statList.add(count);
    }
}
