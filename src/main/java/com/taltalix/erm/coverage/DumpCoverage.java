/*
 * Saves a coverage dump built on the server to a local .sql file the user picks. dumpCoverage asks
 * the server to build the dump and then runs DumpFileTask, either under a progress dialog or
 * directly when no frame or dialog owns the parent. It deletes the remote file once the task has
 * succeeded. The task polls until the dump is ready, downloads it in hex-encoded chunks addressed
 * by byte offset, inflates the zlib-format bytes and writes them to the stream dumpCoverage
 * opened, closing that stream on success. I/O errors raised inside the task are stored and
 * rethrown by dumpCoverage after the task ends.
 */
package com.taltalix.erm.coverage;

import com.taltalix.ProgressDialog;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.util.HexInputStream;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class DumpCoverage {

   private Component m_parent;

   public DumpCoverage(Component parent) {
      m_parent = parent;
   }

   private Component getParent() {
      return m_parent;
   }

   /**
    * The local file is opened, and so created or truncated, before the server is asked, and it is
    * closed again on a server error. The remote file name in the response is what every later
    * request names.
    */
   public void dumpCoverage() throws IOException {
      File file = chooseFile();
      if(file == null)
         return;
      OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
      ApplicationContext context = ApplicationContext.Registry.lookup();
      Request request = new Request("milerm_dump_coverage");
      Response response = context.sendRequest(request);
      if(!response.statusOK()) {
         milmsgbox dlg = new milmsgbox("Error");
         dlg.addMessage(milstring.getInstance().getString("Cannot dump file:"));
         dlg.addMessage(response.getString("message", "<unknown error>"));
         dlg.showDialog(getParent());
         out.close();
         return;
      }
      String sRemoteDumpFile = response.getString("filename", "");
      DumpFileTask task = new DumpFileTask(out, context, sRemoteDumpFile);
      ProgressDialog dlg = null;
      // The progress dialog needs a Frame or Dialog owner. With any other ancestor, or with none,
      // the task runs on the calling thread with no visible progress.
      Window w = SwingUtilities.getWindowAncestor(getParent());
      if(w instanceof Frame)
         dlg = new ProgressDialog((Frame)w, "Saving", true);
      else if(w instanceof Dialog)
         dlg = new ProgressDialog((Dialog)w, "Saving", true);
      if(dlg != null) {
         dlg.setIndeterminate(true);
         dlg.setTask(task);
         dlg.pack();
         dlg.getValue();
      }
      else {
         task.doTask();
         task.finishTask();
      }

      // This point is reached after the task stops. A stored IOException is rethrown before the
      // delete request is sent, so a failed download leaves the remote dump in place.
      if(task.getException() != null)
         throw task.getException();

      // The response to the delete request is not checked.
      Request req = new Request("milerm_del_coverage_dump");
      req.put("filename", sRemoteDumpFile);
      context.sendRequest(req);
   }

   /**
    * Returns null when the user cancels. The filter shows directories and files ending in
    * lowercase .sql, but the suffix check on the chosen name ignores case: "cov" becomes "cov.sql"
    * in the same folder, while "cov.SQL" is kept as it is.
    */
   private File chooseFile() {
      File file = null;
      milstring ms = milstring.getInstance();
      JFileChooser chooser = new SierraJFileChooser();
      chooser.setMultiSelectionEnabled(false);
      chooser.setDialogTitle(ms.getString("Save Coverage File As..."));
      chooser.setFileFilter(new FileFilter() {
         @Override
         public boolean accept(File f) {
            return f.isDirectory() || (f.isFile() && f.getName().endsWith(".sql"));
         }

         @Override
         public String getDescription() {
            return "SQL (*.sql)";
         }
      });
      if(file != null)
         chooser.setSelectedFile(file);
      if(chooser.showDialog(getParent(), ms.getString("Save")) != JFileChooser.APPROVE_OPTION)
         return null;
      file = chooser.getSelectedFile();
      String sFilename = file.getName().toLowerCase();
      if(!sFilename.endsWith(".sql"))
         file = new File(file.getParent(), file.getName()+".sql");
      return file;
   }

   /**
    * Does the download and keeps its IOException for dumpCoverage to read once the task has run.
    */
   private static class DumpFileTask extends ProgressDialog.Task {
      private JLabel im_label;
      private OutputStream im_out;
      private ApplicationContext im_context;
      private String im_sRemoteFile;
      private long im_lFileSize;
      private IOException im_exception;

      private DumpFileTask(OutputStream out, ApplicationContext context, String remoteFile) {
         im_out = out;
         im_context = context;
         im_sRemoteFile = remoteFile;
      }

      private IOException getException() {
         return im_exception;
      }

      private long getFileSize() {
         return im_lFileSize;
      }

      @Override
      public int getMaximumValue() {
         // The dialog is set to indeterminate, so progress is shown as a percentage in the label
         // rather than through this maximum.
         return Integer.MAX_VALUE;
      }

      @Override
      public Component getComponent() {
         // The label is created the first time it is requested. dumpFile's percentage updates
         // write to it, and any failure of those updates is ignored.
         if(im_label == null)
            im_label = computil.getJLabel("Generating dump file...");
         return im_label;
      }

      /**
       * Only an IOException is captured; any other exception leaves this method.
       */
      @Override
      public void doTask() {
         try {
            dumpFile();
         }
         catch(IOException e) {
            im_exception = e;
         }
      }

      private void dumpFile() throws IOException {
         Response response = null;
         // The first phase polls with a one-byte read at offset 0 until the server answers ok. An
         // answer of progress is logged and retried every five seconds, and any other status ends
         // the task with an IOException. An interrupt also ends the polling.
         while(!isInterrupted()) {
            Request req = new Request("milerm_get_coverage_dump");
            req.put("filename", im_sRemoteFile);
            req.put("start", 0);
            req.put("cnt", 1);
            response = im_context.sendRequest(req);
            String sStatus = response.getString("status", "");
            if(sStatus.equals("ok"))
               break;
            if(sStatus.equals("progress")) {
               dumpLog(response);
               try {
                  Thread.sleep(5000);
               }
               catch(Throwable t) {}
            }
            else {
               dumpLog(response);
               throw new IOException("Couldn't save: "+response.getString("message", "<unknown>"));
            }
         }
         long pos = 0;
         long total = 0;
         try {
            // A missing or unparsable total becomes 0, which makes the check at the top of the
            // loop fail at once, so the server must report a positive total of compressed bytes.
            total = Long.parseLong(response.getString("total", "0"));
         }
         catch(NumberFormatException e) {
         }

         // Each request decodes at most 2048 bytes into compr, and pos advances by the bytes
         // actually read, so the next request starts right after them.
         byte[] compr = new byte[2048];
         // Create the decompressor
         Inflater inflater =  new Inflater();

         // Buffer for the decompressed data
         byte[] uncompr = new byte[2048];

         while(true) {
            // Reaching total before the inflater reports the end of the stream means the
            // compressed data was cut short.
            if(pos >= total)
               throw new IOException("not enough compressed data");
            Request req = new Request("milerm_get_coverage_dump");
            req.put("filename", im_sRemoteFile);
            req.put("start", String.valueOf(pos));
            req.put("cnt", PAGE_SIZE);
            response = im_context.sendRequest(req);
            if(!response.statusOK()) {
               dumpLog(response);
               throw new IOException("Couldn't read: "+response.getString("message", "<unknown>"));
            }
            String data = response.getString("data", "");
            if(data.length() == 0)
               throw new IOException("Couldn't read: no data");
            HexInputStream hin = new HexInputStream(data);
            int comprLen = hin.read(compr, 0, compr.length);
            pos += comprLen;
            // The percentage is forced to two decimals: pos 1 of total 2 prints as "50.0" and is
            // padded to "50.00", while pos 1 of total 3 prints as "33.33333333333333" and is cut
            // to "33.33". A value of "0.00" is not shown.
            String s = String.valueOf((double)pos / total * 100);
            int len = s.length();
            int i = s.indexOf('.');
            if(i > -1 && len-i != 3) {
               if(i+2 == len)
                  s += "0";
               else
                  s = s.substring(0, i+3);
            }
            if(!s.equals("0.00")) {
               final String sPercent = s;
               try {
                  // invokeAndWait runs the label change on the event thread and blocks this worker
                  // until it is done. Any failure there is swallowed, so the download goes on.
                  SwingUtilities.invokeAndWait(
                     new Runnable() {
                        @Override
                        public void run() {
                           im_label.setText(milstring.getInstance().
                                            format("Retrieving file (%0%)...", sPercent));
                        }
                     }
                  );
               }
               catch(Throwable t) {
               }
            }
            if(comprLen > 0)
               inflater.setInput(compr, 0, comprLen);
            // Decompress the data
            try {
               int n = 0;
               // inflate returns 0 once it needs more input, needs a dictionary or has finished,
               // so this loop drains all the output the current chunk can give.
               while((n = inflater.inflate(uncompr, 0, uncompr.length)) != 0)
                  im_out.write(uncompr, 0, n);
            }
            catch(DataFormatException e) {
               throw new IOException("inflate error: "+e.getMessage());
            }
            // Only a finished stream flushes and closes the output and releases the inflater.
            if(inflater.finished()) {
               im_out.flush();
               im_out.close();
               inflater.end();
               return;
            }
            if(inflater.needsDictionary())
               throw new IOException("dictionary not supported!");
            // When the inflater needs more input, the loop goes round again and fetches the next
            // chunk at pos.
            if(inflater.needsInput()) {
            }
         }        
      }

      /**
       * Prints each entry of the response's log list to standard output, casting every entry to
       * String.
       */
      private void dumpLog(Response response) {
         List log = response.getList("log");
         if(log != null) {
            int cnt = log.size();
            for(int i = 0; i < cnt; i++) {
               String s = (String)log.get(i);
               System.out.println("log: "+s);
            }
         }
      }
      /**
       * The count sent with each chunk request.
       */
      private static final int PAGE_SIZE = 16384;
   }
}
