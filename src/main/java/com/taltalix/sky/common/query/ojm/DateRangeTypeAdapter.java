/*
 * Converts a DateRange to and from two named date fields, start and end, through the Serializer
 * and Deserializer that the base adapter supplies.
 */
package com.taltalix.sky.common.query.ojm;

import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.sky.common.query.DateRange;

import java.util.Date;

/**
 * Marshals and unmarshals a {@link DateRange date filter range}.
 */
public class DateRangeTypeAdapter extends AbstractTypeAdapter<DateRange> {
   /**
    * {@inheritDoc}
    */
   @Override protected void marshalTo(DateRange dateRange, Serializer serializer) {
      serializer.addIfPresent("start", dateRange.start());
      serializer.addIfPresent("end", dateRange.end());
   }
   
   /**
    * {@inheritDoc}
    */
   @Override protected DateRange unmarshalFrom(Deserializer deserializer) {
      // orNull turns an absent field into null, so the builder gets null for a missing start or
      // end bound.
      return DateRange.builder()
         .startingAt(deserializer.objectNamed("start", Date.class).orNull())
         .endingAt(deserializer.objectNamed("end", Date.class).orNull())
         .build();
   }
}
