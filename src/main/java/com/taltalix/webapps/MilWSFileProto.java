package com.taltalix.webapps;

import com.taltalix.connect.DataContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Sends file and email requests through the given DataContext. Every method needs a non-null
 * context.
 */
public class MilWSFileProto
{
/**
 * Helper package to allow questions to be asked about external files, without needing
 * to know where those files exist on the file system.
 * getFileFromServer Expects a server_dirname/server_filename combination, such as
 * "system_dir" and "inets.cfg".  It will return a List of strings corresponding to the lines
 * of that file.
 * If the server reports an open error, a Vector is returned whose only element is the
 * open_status List [ status, error_message ].  Other errors make getFileFromServer
 * return null.
 */

  //indices to config "info" vector begin here.
  public static final int STATUS_TYPE = 0;
  public static final int STATUS_MESSAGE = 1;
  //values used as config "info" vector begin here.
  public static final String STATUS_OK = "ok";
  public static final String STATUS_ERROR = "error";
  //other public constants
  static public final String WRITE_FILE = "write_file";
  static public final String MILPROTO_TARGET = "target";
  private static Logger m_logger = Logger.getLogger(MilWSFileProto.class.getName());
  
  //indices to return string begin here.
  public static final int STATUS_LIST = 0;
  /**
   * An open error returns a Vector whose element at STATUS_LIST is the [status, message] list, so
   * callers can tell it apart from file lines by element type.
   */
  public static final int FILE_LIST = 1;
  private DataContext m_dataContext;
   
  public static String getVersion()
  {
    return "320.3";
  }

  public MilWSFileProto(DataContext context) 
  {
    m_dataContext = context;
  }


  public List getFileFromServer(String server_dirname, String server_filename, 
                                           String direct_pathname)
  {
    Response response = null;
    // server_filename is always sent, as "" when null. The directory and path keys are sent only
    // when non-null.
    if (server_filename == null) {
      server_filename = "";
    }
    Request req = new Request("get_file");
    req.put("server_filename",server_filename);
    if (server_dirname != null) {
      req.put("server_dirname",server_dirname);
    }
    if (direct_pathname != null) {
      req.put("filepath",direct_pathname);
    }
    // A NullPointerException from the send is treated as a lost connection. response stays null,
    // so the null branch below logs a second time.
    try {
      response = m_dataContext.sendDataRequest(req);
    } catch (NullPointerException npe) {
      getFileFromServerError("Error, most likely due to failed connection " + npe);
    }
    if (response == null) {
      getFileFromServerError("error communicating with Server.");
    } else {
      Object open_status_ob = response.get("open_status");
      if (open_status_ob instanceof List) {
        List open_status = (List)open_status_ob;
        //open_status = [ status, error_message ].
        Object status_string = open_status.get(0);
        if (status_string instanceof String) {
          if (((String)status_string).equals(STATUS_OK)) {
            Object textfile_ob = response.get("textfile");
            if (textfile_ob instanceof List) {
              List textfile = (List)textfile_ob;
              Object end_status_ob = response.get("end_status");
              if (end_status_ob instanceof List) {
                List end_status = (List)end_status_ob;
                status_string = end_status.get(0);
                if (status_string instanceof String) {
                  // A non-ok end_status is only logged; the lines read so far are still returned
                  // as a normal result.
                  if (!((String)status_string).equals(STATUS_OK)) {
                    Object message_string = end_status.get(1);
                    if (message_string instanceof String) {
                      m_logger.error((String)message_string);
                    } else {
                      // The replacement text is written into the response list and logged. The
                      // caller still receives textfile.
                      end_status.set(1,getFileFromServerError("bad error string for end_status"));
                    }
                  }
                  return textfile;                  
                }
              } else {
                getFileFromServerError("error returning end_status; null or not a List");
              }
            } else {
              getFileFromServerError("error returning textfile; null or not a List");
            }

          } else {
            // An open error with a String message returns a one-element Vector holding open_status
            // instead of null.
            Object message_string = open_status.get(1);
            if (message_string instanceof String) {
              m_logger.error((String)message_string);
              Vector result = new Vector();
              result.add(open_status);
              return result;
            } else {
              getFileFromServerError("bad error string for open_status");
            }
          }
        } else {
          getFileFromServerError("bad open_status data.");
        }
      } else {
        getFileFromServerError("error returning open_status; null or not a List");
      }
    }
    // Every other failure returns null. This includes an end_status whose first element is not a
    // String, which is not logged.
    return null;
  }

  /**
   * Attempts to write a file to the server, at the location designated by the
   * information.  Returns null upon success.  Upon failure, returns a String describing
   * the reason for the failure. Defaults to no archiving versions of file.
   */
  public String writeFileOnServer(String server_dirname, String server_filename, 
                                  String direct_pathname, List file_lines)
  {
    // Defaults are ensure_newline on, always_add_newline off, and no archiving.
    return writeFileOnServer(server_dirname, server_filename, direct_pathname, 
			     file_lines, true, false, 0);
  }

  /**
   * Attempts to write a file to the server, at the location designated by the
   * information.  Returns null upon success.  Upon failure, returns a String describing
   * the reason for the failure. Use this if you do not need to archive versions of file.
   */
  public String writeFileOnServer(String server_dirname, String server_filename, 
                           String direct_pathname, String local_pathname)
  {
    return writeFileOnServer(server_dirname, server_filename, direct_pathname, 
			     local_pathname, true, false, 0);
  }

  /**
   * Attempts to write a file to the server, at the location designated by the
   * information.  Returns null upon success.  Upon failure, returns a String describing
   * the reason for the failure. Save N previous version of file, where N=archive_versions.
   */
  public String writeFileOnServer(String server_dirname, String server_filename, 
                                  String direct_pathname, List file_lines, int archive_versions)
  {
    return writeFileOnServer(server_dirname, server_filename, direct_pathname, 
			     file_lines, true, false, archive_versions);
  }

  /**
   * Attempts to write a file to the server, at the location designated by the
   * information.  Returns null upon success.  Upon failure, returns a String describing
   * the reason for the failure. Save N previous version of file, where N=archive_versions.
   */
  public String writeFileOnServer(String server_dirname, String server_filename, 
                           String direct_pathname, String local_pathname, int archive_versions)
  {
    return writeFileOnServer(server_dirname, server_filename, direct_pathname, 
			     local_pathname, true, false, archive_versions);
  }

  /**
   * Attempts to write a file to the server, at the location designated by the
   * information.  Returns null upon success.  Upon failure, returns a String describing
   * the reason for the failure. The lines are read from the local file local_pathname;
   * ensure_newline and always_add_newline are passed on to the server.
   * If archive_versions > 0, then keep that many previous versions of the file.
   */
  public String writeFileOnServer(String server_dirname, String server_filename, 
                           String direct_pathname, String local_pathname, boolean ensure_newline,
			   boolean always_add_newline, int archive_versions)
  {
    // readLine strips line terminators, so the server receives bare lines.
    FileReader filereader;
    try {
      filereader = new FileReader(local_pathname);
    } catch (FileNotFoundException fne) {
      return writeFileOnServerError("Local file " + local_pathname + " not found: " + fne);
    }
    BufferedReader bufreader = new BufferedReader(filereader);
      
    Vector file_lines = new Vector();
    try {
      String read_result;
      while ((read_result = bufreader.readLine()) != null) {
        file_lines.add(read_result);
      }
    } catch (IOException ioe) {
      try {
        bufreader.close();
      } catch (IOException cioe) {
        m_logger.error("IO Exception while closing local file " + local_pathname + ": " + cioe);
      }
      return writeFileOnServerError("IOException reading " + local_pathname + ": " + ioe);
    }
    // A close failure fails the write even though every line was already read.
    try {
      bufreader.close();
    } catch (IOException ioe) {
      return writeFileOnServerError("IO Exception while closing local file " + local_pathname + 
		    " after reading: " + ioe);
    }
    return writeFileOnServer(server_dirname, server_filename, direct_pathname, file_lines, 
                             ensure_newline, always_add_newline, archive_versions);
  }
  

  /**
   * Attempts to write a file to the server, at the location designated by the
   * information.  Returns null upon success.  Upon failure, returns a String describing
   * the reason for the failure. Save N previous version of file, where N=archive_versions.
   */
  public String writeFileOnServer(String server_dirname, String server_filename, 
                                  String direct_pathname, List file_lines, boolean ensure_newline,
				  boolean always_add_newline, int archive_versions)
  {
    m_logger.debug("writeFileOnServer sdir " + server_dirname + " sfile " + server_filename +
               " dirpath " + direct_pathname);
    Request req = new Request("write_file");
    if (server_dirname != null) {
      // The directory goes under server_fileinfo_lookup here, not the server_dirname key used by
      // get_file.
      req.put("server_fileinfo_lookup",server_dirname);
    }
    if (server_filename != null) {
      req.put("server_filename",server_filename);
    }
    if (direct_pathname != null) {
      req.put("filepath",direct_pathname);
    }
    req.put("filelines",file_lines);
    if (ensure_newline) req.put("ensure_newline","true");
    if (always_add_newline) req.put("always_add_newline","true");
    // The archive key is sent only for positive counts; zero or negative means no archiving.
    if (archive_versions > 0) req.put("archive",archive_versions);
    Response response = null;
    try {
      response = m_dataContext.sendDataRequest(req);
    } catch (NullPointerException npe) {
      return writeFileOnServerError("Error, most likely due to failed connection " + npe);
    }
    if (response == null) {
      return writeFileOnServerError("Error communicating with server.");
    } 
    // The server may reply with a [status, message] list or a plain status string plus
    // errmsg/target keys. Success is recognised only in the list form.
    Object status_ob = response.get("status");
    if (status_ob instanceof List) {
      List status = (List)status_ob;
      Object status_string = status.get(0);
      if (status_string instanceof String) {
        if (((String)status_string).equals(STATUS_OK)) {
          return null;
        } 
        // A non-ok list with no String message falls through to the generic error below.
        Object error_string = status.get(1);
        if (error_string instanceof String) {
	  return writeFileOnServerError("error status from server: " + error_string);
	}
      }
    } else if (status_ob instanceof String) {
      // Any string status is returned as a failure message. For "error", errmsg is preferred, then
      // target.
      if (!((String)status_ob).equals("error")) {
        return writeFileOnServerError("status from server: " + (String)status_ob);
      }
      String message = (String)response.get("errmsg");
      if (message != null) {
        return writeFileOnServerError("status from server: " + message);
      }
      message = (String)response.get("target");
      if (message != null) {
        return writeFileOnServerError("status from server: " + message);
      }
    }
    return writeFileOnServerError("Bad status data returned from server");
  }

  /**
   * Returns the prefixed message as well as logging it, so writers can return it directly.
   */
  private String getFileFromServerError(String message)
  {
    String result="getFileFromServer: " + message;
    m_logger.error(result);
    return result;
  }
  private String writeFileOnServerError(String message)
  {
    String result="writeFileOnServer: " + message;
    m_logger.error(result);
    return result;
  }

  /**
   * Delete file from catalog
   */
  public boolean deleteFileFromServer(String server_filename,String direct_pathname)
  {
    Request req = new Request("delete_file");
    if (server_filename != null)
      req.put("server_filename",server_filename);
    if (direct_pathname != null)
      req.put("filepath",direct_pathname);

    Response response = m_dataContext.sendDataRequest(req);
    if (response == null)
    {
      getFileFromServerError("error communicating with Server.");
      return false;
    }

    // A missing status, "fail" or "error" all give false; anything else counts as deleted.
    String sStatus = response.getString("status",null);
    if (sStatus==null || sStatus.equals("fail") || sStatus.equals("error"))
    {  return false; }
    return true;
  }

  /**
   * Get File Size
   */
  public int getFileSizeFromServer(String server_filename,String direct_pathname)
  {
      Request req = new Request("get_file_size");

      if (server_filename != null)
      req.put("server_filename",server_filename);

      if (direct_pathname != null)
      req.put("filepath",direct_pathname);

      Response response = m_dataContext.sendDataRequest(req);
      if (response == null)
      {
	getFileFromServerError("error communicating with Server.");
	return 0;
      }

      String sStatus = response.getString("status",null);
      String sSize = response.getString("size",null);
      // 0 is returned for every failure, which callers cannot tell apart from an empty file.
      if (sStatus==null || sStatus.equals("fail") || sSize == null)
	return 0;
      else
      {
	try { return new Integer(sSize).intValue(); }
	catch (NumberFormatException e) { return 0; }
      }
  }

  /**
   * Get Timestamp (server date); -1 if unavailable
   */
  public int getTimestampFromServer()
  {
	Request req = new Request("gettodaysdate");
	Response response = m_dataContext.sendDataRequest(req);
	if (response == null) return -1;

	String timestamp = response.getString("timestamp",null);
	if (timestamp == null) return -1;

	// A missing or non-numeric timestamp gives -1, the same as no response.
	try { return Integer.parseInt(timestamp); }
	catch (NumberFormatException e) { return -1; }
  }

  /**** sendEmailFromCatalogServer
   * Request sending of email from catalog server
   * Returns true if email send was "loosely" OK, or false they were not.
   * Note: false returned only if inputs not good, on communication failure, or if the
   * server returns an error status.  Success may not be guaranteed.
   */
  public boolean sendEmailFromCatalogServer(String sApp, // carried into app field of email
  		String sSubject, // carried into subject field of email
  		String sTo, // carried into To: fields of email
  		String sFrom, // if not null, text added to From: field in email message
  		String sReplyTo, // if not null, text added to ReplyTo: field in email message
  		String sCC, // if not null, text added to CC: fields of email
  		String sContentType, // e.g., "text/html; charset=ISO-8859-1"
  		String sCharset, // if not null, charset for message text (e.g., "ISO-8859-1")
  		Vector vText) // lines of message text to follow Subject line of message
  {
  	// First check validities of inputs
  	if (sTo == null || sTo.length()<1) {
    		// sTo must be non-empty and vText non-null. Every other field is optional and is sent
    		// only when non-null.
    		m_logger.error("sendEmailFromServer: Bad sTo string");
    		return false;	
  	}
  	if (vText == null) {
  		m_logger.error("sendEmailFromServer: Null vText");
  		return false;
  	}
 
    	Request req = new Request("webapp_send_email");
    	if (sApp != null) req.put("email_app",sApp);
    	if (sSubject != null) req.put("email_subject",sSubject);
    	req.put("email_to",sTo);
    	if (sFrom != null) req.put("email_from",sFrom);
    	if (sReplyTo != null) req.put("email_reply_to",sReplyTo);
    	if (sCC != null) req.put("email_cc",sCC);
    	if (sContentType != null) req.put("email_content_type",sContentType);
    	if (sCharset != null) req.put("email_charset",sCharset);
    	req.put("email_text",vText);

    	Response response=null;
    	// Any exception from the send is caught here, not just NullPointerException as elsewhere.
    	try {
      	   response = m_dataContext.sendDataRequest(req);
    	} catch (Exception e) {
      		m_logger.error("sendEmailFromServer: sendPost threw error: " + e);
      		return false;
    	}

    	if (response == null) {
      	   m_logger.error("sendEmailFromServer: Error communicating with catalog server.");
      	   return false;
    	}

    	Object status_ob = response.get("status");
    	// Only the literal string "error" counts as failure. A missing or other status is reported
    	// as success.
    	if (status_ob instanceof String && ((String)status_ob).equals("error")) {
      	   m_logger.error("sendEmailFromServer: Catalog server returned an error status.");
      	   return false;
    	} 
    	return true;
  }

}
