package com.taltalix.sierraweb.ui;

/**
 * The pop combo box of a web pop field whose look in the browser is chosen by its class: the web
 * host maps each subclass to its renderer (SWComboBoxField as a drop-down list, SWChoicesField
 * through the choices-field template). On the desktop it is a plain pop combo box.
 */
public class SWSelectorField extends SWCustomRenderedPopComboBox {
}
