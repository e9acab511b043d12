/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

/** The answer to an ItemSearch call. */
public class _ItemSearchResponse {
    private final _OperationRequest operationRequest;
    private final _Items[] items;

    public _ItemSearchResponse(_OperationRequest operationRequest, _Items[] items) {
        this.operationRequest = operationRequest;
        this.items = items;
    }

    public _OperationRequest getOperationRequest() {
        return operationRequest;
    }

    public _Items[] getItems() {
        return items;
    }
}
