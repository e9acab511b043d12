/*
 * Client-side NoticesManager that turns each call into a named request message, fills the message
 * body with the call's arguments, sends it through the inherited request support, and reads any
 * result back from the response body. Collections and dates go through the marshaller held in
 * m_marshaller. Plain strings, longs, ints and booleans are set on the body directly. Each method
 * builds and sends its own message, so calls share no state other than that marshaller.
 */
package com.taltalix.notices.client;

import com.taltalix.notices.NoticesManager;
import com.taltalix.notices.TitlePagingReport;
import com.taltalix.notices.TitlePagingReportEntry;
import com.taltalix.notices.TitlePagingReportItem;
import com.taltalix.notices.message.NoticesMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.Date;

public class ClientNoticesManager extends ClientSupport implements NoticesManager {

    /**
     * Defaults to the notices marshaller, which registers the report, entry, item and record key
     * types used below; a replacement must handle the same types under the same body keys.
     */
    private Marshaller m_marshaller = new NoticesMarshaller();

    /**
     * Calls made after this one marshal and unmarshal through the given marshaller instead of the
     * default.
     */
    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    @Override
    public Collection<TitlePagingReport> getTitlePagingReportsForLocation(
            String code) {
        // The name given to createRequest selects the remote operation, so it must match what the
        // service side expects; the location code goes under the body key location.
        Message request = createRequest("getTitlePagingReportsForLocation");
        request.getBody().setString("location", code);

        Message response = sendRequest(request);
        Collection<TitlePagingReport> reports = m_marshaller
                .unmarshalCollection(response.getBody(),
                        "titlePagingReports", TitlePagingReport.class);
        return reports;
    }

    @Override
    public Collection<TitlePagingReport> getTitlePagingReportsForLocationGroup(
            long codeNum) {
        // This lookup sends the group under codeNum, while createTitlePagingReportForLocationGroup
        // sends it under locationGroup.
        Message request = createRequest("getTitlePagingReportsForLocationGroup");
        request.getBody().setLong("codeNum", codeNum);

        Message response = sendRequest(request);
        Collection<TitlePagingReport> reports = m_marshaller
                .unmarshalCollection(response.getBody(),
                        "titlePagingReports", TitlePagingReport.class);
        return reports;
    }

    @Override
    public Collection<TitlePagingReportEntry> getUnfilledTitlePagingReportPages(
            long codeNum) {
        Message request = createRequest("getUnfilledTitlePagingReportPages");
        request.getBody().setLong("codeNum", codeNum);

        Message response = sendRequest(request);
        Collection<TitlePagingReportEntry> entries = m_marshaller
                .unmarshalCollection(response.getBody(),
                        "titlePagingEntries", TitlePagingReportEntry.class);
        return entries;
    }

    @Override
    public long createTitlePagingReportForLocation(String name, String code, Date d) {
        Message request = createRequest("createTitlePagingReportForLocation");
        request.getBody().setString("name", name);
        request.getBody().setString("location", code);
        // The date is passed to the marshaller as a Date rather than set directly, so its form in
        // the body is whatever the marshaller's Date handling writes.
        m_marshaller.marshal(request.getBody(), "date", d, Date.class);

        Message response = sendRequest(request);
        // The new report's id comes from codeNum, and -1 is returned when the response has no such
        // key.
        return response.getBody().getLong("codeNum", -1L);
    }

    @Override
    public long createTitlePagingReportForLocationGroup(
            String name, long codeNum, Date d) {
        Message request = createRequest("createTitlePagingReportForLocationGroup");
        request.getBody().setString("name", name);
        request.getBody().setLong("locationGroup", codeNum);
        m_marshaller.marshal(request.getBody(), "date", d, Date.class);

        Message response = sendRequest(request);
        return response.getBody().getLong("codeNum", -1L);
    }

    @Override
    public void addPagesToTitlePagingReport(long codeNum,
                                            Collection<TitlePagingReportEntry> collP) {
        Message request = createRequest("addPagesToTitlePagingReport");
        // The target report goes under reportId here, not codeNum, and each entry is marshalled as
        // a TitlePagingReportEntry.
        request.getBody().setLong("reportId", codeNum);
        m_marshaller.marshalCollection(request.getBody(), "entries", collP,
                TitlePagingReportEntry.class);
        sendRequest(request);
    }

    @Override
    public void updateTitlePagingReportEntryProcessedStatus(long codeNum,
                                                            Collection<RecordKey> recordKeys, boolean is_processed) {
        Message request = createRequest("updateTitlePagingReportEntryProcessedStatus");
        request.getBody().setLong("reportId", codeNum);
        // Record keys use the same entries body key as addPagesToTitlePagingReport but are
        // marshalled as RecordKey values; the flag goes under isProcessed.
        m_marshaller.marshalCollection(request.getBody(), "entries", recordKeys,
                RecordKey.class);
        request.getBody().setBoolean("isProcessed", is_processed);
        sendRequest(request);
    }

    @Override
    public void updateItemDateScanned(Collection<TitlePagingReportItem> collI) {
        Message request = createRequest("updateItemDateScanned");
        m_marshaller.marshalCollection(request.getBody(), "items", collI,
                TitlePagingReportItem.class);
        sendRequest(request);
    }

    @Override
    public void purgeOldTitlePagingReports(int days) {
        Message request = createRequest("purgeOldTitlePagingReports");
        request.getBody().setInt("days", days);
        sendRequest(request);
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.NOTICES;
    }

}
