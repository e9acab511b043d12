/*
 * Holdshelf variant of the Pickup Anywhere mode: hands its option key, labels and panel name to
 * DLModeImpl and builds a DLHoldshelfPanel.
 */
package com.taltalix;

/**
 * Define Distance Learning Holdshelf mode panel.
 */
public class DLModeHoldshelf extends DLModeImpl {

    public DLModeHoldshelf() {
        super(OptionKey.DISTLEARN_HOLDSHELF_MODE, "Pickup Anywhere - H&oldshelf", "Pickup Anywhere - Holdshelf",
                "PICKUP ANYWHERE - Holdshelf", "pickup anywhere holdshelf panel");
    }

    @Override
    public Object buildPanel() {
        return buildPanel(new DLHoldshelfPanel());
    }
}
