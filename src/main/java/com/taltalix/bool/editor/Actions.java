/*
 * Builds the Swing actions behind the query editor's buttons from a fixed table of icon and text
 * entries. createFor looks up one entry's icon and localized strings and wraps a Runnable, so
 * clicking the button runs it.
 */
package com.taltalix.bool.editor;

import com.taltalix.SierraImage;
import com.taltalix.milstring;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Actions {
    /**
     * Each constant holds an icon file name plus a label key and a tooltip key; both keys are
     * passed through milstring before display.
     */
    public enum Def {
        ADD_CONDITION("add_small.png", "", "Add condition"),
        ADD_OPERAND("add_small.png", "", "Add row"),
        ADD_TERM("add_small.png", "", "Add term"),
        DELETE("delete_small.png", "", "Remove"),
        DELETE_OPERAND("delete_small.png", "", "Remove row"),
        BEGIN_TERM_GROUP("group_small.png", "", "Begin group for term"),
        BEGIN_CONDITION_GROUP("group_small.png", "", "Begin group for condition"),
        END_GROUP("end_group_small.png", "", "Extend group to here"),
        UNGROUP("ungroup_small.png", "", "Ungroup")
        ;

        private final String iconName;
        private final String label;
        private final String tooltip;

        /**
         * Uses the label key for the tooltip as well.
         */
        Def(String iconName, String label) {
            this(iconName, label, label);
        }

        Def(String iconName, String label, String tooltip) {
            this.iconName = iconName;
            this.label = label;
            this.tooltip = tooltip;
        }
    };



    public static Action createFor(Def def, final Runnable runnable) {
        Icon icon = null;
        try {
            String iconName = def.iconName;
            if (AlternateUi.isAvailable())
                iconName = iconName.replace("_small", "");
            Image img = SierraImage.getInstance().getImage(0, iconName);
            icon = new ImageIcon(img);
        } catch (Throwable t) { }
        String label = milstring.getInstance().getString(def.label);
        String tooltip = milstring.getInstance().getString(def.tooltip);
        AbstractAction action = new AbstractAction(label, icon) {
            @Override
            public void actionPerformed(ActionEvent e) {
                runnable.run();
            }
        };
        // The tooltip is set separately because the AbstractAction constructor takes only a name
        // and an icon.
        action.putValue(Action.SHORT_DESCRIPTION, tooltip);
        return action;
    }
}
