package com.taltalix.admin.loadtable;

/**
 * The editor for entering command-line elements in a load-table entry.
 * @see CommandForm
 */
public class CommandLineEditor extends FormEditor {

    /**
     * Every editor shares this one form, created when the class is first initialized.
     */
    private static CommandForm FORM = new CommandForm();

    @Override
    protected FormBase getForm() {
        return FORM;
    }
}
