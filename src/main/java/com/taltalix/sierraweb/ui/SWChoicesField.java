package com.taltalix.sierraweb.ui;

/**
 * Defines component for a field with several pre-defined possible choices for
 * selection
 */

public class SWChoicesField extends SWSelectorField {
}
