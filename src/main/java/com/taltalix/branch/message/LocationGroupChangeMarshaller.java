/*
 * Registers one bean marshaller for LocationGroupChange, built from its class alone with no stub,
 * defaults or collection properties.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.LocationGroupChange;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class LocationGroupChangeMarshaller
        extends DefaultMarshaller {
    public LocationGroupChangeMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller.create(LocationGroupChange.class);
        addMarshaller(marshaller);
    }
}
