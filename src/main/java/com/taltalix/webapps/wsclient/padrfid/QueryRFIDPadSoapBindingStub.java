/*
 * Sends each QueryRFIDPad operation as a SOAP RPC call through Apache Axis. The constructor only
 * stores the endpoint and service; each operation asks createCall for a fresh Call carrying the
 * cached endpoint, timeout, port name and type mappings, then adds its parameter, sets the return
 * type, invokes and rethrows a returned RemoteException.
 */
package com.taltalix.webapps.wsclient.padrfid;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * SOAP (RPC) client of the Pad RFID server's QueryRFIDPad port.
 */
public class QueryRFIDPadSoapBindingStub extends org.apache.axis.client.Stub implements QueryRFIDPad {

    /**
     * Used for every type mapping and operation name; it must equal the namespace the server uses,
     * or no element of a reply would match a registered type.
     */
    static final String NAMESPACE = "http://padrfid.wsclient.webapps.taltalix.com";

    public QueryRFIDPadSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // Without a service the stub makes a plain Axis Service of its own, so createCall still
        // has something to create Calls from.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    private Call createCall(String operation) throws java.rmi.RemoteException {
        try {
            Call call = (Call) super.service.createCall();
            call.setTargetEndpointAddress(super.cachedEndpoint);
            // Timeout and port name are applied only when set, so an unset value leaves the Call's
            // own default; the locator sets the port name to QueryRFIDPad.
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            registerBean(call, PadItem.class, "PadItem");
            registerBean(call, QueryRFIDPadResponse.class, "QueryRFIDPadResponse");
            registerBean(call, CheckInResponse.class, "CheckInResponse");
            registerBean(call, CheckOutResponse.class, "CheckOutResponse");
            // The array serializer writes each element under the PadItem name, and the
            // deserializer reads ArrayOfPadItem back into a PadItem[].
            QName arrayName = new QName(NAMESPACE, "ArrayOfPadItem");
            call.registerTypeMapping(PadItem[].class, arrayName,
                    new ArraySerializerFactory(new QName(NAMESPACE, "PadItem"), null),
                    new ArrayDeserializerFactory());
            call.setOperationName(new QName(NAMESPACE, operation));
            call.setSOAPActionURI("");
            return call;
        } catch (javax.xml.rpc.ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
    }

    private static void registerBean(Call call, Class beanClass, String typeName) {
        QName qname = new QName(NAMESPACE, typeName);
        call.registerTypeMapping(beanClass, qname,
                new BeanSerializerFactory(beanClass, qname),
                new BeanDeserializerFactory(beanClass, qname));
    }

    public QueryRFIDPadResponse queryPad() throws java.rmi.RemoteException {
        Call call = createCall("queryPad");
        call.setReturnType(new QName(NAMESPACE, "QueryRFIDPadResponse"), QueryRFIDPadResponse.class);
        Object resp = call.invoke(new Object[0]);
        // invoke can hand back a RemoteException in place of a reply, which is thrown here; any
        // other value is cast to the expected response type.
        if (resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) resp;
        }
        return (QueryRFIDPadResponse) resp;
    }

    public CheckOutResponse checkOutItem(String barcode) throws java.rmi.RemoteException {
        Call call = createCall("checkOutItem");
        // The barcode goes as an xsd:string IN parameter named barcode, matching the single
        // element of the argument array passed to invoke.
        call.addParameter("barcode", org.apache.axis.Constants.XSD_STRING, String.class, javax.xml.rpc.ParameterMode.IN);
        call.setReturnType(new QName(NAMESPACE, "CheckOutResponse"), CheckOutResponse.class);
        Object resp = call.invoke(new Object[] {barcode});
        if (resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) resp;
        }
        return (CheckOutResponse) resp;
    }

    public CheckInResponse checkInItem(String barcode) throws java.rmi.RemoteException {
        Call call = createCall("checkInItem");
        call.addParameter("barcode", org.apache.axis.Constants.XSD_STRING, String.class, javax.xml.rpc.ParameterMode.IN);
        call.setReturnType(new QName(NAMESPACE, "CheckInResponse"), CheckInResponse.class);
        Object resp = call.invoke(new Object[] {barcode});
        if (resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException) resp;
        }
        return (CheckInResponse) resp;
    }
}
