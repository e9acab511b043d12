/*
 * Starts the test client window and supplies two shared helpers: window centering and one lazily
 * created SocketLogger. main builds the frame with the tabbed panel above the error panel, which
 * is also handed to the tabbed panel. getSocketLogger keeps its logger in a static field, so the
 * first profile whose settings qualify decides the logger for every later call.
 */
package com.taltalix.circ.padrfid.test;

import com.taltalix.common.connect.logging.SocketLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
* Main class for a Swing test client for a Pad RFID Server. Stream logging is done
* through the <code>SocketLogger</code> class.
*/
public class PadRFIDTestClient {
  private static SocketLogger socketLogger = null;
  
  
  public static void main(String[] args) {
    System.setProperty("apple.laf.useScreenMenuBar", "true");
    System.setProperty("com.apple.mrj.application.apple.menu.about.name", "PadRFIDTestClient");
    JFrame frame = new JFrame("Pad RFID Test Client");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel panel = new JPanel(new BorderLayout());
    PadRFIDErrorPanel errorPanel = new PadRFIDErrorPanel();
    PadRFIDCustomTabbedPanel tabbedPanel = new PadRFIDCustomTabbedPanel(errorPanel);
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPanel, errorPanel);
    // The tabbed panel gets the top 300 pixels of the split.
    splitPane.setDividerLocation(300);
    panel.add(splitPane, BorderLayout.CENTER);
    frame.getContentPane().add(panel);
    frame.pack();
    frame.setSize(1024, 768);
    centerWindow(frame);
    frame.setVisible(true);
  }


  /**
   * Shrinks the window to the screen if it is larger, then centers it: a 1024x768 window on a
   * 1920x1080 screen gets x = (1920-1024)/2 = 448 and y = (1080-768)/2 = 156.
   */
  public static void centerWindow(Window window) {
    Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension wd = window.getSize();
    wd.width = Math.min(sd.width, wd.width);
    wd.height = Math.min(sd.height, wd.height);
    window.setBounds(
      (sd.width - wd.width)/2,
      (sd.height - wd.height)/2,
      wd.width,
      wd.height
    );
  }
  
  
  /**
  * Get the logger, if needed; if not needed, just return null.
  */
  public static SocketLogger getSocketLogger(PadRFIDServerInfo serverInfo) {
    // A logger is made only once, and only when logging is on, the logger port is above 0 and the
    // log file name is not blank; otherwise the existing logger, possibly null, is returned
    // whatever serverInfo says.
    if (socketLogger == null && serverInfo.isLogging() && serverInfo.getLoggerPort() > 0 && serverInfo.getLogFileName().trim().length() > 0) {
      FileOutputStream logOut = null;
      try {
        System.out.printf("logger port: %d host: %s remote port: %d\n", serverInfo.getLoggerPort(), serverInfo.getHost(), serverInfo.getPort());
        logOut = new FileOutputStream(serverInfo.getLogFileName());
        socketLogger = new SocketLogger(serverInfo.getLoggerPort(), serverInfo.getHost(), serverInfo.getPort(), logOut);
        socketLogger.start();
        System.out.println("socketLogger started");
      }
      catch (IOException e) {
        // Any logger already made is stopped and the file closed, leaving the field null so a
        // later call can try again.
        System.err.println("socketLogger could not be started: " + e);
        if (socketLogger != null)
          socketLogger.stop();
        socketLogger = null;
        if (logOut != null) {
          try {
            logOut.close();
          }
          catch (IOException ce) {
            // nothing more can be done with the log file here
          }
        }
      }
    }
    return socketLogger;
  }
}
