package com.taltalix.vendor.message;

/**
 * Marshaller is a deprecated class that extends VendorMarshaller, a class that has the same functionality.
 */

@Deprecated
public class Marshaller extends VendorMarshaller
{
}
