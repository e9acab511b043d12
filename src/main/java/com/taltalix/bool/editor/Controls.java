/*
 * Builds right-aligned control panels from a mix of Actions and ready-made components, turning
 * each Action into a flat, borderless button with a hand cursor, and can optionally give every
 * button on the panel a shared fill color.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Supplier;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class Controls {

  //
  // public methods
  //

  public static java.awt.Component createFor(Supplier<Color> panelBackgroundSupplier,
    Iterable<?> elements) {
    // With no button color, buttons keep the transparent look given by createButtonFor.
    return createFor(panelBackgroundSupplier, null, elements);
  }

  public static java.awt.Component createFor(
    final Supplier<Color> panelBackgroundSupplier,
    Color buttonBackground,
    Iterable<?> elements) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT)) {
      @Override
      public Color getBackground() {
        // The supplier must be non-null, since it is queried each time the panel's background is
        // read.
        return panelBackgroundSupplier.get();
      }
    };
    // Elements that are neither an Action nor a Component are skipped without notice.
    for (Object element : elements) {
      if (element instanceof Action) {
        panel.add(createButtonFor((Action)element));
        continue;
      }
      if (element instanceof java.awt.Component) {
        panel.add((java.awt.Component)element);
        continue;
      }
    }
    // Every JButton on the panel gets the color, including buttons passed in as components, and
    // its content area is filled again so the color actually shows.
    if (buttonBackground != null) {
      int cnt = panel.getComponentCount();
      for (int i = 0; i < cnt; i++) {
        java.awt.Component c = panel.getComponent(i);
        if (c instanceof JButton) {
          JButton button = (JButton)c;
          button.setBackground(buttonBackground);
          button.setContentAreaFilled(true);
        }
      }
    }
    return panel;
  }

  public static JButton createButtonFor(Action action) {
    JButton button = new JButton(action);
    button.setBorder(BorderFactory.createEmptyBorder());
    button.setContentAreaFilled(false);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    return button;
  }
}
