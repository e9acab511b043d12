package com.taltalix.webapps.wsclient.padrfid;

/**
 * Axis service that hands out the QueryRFIDPad port for a given server address.
 */
public class QueryRFIDPadServiceLocator extends org.apache.axis.client.Service {

    public QueryRFIDPadServiceLocator() {
    }

    public QueryRFIDPad getQueryRFIDPad(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            QueryRFIDPadSoapBindingStub stub = new QueryRFIDPadSoapBindingStub(portAddress, this);
            stub.setPortName("QueryRFIDPad");
            return stub;
        } catch (org.apache.axis.AxisFault e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
    }
}
