/*
 * Registers one bean marshaller for LocationPriority, built from its class alone with no stub,
 * defaults or collection properties.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.LocationPriority;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class LocationPriorityMarshaller
        extends DefaultMarshaller {
    public LocationPriorityMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller.create(LocationPriority.class);
        addMarshaller(marshaller);
    }
}
