/*
 * Answers a process signal by reading a command from a shared exchange file and applying wakeup,
 * sleep or status to a delegate manager. A command counts only when the file was modified within
 * the last five minutes. A handled command is acknowledged by appending "\nOK" to the same file.
 * registerHandler is the only way in, because it builds a receiver and installs it in place of the
 * handler that was there before.
 */
package com.taltalix.iiimanager;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class IIIManagerSignalReceiver implements SignalHandler {

   private static Logger logger = Logger.getLogger(IIIManagerSignalReceiver.class);
   private IIIManager delegate;
   /**
    * The handler that Signal.handle displaced when this one was installed, kept for chaining.
    */
   private SignalHandler nextHandler = null;

   public static void registerHandler(final IIIManager iiiManager) {
      IIIManagerSignalReceiver receiver = new IIIManagerSignalReceiver(iiiManager);
      receiver.registerSignal();
   }

   private IIIManagerSignalReceiver(final IIIManager iiiManager) {
      this.delegate = iiiManager;
   }

   private void registerSignal() {
      Signal signal = new Signal(SignalUtil.getSignalName());
      this.nextHandler = Signal.handle(signal, this);
      logger.info("registered iiimanager signal handler");
   }

   /**
    * When the command is not handled, the signal is passed on only if the previous handler is
    * another receiver of this class; a previous handler of any other class is not called.
    */
   @Override
   public void handle(final Signal sig) {
      logger.info("handling signal: " + sig.getName() + ":" + sig.getNumber());
      boolean wasHandled = handleSignal(sig);
      if (wasHandled == false) {
         if ((nextHandler != null)) {
            boolean sameType = nextHandler instanceof IIIManagerSignalReceiver;
            // The name comparison catches a receiver loaded by a different class loader, where
            // instanceof is false.
            boolean sameName = nextHandler.getClass().getName().equals(getClass().getName());
            if (sameType || sameName) {
               nextHandler.handle(sig);
               return;
            }
         }
      } else {
         File exchangeFile = getLocation();
         try {
            String content = Files.toString(exchangeFile, Charsets.UTF_8);
            // The file is reread as UTF-8 and rewritten with "OK" on a new line. A failure is
            // printed and rethrown as a RuntimeException.
            Files.write(content + "\nOK", exchangeFile, Charsets.UTF_8); // confirm handled
            logger.info("finished handling signal");
         } catch (final IOException ioExp) {
            RuntimeException re = new RuntimeException("unable to write to " + exchangeFile, ioExp);
            re.printStackTrace();
            throw re;
         }
      }
   }

   /**
    * The file is read as US-ASCII, trimmed and lowercased, then substring-matched in the order
    * wakeup, sleep, status. So "WakeUp then sleep" wakes. The status result is discarded, and any
    * other text leaves the signal unhandled with no acknowledgement.
    */
   private boolean handleSignal(final Signal sig) {
      File exchangeFile = getLocation();
      boolean handled = false;
      if (shouldHandle(exchangeFile)) {
         String cmd = null;
         try {
            cmd = Files.toString(exchangeFile, Charsets.US_ASCII);
         } catch (final IOException e) {
            throw new RuntimeException(e);
         }
         cmd = cmd == null ? "" : cmd.trim().toLowerCase(Locale.ENGLISH);
         handled = true;
         logger.info("handling signal cmd " + cmd);
         if (cmd.contains("wakeup")) {
            wakeUp();
         } else if (cmd.contains("sleep")) {
            sleep();
         } else if (cmd.contains("status")) {
            getStatus();
         } else {
            handled = false;
         }
      }
      return handled;
   }

   /**
    * A lastModified of 0 is rejected outright. The age check is strict, so a file written 6
    * minutes ago, or exactly 5 minutes ago, is ignored.
    */
   private boolean shouldHandle(final File file) {
      if (file.exists() && file.canRead()) {
         long lastmod = file.lastModified();
         if (lastmod != 0) {
            long maxLastMod = TimeUnit.MINUTES.toMillis(5);
            long age = System.currentTimeMillis() - lastmod;
            if (age < maxLastMod) {
               return true;
            }
         }
      }
      return false;
   }

   private void sleep() {
      this.delegate.sleep();
   }

   private void wakeUp() {
      this.delegate.wakeUp();
   }

   private String getStatus() {
      return this.delegate.getStatus();
   }

   private static File getLocation() {
      return SignalUtil.getServerSideLocation();
   }
}
