/*
 * Implements the collection agency manager as a remote client. Each CollectionAgencyManager method
 * builds a request named after itself with createRequest, puts its arguments into the body under
 * fixed keys, and sends it with sendRequest. Where the method returns a value, it reads that value
 * from the response body. Arguments and results pass through one shared marshaller, except that
 * patron keys go out as their toString form and counts and flags are read straight from the body.
 * The class keeps no per-call state, so ordering, such as building a report before paging or
 * sending it, is left to the caller and the service.
 */
package com.taltalix.collectionagency.client;

import com.taltalix.collectionagency.ColagencyCriteria;
import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.collectionagency.ColagencyPatronSort;
import com.taltalix.collectionagency.CollectionAgencyManager;
import com.taltalix.collectionagency.PatronsToExclude;
import com.taltalix.collectionagency.ReturnedBilledItem;
import com.taltalix.collectionagency.message.CollectionAgencyMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class ClientCollectionAgencyManager
    extends ClientSupport
    implements CollectionAgencyManager
{
    static final Logger logger = Logger.getLogger(ClientCollectionAgencyManager.class);
    /**
     * Created with the client and reused by every call; it turns arguments into body entries and
     * turns body entries back into typed objects and collections.
     */
    private CollectionAgencyMarshaller m_marshaller = new CollectionAgencyMarshaller();

    @Override
    protected ServiceType getServiceType()
    {
        // Supplies the service type the ClientSupport base asks for, which for this client is
        // always COLLECTION_AGENCY.
        return ServiceType.COLLECTION_AGENCY;
    }

    @Override
    public boolean isEnabled()
    {
        // Always reports enabled; no configuration or connection is checked here.
        return true;
    }

    @Override
    public ColagencyCriteria getCriteriaById(Long critId)
    {
        Message request = createRequest("getCriteriaById");
        // The ID is marshalled under critId, the key every per-criteria call in this class uses.
        m_marshaller.marshal(request.getBody(), "critId", critId);
        Message response = sendRequest(request);
        // The result is read from the criteria key and converted to the ColagencyCriteria
        // interface type.
        ColagencyCriteria crit = m_marshaller.unmarshal(response.getBody(), "criteria", ColagencyCriteria.class);
        return crit;
    }

    @Override
    public Collection<ColagencyCriteria> getAllCriteria()
    {
        Message request = createRequest("getAllCriteria");
        Message response = sendRequest(request);
        // The unmarshalled collection is copied into a new ArrayList, so the caller receives a
        // list of its own; the patron report results get the same copy.
        Collection<ColagencyCriteria> impls = new ArrayList<ColagencyCriteria>(m_marshaller.unmarshalCollection(response.getBody(), "criteria", ColagencyCriteria.class));
        return impls;
    }

    @Override
    public int getNewReportCandidatePatronCount(Long critId)
    {
        Message request = createRequest("getNewReportCandidatePatronCount");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        Message response = sendRequest(request);
        // A response without a count entry yields 0, the same default used by getNewReportSize,
        // getExistingReportSize and getUpdateReportSize, so a missing value looks like an empty
        // report.
        int count = response.getBody().getInt("count", 0);
        return count;
    }

    @Override
    public void createNewPatronReport(Long critId)
    {
        Message request = createRequest("createNewPatronReport");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        // Nothing is read from the response, so this call hands no outcome back to the caller.
        sendRequest(request);
    }

    @Override
    public void createNewPatronReportInBatches(Long critId, Long start, Long count)
    {
        Message request = createRequest("createNewPatronReportInBatches");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        // The second and third arguments are sent under the keys start and count.
        m_marshaller.marshal(request.getBody(), "start", start);
        m_marshaller.marshal(request.getBody(), "count", count);
        sendRequest(request);
    }

    @Override
    public Collection<ColagencyPatron> getNewPatronReport(Long critId, int offset, int pageSize, ColagencyPatronSort sort, boolean ascending)
    {
        Message request = createRequest("getNewPatronReport");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        m_marshaller.marshal(request.getBody(), "offset", offset);
        m_marshaller.marshal(request.getBody(), "pageSize", pageSize);
        // Sort travels as its enum ordinal, so reordering the ColagencyPatronSort constants
        // changes the value sent, and a null sort throws NullPointerException here.
        m_marshaller.marshal(request.getBody(), "sort", sort.ordinal());
        m_marshaller.marshal(request.getBody(), "ascending", ascending);
        Message response = sendRequest(request);
        // Patron rows come back under the report key, the same key that sendNew and
        // getUpdatePatronReport read.
        Collection<ColagencyPatron> impls = new ArrayList<ColagencyPatron>(m_marshaller.unmarshalCollection(response.getBody(), "report", ColagencyPatron.class));
        return impls;
    }

    @Override
    public void deletePatron(RecordKey patronKey)
    {
        Message request = createRequest("deletePatron");
        // The key is sent as its toString form, so a null patronKey throws NullPointerException
        // before sendRequest is reached.
        m_marshaller.marshal(request.getBody(), "patronKey", patronKey.toString());
        sendRequest(request);
    }

    @Override
    public boolean deleteCriteria(Long critId)
    {
        Message request = createRequest("deleteCriteria");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        // Only the body of the response is kept, since the outcome is a single flag.
        MessageBody response = sendRequest(request).getBody();
        // Defaults to false, so a response lacking the deleted flag is not reported as a
        // successful delete.
        boolean deleted = response.getBoolean("deleted", false);
        return deleted;
    }

    @Override
    public void updateCriteria(ColagencyCriteria cc)
    {
        Message request = createRequest("updateCriteria");
        // The criteria is marshalled with its interface type given explicitly, the same type
        // getCriteriaById unmarshals.
        m_marshaller.marshal(request.getBody(), "criteria", cc, ColagencyCriteria.class);
        sendRequest(request);
    }

    @Override
    public Collection<ColagencyPatron> sendNew(Long critId)
    {
        Message request = createRequest("sendNew");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        Message response = sendRequest(request);
        // The patrons sent to the agency come back under report and are copied into a new
        // ArrayList, as the page queries are.
        Collection<ColagencyPatron> impls = new ArrayList<ColagencyPatron>(m_marshaller.unmarshalCollection(response.getBody(), "report", ColagencyPatron.class));
        return impls;
    }

    @Override
    public int getNewReportSize(Long critId)
    {
        Message request = createRequest("getNewReportSize");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        Message response = sendRequest(request);
        int count = response.getBody().getInt("count", 0);
        return count;
    }

    @Override
    public int getExistingReportSize(Long critId)
    {
        Message request = createRequest("getExistingReportSize");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        Message response = sendRequest(request);
        int count = response.getBody().getInt("count", 0);
        return count;
    }

    @Override
    public void createUpdatePatronReport(Long critId, int offset, int size)
    {
        Message request = createRequest("createUpdatePatronReport");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        m_marshaller.marshal(request.getBody(), "offset", offset);
        // The size argument is sent under the key batchSize; sendUpdate uses the same offset and
        // batchSize keys.
        m_marshaller.marshal(request.getBody(), "batchSize", size);
        sendRequest(request);
    }

    @Override
    public Collection<ColagencyPatron> getUpdatePatronReport(Long critId, int offset, int pageSize, ColagencyPatronSort sort, boolean ascending)
    {
        Message request = createRequest("getUpdatePatronReport");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        m_marshaller.marshal(request.getBody(), "offset", offset);
        m_marshaller.marshal(request.getBody(), "pageSize", pageSize);
        m_marshaller.marshal(request.getBody(), "sort", sort.ordinal());
        m_marshaller.marshal(request.getBody(), "ascending", ascending);
        Message response = sendRequest(request);
        Collection<ColagencyPatron> impls = new ArrayList<ColagencyPatron>(m_marshaller.unmarshalCollection(response.getBody(), "report", ColagencyPatron.class));
        return impls;
    }

    @Override
    public void sendUpdate(Long critId, int offset, int size)
    {
        Message request = createRequest("sendUpdate");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        m_marshaller.marshal(request.getBody(), "offset", offset);
        m_marshaller.marshal(request.getBody(), "batchSize", size);
        // As with createUpdatePatronReport, nothing is read back, so the caller gets no count of
        // the patrons sent.
        sendRequest(request);
    }

    @Override
    public int getUpdateReportSize(Long critId)
    {
        Message request = createRequest("getUpdateReportSize");
        m_marshaller.marshal(request.getBody(), "critId", critId);
        Message response = sendRequest(request);
        int count = response.getBody().getInt("count", 0);
        return count;
    }

    @Override
    public void removeFromExclusionTable(RecordKey patronKey)
    {
        Message request = createRequest("removeFromExclusionTable");
        m_marshaller.marshal(request.getBody(), "patronKey", patronKey.toString());
        sendRequest(request);
    }

    @Override
    public boolean toggleExclusion(RecordKey patronKey)
    {
        Message request = createRequest("toggleExclusion");
        m_marshaller.marshal(request.getBody(), "patronKey", patronKey.toString());
        MessageBody response = sendRequest(request).getBody();
        // true means the patron was added to the exclusion table; false covers every other
        // outcome, including a response without patronAdded.
        boolean patronAdded = response.getBoolean("patronAdded", false);
        return patronAdded;
    }

    @Override
    public boolean isExcludedByPatronsToExcludeTable(RecordKey patronKey)
    {
        Message request = createRequest("isExcludedByPatronsToExcludeTable");
        m_marshaller.marshal(request.getBody(), "patronKey", patronKey.toString());
        MessageBody response = sendRequest(request).getBody();
        // A missing isExcluded entry reads as not excluded.
        boolean isExcluded = response.getBoolean("isExcluded", false);
        return isExcluded;
    }

    @Override
    public void uploadColagencyCriteria(Collection<ColagencyCriteria> colagencyCriteria)
    {
        Message request = createRequest("uploadColagencyCriteria");
        // The whole collection is marshalled under criteria in one request, the same key that
        // getAllCriteria reads.
        m_marshaller.marshalCollection(request.getBody(), "criteria", colagencyCriteria, ColagencyCriteria.class);
        sendRequest(request);
    }

    @Override
    public Collection<String> uploadColagencyPatrons(Collection<ColagencyPatron> patrons)
    {
        Message request = createRequest("uploadColagencyPatrons");
        m_marshaller.marshalCollection(request.getBody(), "patrons", patrons, ColagencyPatron.class);
        Message response = sendRequest(request);
        // Keys of patrons that were not uploaded come back as strings under patronsNotUploaded and
        // are returned without copying, unlike the criteria and patron lists.
        Collection<String> patronsNotUploaded = m_marshaller.unmarshalCollection(response.getBody(), "patronsNotUploaded", String.class);
        return patronsNotUploaded;
    }

    @Override
    public void insertColagencyCriteria()
    {
        Message request = createRequest("insertColagencyCriteria");
        sendRequest(request);
    }

    @Override
    public void uploadColagencyExclusions(Collection<PatronsToExclude> exclusions, boolean firstBatch)
    {
        Message request = createRequest("uploadColagencyExclusions");
        m_marshaller.marshalCollection(request.getBody(), "exclusions", exclusions, PatronsToExclude.class);
        // The firstBatch flag is set directly on the body rather than through the marshaller.
        request.getBody().setBoolean("firstBatch", firstBatch);
        sendRequest(request);
    }

    @Override
    public void uploadColagencyReturnedBilledItems(Collection<ReturnedBilledItem> items)
    {
        Message request = createRequest("uploadColagencyReturnedBilledItems");
        m_marshaller.marshalCollection(request.getBody(), "items", items, ReturnedBilledItem.class);
        sendRequest(request);
    }

    @Override
    public void addReturnedBilledItem(ReturnedBilledItem returnedBilledItem)
    {
        Message request = createRequest("addReturnedBilledItem");
        // A single item is marshalled without an explicit type, unlike the collection uploads,
        // which pass ReturnedBilledItem.class.
        m_marshaller.marshal(request.getBody(), "returnedBilledItem", returnedBilledItem);
        sendRequest(request);
    }

    @Override
    public Collection<RecordKey> getPatronsNotRemoved()
    {
        Message request = createRequest("getPatronsNotRemoved");
        Message response = sendRequest(request);
        // Keys come back already converted to RecordKey, whereas requests in this class send keys
        // as strings.
        Collection<RecordKey> keys = m_marshaller.unmarshalCollection(response.getBody(), "patronsNotRemoved", RecordKey.class);
        return keys;
    }

    @Override
    public void createClientTestData()
    {
        Message request = createRequest("createClientTestData");
        sendRequest(request);
    }

    @Override
    public boolean testGetFineInfo(RecordKey patronKey)
    {
        Message request = createRequest("testGetFineInfo");
        m_marshaller.marshal(request.getBody(), "patronKey", patronKey.toString());
        MessageBody response = sendRequest(request).getBody();
        // A response without ok reads as a failed check.
        boolean ok = response.getBoolean("ok", false);
        return ok;
    }

    @Override
    public void truncateTables()
    {
        // Sends no arguments and reads no reply.
        Message request = createRequest("truncateTables");
        sendRequest(request);
    }

}
