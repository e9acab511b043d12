/*
 * Password-style entry field whose masking mode is fixed at construction and read by
 * AltIdFieldView when it paints, measures and hit-tests the text. The field holds the three mode
 * flags and shows a muted look while disabled. It caps its maximum height to one line of its font.
 * On every document change it starts a thread that repaints after one second, so a last character
 * shown plainly for a moment gets masked again.
 */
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AltIdField extends JPasswordField
  implements PreferenceRefreshable
{
  private static final int FONT_SIZE = Preference.getFontSize(36);

  private boolean initted = false;
  private int maxHeight;
  private Color savedBackgroundColor;
  private Border savedBorder;
  private char echoCharacter = '*';
  private boolean delayedMask = false;
  private boolean displayAll = false;
  private boolean maskAll = false;
  
  public AltIdField()
  {
    this(0);
  }

  /**
   * The sign of howToMask picks exactly one mode: negative masks all but a freshly typed last
   * character, zero shows the text plain, and positive masks everything through PasswordView; the
   * no-argument constructor passes 0, so it displays all.
   */
  public AltIdField(int howToMask)
  {
    super(14);
    if(howToMask<0)	      delayedMask = true;
    else if(howToMask==0) displayAll = true;
    else			      maskAll = true;    
    refresh();
    setFont(new Font("", Font.BOLD, FONT_SIZE));
    getDocument().addDocumentListener(new ScanFieldDocumentListener());
  }

  public void updateUI()
  {
	  // Installs AltIdFieldUI every time the look and feel is updated, in place of the default
	  // password field UI.
	  setUI(new AltIdFieldUI());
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
  
  public boolean isDelayedMask()
  {
    return(delayedMask);
  } 
  
  public boolean isMaskAll()
  {
	return maskAll;
  } 
  
  public boolean isDisplayAll()
  {
	 return displayAll;
  }

  public Dimension getMaximumSize()
  {
    Dimension size = super.getMaximumSize();

    // The height limit is measured only on the first call and reused afterwards: font line height
    // plus the component insets plus the border insets.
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

    // Height is only ever lowered to the limit, never raised, and width is pinned to the preferred
    // width so a layout cannot stretch the field.
    if (size.height > this.maxHeight)
      size.height = this.maxHeight;

    size.width = super.getPreferredSize().width;

    return size;
  }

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
      // Disabling saves the current background and border, takes the parent's background and swaps
      // in an empty border built from the saved border's insets; enabling puts back whatever was
      // saved.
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
 
  
    
  /**
   * Each insert, remove or attribute change starts a new thread that sleeps one second and then
   * repaints; because the view's delay is 550 ms, that repaint sees the change as older than the
   * delay, so in delayed mode the plain last character turns into the echo char.
   */
  private class ScanFieldDocumentListener
  implements DocumentListener
{
  private void textChanged()
  {
    Runnable r = new Runnable()
    {
        @Override
      public void run()
      {
        try
        {
          Thread.sleep(1000L);
        }
        catch (InterruptedException e)
        {
        }
        
        repaint();
      }
    };
    new Thread(r).start();
  }

    @Override
  public void changedUpdate(DocumentEvent e)
  {
    textChanged();
  }

    @Override
  public void insertUpdate(DocumentEvent e)
  {
    textChanged();
  }

    @Override
  public void removeUpdate(DocumentEvent e)
  {
    textChanged();
  } 
}
}
