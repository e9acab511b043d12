/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

/** A group of items found, with the request that found them. */
public class _Items {
    private final _Request request;
    private final _Item[] item;

    public _Items(_Request request, _Item[] item) {
        this.request = request;
        this.item = item;
    }

    public _Request getRequest() {
        return request;
    }

    public _Item[] getItem() {
        return item;
    }
}
