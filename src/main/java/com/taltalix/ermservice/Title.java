/*
 * Bean-style contract for a title: its text, publisher and platform, two ISSN and two ISBN slots,
 * a DOI, a proprietary id, altlook, call number and subject, plus the set of package-title
 * mappings that tie it to packages. ErmserviceManager looks titles up by title, publisher and
 * platform or by id.
 */
package com.taltalix.ermservice;

import java.util.Set;

public interface Title {
    Long getId();

    void setId(Long id);

    String getTitle();

    void setTitle(String title);

    String getPublisher();

    void setPublisher(String publisher);

    String getPlatform();

    void setPlatform(String platform);

    String getIssn1();

    void setIssn1(String issn1);

    String getIssn2();

    void setIssn2(String issn2);

    String getIsbn1();

    void setIsbn1(String isbn1);

    String getIsbn2();

    void setIsbn2(String isbn2);

    String getDoi();

    void setDoi(String doi);

    String getProprietaryId();

    void setProprietaryId(String proprietaryId);

    String getAltlook();

    void setAltlook(String altlook);

    String getCallNumber();

    void setCallNumber(String callNumber);

    String getSubject();

    void setSubject(String subject);

    public Set<PackageTitleMapping> getResourceTitleMappings();

    public void setResourceTitleMappings(Set<PackageTitleMapping> resourceTitleMappings);

}
