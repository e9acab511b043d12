/*
 * Gives FormEditor one MarcLoadForm, shared by every instance through a static field.
 */
package com.taltalix.admin.loadtable;

public class MarcLoadLineEditor extends FormEditor {

    private static MarcLoadForm FORM = new MarcLoadForm();
    
    @Override
    protected FormBase getForm() {
        return FORM;
    }
}
