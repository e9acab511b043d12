/*
 * Registers one bean marshaller that pairs AgencyMap with AgencyMapStub over its agencyCodeNum and
 * locationGroupPortNumbers properties.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.AgencyMap;
import com.taltalix.branch.AgencyMapStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class AgencyMapMarshaller
  extends DefaultMarshaller {

    public AgencyMapMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller
                .createWithStub(AgencyMap.class, AgencyMapStub.class, "agencyCodeNum", "locationGroupPortNumbers");
        // The port numbers, already named as a stub property above, are also marked as a
        // collection property.
        marshaller.addCollectionProperty("locationGroupPortNumbers");
        addMarshaller(marshaller);
    }
}
