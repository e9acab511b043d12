/*
 * Monthly usage entry for a whole package, keyed by packageId and a usageType string, with count
 * and cost; ErmserviceManager inserts these singly or as a collection.
 */
package com.taltalix.ermservice;

import java.math.BigDecimal;
import java.util.Date;

public interface PackageUsage {
    Long getId();

    void setId(Long id);

    Long getPackageId();

    void setPackageId(Long packageId);

    Date getUsageMonth();

    void setUsageMonth(Date usageMonth);

    String getUsageType();

    void setUsageType(String usageType);

    Integer getUsageCount();

    void setUsageCount(Integer usageCount);

    BigDecimal getCost();

    void setCost(BigDecimal cost);

}
