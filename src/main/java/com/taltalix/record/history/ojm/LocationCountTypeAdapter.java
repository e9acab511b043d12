/*
 * Converts a LocationCount to and from JSON: location and copies are always written, and fund only
 * when present. On input a missing location gives null, while copies and fund may each be absent
 * and are then passed to the builder as null.
 */
package com.taltalix.record.history.ojm;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record.history.LocationCount;

public class LocationCountTypeAdapter
    extends AbstractTypeAdapter<LocationCount>
{
    @Override
    protected void marshalTo(
        LocationCount locCount,
        Serializer serializer)
    {
        serializer.add("location", locCount.location());
        serializer.addIfPresent("fund", locCount.fund());
        serializer.add("copies", locCount.copies());
    }

    @Override
    protected LocationCount unmarshalFrom(
        Deserializer deserializer)
    {
        Optional<String> ifLocation =
            deserializer.objectNamed("location", String.class);
        // For example, {"copies":2} with no location decodes to null.
        return !ifLocation.isPresent() ? null :
            LocationCount.builder().
                forLocation(ifLocation.get()).
                withCopies(deserializer.objectNamed(
                    "copies", Integer.class).orNull()).
                forFund(deserializer.objectNamed(
                    "fund", String.class).orNull()).
                build();
    }
}
