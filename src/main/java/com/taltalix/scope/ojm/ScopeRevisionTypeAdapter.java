/*
 * Converts ScopeRevision objects to and from a serialized form, using the serializer and
 * deserializer that the base adapter passes in. It writes id, state, changes and events under
 * fixed names and reads them back under the same names.
 */
package com.taltalix.scope.ojm;

import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.scope.ScopeRevision;

public class ScopeRevisionTypeAdapter extends ChangeAwareTypeAdapter<ScopeRevision> {
    @Override
    protected void marshalTo(ScopeRevision object, AbstractTypeAdapter.Serializer serializer) {
        serializer.add("id", object.id());
        serializer.addEnum("state", object.state());
        serializer.add("changes", object.changes());
        serializer.add("events", object.events());
    }

    @Override
    protected ScopeRevision unmarshalFrom(AbstractTypeAdapter.Deserializer deserializer) {
        // An absent state becomes UNKNOWN rather than null. The other three fields become null
        // when absent.
        return new ScopeRevision.Builder()
            .forId(deserializer.objectNamed("id", String.class).orNull())
            .withState(deserializer.enumNamed("state", ScopeRevision.State.class).or(ScopeRevision.State.UNKNOWN))
            .withChanges(deserializer.objectNamed("changes", ScopeRevision.Changes.class).orNull())
            .withEvents(deserializer.listNamed("events", ScopeRevision.Event.class).orNull())
            .build();
    }
}
