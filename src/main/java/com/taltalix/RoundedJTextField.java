package com.taltalix;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 *
 * {@description.open}
 * A text field with a round border.
 * {@description.close}
 *
 */
public class RoundedJTextField extends JTextField
{
  private boolean disallowPastedNewLines = true;
  private static final int dfltTopBorderInset = 3;
  private static final int dfltLeftBorderInset = 5;
  private static final int dfltBottomBorderInset = 3;
  private static final int dfltRightBorderInset = 5;
  private static final int dfltArcWidth = 8;
  private static final int dfltArcHeight = 8;
  /**
   * Per instance, so each field keeps the corner size given to its own constructor.
   */
  private int arcWidth = dfltArcWidth;         //width of rounded corners
  private int arcHeight = dfltArcHeight;
  private Border paddingBorder;

  /**
   * Create a new text field of the given length (i.e. how many characters will fit).
   * @param cols <code>int</code>: the given length
   */
  public RoundedJTextField(int cols)
  {
	this(cols,true);
  }

  /**
   * Create a new text field of the given length (i.e. how many characters will fit)
   *
   * @param cols <code>int</code>: the given length
   * @param disallowPastedNewLines <code>boolean</code>:
   *         <code>true</code> (default) if new lines should be removed when the ctrl-v (paste) is pressed
   *         <code>false</code> if new lines should not be removed
   */
  public RoundedJTextField(int cols, boolean disallowPastedNewLines)
  {
    this(cols,disallowPastedNewLines,dfltTopBorderInset,dfltLeftBorderInset,dfltBottomBorderInset,dfltRightBorderInset);
  }

  /**
     * Create a new text field of the given length (i.e. how many characters will fit)
     *
     * @param cols <code>int</code>: the given length
     * @param disallowPastedNewLines <code>boolean</code>:
     *         <code>true</code> (default) if new lines should be removed when the ctrl-v (paste) is pressed
     *         <code>false</code> if new lines should not be removed
     * @param topBorderInset <code>int</code> the top inset of the border for the RoundedJTextField, in pixels.
     * @param leftBorderInset <code>int</code> the left inset of the border for the RoundedJTextField, in pixels.
     * @param bottomBorderInset <code>int</code> the bottom inset of the border for the RoundedJTextField, in pixels.
     * @param rightBorderInset <code>int</code> the right inset of the border for the RoundedJTextField, in pixels.
     */
    public RoundedJTextField(int cols, boolean disallowPastedNewLines,
                             int topBorderInset, int leftBorderInset, int bottomBorderInset, int rightBorderInset)
    {
      this(cols,disallowPastedNewLines, topBorderInset,leftBorderInset,bottomBorderInset,rightBorderInset,dfltArcWidth,dfltArcHeight);
    }

  public RoundedJTextField(int cols, boolean disallowPastedNewLines,int arcWidth,int arcHeight)
  {
    this(cols,disallowPastedNewLines,dfltTopBorderInset,dfltLeftBorderInset,dfltBottomBorderInset,dfltRightBorderInset,arcWidth,arcHeight);
  }

  /**
   * Create a new text field of the given length (i.e. how many characters will fit)
   *
   * @param cols <code>int</code>: the given length
   * @param disallowPastedNewLines <code>boolean</code>:
   *         <code>true</code> (default) if new lines should be removed when the ctrl-v (paste) is pressed
   *         <code>false</code> if new lines should not be removed
   * @param topBorderInset <code>int</code> the top inset of the border for the RoundedJTextField, in pixels.
   * @param leftBorderInset <code>int</code> the left inset of the border for the RoundedJTextField, in pixels.
   * @param bottomBorderInset <code>int</code> the bottom inset of the border for the RoundedJTextField, in pixels.
   * @param rightBorderInset <code>int</code> the right inset of the border for the RoundedJTextField, in pixels.
   * @param arcWidth <code>int</code> the width of the rounded corners, in pixels.
   * @param arcHeight <code>int</code> the height of the rounded corners, in pixels.
   */
  public RoundedJTextField(int cols, boolean disallowPastedNewLines,
                          int topBorderInset, int leftBorderInset, int bottomBorderInset, int rightBorderInset,
                          int arcWidth,int arcHeight)
  {
    super(cols);
    // Left non-opaque so the corners outside the rounded fill show the parent; paintComponent
    // paints the background itself.
    setOpaque(false);
    // The empty border only adds padding; no outline is drawn.
    paddingBorder = BorderFactory.createEmptyBorder(topBorderInset,leftBorderInset,bottomBorderInset,rightBorderInset);
    setBorder(paddingBorder);
    this.disallowPastedNewLines = disallowPastedNewLines;
    this.arcWidth = arcWidth;
    this.arcHeight = arcHeight;
  }

  protected void paintComponent(Graphics g)
  {
    // The fill excludes the insets: a width of 100 with insets of 5 left and 5 right fills 90.
    int width = getWidth() - getInsets().left - getInsets().right;
    int height = getHeight() - getInsets().top - getInsets().bottom;

    g.setColor(getBackground());
    g.fillRoundRect(getInsets().left, getInsets().top, width, height, arcWidth, arcHeight);
    // The background is filled first, then super draws the text over it.
    super.paintComponent(g);
  }

  public void updateUI()
  {
    super.updateUI();
    // Also runs from the JTextField constructor, before the padding border is set. A later
    // look-and-feel change puts the padding border back.
    setBorder(paddingBorder);
  }

  /**
   * If the disallowPastedNewlines flag is true, and the given String is not null, new lines will be filtered out
   * @param content <code>String</code>: the entered text
   */
  public void replaceSelection(String content)
  {
    // null inserts nothing.
    if (content == null)
      return;

    if (disallowPastedNewLines)
    {
      // Keeps only the text before the first '\n': "abc\ndef" becomes "abc".
      int index = content.indexOf('\n');
      if (index > -1)
        content = content.substring(0,index);
    }

    super.replaceSelection(content);
  }
}
