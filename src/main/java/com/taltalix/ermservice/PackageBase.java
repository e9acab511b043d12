/*
 * Plain mutable implementation of Package that holds every field directly, with getters and
 * setters that read and write them without checks. The titles field starts as an empty HashSet, so
 * a default-constructed package, or one built with null titles, returns a non-null set. update
 * copies every field except id and titles from another Package, so an existing object can be
 * refreshed in place while it keeps its identity and its title set.
 */
package com.taltalix.ermservice;

import java.util.HashSet;
import java.util.Set;

public class PackageBase implements Package{

    /**
     * Neither constructor assigns this; it stays null until setId is called.
     */
    protected Long id;

    protected String resourceRecordNumber;

    protected String name;

    protected String resourcePeriod;

    protected String affiliation;

    protected String accessProviderName;

    protected String platform;

    protected String publisher;

    protected Long resourceRecordMetadataId;

    /**
     * The wildcard type lets subclasses assign a set of a Title subtype; getTitles casts it back
     * to Set<Title> without checking.
     */
    protected Set<? extends Title> titles = new HashSet<Title>();


    /**
     * Default constructor.
     */
    public PackageBase() {

    }

    /**
     * Constructor.
     *
     * @param resourceRecordNumber
     * @param resourceName
     * @param resourcePeriod
     * @param affiliation
     * @param accessProviderName
     * @param platform
     * @param publisher
     * @param resourceRecordMetadataId
     * @param titles - kept as the empty set when null
     */
    public PackageBase(String resourceRecordNumber, String resourceName, String resourcePeriod, String affiliation, String accessProviderName, String platform, String publisher, Long resourceRecordMetadataId, Set<Title> titles) {
        // id is not assigned here and stays null; the resourceName argument goes into name.
        this.resourceRecordNumber = resourceRecordNumber;
        this.name = resourceName;
        this.resourcePeriod = resourcePeriod;
        this.affiliation = affiliation;
        this.accessProviderName = accessProviderName;
        this.publisher = publisher;
        this.platform = platform;
        this.resourceRecordMetadataId = resourceRecordMetadataId;
        // A null titles argument keeps the empty HashSet from the field initializer, so getTitles
        // does not return null right after construction.
        if (titles != null) {
            this.titles = titles;
        }

    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResourceRecordNumber() {
        return resourceRecordNumber;
    }

    public void setResourceRecordNumber(String resourceRecordNumber) {
        this.resourceRecordNumber = resourceRecordNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourcePeriod() {
        return resourcePeriod;
    }

    public void setResourcePeriod(String resourcePeriod) {
        this.resourcePeriod = resourcePeriod;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getAccessProviderName() {
        return accessProviderName;
    }

    public void setAccessProviderName(String accessProviderName) {
        this.accessProviderName = accessProviderName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public Long getResourceRecordMetadataId() {
        return resourceRecordMetadataId;
    }

    public void setResourceRecordMetadataId(Long resourceRecordMetadataId) {
        this.resourceRecordMetadataId = resourceRecordMetadataId;
    }

    public Set<Title> getTitles() {
        // The unchecked cast returns the field's own set, so a caller that changes it changes this
        // package's titles.
        return (Set<Title>)titles;
    }

    public void setTitles(Set<Title> titles) {
        // Unlike the constructor, this stores a null argument as is, after which getTitles returns
        // null.
        this.titles = titles;
    }

    /**
     * Copies the eight scalar fields from pack and leaves id and titles untouched. pack must be
     * non-null, because its getters are called directly.
     */
    public void update(Package pack) {
        this.resourceRecordNumber = pack.getResourceRecordNumber();
        this.name = pack.getName();
        this.resourcePeriod = pack.getResourcePeriod();
        this.affiliation = pack.getAffiliation();
        this.accessProviderName = pack.getAccessProviderName();
        this.platform = pack.getPlatform();
        this.publisher = pack.getPublisher();
        this.resourceRecordMetadataId = pack.getResourceRecordMetadataId();
    }
}
