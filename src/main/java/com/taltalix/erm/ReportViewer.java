/*
 * Shows each rendered report in its own closable tab of a tabbed pane. The constructor only queues
 * the building of the tab pane on the Swing event thread, so the pane field stays null until that
 * runs. In that window, adding a job re-queues itself, the tab count reads zero and clearing does
 * nothing. Hyperlink listeners are kept in a list so that each one is attached to every open
 * report viewer and to each viewer added later. A custom tab UI widens every tab and lays a small
 * close button onto it.
 */
package com.taltalix.erm;

import com.taltalix.print_templates.queue.QueuedPrintJob;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRHyperlinkListener;
import net.sf.jasperreports.view.JRViewer;

public class ReportViewer extends JPanel { 
   JTabbedPane m_TabbedPane;
   List m_HyperlinkListeners;
   
   public ReportViewer() {
      super(new BorderLayout());
      m_HyperlinkListeners = new ArrayList();
            
      Runnable r = new Runnable() {
         public void run () {
            initializeGUI();
         }
      };
      SwingUtilities.invokeLater(r);
   }
   
   public void initializeGUI() {
      setLayout(new BorderLayout());
      
      m_TabbedPane = new JTabbedPane();
      m_TabbedPane.setUI(new CloseTabbedPaneUI());
      add(m_TabbedPane, BorderLayout.CENTER);
   }
   
   public void addQueuedPrintJob (final String tabName, final String toolTip, final QueuedPrintJob qpj) {
      if (m_TabbedPane == null) {
         // The tab pane is not built yet; add the job after the pending setup has run.
         SwingUtilities.invokeLater(new Runnable() {
            public void run () {
               addQueuedPrintJob(tabName, toolTip, qpj);
            }
         });
         return;
      }
      // The rendered job is cast to a JasperPrint, and every listener registered so far is
      // attached before the viewer appears as a tab.
      IIIViewer newViewer = new IIIViewer((JasperPrint)qpj.getRenderedPrintJob());
      for (int i=0; i<m_HyperlinkListeners.size(); i++) {
         newViewer.addHyperlinkListener(((JRHyperlinkListener)m_HyperlinkListeners.get(i)));
      }
      m_TabbedPane.addTab(tabName, newViewer);
      // The new tab is always last, so the count minus one addresses it, both for its tooltip and
      // to bring it to the front.
      m_TabbedPane.setToolTipTextAt(m_TabbedPane.getTabCount()-1, toolTip);
      m_TabbedPane.setSelectedIndex(m_TabbedPane.getTabCount()-1);      
   }
      
   public void closeTab() {
      m_TabbedPane.removeTabAt(m_TabbedPane.getSelectedIndex());
   }
   
   public void closeAllTabs() {
      if (m_TabbedPane != null) {
         m_TabbedPane.removeAll();
      }
   }
   
   public int getTabCount() {
      return m_TabbedPane != null ? m_TabbedPane.getTabCount() : 0;
   }
   
   /**
    * Stores the listener for tabs added later and attaches it to each existing tab; each tab
    * component is cast to JRViewer, matching the viewers that addQueuedPrintJob creates.
    */
   public void addHyperlinkListener(JRHyperlinkListener listener) {
      m_HyperlinkListeners.add(listener);
      if (m_TabbedPane != null) {
         for (int i=0; i<m_TabbedPane.getTabCount(); i++) {
            ((JRViewer)m_TabbedPane.getComponentAt(i)).addHyperlinkListener(listener);
         }
      }
   }
   
   public void removeHyperlinkListener(JRHyperlinkListener listener) {
      m_HyperlinkListeners.remove(listener);
      if (m_TabbedPane != null) {
         for (int i=0; i<m_TabbedPane.getTabCount(); i++) {
            ((JRViewer)m_TabbedPane.getComponentAt(i)).removeHyperlinkListener(listener);
         }
      }
   }
   
   static class CloseTabbedPaneUI extends BasicTabbedPaneUI {
      protected LayoutManager createLayoutManager() {
         return new CloseTabbedPaneLayout();
      }

      /**
       * Pads every tab. The 40 extra pixels on the right leave room for the 15-pixel close button,
       * and 4 pixels above and below make the tab taller. The inherited insets are cloned so that
       * the UI's own inset object is not changed.
       */
      protected Insets getTabInsets(int tabPlacement, int tabIndex) {
         Insets defaultInsets = (Insets) super.getTabInsets(tabPlacement, tabIndex).clone();
         defaultInsets.right += 40;
         defaultInsets.top += 4;
         defaultInsets.bottom += 4;
         return defaultInsets;
      }

      class CloseTabbedPaneLayout extends TabbedPaneLayout {
         ArrayList closeButtons = new ArrayList();        
         
         /**
          * After the normal tab layout, keeps one close button per tab. The list grows as needed
          * but never shrinks, and buttons beyond the tab count are taken off the pane. Button i
          * sits 20 pixels in from the right edge of tab i and 6 pixels below its top. For a tab at
          * x=100 with width 80, that puts the button at x=160, inside the 40-pixel padding.
          */
         public void layoutContainer(Container parent) {
            super.layoutContainer(parent);
            while (tabPane.getTabCount() > closeButtons.size()) {
               closeButtons.add(new CloseButton(closeButtons.size()));
            }
            Rectangle rect = new Rectangle();
            int i;
            for (i = 0; i < tabPane.getTabCount(); i++) {
               rect = getTabBounds(i, rect);
               JButton closeButton = (JButton) closeButtons.get(i);
               closeButton.setLocation(rect.x + rect.width - 20, rect.y + 6);
               closeButton.setSize(15, 15);
               // Because the button is a UIResource, JTabbedPane.add places it as a plain child
               // instead of turning it into a new tab.
               tabPane.add(closeButton);
            }
            for (; i < closeButtons.size(); i++) {
               tabPane.remove((JButton) closeButtons.get(i));
            }
         }

         /**
          * Shows an "x" that turns red while the mouse is over it and back to black when the mouse
          * leaves.
          */
         class CloseButton extends JButton implements UIResource {
            public CloseButton (int index) {
               super(new CloseButtonAction(index));
               setToolTipText("Close this tab");
               setMargin(new Insets(0,0,0,0));
               addMouseListener(new MouseAdapter() {
                  public void mouseEntered(MouseEvent e) {
                     setForeground(new Color(255, 0, 0));
                  }

                  public void mouseExited(MouseEvent e) {
                     setForeground(new Color(0, 0, 0));
                  }
               });              
            }
         }

         class CloseButtonAction extends AbstractAction {
            int index;

            public CloseButtonAction (int index) {
               super("x");
               this.index = index;
            }

            /**
             * Removes the tab at the position this button was created for. After earlier tabs
             * close, the reused button at that position closes whichever tab now sits there.
             */
            public void actionPerformed(ActionEvent e) { 
               tabPane.remove(index);
            }
         }
      } 
   }
   public static class IIIViewer extends JRViewer {
      public IIIViewer (JasperPrint jasperPrint) {
         super(jasperPrint);
         // Hides the status panel inherited from the JasperReports viewer.
         super.pnlStatus.setVisible(false);
      }
   }
}
