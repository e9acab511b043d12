/*
 * Serializes a DiacCategory to a JSON object and reads it back through the builder. On output,
 * name, entries and staffEnabled are written directly, while the boolean properties covered by
 * Flag are packed into a "flags" array holding the string form of each flag that is set. On input,
 * the same Flag list turns each recognized string back into a builder call. Every property missing
 * from the JSON falls back to a default before build() runs.
 */
package com.taltalix.diac.ojm;

import com.google.common.base.Optional;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.DiacEntry;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

public class DiacCategoryTypeAdapter extends AbstractTypeAdapter<DiacCategory> {

  @Override
  protected void marshalTo(DiacCategory diacCategory, Serializer out) {
    out.add("name", diacCategory.getName());
    JsonArray ja = new JsonArray();
    // Flags are written in Flag declaration order, so a category with only BIG5 and THAI set
    // yields a two-element array in that order.
    for (Flag flag : Flag.values()) {
      if (flag.isSetFor(diacCategory)) {
        // The Serializer decides the text for each enum constant, and enumFromString on the
        // reading side must accept the same text for round trips to work.
        ja.add(new JsonPrimitive(out.enumAsString(flag)));
      }
    }
    // The flags array is always written, even when no flag is set.
    out.add("flags", ja);
    out.add("entries", diacCategory.getDiacEntries());
    out.add("staffEnabled", diacCategory.isStaffEnabled());
  }

  @Override
  protected DiacCategory unmarshalFrom(Deserializer in) {
    // Missing fields fall back to defaults: name and entries become null, and staffEnabled becomes
    // false.
    DiacCategory.Builder builder = new DiacCategory.Builder()
        .withName(in.objectNamed("name", String.class).orNull())
        .withDiacEntries(in.listNamed("entries", DiacEntry.class).orNull())
        .withStaffEnabled(in.objectNamed("staffEnabled", Boolean.class).or(false));
    // An absent "flags" array leaves every flag at whatever the builder starts with.
    Optional<JsonArray> ja = in.objectNamed("flags", JsonArray.class);
    if (ja.isPresent()) {
      for (JsonElement jel : ja.get()) {
        // A string that names no Flag constant yields an absent Optional and is skipped rather
        // than failing the whole category.
        Optional<Flag> flag = in.enumFromString(jel.getAsString(), Flag.class);
        // setFor only ever sets a property to true, so listing a flag twice has the same effect as
        // listing it once.
        if (flag.isPresent()) flag.get().setFor(builder);
      }
    }
    return builder.build();
  }

  /**
   * Each constant pairs one boolean getter on DiacCategory with its matching builder setter, and
   * both marshalTo and unmarshalFrom iterate over this enum. A new flag property therefore needs
   * only one new constant to be written and read.
   */
  public static enum Flag {
    UNICODE_STYLE {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isUnicodeStyle();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withUnicodeStyle(true);
      }
      
    },
    BIG5 {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isBig5();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withBig5(true);
      }
    },
    CCCII {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isCCCII();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withCCCII(true);
      }
    },
    EACC {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isEACC();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withEACC(true);
      }
    },
    THAI {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isThai();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withThai(true);
      }
    },
    WINPAGE {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isWinpage();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withWinpage(true);
      }
    },
    MULTIBYTE {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isMultiByte();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withMultiByte(true);
      }
    },
    HAS_DECOMPOSED {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isDecomposedCharacterUsed();
      }
      
      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withDecomposedCharacterUsed(true);
      }
    },
    GENERAL_RULE {
      @Override
      public boolean isSetFor(DiacCategory diacCategory) {
        return diacCategory.isGeneralRuleEnabled();
      }

      @Override
      public void setFor(DiacCategory.Builder builder) {
        builder.withGeneralRuleEnabled(true);
      }
    };
    
    /**
     * Reports whether this flag's property is true on the given category; marshalTo writes the
     * flag only when this returns true.
     */
    public abstract boolean isSetFor(DiacCategory diacCategory);
    /**
     * Turns this flag's property on in the builder; it is called only for flags named in the JSON.
     */
    public abstract void setFor(DiacCategory.Builder builder);
  }

}
