/*
 * Converts InventoryPeriod values to and from flat MessageBody entries keyed under a
 * caller-supplied name prefix. The portloca is stored as an int, and the optional start and end
 * dates go through the base class's generic LocalDate marshalling.
 */
package com.taltalix.circ.message;

import com.taltalix.circ.InventoryPeriod;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

import java.time.LocalDate;

public class InventoryPeriodMarshaller extends ClassMarshallerBase<InventoryPeriod> {
    public InventoryPeriodMarshaller() {
        super(InventoryPeriod.class);
    }

    @Override
    public InventoryPeriod unmarshalClass(MessageBody body, String name) {
        // A missing or negative portloca is read as -1, meaning no period was stored, so null is
        // returned instead of a built period.
        int portloca = body.getInt(name+".portloca", -1);
        if (portloca < 0)
            return null;
        return new InventoryPeriod.Builder()
            .forPortloca(portloca)
            .startingAt(unmarshal(body, name+".start", LocalDate.class))
            .endingAt(unmarshal(body, name+".end", LocalDate.class))
            .build();
    }

    @Override
    public void marshalClass(MessageBody body, String name, InventoryPeriod period) {
        body.setInt(name+".portloca",  period.portloca());
        // Absent dates are simply not written.
        period.start().ifPresent(d -> marshal(body, name+".start", d));
        period.end().ifPresent(d -> marshal(body, name+".end", d));
    }

}
