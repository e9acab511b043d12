/*
 * Resolves a jar file name by checking three directories in a fixed order: the deploy jars
 * directory, the software apps directory, then the DAPPURL path. The first readable file wins, and
 * null is returned when none is readable. One shared instance is returned by getInstance.
 */
package com.taltalix.iiimanager;

import java.io.File;

/**
 * The static counterpart of {@link JarFinderServlet}.
 */
public class JarFinder {

   private static JarFinder jarFinder = new JarFinder();

   public static JarFinder getInstance() {
      return jarFinder;
   }


   public File findJarFile(final String name) {
      File jarFile = null;
      jarFile = findJarInDeployDir(name);
      if (jarFile == null) {
         jarFile = findJarInSoftwareDir(name);
      }
      if (jarFile == null) {
         jarFile = findJarInDAPPURL(name);
      }
      return jarFile;
   }

   private File findJarInDAPPURL(final String name) {
      String sDappdir = findDappDir();
      if (sDappdir == null) {
         return null;
      }
      File file = new File(new File(sDappdir), name);
      if (file.canRead()) {
         return file;
      }
      return null;
   }

   private File findJarInSoftwareDir(final String name) {
      String softwareDir = findSoftwareDir();
      File file = new File(new File(softwareDir), name);
      if (file.canRead()) {
         return file;
      }
      return null;
   }

   private File findJarInDeployDir(final String name) {
      String deployDir = findDeployDir();
      File file = new File(new File(deployDir), name);
      if (file.canRead()) {
         return file;
      }
      return null;
   }

   /**
    * Uses $DEPLOY/jars when DEPLOY is set, otherwise $IIIDB/software/deploy/jars.
    */
   private String findDeployDir() {
      String deploy = System.getenv("DEPLOY");
      String deployDir;
      if (deploy != null) {
         deployDir = deploy + "/jars";
      } else {
         String iiidb = System.getenv("IIIDB");
         deployDir = iiidb + "/software/deploy/jars";
      }
      return deployDir;
   }

   private String findSoftwareDir() {
      String softwareDir = null;
      if (softwareDir == null || softwareDir.equals("")) {
         String iiidb = System.getenv("IIIDB");
         softwareDir = iiidb + "/software/apps";
      }
      return softwareDir;
   }

   private String findDappDir() {
      String dappUrl = System.getenv("DAPPURL");
      if (dappUrl != null) {
         return dappUrl.replaceAll("^http://[^/]*", "");
      }
      return null;
   }
}
