package com.taltalix;

import java.awt.Component;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A demonstration <CODE>JScrollPane</CODE> component that prevents scrolling
 * (on the pressed state) until the delay has completed.
 *
 *
 * @see com.taltalix.DelayedScrollPane.DelayedScrollBar
 * @see com.taltalix.DelayedScrollBarUI
 *
 */
public class DelayedScrollPane extends JScrollPane
{
    public static final String VERSION = "150%A% %G% %U%";

    static {
        // Runs before any constructor, so the class IDs returned below resolve to these UIs on the
        // first updateUI.
        UIManager.put("DelayedScrollPane",
                      "com.taltalix.DelayedScrollPaneUI");
        UIManager.put("DelayedScrollBar",
                      "com.taltalix.DelayedScrollBarUI");
    }//end static

    public DelayedScrollPane()
    {
        super();
    }//end DelayedScrollPane()

    public DelayedScrollPane(Component view, int vsbPolicy, int hsbPolicy)
    {
        super(view, vsbPolicy, hsbPolicy);
    }//end DelayedScrollPane(Component, int, int)

    public DelayedScrollPane(Component view)
    {
        super(view);
    }//end DelayedScrollPane(Component)

    public DelayedScrollPane(int vsbPolicy, int hsbPolicy)
    {
        super(vsbPolicy, hsbPolicy);
    }//end DelayedScrollPane(int, int)

    /**
     * Returns the suffix used to construct the name of the L&F class used to
     * render this component.
     *
     * @return the string "DelayedScrollPane", or the default class ID when
     *         the web skin is active
     * @see javax.swing.JComponent#getUIClassID
     * @see javax.swing.UIDefaults#getUI
     */
    public String getUIClassID()
    {
        // When isWebSkin is true, the stock scroll pane UI is used and the delay does not apply.
        if (AppContext.isWebSkin())
        {
            return super.getUIClassID();
        }//end if AppContext.isWebSkin()
        else
        {
            return "DelayedScrollPane";
        }//end else (not web skin)
    }//end getUIClassID()
    
    public boolean isScrolling(int orientation)
    {
        boolean isScrolling = false;
        JScrollBar sb = null;
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == JScrollBar.VERTICAL)
        {
            sb = this.getVerticalScrollBar();
            if (sb != null)
            {
                // True while an arrow is held, and also while the thumb is dragged, since the base
                // UI sets the same flag then.
                if (sb.getValueIsAdjusting())
                {
                    isScrolling = true;
                }//end if
            }//end if
        }
        else
        {
            sb = this.getHorizontalScrollBar();
            if (sb != null)
            {
                if (sb.getValueIsAdjusting())
                {
                    isScrolling = true;
                }//end if
            }//end if
        }//end else
        return isScrolling;
    }//end isScrolling()

    public JScrollBar createVerticalScrollBar ()
    {
        // Overridden so the bars report the DelayedScrollBar ID and get DelayedScrollBarUI.
        return new DelayedScrollBar(JScrollBar.VERTICAL);
    }//end createVerticalScrollBar()

    public JScrollBar createHorizontalScrollBar ()
    {
        return new DelayedScrollBar(JScrollBar.HORIZONTAL);
    }//end createHorizontalScrollBar()

    /**
     * Extends JScrollPane.ScrollBar, which takes unit and block increments from a Scrollable view.
     */
    protected class DelayedScrollBar extends JScrollPane.ScrollBar
    {
        protected DelayedScrollBar(int orientation)
        {
            super(orientation);
        }//end DelayedScrollBar(int)

        public String getUIClassID()
        {
            if (AppContext.isWebSkin())
            {
                return super.getUIClassID();
            }//end if AppContext.isWebSkin()
            else
            {
                return "DelayedScrollBar";
            }//end else (not web skin)
        }//end getUIClassID()
    }//end class DelayedScrollBar
}
