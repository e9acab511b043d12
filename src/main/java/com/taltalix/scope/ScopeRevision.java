package com.taltalix.scope;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.Date;

public interface
ScopeRevision
{
  public String             id();
  public void               begin();
  public void               end();
  public State              state();
  public Changes            changes();
  public Iterable<Event>    events();

  public enum State
  {
    UNKNOWN,
    BEGUN,
    GENERATING_PILE,
    PILE_GENERATED,
    ENDED;
  }

  /**
   * Value type whose equality depends on list contents and their order.
   */
  public static class
  Changes
  {
    private final ImmutableList<RuleChange>
                        toRules;

    private final ImmutableList<MenuChange>
                        toMenus;

    /**
     * Copies both inputs, so later changes to the sources do not affect this object. Guava's
     * copyOf throws NullPointerException on a null element.
     */
    public
    Changes(Iterable<RuleChange> toRules, Iterable<MenuChange> toMenus)
    {
      this.toRules = ImmutableList.<RuleChange>copyOf(toRules);
      this.toMenus = ImmutableList.<MenuChange>copyOf(toMenus);
    }

    public Iterable<RuleChange> toRules() { return this.toRules; }

    public Iterable<MenuChange> toMenus() { return this.toMenus; }

    @Override
    public int hashCode() {
      return Objects.hashCode(
          this.toRules,
          this.toMenus);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this)
        return true;
      if (obj instanceof Changes) {
        final Changes that = (Changes)obj;
        return Objects.equal(this.toRules, that.toRules)
            && Objects.equal(this.toMenus, that.toMenus);
      } else {
        return false;
      }
    }

    @Override
    public String toString() {
      return Objects.toStringHelper(Changes.class)
          .add("toRules", this.toRules)
          .add("toMenus", this.toMenus)
          .toString();
    } }

  public static class
  Event
  {
    private final Date          occurredAt;

    private final Optional<String>
                                source;

    private final Optional<String>
                                description;

    /**
     * Built only through Builder.
     */
    private
    Event(Date occurredAt, Optional<String> source, Optional<String> description)
    {
      this.occurredAt = occurredAt;
      this.source = source;
      this.description = description;
    }

    public Date occurredAt() { return this.occurredAt; }

    public Optional<String> source() { return this.source; }

    public Optional<String> description() { return this.description; }

    @Override
    public int hashCode() {
      return Objects.hashCode(
          this.occurredAt,
          this.source,
          this.description);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this)
        return true;
      if (obj instanceof Event) {
        final Event that = (Event)obj;
        return Objects.equal(this.occurredAt, that.occurredAt)
            && Objects.equal(this.source, that.source)
            && Objects.equal(this.description, that.description);
      } else {
        return false;
      }
    }

    @Override
    public String toString() {
      return Objects.toStringHelper(Event.class)
          .add("occurredAt", this.occurredAt)
          .add("source", this.source)
          .add("description", this.description)
          .toString();
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
      private Date          occurredAt;

      private String        source;

      private String        description;

      public Builder at(final Date date) { this.occurredAt = date; return this; }

      public Builder from(final String src) { this.source = src; return this; }

      public Builder describedAs(final String text) { this.description = text; return this; }

      /**
       * A missing date defaults to the time of build(). Because equals compares occurredAt, two
       * events built this way usually differ. A null source or description becomes absent.
       */
      public Event build() {
        return new Event(
            this.occurredAt != null ?
                this.occurredAt : new Date(),
            Optional.<String>fromNullable(this.source),
            Optional.<String>fromNullable(this.description));
      } } } }
