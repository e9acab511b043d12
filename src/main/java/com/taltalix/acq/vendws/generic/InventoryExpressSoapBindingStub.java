/*
 * Client stub that runs each of four searches as an RPC-style SOAP call with three string
 * parameters and returns the SearchResult bean. Each public method only names the operation and
 * its search-term parameter and delegates to search. search builds a new Call from the cached
 * endpoint, port, credentials and timeout, registers the result and record mappings, and invokes
 * with the user ID, access code and term in that order.
 */
package com.taltalix.acq.vendws.generic;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Client stub of the InventoryExpress port (SOAP binding, RPC style): each search sends the
 * user ID, the access code and the search term, and gets a SearchResult with its RecordInfo
 * records back.
 */
public class InventoryExpressSoapBindingStub extends Stub implements InventoryExpGeneric {

    private static final String NAMESPACE = "http://www.taltalix.com/InventoryExpress";
    /**
     * These are the qualified names under which the answer, its records and the record array are
     * mapped to their beans, so the records deserialize into RecordInfo[].
     */
    private static final QName SEARCH_RESULT = new QName(NAMESPACE, "SearchResult");
    private static final QName RECORD_INFO = new QName(NAMESPACE, "RecordInfo");
    private static final QName RECORD_INFO_ARRAY = new QName(NAMESPACE, "ArrayOfRecordInfo");

    public InventoryExpressSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // With no service given, a default Axis service is created, so createCall in search always
        // has one.
        super.service = service != null ? service : new org.apache.axis.client.Service();
        super.cachedEndpoint = endpointURL;
    }

    public SearchResult searchByISBN(String userID, String accessCode, String ISBN) throws RemoteException {
        // The third parameter element is named ISBN; only this name and the operation name differ
        // among the four searches.
        return search("searchByISBN", "ISBN", userID, accessCode, ISBN);
    }

    public SearchResult searchByTitle(String userID, String accessCode, String title) throws RemoteException {
        return search("searchByTitle", "title", userID, accessCode, title);
    }

    public SearchResult searchByContributor(String userID, String accessCode, String contributor) throws RemoteException {
        return search("searchByContributor", "contributor", userID, accessCode, contributor);
    }

    public SearchResult searchByKeyword(String userID, String accessCode, String keyword) throws RemoteException {
        return search("searchByKeyword", "keyword", userID, accessCode, keyword);
    }

    /**
     * termName is the element name of the third parameter, and term is its value.
     */
    private SearchResult search(String operation, String termName, String userID, String accessCode,
            String term) throws RemoteException {
        try {
            Call call = (Call) super.service.createCall();
            if (super.cachedEndpoint != null) {
                call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            // Credentials are copied to the Call only when set on the stub; when unset, the Call
            // carries no user name or password.
            if (super.cachedUsername != null) {
                call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                call.setPassword(super.cachedPassword);
            }
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            call.registerTypeMapping(SearchResult.class, SEARCH_RESULT,
                    BeanSerializerFactory.class, BeanDeserializerFactory.class);
            call.registerTypeMapping(RecordInfo.class, RECORD_INFO,
                    BeanSerializerFactory.class, BeanDeserializerFactory.class);
            call.registerTypeMapping(RecordInfo[].class, RECORD_INFO_ARRAY,
                    ArraySerializerFactory.class, ArrayDeserializerFactory.class);
            call.setOperationName(new QName(NAMESPACE, operation));
            call.setSOAPActionURI("");
            // Parameter names are unqualified (empty namespace), and their order must match the
            // values array passed to invoke below.
            call.addParameter(new QName("", "userID"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
            call.addParameter(new QName("", "accessCode"), XMLType.XSD_STRING, String.class, ParameterMode.IN);
            call.addParameter(new QName("", termName), XMLType.XSD_STRING, String.class, ParameterMode.IN);
            call.setReturnType(SEARCH_RESULT, SearchResult.class);
            setRequestHeaders(call);
            Object result = call.invoke(new Object[] { userID, accessCode, term });
            extractAttachments(call);
            // A RemoteException handed back as the result is rethrown instead of failing the cast
            // below.
            if (result instanceof RemoteException) {
                throw (RemoteException) result;
            }
            return (SearchResult) result;
        } catch (javax.xml.rpc.ServiceException e) {
            // A ServiceException from createCall is wrapped in an AxisFault, so the method only
            // ever throws RemoteException.
            throw new AxisFault("cannot create the call of " + operation, e);
        }
    }
}
