/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

/** An offer of an item (price, availability). */
public class _Offer {
}
