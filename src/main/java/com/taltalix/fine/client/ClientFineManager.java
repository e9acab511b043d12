/*
 * Client-side fine operations that forward each call to the remote fine service. Every method
 * builds a named request with createRequest, fills its body, sends it with sendRequest, and reads
 * any answer back from the response body. Non-trivial arguments and results are written and read
 * by a shared Marshaller, which is a FineMarshaller unless setMarshaller replaces it. Domain
 * objects go over the wire as stub classes (FinesPaidStub, FinesPaidSummaryStub) because those are
 * the bean types FineMarshaller has registrations for.
 */
package com.taltalix.fine.client;

import com.taltalix.fine.FineManager;
import com.taltalix.fine.FinePurgeCriteria;
import com.taltalix.fine.FinePurgeSummary;
import com.taltalix.fine.FinesPaid;
import com.taltalix.fine.FinesPaidLimitCriteria;
import com.taltalix.fine.FinesPaidSort;
import com.taltalix.fine.FinesPaidSummary;
import com.taltalix.fine.message.FineMarshaller;
import com.taltalix.fine.stub.FinesPaidStub;
import com.taltalix.fine.stub.FinesPaidSummaryStub;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class ClientFineManager extends ClientSupport implements FineManager {

    /**
     * Shared by every method that marshals or unmarshals, so a replacement must handle the same
     * stub, criteria and summary types that FineMarshaller registers.
     */
    private Marshaller m_marshaller = new FineMarshaller();

    public void setMarshaller(Marshaller m) {
        m_marshaller = m;
    }

    /**
     * Passes -1 for both batch values, which fails the positive check in the overload below, so no
     * batch fields are written.
     */
    private FinePurgeSummary sendPurgeRequest(Message request, FinePurgeCriteria criteria) {
        return sendPurgeRequest(request, criteria, -1, -1);
    }

    /**
     * Always writes "criteria"; the batch fields are added only when both values are positive, so
     * batchnum=2 with batchsize=0 sends neither. The summary is read from the "result" key of the
     * response.
     */
    private FinePurgeSummary sendPurgeRequest(Message request, FinePurgeCriteria criteria,
                                              int batchnum, int batchsize) {
        m_marshaller.marshal(request.getBody(), "criteria", criteria);
        if (batchnum > 0 && batchsize > 0) {
            m_marshaller.marshal(request.getBody(), "batchnum", batchnum);
            m_marshaller.marshal(request.getBody(), "batchsize", batchsize);
        }
        Message response = sendRequest(request);

        return m_marshaller.unmarshal(response.getBody(), "result",
                FinePurgeSummary.class);
    }

    @Override
    public FinePurgeSummary purgeFines(FinePurgeCriteria criteria) {
        return sendPurgeRequest(createRequest("purgeFines"), criteria);
    }

    @Override
    public FinePurgeSummary purgeFines(FinePurgeCriteria criteria, int batchnum, int batchsize) {
        return sendPurgeRequest(createRequest("purgeFines"), criteria, batchnum, batchsize);
    }

    /**
     * Uses the same path as purgeFines and differs only in the operation name sent to the service.
     */
    @Override
    public FinePurgeSummary purgeFinesPreview(FinePurgeCriteria criteria) {
        return sendPurgeRequest(createRequest("purgeFinesPreview"), criteria);
    }

    @Override
    public int getInvoiceNumber() {
        Message request = createRequest("getInvoiceNumber");
        Message response = sendRequest(request);
        // 0 is given as the default for the "invoice" value.
        return response.getBody().getInt("invoice", 0);
    }

    @Override
    public void addFinesPaid(FinesPaid finesPaid) {
        Message request = createRequest("addFinesPaid");
        // The interface value is wrapped in a FinesPaidStub, the bean type FineMarshaller can
        // marshal.
        FinesPaidStub stub = new FinesPaidStub(finesPaid);
        m_marshaller.marshal(request.getBody(), "finesPaid", stub);
        sendRequest(request);
    }

    @Override
    public BigDecimal getTotalPatronFinesPaid(RecordKey patronKey, Date paidDate) {
        Message request = createRequest("getTotalPatronFinesPaid");
        // The key is sent as its string form rather than through the registered
        // RecordKeyMarshaller; a null patronKey throws NullPointerException here before anything
        // is sent.
        m_marshaller.marshal(request.getBody(), "patronKey", patronKey.toString());
        m_marshaller.marshal(request.getBody(), "paidDate", paidDate);
        Message response = sendRequest(request);
        BigDecimal totalPatronFinesPaid = m_marshaller.unmarshal(response.getBody(),
                                                                 "totalPatronFinesPaid",
                                                                 BigDecimal.class);
        return totalPatronFinesPaid;
    }

    @Override
    public BigDecimal getTotalPatronFinesWaived(RecordKey patronKey, Date paidDate) {
        // Same request shape as getTotalPatronFinesPaid, differing only in the operation name and
        // the response key.
        Message request = createRequest("getTotalPatronFinesWaived");
        m_marshaller.marshal(request.getBody(), "patronKey", patronKey.toString());
        m_marshaller.marshal(request.getBody(), "paidDate", paidDate);
        Message response = sendRequest(request);
        BigDecimal totalPatronFinesWaived = m_marshaller.unmarshal(response.getBody(),
                                                                   "totalPatronFinesWaived",
                                                                   BigDecimal.class);
        return totalPatronFinesWaived;
    }

    @Override
    public int deleteFinesPaidById(Long id) {
        Message request = createRequest("deleteFinesPaidById");
        m_marshaller.marshal(request.getBody(), "id", id);
        // No response value is read, and the method returns 0 for every call.
        sendRequest(request);
        return 0;
    }

    @Override
    public Date getFinesPaidFirstDatePaid() {
        Message request = createRequest("getFinesPaidFirstDatePaid");
        Message response = sendRequest(request);
        Date firstFinePaidDate =
            m_marshaller.unmarshal(response.getBody(), "firstFinePaidDate", Date.class);
        return firstFinePaidDate;
    }

    @Override
    public FinesPaidSummary getFinesPaidSummary(FinesPaidLimitCriteria criteria) {
        Message request = createRequest("getFinesPaidSummary");
        m_marshaller.marshal(request.getBody(), "criteria", criteria);
        Message response = sendRequest(request);
        // The stub is returned directly as the FinesPaidSummary result.
        FinesPaidSummaryStub summary =
            m_marshaller.unmarshal(response.getBody(), "summary", FinesPaidSummaryStub.class);
        return summary;
    }

    @Override
    public Collection<FinesPaid> getSelectedFinesPaid(FinesPaidLimitCriteria criteria,
                                                      FinesPaidSort sort,
                                                      boolean ascending) {
        Message request = createRequest("getSelectedFinesPaid");
        m_marshaller.marshal(request.getBody(), "criteria", criteria);
        // The sort is sent as its code string and the direction as a plain boolean, both set on
        // the body without the marshaller; a null sort throws NullPointerException.
        request.getBody().setString("sort", sort.getCode());
        request.getBody().setBoolean("ascending", ascending);
        Message response = sendRequest(request);
        Collection<FinesPaidStub> stubs =
            m_marshaller.unmarshalCollection(response.getBody(),
                                             "finesPaid",
                                             FinesPaidStub.class);
        // The stubs are copied into a new list because a Collection<FinesPaidStub> cannot be
        // returned as a Collection<FinesPaid> without copying or casting.
        Collection<FinesPaid> finesPaid = new ArrayList<>();
        finesPaid.addAll(stubs);
        return finesPaid;
    }

    @Override
    public int deleteSelectedFinesPaid(FinesPaidLimitCriteria criteria) {
        Message request = createRequest("deleteSelectedFinesPaid");
        m_marshaller.marshal(request.getBody(), "criteria", criteria);
        Message response = sendRequest(request);
        // The value returned is the service's count of patrons not deleted, not a count of rows
        // removed, with 0 as the default.
        int patronsNotDeleted = response.getBody().getInt("patronsNotDeleted", 0);
        return patronsNotDeleted;
    }

    @Override
    public int getCountAllFinesPaid() {
        Message request = createRequest("getCountAllFinesPaid");
        Message response = sendRequest(request);
        int countAllFinesPaid = response.getBody().getInt("countAllFinesPaid", 0);
        return countAllFinesPaid;
    }

    @Override
    public int getCountSelectedFinesPaid(FinesPaidLimitCriteria criteria) {
        Message request = createRequest("getCountSelectedFinesPaid");
        m_marshaller.marshal(request.getBody(), "criteria", criteria);
        Message response = sendRequest(request);
        int countSelectedFinesPaid = response.getBody().getInt("countSelectedFinesPaid", 0);
        return countSelectedFinesPaid;
    }

    @Override
    public void uploadFinesPaid(Collection<FinesPaid> finesPaidCollection) {
        Message request = createRequest("uploadFinesPaid");
        // Each element is wrapped in a FinesPaidStub first, as addFinesPaid does for its single
        // item.
        Collection<FinesPaidStub> stubs = new ArrayList<>();
        for (FinesPaid finesPaid : finesPaidCollection) {
            stubs.add(new FinesPaidStub(finesPaid));
        }
        // The element class tells the marshaller to use the FinesPaidStub bean registration for
        // each item; an empty input still sends an empty "finesPaid" collection.
        m_marshaller.marshalCollection(request.getBody(),
                                       "finesPaid",
                                       stubs,
                                       FinesPaidStub.class);
        sendRequest(request);
    }

    @Override
    public void truncateFinesPaid() {
        // The request carries only its operation name and no body fields.
        Message request = createRequest("truncateFinesPaid");
        sendRequest(request);
    }

    @Override
    public String getPaymentNote(int recnum, String invoice) {
        // The note is located by the record number and invoice string together.
        Message request = createRequest("getPaymentNote");
        m_marshaller.marshal(request.getBody(), "recnum", recnum);
        m_marshaller.marshal(request.getBody(), "invoice", invoice);
        Message response = sendRequest(request);
        String paymentnote = m_marshaller.unmarshal(response.getBody(), "paymentnote",
                                                    String.class);
        return paymentnote;
    }

    @Override
    public void setPaymentNote(String paymentnote, int recnum, String invoice) {
    	Message request = createRequest("setPaymentNote");
    	m_marshaller.marshal(request.getBody(), "paymentnote", paymentnote);
    	m_marshaller.marshal(request.getBody(), "recnum", recnum);
    	m_marshaller.marshal(request.getBody(), "invoice", invoice);
    	sendRequest(request);
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    protected ServiceType getServiceType() {
        // Ties this client to ServiceType.FINE for the ClientSupport base.
        return ServiceType.FINE;
    }

}
