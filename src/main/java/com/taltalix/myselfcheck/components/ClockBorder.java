package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Date;

import javax.swing.border.Border;

/**
 * <code>ClockBorder</code> is a border that displays the current date and
 * time via the use of an <code>PreferenceFormatter</code>.  User specified
 * padding around the border is supported.
 */
public class ClockBorder
  implements Border
{
  private PreferenceFormatter clockFormatter;
  private int top;
  private int left;
  private int bottom;
  private int right;

  /**
   * Create a <code>ClockBorder</code> with the specified date and time
   * formatter and border padding.
   * @param clockFormatter the date/time formatter
   * @param top the top insets
   * @param left the left insets
   * @param bottom the bottom insets
   * @param right the right insets
   */
  public ClockBorder(PreferenceFormatter clockFormatter, int top, int left, int bottom, int right)
  {
    this.clockFormatter = clockFormatter;
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Create a <code>ClockBorder</code> with a default date/time formatter
   * that uses <code>Date.toString()</code>.
   * @param top the top insets
   * @param left the left insets
   * @param bottom the bottom insets
   * @param right the right insets
   */
  public ClockBorder(int top, int left, int bottom, int right)
  {
    this(new ClockFormatter(), top, left, bottom, right);
  }

  /**
   * Create a <code>ClockBorder</code> with default date/time formatter  and
   * no specific border insets.
   */
  public ClockBorder()
  {
    this(0, 0, 0, 0);
  }

  /**
   * Create a <code>ClockBorder</code> with the specified date and time
   * formatter and no specific border insets.
   */
  public ClockBorder(PreferenceFormatter clockFormatter)
  {
    this(clockFormatter, 0, 0, 0, 0);
  }

    /**
     * The bottom inset reserves one line of the component's font height for the clock text, plus
     * the requested bottom padding.
     */
    @Override
  public Insets getBorderInsets(Component c)
  {
    FontMetrics fm = c.getToolkit().getFontMetrics(c.getFont());

    return new Insets(this.top, this.left, fm.getHeight() + this.bottom, this.right);
  }

    @Override
  public boolean isBorderOpaque()
  {
    return false;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    // Nothing is painted for a null graphics or component, or for an invisible component.
    if ( g == null || c == null )
      return;
      
    if ( !c.isVisible() )
      return;
      
    // Formatted afresh on every paint, so the shown time only advances when the component is
    // repainted.
    String text = this.clockFormatter.format() + "                    " + Preference.COPYRIGHT_INFO.getValue();
    FontMetrics fm = c.getToolkit().getFontMetrics(c.getFont());

    int textWidth = fm.stringWidth(text);
    int textHeight = fm.getHeight();

    // Centred horizontally. Example: width 800 and text width 600 give startx = x + 100. Text
    // wider than the border starts left of x.
    int startx = x + (width - textWidth) / 2;
    int starty = y + height - this.bottom - fm.getDescent();

    Color savedColor = g.getColor();
    Font savedFont = g.getFont();

    // Erase area outside to make sure stale numbers are covered
    g.setColor(c.getBackground());
    // The band is bottom + textHeight tall, matching the reserved bottom inset plus padding.
    g.fillRect(0, height - (this.bottom + textHeight), width, this.bottom + textHeight);

    g.setColor(c.getForeground());
    // A bold version of the current graphics font. The colour and font are restored afterwards so
    // later painting is unaffected.
    g.setFont(new Font(savedFont.getName(), Font.BOLD, savedFont.getSize()));

    g.drawString(text, startx, starty);

    g.setColor(savedColor);
    g.setFont(savedFont);
  }

  /**
   * The default formatter, which shows Date.toString() for the current moment.
   */
  private static class ClockFormatter
    implements PreferenceFormatter
  {
      @Override
    public String format()
    {
      return new Date().toString();
    }
  }
}
