/*
 * Names the part of an editor row that received focus.
 */
package com.taltalix.sierraweb.ui;

public enum SWFocusPosition {
  TAG, MARC_TAG, MARC_IND1, MARC_IND2, CONTENT
}
