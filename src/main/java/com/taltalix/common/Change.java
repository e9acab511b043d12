package com.taltalix.common;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * Wrapper class to hold the from and to value of a change. Change can be
 * absent if both values are the same.
 */
public class Change<T> {
  
  private final Optional<T> from;

  private final Optional<T> to;

  /**
   * Null arguments become absent Optionals, so from() and to() never return null.
   */
  private Change(final T from, final T to) {
    this.from = Optional.fromNullable(from);
    this.to = Optional.fromNullable(to);
  }

  public Optional<T> from() {
    return from;
  }

  public Optional<T> to() {
    return to;
  }

  /**
   * @return if the change exists
   */
  public boolean isPresent() {
    // Present when either side holds a value. Since of() turns equal pairs into absent(), a
    // present Change always has differing sides.
    return this.from.or(this.to).isPresent();
  }

  /**
   * @return transformed change
   */
  public <V> Change<V> transform(final Function<T, V> f) {
    // Goes through of(), so sides mapping to equal values collapse to absent, e.g. "A" and "a"
    // under a lower-casing function.
    return of(this.from.isPresent() ? f.apply(this.from.get()) : null, this.to.isPresent() ? f
        .apply(this.to.get()) : null);
  }

  /**
   * Creates an absent Change instance.
   */
  public static <T> Change<T> absent() {
    return new Change<T>(null, null);
  }

  /**
   * Creates an Change instance.
   */
  public static <T> Change<T> of(final T from, final T to) {
    // Objects.equal accepts nulls, so of(null, null) also yields absent().
    if (Objects.equal(from, to)) {
      return Change.absent();
    }
    return new Change<T>(from, to);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(from, to);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof Change) {
      final Change<?> that = (Change<?>) obj;
      return this.from.equals(that.from) && this.to.equals(that.to);
    }
    return false;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(Change.class).add("from", from).add("to", to).toString();
  }

}
