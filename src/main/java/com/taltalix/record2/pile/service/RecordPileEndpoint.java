/*
 * Serves record pile requests. Each handler reads named fields from the request body, calls the
 * pile manager and writes the outcome into the response body. count builds a pile that carries
 * only a name and asks the manager how many records it holds. newPile creates a pile from a
 * description and returns it. delete reports whether removing the pile by name succeeded. The
 * manager is the one service the endpoint lists.
 */
package com.taltalix.record2.pile.service;

import com.taltalix.record2.RecordPile;
import com.taltalix.record2.RecordPileManager;
import com.taltalix.record2.pile.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.List;

/**
 * The record pile service: piles of records by name, answered from the record pile manager for
 * ClientRecordPileManager, through the same marshaller.
 */
public class RecordPileEndpoint extends BaseMessageEndpoint {
    private final RecordPileManager manager;
    private final Marshaller marshaller = Marshalling.newMarshaller();

    public RecordPileEndpoint(RecordPileManager manager) {
        super(ServiceType.RECORD_PILE);
        this.manager = manager;
    }

    @Override
    public List<?> listServices() {
        return Lists.newArrayList(new Object[] { manager });
    }

    public void count(MessageContext context) throws MessageException {
        // A request without "name" gives null, which goes to the builder unchanged.
        String name = context.getRequest().getBody().getString("name", null);
        context.getResponse().getBody().setInt("count",
            manager.countFor(new RecordPile.Builder().withName(name).build()));
    }

    public void newPile(MessageContext context) throws MessageException {
        RecordPile pile = manager.newPile(context.getRequest().getBody().getString("description", null));
        // The new pile goes out as one marshalled object of type RecordPile under the "pile" key.
        marshaller.marshal(context.getResponse().getBody(), "pile", pile, RecordPile.class);
    }

    public void delete(MessageContext context) throws MessageException {
        // The manager's boolean result is written under "deleted" as it comes back.
        context.getResponse().getBody().setBoolean("deleted",
            manager.deleteByName(context.getRequest().getBody().getString("name", null)));
    }
}
