/*
 * Mutable ReportDefinition that is filled only through its five-argument constructor, since there
 * is no default constructor, and has plain getters and setters. Dates are stored by reference, so
 * changing a Date passed in also changes the stored default.
 */
package com.taltalix.ermservice;

import java.util.Date;

public class ReportDefinitionBase implements ReportDefinition {

    /**
     * Constructor
     *
     * @param defDateFrom - Default From Date
     * @param defDateTo - Default To Date
     * @param code - Report code key.
     * @param name - Report name
     * @param desc - Report description
     */
    public ReportDefinitionBase(Date defDateFrom, Date defDateTo, String code, String name, String desc) {
        // The constructor takes the two dates first, before code, name and description, which
        // differs from the getter order in ReportDefinition.
        this.defaultFromDate = defDateFrom;
        this.defaultToDate = defDateTo;
        this.reportCode = code;
        this.reportName = name;
        this.reportDesc = desc;
    }

    public String getReportCode() {
        return reportCode;
    }

    public void setReportCode(String code) {
        this.reportCode = code;
    }

    public Date getDefaultFromDate() {
        // Returns the stored Date itself, so a caller that modifies it alters this definition.
        return defaultFromDate;
    }

    public void setDefaultFromDate(Date fromDate) {
        this.defaultFromDate = fromDate;
    }

    public Date getDefaultToDate() {
        return defaultToDate;
    }

    public void setDefaultToDate(Date toDate) {
        this.defaultToDate = toDate;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String name) {
        this.reportName = name;
    }

    public String getReportDesc() {
        return reportDesc;
    }

    public void setReportDesc(String desc) {
        this.reportDesc = desc;
    }
    /*----- properties -----*/
    private Date defaultFromDate;

    private Date defaultToDate;

    private String reportCode;

    private String reportName;

    private String reportDesc;

}
