/*
 * Client stub that sends each service operation as a document/literal, wrapped SOAP call and casts
 * the answer to ContentCafeXML. The four public operations only pass an operation name and
 * parallel arrays of parameter names, values and XML types to invoke. invoke builds a new Call
 * each time from the cached endpoint, port and timeout, lets configure set the SOAP version,
 * registers the bean and array mappings, and then invokes. A subclass can change the protocol only
 * through configure, because the style, use and action are set after it runs.
 */
package com.taltalix.acq.vendws.bnt;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.SimpleDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;

/**
 * Client stub of the ContentCafe SOAP 1.1 port (document/literal, wrapped): every operation
 * answers a ContentCafeXML document.
 */
public class ContentCafeSoapStub extends Stub implements ContentCafeSoap {

    static final String NAMESPACE = "http://ContentCafe2.btol.com";

    public ContentCafeSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // With no service given, a default Axis service is created, so createCall in invoke always
        // has a service to work with.
        super.service = service != null ? service : new org.apache.axis.client.Service();
        super.cachedEndpoint = endpointURL;
    }

    public ContentCafeXML xmlPost() throws RemoteException {
        // Sends no parameters: the empty arrays make the parameter loop in invoke run zero times.
        return invoke("XmlPost", new String[0], new Object[0], new QName[0]);
    }

    public ContentCafeXML xmlString(String xmlRequest) throws RemoteException {
        return invoke("XmlString", new String[] { "xmlRequest" }, new Object[] { xmlRequest },
                new QName[] { XMLType.XSD_STRING });
    }

    public ContentCafeXML xmlClass(ContentCafeXML requestData) throws RemoteException {
        return invoke("XmlClass", new String[] { "requestData" }, new Object[] { requestData },
                new QName[] { new QName(NAMESPACE, "ContentCafeXML") });
    }

    public ContentCafeXML single(String key, String value, String outMsgFormat, String extraInfoOptions)
            throws RemoteException {
        return invoke("Single", new String[] { "key", "value", "outMsgFormat", "extraInfoOptions" },
                new Object[] { key, value, outMsgFormat, extraInfoOptions },
                new QName[] { XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING, XMLType.XSD_STRING });
    }

    /** Sets the SOAP version of a call; this port speaks SOAP 1.1. */
    protected void configure(Call call) {
    }

    /**
     * names, values and types are parallel arrays of equal length, and index i of each describes
     * one parameter in the order it is sent.
     */
    private ContentCafeXML invoke(String operation, String[] names, Object[] values, QName[] types)
            throws RemoteException {
        try {
            Call call = (Call) super.service.createCall();
            if (super.cachedEndpoint != null) {
                call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            // Runs before the style, use and action are set, so any of those a subclass set here
            // would be overwritten.
            configure(call);
            registerTypes(call);
            call.setOperationStyle(Style.WRAPPED);
            call.setOperationUse(Use.LITERAL);
            call.setUseSOAPAction(true);
            // The SOAP action is the namespace, a slash and the operation name; for example,
            // Single gives the namespace followed by "/Single".
            call.setSOAPActionURI(NAMESPACE + "/" + operation);
            call.setOperationName(new QName(NAMESPACE, operation));
            for (int i = 0; i < names.length; i++) {
                // A null value is declared with the String class, because no class can be read
                // from null.
                call.addParameter(new QName(NAMESPACE, names[i]), types[i],
                        values[i] != null ? values[i].getClass() : String.class, ParameterMode.IN);
            }
            call.setReturnType(new QName(NAMESPACE, "ContentCafeXML"), ContentCafeXML.class);
            // The answer element is the operation name with Result appended; for example,
            // XmlString gives XmlStringResult.
            call.setReturnQName(new QName(NAMESPACE, operation + "Result"));
            setRequestHeaders(call);
            Object result = call.invoke(values);
            extractAttachments(call);
            // A RemoteException handed back as the result is rethrown rather than passed to the
            // cast below.
            if (result instanceof RemoteException) {
                throw (RemoteException) result;
            }
            return (ContentCafeXML) result;
        } catch (javax.xml.rpc.ServiceException e) {
            // A failure to create the Call is wrapped in an AxisFault, which is a RemoteException,
            // so callers deal with one exception type.
            throw new AxisFault("cannot create the call of " + operation, e);
        }
    }

    private static void registerTypes(Call call) {
        registerBean(call, ContentCafeXML.class, "ContentCafeXML");
        registerBean(call, RequestItem.class, "RequestItem");
        registerBean(call, ProductItem.class, "ProductItem");
        // The report element holds only text, so it uses the simple serializers, which build the
        // object from the element text through the String constructor and write it back through
        // toString.
        call.registerTypeMapping(ProductItemReport.class, new QName(NAMESPACE, ">ProductItem>Report"),
                SimpleSerializerFactory.class, SimpleDeserializerFactory.class);
        call.registerTypeMapping(RequestItem[].class, new QName(NAMESPACE, "ArrayOfRequestItem"),
                ArraySerializerFactory.class, ArrayDeserializerFactory.class);
        call.registerTypeMapping(ProductItem[].class, new QName(NAMESPACE, "ArrayOfProductItem"),
                ArraySerializerFactory.class, ArrayDeserializerFactory.class);
    }

    private static void registerBean(Call call, Class<?> type, String name) {
        call.registerTypeMapping(type, new QName(NAMESPACE, name),
                BeanSerializerFactory.class, BeanDeserializerFactory.class);
    }
}
