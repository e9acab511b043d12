package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * milfileprotocol provides communication between a client program that is
 * manipulating a text file and the server that is storing the file.
 * 
 * The methods are basically wrappers around a request onto the server.
 */

public class milfileprotocol
{

   // Indexes into the status lists returned by the server:
   public final static int STATUS_TYPE = 0;
   /**
    * STATUS_TYPE and STATUS_MESSAGE index into a status list: the type string, which equals OK on
    * success, comes first; the server's message comes second.
    */
   public final static int STATUS_MESSAGE = 1;
   public final static String OK = "ok";

   // Support for the data returned from get_file:
   public final static int STATUS_LIST = 0;
   /**
    * STATUS_LIST and FILE_LIST index into the List returned by getFileFromServer: the status list
    * comes first, and the file lines follow only when the file was opened.
    */
   public final static int FILE_LIST = 1;
   
   public static List getFileFromServerToLocal(String server_lookup_filename,String direct_pathname, String local_pathname)
   {
		// A null dirname means no server_dirname key is sent, so the server resolves the file by
		// server_lookup_filename alone.
		return getFileFromServerToLocal( null, server_lookup_filename, direct_pathname, local_pathname);   
   }
	
   public static List getFileFromServerToLocal(String server_dirname,String server_filename,String direct_pathname, String local_pathname)
   {
		return getFileFromServerToLocal(ApplicationContext.Registry.lookup(), server_dirname, server_filename,
										direct_pathname, local_pathname);
   }

	/**
	 * Sends a get_file request to the server for the contents of the file
	 * and writes the returned lines to the local file.
	 */
	public static List getFileFromServerToLocal(ApplicationContext appContext,
												String server_dirname,String server_filename,
                                                String direct_pathname,
												String local_pathname)
	{
		// For the request onto the server:
		List get_result = getFileFromServer(appContext, server_dirname, server_filename,direct_pathname);
		// A null result means getFileFromServer has already printed the reason.
		if (get_result == null) // Error already displayed.
		{
			return null;
		}
		// For the request back from the server:
		List end_status = (List)get_result.get(0);
		// If the open failed, the result holds only the open status, and it is never OK. That
		// return happens here, so get(1) is reached only for the two-element result.
		String status = (String)end_status.get(0);
		// An end status that is not OK also discards any lines that arrived with it.
		if (!status.equals(OK)) // Error already displayed.
		{
			return null;
		}
		List file_lines = (List)get_result.get(1);

		FileOutputStream fileoutputstream;
		try
		{
			fileoutputstream = new FileOutputStream(local_pathname);
		}
		catch (FileNotFoundException fnfe)
		{
			writeFileOnServerError("Error saving local file " + local_pathname +
                                   ": " + fnfe);
			return null;
		}
		OutputStreamWriter writer = new OutputStreamWriter(fileoutputstream);

		try
		{
			for (Iterator it = file_lines.iterator(); it.hasNext(); )
			{
                // Write out each line, terminated by a newline.
				String line = (String)it.next() + "\n";
				writer.write(line,0,line.length());
			}
		}
		catch (IOException ioe)
		{
			// A write failure is reported, the writer closed and null returned.
			writeFileOnServerError("Error while writing local file " +
                                    local_pathname + ": " + ioe);
			try
			{
				writer.close();
			}
			catch (IOException ioe2)
			{
			}
			return null;
		}
		try
		{
			// Closing flushes the writer's buffer; without it, trailing lines may never reach the
			// file.
			writer.close();
		}
		catch (IOException ioe)
		{
			writeFileOnServerError("IO Exception while closing local file " + local_pathname
								 + " after writing: " + ioe);
			return null;
		}
		return file_lines;
	}

   public static List getFileFromServer(String server_lookup_filename, String direct_pathname)
   {
	   return getFileFromServer(null, server_lookup_filename, direct_pathname);
   }
   public static List getFileFromServer(String server_dirname, String server_filename,String direct_pathname)
   {
	   return getFileFromServer(ApplicationContext.Registry.lookup(), server_dirname, server_filename, direct_pathname);
   }

	/**
	 * Sends a get_file request to the server for the contents of the file
	 * and returns what the server sends back.
	 * This version lets the server show error messages on its console.
	 */
	public static List getFileFromServer(ApplicationContext appContext, String server_dirname, String server_filename,String direct_pathname)
	{
		// The server is allowed to print its own error messages by default.
		return getFileFromServer(appContext, server_dirname, server_filename, direct_pathname, true);
	}
	/**
	 * Sends a get_file request to the server for the contents of the file
	 * and returns what the server sends back.
	 * @param bSyserr allows control over whether error messages are
     *        shown on the server console.
	 */
	public static List getFileFromServer(ApplicationContext appContext, String server_dirname, String server_filename,String direct_pathname, boolean bSyserr)
	{
		// Prepare the request for transfer over to the server:
		Request req = new Request("get_file");
		// Required value:
		req.put("server_filename",server_filename);
		// The following indicates whether or not the server will display
		// error messages on its console window:
		if (bSyserr == false)
		{
			// The key is sent only to turn console output off; when it is absent, the server
			// prints.
			req.put("no_syserr","true");
		}

		// Null arguments are left out of the request rather than sent as values.
		if (server_dirname != null)
		{
			req.put("server_dirname",server_dirname);
		}
		if (direct_pathname != null)
		{
			req.put("filepath",direct_pathname);
		}
		Map map = appContext.sendRequest(req);
		if (map == null)
		{
			// Every path that ends in the final return null prints its reason first.
			getFileFromServerError("error communicating with Server.");
		}
		else
		{
			Object open_status_ob = map.get("open_status");
			if (open_status_ob instanceof List)
			{
				List open_status = (List)open_status_ob;
				// The server's open_status must hold the status string first, and a message second
				// when it is not OK.
				Object status_stringob = open_status.get(0);
				if (status_stringob instanceof String)
				{
					String status_string = (String)status_stringob;
					if (status_string.equals(OK))
					{
						// Get the file contents:
						Object textfile_ob = map.get("textfile");
						if (textfile_ob instanceof List)
						{
							List textfile = (List)textfile_ob;
							Object end_status_ob = map.get("end_status");
							if (end_status_ob instanceof List)
							{
								List end_status = (List)end_status_ob;
								status_stringob = end_status.get(0);
								if (status_stringob instanceof String)
								{
									status_string = (String)status_stringob;
									if (!status_string.equals(OK))
									{
										// If there's an error message, we extract it...
										Object message_string = end_status.get(1);
										if (message_string instanceof String)
										{
											// In addition to returning the status,
											// we print it out -- it would otherwise
											// be unnoticed:
											System.out.println((String)message_string);
										}
										else
										{
											// A non-String message is replaced in place by the
											// printed error text, so callers reading
											// STATUS_MESSAGE always get a String.
											end_status.set(1,getFileFromServerError("bad error string for end_status"));
										}
									}
									// The reply has the shape [end_status, textfile], and it is
									// returned even when end_status is not OK.
									Vector valid = new Vector();

									// The end status is always returned,
									// even if an error message was sent:
									valid.add(end_status);

									// The file contents are a List of Strings:
									valid.add(textfile);
									return valid;
								}
							}
							else
							{
								getFileFromServerError("error returning end_status; null or not a List");
							}
						}
						else
						{
							getFileFromServerError("error returning textfile; null or not a List");
						}
					}
					else
					{
						Object message_string = open_status.get(1);
						if (message_string instanceof String)
						{
							System.out.println((String)message_string);
							// Pass the failed open status along to the caller.
							Vector result = new Vector();
							result.add(open_status);
							return result;
						}
						else
						{
							// A failed open with a non-String message yields null, not the
							// one-element result.
							getFileFromServerError("bad error string for open_status");
						}
					}
				}
				else
				{
					getFileFromServerError("bad open_status data.");
				}
			}
			else
			{
				getFileFromServerError("error returning open_status; null or not a List");
			}
		}
		return null;
	}

   public static List getFileFromServer(String server_lookup_filename)
   {
	   // No direct path; a null path is not sent to the server.
	   return getFileFromServer(
               server_lookup_filename,
               (String)null
           );
   }

   public static String writeFileOnServer(String server_dirname,String server_filename,
                                          String direct_pathname,
										  List file_lines)
   {
	   // The defaults are ensure_newline true, always_add_newline false and archive_versions 0, so
	   // no archive is requested.
	   return writeFileOnServer(
	   		   server_dirname, server_filename, direct_pathname, file_lines, true, false, 0
   		   );
   }
	
   public static String writeFileOnServer(String server_dirname,String server_filename,
                                          String direct_pathname,
										  String local_pathname)
   {
	   return writeFileOnServer(
	   		   server_dirname, server_filename, direct_pathname, local_pathname, true, false, 0
   		   );
   }

   public static String writeFileOnServer(String server_dirname,String server_filename,
                                          String direct_pathname,
										  List file_lines,int archive_versions)
   {
	   return writeFileOnServer(
	   		   server_dirname, server_filename, direct_pathname, file_lines, true, false, archive_versions
   		   );
   }

   public static String writeFileOnServer(String server_dirname,String server_filename,
                                          String direct_pathname,
										  String local_pathname,int archive_versions)
   {
	   return writeFileOnServer(
	   		   server_dirname, server_filename, direct_pathname, local_pathname, true, false, archive_versions
   		   );
   }

   /**
    * Reads the local file into lines and sends them. readLine strips "\n", "\r" and "\r\n", so the
    * server receives bare lines and the newline flags decide the terminators.
    */
   public static String writeFileOnServer(String server_dirname,String server_filename,
                                          String direct_pathname,
										  String local_pathname,
										  boolean ensure_newline,
										  boolean always_add_newline,
										  int archive_versions)
   {
		FileReader filereader;
		try
		{
			filereader =
				new FileReader(local_pathname);
		}
		catch (FileNotFoundException fne)
		{
			return writeFileOnServerError("Local file " + local_pathname + " not found: " +
                                        fne);
		}
		BufferedReader bufreader = new BufferedReader(filereader);
		String read_result;
		Vector file_lines = new Vector();

		try
		{
			while ((read_result = bufreader.readLine()) != null)
			{
				file_lines.add(read_result);
			}
		}
		catch (IOException ioe)
		{
			try { bufreader.close(); } catch (IOException cioe) {}
			return writeFileOnServerError("IOException reading " + local_pathname + ": " +
                                        ioe);
		}

		try
		{
			bufreader.close();
		}
		catch (IOException ioe)
		{
			return writeFileOnServerError("IO Exception while closing local file " + local_pathname
										 + " after reading: " + ioe);
		}
	   // The return is null on success, otherwise the printed error message.
	   return
		   writeFileOnServer(
			   server_dirname, server_filename, direct_pathname, file_lines, ensure_newline, always_add_newline, archive_versions
		   );
   }
	
   public static String writeFileOnServer(String server_dirname,String server_filename,
								   String direct_pathname,
								   List file_lines,boolean ensure_newline,
								   boolean always_add_newline,int archive_versions)
   {
	   return writeFileOnServer(
	   		ApplicationContext.Registry.lookup(),
	   		server_dirname, server_filename, direct_pathname,
	   		file_lines, ensure_newline, always_add_newline,
	   		archive_versions);
   }

   /**
	* Sends a write_file request to the server containing the file
	* location and the contents of the file.
	* 
	* @return null on success, otherwise the error message.
	*/
   public static String writeFileOnServer(ApplicationContext appContext,
   										String server_dirname,
										String server_filename,
										String direct_pathname,
										List file_lines,
										boolean ensure_newline,
										boolean always_add_newline,
										int archive_versions)
   {
	Request req = new Request("write_file");
	if (server_dirname != null)
	{
		// For write_file the directory goes under "server_fileinfo_lookup", not "server_dirname"
		// as in get_file.
		req.put("server_fileinfo_lookup",server_dirname);
	}
	if (server_filename != null)
	{
		req.put("server_filename",server_filename);
	}
	if (direct_pathname != null)
	{
		req.put("filepath",direct_pathname);
	}
	// The lines are always sent, unlike the optional keys above.
	req.put("filelines",file_lines);
	if (ensure_newline == true)
	{
		req.put("ensure_newline","true");
	}
	if (always_add_newline == true)
	{
		req.put("always_add_newline","true");
	}
	// Zero or a negative count sends no archive key at all. For example, 3 is sent as "3".
	if (archive_versions > 0)
	{
		String archive_versions_str =
			Integer.toString(archive_versions);
		req.put("archive",archive_versions_str);
	}

	Map map = appContext.sendRequest(req);
	// checking for errors:
	if (map == null)
	{
		  return writeFileOnServerError("Error communicating with server.");
	}
	else
	{
		// Check the status returned by the server:
		Object status_ob = map.get("status");
		if (status_ob instanceof List)
		{
			List status = (List)status_ob;
			Object status_string = status.get(0);
			if (status_string instanceof String)
			{
				if (((String)status_string).equals(OK))
				{
					// Only this path returns null; every failure returns a non-null, already
					// printed message.
					return null; // no errors
				}
				else
				{
					// A non-OK status without a String message falls through to the generic
					// message below.
					Object error_string = status.get(1);
					if (error_string instanceof String)
					{
						return writeFileOnServerError("error status from server: " + error_string);
					}
				}
			}
		}
		return writeFileOnServerError("Bad status data returned from server");
	}
   }

   /**
    * Prints the error message to the console and returns it.
    */
   private static String getFileFromServerError(String message)
   {
	   // For example, "milfileprotocol.getFileFromServer: error communicating with Server."
	   String result = "milfileprotocol.getFileFromServer: " + message;
	   System.out.println(result);
	   return result;
   }
   private static String writeFileOnServerError(String message)
   {
		String result = "milfileprotocol.writeFileOnServer: " + message;
		System.out.println(result);
		return result;
   }

   public static boolean deleteFileFromServer(String server_filename,String direct_pathname)
   {
	       return deleteFileFromServer(ApplicationContext.Registry.lookup(),server_filename,direct_pathname);
   }
   public static boolean deleteFileFromServer(ApplicationContext appContext, String server_filename,
			   String direct_pathname)
   {
	    // Prepare the request for transfer over to the server:
	    Request req = new Request("delete_file");
	    // Required value:
	    req.put("server_filename",server_filename);

        if (direct_pathname != null)
        {
            req.put("filepath",direct_pathname);
        }
   	  
   	    Map map = appContext.sendRequest(req);
	    if (map == null)
	    {
		    // Delete and size failures reuse the getFileFromServer prefix in their messages.
		    getFileFromServerError("error communicating with Server.");
		    return false;
	    }
	    
	    // Here "status" is a plain String, not a List as for write_file. Only null or "fail"
	    // counts as failure; any other value is success.
	    String sStatus = (String)map.get("status"); // success or fail
	    if (sStatus == null || sStatus.equals("fail"))
	    	return false;
	    else
	    	return true;
   }
   
   public static int getFileSizeFromServer(String server_filename,String direct_pathname)
   {
	       return getFileSizeFromServer(ApplicationContext.Registry.lookup(),server_filename,direct_pathname);
   }
   public static int getFileSizeFromServer(ApplicationContext appContext, String server_filename,
			   String direct_pathname)
   {
	    // Prepare the request for transfer over to the server:
	    Request req = new Request("get_file_size");
	    // Required value:
	    req.put("server_filename",server_filename);

        if (direct_pathname != null)
        {
            req.put("filepath",direct_pathname);
        }
   	  
   	    Map map = appContext.sendRequest(req);
	    if (map == null)
	    {
		    getFileFromServerError("error communicating with Server.");
		    // Zero also stands for every failure, so a failure cannot be told apart from an empty
		    // file.
		    return 0;
	    }
	    
	    String sStatus = (String)map.get("status"); // success or fail
	    String sSize = (String)map.get("size"); 
	    if (sStatus == null || sStatus.equals("fail") || sSize == null)
	    	return 0;
	    else
	    	try { return (new Integer(sSize)).intValue(); }
	    	catch (NumberFormatException nfe) { return 0; }
   }   
}
