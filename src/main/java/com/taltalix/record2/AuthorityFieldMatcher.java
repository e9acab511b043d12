/*
 * Immutable description of an authority field by an optional one-character tag, a MARC tag and a
 * UNIMARC tag, built through its Builder. The UNIMARC tag defaults to the MARC tag when it is not
 * set. Construction fails if either tag ends up null or empty.
 */
package com.taltalix.record2;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class AuthorityFieldMatcher {
  private final Optional<Character> tag;
  private final String marcTag;
  private final String unimarcTag;

  private AuthorityFieldMatcher(Character tag, String marcTag, String unimarcTag) {
    // A null tag becomes an absent Optional instead of a stored null.
    this.tag = Optional.fromNullable(tag);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(marcTag), "MARC tag must be specified");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(unimarcTag), "UNIMARC tag must be specified");
    this.marcTag = marcTag;
    this.unimarcTag = unimarcTag;
  }

  public Optional<Character> tag() {
    return tag;
  }

  public String marcTag() {
    return marcTag;
  }

  public String unimarcTag() {
    return unimarcTag;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private Character tag;
    private String marcTag;
    private String unimarcTag;

    public Builder withTag(Character value) {
      this.tag = value;
      return this;
    }

    public Builder forMarcTag(String value) {
      this.marcTag = value;
      return this;
    }

    public Builder withUnimarcEquivalent(String value) {
      this.unimarcTag = value;
      return this;
    }

    public AuthorityFieldMatcher build() {
      // Example: forMarcTag("100") alone yields unimarcTag "100". Without a MARC tag, the
      // constructor throws IllegalArgumentException.
      return new AuthorityFieldMatcher(tag, marcTag, unimarcTag != null ? unimarcTag : marcTag);
    }
  }
}
