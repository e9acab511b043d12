/*
 * Converts a ScopeRuleKey to and from a serialized form that holds its record type under "type"
 * and its bit number under "bit".
 */
package com.taltalix.scope.ojm;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordType;
import com.taltalix.scope.ScopeRuleKey;

public class ScopeRuleKeyTypeAdapter extends AbstractTypeAdapter<ScopeRuleKey> {
    @Override
    protected void marshalTo(ScopeRuleKey object, Serializer serializer) {
        serializer.addEnum("type", object.recordType());
        serializer.add("bit", object.bit());
    }

    @Override
    protected ScopeRuleKey unmarshalFrom(Deserializer deserializer) {
        ScopeRuleKey key = null;
        final Optional<RecordType> maybeType = deserializer.enumNamed("type", RecordType.class);
        final Optional<Integer> maybeBit = deserializer.objectNamed("bit", Integer.class);

        // A key is built only when both fields are present. If either is missing, the adapter
        // returns null rather than a partial key.
        if (maybeType.isPresent() && maybeBit.isPresent()) {
            key = new ScopeRuleKey(maybeType.get(), maybeBit.get());
        }

        return key;
    }
}
