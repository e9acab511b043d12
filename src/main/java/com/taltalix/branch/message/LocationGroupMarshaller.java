/*
 * Registers one typed bean marshaller that pairs LocationGroup with LocationGroupStub over six
 * properties, giving two of them defaults and marking locationCodes as a collection.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.LocationGroup;
import com.taltalix.branch.LocationGroupStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class LocationGroupMarshaller extends DefaultMarshaller {
    public LocationGroupMarshaller() {
        BeanMarshaller<LocationGroup> marshaller = BeanMarshaller
                .createWithStub(LocationGroup.class, LocationGroupStub.class, "portNumber", "valid", "displayOrder",
                        "parentLocationCode", "names", "locationCodes");
        // Only displayOrder and parentLocationCode get defaults, 0 and the empty string;
        // portNumber, valid, names and locationCodes get none.
        marshaller.addDefaultValue("displayOrder", 0);
        marshaller.addDefaultValue("parentLocationCode", "");
        marshaller.addCollectionProperty("locationCodes");
        addMarshaller(marshaller);
    }
}
