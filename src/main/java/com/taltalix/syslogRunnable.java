/*
 * Builds a message tagged with the server ID at construction, then posts it as an "errlog" request
 * through milproto when run.
 */
package com.taltalix;

class syslogRunnable implements Runnable
{
   String m_Message;
   private milproto m_Milproto = new milproto();


   syslogRunnable(String message)
   {
      m_Message = new StringBuffer().append(message).append(", pid=").
                  append(AppContext.getAppContext().getServerID()).toString();
   }


   public void run()
   {
      milproto.Request req = new milproto.Request("errlog");
      // Newlines are replaced with '&', so the posted value contains no line breaks.
      req.put("value", m_Message.replace('\n', '&'));
      try
      {
         m_Milproto.sendPost(req);
      }
      catch (Exception e)
      {
      }
   }


}
