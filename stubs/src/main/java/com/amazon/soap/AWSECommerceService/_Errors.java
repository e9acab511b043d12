/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

public class _Errors {
    private final _Errors_Error[] error;

    public _Errors(_Errors_Error[] error) {
        this.error = error;
    }

    public _Errors_Error[] getError() {
        return error;
    }
}
