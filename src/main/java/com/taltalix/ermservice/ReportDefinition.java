/*
 * Describes a report by code, name and description with default from and to dates;
 * getReportDefinitions returns these and ReportDefinitionBase implements them.
 */
package com.taltalix.ermservice;

import java.util.Date;

public interface ReportDefinition {
    String getReportCode();

    void setReportCode(String reportCode);

    String getReportName();

    void setReportName(String reportName);

    String getReportDesc();

    void setReportDesc(String reportDesc);

    Date getDefaultFromDate();

    void setDefaultFromDate(Date defaultFromDate);

    Date getDefaultToDate();

    void setDefaultToDate(Date defaultToDate);
}
