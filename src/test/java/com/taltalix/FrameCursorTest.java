package com.taltalix;

import java.awt.Cursor;
import java.awt.Robot;
import java.awt.event.ComponentAdapter;

import javax.swing.SwingUtilities;

import org.junit.Test;

import centralserver.StandIn;

/**
 * milser's start: the event thread sets the main window's cursor (iiiframe.setCursor, from a card's
 * busy or unbusy cursor) while the thread that builds Create Lists adds its panel to the shown window,
 * holding the AWT tree lock and adding the frame's component listeners; neither waits for ever.
 */
public class FrameCursorTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the window opens on DISPLAY.
        System.setProperty("java.awt.headless", "false");
    }

    @Test(timeout = 60000)
    public void cursorSetWhileAPanelIsAddedToTheFrame() throws Exception
    {
        StandIn server = new StandIn();
        try
        {
            StandInSession.start(server);
            iiiframe frame = new iiiframe("cursor");
            frame.setVisible(true);
            // the cursor's update takes the tree lock to find the component under the pointer
            Robot robot = new Robot();
            robot.waitForIdle();
            robot.mouseMove(frame.getX() + frame.getWidth() / 2, frame.getY() + frame.getHeight() / 2);
            robot.waitForIdle();
            Thread[] events = new Thread[1];
            SwingUtilities.invokeAndWait(() -> events[0] = Thread.currentThread());
            synchronized (frame.getTreeLock())
            {
                SwingUtilities.invokeLater(() -> frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
                while (events[0].getState() != Thread.State.BLOCKED)
                    Thread.sleep(10);
                frame.addComponentListener(new ComponentAdapter() { });
            }
            frame.setVisible(false);
        }
        finally
        {
            StandInSession.stop(server);
        }
    }
}
