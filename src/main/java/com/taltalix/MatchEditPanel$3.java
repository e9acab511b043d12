/*
 * Forwards each action event, retargeted to this action, to actionPerformed on the MatchEditPanel
 * returned by getPanel() of the stored panel.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class MatchEditPanel$3
    extends com.taltalix.iiiaction
{
    private final MatchEditPanel panel;
    
    MatchEditPanel$3(MatchEditPanel matchEditPanel, String name, String label, String toolTip, String description, IconProxy icon)
    {
        super(name, label, toolTip, description, icon);
        panel = matchEditPanel;
    }

    public void actionPerformed(ActionEvent action)
    {
        // The receiver's getSource() then yields this action, not the component that fired the
        // event.
        action.setSource(this);
        ((MatchEditPanel)panel.getPanel()).actionPerformed(action);
    }
}
