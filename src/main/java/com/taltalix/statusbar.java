/*
 * Provides a three-tray status bar (state, message and results) with its own layout manager, which
 * splits the width by weights and places the trays in a configurable order. getStatusBar finds the
 * bar that belongs to a component's top-level ContentPane, using a static owner map to decide who
 * may reach it, and otherwise hands back one shared dummy bar. Each tray shows either a caller's
 * component or text. For text, only the first line is shown, an arrow icon marks text that is
 * hidden or cut off, and a mouse press opens a popup that lists every line.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class statusbar extends JPanel {
   public static final int STATE   = 0;
   public static final int MESSAGE = 1;
   public static final int RESULTS = 2;
   /**
    * Size of trays; the layout loops over all three slots by this count.
    */
   private static final int MAX_TRAYS = 3;

   private final Border defaultBorder				= BorderFactory.createEmptyBorder(5, 0, 0, 0);
   private final int[] defaultOrder					= {STATE, MESSAGE, RESULTS };
   /**
    * Fractions of the inner width for the state and message trays; the results tray always gets
    * the rest, so its entry here is never read.
    */
   private final double[] defaultWeights 			= { 0.25, 0.50, 0.25 };

   /**
    * The fallback bar for components with no reachable real bar; it is created the first time a
    * fallback is needed and shared from then on.
    */
   private static statusbar dummyStatusBar;
   private double [] trayWeights 					= defaultWeights;
   private Tray[] trays;
   /**
    * Placement order along the bar, starting from the leading edge, so its entries are tray
    * indexes rather than positions.
    */
   private int[] orderedTrayIndexes 				= defaultOrder;
   private JProgressBar progressBar;
   /**
    * Maps a ContentPane to the single component allowed to reach its status bar;
    * registerStatusBarOwner refuses a second owner for the same pane.
    */
   private static Map m_OwnerMap = new Hashtable();

   /**
    * StatusBarLayout sizes and places trays through the trays array, not through the child order,
    * so the add calls here only attach the trays to the panel. Only the state tray hides itself
    * when its text is empty.
    */
   public statusbar() {
      super(new StatusBarLayout());
      setBorder(defaultBorder);
      trays = new Tray[MAX_TRAYS];

      Tray tray = trays[STATE] = new Tray(true);
      tray.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(0, 3, 0, 0),
            BorderFactory.createEmptyBorder()));
      add(tray);

      tray = trays[MESSAGE] = new Tray();
      tray.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(0, 3, 0, 0),
            BorderFactory.createEmptyBorder()));
      add(tray);

      tray = trays[RESULTS] = new Tray();
      tray.setBorder(
         BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(0, 3, 0, 3),
            BorderFactory.createEmptyBorder()));
      add(tray);
   }

   /**
    * Access rule: while no owner is registered anywhere, any component inside a ContentPane gets
    * that pane's bar. Once any owner exists, only a pane's registered owner gets its bar. Example:
    * after A registers on window 1, a component in window 2, which has no owner, gets the dummy
    * bar.
    */
   public static statusbar getStatusBar(JComponent comp) {
      if(comp != null) {
        Container c = comp.getTopLevelAncestor();
        if(c instanceof RootPaneContainer) {
           c = ((RootPaneContainer)c).getContentPane();
           if(c instanceof ContentPane) {
              // Only the registered owner (or anyone, if no owner is registered) gets the real status bar.
              Object obj = m_OwnerMap.get(c);
              if((obj == null && m_OwnerMap.size() == 0)
                 || (obj != null && comp == (JComponent)obj)){
                   statusbar sb = ((ContentPane)c).getStatusBar();
                   // Apply the current component orientation to the status bar and its trays.
                   computil.applyComponentOrientation(sb);
                   return sb;
              }
           }
        }
      }

      if(dummyStatusBar == null){
        dummyStatusBar = new statusbar();
        computil.applyComponentOrientation(dummyStatusBar);
      }
      return dummyStatusBar;
   }

   /**
    * Returns false for a null component, for a top-level container that is not a
    * RootPaneContainer, for a content pane that is not a ContentPane, and for a pane that already
    * has an owner.
    */
   public static boolean registerStatusBarOwner(JComponent comp){
     if(comp != null) {
       Container c = comp.getTopLevelAncestor();
       if(c instanceof RootPaneContainer) {
         c = ((RootPaneContainer)c).getContentPane();
         if(c instanceof ContentPane && !m_OwnerMap.containsKey(c)){
           m_OwnerMap.put(c, comp);
           return true;
         }
       }
     }
     return false;
   }

   /**
    * Searches the entries for the first whose owner equals comp. Returning right after the remove
    * keeps the iterator from being used once the map has changed.
    */
   public static boolean unregisterStatusBarOwner(JComponent comp){
     if(comp != null) {
       Set s = m_OwnerMap.entrySet();
       for(Iterator i = s.iterator(); i.hasNext();) {
         Map.Entry m = (Map.Entry)(i.next());
         if(((JComponent)m.getValue()).equals(comp))
            return m_OwnerMap.remove(m.getKey()) != null;
       }
     }
     return false;
   }


   /**
    * JPanel's constructor routes its layout through this method while no layout is set yet, so
    * StatusBarLayout is accepted then. After that, every non-null replacement is silently ignored.
    */
   public void setLayout(LayoutManager layout) {
      if (layout == null || (getLayout() == null && layout instanceof StatusBarLayout)) {
         super.setLayout(layout);
      }
   }

   /**
    * Restores the shared default arrays by reference, so a later change to one of them through the
    * setters affects every reset.
    */
   public void ensureStatusBarIsDefault() {
       setBorder(defaultBorder);
       setTrayOrder(defaultOrder);
       setTrayWeight(defaultWeights);
   }

   /**
    * A JComponent value replaces the tray's label; any other value, null included, is shown as
    * text through toString.
    */
   public void setStateTray(Object value) {
      trays[STATE].setObject(value);
   }
   public void setStateTray(String value, Color color) {
      trays[STATE].setText(value, color);
   }

   public void setMessageTray(Object value) {
      trays[MESSAGE].setObject(value);
   }
   public void setMessageTray(String value, Color color){
      trays[MESSAGE].setText(value,color);
   }

   public void setResultsTray(Object value) {
      trays[RESULTS].setObject(value);
   }
   public void setResultsTray(String value, Color color){
      trays[RESULTS].setText(value,color);
   }


   /**
    * Reuses one progress bar across calls and puts it in the message tray. A background thread
    * steps it from 0 to ticks inclusive, so ticks 10 with tickRate 100 gives 11 updates over about
    * 1.1 seconds. paintImmediately draws each step at once rather than waiting for a queued
    * repaint.
    */
   public void setProgressBar(int ticks, int tickRate) {
       if (progressBar == null) {
           progressBar = new JProgressBar();
       }
       progressBar.setMaximum(ticks);
       trays[MESSAGE].setObject(progressBar);

       Thread t = new Thread("Status Progress") {
           public void run() {
               for (int i = 0; i <= ticks; i++) {
                   progressBar.setValue(i);
                   progressBar.paintImmediately(0, 0, progressBar.getWidth(), progressBar.getHeight());
                   try{
                       sleep(tickRate);
                   } catch (Exception e) {};
               }
           }
       };

       t.start();
   }

   public Border getDefaultBorder(){
       return defaultBorder;
   }

   /**
    * A GridLayout lets the single child (the text label or a caller's component) fill the whole
    * tray.
    */
   private class Tray extends JPanel {

      // =====================================================
      // Inner class TrayLabel
      // =====================================================
      private class TrayLabel extends JLabel {

         private TrayLabelContents contents;
         /**
          * Only the state tray sets this; an empty label is then not painted, and its tray is
          * hidden.
          */
         private boolean hideIfEmpty = false;
         private JWindow popupWindow;
         private milmsgbox msgbox;
         private ArrowIcon downArrow;
         private ArrowIcon rightArrow;

         private TrayLabel() {
            this(false);
         }

         private TrayLabel(boolean hideIfEmpty) {
            super(" ");
            contents = new TrayLabelContents();
            this.hideIfEmpty = hideIfEmpty;
            setFont(getFont().deriveFont(Font.BOLD, 12f));
            setHorizontalTextPosition(SwingConstants.LEADING);
            // Always true here, so the arrows are sized to the label's preferred height with one
            // space of bold 12-point text.
            if (downArrow == null){
               int size = getPreferredSize().height;
               downArrow = new ArrowIcon(size, ArrowIcon.SOUTH);
               rightArrow = new ArrowIcon(size, ArrowIcon.EAST);
            }
            // A press opens the popup only while an arrow icon is showing. In the web skin, a
            // release leaves the modal message box to be closed by its own controls.
            addMouseListener(new MouseAdapter() {
               public void mousePressed(MouseEvent e) {
                  if (getIcon() != null)
                     setPopupWindowVisible(TrayLabel.this, true);
               }
               public void mouseReleased(MouseEvent e) {
                  if(AppContext.isWebSkin())
                     return;

                  setPopupWindowVisible(TrayLabel.this, false);
               }
            });
         }

         /**
          * When the text is empty and hideIfEmpty is set, nothing is painted. Otherwise, unless
          * the down arrow already marks several lines, the right arrow is shown when the text is
          * wider than the label and removed when it fits.
          */
         public void paint(Graphics g){
            if(hideIfEmpty){
               String s = getText();
               if(s.length() == 0)
                  return;
            }
            super.paint(g);
            // if the width of the full text is larger than the width of this label,
            // indicate with an arrow icon that there is more text to be displayed.
            if (getIcon() != downArrow){
               if (getPreferredSize().width > getWidth()){
                  setIcon(rightArrow);
               } else {
                  if (getIcon() != null)
                     setIcon(null);
               }
            }
         }

         // Shows only the first line; a down arrow marks that more lines exist.
         public void setText(Object value) {
            contents.setText(value);
            // A label that does not hide gets a single space so its text is never empty; a hiding
            // label keeps "" so the tray's visibility check and the layout see length 0. Example:
            // "a\nb" shows "a", cnt is 2 and the down arrow is set.
            if(contents.getText(0).length() == 0 && !hideIfEmpty){
               contents.setText(" ");
            }
            super.setText(contents.getText(0));
            setIcon( contents.cnt > 1 ? downArrow : null);
         }

         /**
          * In the web skin each show builds a new message box. Otherwise one JWindow is created
          * lazily and reused, and a hide request before any window exists does nothing.
          */
         private void setPopupWindowVisible(TrayLabel tray, boolean b) {
            if(AppContext.isWebSkin()){
              if(b){
                 msgbox = new milmsgbox("", milmsgbox.PLAIN_DIALOG);
              }
            }
            else{
              if (popupWindow == null){
                 if (!b) {
                    return;
                 }
                 popupWindow = new JWindow();
              }
            }
            if (b){
               Box box = new Box(BoxLayout.Y_AXIS);
               for (int i = 0; i < tray.contents.cnt; i++) {
                  box.add(new JLabel((String)tray.contents.lines.get(i)));
               }
               JPanel p = new JPanel();
               p.add(box);

               // Don't show the border for webSkin
               if(AppContext.isWebSkin())
                  p.setBorder(BorderFactory.createEmptyBorder());
               else
                  p.setBorder(BorderFactory.createLineBorder(Color.black, 2));

               // The popup's corner is placed two pixels inside the label's top-left corner,
               // converted to screen coordinates.
               Point pointToScreen = new Point(2, 2);
               SwingUtilities.convertPointToScreen(pointToScreen, tray);

               System.out.println("p: " + pointToScreen);

               if(AppContext.isWebSkin()){
                  // The message box is shifted above the label by the panel's preferred height
                  // plus a fixed 86 pixels; nothing is shown when the anchor lies left of or above
                  // the screen origin.
                  if(pointToScreen.x < 0 || pointToScreen.y < 0)
                     return;
                  msgbox.addObjElement(p);
                  // a hidden default OK button with no size
                  JButton hiddenBtn = new JButton("OK");
                  msgbox.addOptButton(hiddenBtn);
                  msgbox.setResizable(false);
                  hiddenBtn.setPreferredSize(new Dimension(0, 0));
                  hiddenBtn.setVisible(false);
                  msgbox.setLocation(new Point(pointToScreen.x, pointToScreen.y - p.getPreferredSize().height - 86));
                  msgbox.showDialog(this);
               } else {
                  popupWindow.setLocation(pointToScreen);
                  popupWindow.setContentPane(p);
                  popupWindow.pack();
                  Dimension windowSize = popupWindow.getSize();

                  System.out.println("window size: " + windowSize);

                  Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

                  System.out.println("screenSize: " + screenSize);

                  // keep the popup on the screen
                  if ((pointToScreen.x < 0) || (pointToScreen.y + windowSize.height >= screenSize.height)) {
                     // Example: on a 768-pixel-high screen, a 40-pixel window anchored at y 750
                     // moves to y = min(727, 750) = 727, and a negative x is clamped to 0.
                     popupWindow.setBounds(Math.max(0, pointToScreen.x),
                                   Math.min(screenSize.height - windowSize.height - 1, pointToScreen.y),
                                   windowSize.width,
                                   windowSize.height);
                     System.out.println("window bounds: " + popupWindow.getBounds());
                  }
                  popupWindow.show();
               }

            } else {
               // Get rid of the popup
               if(AppContext.isWebSkin()){
                  System.out.println("\nShould not reach this line ..........");
                  // Returns when no message box was opened.
                  if(msgbox == null)
                     return;
                  msgbox.setVisible(false);
                  msgbox.cleanUp();
                  msgbox = null;
               } else {
                  popupWindow.hide();
                  // Removing the content lets the next show install a freshly built panel.
                  popupWindow.getContentPane().removeAll();
               }
            }
         }
      } // end TrayLabel inner class

      private TrayLabel label;
      /**
       * The component currently shown; comparing it with label tells whether the tray must swap
       * its child back to the label.
       */
      private JComponent comp = null;

      private Tray() {
         this(false);
      }

      private Tray(boolean hideIfEmpty) {
         super();
         label = new TrayLabel(hideIfEmpty);
         setLayout(new GridLayout());
         comp = label;
         add(label);
      }

      /**
       * A JComponent loses its border and becomes the only child. Other values go to the label as
       * text, with the tray's foreground restored, so any colour from setText is lost. The child
       * is swapped only when the label is not already showing.
       */
      public void setObject(Object obj) {

         if(obj!= null && (obj instanceof JComponent)) {
            comp = (JComponent)obj;
            comp.setBorder(BorderFactory.createEmptyBorder());
            removeAll();
            add(comp);
         } else {
            label.setText(obj);
            label.setForeground(getForeground());
            if (comp != label) {
               comp = label;
               removeAll();
               add(comp);
            }
            if(label.hideIfEmpty)
               setVisible(label.getText().length() > 0);
         }
         repaint();
      }

      // Sets the plain-text version of the tray, with the line breaks and color.
      public void setText(String value, Color color){
         // The cast picks TrayLabel.setText(Object), which splits the text into lines; a plain
         // String argument would bind to JLabel.setText(String) and skip that.
         label.setText((Object)value);
         label.setForeground(color);
         if (comp != label) {
            comp = label;
            removeAll();
            add(comp);
         }
         if(label.hideIfEmpty)
            setVisible(label.getText().length() > 0);
      }

      // Returns the text shown in the tray label.
      public String getText() {
         // The layout calls this to decide whether the state tray takes up space.
         return label.getText();
      }

   } // end Tray inner class

   /**
    * Holds the lines of the last text set; cnt always equals lines.size(). Both methods lock the
    * instance, so a read never sees a half-filled list.
    */
   private static class TrayLabelContents {
      private ArrayList lines = new ArrayList();
      private int cnt = 0;

      public synchronized String getText(int index){
        // Any index outside the stored lines gives "" rather than an exception.
        if(lines == null || index < 0 || index >= lines.size())
           return "";

        String returnValue = "";
        try{
          returnValue = (String)(lines.get(index));
        } catch (Exception e){
          e.printStackTrace();
          returnValue = "";
        }

        return returnValue;
      }

      /**
       * Splits on \n, and a trailing newline adds no empty line. Example: "a\n\nb\n" gives "a"
       * (from 0, break at 1), "" (from 2, break at 2) and "b" (from 3, break at 4); from then
       * equals the length, so cnt is 3. A lone "\n" gives one empty line.
       */
      private synchronized void setText(Object obj) {
         if(lines == null)
            lines = new ArrayList();

         lines.clear();
         cnt = 0;

         String s = (obj != null ? obj.toString() : "");

         // a null or empty value is kept as a single empty line
         if(s.length() == 0) {
            lines.add("");
            cnt++;
         } else {
            int from = 0;
            int index;

            while ( (index = s.indexOf("\n", from)) > -1){
               lines.add(s.substring(from,index));
               cnt++;
               from = index+1;
            }

            if (from < s.length()) {
               lines.add(s.substring(from));
               cnt++;
            }
         }
      }
   } // end TrayLabelContents Inner class

   /**
    * Also swaps any component, such as the progress bar, back to the label. The state tray becomes
    * empty and hidden, while the others show a single space.
    */
   public void clearAll() {
      setStateTray(null);
      setMessageTray(null);
      setResultsTray(null);
   }
  
   public void setTrayWeight(double [] weight) {
      // Only the STATE and MESSAGE entries are read, so the array needs at least two elements.
      trayWeights = weight;
   }
  
   /**
    * Each entry must be a tray index from 0 to 2, but repeats and omissions pass. A tray missing
    * from the array is still sized but keeps its old position.
    */
   public void setTrayOrder(int[] orderedTrayIndexes) {
      for (int i = 0; i < orderedTrayIndexes.length; i++) {
         int item = orderedTrayIndexes[i];
         if (item < STATE || item > RESULTS) {
            throw new IllegalArgumentException("No tray with such index  found : " + item);
         }
      }
      this.orderedTrayIndexes = orderedTrayIndexes;
   }
 
   /**
    * Ignores add and remove notices and reads the status bar's trays array directly, which is why
    * it refuses any other parent.
    */
   private static class StatusBarLayout implements LayoutManager {

      public void addLayoutComponent(String name, Component comp) {
      }

      public void removeLayoutComponent(Component comp) {
      }

      public Dimension minimumLayoutSize(Container parent) {

         if (!(parent instanceof statusbar)) {
            throw new IllegalComponentStateException("StatusBarLayout can only be used for statusbars");
         }

         statusbar sb = (statusbar)parent;
         Dimension dim;

         synchronized (sb.getTreeLock()) {
            dim = new Dimension(0, 0);
            for (int i = 0; i < MAX_TRAYS; i++) {
               Tray tray = sb.trays[i];
               // The state tray counts only while it is visible and has text, matching the layout,
               // which gives it no width when its text is empty.
               if (tray.isVisible() && (i != STATE || tray.getText().length() > 0)) {
                   Dimension d = tray.getMinimumSize();
                   dim.height = Math.max(dim.height, d.height);
                   dim.width += d.width;
               }
            }
            Insets insets = sb.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
         }

         return dim;
      }

      public Dimension preferredLayoutSize(Container parent) {

         if (!(parent instanceof statusbar)) {
            throw new IllegalComponentStateException("StatusBarLayout can only be used for statusbars");
         }

         statusbar sb = (statusbar)parent;
         Dimension dim;

         synchronized (sb.getTreeLock()) {
            dim = new Dimension(0, 0);
            for (int i = 0; i < MAX_TRAYS; i++) {
               Tray tray = sb.trays[i];
               if (tray.isVisible() && (i != STATE || tray.getText().length() > 0)) {
                  Dimension d = tray.getPreferredSize();
                  dim.height = Math.max(dim.height, d.height);
                  dim.width += d.width;
               }
            }
            Insets insets = sb.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
         }

         return dim;
      }

      public void layoutContainer(Container parent) {

         if (!(parent instanceof statusbar)) {
            throw new IllegalComponentStateException("StatusBarLayout can only be used for statusbars");
         }

         // in right-to-left mode, trays are placed starting from the right edge
         boolean ltr = computil.isLeftToRight(parent);
         statusbar sb = (statusbar)parent;

         // Example: a bar 400 pixels wide inside its insets, with weights 0.25 and 0.5, gives the
         // state tray 100, the message tray 200 and the results tray 100. With empty state text,
         // the message tray takes 300 and the state tray 0.
         synchronized (sb.getTreeLock()) {
            Insets insets = sb.getInsets();
            int top = insets.top;
            int left = insets.left;
            int height = sb.getHeight() - (insets.top + insets.bottom);
            int maxWidth = sb.getWidth() - (insets.left + insets.right);
            int stateWidth = (int)((double)maxWidth * sb.trayWeights [STATE]);
            int messageWidth = (int)((double)maxWidth * sb.trayWeights [MESSAGE]);
            int resultsWidth  = maxWidth - (stateWidth + messageWidth);

            Tray tray;
            if (sb.trays[STATE].getText().length() > 0) {
               // state tray is "active"
               tray = sb.trays[STATE];
               tray.setSize(stateWidth, height);
               tray = sb.trays[MESSAGE];
               tray.setSize(messageWidth, height);
            } else {
               // state tray is invisible or empty
               tray = sb.trays[MESSAGE];
               tray.setSize(stateWidth + messageWidth, height);
               tray = sb.trays[STATE];
               tray.setSize(0, height);
            }
            tray = sb.trays[RESULTS];
            tray.setSize(resultsWidth, height);

            // Left to right starts at the leading inset; right to left starts at the far edge and
            // moves back by each tray's width before placing it.
            int x = ltr? left : left + maxWidth;
            for (int i = 0; i < sb.orderedTrayIndexes.length; i++) {
               tray = sb.trays[sb.orderedTrayIndexes[i]];

               int currentWidth = tray.getWidth();
               // A zero-width tray, such as an empty state tray, is skipped and does not advance
               // x.
               if (currentWidth > 0) {
                  if (!ltr) {
                     x -= currentWidth;
                  }
                  // The last tray in the list is pinned to the far edge
                  if (i == sb.orderedTrayIndexes.length - 1) {
                     // Example: left to right with 400 pixels and a last tray 100 wide, x becomes
                     // 300 whatever the earlier trays used, so rounding in the split leaves no gap
                     // at the edge.
                     x = ltr? (left + maxWidth) - currentWidth : left;
                  }
                  tray.setBounds(x, top, currentWidth, height);
                  // Prepare x for the next tray
                  if (ltr) {
                     x += currentWidth;
                  }
               }
            }
         }
      }
   } // end StatusBarLayout Inner class

   /**
    * Draws a filled triangle one line at a time in the look-and-feel's dark shadow colour; SOUTH
    * points down and EAST points right.
    */
   private static class ArrowIcon implements Icon {
      private final static int SOUTH = 1;
      private final static int EAST = 2;
  
      private int size = 20;
      private int direction = SOUTH;
  
      private ArrowIcon(int size, int direction) {
         this.size = size;
         this.direction = direction;
      }
  
      public int getIconWidth(){
         if (direction == SOUTH) {
            return size;
         } else if (direction == EAST) {
            // An arrow pointing right needs only half the size in width.
            return size/2;
         } else
            return size;
      }
  
      public int getIconHeight() {
         return size;
      }
  
      /**
       * Translates the graphics to the icon's origin so drawing uses local coordinates, then
       * restores both the translation and the colour. Example with size 16: mid is 8 and j starts
       * at 4, so lines run from half-width 7 (span 1 to 15) at offset 4 down to a single point at
       * offset 11.
       */
      public void paintIcon(Component c, Graphics g, int x, int y) {
         Color oldColor = g.getColor();
         g.translate(x, y);
         
         g.setColor(UIManager.getColor("controlDkShadow"));
   
         int mid = size/2;
         int j = (size + 3)/4;
         for (int i = mid-1; i >= 0; i--) {
            switch (direction) {
               case EAST:
                  g.drawLine(j, mid-i, j, mid+i);
                  break;
               case SOUTH:
               default:
                  g.drawLine(mid-i, j, mid+i, j);
            }
            j++;
         }
         g.setColor(oldColor);
         g.translate(-x, -y);
      }
   } // end ArrowIcon Inner class

}
