/*
 * Supplies a shared GsonMarshaller.Builder that takes a GsonBuilder, applies the common
 * configuration, and then registers this package's type adapters. With it, scope rule keys, rule
 * and menu changes, revision changes, events and whole revisions marshal through these adapters.
 */
package com.taltalix.scope.ojm;

import com.google.gson.GsonBuilder;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.scope.MenuChange;
import com.taltalix.scope.RuleChange;
import com.taltalix.scope.ScopeRevision;
import com.taltalix.scope.ScopeRuleKey;

/**
 * Marshalling implementation
 *
 */
public interface Marshalling {
    /** Builder which can extend a GSON builder to add marshalling support. */
    static final GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder() {
        @Override
        public GsonBuilder apply(GsonBuilder builder) {
            // The common builder is applied first, so the scope adapters are added on top of its
            // settings. registerTypeHierarchyAdapter makes each adapter handle subclasses of its
            // type as well.
            return GsonMarshaller.COMMON_BUILDER.apply(builder)
            		.registerTypeHierarchyAdapter(ScopeRuleKey.class, new ScopeRuleKeyTypeAdapter())
            		.registerTypeHierarchyAdapter(RuleChange.class, new RuleChangeTypeAdapter())
            		.registerTypeHierarchyAdapter(MenuChange.class, new MenuChangeTypeAdapter())
            		.registerTypeHierarchyAdapter(ScopeRevision.Changes.class, new ScopeRevisionChangesTypeAdapter())
            		.registerTypeHierarchyAdapter(ScopeRevision.Event.class, new ScopeRevisionEventTypeAdapter())
            		.registerTypeHierarchyAdapter(ScopeRevision.class, new ScopeRevisionTypeAdapter());
        }
    };
}
