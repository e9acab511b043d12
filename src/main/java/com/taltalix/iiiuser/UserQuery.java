/*
 * Immutable paging query over users made of an offset, a count, an include-unlimited flag, and at
 * most one filter and one sort, each keyed by a Dimension. Values are set through Builder, which
 * clamps or drops invalid input, and build() copies them into final fields.
 */
package com.taltalix.iiiuser;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class UserQuery {
  private final int offset;
  private final int count;
  private final boolean includeUnlimited;
  private final Filter filter;
  private final Sort sort;

  private UserQuery(Builder builder) {
    this.offset = builder.offset;
    this.count = builder.count;
    this.includeUnlimited = builder.includeUnlimited;
    this.filter = builder.filter;
    this.sort = builder.sort;
  }

  public int offset() {
    return offset;
  }

  public int count() {
    return count;
  }

  public boolean includeUnlimited() {
    return includeUnlimited;
  }

  /**
   * Absent when no filter was set or when the builder dropped it.
   */
  public Optional<Filter> filteredBy() {
    return Optional.fromNullable(filter);
  }

  public Optional<Sort> sortedBy() {
    return Optional.fromNullable(sort);
  }

  @Override
  public String toString() {
    // Filter and Sort are printed through Optional's own toString.
    return String.format(
        "UserQuery[offset=%d,count=%d,includeUnlimited=%s,filteredBy=%s,sortedBy=%s]",
        offset(), count(), includeUnlimited(), filteredBy(), sortedBy());
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * An untouched builder yields offset 0, count 0, includeUnlimited false, and no filter or sort.
   */
  public static class Builder {
    private int offset;
    private int count;
    private boolean includeUnlimited;
    private Filter filter;
    private Sort sort;

    public Builder withOffset(int offset) {
      // Negative values become 0, so withOffset(-5) stores 0.
      this.offset = Math.max(0, offset);
      return this;
    }

    public Builder withCount(int count) {
      this.count = Math.max(0, count);
      return this;
    }

    public Builder includingUnlimited(boolean includeUnlimited) {
      this.includeUnlimited = includeUnlimited;
      return this;
    }

    public Builder filteredBy(Dimension dimension, String value) {
      // A null dimension or a null or empty value clears any earlier filter instead of keeping it.
      // Each call replaces the previous filter.
      this.filter =
          dimension == null || Strings.isNullOrEmpty(value) ? null : new Filter(dimension, value);
      return this;
    }

    public Builder sortedBy(Dimension dimension, boolean ascending) {
      // A null dimension clears any earlier sort.
      this.sort = dimension == null ? null : new Sort(dimension, ascending);
      return this;
    }

    public UserQuery build() {
      return new UserQuery(this);
    }
  }

  public static enum Dimension {
    NAME, FULL_NAME, LOCATION, ACCTUNIT, PASSWORD_CHANGED
  }

  /**
   * Only Builder.filteredBy creates a Filter, so its value is never null or empty.
   */
  public static class Filter {
    private final Dimension dimension;
    private final String value;

    private Filter(Dimension dimension, String value) {
      this.dimension = dimension;
      this.value = value;
    }

    public Dimension dimension() {
      return this.dimension;
    }

    public String value() {
      return this.value;
    }

    @Override
    public String toString() {
      return String.format("Filter[%s=%s]", dimension(), value());
    }
  }

  public static class Sort {
    private final Dimension dimension;
    private final boolean ascending;

    private Sort(Dimension dimension, boolean ascending) {
      this.dimension = dimension;
      this.ascending = ascending;
    }

    public Dimension dimension() {
      return this.dimension;
    }

    public boolean isAscending() {
      return this.ascending;
    }

    @Override
    public String toString() {
      return String.format("Sort[%s=%s]", dimension(), isAscending());
    }
  }
}
