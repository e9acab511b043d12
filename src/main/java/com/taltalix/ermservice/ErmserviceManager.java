/*
 * Declares the service layer over packages, titles, the package-title mappings that join them, and
 * monthly usage with counts and BigDecimal cost at package, package-title and title level, plus
 * report output. Lookups return interface types such as Package and Title, inserts return Long
 * values and the delete methods return int. TestManager obtains an implementation as a Spring bean
 * and calls its report, definition and insert methods.
 */
package com.taltalix.ermservice;

import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ErmserviceManager {

    // Package
    public List<Package> getAllPackages();

    public void uploadAllPackages(Set<Package> packages);

    public Package getPackageById(Long packageId);

    public Package getPackageByRecordNumber(String resourceRecordNumber);

    public Package getPackageByKey(String resourceRecordNumber, String resourceName, String platform, String publisher);

    // package usage data
    public int deleteUsageByResourceRecordNumber(String resourceRecordNumber, Date fromDate, Date toDate);

    // unmapped packages
    public int deleteAllUnmappedPackages();

    public int deleteAllUnmappedTitles();

    // package_title usages for which the mappings no longer exist
    public int deleteAllUnusedMappings(String rrn);

    public void updateResourcePeriod(String resourceRecordNumber, String resourcePeriod);
    /**
     * Returns view rows that combine package, title and usage fields, as PackageTitleUsageView
     * shows.
     */
    public List<PackageTitleUsageView> getAllByResourceRecordNumberAndDate(String resourceRecordNumber, Date fromDate, Date toDate);

    public void updatePackage(Package pack);

    public Title getTitleByKey(String title, String publisher, String platform);
    public Title getTitleByTitlePublisher(String title, String publisher, String platform);
    public Title getTitleById(Long titleId);
    public Long insertTitle(Title title);

    //Resource_Title
    public Long insertPackageTitleMapping(Long packageId, Long titleId);
    /**
     * Takes the same four strings, in the same order, as getPackageByKey.
     */
    public Long insertPackage(String resourceRecordNumber, String resourceName, String platform, String Publisher);
    boolean updateTitle(Title title);
    PackageTitleMapping getPackageTitleMapping(Long packageId, Long titleId);

    //Resource_Title_Usage
    public Long insertPackageTitleUsage(Long packagTitleId, Date usageMonth, int usageCount, BigDecimal cost);
    public Long insertPackageUsage(Long packageId, Date usageMonth, String usageType, int usageCount, BigDecimal cost);
    public Long insertTitleUsage(Long titleId, Date usageMonth, String usageType, int usageCount, BigDecimal cost);
    public List<PackageUsage> getPackageUsageByRange(Date fromDate, Date toDate);

    /**
     * TestManager calls this with codes such as DB1, BR1 and BR2 and prints each returned string.
     * For BR2 it allows a null result.
     */
    public List<String> getReport(String reportCode, Date rangeStart, Date rangeEnd);
    public List<ReportDefinition> getReportDefinitions();


    boolean insertPackageUsages(Collection<PackageUsage> usages);

    public boolean updatePackageTitleUsageCost(Long id, Date usageMonth, BigDecimal cost);

    /**
     * The only operation here keyed by a RecordKey rather than by package or title ids or strings.
     */
    public void updateHoldingsForRecord(RecordKey recordKey, Collection<String> orderLocations);
}
