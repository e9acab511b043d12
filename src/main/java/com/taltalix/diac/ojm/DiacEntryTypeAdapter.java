/*
 * Serializes a DiacEntry to a flat JSON object with one member per property, and rebuilds it
 * through DiacEntry.Builder. Each field is read independently, so fields may be absent or appear
 * in any order.
 */
package com.taltalix.diac.ojm;

import com.taltalix.diac.DiacEntry;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

public class DiacEntryTypeAdapter extends AbstractTypeAdapter<DiacEntry> {

  @Override
  protected void marshalTo(DiacEntry diacEntry, Serializer out) {
    out.add("diac", diacEntry.getDiac());
    out.add("decomposed", diacEntry.isDecomposed());
    out.add("letter", diacEntry.getLetter());
    out.add("description", diacEntry.getDescription());
    out.add("mappedString", diacEntry.getMappedString());
    out.add("preferred", diacEntry.isPreferred());
    out.add("width", diacEntry.getWidth());
    out.add("displayOrder", diacEntry.getDisplayOrder());
  }

  @Override
  protected DiacEntry unmarshalFrom(Deserializer in) {
    // Defaults when a field is absent: decomposed becomes false, width and displayOrder become 0,
    // and the strings, letter and preferred are passed as null. An entry written with width 3
    // therefore reads back as 3, but an entry with no width member reads back as 0.
    return new DiacEntry.Builder()
        .withDiac(in.objectNamed("diac", String.class).orNull())
        .withDecomposed(in.objectNamed("decomposed", Boolean.class).or(false))
        .withLetter(in.objectNamed("letter", Character.class).orNull())
        .withDescription(in.objectNamed("description", String.class).orNull())
        .withMappedString(in.objectNamed("mappedString", String.class).orNull())
        .withPreferred(in.objectNamed("preferred", Boolean.class).orNull())
        .withWidth(in.objectNamed("width", Integer.class).or(0))
        .withDisplayOrder(in.objectNamed("displayOrder", Integer.class).or(0))
        .build();
  }

}
