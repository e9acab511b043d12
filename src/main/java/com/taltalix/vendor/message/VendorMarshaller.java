/*
 * Builds, in its constructor, the set of marshallers that ClientVendorManager uses to turn vendor
 * types into message bodies and back. Each type exchanged with the Vendor Service gets one entry
 * through the inherited addMarshaller: bean marshallers for plain beans, shared record key and
 * record type marshallers, and a JSON-based one for VendorPriorityMap.
 */
package com.taltalix.vendor.message;

import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.SqueezingJsonClassMarshaller;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.vendor.VendorCodeSearch;
import com.taltalix.vendor.VendorDescSearch;
import com.taltalix.vendor.VendorDimension;
import com.taltalix.vendor.VendorInfo;
import com.taltalix.vendor.VendorPriorityMap;
import com.taltalix.vendor.VendorRecordKey;
import com.taltalix.vendor.Vendwsdl;
import com.taltalix.vendor.stub.VendorRecordKeyStub;

/**
 * VendorMarshaller registers the marshallers for the classes exchanged with the Vendor Service, such as VendorDimension,
 * VendorRecordKey and VendorInfo.
 * 
 * See {@link com.taltalix.vendor.client.ClientVendorManager#getMarshaller()} for the client that uses it.
 */

public class VendorMarshaller extends DefaultMarshaller
{

    /**
     * Default constructor; registers all vendor marshallers.
     */

    public VendorMarshaller()
    {
        BeanMarshaller<VendorDimension> v = BeanMarshaller.create(VendorDimension.class);
        addMarshaller(v);

        // VendorRecordKey is rebuilt through VendorRecordKeyStub, whose constructor takes
        // recordNumber then campusCode, the two property names listed here.
        addMarshaller(BeanMarshaller.createWithStub(VendorRecordKey.class, VendorRecordKeyStub.class, "recordNumber", "campusCode"));
        addMarshaller(BeanMarshaller.create(VendorInfo.class));
        addMarshaller(RecordKeyMarshaller.getInstance());

        addMarshaller(BeanMarshaller.create(VendorCodeSearch.class));
        addMarshaller(BeanMarshaller.create(VendorDescSearch.class));

        addMarshaller(BeanMarshaller.create(Vendwsdl.class));

        addMarshaller(RecordTypeMarshaller.INSTANCE);

        // VendorPriorityMap is carried as JSON produced by a Gson-backed marshaller rather than as
        // a bean.
        addMarshaller(new SqueezingJsonClassMarshaller<VendorPriorityMap>(GsonMarshaller.buildUsing(Marshalling.BUILDER), VendorPriorityMap.class));
    }

}
