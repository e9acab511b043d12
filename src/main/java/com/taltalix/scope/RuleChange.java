/*
 * Records how one scope rule differs between two states: its key, a Change for name and for query,
 * and sets of added and removed locations. of() and its addition/deletion shortcuts split each
 * rule's stored query in two, then pair the before and after values. The name is taken from the
 * first line carrying a ':@bit=N:' marker, and the query is what remains once every marker and the
 * rest of its line are removed. Locations come only from the Builder, which also takes name and
 * query changes directly and requires a key. Instances are immutable.
 */
package com.taltalix.scope;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.taltalix.common.Change;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Documents changes between two pieces of information
 * related to metadata-based access control.
 */
public class RuleChange {
  /**
   * Key shared by both rules; of() rejects a pair whose keys differ.
   */
  private final ScopeRuleKey ruleKey;

  private final Change<String> name;

  private final Change<String> query;

  /**
   * Locations added to and removed from the rule. Empty unless set through the Builder.
   */
  private final ImmutableSet<String> addedLocations;

  private final ImmutableSet<String> removedLocations;

  /**
   * Used by of(), which never sets locations, so both location sets start empty.
   */
  private
  RuleChange(ScopeRuleKey ruleKey, Change<String> name, Change<String> query) {
    this(ruleKey, name, query, ImmutableSet.<String>of(), ImmutableSet.<String>of());
  }

  private
  RuleChange(ScopeRuleKey ruleKey, Change<String> name, Change<String> query,
      ImmutableSet<String> addedLocations, ImmutableSet<String> removedLocations) {
    this.ruleKey = ruleKey;
    this.name = name;
    this.query = query;
    this.addedLocations = addedLocations;
    this.removedLocations = removedLocations;
  }

  public ScopeRuleKey ruleKey() { return this.ruleKey; }

  public Change<String> name() { return this.name; }

  public Change<String> query() { return this.query; }

  public ImmutableSet<String> addedLocations() { return this.addedLocations; }

  public ImmutableSet<String> removedLocations() { return this.removedLocations; }

  @Override
  public int hashCode() {
    return Objects.hashCode(
        this.ruleKey,
        this.name,
        this.query,
        this.addedLocations,
        this.removedLocations);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj instanceof RuleChange) {
      final RuleChange that = (RuleChange)obj;
      return Objects.equal(this.ruleKey, that.ruleKey)
          && Objects.equal(this.name, that.name)
          && Objects.equal(this.query, that.query)
          && Objects.equal(this.addedLocations, that.addedLocations)
          && Objects.equal(this.removedLocations, that.removedLocations);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(RuleChange.class)
        .add("ruleKey", this.ruleKey)
        .add("name", this.name)
        .add("query", this.query)
        .add("addedLocations", this.addedLocations)
        .add("removedLocations", this.removedLocations)
        .toString();
  }

  public static RuleChange forAddition(final ScopeRule rule) { return RuleChange.of(null, rule); }
  public static RuleChange forDeletion(final ScopeRule rule) { return RuleChange.of(rule, null); }

  /**
   * Takes the key from the before rule when it is present, else from the after rule; keys are
   * compared with ScopeRuleKey.equals, so record type and bit must both match.
   */
  public static RuleChange of(final ScopeRule ruleBefore, final ScopeRule ruleAfter) {
    ScopeRuleKey ruleKey = null;
    if (ruleBefore != null) {
      ruleKey = ruleBefore.getKey();
      if (ruleAfter != null) {
        Preconditions.checkArgument(Objects.equal(ruleKey, ruleAfter.getKey()),
            "both rules must have same key");
      }
    } else if (ruleAfter != null) {
      ruleKey = ruleAfter.getKey();
    } else {
      // Reached only with two null rules, so this check always throws IllegalArgumentException.
      Preconditions.checkArgument(ruleBefore != null || ruleAfter != null,
          "at least one rule must be specified");
    }

    return new RuleChange(
        ruleKey,
        changeFor(nameExtractor, ruleBefore, ruleAfter),
        changeFor(queryExtractor, ruleBefore, ruleAfter));
  }

  /**
   * Before value first, then after; through Extract, a null rule gives a null value.
   */
  private static <T> Change<T> changeFor(final Function<ScopeRule, T> f,
      final ScopeRule ruleBefore, final ScopeRule ruleAfter) {
    return Change.of(f.apply(ruleBefore), f.apply(ruleAfter));
  }

  private static abstract class Extract<T> implements Function<ScopeRule, T> {
    protected abstract T from(final ScopeRule rule);

    @Override
    public T apply(ScopeRule rule) {
      return rule != null ?
          this.from(rule) : null;
    } }

  private static final Extract<String> nameExtractor = new Extract<String>() {
    @Override protected String from(ScopeRule rule) {
      // the name is embedded in the query
      final Matcher m = QUERY_NAME_PATTERN.matcher(
          Strings.nullToEmpty(rule.getQuery()));
      if (m.find()) {
        return m.group(1);
      } else {
        return null;
      }
    } };

  /**
   * Removes each marker and the rest of its line, so the example above leaves 'title=x' and its
   * line break; a null query stays null.
   */
  private static final Extract<String> queryExtractor = new Extract<String>() {
    @Override protected String from(ScopeRule rule) {
      final String query = rule.getQuery();
      return query != null ?
          QUERY_NAME_PATTERN.matcher(query).replaceAll("") : null;
    } };

  /**
   * Declared after the extractors that use it; this works because they read it only when called,
   * not while the class is being initialized. MULTILINE lets $ match at each line end, and .*
   * stops at a line break.
   */
  private static final Pattern QUERY_NAME_PATTERN =
      Pattern.compile(":@bit=\\d+:(.*)$", Pattern.MULTILINE);

  public static Builder builder() { return new Builder(); }

  public static class Builder {

    private ScopeRuleKey ruleKey;

    private Change<String> nameChange;

    private Change<String> queryChange;

    private ImmutableSet<String> addedLocations = ImmutableSet.of();

    private ImmutableSet<String> removedLocations = ImmutableSet.of();

    public Builder forRuleKey(final ScopeRuleKey key) {
      this.ruleKey = key;
      return this;
    }

    /**
     * The two-string overloads wrap the pair as Change.of(from, to), before value first.
     */
    public Builder withNameChange(final String from, final String to) {
      return this.withNameChange(Change.of(from, to));
    }

    public Builder withNameChange(final Change<String> change) {
      this.nameChange = change;
      return this;
    }

    public Builder withQueryChange(final String from, final String to) {
      return this.withQueryChange(Change.of(from, to));
    }

    public Builder withQueryChange(final Change<String> change) {
      this.queryChange = change;
      return this;
    }

    /**
     * Copies the locations into an immutable set, dropping duplicates; a null element makes
     * ImmutableSet.copyOf throw NullPointerException. Calling this again replaces the set rather
     * than adding to it.
     */
    public Builder withAddedLocations(final Iterable<String> locations) {
      this.addedLocations = ImmutableSet.copyOf(locations);
      return this;
    }

    public Builder withRemovedLocations(final Iterable<String> locations) {
      this.removedLocations = ImmutableSet.copyOf(locations);
      return this;
    }

    /**
     * Only the key is required, and a null key fails with IllegalStateException; name and query
     * changes left unset become Change.absent().
     */
    public RuleChange build() {
      Preconditions.checkState(this.ruleKey != null, "rule key must be specified");
      return new RuleChange(
          this.ruleKey,
          this.nameChange != null ? this.nameChange : Change.<String>absent(),
          this.queryChange != null ? this.queryChange : Change.<String>absent(),
          this.addedLocations,
          this.removedLocations);
    } } }
