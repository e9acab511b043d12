package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * <code>CustomButton</code> is a class for creating standard-looking
 * buttons.  Support is present for specifying an icon through a
 * preference.
 */
public class CustomButton extends JButton
  implements PreferenceRefreshable
{
  /**
   * This must be non-null, because both constructors call refresh, which reads its icon.
   */
  private Preference iconPreference;
  private Icon savedIcon;
  private Color savedForeground;
  private boolean softInvisibleOnDisable = false;
  private boolean showButtonPressed = true;

  /**
   * Get a <code>CustomButton</code> with the specified action and
   * associated icon preference.
   * @param a an <code>Action</code>
   * @param iconPreference the icon preference
   */
  public CustomButton(Action a, Preference iconPreference)
  {
    super(a);
    this.iconPreference = iconPreference;
    init();
    refresh();
  }

  /**
   * Get a <code>CustomButton</code> with the associated icon preference.
   * @param iconPreference the icon preference
   */
  public CustomButton(Preference iconPreference)
  {
    // The cast selects the JButton(Icon) constructor. A bare null would be ambiguous between the
    // overloads.
    super((Icon) null);
    this.iconPreference = iconPreference;
    init();
    refresh();
  }

  /**
   * The UI is fixed here. A later look-and-feel change that calls updateUI replaces it, and the
   * pressed-state suppression is lost.
   */
  protected void init()
  {
    setBorderPainted(false);

    setUI(new MetalButtonUI()
    {
      protected void paintButtonPressed(Graphics g, AbstractButton b)
      {
        // Read at paint time, so setShowButtonPressed takes effect on the next repaint.
        if ( showButtonPressed )
          super.paintButtonPressed(g, b);
      }
    });
    setFocusPainted(false);

    addMouseListener(new MouseAdapter()
    {
        @Override
      public void mouseReleased(MouseEvent e)
      {
        // When the release point is not inside the button's own area, focus moves to the nearest
        // focusable ancestor. Nothing happens if there is no such ancestor.
        Point point = e.getPoint();
        Rectangle bounds = new Rectangle(getSize());

        if (!bounds.contains(point))
        {
          Component c = findFocusableAncestor(CustomButton.this);

          if (c != null)
            c.requestFocusInWindow();
        }
      }
    });
  }

  /**
   * Reapplies the default colours and the preference's current icon, so a changed preference shows
   * after refresh.
   */
  public void refresh()
  {
    setForeground(Utils.getDefaultForeground());
    setBackground(Utils.getDefaultBackground());
    setIcon(this.iconPreference.getIconValue());
  }
  
  /**
   * Return this button's associated icon preference.
   * @return the icon preference
   */
  public Preference getIconPreference()
  {
    return this.iconPreference;
  }

  /**
   * Set whether this button should be made invisible when <code>setEnabled(false)</code>
   * is called.  However, unlike <code>setVisible(false)</code>, the button still
   * occupies its space.  The default behavior has this set to false (the button remains
   * visible when disabled).
   * @param b true if the button should become invisible when disabled
   */
  public void setSoftInvisibleOnDisable(boolean b)
  {
    softInvisibleOnDisable = b;
  }

  /**
   * Returns whether this button currently becomes invisible when disabled.
   * @return true if this button becomes invisible when disabled
   */
  public boolean isSoftInvisibleOnDisable()
  {
    return softInvisibleOnDisable;
  }

  /**
   * Sets whether this button changes appearance when pressed.  The default
   * is true (the button changes appearance when pressed).
   * @param b if true, the button changes appearance when pressed
   */
  public void setShowButtonPressed(boolean b)
  {
    showButtonPressed = b;
  }

  /**
   * Returns whether the button changes appearance when pressed.
   * @return true if pressed button will change appearance
   */
  public boolean isShowButtonPressed()
  {
    return showButtonPressed;
  }

  /**
   * Starts from the parent, never c itself. Returns null when no ancestor up to the top is
   * focusable.
   */
  private Component findFocusableAncestor(Component c)
  {
    Container parent = c.getParent();

    while (parent != null)
    {
      if (parent.isFocusable())
        return parent;
      else
        parent = parent.getParent();
    }

    return null;
  }

  /**
   * Disabling saves the icon and foreground, and enabling restores them. A second disable in a row
   * overwrites the saved values with whatever is current then.
   */
  public void setEnabled(boolean b)
  {
    if (b)
    {
      if (this.savedIcon != null)
        setIcon(this.savedIcon);
      if (this.savedForeground != null)
        setForeground(this.savedForeground);
    }
    else
    {
      this.savedIcon = getIcon();
      this.savedForeground = getForeground();
    }
    super.setEnabled(b);
  }

  /**
   * When soft invisibility is on and the button is disabled, its own area is filled with the
   * background. This hides the button while it keeps its layout space.
   */
  public void paint(Graphics g)
  {
    if (isSoftInvisibleOnDisable() && !isEnabled())
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, this.getSize().width, this.getSize().height);
    }
    else
      super.paint(g);
  }
}
