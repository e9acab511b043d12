/*
 * Implements ErmserviceManager on the client side by turning each remote operation into a request
 * message and decoding the reply. Each such method creates a request named after the operation
 * with the inherited createRequest, writes its parameters into the request body, calls
 * sendRequest, and then reads the answer from the response body. Answers come back either as a
 * scalar with a default or as objects and lists decoded by the shared marshaller. The marshaller
 * field is the only state the class holds. Single-object lookups return null both when nothing
 * comes back and when the decoded object has no id.
 */
package com.taltalix.ermservice.client;

import com.taltalix.ermservice.ErmserviceManager;
import com.taltalix.ermservice.Package;
import com.taltalix.ermservice.PackageTitleMapping;
import com.taltalix.ermservice.PackageTitleUsageView;
import com.taltalix.ermservice.PackageUsage;
import com.taltalix.ermservice.ReportDefinition;
import com.taltalix.ermservice.Title;
import com.taltalix.ermservice.message.ErmserviceMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Inherits createRequest and sendRequest from ClientSupport, and tells that base its service type
 * through getServiceType.
 */
public class ClientErmserviceManager
extends ClientSupport
implements ErmserviceManager
{
	/**
	 * Every method that encodes objects or decodes answers uses this marshaller, so replacing it
	 * changes the wire format of all later calls.
	 */
	private Marshaller m_marshaller
	= new ErmserviceMarshaller();

	/**
	 * No null check is done here; after setMarshaller(null), any method that uses the marshaller
	 * throws NullPointerException.
	 */
	public void setMarshaller(Marshaller marshaller) {
		m_marshaller = marshaller;
	}

	/**
	 * The reply's collection under "package" is cast without a check to List<Package>, so the cast
	 * relies on unmarshalCollection handing back a List.
	 */
	@Override
	public List<Package> getAllPackages() {
		// Create request:
		Message request = createRequest("getAllPackages");
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		List<Package> packages
		= (List<Package>) m_marshaller.unmarshalCollection(
				response.getBody(), "package", Package.class);
		// Return result(s):
		return packages;
	}

	/**
	 * If the reply lacks "deleteCount", getInt falls back to 0, so a missing field reads the same
	 * as deleting nothing.
	 */
	@Override
	public int deleteAllUnmappedPackages() {
		// Create request:
		Message request = createRequest("deleteAllUnmappedPackages");
		// Send request:
		MessageBody response = sendRequest(request).getBody();
		// Extract result(s):
		int count = response.getInt("deleteCount", 0);
		// Return result(s):
		return count;
	}

	/**
	 * Reads the count the same way as deleteAllUnmappedPackages, with 0 as the fallback.
	 */
	@Override
	public int deleteAllUnmappedTitles() {
		// Create request:
		Message request = createRequest("deleteAllUnmappedTitles");
		// Send request:
		MessageBody response = sendRequest(request).getBody();
		// Extract result(s):
		int count = response.getInt("deleteCount", 0);
		// Return result(s):
		return count;
	}


	/**
	 * The id travels under the lowercase key "packageid"; key spelling differs between operations
	 * (compare "titleId") and must match what the server expects exactly.
	 */
	@Override
	public Package getPackageById(Long packageId) {
		// Create request:
		Message request = createRequest("getPackageById");
		// Get request body:
		request.getBody().setLong("packageid", packageId);
		// Send request:
		Message response = sendRequest(request);
		// Extract result:
		Package pack = m_marshaller.unmarshal(
				response.getBody(), "package", Package.class);
		// A package decoded without an id counts as not found, so callers cannot tell an empty
		// element from an absent one.
		if (pack != null && pack.getId() != null)
			return pack;
		else
			return null;
	}

	/**
	 * The record number is sent under "recordnumber", the same key the usage and mapping
	 * operations use.
	 */
	@Override
	public Package getPackageByRecordNumber(String resourceRecordNumber) {
		// Create request:
		Message request = createRequest("getPackageByRecordNumber");
		// Get request body:
		request.getBody().setString("recordnumber", resourceRecordNumber);
		// Send request:
		Message response = sendRequest(request);
		// Extract result:
		Package pack = m_marshaller.unmarshal(
				response.getBody(), "package", Package.class);
		if (pack != null && pack.getId() != null)
			return pack;
		else
			return null;
	}

	@Override
	public Package getPackageByKey(
			String packageName,
			String accessProviderName,
			String platform,
			String publisher) {
		// Create request:
		Message request = createRequest("getPackageByKey");
		// Get request body:
		request.getBody().setString("packagename",
				packageName);
		// The four key parts go as separate string fields, each passed through as given.
		request.getBody().setString("accessprovidername",
				accessProviderName);
		request.getBody().setString("platform",
				platform);
		request.getBody().setString("publisher",
				publisher);
		// Send request:
		Message response = sendRequest(request);
		// Extract result:
		Package pack = m_marshaller.unmarshal(
				response.getBody(), "package", Package.class);
		if (pack != null && pack.getId() != null)
			return pack;
		else
			return null;
	}

	/**
	 * Not part of the interface; it sends the "getPackageByRecordNumber" operation with its
	 * argument as "recordnumber", so it returns exactly what getPackageByRecordNumber would for
	 * the same string.
	 */
	public Package getPackageByName(String resourceRecordNumber) {
		// Create request:
		Message request = createRequest("getPackageByRecordNumber");
		// Get request body:
		request.getBody().setString("recordnumber", resourceRecordNumber);
		// Send request:
		Message response = sendRequest(request);
		// Extract result:
		Package pack = m_marshaller.unmarshal(
				response.getBody(), "package", Package.class);
		if (pack != null && pack.getId() != null)
			return pack;
		else
			return null;
	}

	/**
	 * The whole set is encoded under "package" in the set's iteration order, and the reply is not
	 * read, so nothing tells the caller how many packages the server stored.
	 */
	@Override
	public void uploadAllPackages(Set<Package> packageSet) {
		// Create request:
		Message request = createRequest("uploadAllPackages");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		m_marshaller.marshalCollection(requestBody, "package",
				packageSet, Package.class);
		// Send request:
		sendRequest(request);
	}

	/**
	 * Dates are sent as epoch milliseconds from getTime, so a null date throws
	 * NullPointerException before the request is sent; for example, a date one second after the
	 * epoch is sent as 1000.
	 */
	public List<PackageUsage> getAllPackageUsage(Date fromDate, Date toDate) {
		// Create request:
		Message request = createRequest("getPackageUsageByDateRange");
		// Compile request parameters:
		request.getBody().setLong("fromdate", fromDate.getTime());
		request.getBody().setLong("todate", toDate.getTime());
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		List<PackageUsage> packUsage = (List <PackageUsage>)
				m_marshaller.unmarshalCollection(
						response.getBody(), "packageusage",
						PackageUsage.class);
		// Return result(s):
		return packUsage;
	}

	/**
	 * Sends the report code and the date range in milliseconds, and returns the entries under
	 * "reportentries" as plain strings with no further parsing.
	 */
	@Override
	public List<String> getReport(String reportCode,
			Date fromDate, Date toDate) {
		// Create request:
		Message request = createRequest("getReport");
		request.getBody().setString("reportcode", reportCode);
		request.getBody().setLong("fromdate", fromDate.getTime());
		request.getBody().setLong("todate", toDate.getTime());
		// Send request:
		Message response = sendRequest(request);
		// Extract result:
		List<String> reportEntries
		= (List<String>) m_marshaller.unmarshalCollection(
				response.getBody(), "reportentries", String.class);
		// Return result:
		return reportEntries;
	}

	/**
	 * Takes no parameters; the definitions are decoded from "reportdefinitions" into
	 * ReportDefinition objects.
	 */
	@Override
	public List<ReportDefinition> getReportDefinitions() {
		// Create request:
		Message request = createRequest("getReportDefinitions");
		// Send request:
		Message response = sendRequest(request);
		// Extract result:
		List<ReportDefinition> reportDefs = (List<ReportDefinition>)
				m_marshaller.unmarshalCollection(
						response.getBody(), "reportdefinitions",
						ReportDefinition.class);
		// Return result:
		return reportDefs;
	}

	/**
	 * Both bounds go as milliseconds, and the returned count falls back to 0 when "deleteCount" is
	 * missing.
	 */
	@Override
	public int deleteUsageByResourceRecordNumber(String resourceRecordNumber,
			Date fromDate, Date toDate) {
		// Create request:
		Message request = createRequest("deleteUsageByResourceRecordNumber");
		// Get request body:
		request.getBody().setString("recordnumber", resourceRecordNumber);
		request.getBody().setLong("fromdate", fromDate.getTime());
		request.getBody().setLong("todate", toDate.getTime());
		// Send request:
		MessageBody response = sendRequest(request).getBody();
		// Extract result(s):
		int count = response.getInt("deleteCount", 0);
		// Return result(s):
		return count;
	}

	/**
	 * Only the record number is sent; the count falls back to 0 in the same way as the other
	 * delete operations.
	 */
	@Override
	public int deleteAllUnusedMappings(String resourceRecordNumber) {
		// Create request:
		Message request = createRequest("deleteAllUnusedMappings");
		// Get request body:
		request.getBody().setString("recordnumber", resourceRecordNumber);
		// Send request:
		MessageBody response = sendRequest(request).getBody();
		// Extract result(s):
		int count = response.getInt("deleteCount", 0);
		// Return result(s):
		return count;
	}

	/**
	 * The new range is sent as an opaque string with no checks on this side, and the reply is
	 * ignored.
	 */
	@Override
	public void updateResourcePeriod(String recordNumber, String newRange){
		// Create request:
		Message request = createRequest("updateResourcePeriod");
		// Get request body:
		MessageBody requestBody = request.getBody();
		requestBody.setString("recordnumber", recordNumber);
		requestBody.setString("resourceperiod", newRange);
		// Send request:
		sendRequest(request);
	}

	@Override
	public List<PackageTitleUsageView>
	getAllByResourceRecordNumberAndDate(
			String recordNumber, Date startDate, Date endDate) {
		// Create request:
		Message request = createRequest("getAllByResourceRecordNumberAndDate");
		// Get request body:
		MessageBody requestBody = request.getBody();
		requestBody.setString("recordnumber", recordNumber);
		// The date bounds are turned into milliseconds just before they are written, so a null
		// startDate or endDate fails here, after the record number is already set.
		long fromt = startDate.getTime();
		request.getBody().setLong("fromdate", fromt);
		long tot = endDate.getTime();
		request.getBody().setLong("todate", tot);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		List<PackageTitleUsageView> packageUsages =
				(List<PackageTitleUsageView>) m_marshaller.unmarshalCollection(
						response.getBody(), "packagetitleusage",
						PackageTitleUsageView.class);
		// Return result(s):
		return packageUsages;
	}

	/**
	 * The package is encoded under "package", the same element name the lookups decode from.
	 */
	@Override
	public void updatePackage(Package pack){
		// Create request:
		Message request = createRequest("updatePackage");
		// Get request body:
		MessageBody requestBody = request.getBody();
		m_marshaller.marshal(requestBody, "package", pack);
		sendRequest(request);
	}

	/**
	 * Both ISSNs and the title go as plain strings; the result comes from "fetchedtitle" and is
	 * null if it is missing or has no id.
	 */
	@Override
	public Title getTitleByKey(String issn1, String issn2, String title){
		// Create request:
		Message request = createRequest("getTitleByKey");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		requestBody.setString("issn1", issn1);
		requestBody.setString("issn2", issn2);
		requestBody.setString("title", title);
		// Send request:
		Message response = sendRequest(request);
		Title newTitle;
		// Extract result(s):
		newTitle = m_marshaller.unmarshal(
				response.getBody(), "fetchedtitle", Title.class);
		if (newTitle != null && newTitle.getId() != null)
			return newTitle;
		else
			return null;
	}

	/**
	 * Uses the same "fetchedtitle" element and the same null-on-missing-id rule as getTitleByKey.
	 */
	@Override
	public Title getTitleByTitlePublisher(String title, String publisher, String platform){
		// Create request:
		Message request = createRequest("getTitleByTitlePublisher");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		requestBody.setString("title", title);
		requestBody.setString("publisher", publisher);
		requestBody.setString("platform", platform);
		// Send request:
		Message response = sendRequest(request);
		Title newTitle;
		// Extract result(s):
		newTitle = m_marshaller.unmarshal(
				response.getBody(), "fetchedtitle", Title.class);
		if (newTitle != null && newTitle.getId() != null)
			return newTitle;
		else
			return null;
	}

	/**
	 * Unlike the package lookup, the id key here is camel-cased "titleId".
	 */
	@Override
	public Title getTitleById(Long titleId){
		// Create request:
		Message request = createRequest("getTitleById");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		requestBody.setLong("titleId", titleId);
		// Send request:
		Message response = sendRequest(request);
		Title newTitle;
		// Extract result(s):
		newTitle = m_marshaller.unmarshal(
				response.getBody(), "fetchedtitle", Title.class);
		if (newTitle != null && newTitle.getId() != null)
			return newTitle;
		else
			return null;
	}

	/**
	 * Returns -1 when the reply has no "titleId", so callers should treat -1 as "no id assigned"
	 * rather than as a real key.
	 */
	@Override
	public Long insertTitle(Title newTitle){
		// Create request:
		Message request = createRequest("insertTitle");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		m_marshaller.marshal(requestBody, "newtitle", newTitle);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getLong("titleId", -1L);
	}

	/**
	 * A reply without "updated" gives false, which looks the same as a refused update.
	 */
	@Override
	public boolean updateTitle(Title newTitle){
		// Create request:
		Message request = createRequest("updateTitle");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		m_marshaller.marshal(requestBody, "newtitle", newTitle);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getBoolean("updated", false);
	}

	/**
	 * Both ids go through the marshaller instead of setLong, and the new mapping id falls back to
	 * -1 when absent.
	 */
	@Override
	public Long insertPackageTitleMapping(Long packageId, Long titleId){
		// Create request:
		Message request = createRequest("insertPackageTitleMapping");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		m_marshaller.marshal(requestBody, "titleId", titleId);
		m_marshaller.marshal(requestBody, "packageId", packageId);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getLong("packageTitleId", -1L);
	}

	/**
	 * Each string is encoded through the marshaller under its own key; -1 comes back if the reply
	 * has no "packageId".
	 */
	@Override
	public Long insertPackage(String name, String accessProviderName, String platform, String publisher){
		// Create request:
		Message request = createRequest("insertPackage");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		m_marshaller.marshal(requestBody, "name", name);
		m_marshaller.marshal(requestBody, "accessprovidername", accessProviderName);
		m_marshaller.marshal(requestBody, "platform", platform);
		m_marshaller.marshal(requestBody, "publisher", publisher);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getLong("packageId", -1L);
	}

	/**
	 * The cost is written with setBigDecimal here, while insertPackageTitleUsage sends cost as a
	 * string.
	 */
	@Override
	public Long insertPackageUsage(Long packageId, Date usage_month, String countType, int count, BigDecimal cost){
		// Create request:
		Message request = createRequest("insertPackageUsage");
		// Get request body:
		request.getBody().setLong("packageid", packageId);
		// Compile request parameters:
		request.getBody().setLong("usagemonth", usage_month.getTime());
		request.getBody().setString("counttype", countType);
		request.getBody().setInt("count", count);
		request.getBody().setBigDecimal("cost", cost);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getLong("packageUsageId", -1L);
	}

	/**
	 * The new id is read from "packageUsageId", the same key insertPackageUsage reads, and it
	 * falls back to -1.
	 */
	@Override
	public Long insertTitleUsage(Long titleId, Date usage_month, String countType, int count, BigDecimal cost){
		// Create request:
		Message request = createRequest("insertTitleUsage");
		// Get request body:
		request.getBody().setLong("titleid", titleId);
		// Compile request parameters:
		request.getBody().setLong("usagemonth", usage_month.getTime());
		request.getBody().setString("counttype", countType);
		request.getBody().setInt("count", count);
		request.getBody().setBigDecimal("cost", cost);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getLong("packageUsageId", -1L);
	}

	/**
	 * Sends the operation "getPackageUsageByRange", a different name from the one
	 * getAllPackageUsage uses, but the same parameters and the same "packageusage" result element.
	 */
	@Override
	public List<PackageUsage> getPackageUsageByRange(Date fromDate, Date toDate){
		// Create request:
		Message request = createRequest("getPackageUsageByRange");
		// Compile request parameters:
		long fromt = fromDate.getTime();
		request.getBody().setLong("fromdate", fromt);
		long tot = toDate.getTime();
		request.getBody().setLong("todate", tot);
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		List<PackageUsage> packageUsage = (List<PackageUsage>) m_marshaller.unmarshalCollection(
				response.getBody(), "packageusage",
				PackageUsage.class);
		return packageUsage;
	}

	/**
	 * A null collection is rejected before any request is built; the elements go under
	 * "packagesusages", and a missing "rtnValue" reads as false.
	 */
	@Override
	public boolean insertPackageUsages(Collection<PackageUsage> packageUsages) {
		// Check parameter(s):
		if (packageUsages == null)
			throw new IllegalArgumentException("Null argument");

		// Create request:
		Message request = createRequest("insertPackageUsages");
		// Marshal collection into request body:
		m_marshaller.marshalCollection(request.getBody(),
				"packagesusages", packageUsages, PackageUsage.class);
		// Send request:
		MessageBody response = sendRequest(request).getBody();
		// Extract and return result:
		return response.getBoolean("rtnValue", false);
	}

	/**
	 * The two ids select one mapping, decoded from "mapping"; the result is null when it is absent
	 * or has no id.
	 */
	@Override
	public PackageTitleMapping getPackageTitleMapping(Long packageId, Long titleId) {
		// Create request:
		Message request = createRequest("getPackageTitleMapping");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		requestBody.setLong("packageId", packageId);
		requestBody.setLong("titleId", titleId);
		// Send request:
		Message response = sendRequest(request);
		PackageTitleMapping newMapping;
		// Extract result(s):
		newMapping = m_marshaller.unmarshal(
				response.getBody(), "mapping", PackageTitleMapping.class);
		if (newMapping != null && newMapping.getId() != null)
			return newMapping;
		else
			return null;
	}

	/**
	 * Writes the mapping id, the month in milliseconds and the count, and returns the id from
	 * "packageTitleUsageId" or -1.
	 */
	@Override
	public Long insertPackageTitleUsage(
			Long mappingId, Date usage_month, int count, BigDecimal cost){
		// Create request:
		Message request = createRequest("insertPackageTitleUsage");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		requestBody.setLong("mappingId", mappingId);
		requestBody.setLong("usagemonth", usage_month.getTime());
		requestBody.setInt("count", count);
		// A null cost is sent as "0", so null and zero cannot be told apart on the server;
		// otherwise BigDecimal.toString is used, so new BigDecimal("1E+3") is sent as "1E+3", not
		// "1000".
		requestBody.setString("cost", cost == null ? "0" : cost.toString());
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getLong("packageTitleUsageId", -1L);
	}

	/**
	 * The request carries the operation name "insertPackageTitleUsageCost", and false is returned
	 * when "updated" is missing.
	 */
	@Override
	public boolean updatePackageTitleUsageCost(
			Long packageTitleId, Date usageMonth, BigDecimal cost){
		// Create request:
		Message request = createRequest("insertPackageTitleUsageCost");
		// Get request body:
		MessageBody requestBody = request.getBody();
		// Compile request parameters:
		requestBody.setLong("packageTitleId", packageTitleId);
		requestBody.setLong("usagemonth", usageMonth.getTime());
		// Encodes cost the same way as insertPackageTitleUsage, with null becoming "0".
		requestBody.setString("cost", cost == null ? "0" : cost.toString());
		// Send request:
		Message response = sendRequest(request);
		// Extract result(s):
		return response.getBody().getBoolean("updated", false);
	}

	/**
	 * The record key and the field strings are encoded into the same body under "recordKey" and
	 * "fields"; no result is read back.
	 */
	@Override
	public void updateHoldingsForRecord(
			RecordKey recordKey, Collection<String> fields) {
		// Create request:
		Message request = createRequest("updateHoldingsForRecord");
		// Set recordKey into request:
		m_marshaller.marshal(request.getBody(), "recordKey", recordKey);
		// Set fields into request:
		m_marshaller.marshalCollection(
				request.getBody(), "fields", fields, String.class);
		// Send request:
		sendRequest(request);
	}



	/**
	 * The base class calls this hook to learn which service this client speaks to; it always
	 * answers ERMSERVICE.
	 */
	@Override
	protected ServiceType getServiceType() {
		return ServiceType.ERMSERVICE;
	}

}
