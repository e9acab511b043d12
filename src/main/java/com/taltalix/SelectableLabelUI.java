package com.taltalix;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

/**
 * A class to represent the UI for a SelectableLabel object in a jtextfield editor.
 */
public class SelectableLabelUI extends BasicTextFieldUI
{
    /**
     * UIManager calls this through the "SelectableLabelUI" key registered by SelectableLabel, and
     * each component gets its own instance.
     */
    public static ComponentUI createUI(JComponent c) {
        return new SelectableLabelUI();
    }

    /**
     * Installs the UI defaults.
     */
    protected void installDefaults() {
        // Label font, colors and the null border are applied after the text field defaults so they
        // take their place.
        super.installDefaults();
        JTextComponent editor = getComponent() ;
        editor.setFont(UIManager.getFont("Label.font")) ;
        editor.setBackground(UIManager.getColor( "Label.background" ));
        editor.setForeground(UIManager.getColor( "Label.foreground" ));
        editor.setBorder(null);
    }
}
