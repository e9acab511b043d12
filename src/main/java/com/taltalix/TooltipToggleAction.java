package com.taltalix;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * TooltipToggleAction turns table tooltips on or off according to the
 * selection state of the source button.
 */
class TooltipToggleAction extends iiiaction
{

    private final milmainpanel panel;


    TooltipToggleAction(final milmainpanel panel,
                        final String name,
                        final String tooltip)
    {
        super(name,
              tooltip);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        // The event source must be an AbstractButton, such as a check box menu item. Any other
        // source throws ClassCastException.
        AbstractButton btn = (AbstractButton) e.getSource();
        panel.setTableTooltipsEnabled(btn.isSelected());
    }
}
