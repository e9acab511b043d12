/*
 * Wraps the rows returned by getWebpacRecordBrowse. The nested Builder records a row list, and
 * build hands that same list, or null if usingRows was never called, to Impl, which returns it
 * unchanged.
 */
package com.taltalix.bib;

import java.util.List;

public interface WebpacRecordBrowseResponse {

    List<WebpacRecordBrowseRow> getRows();

    static class Impl implements WebpacRecordBrowseResponse {
        private List<WebpacRecordBrowseRow> rows;

        public Impl(List<WebpacRecordBrowseRow> rows) {
            this.rows = rows;
        }

        @Override
        public List<WebpacRecordBrowseRow> getRows() {
            return rows;
        }

    }

    static class Builder {
        private List<WebpacRecordBrowseRow> rows;

        public Builder usingRows(List<WebpacRecordBrowseRow> rows) {
            this.rows = rows;
            return this;
        }

        public WebpacRecordBrowseResponse build() {
            return new Impl(rows);
        }
    }
}
