/*
 * Wraps a String value as an ExportableCell through the superclass constructor.
 */
package com.taltalix.statistics;

public class StringCell extends ExportableCell<String> {
    public StringCell(String _data) {
        super(_data);
    }
}
