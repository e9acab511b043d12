package com.taltalix.vendor.client;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.util.Lists;
import com.taltalix.vendor.VendorCodeSearch;
import com.taltalix.vendor.VendorDescSearch;
import com.taltalix.vendor.VendorDimension;
import com.taltalix.vendor.VendorInfo;
import com.taltalix.vendor.VendorManager;
import com.taltalix.vendor.VendorPriorityMap;
import com.taltalix.vendor.Vendwsdl;
import com.taltalix.vendor.message.VendorMarshaller;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * ClientVendorManager extends ClientSupport to provide access to vendor data from the Vendor Service.
 * 
 * See {@link com.taltalix.service.ws.client.ClientSupport} for information on the create and send methods which are used
 * by this class along with the marshaller.
 * 
 * @see com.taltalix.vendor.VendorManager
 */


public class ClientVendorManager extends ClientSupport implements VendorManager
{
    /**
     * Return the current Marshall for this class
     */
    public VendorMarshaller getMarshaller() {
        return m_marshaller;
    }


    /**
     * Set the current Marshall for this class
     */
    public void setMarshaller(VendorMarshaller m) {
        m_marshaller = m;
    }


    /**
     * Each instance gets its own VendorMarshaller. Replacing it with setMarshaller affects every
     * later call. A null marshaller breaks every method except getCurrentTimestamp, which reads
     * the response without it.
     */
    private VendorMarshaller m_marshaller = new VendorMarshaller();


    @Override
    public Collection<VendorDimension> getVendorDimensionData(Date lastRun, Date currentRun, long lLastToken, int nPageSize)
    {
        // Dates go to the service as epoch milliseconds, so lastRun and currentRun must not be
        // null. lasttoken and pagesize are passed through unchanged for the service's paging.
        Message request = createRequest("getVendorDimensionData");
        MessageBody body = request.getBody();
        long lLastRun = lastRun.getTime();
        long lCurrentRun = currentRun.getTime();
        body.setLong("lastrun", lLastRun);
        body.setLong("currentrun", lCurrentRun);
        body.setLong("lasttoken", lLastToken);
        body.setInt("pagesize", nPageSize);

        MessageBody response = sendRequest(request).getBody();
        // The response collection must be stored under "vendordimensions". VendorDimension must be
        // registered in VendorMarshaller.
        Collection<VendorDimension> vendors = m_marshaller.unmarshalCollection(response, "vendordimensions", VendorDimension.class);

        return vendors;
    }


    /**
     *  This method retrieves the current date from the Vendor Service.
     *  
     *  @return the current date, or null if the service returned none
     */
    @Override
    public Date getCurrentTimestamp()
    {
        Message request = createRequest("getCurrentTimestamp");
        MessageBody response = sendRequest(request).getBody();
        // -1 is the "no value" sentinel. A genuine timestamp of -1 ms, one millisecond before the
        // epoch, is therefore also reported as null.
        long t = response.getLong("timestamp", -1L);
        if (t == -1L) {
            return null;
        }
        Date timestamp = new Date(t);
        return timestamp;
    }


    @Override
    public boolean isEnabled()
    {
        // The enabled state comes entirely from ClientSupport.
        return super.isEnabled();
    }


    @Override
    public Collection<VendorInfo> getVendorCodesStartingWith(String sCode, int nAcctunit, int nCount)
    {
        Message request = createRequest("getVendorCodesStartingWith");
        // These body keys ("sCode", "nCount", "nAcctunit") are the names the service reads.
        // Renaming them changes the request.
        request.getBody().setString("sCode", sCode);
        request.getBody().setInt("nCount", nCount);
        request.getBody().setInt("nAcctunit", nAcctunit);
        Message response = sendRequest(request);
        // This result is returned as the Collection from unmarshalCollection, without the List
        // conversion the other lookups use.
        return m_marshaller.unmarshalCollection(response.getBody(), "infos", VendorInfo.class);
    }


    /** 
     * getInvoiceIdsByVendorNumber
     * 
     * @param vendorNum String containing the vendor number to query on
     * @return List of Long objects containing the invoice IDs
     */
    @Override
    public List<Long> getInvoiceIdsByVendorNumber(String vendorNum)
    {
        Message request = createRequest("getInvoiceIdsByVendorNumber");
        request.getBody().setString("vendorNum", vendorNum);
        Message response = sendRequest(request);
        Collection<Long> c = m_marshaller.unmarshalCollection(response.getBody(), "invoiceIds", Long.class);
        // The interface returns a List while unmarshalCollection yields a Collection, so the
        // result goes through Lists.ensureList.
        return Lists.ensureList(c);
    }


    @Override
    public List<String> getInvoiceDataList(String vendorNum, int acctunit)
    {
        Message request = createRequest("getInvoiceDataList");
        request.getBody().setString("vendorNum", vendorNum);
        request.getBody().setInt("acctunit", acctunit);
        Message response = sendRequest(request);
        Collection<String> c = m_marshaller.unmarshalCollection(response.getBody(), "dataList", String.class);

        return Lists.ensureList(c);
    }


    /**
     * Not supported by this client.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override
    public VendorInfo searchCodeExact(RecordType recType, int acctUnit, String code)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<? extends Vendwsdl> getVendwsdlTable()
    {
        Message request = createRequest("getVendwsdlTable");
        Message response = sendRequest(request);
        // Request and response both use the "vendwsdls" key, the same one putVendwsdlTable writes.
        Collection<? extends Vendwsdl> lEntries = m_marshaller.unmarshalCollection(response.getBody(), "vendwsdls", Vendwsdl.class);
        return lEntries;

    }


    @Override
    public void putVendwsdlTable(Collection<? extends Vendwsdl> lEntries)
    {
        Message request = createRequest("putVendwsdlTable");
        m_marshaller.marshalCollection(request.getBody(), "vendwsdls", lEntries, Vendwsdl.class);

        // The response body is not read. The method returns once sendRequest does.
        sendRequest(request);
    }


    @Override
    public VendorPriorityMap findVendorPriorityMapping(String vendorCode)
    {
        Message request = createRequest("findVendorPriorityMapping");
        request.getBody().setString("vendorCode", vendorCode);
        Message response = sendRequest(request);
        return m_marshaller.unmarshal(response.getBody(), "priorityMap", VendorPriorityMap.class);
    }


    @Override
    public void updateVendorPriorityMapping(VendorPriorityMap priorityMap)
    {
        Message request = createRequest("updateVendorPriorityMapping");
        m_marshaller.marshal(request.getBody(), "priorityMap", priorityMap, VendorPriorityMap.class);
        sendRequest(request);
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.taltalix.service.ws.client.ClientSupport#getServiceType()
     */
    @Override
    protected ServiceType getServiceType()
    {
        return ServiceType.VENDOR;
    }


    /**
     * Not supported by this client.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override
    public List<VendorInfo> searchCode(RecordType recType, int acctUnit, String code)
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Not supported by this client.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override
    public List<VendorInfo> searchDescription(RecordType recType, int acctUnit, String desc)
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Not supported by this client.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override
    public String getDescription(RecordKey recordKey, int acctUnit)
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Not supported by this client.
     * 
     * @throws UnsupportedOperationException always
     */
    @Override
    public String getCode(RecordKey recordKey, int acctUnit)
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Extended description search, performed by the Vendor Service; returns the matches as VendorInfo.
     */
    @Override
    public List<VendorInfo> searchDescriptionExtended(VendorDescSearch search)
    {
        Message req = createRequest("searchDescriptionExtended");
        MessageBody reqBody = req.getBody();

        // The search bean goes under "search" and matches come back under "rv". VendorDescSearch
        // is registered in VendorMarshaller for this.
        m_marshaller.marshal(reqBody, "search", search);

        Message resp = sendRequest(req);

        MessageBody respBody = resp.getBody();
        Collection<VendorInfo> c = m_marshaller.unmarshalCollection(respBody, "rv", VendorInfo.class);

        return Lists.ensureList(c);

    }


    /**
     * Extended code search, performed by the Vendor Service; returns the matches as VendorInfo.
     */
    @Override
    public List<VendorInfo> searchCodeExtended(VendorCodeSearch search)
    {
        Message req = createRequest("searchCodeExtended");
        MessageBody reqBody = req.getBody();

        // Same "search"/"rv" key pair as searchDescriptionExtended. VendorCodeSearch must stay
        // registered in VendorMarshaller.
        m_marshaller.marshal(reqBody, "search", search);

        Message resp = sendRequest(req);

        MessageBody respBody = resp.getBody();
        Collection<VendorInfo> c = m_marshaller.unmarshalCollection(respBody, "rv", VendorInfo.class);

        return Lists.ensureList(c);

    }


}
