/*
 * Converts a RecordSpec to and from JSON with "type", an optional "relationType" and
 * "relationTag", and a boolean "related" accepted in place of an explicit relation type.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordType;

public class RecordSpecTypeAdapter extends AbstractTypeAdapter<RecordSpec> {
  @Override
  protected void marshalTo(RecordSpec spec, Serializer serializer) {
    serializer.addEnum("type", spec.type());
    // The tag is written only alongside a relation type, since reading looks for it only once a
    // relation is set.
    if (spec.relationType().isPresent()) {
      serializer.addEnum("relationType", spec.relationType().get());
      if (spec.relationTag().isPresent()) {
        serializer.add("relationTag", spec.relationTag().get());
      }
    }
  }

  /**
   * Without "type" the result is null. For {"type": t, "related": true} the relation becomes SOFT,
   * and with no "relationTag" this returns matchingRelatedRecords(t, SOFT). When a tag is present,
   * the relation type is not passed on.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected RecordSpec unmarshalFrom(Deserializer deserializer) {
    RecordSpec spec = null;
    Optional<RecordType> ifType = deserializer.enumNamed("type", RecordType.class);
    if (ifType.isPresent()) {
      Optional<RecordSpec.RelationType> ifRelationType = deserializer.enumNamed("relationType",
                                                                    RecordSpec.RelationType.class);
      // a bare "related" flag means a soft relation
      if (!ifRelationType.isPresent()) {
        boolean related = deserializer.objectNamed("related", Boolean.class)
            .or(false);
        if (related) ifRelationType = Optional.of(RecordSpec.RelationType.SOFT);
      }
      if (!ifRelationType.isPresent()) {
        spec = RecordSpec.matchingRecordsOfType(ifType.get());
      } else {
        Optional<Character> ifTag = deserializer.objectNamed("relationTag",
                                                         Character.class);
        if (ifTag.isPresent()) {
          spec = RecordSpec.matchingRecordsRelatedUsingTag(ifType.get(),
                                                         ifTag.get());
        } else {
          spec = RecordSpec.matchingRelatedRecords(ifType.get(), ifRelationType.get());
        }
      }
    }
    return spec;
  }
}
