/*
 * Read-only style shape that combines a package-title usage row with its package's resource record
 * number and name and its title's text and two ISSNs. ErmserviceManager returns lists of it from
 * getAllByResourceRecordNumberAndDate.
 */
package com.taltalix.ermservice;

import java.math.BigDecimal;
import java.util.Date;

public interface PackageTitleUsageView {
    Long getPackageTitleUsageId();

    void setPackageTitleUsageId(Long packageTitleUsageId);

    Long getPackageTitleId();

    void setPackageTitleId(Long packageTitleId);

    String getResourceRecordNumber();

    /**
     * The parameter named name1 sets the resource record number.
     */
    void setResourceRecordNumber(String name1);

    String getName();

    void setName(String name);

    Date getUsageMonth();

    void setUsageMonth(Date usageMonth);

    Integer getUsageCount();

    void setUsageCount(Integer usageCount);

    BigDecimal getCost();

    void setCost(BigDecimal cost);

    String getTitle();

    void setTitle(String title);

    String getIssn1();

    void setIssn1(String issn1);

    String getIssn2();

    void setIssn2(String issn2);
}
