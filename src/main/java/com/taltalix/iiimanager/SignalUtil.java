/*
 * Supplies the signal name and the exchange-file path for the signal protocol. The server side and
 * the client side both derive $TMPDIR/iiimanager/<last element of the Tomcat directory>, so a
 * command written by the client lands where the receiver reads it.
 */
package com.taltalix.iiimanager;

import com.google.common.base.Joiner;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class SignalUtil {

   public static String getSignalName() {
      return "TERM";
   }

   public static int getRequiredVersion() {
      return 4;
   }

   /**
    * catalina.base is preferred, then catalina.home, and IllegalStateException is thrown if
    * neither is set. For example, base "/opt/tc1" with TMPDIR unset gives "/tmp/" + "/" +
    * "iiimanager", that is /tmp//iiimanager/tc1.
    */
   public static File getServerSideLocation() {
      String dir = getExchangeDir();
      String catbase = System.getProperty("catalina.base");
      if (catbase == null) {
         catbase = System.getProperty("catalina.home");
         if (catbase == null) {
            throw new IllegalStateException();
         }
      }
      String catbaseName = getBasePathBaseName(catbase);
      return new File(dir, catbaseName);
   }

   private static String getBasePathBaseName(final String catbase) {
      // getName keeps only the last path element.
      String catbaseName = new File(catbase).getName();
      catbaseName = StringUtils.stripEnd(catbaseName, "/\\");
      return catbaseName;
   }

   private static String getExchangeDir() {
      String tmpdir = System.getenv("TMPDIR");
      if (tmpdir == null) {
         tmpdir = "/tmp/";
      }
      return Joiner.on(File.separatorChar).join(tmpdir, "iiimanager");
   }


   public static File getClientSideLocation(final String basePath) {
      String dir = getExchangeDir();
      String baseName = getBasePathBaseName(basePath);
      String catbaseName = StringUtils.stripEnd(baseName, "/\\");
      return new File(dir, catbaseName);
   }
}
