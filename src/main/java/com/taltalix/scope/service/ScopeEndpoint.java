/*
 * Answers scope-service requests: each public handler reads its parameters from the request body
 * of the MessageContext, calls the ScopeManager and writes the result into the response body.
 * Record types, revisions, revision events and scope menus pass through the one marshaller created
 * with the endpoint. Flags, counts and string lists use the body's own getters and setters. Rules
 * come back as flat indexed keys and locations as one string list per rule bit, each with a key
 * telling the reader how many or which entries exist. The manager given to the constructor is the
 * only state, shared by every handler.
 */
package com.taltalix.scope.service;

import com.taltalix.record2.RecordType;
import com.taltalix.scope.ScopeManager;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.scope.ScopeRevision;
import com.taltalix.scope.ScopeRule;
import com.taltalix.scope.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The scope service: scoping's features, the scoping rules and their locations, the scope menu and
 * the revisions, answered from the scope manager for ClientScopeManager, with the body keys it
 * reads and writes, through the same marshaller.
 */
public class ScopeEndpoint extends BaseMessageEndpoint {
    private final ScopeManager manager;
    private final Marshaller marshaller = Marshalling.newMarshaller();

    public ScopeEndpoint(ScopeManager manager) {
        super(ServiceType.SCOPE);
        this.manager = manager;
    }

    /** 0.1: the client asks scopingFeatures only of version 0.1 and later. */
    @Override
    public int getMinorVersion() {
        return 1;
    }

    @Override
    public List<?> listServices() {
        // The manager is the only element of the listed services.
        return Lists.newArrayList(new Object[] { manager });
    }

    private static MessageBody in(MessageContext context) {
        return context.getRequest().getBody();
    }

    private static MessageBody out(MessageContext context) {
        return context.getResponse().getBody();
    }

    /**
     * Shared by rulesForRecordType and locationsForRules: the record type is unmarshalled from the
     * request key "recordType".
     */
    private RecordType recordType(MessageContext context) throws MessageException {
        return marshaller.unmarshal(in(context), "recordType", RecordType.class);
    }

    public void scopingFeatures(MessageContext context) {
        out(context).setBoolean("available", manager.available());
        out(context).setInt("maximumRules", manager.maximumRules());
    }

    public void scopedRecordTypes(MessageContext context) throws MessageException {
        marshaller.marshalCollection(out(context), "recordTypes",
            com.google.common.collect.Lists.newArrayList(manager.scopedRecordTypes()), RecordType.class);
    }

    public void rulesForRecordType(MessageContext context) throws MessageException {
        // i numbers the rules as they are written, so after the loop it is their count: two rules
        // give rules.0.bit/name/query, rules.1.bit/name/query and rules.cnt = 2, and no rules give
        // only rules.cnt = 0.
        int i = 0;
        for (ScopeRule rule : manager.rulesForRecordType(recordType(context))) {
            out(context).setInt("rules." + i + ".bit", rule.getBit());
            out(context).setString("rules." + i + ".name", rule.getName());
            out(context).setString("rules." + i + ".query", rule.getQuery());
            i++;
        }
        out(context).setInt("rules.cnt", i);
    }

    public void locationsForRules(MessageContext context) throws MessageException {
        List<String> bits = new ArrayList<String>();
        // Each map key is a rule bit; its locations go under "locations.<bit>" and the bit is also
        // collected into "bits", so bits 3 and 7 give locations.3, locations.7 and bits = ["3",
        // "7"], in the map's iteration order.
        for (Map.Entry<Integer, List<String>> rule : manager.locationsForRules(recordType(context)).entrySet()) {
            bits.add(String.valueOf(rule.getKey()));
            out(context).setStrings("locations." + rule.getKey(), rule.getValue());
        }
        out(context).setStrings("bits", bits);
    }

    public void updateLocations(MessageContext context) throws MessageException {
        // Absent location lists become empty lists and an absent "bit" becomes 0, so the manager
        // never receives null for the two lists.
        List<String> added = in(context).getStrings("addedLocations");
        List<String> removed = in(context).getStrings("removedLocations");
        manager.updateLocations(marshaller.unmarshal(in(context), "revision", ScopeRevision.class),
            in(context).getInt("bit", 0), added != null ? added : new ArrayList<String>(),
            removed != null ? removed : new ArrayList<String>());
    }

    public void newRevision(MessageContext context) throws MessageException {
        ScopeRevision revision =
            manager.newRevision(marshaller.unmarshal(in(context), "event", ScopeRevision.Event.class));
        marshaller.marshal(out(context), "revision", revision, ScopeRevision.class);
    }

    public void listRevisions(MessageContext context) throws MessageException {
        // Without "limit" or "offset" the first 50 revisions are asked for, starting at offset 0.
        Collection<ScopeRevision> revisions =
            manager.listRevisions(in(context).getInt("limit", 50), in(context).getInt("offset", 0));
        marshaller.marshalCollection(out(context), "revisions", revisions, ScopeRevision.class);
    }

    public void getAllScopeMenus(MessageContext context) throws MessageException {
        marshaller.marshalCollection(out(context), "scopeMenus", new ArrayList<ScopeMenu>(manager.getAllScopeMenus()),
            ScopeMenu.class);
    }

    public void uploadAllScopeMenus(MessageContext context) throws MessageException {
        // A null menu collection is replaced by an empty list before the upload is passed on to
        // the manager.
        Collection<ScopeMenu> menus = marshaller.unmarshalCollection(in(context), "scopeMenus", ScopeMenu.class);
        manager.uploadAllScopeMenus(marshaller.unmarshal(in(context), "revision", ScopeRevision.class),
            menus != null ? menus : new ArrayList<ScopeMenu>());
    }

    public void digestForMenu(MessageContext context) {
        out(context).setString("digest", manager.digestForMenu());
    }
}
