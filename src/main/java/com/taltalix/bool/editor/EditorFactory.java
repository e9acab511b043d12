/*
 * Base for factories that create target editors and are told when the query changes; it also
 * carries the editor mode and picks group background colors by nesting depth.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextField;

abstract class EditorFactory {

  private final EditorMode editorMode;

  public EditorFactory(EditorMode editorMode) {
    this.editorMode = editorMode;
  }

  EditorMode editorMode() { return editorMode; }

  protected abstract TargetEditor newTargetEditor(ConditionEditor conditionEditor);

  public abstract void queryChanged();

  /**
   * Memoized, so the color is read from a fresh JPanel only once, on first use.
   */
  private static final Supplier<Color> lightBackgroundSupplier =
    Suppliers.memoize(new Supplier<Color> () {
      @Override
      public Color get() {
        return new JPanel().getBackground();
      }
    });

  private static final Supplier<Color> darkBackgroundSupplier =
    Suppliers.memoize(new Supplier<Color> () {
      @Override
      public Color get() {
        return new JTextField().getSelectionColor();
      }
    });

  Supplier<Color> backgroundSupplierFor(int depth) {
    // Even depths, the root at 0 among them, get the selection color and odd depths the panel
    // color, so nested groups alternate; depth 1 gives the light color.
    return (depth % 2 == 0) ? darkBackgroundSupplier : lightBackgroundSupplier;
  }
}
