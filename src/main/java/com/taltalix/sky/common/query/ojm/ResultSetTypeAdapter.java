/*
 * Converts a ResultSet to and from a total count and an entries list. On reading, the element type
 * of the entries comes from the adapter's first class argument.
 */
package com.taltalix.sky.common.query.ojm;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.sky.common.query.ResultSet;

/**
 * Adapts a query {@link ResultSet} for marshalling and unmarshalling.
 */
public class ResultSetTypeAdapter extends AbstractTypeAdapter<ResultSet> {
   /**
    * {@inheritDoc}
    */
   @Override protected void marshalTo(ResultSet resultSet, Serializer serializer) {
      serializer.add("total", resultSet.total());
      serializer.add("entries", resultSet.entries());
   }

   /**
    * {@inheritDoc}
    */
   @Override protected ResultSet unmarshalFrom(Deserializer deserializer) {
      ResultSet resultSet = null;
      Optional<Integer> ifTotal = deserializer.objectNamed("total", Integer.class);
      Optional<Iterable<?>> ifEntries = deserializer.listNamed(
         "entries", deserializer.classArgumentAt(0));
      // Both fields must be present; if either is missing the method returns null rather than a
      // partial result set.
      if ( ifTotal.isPresent() && ifEntries.isPresent() ) {
         // The ResultSet constructor copies the deserialized entries into an immutable list.
         resultSet = new ResultSet(ifTotal.get(), ifEntries.get());
      }
      return resultSet;
   }
}
