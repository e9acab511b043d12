/*
 * Serves record link requests. Each handler unmarshals a record key from the request body, asks
 * the persistent record link manager, and writes the answer into the response body. One marshaller
 * from Marshalling serves every request this endpoint handles.
 */
package com.taltalix.record2.link.service;

import com.google.common.collect.ImmutableList;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.link.dao.PersistentRecordLinkManager;
import com.taltalix.record2.link.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.List;

/**
 * The record link service: a record's classic links, answered from the record link manager for
 * ClientRecordLinkManager, through the same marshaller.
 */
public class RecordLinkEndpoint extends BaseMessageEndpoint {
    private final PersistentRecordLinkManager manager;
    private final Marshaller marshaller = Marshalling.newMarshaller();

    public RecordLinkEndpoint(PersistentRecordLinkManager manager) {
        super(ServiceType.RECORD_LINK);
        this.manager = manager;
    }

    @Override
    public List<?> listServices() {
        // Exposes the manager as the only service behind this endpoint.
        return Lists.newArrayList(new Object[] { manager });
    }

    /**
     * Reads the "recordKey" entry of a request body; both handlers call this.
     */
    private RecordKey recordKey(MessageBody in) {
        return marshaller.unmarshal(in, "recordKey", RecordKey.class);
    }

    public void countClassicLinksFor(MessageContext context) throws MessageException {
        // The count is written directly as an int under "count", without going through the
        // marshaller.
        context.getResponse().getBody().setInt("count",
            manager.countClassicLinksFor(recordKey(context.getRequest().getBody())));
    }

    public void findClassicLinksOfTypeFor(MessageContext context) throws MessageException {
        MessageBody in = context.getRequest().getBody();
        // Reads both the key and the "linkType" record type from the same body. The manager's
        // result is copied into an immutable list, then marshalled as a collection of RecordKeys
        // under "links".
        marshaller.marshalCollection(context.getResponse().getBody(), "links",
            ImmutableList.copyOf(manager.findClassicLinksOfTypeFor(recordKey(in),
                marshaller.unmarshal(in, "linkType", RecordType.class))), RecordKey.class);
    }
}
