/*
 * Assembles the marshaller for the vendor message types. newMarshaller hands DefaultMarshaller a
 * fixed list: bean marshallers for the vendor beans, the shared record key and record type
 * marshallers, and a Gson-backed marshaller for VendorPriorityMap whose Gson is configured through
 * BUILDER.
 */
package com.taltalix.vendor.message;

import com.google.gson.GsonBuilder;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.SqueezingJsonClassMarshaller;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.record2.message.RecordTypeMarshaller;
import com.taltalix.service.message.Marshaller;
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

public class Marshalling {
    /**
     * Shared static configuration. A hierarchy adapter means VendorPriorityMap and any subclass
     * are written and read by VendorPriorityMapTypeAdapter rather than by Gson's reflective field
     * mapping.
     */
    public static final GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder() {
        @Override
        public GsonBuilder apply(final GsonBuilder builder) {
            return builder.registerTypeHierarchyAdapter(
                VendorPriorityMap.class, new VendorPriorityMapTypeAdapter()
            );
        }
    };

    /**
     * Each call builds a new Marshaller. VendorRecordKey is the only bean given a stub class and
     * the two property names "recordNumber" and "campusCode".
     */
    public static Marshaller newMarshaller() {
        return DefaultMarshaller.using(
            BeanMarshaller.create(VendorDimension.class),
            BeanMarshaller.createWithStub(VendorRecordKey.class,
                VendorRecordKeyStub.class, "recordNumber", "campusCode"),
            BeanMarshaller.create(VendorInfo.class),
            RecordKeyMarshaller.getInstance(),
            BeanMarshaller.create(VendorCodeSearch.class),
            BeanMarshaller.create(VendorDescSearch.class),
            BeanMarshaller.create(Vendwsdl.class),
            RecordTypeMarshaller.INSTANCE,
            new SqueezingJsonClassMarshaller<VendorPriorityMap>(GsonMarshaller.buildUsing(BUILDER), VendorPriorityMap.class)
        );
    }
}
