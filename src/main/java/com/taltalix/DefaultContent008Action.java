/*
 * Menu action that asks the shared spfld instance for the default content of bib tag 008 and then
 * runs the inherited edit action of the enclosing panel.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.event.ActionEvent;

/**
 * DefaultContent008Action looks up the default bib 008 content before
 * editing it.
 */
class DefaultContent008Action extends milmainpanel.EditGenrecAction
{

    private final milmainpanel panel;


    DefaultContent008Action(final milmainpanel panel,
                            final String name,
                            final String tooltip,
                            final String tag,
                            final int mode)
    {
        // The superclass is an inner class of milmainpanel, so it must be constructed against the
        // given panel instance through the qualified super call.
        panel.super(name,
              tooltip,
              tag,
              mode);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        spfld.getInstance(" ").getDefaultContent(' ',
            RecordType.BIB,
            "008");
        super.actionPerformed(e);
    }
}
