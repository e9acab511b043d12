/*
 * Glass pane that installs itself on the given container. While visible, it shows a wait cursor
 * and takes all key and mouse events, so the form beneath gets none. With a message it is opaque
 * and shows the text centred at 18 points; without one it is transparent.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class busyglasspane extends iiipanel {

  private iiicontainer m_Container;

  public busyglasspane(iiicontainer container) {

    this(container,null);
  }

  public busyglasspane(iiicontainer container, String sMsg) {

    m_Container = container;
    // Installing happens at construction, replacing the container's current glass pane before the
    // pane is ever shown.
    m_Container.setGlassPane(this);
    setOpaque(sMsg != null);

    if (sMsg != null) {

      JLabel l = computil.getJLabel(sMsg);
      l.setHorizontalAlignment(SwingConstants.CENTER);

      //
      // Give the label the global font family and style at 18 points.
      //
      Font f = UIManager.getFont("Label.font");
      l.setFont(new Font(f.getName(), f.getStyle(), 18));
      setLayout(new BorderLayout());
      add(l,BorderLayout.CENTER);
    }

    //
    // "Swallow" all events which are directed toward the form when the glass panel is visible.
    //
    addKeyListener( new KeyAdapter() {});
    addMouseListener( new MouseAdapter() {});
    addMouseMotionListener( new MouseMotionAdapter() {});

    // Only this pane gets the wait cursor here; the container's cursor changes only in setVisible.
    super.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

  }

  /**
   * Sets the cursor on both this pane and the container, so the wait cursor shows across the whole
   * container and reverts to the default when hidden.
   */
  public void setVisible(boolean bIsVisible) {

    Cursor c =
      bIsVisible
        ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)
        : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    setCursor(c);
    m_Container.setCursor(c);
    super.setVisible(bIsVisible);
  }
}
