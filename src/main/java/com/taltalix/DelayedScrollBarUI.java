/*
 * Replaces the scroll bar's arrow-button mouse handling. Pressing an arrow scrolls one unit at
 * once, then repeats through the base scroll timer, and marks the bar's value as adjusting until
 * release. DelayedScrollPane.isScrolling reads that flag, so DelayedScrollPaneUI holds back
 * viewport updates for the whole press.
 */
package com.taltalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A demonstration <CODE>BasicScrollBarUI</CODE> component that prevents the <I>up/down arrowhead</I>
 * buttons from executing (on the pressed state) until the delay has completed.
 *
 *
 * @see com.taltalix.DelayedScrollPane.DelayedScrollBar
 * @see com.taltalix.DelayedScrollPane
 */
public class DelayedScrollBarUI extends BasicScrollBarUI
{
    public static final String VERSION = "150%A% %G% %U%";

    protected MouseListener _buttonListener;

    public static ComponentUI createUI(JComponent c)
    {
        return new DelayedScrollBarUI();
    }//end createUI

    protected AbstractButton getIncrButton()
    {
        return incrButton;
    }

    protected JScrollBar getScrollBar()
    {
        return scrollbar;
    }

    protected Timer getScrollTimer()
    {
        return scrollTimer;
    }

    protected void scrollByUnit(int direction)
    {
        super.scrollByUnit(direction);
    }

    protected void setScrollListenerDirection(int direction)
    {
        scrollListener.setDirection(direction);
    }

    protected void setScrollListenerScrollByBlock(boolean block)
    {
        scrollListener.setScrollByBlock(block);
    }

     /**
      * createArrowButtonListener returns null here, so the delay listener built next serves the
      * buttons instead; both buttons share that one instance and the event source tells them
      * apart.
      */
     public void installListeners()
    {
        super.installListeners();

        _buttonListener = _createArrowButtonListener();

        if( incrButton != null )
        {
            incrButton.addMouseListener( _buttonListener );
        }
        if( decrButton != null )
        {
            decrButton.addMouseListener( _buttonListener );
        }
    }

    public void uninstallListeners()
    {
        super.uninstallListeners();
        if( decrButton != null )
            decrButton.removeMouseListener( _buttonListener );
        if( incrButton != null )
            incrButton.removeMouseListener( _buttonListener );
    }

    protected ArrowButtonListener createArrowButtonListener()
    {
        return null;
    }

    protected MouseListener _createArrowButtonListener()
    {
        return new DelayArrowButtonListener();
    }
 /**
     * Listen for pressing the arrow buttons, which change the value unit by unit.
     */
    protected class DelayArrowButtonListener extends MouseAdapter
    {
        boolean handledEvent;
        public void mousePressed(MouseEvent e)
        {
            JScrollBar scrollbar = getScrollBar();
            if (!(scrollbar.isEnabled())) {
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e)) {
                // We only care about the left mouse button, so if thats not
                // what was pressed, ignore it.
                return;
            }


            // While adjusting is true, DelayedScrollPane.isScrolling reports scrolling, so the
            // pane's change listeners skip viewport updates until mouseReleased clears it.
            scrollbar.setValueIsAdjusting(true);
            // Any source other than the increment button, that is the decrement button, scrolls
            // backward with -1.
            int direction = (e.getSource() == getIncrButton()) ? 1 : -1;

            scrollByUnit(direction);
            // The first unit step is already done; the timer is stopped before its listener is
            // retargeted, then restarted to repeat unit steps while the button stays down.
            getScrollTimer().stop();
            setScrollListenerDirection(direction);
            setScrollListenerScrollByBlock(false);
            getScrollTimer().start();
            handledEvent = true;
        }

        public void mouseReleased(MouseEvent e)
        {
            getScrollTimer().stop();
            handledEvent = false;
            // Clearing the flag lets the pane's change listeners act again, so the viewport
            // catches up with the value reached during the press.
            getScrollBar().setValueIsAdjusting(false);
        }
    }
}
