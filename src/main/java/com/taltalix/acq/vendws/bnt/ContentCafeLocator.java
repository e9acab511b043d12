/*
 * Locates the two SOAP ports of the ContentCafe service on an Axis client Service, keeping a
 * mutable endpoint address and WSDD service name for each port. Stub getters parse the current
 * address, create the matching stub bound to this Service and name it after the WSDD name. getPort
 * resolves stubs by endpoint interface or port name, and setEndpointAddress changes the address
 * that later stubs use.
 */
package com.taltalix.acq.vendws.bnt;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class ContentCafeLocator extends Service implements ContentCafe {

    public ContentCafeLocator() {
    }


    public ContentCafeLocator(EngineConfiguration config) {
        super(config);
    }

    public ContentCafeLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for ContentCafeSoap12
    private String ContentCafeSoap12_address = "http://contentcafe2.btol.com/ContentCafe/ContentCafe.asmx";

    public String getContentCafeSoap12Address() {
        return ContentCafeSoap12_address;
    }

    // The WSDD service name defaults to the port name.
    private String ContentCafeSoap12WSDDServiceName = "ContentCafeSoap12";

    public String getContentCafeSoap12WSDDServiceName() {
        return ContentCafeSoap12WSDDServiceName;
    }

    /**
     * Affects only stubs created afterwards; existing stubs keep their port name.
     */
    public void setContentCafeSoap12WSDDServiceName(String name) {
        ContentCafeSoap12WSDDServiceName = name;
    }

    /**
     * Parses the stored address on every call, so a later setContentCafeSoap12EndpointAddress
     * applies to the next stub; a malformed address becomes a ServiceException.
     */
    public ContentCafeSoap getContentCafeSoap12() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(ContentCafeSoap12_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getContentCafeSoap12(endpoint);
    }

    /**
     * A fault while building the stub is swallowed and null is returned, so callers must check for
     * null.
     */
    public ContentCafeSoap getContentCafeSoap12(URL portAddress) throws ServiceException {
        try {
            ContentCafeSoap12Stub _stub = new ContentCafeSoap12Stub(portAddress, this);
            _stub.setPortName(getContentCafeSoap12WSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setContentCafeSoap12EndpointAddress(String address) {
        ContentCafeSoap12_address = address;
    }


    // Use to get a proxy class for ContentCafeSoap
    private String ContentCafeSoap_address = "http://contentcafe2.btol.com/ContentCafe/ContentCafe.asmx";

    public String getContentCafeSoapAddress() {
        return ContentCafeSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String ContentCafeSoapWSDDServiceName = "ContentCafeSoap";

    public String getContentCafeSoapWSDDServiceName() {
        return ContentCafeSoapWSDDServiceName;
    }

    public void setContentCafeSoapWSDDServiceName(String name) {
        ContentCafeSoapWSDDServiceName = name;
    }

    /**
     * Same pattern as the Soap12 getter, but with this port's own address and WSDD name.
     */
    public ContentCafeSoap getContentCafeSoap() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(ContentCafeSoap_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getContentCafeSoap(endpoint);
    }

    public ContentCafeSoap getContentCafeSoap(URL portAddress) throws ServiceException {
        try {
            ContentCafeSoapStub _stub = new ContentCafeSoapStub(portAddress, this);
            _stub.setPortName(getContentCafeSoapWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setContentCafeSoapEndpointAddress(String address) {
        ContentCafeSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Any interface assignable to ContentCafeSoap gets a Soap12 stub at the stored Soap12
            // address. Failures such as a malformed address are wrapped in a ServiceException. A
            // null interface also ends in one, because isAssignableFrom throws on null.
            if (ContentCafeSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                ContentCafeSoap12Stub _stub = new ContentCafeSoap12Stub(new URL(ContentCafeSoap12_address), this);
                _stub.setPortName(getContentCafeSoap12WSDDServiceName());
                return _stub;
            }
            if (ContentCafeSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                ContentCafeSoapStub _stub = new ContentCafeSoapStub(new URL(ContentCafeSoap_address), this);
                _stub.setPortName(getContentCafeSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        // Reached when the interface is not a ContentCafeSoap type.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // A null port name falls back to lookup by interface; otherwise only the local part is
        // compared, so the namespace is ignored.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        if ("ContentCafeSoap12".equals(inputPortName)) {
            return getContentCafeSoap12();
        }
        else  if ("ContentCafeSoap".equals(inputPortName)) {
            return getContentCafeSoap();
        }
        else  {
            // An unknown local part still returns the interface's stub, renamed to the requested
            // QName; for example, local part Other with ContentCafeSoap.class gives a Soap12 stub
            // named Other.
            Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://ContentCafe2.btol.com", "ContentCafe");
    }

    private HashSet ports = null;

    /**
     * The port set is built on the first call and reused; each call returns a new iterator over
     * it.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://ContentCafe2.btol.com", "ContentCafeSoap12"));
            ports.add(new QName("http://ContentCafe2.btol.com", "ContentCafeSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        // Only the two known local names are accepted; any other name throws, with the name
        // appended directly after the word Port.
        if ("ContentCafeSoap12".equals(portName)) {
            setContentCafeSoap12EndpointAddress(address);
        }
        else
if ("ContentCafeSoap".equals(portName)) {
            setContentCafeSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Uses only the local part, so the QName's namespace is not checked.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
