/*
 * Answers each ERM request the same way: it reads the parameters from the request body, calls the
 * matching method of the shared persistent manager, and writes any result into the response body.
 * Objects and collections pass through the one marshaller under fixed keys, while plain values are
 * read from the body with defaults for missing keys. Dates arrive as millisecond longs and costs
 * as text or decimals, and the date and cost helpers turn them into Java values. Handlers that get
 * a Long id back send -1 when it is null, and the delete handlers send their count under
 * deleteCount.
 */
package com.taltalix.ermservice.service;

import com.taltalix.ermservice.Package;
import com.taltalix.ermservice.PackageTitleMapping;
import com.taltalix.ermservice.PackageTitleUsageView;
import com.taltalix.ermservice.PackageUsage;
import com.taltalix.ermservice.ReportDefinition;
import com.taltalix.ermservice.Title;
import com.taltalix.ermservice.dao.PersistentErmserviceManager;
import com.taltalix.ermservice.message.ErmserviceMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The electronic-resource (ERM) service: packages, titles, their mappings and usage, and the
 * usage reports, answered from the ERM manager for ClientErmserviceManager.
 */
public class ErmserviceEndpoint extends BaseMessageEndpoint {
    /**
     * The one manager that every handler calls; listServices also exposes it as this endpoint's
     * only service.
     */
    private final PersistentErmserviceManager manager;
    private final ErmserviceMarshaller marshaller = new ErmserviceMarshaller();

    public ErmserviceEndpoint(PersistentErmserviceManager manager) {
        // Registers the endpoint under the ERM service type.
        super(ServiceType.ERMSERVICE);
        this.manager = manager;
    }

    @Override
    public List<?> listServices() {
        return Lists.newArrayList(new Object[] { manager });
    }

    /**
     * Reads a count of milliseconds. A missing value gives 0, which becomes the epoch instant
     * rather than null, so a missing fromdate or todate reaches the manager as that instant.
     */
    private static Date date(MessageBody request, String name) {
        return new Date(request.getLong(name, 0L));
    }

    private static BigDecimal cost(MessageBody request) {
        Object cost = request.getValue("cost");
        // A cost sent as text is parsed exactly, so "12.50" gives 12.50 with scale 2, and text
        // that is not a number makes the BigDecimal constructor throw NumberFormatException. Any
        // other value goes through getBigDecimal, which yields null when no cost is sent.
        return cost instanceof String ? new BigDecimal((String) cost) : request.getBigDecimal("cost", null);
    }

    public void getAllPackages(MessageContext context) throws MessageException {
        marshaller.marshalCollection(context.getResponse().getBody(), "package", manager.getAllPackages(), Package.class);
    }

    public void deleteAllUnmappedPackages(MessageContext context) {
        // The manager's count of removed rows goes back under deleteCount; the request body is not
        // read.
        context.getResponse().getBody().setInt("deleteCount", manager.deleteAllUnmappedPackages());
    }

    public void deleteAllUnmappedTitles(MessageContext context) {
        context.getResponse().getBody().setInt("deleteCount", manager.deleteAllUnmappedTitles());
    }

    public void getPackageById(MessageContext context) throws MessageException {
        // A missing packageid is sent to the manager as 0.
        Package pack = manager.getPackageById(context.getRequest().getBody().getLong("packageid", 0L));
        marshaller.marshal(context.getResponse().getBody(), "package", pack, Package.class);
    }

    public void getPackageByRecordNumber(MessageContext context) throws MessageException {
        // A missing record number becomes the empty string, not null.
        Package pack = manager.getPackageByRecordNumber(context.getRequest().getBody().getString("recordnumber", ""));
        marshaller.marshal(context.getResponse().getBody(), "package", pack, Package.class);
    }

    public void getPackageByKey(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Each missing key part reaches the manager as null, not as an empty string.
        Package pack = manager.getPackageByKey(request.getString("packagename", null), request.getString("accessprovidername", null),
                                               request.getString("platform", null), request.getString("publisher", null));
        marshaller.marshal(context.getResponse().getBody(), "package", pack, Package.class);
    }

    public void uploadAllPackages(MessageContext context) throws MessageException {
        // Copying into a HashSet drops entries that are equal by the unmarshalled objects' equals
        // and hashCode before the manager sees them.
        manager.uploadAllPackages(new HashSet<Package>(
            marshaller.unmarshalCollection(context.getRequest().getBody(), "package", Package.class)));
    }

    public void getPackageUsageByDateRange(MessageContext context) throws MessageException {
        // Uses the same request keys and response as getPackageUsageByRange, to which it
        // delegates.
        getPackageUsageByRange(context);
    }

    public void getPackageUsageByRange(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        marshaller.marshalCollection(context.getResponse().getBody(), "packageusage",
                                     manager.getPackageUsageByRange(date(request, "fromdate"), date(request, "todate")),
                                     PackageUsage.class);
    }

    public void getReport(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Report entries from the manager go back as strings under reportentries; a missing
        // reportcode is sent as the empty string.
        List<String> entries = manager.getReport(request.getString("reportcode", ""), date(request, "fromdate"), date(request, "todate"));
        marshaller.marshalCollection(context.getResponse().getBody(), "reportentries", entries, String.class);
    }

    public void getReportDefinitions(MessageContext context) throws MessageException {
        marshaller.marshalCollection(context.getResponse().getBody(), "reportdefinitions", manager.getReportDefinitions(),
                                     ReportDefinition.class);
    }

    public void deleteUsageByResourceRecordNumber(MessageContext context) {
        MessageBody request = context.getRequest().getBody();
        // Passes the record number and both dates to the manager and returns its count under
        // deleteCount.
        context.getResponse().getBody().setInt("deleteCount", manager.deleteUsageByResourceRecordNumber(
            request.getString("recordnumber", ""), date(request, "fromdate"), date(request, "todate")));
    }

    public void deleteAllUnusedMappings(MessageContext context) {
        context.getResponse().getBody().setInt("deleteCount",
            manager.deleteAllUnusedMappings(context.getRequest().getBody().getString("recordnumber", "")));
    }

    public void updateResourcePeriod(MessageContext context) {
        MessageBody request = context.getRequest().getBody();
        // Writes nothing to the response; a missing resourceperiod reaches the manager as an empty
        // string.
        manager.updateResourcePeriod(request.getString("recordnumber", ""), request.getString("resourceperiod", ""));
    }

    public void getAllByResourceRecordNumberAndDate(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Rows come back as PackageTitleUsageView objects under packagetitleusage.
        marshaller.marshalCollection(context.getResponse().getBody(), "packagetitleusage",
            manager.getAllByResourceRecordNumberAndDate(request.getString("recordnumber", ""), date(request, "fromdate"),
                                                        date(request, "todate")),
            PackageTitleUsageView.class);
    }

    public void updatePackage(MessageContext context) throws MessageException {
        // The package is read through the marshaller from the package key; no response value is
        // set.
        manager.updatePackage(marshaller.unmarshal(context.getRequest().getBody(), "package", Package.class));
    }

    public void getTitleByKey(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Reads issn1, issn2 and title, each null when absent. The result goes under fetchedtitle,
        // the key that all three title lookups use.
        Title title = manager.getTitleByKey(request.getString("issn1", null), request.getString("issn2", null),
                                            request.getString("title", null));
        marshaller.marshal(context.getResponse().getBody(), "fetchedtitle", title, Title.class);
    }

    public void getTitleByTitlePublisher(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        Title title = manager.getTitleByTitlePublisher(request.getString("title", null), request.getString("publisher", null),
                                                       request.getString("platform", null));
        marshaller.marshal(context.getResponse().getBody(), "fetchedtitle", title, Title.class);
    }

    public void getTitleById(MessageContext context) throws MessageException {
        // Reads the camel-case titleId key, whereas the usage handlers read titleid in lower case.
        Title title = manager.getTitleById(context.getRequest().getBody().getLong("titleId", 0L));
        marshaller.marshal(context.getResponse().getBody(), "fetchedtitle", title, Title.class);
    }

    public void insertTitle(MessageContext context) throws MessageException {
        Long id = manager.insertTitle(marshaller.unmarshal(context.getRequest().getBody(), "newtitle", Title.class));
        // A null id from the manager is sent as -1, so the response always carries a titleId.
        context.getResponse().getBody().setLong("titleId", id != null ? id : -1L);
    }

    public void updateTitle(MessageContext context) throws MessageException {
        context.getResponse().getBody().setBoolean("updated",
            manager.updateTitle(marshaller.unmarshal(context.getRequest().getBody(), "newtitle", Title.class)));
    }

    public void insertPackageTitleMapping(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Both ids are unmarshalled as Long objects, whereas getPackageTitleMapping reads the same
        // keys with getLong and a default of 0.
        Long id = manager.insertPackageTitleMapping(marshaller.unmarshal(request, "packageId", Long.class),
                                                    marshaller.unmarshal(request, "titleId", Long.class));
        context.getResponse().getBody().setLong("packageTitleId", id != null ? id : -1L);
    }

    public void getPackageTitleMapping(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        PackageTitleMapping mapping = manager.getPackageTitleMapping(request.getLong("packageId", 0L), request.getLong("titleId", 0L));
        marshaller.marshal(context.getResponse().getBody(), "mapping", mapping, PackageTitleMapping.class);
    }

    public void insertPackage(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Each of the four strings is read through the marshaller; the package name travels under
        // the name key.
        Long id = manager.insertPackage(marshaller.unmarshal(request, "name", String.class),
                                        marshaller.unmarshal(request, "accessprovidername", String.class),
                                        marshaller.unmarshal(request, "platform", String.class),
                                        marshaller.unmarshal(request, "publisher", String.class));
        context.getResponse().getBody().setLong("packageId", id != null ? id : -1L);
    }

    public void insertPackageUsage(MessageContext context) {
        MessageBody request = context.getRequest().getBody();
        // Missing values become 0 for the package id and count and an empty string for the count
        // type; the cost is null when none is sent.
        Long id = manager.insertPackageUsage(request.getLong("packageid", 0L), date(request, "usagemonth"),
                                             request.getString("counttype", ""), request.getInt("count", 0), cost(request));
        context.getResponse().getBody().setLong("packageUsageId", id != null ? id : -1L);
    }

    public void insertTitleUsage(MessageContext context) {
        MessageBody request = context.getRequest().getBody();
        Long id = manager.insertTitleUsage(request.getLong("titleid", 0L), date(request, "usagemonth"),
                                           request.getString("counttype", ""), request.getInt("count", 0), cost(request));
        // The new id, or -1, is written under packageUsageId, the same key that insertPackageUsage
        // uses.
        context.getResponse().getBody().setLong("packageUsageId", id != null ? id : -1L);
    }

    public void insertPackageUsages(MessageContext context) throws MessageException {
        // Reads the collection from packagesusages and returns the manager's boolean under
        // rtnValue.
        context.getResponse().getBody().setBoolean("rtnValue", manager.insertPackageUsages(
            marshaller.unmarshalCollection(context.getRequest().getBody(), "packagesusages", PackageUsage.class)));
    }

    public void insertPackageTitleUsage(MessageContext context) {
        MessageBody request = context.getRequest().getBody();
        // The mapping is named by mappingId, and unlike the package and title usage inserts, no
        // count type is read.
        Long id = manager.insertPackageTitleUsage(request.getLong("mappingId", 0L), date(request, "usagemonth"),
                                                  request.getInt("count", 0), cost(request));
        context.getResponse().getBody().setLong("packageTitleUsageId", id != null ? id : -1L);
    }

    public void insertPackageTitleUsageCost(MessageContext context) {
        MessageBody request = context.getRequest().getBody();
        // Calls the manager's updatePackageTitleUsageCost with packageTitleId, the month and the
        // cost, and returns its boolean under updated.
        context.getResponse().getBody().setBoolean("updated", manager.updatePackageTitleUsageCost(
            request.getLong("packageTitleId", 0L), date(request, "usagemonth"), cost(request)));
    }

    public void updateHoldingsForRecord(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        // Reads a RecordKey and a list of field strings through the marshaller; nothing is written
        // to the response.
        manager.updateHoldingsForRecord(marshaller.unmarshal(request, "recordKey", RecordKey.class),
                                        marshaller.unmarshalCollection(request, "fields", String.class));
    }
}
