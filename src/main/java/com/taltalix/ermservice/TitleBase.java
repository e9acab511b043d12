/*
 * Carries a title's identifying fields, its local lookup fields and its set of package mappings
 * behind the Title interface. Values enter through the long constructor or the setters and leave
 * through the getters unchanged. No field is checked or derived from another, and the database id
 * is set only through setId.
 */
package com.taltalix.ermservice;

import java.util.HashSet;
import java.util.Set;

/**
 * Mutable bean implementation of Title. Subclasses reach all fields directly because they are
 * protected.
 */
public class TitleBase implements Title {

    /**
     * Stays null until setId is called, since neither constructor takes an id.
     */
    protected Long id;

    protected String title;
    protected String publisher;
    protected String platform;
    protected String issn1;
    protected String issn2;
    protected String isbn1;
    protected String isbn2;
    protected String doi;
    protected String proprietaryId;
    protected String altlook;
    protected String callNumber;
    protected String subject;

    /**
     * Starts as an empty HashSet, so getResourceTitleMappings returns null only after a caller
     * passes null to setResourceTitleMappings.
     */
    protected Set<PackageTitleMapping> packageTitleMappings = new HashSet<PackageTitleMapping>();

    public TitleBase() {
    }

    /**
     * Sets every field except id. A non-null mappings set is stored itself, not copied, so later
     * changes the caller makes to that set show up here.
     */
    public TitleBase(String title, String publisher, String platform, String issn1, String issn2, String isbn1, String isbn2, String doi, String proprietaryId, String altlook, String callNumber, String subject, Set<PackageTitleMapping> mappings) {
        this.title = title;
        this.publisher = publisher;
        this.platform = platform;
        this.issn1 = issn1;
        this.issn2 = issn2;
        this.isbn1 = isbn1;
        this.isbn2 = isbn2;
        this.doi = doi;
        this.proprietaryId = proprietaryId;
        this.altlook = altlook;
        this.callNumber = callNumber;
        this.subject = subject;
        // A null argument leaves the empty default set in place rather than storing null.
        if (mappings != null) {
            this.packageTitleMappings = mappings;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getIssn1() {
        return issn1;
    }

    public void setIssn1(String issn1) {
        this.issn1 = issn1;
    }

    public String getIssn2() {
        return issn2;
    }

    public void setIssn2(String issn2) {
        this.issn2 = issn2;
    }

    public String getIsbn1() {
        return isbn1;
    }

    public void setIsbn1(String isbn1) {
        this.isbn1 = isbn1;
    }

    public String getIsbn2() {
        return isbn2;
    }

    public void setIsbn2(String isbn2) {
        this.isbn2 = isbn2;
    }

    public String getDoi() {
        return doi;
    }

    public void setDoi(String doi) {
        this.doi = doi;
    }

    public String getProprietaryId() {
        return proprietaryId;
    }

    public void setProprietaryId(String proprietaryId) {
        this.proprietaryId = proprietaryId;
    }

    public String getAltlook() {
        return altlook;
    }

    public void setAltlook(String altlook) {
        this.altlook = altlook;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns the stored set itself, so adding a mapping to it changes this title.
     */
    public Set<PackageTitleMapping> getResourceTitleMappings() {
        return packageTitleMappings;
    }

    /**
     * Stores the argument as given, null included; unlike the constructor, there is no fallback to
     * an empty set.
     */
    public void setResourceTitleMappings(Set<PackageTitleMapping> resourceTitleMappings) {
        this.packageTitleMappings = resourceTitleMappings;
    }
}
