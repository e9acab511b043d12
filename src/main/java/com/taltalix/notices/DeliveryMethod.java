/*
 * Fixed set of four channels through which a notice is delivered.
 */
package com.taltalix.notices;

public enum DeliveryMethod {
    EMAIL, PRINT, PHONE, SMS;
}
