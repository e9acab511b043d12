/*
 * A fixed-size, borderless search field that shows its label as a placeholder while empty and
 * keeps only the first line of pasted text. Under the web skin with AjaxSwing running, focus
 * requests are queued on the event thread and can be held back: disableFocusRequest blocks them
 * and clears the count, queued requests that find focus blocked increment the count, and
 * enableAndRunPostponedFocusRequest lifts the block and issues a single request if any were held.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SierraSearchTextField extends JTextField {

   /**
    * An empty label means no placeholder is painted, because paintComponent checks for a non-empty
    * label.
    */
   private String m_sLabel = "";
   private Font labelFont = new Font("SansSerif", Font.BOLD, 12);
   /**
    * When true under the web skin, each paint hands the label to AppContext as the input's
    * placeholder.
    */
   private boolean staticFocus = true;
   /**
    * Only queued requests that run while focus is blocked add to this count, and only
    * disableFocusRequest sets it back to zero.
    */
   private int postponedFocusRequestCount;
   private boolean isFocusRequestAllowed = true;

   public SierraSearchTextField(int columns) {
      super(columns);
      setBorder(null);
      if (AppContext.isWebSkin()) {
         setFont(new Font("SansSerif", Font.BOLD, 15));
      }
      setComponentOrientation(computil.getDefaultComponentOrientation());
   }

   // Only the first line of multi-line input is kept; the web skin drops such input entirely
   public void replaceSelection(String content) {
     if (content == null) {
      return;
     }
     // The index is taken from the original text, so the web-skin check below still sees the
     // newline after truncation; for example, "abc\ndef" inserts "abc" on the desktop and nothing
     // under the web skin.
     int index = content.indexOf('\n');
     if (index > -1) {
      content = content.substring(0, index);
     }
     if (index > -1 && AppContext.isWebSkin()) return; 
     super.replaceSelection(content);
  }


  /**
   * All three sizes are 220x25, so layout managers can neither stretch nor shrink the field.
   */
  public Dimension getMinimumSize() {
       return new Dimension(220, 25);
  }
  public Dimension getPreferredSize() {
       return new Dimension(220, 25);
  }
  public Dimension getMaximumSize() {
       return new Dimension(220, 25);
  }

  public void setLabel(String label) {
    m_sLabel = label;
  }

  public String getLabel() {
    return m_sLabel;
  }

    public void setLabelFont(Font f) {
      labelFont = f;
    }

    public Font getLabelFont() {
      return labelFont;
    }

    public void setStaticFocus(boolean staticFocus) {
      this.staticFocus = staticFocus;
    }

  // Paints the label as a placeholder while the field is empty
  public void paintComponent(Graphics g) {

      super.paintComponent(g);

      if (getLabel().length() > 0 && (getText() == null || getText().length() == 0) ) {
         int height = getHeight();
         int width = getWidth();
         Graphics2D g2d = (Graphics2D)g;
         g2d.setFont(getFont());
         boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();

         // With a field height of 25 and a label height of 15, yMargin is 5 and the baseline sits
         // at font size + 5; the width of "a" serves as horizontal padding.
         FontRenderContext frc = new FontRenderContext(null, false, false);
         Rectangle2D r = getFont().getStringBounds (getLabel(), frc);
         double labelWidth = r.getWidth();
         float yMargin = (float)((double)height - r.getHeight())/2;
         r = getFont().getStringBounds ("a", frc);
         float xMargin = (float)r.getWidth();
 
         g2d.setColor(SierraColor.SEARCH_PANEL_LABEL_TEXT_COLOR);
         if (AppContext.isWebSkin()) {
          // Under the web skin nothing is drawn here; the font switches to the label font and the
          // method returns early.
          setFont(getLabelFont());
          if (staticFocus) {
             AppContext.setTextFieldInputPlaceHolder(this, getLabel());
          }
          return;
         } else if (isLTR) {
           g2d.drawString (getLabel(), xMargin, getFont().getSize()+yMargin);
         } else {
           // Right-to-left text is right-aligned: with width 220, label width 100 and margin 7, x
           // is 113.
           g2d.drawString (getLabel(), (int)(width - labelWidth - xMargin), getFont().getSize()+yMargin);
         }
      }
  }

  public void removeAll() {
        super.removeAll();
  }

  public void enableAndRunPostponedFocusRequest() {
     isFocusRequestAllowed = true;
     // At most one focus request is issued, however many were postponed.
     if (postponedFocusRequestCount > 0) {
       requestFocus();
     }
  }

  public void disableFocusRequest() {
     isFocusRequestAllowed = false;
     postponedFocusRequestCount = 0;
  }

  public void requestFocus() {
     if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
       // The allowed flag is read when the queued task runs, not when the request is made, so a
       // disableFocusRequest call made before the task runs still postpones it.
       SwingUtilities.invokeLater(new Runnable() {
         public void run() {
           if (isFocusRequestAllowed) {
             SierraSearchTextField.super.requestFocus();
           } else {
             postponedFocusRequestCount++;
           }
         }
       });
     } else {
        // Outside the web skin, or without AjaxSwing running, focus is requested at once with no
        // gating.
        super.requestFocus();
     }
  }



}
