/*
 * Bean-style contract for a package record with an id, resource record number, name, resource
 * period, affiliation, access provider, platform, publisher and a metadata id, plus the set of its
 * titles. PackageBase implements it, and ErmserviceManager loads, inserts and updates packages
 * through it.
 */
package com.taltalix.ermservice;

import java.util.Set;

public interface Package {

    public Long getId();

    public void setId(Long id);

    public String getResourceRecordNumber();

    public void setResourceRecordNumber(String resourceRecordNumber);

    public String getName();

    public void setName(String name);

    public String getResourcePeriod();

    public void setResourcePeriod(String resourcePeriod);

    public String getAffiliation();

    public void setAffiliation(String affiliation);

    public String getAccessProviderName();

    public void setAccessProviderName(String accessProviderName);

    public String getPlatform();

    public void setPlatform(String platform);

    public String getPublisher();

    public void setPublisher(String publisher);

    public Long getResourceRecordMetadataId();

    public void setResourceRecordMetadataId(Long id);

    public Set<Title> getTitles();

    public void setTitles(Set<Title> titles);

}
