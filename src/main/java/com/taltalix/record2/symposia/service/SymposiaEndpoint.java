/*
 * Serves repository-map requests. createRepositoryMap asks the persistent symposia manager to
 * build the map. The symposia marshaller then writes that map into the response under the "map"
 * key. The endpoint registers under the SYMPOSIA service type and lists the manager as its one
 * service.
 */
package com.taltalix.record2.symposia.service;

import com.taltalix.record2.symposia.dao.PersistentSymposiaManager;
import com.taltalix.record2.symposia.message.SymposiaMarshaller;
import com.taltalix.record2.symposia.message.SymposiaMarshallerImpl;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.List;

/**
 * The content repository service: its communities and collections, answered from the
 * repository manager for ClientSymposiaManager, through the same marshaller.
 */
public class SymposiaEndpoint extends BaseMessageEndpoint {
    private final PersistentSymposiaManager manager;
    /**
     * The marshaller is created with the endpoint and used for every response it writes.
     */
    private final SymposiaMarshaller marshaller = new SymposiaMarshallerImpl();

    public SymposiaEndpoint(PersistentSymposiaManager manager) {
        super(ServiceType.SYMPOSIA);
        this.manager = manager;
    }

    @Override
    public List<?> listServices() {
        return Lists.newArrayList(new Object[] { manager });
    }

    public void createRepositoryMap(MessageContext context) throws MessageException {
        // Nothing is read from the request; the map comes entirely from the manager.
        marshaller.marshalRepositoryMap(context.getResponse().getBody(), "map", manager.createRepositoryMap());
    }
}
