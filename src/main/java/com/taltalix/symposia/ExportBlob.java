/*
 * Copies a stored blob into a local file through request and response exchanges with the
 * application context. export first asks for the blob by id to learn its filename and total size.
 * It then fetches the content in PAGE_SIZE pieces of hex text, decodes each piece and appends it
 * to the file. Finally it sends a close request for that filename, whether or not the copy
 * succeeded.
 */
package com.taltalix.symposia;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.metadata.HexInputStream;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class
ExportBlob
{
   /**
    * The number of bytes requested per page, 16384, so pages start at offsets 0, 16384, 32768 and
    * so on until total is reached.
    */
   private static final int PAGE_SIZE = 0x4000;

   private Component            m_parent;
   private DigitalItemBlob      m_blob;
   private File                 m_file;

   private ApplicationContext   m_context;

   ExportBlob(Component parent, DigitalItemBlob blob, File file)
   {
      m_parent       = parent;
      m_blob         = blob;
      m_file         = file;

      m_context      = ApplicationContext.Registry.lookup();
   }

   private Component getParent() { return m_parent; }
   private DigitalItemBlob getBlob() { return m_blob; }
   private File getFile() { return m_file; }

   void
   export()
      throws  IOException
   {
      Request  req;
      Response response;

      // open the blob for reading

      req = new Request("blob");
      req.put("action", "get");
      req.put("id", getBlob().getBlobID());
      req.put("start", 0);
      req.put("cnt", 1);

      response = m_context.sendRequest(req);

      if (!response.statusOK()) {
         throw new IOException("cannot export: " + response.getString("message", "<unknown>"));
      }

      long        pos      = 0;
      long        total    = 0;
      String      filename = response.getString("filename", "");
      // An absent or unparsable total stays 0, so the loop never runs and the file is created
      // empty.
      try { total = Long.parseLong(response.getString("total", "0")); }
      catch (NumberFormatException ex) {
      }

      try {
      FileOutputStream     out   = new FileOutputStream(getFile());
      InputStream          hexIn;
      String  data;
      byte[]  bytes = new byte[PAGE_SIZE];
      int     bytesRead;

      try {
      while (pos < total) {

         // get binary data from the db
   
         req = new Request("blob");
         req.put("action", "get");
         req.put("filename", filename);
         req.put("start", String.valueOf(pos));
         req.put("cnt", PAGE_SIZE);
   
         response = m_context.sendRequest(req);
   
         if (!response.statusOK()) {
            throw new IOException("couldn't read: " + response.getString("message", "<unknown>"));
         }
   
         data = response.getString("data", "");
         if (data.length() == 0) {
            throw new IOException("couldn't read: no data");
         }
   
         hexIn = new HexInputStream(data);
         // One read per page decodes up to PAGE_SIZE bytes from that page's hex text.
         bytesRead = hexIn.read(bytes, 0, bytes.length);
         out.write(bytes, 0, bytesRead);
         pos += PAGE_SIZE;
      }
      } finally {
      // The file is closed before the outer finally sends the close request.
      out.close();
      }
      } finally {

      // release file pointer

      req = new Request("blob");
      req.put("action", "close");
      req.put("filename", filename);

      m_context.sendRequest(req);
      }
   } // end export
}
// end class ExportBlob
