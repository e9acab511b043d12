/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

import javax.xml.rpc.ServiceException;

public class AWSECommerceServiceLocator {
    /** The service's port: the service cannot be reached, so there is none. */
    public AWSECommerceServicePortType getAWSECommerceServicePort() throws ServiceException {
        throw new ServiceException("The AWS ECommerce service cannot be reached");
    }
}
