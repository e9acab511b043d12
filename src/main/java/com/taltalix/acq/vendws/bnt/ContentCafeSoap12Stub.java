package com.taltalix.acq.vendws.bnt;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.soap.SOAPConstants;

/**
 * Client stub of the ContentCafe SOAP 1.2 port: the same operations as the SOAP 1.1 port, sent
 * as SOAP 1.2 messages.
 */
public class ContentCafeSoap12Stub extends ContentCafeSoapStub {

    public ContentCafeSoap12Stub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super(endpointURL, service);
    }

    @Override
    protected void configure(Call call) {
        call.setSOAPVersion(SOAPConstants.SOAP12_CONSTANTS);
    }
}
