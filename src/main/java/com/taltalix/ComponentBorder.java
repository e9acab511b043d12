/*
 * Shows a component on one edge of a host component by acting as the host's border. install
 * computes the insets once from the component's preferred size plus the gap, wraps the host's
 * existing border, and adds the component to the host as a child. paintBorder draws nothing
 * itself; on each paint it places the component with setBounds on its edge. setFills, setGap and
 * setAdjustInsets must be called before install, because install reads the gap and the inset flag
 * while paintBorder reads the fill flag each time.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A border that shows a component (e.g. a "more" button) on one edge of the
 * component it is installed on.
 */
public class ComponentBorder implements Border
{
   public enum Edge { TOP, LEFT, BOTTOM, RIGHT }

   private final JComponent m_Component;
   private final Edge m_Edge;
   private JComponent m_Parent;
   private boolean m_bFills = false;
   private boolean m_bAdjustInsets = true;
   private int m_nGap = 5;
   private Insets m_BorderInsets = new Insets(0, 0, 0, 0);


   public ComponentBorder(JComponent component, Edge edge)
   {
      m_Component = component;
      m_Edge = edge;
      // Gives the component a size before its first paint.
      m_Component.setSize(m_Component.getPreferredSize());
   }


   public void setFills(boolean fills)
   {
      m_bFills = fills;
   }


   public void setGap(int gap)
   {
      m_nGap = gap;
   }


   public void setAdjustInsets(boolean adjustInsets)
   {
      m_bAdjustInsets = adjustInsets;
   }


   /** Adds the component to the parent and puts this border around the parent's own. */
   public void install(JComponent parent)
   {
      m_Parent = parent;
      // The gap is added to the size, so a 20x16 button with gap 5 on LEFT gives a left inset of
      // 25.
      int w = m_Component.getPreferredSize().width + m_nGap;
      int h = m_Component.getPreferredSize().height + m_nGap;
      // When this is off the insets stay zero and the component overlaps the host's content.
      if (m_bAdjustInsets)
      {
         switch (m_Edge)
         {
            case TOP: m_BorderInsets = new Insets(h, 0, 0, 0); break;
            case LEFT: m_BorderInsets = new Insets(0, w, 0, 0); break;
            case BOTTOM: m_BorderInsets = new Insets(0, 0, h, 0); break;
            default: m_BorderInsets = new Insets(0, 0, 0, w); break;
         }
      }
      Border current = parent.getBorder();
      // The existing border stays outside and this one inside, so the component sits within the
      // old border.
      parent.setBorder(current == null ? this : BorderFactory.createCompoundBorder(current, this));
      parent.add(m_Component);
   }


   @Override
   public Insets getBorderInsets(Component c)
   {
      return m_BorderInsets;
   }


   @Override
   public boolean isBorderOpaque()
   {
      return false;
   }


   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
   {
      // Filling only stretches along the edge: TOP and BOTTOM take the full width, LEFT and RIGHT
      // the full height.
      int cw = m_bFills && (m_Edge == Edge.TOP || m_Edge == Edge.BOTTOM) ? width : m_Component.getPreferredSize().width;
      int ch = m_bFills && (m_Edge == Edge.LEFT || m_Edge == Edge.RIGHT) ? height : m_Component.getPreferredSize().height;
      int cx = x, cy = y;
      switch (m_Edge)
      {
         // The component is centred along its edge; width 100 and cw 20 give cx = x + 40.
         case TOP: cx = x + (width - cw) / 2; break;
         case BOTTOM: cx = x + (width - cw) / 2; cy = y + height - ch; break;
         case LEFT: cy = y + (height - ch) / 2; break;
         default: cx = x + width - cw; cy = y + (height - ch) / 2; break;
      }
      // Runs on every paint, so the component follows changes in the host's size.
      m_Component.setBounds(cx, cy, cw, ch);
   }
}
