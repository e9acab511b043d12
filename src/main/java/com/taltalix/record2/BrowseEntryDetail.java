package com.taltalix.record2;

/**
 * One detail line of a browse entry: a field tag and the field's content.
 */
public class BrowseEntryDetail {
    private final char tag;
    private final String content;

    public BrowseEntryDetail(char tag, String content) {
        this.tag = tag;
        this.content = content;
    }

    public char getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return String.valueOf(tag) + ':' + content;
    }
}
