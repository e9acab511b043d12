package com.taltalix.browse2;

/**
 * The "Go To Amazon.com" button editor of the compact browse table.
 */
public class CustomTableCellEditorForCompact extends CustomTableCellEditor {
}
