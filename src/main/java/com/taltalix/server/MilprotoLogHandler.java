package com.taltalix.server;

import com.taltalix.milproto;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * An abstract class for implementing java.util.logging.Handler for which
 * we send a Milproto-encoded POST.
 * <P>
 */
public abstract class MilprotoLogHandler extends Handler
{
   private milproto m_Milproto = new milproto();

   public MilprotoLogHandler()
   {}


   public synchronized void close()
      throws SecurityException
   {
      if (m_Milproto == null) return;
      m_Milproto.close();
      m_Milproto = null;
   }


   public void publish(LogRecord record)
   {
     if (!isLoggable(record)) return;

     milproto.Request milproto_request = makeRequest(record);

     synchronized(this)
     {
        if (m_Milproto == null) return;
        m_Milproto.sendPost(milproto_request);
     }
   }


   /**
    * @param record is the log record to be published
    * @return the Milproto request to be posted for this record
    */
   protected abstract milproto.Request makeRequest(LogRecord record);


} // end of class MilprotoLogHandler
