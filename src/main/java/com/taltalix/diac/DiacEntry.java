/*
 * Models one diacritic mapping entry as eight read-only properties. Impl holds them in final
 * fields and gives value equality across all eight, while Builder gathers values through chained
 * with-calls and hands them to Impl in build(). Any property never set on the Builder keeps its
 * default: null for the object fields, false for decomposed and 0 for width and display order.
 */
package com.taltalix.diac;

import com.google.common.base.Objects;

public interface DiacEntry {
  String getDiac();
  boolean isDecomposed();
  Character getLetter();
  String getDescription();
  String getMappedString();
  /**
   * Boxed Boolean, so an entry can be unset (null) as well as true or false.
   */
  Boolean isPreferred();
  int getWidth();
  int getDisplayOrder();
  
  /**
   * Immutable once built; equals and hashCode cover the same eight fields, so equal entries hash
   * alike and can serve as the same set or map key.
   */
  public static class Impl implements DiacEntry {
    private final String diac;
    private final boolean decomposed;
    private final Character letter;
    private final String description;
    private final String mappedString;
    private final Boolean preferred;
    private final int width;
    private final int displayOrder;

    /**
     * Private, so instances come only from Builder.build().
     */
    private Impl(String diac, boolean decomposed, Character letter,
    String description, String mappedString, Boolean preferred, int width,
    int displayOrder) {
      this.diac = diac;
      this.decomposed = decomposed;
      this.letter = letter;
      this.description = description;
      this.mappedString = mappedString;
      this.preferred = preferred;
      this.width = width;
      this.displayOrder = displayOrder;
    }

    @Override
    public String getDiac() {
      return diac;
    }

    @Override
    public boolean isDecomposed() {
      return decomposed;
    }

    @Override
    public Character getLetter() {
      return letter;
    }

    @Override
    public String getDescription() {
      return description;
    }

    @Override
    public String getMappedString() {
      return mappedString;
    }

    @Override
    public Boolean isPreferred() {
      return preferred;
    }

    @Override
    public int getWidth() {
      return width;
    }

    @Override
    public int getDisplayOrder() {
      return displayOrder;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(diac, decomposed, letter, description,
        mappedString, preferred, width, displayOrder);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      // Only another Impl can be equal; any other DiacEntry implementation holding the same values
      // compares false.
      if (obj instanceof Impl) {
        Impl that = (Impl) obj;
        return Objects.equal(this.diac, that.diac) &&
          Objects.equal(this.decomposed, that.decomposed) &&
          Objects.equal(this.letter, that.letter) &&
          Objects.equal(this.description, that.description) &&
          Objects.equal(this.mappedString, that.mappedString) &&
          Objects.equal(this.preferred, that.preferred) &&
          Objects.equal(this.width, that.width) &&
          Objects.equal(this.displayOrder, that.displayOrder);
      }
      return false;
    }
  }

  /**
   * Mutable and reusable: each build() makes a new Impl from the current values, and later
   * with-calls do not change entries already built.
   */
  public static class Builder {
    private String diac;
    private boolean decomposed;
    private Character letter;
    private String description;
    private String mappedString;
    private Boolean preferred;
    private int width;
    private int displayOrder;

    public Builder withDiac(String diac) {
      this.diac = diac;
      return this;
    }

    public Builder withDecomposed(boolean decomposed) {
      this.decomposed = decomposed;
      return this;
    }

    public Builder withLetter(Character letter) {
      this.letter = letter;
      return this;
    }

    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder withMappedString(String mappedString) {
      this.mappedString = mappedString;
      return this;
    }

    public Builder withPreferred(Boolean preferred) {
      this.preferred = preferred;
      return this;
    }

    public Builder withWidth(int width) {
      this.width = width;
      return this;
    }

    public Builder withDisplayOrder(int displayOrder) {
      this.displayOrder = displayOrder;
      return this;
    }

    /**
     * No validation happens here; for example, a Builder given only withDiac builds an entry whose
     * letter, description, mapped string and preferred flag are all null.
     */
    public DiacEntry build() {
      return new Impl(diac, decomposed, letter, description, mappedString,
        preferred, width, displayOrder);
    }
  }
}
