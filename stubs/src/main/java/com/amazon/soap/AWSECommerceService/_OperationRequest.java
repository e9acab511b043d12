/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

public class _OperationRequest {
    private final _Errors errors;

    public _OperationRequest(_Errors errors) {
        this.errors = errors;
    }

    public _Errors getErrors() {
        return errors;
    }
}
