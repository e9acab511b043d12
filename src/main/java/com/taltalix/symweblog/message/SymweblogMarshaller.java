/*
 * Registers a BeanMarshaller for each of five symweblog types on top of the inherited
 * DefaultMarshaller. All registration happens in the constructor, so an instance can handle these
 * types as soon as it is built.
 */
package com.taltalix.symweblog.message;

import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.symweblog.DomainSuffix;
import com.taltalix.symweblog.RecordCount;
import com.taltalix.symweblog.RecordKey;
import com.taltalix.symweblog.RequestEvent;
import com.taltalix.symweblog.SymweblogEvent;

public class SymweblogMarshaller extends DefaultMarshaller
{

    public SymweblogMarshaller()
    {
        addMarshaller(BeanMarshaller.create(RecordCount.class));
        addMarshaller(BeanMarshaller.create(RecordKey.class));
        addMarshaller(BeanMarshaller.create(RequestEvent.class));
        addMarshaller(BeanMarshaller.create(DomainSuffix.class));
        addMarshaller(BeanMarshaller.create(SymweblogEvent.class));
    }
}
