package com.taltalix.sierraweb.ui.skin;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The web skin's combo box look: a flat box with a plain arrow button, so that the browser draws
 * it like the skin's other input fields.
 */
public class SWComboBoxUI extends BasicComboBoxUI {

    @Override
    protected JButton createArrowButton() {
        Color bg = UIManager.getColor("ComboBox.buttonBackground");
        Color dark = UIManager.getColor("ComboBox.buttonDarkShadow");
        JButton button = new BasicArrowButton(SwingConstants.SOUTH,
                bg != null ? bg : Color.white,
                bg != null ? bg : Color.white,
                dark != null ? dark : Color.darkGray,
                bg != null ? bg : Color.white);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setName("ComboBox.arrowButton");
        return button;
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        Color line = UIManager.getColor("ComboBox.buttonShadow");
        comboBox.setBorder(BorderFactory.createLineBorder(line != null ? line : Color.gray));
    }
}
