/*
 * Holds a shared GsonMarshaller builder that registers the category and entry adapters with Gson.
 */
package com.taltalix.diac.ojm;

import com.google.gson.GsonBuilder;
import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.DiacEntry;
import com.taltalix.ojm.gson.GsonMarshaller;

public interface Marshalling {
  /**
   * Because the adapters are registered with registerTypeHierarchyAdapter, subclasses of
   * DiacCategory and DiacEntry are also routed to them.
   */
  final static GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder() {
    @Override
    public GsonBuilder apply(GsonBuilder b) {
      return b
          .registerTypeHierarchyAdapter(DiacCategory.class, new DiacCategoryTypeAdapter())
          .registerTypeHierarchyAdapter(DiacEntry.class, new DiacEntryTypeAdapter());
    }
  };
}
