/* Stand-in for the Amazon ECommerce SOAP service (com.amazon.soap.AWSECommerceService): that service cannot be reached from here (it has been retired), so asking for its port fails and no search is made. */
package com.amazon.soap.AWSECommerceService;

public class _Errors_Error {
    private final String code;
    private final String message;

    public _Errors_Error(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
