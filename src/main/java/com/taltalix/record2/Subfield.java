/*
 * An immutable value pairing a one-character subfield tag with its text. Equality and hashing both
 * use the tag and the content, so instances with the same pair are interchangeable in sets and
 * maps.
 */
package com.taltalix.record2;

import com.google.common.base.Objects;

public class Subfield {
    private final char tag;
    private final String content;

    public Subfield(char tag, String content) {
        this.tag = tag;
        this.content = content;
    }

    public char tag() {
        return tag;
    }

    public String content() {
        return content;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tag, content);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof Subfield) {
            Subfield that = (Subfield) obj;
            // Objects.equal also treats two null contents as equal.
            return Objects.equal(this.tag, that.tag)
                    && Objects.equal(this.content, that.content);
        }
        return false;
    }
}
