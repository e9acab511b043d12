package com.taltalix.util;

/**
 * The plural suffix for a count, for messages such as "Loaded %s record%s": its string form
 * is "s" unless the count is exactly one.
 */
public class Plural {
    private final long count;

    public Plural(long count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return (count == 1) ? "" : "s";
    }
}
