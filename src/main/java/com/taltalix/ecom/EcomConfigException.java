/*
 * Unchecked exception that carries only a message, along with integer status codes in which zero
 * means OK and each negative value names a kind of failure.
 */
package com.taltalix.ecom;

public class EcomConfigException extends RuntimeException {

    // EXTERNAL FIELDS

    public static final int ECOM_STATUS_OK = 0;
    public static final int ECOM_INACTIVE = -1;                
    public static final int ECOM_RECORD_BUSY = -2;              
    public static final int ECOM_HOME_LIB_NOT_FOUND = -3;      
    public static final int ECOM_RETRYABLE_SYSTEM_ERROR = -4;
    public static final int ECOM_RETRYABLE_USER_ERROR = -5;
    public static final int ECOM_FATAL_INTERNAL_ERROR = -6;

    // CONSTRUCTORS

    public EcomConfigException(String message) {
        super(message);
    }
   
}
