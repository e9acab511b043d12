/*
 * Lazily builds one shared log4j logger that appends to the file Lookup maps to "syserr", or a
 * fixed default path, prefixing each message with a timestamp, "dataservice" and the level;
 * synchronized creation keeps it to one appender.
 */
package com.taltalix.local;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class SyserrLogger {
  private static Logger logger = null;

  public static synchronized Logger getInstance() {
    if(null == logger) {
      logger = Logger.getLogger("com.taltalix.syserr");
      try {
        logger.addAppender(new FileAppender(new PatternLayout("%d{yyyyMMddHHmmss}:dataservice:%p:%m%n"),
          getPathname(), true));
      } catch (Exception e) {
        // The logger is still returned, just without the file appender.
        logger.warn("Unable to create Syserr logger", e);
      }
    }
    return logger;
  }

  private static String getPathname() {
    String pathname = Lookup.lookupName("syserr");
    if (pathname == null) {
      pathname = "/iiidb/errlog/syserr";
    }
    return pathname;
  }

}
