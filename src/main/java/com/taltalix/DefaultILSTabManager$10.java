/*
 * Action that, when fired, asks its DefaultILSTabManager to step to the next summary record.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class DefaultILSTabManager$10 extends iiiaction {
    private final DefaultILSTabManager manager;

    DefaultILSTabManager$10(final DefaultILSTabManager manager, final String name, final String tip,
            final String icon, final String key) {
        super(name, tip, icon, key);
        this.manager = manager;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The event itself is ignored; only the manager call matters.
        manager.doNextSummaryRecord();
    }
}
