/*
 * Records how one scope menu entry differs between two states, keyed by the entry code, as a
 * before-and-after Change for each of bitmask, line number, public flag, public order, menu lines
 * and display names. of() and its forAddition/forDeletion shortcuts read each field from both
 * entries through a shared extractor that gives null for a missing entry. So an addition has null
 * as every before value and a deletion has null as every after value. The Builder instead takes
 * the changes directly and fills any it was not given with Change.absent(). Instances are
 * immutable once built.
 */
package com.taltalix.scope;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.taltalix.common.Change;

import java.util.Map;

/**
 * Documents changes between two pieces of information
 * related to menu configuration rules.
 */
public class MenuChange {
  /**
   * Code of the entry on either side; of() takes it from whichever entry is given, and the Builder
   * requires it to be non-empty.
   */
  private final String entryCode;

  private final Change<String> bitmask;

  private final Change<Integer> lineNumber;

  private final Change<Boolean> isPublic;

  private final Change<Integer> order;

  private final Change<Map<String, String>> menuLines;

  private final Change<Map<String, String>> displayNames;

  private
  MenuChange(String entryCode, Change<String> bitmask, Change<Integer> lineNumber, Change<Boolean> isPublic,
    Change<Integer> order, Change<Map<String, String>> menuLines, Change<Map<String, String>> displayNames)
  {
    this.entryCode = entryCode;
    this.bitmask = bitmask;
    this.lineNumber = lineNumber;
    this.isPublic = isPublic;
    this.order = order;
    this.menuLines = menuLines;
    this.displayNames = displayNames;
  }

  public String entryCode() { return this.entryCode; }

  public Change<String> bitmask() { return this.bitmask; }

  public Change<Integer> lineNumber() { return this.lineNumber; }

  public Change<Boolean> isPublic() { return this.isPublic; }

  public Change<Integer> order() { return this.order; }

  public Change<Map<String, String>> menuLines() { return this.menuLines; }

  public Change<Map<String, String>> displayNames() { return this.displayNames; }

  @Override
  public int hashCode() {
    // Hashes only the code, bitmask and line number, a subset of the fields equals compares, so
    // objects that are equal under equals still hash alike.
    return Objects.hashCode(
        this.entryCode,
        this.bitmask,
        this.lineNumber);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj instanceof MenuChange) {
      final MenuChange that = (MenuChange)obj;
      return Objects.equal(this.entryCode, that.entryCode)
          && Objects.equal(this.bitmask, that.bitmask)
          && Objects.equal(this.lineNumber, that.lineNumber)
          && Objects.equal(this.isPublic, that.isPublic)
          && Objects.equal(this.order, that.order)
          && Objects.equal(this.menuLines, that.menuLines)
          && Objects.equal(this.displayNames, that.displayNames);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(MenuChange.class)
        .add("entryCode", this.entryCode)
        .add("bitmask", this.bitmask)
        .add("lineNumber", this.lineNumber)
        .add("isPublic", this.isPublic)
        .add("order", this.order)
        .add("menuLines", this.menuLines)
        .add("displayNames", this.displayNames)
        .toString();
  }

  /**
   * An addition has no before entry, so every before value is null; forDeletion mirrors this with
   * no after entry.
   */
  public static MenuChange forAddition(final ScopeMenu entry) { return MenuChange.of(null, entry); }
  public static MenuChange forDeletion(final ScopeMenu entry) { return MenuChange.of(entry, null); }

  /**
   * Takes the code from the before entry when it is present, else from the after entry; with both
   * present, codes that differ throw IllegalArgumentException.
   */
  public static MenuChange of(final ScopeMenu entryBefore, final ScopeMenu entryAfter) {
    String entryCode = null;
    if (entryBefore != null) {
      entryCode = entryBefore.getCode();
      if (entryAfter != null) {
        Preconditions.checkArgument(Objects.equal(entryCode, entryAfter.getCode()),
            "both entries must have same code");
      }
    } else if (entryAfter != null) {
      entryCode = entryAfter.getCode();
    } else {
      // Reached only when both entries are null, so this check always fails and throws
      // IllegalArgumentException.
      Preconditions.checkArgument(entryBefore != null || entryAfter != null,
          "at least one entry must be specified");
    }

    // Each field change pairs the value read from the before entry with the one read from the
    // after entry, in that order.
    return new MenuChange(
        entryCode,
        changeFor(bitmaskExtractor, entryBefore, entryAfter),
        changeFor(lineNumberExtractor, entryBefore, entryAfter),
        changeFor(publicExtractor, entryBefore, entryAfter),
        changeFor(orderExtractor, entryBefore, entryAfter),
        changeFor(menuLinesExtractor, entryBefore, entryAfter),
        changeFor(displayNamesExtractor, entryBefore, entryAfter));
  }

  /**
   * Applies the extractor to both sides; through Extract, a null entry gives a null value instead
   * of a NullPointerException.
   */
  private static <T> Change<T> changeFor(final Function<ScopeMenu, T> f,
      final ScopeMenu entryBefore, final ScopeMenu entryAfter) {
    return Change.of(f.apply(entryBefore), f.apply(entryAfter));
  }

  /**
   * Guards from() against a null entry, so each subclass can read fields without null checks of
   * its own.
   */
  private static abstract class Extract<T> implements Function<ScopeMenu, T> {
    protected abstract T from(final ScopeMenu entry);

    @Override
    public T apply(ScopeMenu entry) {
      return entry != null ?
          this.from(entry) : null;
    } }

  private static final Extract<String> bitmaskExtractor = new Extract<String>() {
    @Override protected String from(ScopeMenu entry) {
      return entry.getBitmask();
    } };

  /**
   * getLineNumber returns an int, boxed here to Integer; the public flag and order extractors
   * below box their primitives the same way.
   */
  private static final Extract<Integer> lineNumberExtractor = new Extract<Integer>() {
    @Override protected Integer from(ScopeMenu entry) {
      return entry.getLineNumber();
    } };

  private static final Extract<Boolean> publicExtractor = new Extract<Boolean>() {
    @Override protected Boolean from(ScopeMenu entry) {
      return entry.isPublicScope();
    } };

  private static final Extract<Integer> orderExtractor = new Extract<Integer>() {
    @Override protected Integer from(ScopeMenu entry) {
      return entry.getPublicOrder();
    } };

  private static final Extract<Map<String, String>> menuLinesExtractor = new Extract<Map<String, String>>() {
    @Override protected Map<String, String> from(ScopeMenu entry) {
      return entry.getMenuLines();
    } };

  private static final Extract<Map<String, String>> displayNamesExtractor = new Extract<Map<String, String>>() {
    @Override protected Map<String, String> from(ScopeMenu entry) {
      return entry.getDisplayNames();
    } };

  public static Builder builder() { return new Builder(); }

  /**
   * Collects changes one field at a time; each setter replaces any earlier value and returns this
   * for chaining.
   */
  public static class Builder {

    private String entryCode;

    private Change<String> bitmaskChange;

    private Change<Integer> lineNumberChange;

    private Change<Boolean> publicChange;

    private Change<Integer> orderChange;

    private Change<Map<String, String>> menuLinesChange;

    private Change<Map<String, String>> displayNamesChange;

    public Builder forEntryCode(final String code) {
      this.entryCode = code;
      return this;
    }

    public Builder withBitmaskChange(final Change<String> change) {
      this.bitmaskChange = change;
      return this;
    }

    public Builder withLineNumberChange(final Change<Integer> change) {
      this.lineNumberChange = change;
      return this;
    }

    public Builder withPublicChange(final Change<Boolean> change) {
      this.publicChange = change;
      return this;
    }

    public Builder withOrderChange(final Change<Integer> change) {
      this.orderChange = change;
      return this;
    }

    public Builder withMenuLinesChange(final Change<Map<String, String>> change) {
      this.menuLinesChange = change;
      return this;
    }

    public Builder withDisplayNamesChange(final Change<Map<String, String>> change) {
      this.displayNamesChange = change;
      return this;
    }

    /**
     * A null code and an empty code both fail here with IllegalStateException. Any field never
     * set, or set to null, becomes Change.absent(), so the change getters of a built object never
     * return null.
     */
    public MenuChange build() {
      Preconditions.checkState(
          Strings.nullToEmpty(this.entryCode).length() > 0,
          "entry code must be specified");
      return new MenuChange(
          this.entryCode,
          this.bitmaskChange != null ? this.bitmaskChange : Change.<String>absent(),
          this.lineNumberChange != null ? this.lineNumberChange : Change.<Integer>absent(),
          this.publicChange != null ? this.publicChange : Change.<Boolean>absent(),
          this.orderChange != null ? this.orderChange : Change.<Integer>absent(),
          this.menuLinesChange != null ? this.menuLinesChange : Change.<Map<String, String>>absent(),
          this.displayNamesChange != null ? this.displayNamesChange : Change.<Map<String, String>>absent());
    } } }
