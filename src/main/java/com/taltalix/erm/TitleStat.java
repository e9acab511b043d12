/*
 * Holds one title's identifying fields (title, publisher, platform, standard numbers, DOI and
 * proprietary id) and its monthly counts as a mutable bean. Values go in through the setters and
 * addMonthlyCount and come back unchanged through the getters.
 */
package com.taltalix.erm;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage statistics of one title: its identifying data and its monthly counts.
 */
public class TitleStat
{
    private String title;
    private String publisher;
    private String platform;
    /**
     * The two ISSN and two ISBN slots are independent strings; nothing here checks their format or
     * requires one to be filled before the other.
     */
    private String issn1;
    private String issn2;
    private String isbn1;
    private String isbn2;
    private String doi;
    private String proprietaryId;
    /**
     * Starts empty and has no setter, so counts can only be added through addMonthlyCount or
     * through the list that getStatList returns.
     */
    private List<MonthlyCount> statList = new ArrayList<MonthlyCount>();

    public TitleStat()
    {
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getIssn1()
    {
        return issn1;
    }

    public void setIssn1(String issn1)
    {
        this.issn1 = issn1;
    }

    public String getIssn2()
    {
        return issn2;
    }

    public void setIssn2(String issn2)
    {
        this.issn2 = issn2;
    }

    public String getIsbn1()
    {
        return isbn1;
    }

    public void setIsbn1(String isbn1)
    {
        this.isbn1 = isbn1;
    }

    public String getIsbn2()
    {
        return isbn2;
    }

    public void setIsbn2(String isbn2)
    {
        this.isbn2 = isbn2;
    }

    public String getDoi()
    {
        return doi;
    }

    public void setDoi(String doi)
    {
        this.doi = doi;
    }

    public String getProprietaryId()
    {
        return proprietaryId;
    }

    public void setProprietaryId(String proprietaryId)
    {
        this.proprietaryId = proprietaryId;
    }

    /**
     * The monthly counts, in the order they were added.
     */
    public List<MonthlyCount> getStatList()
    {
        // The live list is returned, so changes made through it are seen by this object.
        return statList;
    }

    public void addMonthlyCount(MonthlyCount count)
    {
        // No check is made for null entries or duplicate months.
        statList.add(count);
    }
}
