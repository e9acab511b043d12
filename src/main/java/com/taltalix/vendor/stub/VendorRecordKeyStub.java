package com.taltalix.vendor.stub;

import com.taltalix.vendor.VendorRecordKeyBase;

/**
 * Stub implementation of {@link com.taltalix.vendor.VendorRecordKeyBase}, built from a recordNumber and a campusCode.
 */
public class VendorRecordKeyStub extends VendorRecordKeyBase
{

    /**
     * Argument order matches the property names given to BeanMarshaller.createWithStub.
     */
    public VendorRecordKeyStub(int recordNumber, String campusCode)
    {
        super(recordNumber, campusCode);
    }


}
