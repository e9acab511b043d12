/*
 * Registers a single bean marshaller that pairs LocationChange with LocationChangeStub over the
 * id, locationCode, description and changeTime properties, with no defaults added.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.LocationChange;
import com.taltalix.branch.LocationChangeStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class LocationChangeMarshaller extends DefaultMarshaller {
    public LocationChangeMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller
                .createWithStub(LocationChange.class, LocationChangeStub.class, "id", "locationCode", "description",
                        "changeTime");
        addMarshaller(marshaller);
    }
}
