/*
 * Creates a browse entry for a record ID, marks it loaded at once, sets its server name and logs
 * that name at info level.
 */
package com.taltalix.browse2;

import com.taltalix.indexentryPro;

import org.apache.log4j.Logger;

public class SimpleBibEntryPro extends indexentryPro{
  private static Logger logger = Logger.getLogger(SimpleBibEntryPro.class);
  public SimpleBibEntryPro(String recordId,String server)
  {
    super(recordId);
    setLoaded();
    setServerName(server);
    logger.info("server = "+server);
  }
  

}
