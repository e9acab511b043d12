/*
 * Base for one recorded change to the record named by a RecordKey. It carries when the change
 * happened, optional user, stat group, app and process context, and optional before and after
 * snapshots of type T. Subclasses call the protected constructor, which works out the action from
 * which snapshots are present. It then hands everything to the private constructor, which stores
 * each value as given.
 */
package com.taltalix.record.history;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public abstract class Change<T> {
    
    public static enum Action {
        
        INSERT,
        UPDATE,
        DELETE;
        
    }
    
    private final RecordKey recordKey;
    private final Action action;
    /**
     * The same Date reference is stored and returned, so changes made to it through either the
     * caller or this object are seen by both.
     */
    private final Date occurred;
    private final Optional<String> user;
    private final Optional<String> statGroup;
    private final Optional<String> app;
    private final Optional<String> process;
    private final Optional<T> before;
    private final Optional<T> after;
    
    protected Change(
            final RecordKey recordKey,
            final Date occurred,
            final Optional<String> user,
            final Optional<String> statGroup,
            final Optional<String> app,
            final Optional<String> process,
            final Optional<T> before,
            final Optional<T> after) {
        
        // The action is inferred from the snapshots. Before and after both present gives UPDATE,
        // before alone gives DELETE, and no before gives INSERT whatever after holds. So a change
        // with neither snapshot is classed as INSERT.
        this(recordKey, before.isPresent()
                ? after.isPresent() ? Action.UPDATE : Action.DELETE
                : Action.INSERT, occurred, user, statGroup, app, process,
                before, after);
    }
    
    private Change(
            final RecordKey recordKey,
            final Action action,
            final Date occurred,
            final Optional<String> user,
            final Optional<String> statGroup,
            final Optional<String> app,
            final Optional<String> process,
            final Optional<T> before,
            final Optional<T> after) {
        this.recordKey = recordKey;
        this.action = action;
        this.occurred = occurred;
        this.user = user;
        this.statGroup = statGroup;
        this.app = app;
        this.process = process;
        this.before = before;
        this.after = after;
    }

    public RecordKey recordKey() {
        return recordKey;
    }
    
    public Action action() {
        return action;
    }

    public Date occurredAt() {
        return occurred;
    }

    public Optional<String> user() {
        return user;
    }

    public Optional<String> statGroup() {
        return statGroup;
    }

    public Optional<String> app() {
        return app;
    }

    public Optional<String> process() {
        return process;
    }
    
    public Optional<T> before() {
        return before;
    }

    public Optional<T> after() {
        return after;
    }
    
}
