package com.taltalix.sierraweb.ui;

/**
 * This class extends SWSelectorField
 * 
 * 
 */

public class SWComboBoxField extends SWSelectorField {

}
