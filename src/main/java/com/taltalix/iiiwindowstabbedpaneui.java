/*
 * Windows look-and-feel tabbed pane UI that tolerates having no tab selected. The create* factory
 * methods install focus, mouse, change and layout handlers in place of the basic ones. Focus
 * events pass through only while a tab is selected, and a cleared selection detaches the visible
 * component. Layout moves keyboard focus into a newly shown tab when the pane already held focus.
 * The handlers cast event sources to iiitabpane, so this UI works only on that component.
 */
package com.taltalix;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class iiiwindowstabbedpaneui
    extends WindowsTabbedPaneUI
{
    public iiiwindowstabbedpaneui()
    {
        super();
    }

    /**
     * Swing's static UI factory; each call returns a new instance.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new iiiwindowstabbedpaneui();
    }

    protected LayoutManager createLayoutManager()
    {
        return new TabbedPaneLayout();
    }

    protected FocusListener createFocusListener()
    {
        return new IIIFocusHandler();
    }

    public class IIIFocusHandler
        extends BasicTabbedPaneUI.FocusHandler
    {
        public IIIFocusHandler()
        {
            super();
        }

        /**
         * Focus changes reach the basic handler only while a tab is selected, that is, while the
         * index is not -1.
         */
        public void focusGained(FocusEvent e)
        {
            iiitabpane tabPane = (iiitabpane)e.getSource();
            if (tabPane.getSelectedIndex() > -1)
            {
                super.focusGained(e);
            }
        }

        public void focusLost(FocusEvent e)
        {
            iiitabpane tabPane = (iiitabpane)e.getSource();
            if (tabPane.getSelectedIndex() > -1)
            {
                super.focusLost(e);
            }
        }
    }

    protected MouseListener createMouseListener()
    {
        return new iiimousehandler();
    }

    public class iiimousehandler
        extends BasicTabbedPaneUI.MouseHandler
    {
        /**
         * True while the basic handler processes a press; any press arriving during that time is
         * dropped.
         */
        private boolean im_bIsHandlingEvent = false;

        public iiimousehandler()
        {
            super();
        }

        public void mousePressed(MouseEvent e)
        {
            // don't handle this event if we're already processing an event--prevent infinite loop
            if (im_bIsHandlingEvent)
            {
                return;
            }

            im_bIsHandlingEvent = true;
            super.mousePressed(e);
            im_bIsHandlingEvent = false;
        }
    }

    protected ChangeListener createChangeListener()
    {
        return new TabSelectionHandler();
    }

    public class TabSelectionHandler
        implements ChangeListener
    {
        /**
         * With no tab selected, the previous tab's content is detached. In every case revalidate
         * leads to layoutContainer below, which shows the selected content.
         */
        public void stateChanged(ChangeEvent e)
        {
            iiitabpane tabPane = (iiitabpane)e.getSource();
            if (tabPane.getSelectedIndex() < 0)
            {
                iiiwindowstabbedpaneui.this.setVisibleComponent(null);
            }
            tabPane.revalidate();
            tabPane.repaint();
        }
    }

    public class TabbedPaneLayout
        extends BasicTabbedPaneUI.TabbedPaneLayout
    {
        public TabbedPaneLayout()
        {
            super();
        }

        public void layoutContainer(Container parent)
        {
            // Keep track of focus
            int selectedIndex = tabPane.getSelectedIndex();
            Component visibleComponent = getVisibleComponent();
            Component selectedComponent = (selectedIndex > -1)?tabPane.getComponentAt(selectedIndex):null;
            boolean shouldChangeFocus = false;

            if (selectedComponent != null)
            {
                // Focus is moved only when a tab becomes selected while nothing is visible, such
                // as the first selection after a clear, and only if something inside the pane owns
                // focus.
                if ((selectedComponent != visibleComponent)&&(visibleComponent == null))
                {
                    if (SwingUtilities.findFocusOwner(tabPane) != null)
                    {
                        shouldChangeFocus = true;
                    }

                }
            }

            // The basic layout makes the selected component visible, so getVisibleComponent must
            // be read again after it.
            super.layoutContainer(parent);

            // reset the focus if necessary
            if (shouldChangeFocus)
            {
                visibleComponent = getVisibleComponent();
                if (visibleComponent != null)
                {
                    // Focusable content takes focus directly; otherwise a JComponent is asked to
                    // pass focus to its default child.
                    if (visibleComponent.isFocusTraversable())
                    {

                        visibleComponent.requestFocus();

                    }
                    else if (visibleComponent instanceof JComponent)
                    {
                        ((JComponent)visibleComponent).requestDefaultFocus();
                    }
                }

            }
        }
    }
}
