/*
 * Acts as a remote client for the bib service. Each method packs its arguments into a request
 * named for the operation, sends it, and rebuilds the result from named keys in the response body.
 * One Marshaller, replaceable through setMarshaller, turns keys, records and collections into
 * message values and back for all calls. Missing response values fall back to defaults chosen per
 * method. A few methods answer null or throw UnsupportedOperationException without sending
 * anything.
 */
package com.taltalix.bib.client;

import com.taltalix.bib.BibCourseInfo;
import com.taltalix.bib.BibDimension;
import com.taltalix.bib.BibManager;
import com.taltalix.bib.BibRecordKey;
import com.taltalix.bib.ItemSummaryBatch;
import com.taltalix.bib.PubdispOrderParams;
import com.taltalix.bib.PubdispOrderResponse;
import com.taltalix.bib.WebpacRecordBrowseRequest;
import com.taltalix.bib.WebpacRecordBrowseResponse;
import com.taltalix.bib.XcatBibInfo;
import com.taltalix.bib.message.Marshaller;
import com.taltalix.bib.stub.PubdispOrderResponseStub;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClientBibManager extends ClientSupport implements BibManager
{
    /**
     * Method getMarshaller.
     * @return Marshaller
     */
    public Marshaller getMarshaller()
    {
        return m_marshaller;
    }

    /**
     * Method setMarshaller.
     * @param m_marshaller Marshaller
     */
    public void setMarshaller(Marshaller m_marshaller)
    {
        this.m_marshaller = m_marshaller;
    }

    /**
     * Shared by every call on this client, so replacing it through setMarshaller affects all later
     * requests.
     */
    private Marshaller m_marshaller = new Marshaller();

    /**
     * @see com.taltalix.bib.BibManager#getBibDimensionData(Date, Date, long, int)
     */
    @Override
    public Collection<BibDimension> getBibDimensionData(Date lastRun,
                                                        Date currentRun,
                                                        long lLastToken,
                                                        int nPageSize)
    {
        Message request = createRequest("getBibDimensionData");
        MessageBody body = request.getBody();

        // Dates travel as epoch milliseconds. A null lastRun or currentRun throws
        // NullPointerException here, before any request is sent.
        long lLastRun = lastRun.getTime();
        long lCurrentRun = currentRun.getTime();

        body.setLong("lastrun",lLastRun);
        body.setLong("currentrun",lCurrentRun);
        body.setLong("lasttoken",lLastToken);
        body.setInt("pagesize",nPageSize);

        MessageBody response = sendRequest(request).getBody();

        Collection<BibDimension> bibs =
            m_marshaller.unmarshalCollection(response, "bibdimensions", BibDimension.class);

        return bibs;
    }

    @Override
    public BibDimension getBibDimensionDataByRecordId(RecordId recordId) {
        // Answers null without contacting the service. getBibDimensionDataByIds and getBibIds
        // below do the same.
        return null;
    }

    @Override
    public Date getCurrentTimestamp()
    {
        Message request = createRequest("getCurrentTimestamp");
        MessageBody response = sendRequest(request).getBody();

        // -1 is the default when the timestamp key is absent and is turned into null. A returned
        // value of exactly -1, one millisecond before the epoch, would also come back as null.
        long t = response.getLong("timestamp", -1);
        if(t == -1) return null;

        Date timestamp = new Date(t);

        return timestamp;

    }

    public boolean isEnabled()
    {
        // Only delegates to ClientSupport and adds no behavior.
        return super.isEnabled();
    }

    /**
     * @see com.taltalix.bib.BibManager#isAvailableAtLibrary(BibRecordKey)
     */
    public boolean isAvailableAtLibrary(BibRecordKey bibRecordKey) {
        Message request = createRequest("isAvailableAtLibrary");
        m_marshaller.marshal(request.getBody(), "bibRecordKey", bibRecordKey);

        MessageBody response = sendRequest(request).getBody();
        // If the response lacks this key, the answer defaults to true, so a missing value reads as
        // available.
        return response.getBoolean("isAvailableAtLibrary", true);
    }

    /**
     * @see com.taltalix.bib.BibManager#generateAvailableAtLibrary(BibRecordKey)
     */
    public boolean generateAvailableAtLibrary(BibRecordKey bibRecordKey) {
        Message request = createRequest("generateAvailableAtLibrary");
        m_marshaller.marshal(request.getBody(), "bibRecordKey", bibRecordKey);

        MessageBody response = sendRequest(request).getBody();
        // Uses the same default of true as isAvailableAtLibrary when the key is missing.
        return response.getBoolean("generateAvailableAtLibrary", true);
    }

    /**
     * @see com.taltalix.bib.BibManager#getCallNumberPrefixes(BibRecordKey)
     */
    public Set<String> getCallNumberPrefixes(BibRecordKey bibRecordKey)
    {
        Message request = createRequest("getCallNumberPrefixes");
        m_marshaller.marshal(request.getBody(), "bibRecordKey", bibRecordKey);

        MessageBody response = sendRequest(request).getBody();
        // Copying into a HashSet drops duplicate prefixes and any order the response had.
        return new HashSet<String>(response.getStrings("getCallNumberPrefixes"));
    }

    /**
     * @see com.taltalix.bib.BibManager#generateCallNumberPrefixes(BibRecordKey)
     */
    @Override
    public Set<String> generateCallNumberPrefixes(BibRecordKey bibRecordKey)
    {
        Message request = createRequest("generateCallNumberPrefixes");
        m_marshaller.marshal(request.getBody(), "bibRecordKey", bibRecordKey);

        MessageBody response = sendRequest(request).getBody();
        // Reads the result under the operation's own name as its key, as getCallNumberPrefixes
        // does. The copy again removes duplicates.
        return new HashSet<String>(response.getStrings("generateCallNumberPrefixes"));
    }

    /**
     * @see com.taltalix.bib.BibManager#isRightResultExact(BibRecordKey)
     */
    public boolean isRightResultExact(BibRecordKey bibRecordKey)
    {
        Message request =
            createRequest("isRightResultExact");
        m_marshaller.marshal(request.getBody(), "bibRecordKey", bibRecordKey);

        MessageBody response = sendRequest(request).getBody();
        // Defaults to false when the result key is missing, unlike the availability checks above,
        // which default to true.
        return response.getBoolean("result", false);
    }

    /**
     * @see com.taltalix.bib.BibManager#setRightResultExact(BibRecordKey, boolean)
     */
    public void setRightResultExact(BibRecordKey bibRecordKey, boolean value)
    {
        Message request =
            createRequest("setRightResultExact");
        m_marshaller.marshal(request.getBody(), "bibRecordKey", bibRecordKey);
        request.getBody().setBoolean("value", value);

        // The response is not read, so this method returns as soon as sendRequest returns.
        sendRequest(request);
    }

    /**
     * @see com.taltalix.bib.BibManager#getVolumeLinkableItems(RecordKey)
     */
    public Collection<RecordKey> getVolumeLinkableItems(RecordKey bibKey) {
        Message request = createRequest("getVolumeLinkableItems");
        m_marshaller.marshal(request.getBody(), "bibKey", bibKey);

        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshalCollection(response, "itemKeys", RecordKey.class);
    }


    @Override
    public Collection<RecordKey> getRequestableVolumes(RecordKey bibKey, boolean includeNoItemVolumes) {
        Message request = createRequest("getRequestableVolumes");
        m_marshaller.marshal(request.getBody(), "bibKey", bibKey);
        request.getBody().setBoolean("includeNoItemVolumes", includeNoItemVolumes);

        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshalCollection(response, "volumeKeys", RecordKey.class);
    }

    /**
     * @see com.taltalix.bib.BibManager#getBibItemLocationCodes(RecordKey)
     */
    public Collection<String> getBibItemLocationCodes(RecordKey bibKey) {
        Message request = createRequest("getBibItemLocationCodes");
        m_marshaller.marshal(request.getBody(), "bibKey", bibKey);

        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshalCollection(response, "locations", String.class);
    }

    /**
     * @see com.taltalix.bib.BibManager#getBibDimensionDataByIds(Collection)
     */
    @Override
    public Collection<BibDimension> getBibDimensionDataByIds(Collection<RecordId> recordIds) {
        return null;
    }

    /**
     * @see com.taltalix.bib.BibManager#getBibIds(Date, Date, long, int)
     */
    @Override
    public Collection<RecordId> getBibIds(Date lasttimestamp, Date currentRunTimestamp, long nLastToken, int nPagesize) {
        return null;
    }

    /**
     * @see com.taltalix.bib.BibManager#getRightResultExactRecordNumbers(RecordType, int, int, boolean)
     */
    @Override
    public Collection<Integer> getRightResultExactRecordNumbers(RecordType type,
                                           int startPage,
                                           int pageSize,
                                           boolean value)
    {
        Message request =
            createRequest("getRightResultExactRecordNumbers");
        // startPage and pageSize are passed through unchecked, so a zero or negative value reaches
        // the request as given.
        request.getBody().setInt("startPage", startPage);
        request.getBody().setInt("pageSize", pageSize);
        request.getBody().setBoolean("value", value);
        m_marshaller.marshal(request.getBody(), "rectype", type);

        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshalCollection(response, "recordNumbers", Integer.class);
    }

    /**
     * @see com.taltalix.bib.BibManager#setRightResultExactForRecords(RecordType, Collection, boolean)
     */
    @Override
    public void setRightResultExactForRecords(RecordType type,
                                              Collection<Integer> recNumbers,
                                              boolean value) {
        Message request =
            createRequest("setRightResultExactForRecords");
        // Sends the record numbers as one Integer collection, together with their record type and
        // the value to apply to all of them.
        m_marshaller.marshalCollection(request.getBody(),"recordNumbers", recNumbers, Integer.class);
        m_marshaller.marshal(request.getBody(), "rectype", type);
        request.getBody().setBoolean("value", value);

        sendRequest(request);
    }

    @Override
    public Map<String, ItemSummaryBatch> getSummaryItems(List<RecordKey> bibRecordKeyList,
                                                         String ipAddr,
                                                         int portNum,
                                                         String homeLibCode,
                                                         String scopeCode,
                                                         String langCode) {
        Message request =
                createRequest("getSummaryItems");
        // Sends the bib keys as one collection. The result comes back as a map with String keys,
        // not RecordKey keys.
        m_marshaller.marshalCollection(request.getBody(), "bibKeyList", bibRecordKeyList, RecordKey.class);
        request.getBody().setString("ipAddr", ipAddr);
        request.getBody().setInt("port", portNum);
        request.getBody().setString("homeLib", homeLibCode);
        request.getBody().setString("scopeCode", scopeCode);
        request.getBody().setString("langCode", langCode);

        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshalMap(response, "itemSummaryBatchMap", ItemSummaryBatch.class);
    }

    /**
     * @see com.taltalix.bib.BibManager#getItemsInPubdispOrder(PubdispOrderParams)
     */
    @Override
    public PubdispOrderResponse getItemsInPubdispOrder(PubdispOrderParams params) {
        Message request = createRequest("getItemsInPubdispOrder");
        // Copies every params field under a "params." prefix. getSuppressionOption() must not be
        // null, because its code is read here.
        m_marshaller.marshal(request.getBody(), "params.bibKey", params.getBibKey());
        request.getBody().setString("params.scopeMask", params.getScopeMask());
        request.getBody().setBoolean("params.inScopeOnly", params.isInScopeOnly());
        request.getBody().setBoolean("params.availsOnly", params.isAvailsOnly());
        request.getBody().setString("params.suppression", params.getSuppressionOption().getCode());
        request.getBody().setBoolean("params.doSort", params.isDoSort());
        request.getBody().setInt("params.offset", params.getOffset());
        request.getBody().setInt("params.pageSize", params.getPageSize());
        request.getBody().setString("params.lang", params.getLangCode());
        request.getBody().setInt("params.maxLocations", params.getMaxLocations());
        request.getBody().setString("params.ip", params.getIp());
        request.getBody().setInt("params.port", params.getPort());
        request.getBody().setString("params.homeLib", params.getHomeLib());

        MessageBody response = sendRequest(request).getBody();
        // Reads each response value separately with its own default, so missing flags become false
        // and missing totals 0. The values are then assembled into a PubdispOrderResponseStub.
        Collection<RecordKey> itemKeys = m_marshaller.unmarshalCollection(response, "itemKeys", RecordKey.class);
        boolean hasVolumes = response.getBoolean("hasVolumes", false);
        boolean allItemsLinkedToCheckins = response.getBoolean("allItemsLinkedToCheckins", false);
        int total = response.getInt("total", 0);
        Collection<String> locations = m_marshaller.unmarshalCollection(response, "locations", String.class);
        int locationsTotal = response.getInt("locationsTotal", 0);
        PubdispOrderResponseStub poResponse = new PubdispOrderResponseStub();
        poResponse.setItemKeys(itemKeys);
        poResponse.setHasVolumes(hasVolumes);
        poResponse.setAllItemsLinkedToCheckins(allItemsLinkedToCheckins);
        poResponse.setTotal(total);
        poResponse.setLocations(locations);
        poResponse.setLocationsTotal(locationsTotal);

        return poResponse;
    }

    @Override
    public PubdispOrderResponse getHoldingsInPubdispOrder(PubdispOrderParams params) {
        Message request = createRequest("getHoldingsInPubdispOrder");

        // Sends the same thirteen params values as getItemsInPubdispOrder. On this side, only the
        // operation name and the extra availTotal read below differ.
        m_marshaller.marshal(request.getBody(), "params.bibKey", params.getBibKey());
        request.getBody().setString("params.scopeMask", params.getScopeMask());
        request.getBody().setBoolean("params.inScopeOnly", params.isInScopeOnly());
        request.getBody().setBoolean("params.availsOnly", params.isAvailsOnly());
        request.getBody().setString("params.suppression", params.getSuppressionOption().getCode());
        request.getBody().setBoolean("params.doSort", params.isDoSort());
        request.getBody().setInt("params.offset", params.getOffset());
        request.getBody().setInt("params.pageSize", params.getPageSize());
        request.getBody().setString("params.lang", params.getLangCode());
        request.getBody().setInt("params.maxLocations", params.getMaxLocations());
        request.getBody().setString("params.ip", params.getIp());
        request.getBody().setInt("params.port", params.getPort());
        request.getBody().setString("params.homeLib", params.getHomeLib());

        MessageBody response = sendRequest(request).getBody();
        Collection<RecordKey> itemKeys = m_marshaller.unmarshalCollection(response, "itemKeys", RecordKey.class);
        boolean hasVolumes = response.getBoolean("hasVolumes", false);
        boolean allItemsLinkedToCheckins = response.getBoolean("allItemsLinkedToCheckins", false);
        int total = response.getInt("total", 0);
        Collection<String> locations = m_marshaller.unmarshalCollection(response, "locations", String.class);
        int locationsTotal = response.getInt("locationsTotal", 0);
        // Only this method reads availTotal and sets it on the stub. getItemsInPubdispOrder leaves
        // it unset.
        int availTotal = response.getInt("availTotal", 0);

        PubdispOrderResponseStub poResponse = new PubdispOrderResponseStub();
        poResponse.setItemKeys(itemKeys);
        poResponse.setHasVolumes(hasVolumes);
        poResponse.setAllItemsLinkedToCheckins(allItemsLinkedToCheckins);
        poResponse.setTotal(total);
        poResponse.setLocations(locations);
        poResponse.setLocationsTotal(locationsTotal);
        poResponse.setAvailTotal(availTotal);

        return poResponse;
    }

    /**
     * @see com.taltalix.bib.BibManager#getHomeLocationCodesByPortlocaNum(int)
     */
    @Override
    public Collection<String> getHomeLocationCodesByPortlocaNum(int portlocanum) {
        Message request = createRequest("getHomeLocationCodesByIpPort");
        // The location number is sent through the marshaller, unlike the other int arguments in
        // this class, which use setInt.
        m_marshaller.marshal(request.getBody(), "portlocaNum", portlocanum);

        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshalCollection(response, "codes", String.class);
    }

    /**
     * @see com.taltalix.bib.BibManager#getBibCourseInfo(RecordKey)
     */
    public Collection<BibCourseInfo> getBibCourseInfo(RecordKey bibKey)
    {
        Message request = createRequest("getBibCourseInfo");
        m_marshaller.marshal(request.getBody(), "bibKey", bibKey);

        MessageBody response = sendRequest(request).getBody();
        Collection<BibCourseInfo> info =
                m_marshaller.unmarshalCollection(response, "courseInfo", BibCourseInfo.class);

        return info;
    }

    /**
     * @see com.taltalix.bib.BibManager#getCentralHoldingsInstitutionCount(com.taltalix.record2.RecordKey)
     */
    @Override
    public int getCentralHoldingsInstitutionCount(final RecordKey bibKey) {
        Message request = createRequest("getCentralHoldingsInstitutionCount");
        m_marshaller.marshal(request.getBody(), "bibKey", bibKey);

        MessageBody response = sendRequest(request).getBody();
        // Defaults to one institution when instCount is missing from the response.
        return response.getInt("instCount", 1);
    }

    /**
     * @see com.taltalix.bib.BibManager#getCentralHoldingsInstitutionCodes(com.taltalix.record2.RecordKey)
     */
    @Override
    public Collection<String> getCentralHoldingsInstitutionCodes(final RecordKey bibKey) {
        Message request = createRequest("getCentralHoldingsInstitutionCodes");
        m_marshaller.marshal(request.getBody(), "bibKey", bibKey);

        MessageBody response = sendRequest(request).getBody();
        return m_marshaller.unmarshalCollection(response, "codes", String.class);
    }
    
    @Override
    public WebpacRecordBrowseResponse getWebpacRecordBrowse(WebpacRecordBrowseRequest req) {
        // Always throws, so records cannot be browsed through this client. getXcatBibInfoResponse
        // below does the same.
        throw new UnsupportedOperationException("This interface is for C programs");
    }

    @Override
    public List<XcatBibInfo> getXcatBibInfoResponse(String language, Iterable<RecordKey> bibKeys) {
        throw new UnsupportedOperationException("This method is for C programs (specifically, xcat) only");
    }

    @Override
    protected ServiceType getServiceType()
    {
        // Identifies this client as serving the BIB service type.
        return ServiceType.BIB;
    }
}
