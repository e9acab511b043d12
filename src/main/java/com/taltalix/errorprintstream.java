/*
 * Duplicates a print stream. Every byte goes straight to the wrapped stream and is also added to a
 * shared text queue. A background thread wakes on each write and removes the complete lines from
 * the queue. It echoes lines that look like exception headers to iiilog and, when the option
 * allows, posts the lines with this stream's identifier to the server. Text without a trailing
 * line separator stays in the queue until more text completes it. Once the application's exiting
 * flag is set, writes stop filling the queue and the thread loop stops when it next wakes.
 */
package com.taltalix;

import com.taltalix.util.iiithread;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A print stream wrapper that also sends complete lines to the server if enabled.
 */
public class errorprintstream extends PrintStream
{
   private iiithread m_PrintThread            = null;
   private PrintStream m_PrintStream              = null;
   private StringBuffer m_Queue;
   /**
    * Sent with every server post and used as the prefix on echoed exception lines. It stays empty
    * when the identifier is null.
    */
   private String             m_sID               = "";
   private String             m_LineSeparator;
   private milproto           m_Milproto;

   public errorprintstream(PrintStream ps, String identifier)
   {
      super(ps);

      m_PrintStream = ps;
      if (identifier != null)
      {
         this.m_sID = identifier;
      }

      // The queue is split on this separator, so a missing or empty property falls back to "\n".
      m_LineSeparator = System.getProperty("line.separator");
      if (m_LineSeparator == null || m_LineSeparator.length() == 0)
         m_LineSeparator = "\n";

      m_Queue = new StringBuffer();
      // The server-logging option defaults to true when it is not set.
      boolean logToServer = EOFactory.getEOBoolean("enable_milerr_log", true);

      // The thread's constructor sets m_Milproto, so the connection exists before the thread
      // starts reading the queue.
      m_PrintThread = new PrintToServerThread(logToServer);
      m_PrintThread.start();
   }

   /**
    * Writes <var>data</var> to the wrapped stream and buffers it for a flush to the server
    */
  public synchronized void write(int b)
  {
      // write to the wrapped stream
      m_PrintStream.write(b);

      // The queue lock is shared with the thread, and notify wakes its wait. Appending and
      // notifying under one lock means no write is missed between the thread's extraction and its
      // wait.
      synchronized (m_Queue)
      {
      	if (AppContext.IS_EXITING)
      	{
      		return;
      	}
         // Each byte is added as its own char, so multi-byte characters reach the queue as
         // separate chars.
         m_Queue.append((char)b);
         m_Queue.notify();
      }
  }

  /**
    * Writes <var>data</var> to the wrapped stream and buffers it for a flush to the server
    */
  public synchronized void write(byte[] data, int offset, int length)
  {
      // write to the wrapped stream
      m_PrintStream.write(data, offset, length);

      synchronized (m_Queue)
      {
      	if (AppContext.IS_EXITING)
      	{
      		return;
      	}
         // The bytes are decoded with the platform default charset.
         m_Queue.append(new String(data, offset, length));
         m_Queue.notify();
      }
  }

  /**
   * Only the wrapped stream is flushed. Queued text with no line separator is not sent.
   */
  public synchronized void flush()
  {
    // flush the wrapped stream
    m_PrintStream.flush();
  }

  public synchronized void close()
  {
    // close the wrapped stream
    m_PrintStream.close();
  }

   /**
    * Sends buffered complete lines to the server.
    */
   private class PrintToServerThread extends iiithread
   {
   		/**
   		 * Starts from the constructor's option value and becomes false permanently after the first
   		 * unexpected exception.
   		 */
   		private boolean im_bLogToServer;
      /**
       * Creates a new PrintToServerThread thread.
       */
      public PrintToServerThread(boolean logToServer)
      {
         super("logsystemerr");
         im_bLogToServer = logToServer;
         errorprintstream.this.m_Milproto = milproto.getDataConnection();
      }

      /**
       * Lines starting with a tab, such as stack frames, never count as headers. For
       * "java.io.IOException: msg" the first space is at 20 and "Exception:" starts at 10 = 20 -
       * 10, so the line counts as a header.
       */
      private boolean containsExceptionHeader(String line)
      {
          if (line == null || line.length() <= 0 || line.charAt(0) == '\t')
              return false;

          int firstSpace = line.indexOf(' ');
          return (line.endsWith("Exception") ||
                  line.endsWith("Error") ||
                  ((firstSpace > 9) && line.indexOf("Exception:") == firstSpace-10));
      }

      /**
       * Must be called while holding the queue lock. It returns null only for an empty queue, and
       * an empty list when there is no separator yet. Example with "\n": queue "a\nb" gives ["a"]
       * and leaves "b". Queue "a\n" gives ["a"] and empties the queue, because the index after the
       * separator, 2, equals the length.
       */
      private List extractCompleteLines()
      {
          String data = m_Queue.toString();

          if (data.length() == 0)
              return null;

          int lineSeparatorLen = m_LineSeparator.length();
          ArrayList list = new ArrayList();
          int index;

          while ((index = data.indexOf(m_LineSeparator)) >= 0)
          {
              String line = data.substring(0, index);

              if (containsExceptionHeader(line))
              {
                  iiilog.sysprint(m_sID + ":" + line);
              }
              list.add(line);
              index += lineSeparatorLen;
              if (index >= data.length())
              {
                  data = null;
                  break;
              }
              data = data.substring(index);
          }

          // The queue is rewritten only when at least one line was taken out, so a partial line is
          // never lost.
          if (list.size() > 0)
          {
              m_Queue.setLength(0);
              if (data != null)
              {
                  m_Queue.append(data);
              }
          }

          return list;
      }

      /**
       * Main loop
       */
      public void run()
      {
         while (!AppContext.IS_EXITING)
         {
            try
            {
               // Extraction, posting and wait all happen under the queue lock. Writers therefore
               // block while a post is sent, and a notify cannot slip in between extraction and
               // wait.
               synchronized (m_Queue)
               {
                  List lines = extractCompleteLines();
                  if (im_bLogToServer && lines != null && lines.size() > 0)
                  {
                      milproto.Request req = new milproto.Request("logsystemerr");
                      req.put("id", m_sID);
                      req.put("lines", lines);
                      m_Milproto.sendPost(req);
                  }
                  // wait releases the lock until a writer's notify arrives.
                  m_Queue.wait();
               }
            }
            catch (Exception e)
            {
               // An interrupt keeps the loop going. Any other exception stops server logging for
               // good, while the loop keeps draining the queue.
               if (e instanceof InterruptedException)
                  continue;
               try
               {
                  iiilog.sysprint("errorprintstream threw an exception. name: " + e.getClass().getName() + " message: " + e.getMessage());
               }
               catch (Exception f)
               {
               }
               // Lines are still extracted after this, so the queue does not keep growing, but
               // they are no longer posted.
               im_bLogToServer = false;
            }
         }
      }
   }
}
