/*
 * Describes a revision of scope configuration: an id, a lifecycle State, the rule and menu Changes
 * it carries, and a log of timestamped Events. Changes and Event are immutable value classes with
 * field-by-field equality. The Builder produces a revision whose id and changes are fixed, while
 * its state moves through begin() and end(). The given events are copied into the revision's own
 * list when build() runs.
 */
package com.taltalix.scope;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public interface
ScopeRevision
{
  public String             id();
  public void               begin();
  public void               end();
  public State              state();
  public Changes            changes();
  public Iterable<Event>    events();

  /**
   * Lifecycle states; a revision made by the Builder sets only BEGUN and ENDED itself, and any
   * other state comes from the Builder.
   */
  public enum State
  {
    UNKNOWN,
    BEGUN,
    GENERATING_PILE,
    PILE_GENERATED,
    RESCOPING,
    ENDED;
  }

  public static class
  Changes
  {
    private final ImmutableList<RuleChange>
                        toRules;

    private final ImmutableList<MenuChange>
                        toMenus;

    /**
     * Copies both sequences into immutable lists, so later changes to the arguments do not show; a
     * null argument or a null element makes copyOf throw NullPointerException.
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
     * Private, so events are made only through the Builder, which turns a null source or
     * description into Optional.absent().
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

      public Event build() {
        // A missing time defaults to the moment build() runs, so two builds from one Builder
        // without a time can give events that are not equal.
        return new Event(
            this.occurredAt != null ?
                this.occurredAt : new Date(),
            Optional.<String>fromNullable(this.source),
            Optional.<String>fromNullable(this.description));
      } } }

  /**
   * Builds a revision, e.g. from its marshalled form. A missing state becomes UNKNOWN, missing
   * changes become no changes and missing events become none. begin() and end() move the built
   * revision to BEGUN and ENDED.
   */
  public static class
  Builder
  {
    private String                id;
    private State                 state;
    private Changes               changes;
    private Iterable<Event>       events;

    public Builder forId(final String id) { this.id = id; return this; }

    public Builder withState(final State state) { this.state = state; return this; }

    public Builder withChanges(final Changes changes) { this.changes = changes; return this; }

    public Builder withEvents(final Iterable<Event> events) { this.events = events; return this; }

    public ScopeRevision build() {
      // Copies the Builder's fields into finals, so changing the Builder after build() does not
      // affect the returned revision.
      final String revisionId = this.id;
      final Changes revisionChanges = this.changes != null ?
          this.changes : new Changes(ImmutableList.<RuleChange>of(), ImmutableList.<MenuChange>of());
      // The events are copied here, so later changes to the iterable passed to withEvents are not
      // seen by events().
      final CopyOnWriteArrayList<Event> revisionEvents = new CopyOnWriteArrayList<Event>();
      if (this.events != null)
        for (Event e : this.events)
          revisionEvents.add(e);
      final State initialState = this.state != null ? this.state : State.UNKNOWN;
      return new ScopeRevision() {
        // volatile, so a state set by begin() or end() on one thread is seen by state() and
        // toString() on another. Neither method checks the current state, so end() before begin()
        // is accepted.
        private volatile State currentState = initialState;
        public String id() { return revisionId; }
        public void begin() { this.currentState = State.BEGUN; }
        public void end() { this.currentState = State.ENDED; }
        public State state() { return this.currentState; }
        public Changes changes() { return revisionChanges; }
        public Iterable<Event> events() { return revisionEvents; }
        @Override
        public String toString() {
          return Objects.toStringHelper(ScopeRevision.class)
              .add("id", revisionId)
              .add("state", this.currentState)
              .add("changes", revisionChanges)
              .add("events", revisionEvents)
              .toString();
        }
      };
    } } }
