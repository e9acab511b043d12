/*
 * Grays out a Swing window with a translucent glass pane and shows one message component over it,
 * taking key and mouse input while the pane is visible. The static lookups go from a component to
 * its window and reuse that window's glass pane or install a new one. The show methods build a
 * bordered panel and pass it to showMessage, and dismiss hides and empties the pane.
 */
package com.taltalix.sky.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Glass pane that grays out a window and shows a message over it.
 */
public class MessagePane extends JPanel {
   /**
    * Gets or installs the message pane of a component's window.
    */
   public static MessagePane forComponent(Component component) {
      if ( component == null ) return null;
      
      // windowForComponent gives null for a component not yet placed in a window; null fails the
      // instanceof test below, so the method returns null.
      Window window = SwingUtilities.windowForComponent(component);
      if ( window instanceof RootPaneContainer ) {
         return forContainer((RootPaneContainer)window);
      } else {
         return null;
      }
   }
   
   /**
    * Gets the container's message pane, installing one as its glass pane if
    * needed.
    */
   public static MessagePane forContainer(RootPaneContainer container) {
      if ( container == null ) return null;
      
      MessagePane pane;
      Component existingPane = container.getGlassPane();
      // A glass pane of another type is replaced outright, so repeated calls on one container
      // share a single MessagePane.
      if ( existingPane instanceof MessagePane ) {
         pane = (MessagePane)existingPane;
      } else {
         pane = new MessagePane();
         container.setGlassPane(pane);
      }
      
      return pane;
   }
   
   /**
    * Alpha 128 of 255 lets roughly half of the window show through the gray.
    */
   private static final Color BACKGROUND = new Color(192, 192, 192, 128);
   private static final long INTERCEPT_EVENTS = 
      AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK 
      | AWTEvent.MOUSE_MOTION_EVENT_MASK;
   
   /**
    * Starts hidden and non-opaque; code outside this package obtains a pane through forComponent
    * or forContainer.
    */
   MessagePane() {
      setBackground(BACKGROUND);
      setVisible(false);
      setOpaque(false);
   }
   
   public void showIndeterminateProgress(String message) {
      JPanel p = new JPanel(new VerticalLayout());
      p.add(new JLabel(message));

      JProgressBar progressBar = new JProgressBar();
      progressBar.setIndeterminate(true);
      p.add(progressBar);
      
      // One-pixel black outline around 5 pixels of padding top and bottom and 10 at each side.
      p.setBorder(new CompoundBorder(
         new LineBorder(Color.black, 1), new EmptyBorder(5, 10, 5, 10)));
      
      showMessage(p);
   }

   public void showBusyMessage(String message) {
      JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
      p.add(new JLabel(message));

      JXBusyLabel busyLabel = new JXBusyLabel();
      busyLabel.setBusy(true);
      p.add(busyLabel);
      
      p.setBorder(new CompoundBorder(
         new LineBorder(Color.black, 1), new EmptyBorder(5, 10, 5, 10)));
      
      showMessage(p);
   }

   public void showMessage(Component message) {
      // Clearing first keeps only the newest message on the pane.
      removeAll();
      add(message);
      setVisible(true);
   }

   public void dismiss() {
      setVisible(false);
      removeAll();
   }

   @Override public void setVisible(boolean b) {
      // While visible, the pane takes key and mouse events so they don't
      // reach the components it covers.
      if ( b ) {enableEvents(INTERCEPT_EVENTS);}
      else     {disableEvents(INTERCEPT_EVENTS);}
      
      super.setVisible(b);
   }

   /**
    * Grays out the background.
    */
   @Override protected void paintComponent(Graphics g) {
      // Paints on a copy of the Graphics so the color change stays out of later painting.
      Graphics2D g2 = (Graphics2D)g.create();
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getWidth(), getHeight());
      g2.dispose();
   }
}
