/*
 * Client side of the accounting unit operations: a call builds a named request with createRequest,
 * writes any argument through the marshaller, and sends the request to the fund service picked by
 * getServiceType. It then reads the reply body with the same marshaller, which starts as
 * SerializableFundMarshaller until setMarshaller replaces it.
 */
package com.taltalix.fund.client;

import com.taltalix.fund.AccountingUnit;
import com.taltalix.fund.AccountingUnitManager;
import com.taltalix.fund.AcctUnitInitParam;
import com.taltalix.fund.message.SerializableFundMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.util.Lists;

import java.util.Collection;
import java.util.List;

/**
 * Client implementation of AccountingUnitManager that forwards calls as
 * requests to the fund service.
 */
public class ClientAccountingUnitManager extends ClientSupport implements AccountingUnitManager {

    private Marshaller m_marshaller = new SerializableFundMarshaller();

    /**
     * One marshaller both writes request arguments and reads replies, so a replacement must handle
     * both directions.
     */
    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    @Override
    public List<AccountingUnit> getAccountingUnits() {
        Message request = createRequest("getAccountingUnits");
        Message response = sendRequest(request);
        Collection<AccountingUnit> c = m_marshaller.unmarshalCollection(response.getBody(), "units", AccountingUnit.class);
        // A null collection from the "units" entry is passed on as null rather than as an empty
        // list; otherwise Lists.ensureList supplies the List type the interface returns.
        return (c == null ? null : Lists.ensureList(c));
    }

    @Override
    public void uploadAllAccountingUnits(List<AccountingUnit> units) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> initAcctUnitDir(AcctUnitInitParam param) {
        Message request = createRequest("initAcctUnitDir");
        m_marshaller.marshal(request.getBody(), "param", param);
        Message resp = sendRequest(request);

        // The service answers under the key "rt", read as strings.
        Collection<String> output = m_marshaller.unmarshalCollection(resp.getBody(), "rt", String.class);
        return Lists.ensureList(output);
    }

    @Override
    public void truncateAccountingUnits() {
        Message request = createRequest("truncateAccountingUnits");
        sendRequest(request);
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.FUND;
    }
}
