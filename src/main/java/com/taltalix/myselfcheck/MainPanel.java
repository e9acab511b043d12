/*
 * Builds the kiosk's main window around a CustomCardPanel and starts the services it needs, all
 * from the constructor in a fixed order: thread dumper, card panel, window, first card, Mac quit
 * hook, purchase check, application switcher, protocol setup, printer dialogs, and only then
 * showing the window. The window is a JFrame when myselfcheck_toggle is on, since flipTo only acts
 * on a JFrame, and a JDialog otherwise. Closing the window goes through a confirmation; on yes the
 * switcher tells its peer and the process exits.
 */
package com.taltalix.myselfcheck;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.OptionKey;
import com.taltalix.debug.ThreadDumper;
import com.taltalix.loginOptions;
import com.taltalix.myselfcheck.components.CustomCardPanel;
import com.taltalix.optionscache;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The main panel of the MySelfcheck application.  It holds the card
 * panel in the main window.
 **/
public class MainPanel {
   private CustomCardPanel cardPanel;
   private Window mainWindow;


   public MainPanel() {
      setupThreadDumper();
      // Created before createMainWindow, which adds it to the content pane.
      cardPanel = new CustomCardPanel();
      createMainWindow();

      //
      // Start card panel
      cardPanel.showCard("ScanPatronCard");

      if (Utils.isRunningMacOSX()) {
         macOSXInit();
      }

      if (! Utils.checkLegalPurchase()) {
         // A failed purchase check ends the process before the switcher or any dialog starts.
         System.exit(0);
      }

      if (EOs.usingAppFlipper()) {
         final AppFlipper flipper = AppFlipper.instance();
         flipper.setName(Preference.BUTTON_TEXT_LIBRARY_NAME.getValue());
         flipper.setFlippable(new AppFlipper.Flippable() {
            // Called from AppFlipper's listener thread when the peer sends flip.
            public void flipTo() {
               // Bring the frame to the front on the Event Dispatch thread
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     if (mainWindow instanceof JFrame) {
                        final JFrame frame = (JFrame) mainWindow;
                        // Iconifying and then restoring the frame brings it to the front.
                        frame.setState(Frame.ICONIFIED);
                        frame.setState(Frame.NORMAL);
                        frame.requestFocusInWindow();
                     }
                  }
               });
            }
         });
         try {
            flipper.startup();
         } catch (final Throwable t) {
            System.out.println("Failed to start application switcher: " + t);
            t.printStackTrace(System.out);
         }
      }

      final loginOptions optFile = optionscache.getInstance();
      Protocol.getInstance().applicationInitialization(optFile.getValue(OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY), optFile.getValue(OptionKey.DUESLIP_VARFLDS_TO_DISPLAY));


      //
      // Show the printer dialogs
      Utils.showPrinterDialog(mainWindow, true);
      Utils.showPrintTemplateDialog(mainWindow);

      //
      // Show window
      mainWindow.setVisible(true);

      cardPanel.requestFocusInWindow();
   }

   private void createMainWindow() {
      if (EOs.usingAppFlipper()) {
         final JFrame frame = new JFrame();
         // Closing does nothing by itself; CustomWindowListener decides after the exit
         // confirmation.
         frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
         frame.getContentPane().add(cardPanel);
         frame.setUndecorated(true);
         frame.setTitle(Preference.APP_TITLE.getValue());
         mainWindow = frame;
      } else {
         final JDialog dialog = new JDialog();
         dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
         dialog.getContentPane().add(cardPanel);
         dialog.setUndecorated(EOs.usingUndecoratedFrames());
         dialog.setTitle(Preference.APP_TITLE.getValue());
         mainWindow = dialog;
      }
      // Border and size are set here, before the window is shown, since setUndecorated may not be
      // called on a displayable window.
      setBorderDecoration();
      setScreenSize();
      mainWindow.addWindowListener(new CustomWindowListener());
   }

   private void setBorderDecoration() {
      final String key = "selfcheck.show_border";
      if (System.getProperty(key) != null) {
         // Runs only when the property is present; Boolean.getBoolean is true only for "true" in
         // any case, so any other value removes the border.
         final boolean showBorder = Boolean.getBoolean(key);
         if (mainWindow instanceof JDialog) {
            ((JDialog) mainWindow).setUndecorated(! showBorder);
         } else {
            ((JFrame) mainWindow).setUndecorated(! showBorder);
         }
      }
   }

   private void setScreenSize() {
      Dimension screenSize = mainWindow.getToolkit().getScreenSize();
      final String widthKey = "selfcheck.width";
      final String heightKey = "selfcheck.height";
      // If only one property is set, the other dimension keeps the screen's: selfcheck.width=1024
      // on a 1920x1080 screen gives 1024x1080.
      if (System.getProperty(widthKey) != null || System.getProperty(heightKey) != null) {
         final double width = getInt(widthKey, screenSize.getWidth());
         final double height = getInt(heightKey, screenSize.getHeight());
         screenSize = new Dimension((int) width, (int) height);
      }
      mainWindow.setSize(screenSize);
   }

   private double getInt(final String key, final double dflt) {
      // Integer.getInteger yields null when the property is missing or not a valid integer, so
      // both cases fall back to dflt.
      final Integer n = Integer.getInteger(key, null);
      return n == null ? dflt : n.intValue();
   }

   private void setupThreadDumper() {
      if (AppContext.isWebSkin()) {
         return;
      }
      // A thread_dump_port of 0 or less turns the dumper off; the default is 6666.
      final int port = EOFactory.getEOInt("thread_dump_port", 6666);
      if (port > 0) {
         ThreadDumper.start(port);
      }
   }

   private void macOSXInit() {
      try {
         // Any failure, such as the Apple classes being absent, is printed and ignored so startup
         // continues.
         macOSXInitBody();
      } catch (final Throwable t) {
         // Ignore, but dump the trace
         t.printStackTrace(System.out);
      }
   }

   // Registers a quit handler with the Mac OS X application through reflection
   private void macOSXInitBody() throws Throwable {
      final Class<?> applicationClass = Class.forName("com.apple.eawt.Application");
      final Object application = applicationClass.getMethod("getApplication", (Class[]) null).invoke(null, (Object[]) null);
      final Class<?> listenerClass = Class.forName("com.apple.eawt.ApplicationListener");
      // The proxy answers every listener method with null and only acts on handleQuit, by calling
      // Utils.doQuit with the main window.
      final Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
         new Class[] { listenerClass }, new InvocationHandler() {
         public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
            final String methodName = method.getName();
            if (methodName != null && methodName.equals("handleQuit")) {
               Utils.doQuit(mainWindow);
            }
            return null;
         }
      });
      applicationClass.getMethod("addApplicationListener", listenerClass).invoke(application, listener);
   }

   void setVisible(final boolean b) {
      if (mainWindow != null) {
         mainWindow.setVisible(b);
      }
   }

   /**
    *  Ask the user to confirm exiting the application.
    *  @return true if the user confirmed the exit
    */
   public boolean doExit() {
      // Returns the result of the initials check; this method itself neither closes the window nor
      // exits.
      return Utils.confirmInitialsToExit(mainWindow);
   }

   // -------------------------------------------------------------------------
   /**
    * Listens for attempts to close the main window.
    */
   private class CustomWindowListener extends WindowAdapter {
      public void windowClosing(final WindowEvent event) {
         if (doExit()) {
            // Called before exit so a known peer gets the exit message; finish does nothing more
            // when the switcher never found a peer or never bound a port.
            AppFlipper.instance().finish();
            System.exit(0);
         }
      }
   }

   // -------------------------------------------------------------------------
   public Window getMainWindow() {
      return mainWindow;
   }
}
