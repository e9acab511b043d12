/*
 * Adds the shared serializable marshaller after all fund marshallers are registered, and turns on
 * its use.
 */
package com.taltalix.fund.message;

import com.taltalix.service.message.marshaller.SerializableMarshaller;

public class SerializableFundMarshaller extends FundMarshaller {
    public SerializableFundMarshaller() {
        super();
        addMarshaller(SerializableMarshaller.getInstance());
        setUseSerializableMarshaller(true);
    }
}
