package com.taltalix.acq.vendws.generic;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

/**
 * Axis service locator that hands out InventoryExpress stubs bound to the fixed address below.
 */
public class InventoryExpGenericServiceLocator extends Service implements InventoryExpGenericService {

    // Use to get a proxy class for InventoryExpress
    private final String InventoryExpress_address = "http://invexp.example:5670/invexp/services/InventoryExpress";

    public String getInventoryExpressAddress() {
        return InventoryExpress_address;
    }

    // The WSDD service name defaults to the port name.
    private String InventoryExpressWSDDServiceName = "InventoryExpress";

    public String getInventoryExpressWSDDServiceName() {
        return InventoryExpressWSDDServiceName;
    }

    public void setInventoryExpressWSDDServiceName(String name) {
        InventoryExpressWSDDServiceName = name;
    }

    /**
     * A malformed address is wrapped in ServiceException rather than thrown as
     * MalformedURLException.
     */
    public InventoryExpGeneric getInventoryExpress() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new URL(InventoryExpress_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getInventoryExpress(endpoint);
    }

    /**
     * An AxisFault while building the stub is wrapped in ServiceException.
     */
    public InventoryExpGeneric getInventoryExpress(URL portAddress) throws ServiceException {
        try {
            InventoryExpressSoapBindingStub _stub = new InventoryExpressSoapBindingStub(portAddress, this);
            _stub.setPortName(getInventoryExpressWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            throw new ServiceException(e);
        }
    }

    private HashSet ports = null;

        /**
    * For the given interface, get the stub implementation.
    * If this service has no port for the given interface,
    * then ServiceException is thrown.
    */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Accepts InventoryExpGeneric itself or any subtype; a null argument throws here and
            // is wrapped below.
            if (com.taltalix.acq.vendws.generic.InventoryExpGeneric.class.isAssignableFrom(serviceEndpointInterface)) {
                InventoryExpressSoapBindingStub _stub = new InventoryExpressSoapBindingStub(new URL(InventoryExpress_address), this);
                _stub.setPortName(getInventoryExpressWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Any failure, including a malformed address, reaches the caller as ServiceException.
            throw new ServiceException(t);
        }
        // Reached only for interfaces not assignable to InventoryExpGeneric.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
    * For the given port name and interface, get the stub implementation.
    * If this service has no port for the given interface,
    * then ServiceException is thrown.
    */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // The known port name goes through the typed getter. Any other name
        // gets the class-based stub with its port name replaced by the one requested.
        if ("InventoryExpress".equals(inputPortName)) {
            return getInventoryExpress();
        }
        else {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName );

            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www.taltalix.com/InventoryExpress", "InventoryExpGenericService");
    }

    /**
     * The set is built on first call and reused; it always holds the single InventoryExpress port.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("InventoryExpress"));
        }
        return ports.iterator();
    }
}
