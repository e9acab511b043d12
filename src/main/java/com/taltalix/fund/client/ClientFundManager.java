/*
 * Forwards fund, external fund, fund summary and fund type summary operations to the fund service
 * as named request messages, built with createRequest and sent with sendRequest. Request bodies
 * carry the accounting unit under "acctunit", the fund type as its string code under
 * "fundTypeCode" and flags under "active" or "activeOnly". Sets are written by the marshaller
 * under keys such as "fund" or "fundCodeSet", and replies are read back by the same marshaller
 * under keys such as "lastModified" or "fundSummary". Migrate and append variants share helper
 * methods and differ only in the request name they send.
 */
package com.taltalix.fund.client;

import com.taltalix.fund.ExternalFund;
import com.taltalix.fund.Fund;
import com.taltalix.fund.FundManager;
import com.taltalix.fund.FundSummary;
import com.taltalix.fund.FundType;
import com.taltalix.fund.FundTypeSummary;
import com.taltalix.fund.message.FundMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClientFundManager extends ClientSupport implements FundManager {

    /**
     * Every marshal and unmarshal call in this class goes through this field, so request encoding
     * and reply decoding use the same instance.
     */
    private Marshaller m_marshaller = new FundMarshaller();

    /**
     * Changes the encoding of later requests and the decoding of their replies together.
     */
    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    @Override
    public List<ExternalFund> getExternalFunds(int acctUnit) {
        Message request = createRequest("getExternalFunds");
        // The accounting unit travels as a plain int field, not through the marshaller.
        request.getBody().setInt("acctunit", acctUnit);
        Message response = sendRequest(request);
        // The raw List cast returns the marshaller's Collection unchanged; if the reply collection
        // is not a List, a ClassCastException is thrown here rather than at the caller.
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "externalFund", ExternalFund.class);
    }

    @Override
    public void uploadExternalFunds(int acctUnit, Set<ExternalFund> ExternalFundSet) {
    }

    @Override
    public Date getExternalFundLastModified(int acctUnit) {
        Message request = createRequest("getExternalFundLastModified");
        request.getBody().setInt("acctunit", acctUnit);
        Message response = sendRequest(request);
        // The timestamp is decoded as a Date under "lastModified"; the external fund, fund and
        // fund summary timestamp lookups all use this key and are told apart only by request name.
        return m_marshaller.unmarshal(response.getBody(), "lastModified", Date.class);
    }

    @Override
    public List<Fund> getFunds(int acctUnit, FundType type) {
        Message request = createRequest("getFunds");
        request.getBody().setInt("acctunit", acctUnit);
        // A null type fails with NullPointerException here, before any request is sent.
        request.getBody().setString("fundTypeCode", type.getCode());
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "fund", Fund.class);
    }

    @Override
    public List<Fund> getInactiveFunds(int acctUnit, FundType type) {
        // Same body and reply key "fund" as getFunds; only the request name selects inactive
        // funds.
        Message request = createRequest("getInactiveFunds");
        request.getBody().setInt("acctunit", acctUnit);
        request.getBody().setString("fundTypeCode", type.getCode());
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "fund", Fund.class);
    }

    @Override
    public void updateFunds(int acctUnit, FundType type, Set<Fund> fundSet) {
    }

    @Override
    public Date getFundLastModified(int acctUnit, FundType type) {
        Message request = createRequest("getFundLastModified");
        request.getBody().setInt("acctunit", acctUnit);
        request.getBody().setString("fundTypeCode", type.getCode());
        Message response = sendRequest(request);
        return m_marshaller.unmarshal(response.getBody(), "lastModified", Date.class);
    }

    @Override
    public void deleteFund(int acctUnit, FundType type) {
    }

    @Override
    public List<FundSummary> getFundSummaries(int acctUnit, FundType type) {
        // Both summary lookups send one request name, "getFundSummaries"; here active is true,
        // while getInactiveFundSummaries sends false.
        return _getFundSummaries(acctUnit, type, true);
    }

    @Override
    public List<FundSummary> getInactiveFundSummaries(int acctUnit, FundType type) {
        return _getFundSummaries(acctUnit, type, false);
    }

    @Override
    public void uploadFundSummaries(int acctUnit, FundType type, Set<FundSummary> fundSummarySet) throws Exception {
    }

    @Override
    public Date getFundSummaryLastModified(int acctUnit, FundType type) {
        Message request = createRequest("getFundSummaryLastModified");
        request.getBody().setInt("acctunit", acctUnit);
        request.getBody().setString("fundTypeCode", type.getCode());
        Message response = sendRequest(request);
        return m_marshaller.unmarshal(response.getBody(), "lastModified", Date.class);
    }

    @Override
    public void uploadCurrentFundSummaryByFundNum(int acctUnit, int fundnum, FundSummary summary) throws Exception {
    }

    @Override
    public void copyCurrentFunds(int acctUnit, FundType type) throws Exception {
    }

    @Override
    public int getLastLienNum(int acctUnit, FundType type) {
        return 0;
    }

    @Override
    public void setLastLienNum(int acctUnit, FundType type, int lien_num) {
    }

    @Override
    public int getLastVoucherNum(int acctUnit, FundType type) {
        return 0;
    }

    @Override
    public void setLastVoucherNum(int acctUnit, FundType type, int voucher_num) {
    }

    @Override
    public void deleteCurrentFundByFundNum(int acctunit, int fundCodeNum) {
    }

    @Override
    public int getNewFundCodeNum(int acctunit, String fundCode) {
        return 0;
    }

    @Override
    public String getFundCode(int acctunit, int codeNum) {
        return null;
    }

    @Override
    public void migrateExternalFunds(int acctunit, Set<ExternalFund> ExternalFundSet) {
        // The "extFundNumMap" reply is only read for "appendExternalFunds", so this call gets back
        // an empty map and discards it.
        _migrateExternalFunds(acctunit, ExternalFundSet, "migrateExternalFunds");
    }

    @Override
    public Map<String, Integer> appendExternalFunds(int acctunit, Set<ExternalFund> ExternalFundSet) {
        // Returns the map the service sends under "extFundNumMap", keyed by string with integer
        // values.
        return _migrateExternalFunds(acctunit, ExternalFundSet, "appendExternalFunds");
    }

    @Override
    public void migrateFunds(int acctunit, String fundTypeCode, Set<Fund> fundSet) {
        // migrateFunds, migrateInactiveFunds and appendFunds build identical bodies; the service
        // tells them apart only by request name.
        _migrateFunds(acctunit, fundTypeCode, fundSet, "migrateFunds");
    }

    @Override
    public void migrateInactiveFunds(int acctunit, String fundTypeCode, Set<Fund> fundSet) {
        _migrateFunds(acctunit, fundTypeCode, fundSet, "migrateInactiveFunds");
    }

    @Override
    public void appendFunds(int acctunit, String fundTypeCode, Set<Fund> fundSet) {
        _migrateFunds(acctunit, fundTypeCode, fundSet, "appendFunds");
    }

    @Override
    public void migrateFundSummaries(int acctunit, String fundTypeCode, Set<FundSummary> fundSummarySet) throws Exception {
        // Migrate and append for summaries likewise differ only in the request name.
        _migrateFundSummaries(acctunit, fundTypeCode, fundSummarySet, "migrateFundSummaries");
    }

    @Override
    public void appendFundSummaries(int acctunit, String fundTypeCode, Set<FundSummary> fundSummarySet) throws Exception {
        _migrateFundSummaries(acctunit, fundTypeCode, fundSummarySet, "appendFundSummaries");
    }

    @Override
    public FundTypeSummary getFundTypeSummary(int acctUnit, FundType type) {
        Message request = createRequest("getFundTypeSummary");
        request.getBody().setInt("acctunit", acctUnit);
        request.getBody().setString("fundTypeCode", type.getCode());
        Message response = sendRequest(request);
        // Decoded as the FundTypeSummary interface type, so the concrete class depends on what the
        // marshaller produces.
        return m_marshaller.unmarshal(response.getBody(), "fundTypeSummary", FundTypeSummary.class);
    }

    @Override
    public void deleteFundTypeSummary(int acctUnit, FundType type) {
        Message request = createRequest("deleteFundTypeSummary");
        request.getBody().setInt("acctunit", acctUnit);
        request.getBody().setString("fundTypeCode", type.getCode());
        // The reply is not read; the call only sends the request.
        sendRequest(request);
    }

    @Override
    public void migrateFundTypeSummary(int acctunit, String fundTypeCode, FundTypeSummary fundTypeSummary) {
        // Unlike most calls here, the fund type arrives as a raw code string and is sent without a
        // FundType lookup, so an unknown code reaches the service unchanged.
        Message request = createRequest("migrateFundTypeSummary");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctunit);
        requestBody.setString("fundTypeCode", fundTypeCode);
        // The summary object is marshalled as a single value under "fundTypeSummary", the same key
        // getFundTypeSummary reads back.
        m_marshaller.marshal(requestBody, "fundTypeSummary", fundTypeSummary);
        sendRequest(request);
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.FUND;
    }

    /**
     * Shared sender for the three fund set uploads; methodName becomes the request name and the
     * set is written as a collection of Fund under "fund".
     */
    private void _migrateFunds(int acctunit, String fundTypeCode, Set<Fund> fundSet, String methodName) {
        Message request = createRequest(methodName);
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctunit);
        requestBody.setString("fundTypeCode", fundTypeCode);
        m_marshaller.marshalCollection(requestBody, "fund", fundSet, Fund.class);
        sendRequest(request);
    }

    /**
     * Builds the body shared by both summary lookups; the reply collection under "fundSummary" is
     * returned through a raw List cast like the other list lookups.
     */
    private List<FundSummary> _getFundSummaries(int acctUnit, FundType type, boolean active) {
        Message request = createRequest("getFundSummaries");
        request.getBody().setInt("acctunit", acctUnit);
        request.getBody().setString("fundTypeCode", type.getCode());
        request.getBody().setBoolean("active", active);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "fundSummary", FundSummary.class);
    }

    /**
     * Sends the external fund set under "externalFund" with methodName as the request name; the
     * name also decides how the reply is handled.
     */
    public Map<String, Integer> _migrateExternalFunds(int acctunit, Set<ExternalFund> ExternalFundSet, String methodName) {
        Message request = createRequest(methodName);
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctunit);
        m_marshaller.marshalCollection(requestBody, "externalFund", ExternalFundSet, ExternalFund.class);
        Message response = sendRequest(request);
        // Exact, case-sensitive match: "appendExternalFunds" returns the decoded map, and any
        // other name, such as "migrateExternalFunds", yields a fresh empty HashMap without reading
        // the reply.
        if (methodName.equals("appendExternalFunds")) {
            return m_marshaller.unmarshalMap(response.getBody(), "extFundNumMap", Integer.class);
        }
        return new HashMap<String, Integer>();
    }

    /**
     * Writes the summaries under "fundSummary" next to the raw fund type code; methodName becomes
     * the request name, as with _migrateFunds.
     */
    public void _migrateFundSummaries(int acctunit, String fundTypeCode, Set<FundSummary> fundSummarySet, String methodName) throws Exception {
        Message request = createRequest(methodName);
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctunit);
        requestBody.setString("fundTypeCode", fundTypeCode);
        m_marshaller.marshalCollection(requestBody, "fundSummary", fundSummarySet, FundSummary.class);
        sendRequest(request);
    }

    @Override
    public void deleteFundsByAccountingUnit(int acctUnit) {
        Message request = createRequest("deleteFundsByAccountingUnit");
        // No fund type is sent with this request, only the accounting unit.
        request.getBody().setInt("acctunit", acctUnit);
        sendRequest(request);
    }

    @Override
    public void deleteFundsByAcctUnitFundCodes(int acctUnit, Set<String> fundCodeSet) {
        Message request = createRequest("deleteFundsByAcctUnitFundCodes");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctUnit);
        // Fund codes are marshalled as String elements under "fundCodeSet", the same key the
        // lookups by fund code use.
        m_marshaller.marshalCollection(requestBody, "fundCodeSet", fundCodeSet, String.class);
        sendRequest(request);
    }

    @Override
    public void deleteExtFundsByAcctUnitCodeNums(int acctUnit, Set<Integer> codeNumSet) {
        Message request = createRequest("deleteExtFundsByAcctUnitCodeNums");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctUnit);
        // Deletion here is keyed by integer code numbers under "codeNumSet", not by fund code
        // strings.
        m_marshaller.marshalCollection(requestBody, "codeNumSet", codeNumSet, Integer.class);
        sendRequest(request);
    }

    @Override
    public List<ExternalFund> getExternalFundsByAcctUnitFundCodes(int acctUnit, Set<String> fundCodeSet, boolean activeOnly) {
        Message request = createRequest("getExternalFundsByAcctUnitFundCodes");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctUnit);
        // activeOnly travels as a boolean field next to the code set.
        requestBody.setBoolean("activeOnly", activeOnly);
        m_marshaller.marshalCollection(requestBody, "fundCodeSet", fundCodeSet, String.class);
        Message response = sendRequest(request);
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "externalFund", ExternalFund.class);
    }

    @Override
    public List<Fund> getFundsByAcctUnitFundTypeFundCodes(int acctUnit, FundType type, Set<String> fundCodeSet, boolean activeOnly) {
        Message request = createRequest("getFundsByAcctUnitFundTypeFundCodes");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctUnit);
        requestBody.setString("fundTypeCode", type.getCode());
        requestBody.setBoolean("activeOnly", activeOnly);
        m_marshaller.marshalCollection(requestBody, "fundCodeSet", fundCodeSet, String.class);
        Message response = sendRequest(request);
        // The reply uses the same "fund" key as getFunds.
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "fund", Fund.class);
    }

    @Override
    public List<FundSummary> getFundSummariesByAcctUnitFundTypeFundCodes(int acctUnit, FundType type, Set<String> fundCodeSet, boolean activeOnly) {
        Message request = createRequest("getFundSummariesByAcctUnitFundTypeFundCodes");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("acctunit", acctUnit);
        requestBody.setString("fundTypeCode", type.getCode());
        requestBody.setBoolean("activeOnly", activeOnly);
        m_marshaller.marshalCollection(requestBody, "fundCodeSet", fundCodeSet, String.class);
        Message response = sendRequest(request);
        // The reply uses the same "fundSummary" key as the other summary lookups.
        return (List) m_marshaller.unmarshalCollection(response.getBody(), "fundSummary", FundSummary.class);
    }
}
