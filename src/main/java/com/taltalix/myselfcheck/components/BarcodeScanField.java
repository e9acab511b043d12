package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.border.Border;

/**
 * <code>BarcodeScanField</code> is a text field designed to accept data from
 * a barcode scanner.  In addition to typical text field characteristics, it
 * supports the ability to obscure input text if so specified.
 */
public class BarcodeScanField extends JPasswordField
  implements PreferenceRefreshable
{
  private static final int FONT_SIZE = Preference.getFontSize(36);

  private boolean initted = false;
  private int maxHeight;
  private Color savedBackgroundColor;
  private Border savedBorder;
  /**
   * Stored only. The constructor never applies it, so JPasswordField's own echo char stays in
   * effect until setEchoOn is called.
   */
  private char echoCharacter = '\u2022';

  /**
   * Create a <code>BarcodeScanField</code>.
   */
  public BarcodeScanField()
  {
    this(false);
  }

  /**
   * Create a <code>BarcodeScanField</code>.
   * @param showEchoCharacter currently not used
   */
  public BarcodeScanField(boolean showEchoCharacter)
  {
    // The 14 columns set the preferred width, which getMaximumSize also uses as the maximum width.
    super(14);
    refresh();
    setFont(new Font("", Font.BOLD, FONT_SIZE));
  }

  public void refresh()
  {
    setForeground(Utils.getDefaultFieldForeground());
    setBackground(Utils.getDefaultFieldBackground());
  }

  /**
   * Set the echo character.
   * @param c the echo character
   */
  public void setEchoCharacter(char c)
  {
    this.echoCharacter = c;
  }

  /**
   * Get the echo character.
   * @return the echo character
   */
  public char getEchoCharacter()
  {
    return this.echoCharacter;
  }

  /**
   * Set the field's echo mode.
   * @param b whether or not the scan data should be shown unobscured
   */
  public void setEchoOn(boolean b)
  {
    // An echo char of 0 makes JPasswordField show the text unmasked.
    if (b)
      setEchoChar((char) 0);
    else
      setEchoChar(this.echoCharacter);
  }

  /**
   * Return whether or not the scan data is being echoed back on the
   * screen.
   * @return <code>true</code> if the scan data is being echoed back
   */
  public boolean isEchoOn()
  {
    // Compares against the stored character. Calling setEchoCharacter without setEchoOn makes this
    // report true while the field is still masked with the old character.
    return getEchoChar() != this.echoCharacter;
  }

  /**
   * Caps the height at one font line plus insets, computed once from the first font and border
   * seen. The width is pinned to the preferred width so layouts cannot stretch the field.
   */
  public Dimension getMaximumSize()
  {
    Dimension size = super.getMaximumSize();

    if (!this.initted)
    {
      FontMetrics fm = getToolkit().getFontMetrics(getFont());

      Border border = getBorder();
      this.maxHeight = fm.getHeight();

      Insets insets = insets();
      if (insets != null)
        this.maxHeight += insets.top + insets.bottom;
      if (border != null)
      {
        insets = border.getBorderInsets(this);
        this.maxHeight += insets.top + insets.bottom;
      }
      this.initted = true;
    }

    if (size.height > this.maxHeight)
      size.height = this.maxHeight;

    size.width = super.getPreferredSize().width;

    return size;
  }

  /**
   * Disabling saves the background and border, then takes the parent's background and an empty
   * border. Enabling restores them. A second disable in a row overwrites the saved values with the
   * blended ones.
   */
  public void setEnabled(boolean b)
  {
    if (b)
    {
      if (this.savedBackgroundColor != null)
        setBackground(this.savedBackgroundColor);
      if (this.savedBorder != null)
        setBorder(this.savedBorder);
    }
    else
    {
      this.savedBackgroundColor = getBackground();
      Container parent = getParent();
      if (parent != null)
        setBackground(parent.getBackground());

      this.savedBorder = getBorder();
      Insets borderInsets;
      if (this.savedBorder != null)
        borderInsets = this.savedBorder.getBorderInsets(this);
      else
        borderInsets = new Insets(0, 0, 0, 0);
      setBorder(BorderFactory.createEmptyBorder(borderInsets.top, borderInsets.left, borderInsets.right, borderInsets.bottom));
    }

    super.setEnabled(b);
  }
}
