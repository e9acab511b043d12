/*
 * Scroll pane delegate whose scroll bar change listeners leave the viewport unchanged while the
 * matching bar of a DelayedScrollPane reports its value as adjusting, so content moves only after
 * the adjustment ends.
 */
package com.taltalix;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class DelayedScrollPaneUI  extends BasicScrollPaneUI
{
    public static final String VERSION = "150%A% %G% %U%";

    public static ComponentUI createUI(JComponent c) {
        return new DelayedScrollPaneUI();
     }//end createUI(JComponent)

    /**
     * For any other pane type this returns null, and the listeners below then always fall through
     * to the base behavior.
     */
    protected DelayedScrollPane getScrollPane()
    {
        if (scrollpane instanceof DelayedScrollPane)
        {
            return (DelayedScrollPane)scrollpane;
        }
        else
        {
            return null;
        }
    }//end getScrollPane

    protected ChangeListener createVSBChangeListener()
    {
        return new DelayVSBChangeListener();
    }

    protected ChangeListener createHSBChangeListener()
    {
        return new DelayHSBChangeListener();
    }

    public class DelayVSBChangeListener extends VSBChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            DelayedScrollPane scrollpane = getScrollPane();
            if (scrollpane != null)
            {
                // While the vertical bar is adjusting, the event is dropped; the base listener
                // would otherwise move the viewport to the bar's new value.
                if (scrollpane.isScrolling(JScrollBar.VERTICAL))
                {
                    return;
                }//end if
            }//end if
            super.stateChanged(e);
        }//end stateChanged(ChangeEvent)
    }//end class

    public class DelayHSBChangeListener extends HSBChangeListener
    {
        public void stateChanged(ChangeEvent e)
        {
            DelayedScrollPane scrollpane = getScrollPane();
            if (scrollpane != null)
            {
                // Same rule as the vertical listener, checked against the horizontal bar.
                if (scrollpane.isScrolling(JScrollBar.HORIZONTAL))
                {
                    return;
                }//end if
            }//end if
            super.stateChanged(e);
        }//end stateChanged(ChangeEvent)
    }//end class
}
