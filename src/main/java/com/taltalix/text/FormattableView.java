package com.taltalix.text;

/**
 * The <code>FormattableView</code> interface is used to represent views
 * which can be formatted by a <code>GridFormatter</code>.
 */
public interface FormattableView {

  /**
   * Called by a GridFormatter to format this view between p0 and p1.
   */
  void format(GridFormatter gf, int p0, int p1);

}
