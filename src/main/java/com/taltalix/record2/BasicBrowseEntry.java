/*
 * Browse entry holding a record id and a title that is never null, with a display form cut to 40
 * characters.
 */
package com.taltalix.record2;

public class BasicBrowseEntry implements BrowseEntry {
    private RecordId recordId;
    private String title;

    private static final int CHAR_LIMIT = 40;
    private static final String ELLIPSE = "...";

    public BasicBrowseEntry(RecordId recordId) {
        this.recordId = recordId;
        this.title = "";
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A 45-character title returns its first 40 characters plus "...", 43 in all, while a title of
     * 40 or fewer comes back whole.
     */
    @Override
    public String getTitleTruncated() {
        String title = getTitle();
        int length = title.length();
        boolean addEllipse = false;

        if(length > CHAR_LIMIT) {
            length = CHAR_LIMIT;
            addEllipse = true;
        }

        if(addEllipse) {
            return title.substring(0, length) + ELLIPSE;
        }

        return title.substring(0, length);
    }

    public void setTitle(String title) {
        // Null is stored as an empty string, so getTitleTruncated never works on null.
        this.title = title != null ? title : "";
    }
}
