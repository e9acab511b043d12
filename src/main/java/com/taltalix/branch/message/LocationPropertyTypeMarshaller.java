/*
 * Registers three bean marshallers built from class alone: LocationPropertyType with names and
 * values marked as collections, LocationInfo with no extra settings, and LocationPropertySummary
 * with locations marked as a collection.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.LocationInfo;
import com.taltalix.branch.LocationPropertySummary;
import com.taltalix.branch.LocationPropertyType;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class LocationPropertyTypeMarshaller
        extends DefaultMarshaller {
    public LocationPropertyTypeMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller.create(LocationPropertyType.class);
        // Both list-valued properties are marked before the marshaller is registered, and the
        // variable is reused afterwards for the other two types.
        marshaller.addCollectionProperty("names");
        marshaller.addCollectionProperty("values");
        addMarshaller(marshaller);
        marshaller = BeanMarshaller.create(LocationInfo.class);
        addMarshaller(marshaller);

        marshaller = BeanMarshaller.create(LocationPropertySummary.class);
        marshaller.addCollectionProperty("locations");
        addMarshaller(marshaller);

    }

}
