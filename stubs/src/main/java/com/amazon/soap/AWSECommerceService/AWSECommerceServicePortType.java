/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AWSECommerceServicePortType extends Remote {
    _ItemSearchResponse itemSearch(_ItemSearch body) throws RemoteException;
}
