/*
 * Client helpers that move text files to and from a server by sending named Request maps through
 * an ApplicationContext and checking the reply maps. Each operation has a chain of overloads that
 * fill in defaults and end in one method taking the context: the registry's context, true for
 * syserr, ensure_newline true, always_add_newline false and zero archive versions. Reads give back
 * a list whose first element is a status list and whose second, after a successful open, is the
 * file's lines. Writes return null on success or an error text. Each error is printed to standard
 * output with a prefix naming the operation.
 */
package com.taltalix.connect;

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

public class milfileprotocol {
/**
 * Index of the status string in a status list; STATUS_MESSAGE is the index of the message that
 * follows it.
 */
public static final int STATUS_TYPE=0;
public static final int STATUS_MESSAGE=1;
public static final String OK="ok";
/**
 * Positions in the list built by getFileFromServer: the status list first, then the file lines
 * when the open succeeded.
 */
public static final int STATUS_LIST=0;
public static final int FILE_LIST=1;

/**
 * The lookup name is sent as the server filename with no directory.
 */
public static List getFileFromServerToLocal(String server_lookup_filename,
                                            String direct_pathname,
                                            String local_pathname)
{
    return getFileFromServerToLocal(null, server_lookup_filename,
                                    direct_pathname, local_pathname);
}
public static List getFileFromServerToLocal(String server_dirname,
                                            String server_filename,
                                            String direct_pathname,
                                            String local_pathname)
{
    return getFileFromServerToLocal(ApplicationContext.Registry.lookup(),
                                    server_dirname, server_filename,
                                    direct_pathname, local_pathname);
}
/**
 * Returns the fetched lines only when both the fetch and the local write succeed; otherwise it
 * returns null.
 */
public static List getFileFromServerToLocal(ApplicationContext appContext,
                                            String server_dirname,
                                            String server_filename,
                                            String direct_pathname,
                                            String local_pathname)
{
    List get_result=getFileFromServer(appContext, server_dirname, server_filename,
                                      direct_pathname);
    if (get_result==null)
        return null;

    // When the open fails, the result holds only open_status, so its non-OK status returns here
    // before index 1 is read. A non-OK end_status also returns null even though lines came back.
    List end_status=(List)get_result.get(0);
    String status=(String)end_status.get(0);
    if(!status.equals(OK))
        return null;

    List file_lines=(List)get_result.get(1);

    FileOutputStream fileoutputstream;
    try {
        fileoutputstream=new FileOutputStream(local_pathname);
    }catch(FileNotFoundException fnfe){
        writeFileOnServerError("Error saving local file " + local_pathname + ": " + fnfe);
        return null;
    }
    // No charset is given, so the platform default encoding is used for the local file.
    OutputStreamWriter outstream=new OutputStreamWriter(fileoutputstream);

    // A write error closes the stream and returns null; otherwise the close below decides the return value.
    try {
        Iterator it=file_lines.iterator();
        while(it.hasNext()){
            // Every line, including the last, is written with a trailing "\n" whatever the
            // platform.
            String line=((String)it.next())+"\n";
            outstream.write(line,0,line.length());
 }
    }catch(IOException ioe){
        writeFileOnServerError("Error while writing local file " + local_pathname + ": " + ioe);
        try {
            outstream.close();
        }catch(IOException ioe2){
        }
        return null;
    }

    try {
        // Closing flushes the writer's buffer, so a failure here can mean data was lost, and null
        // is returned.
        outstream.close();
        return file_lines;
    }catch(IOException ioe){
        writeFileOnServerError("IO Exception while closing local file " + local_pathname + " after writing: " + ioe);
        return null;
    }
}
public static List getFileFromServer(String server_lookup_filename,
                                     String direct_pathname)
{
         return getFileFromServer(null, server_lookup_filename,
                                  direct_pathname);
}
public static List getFileFromServer(String server_dirname,
                                     String server_filename,
                                     String direct_pathname)
{
         return getFileFromServer(ApplicationContext.Registry.lookup(),
                                  server_dirname, server_filename, direct_pathname);
}
/**
 * Server-side error output stays on unless the last overload is called with false.
 */
public static List getFileFromServer(ApplicationContext appContext,
                                     String server_dirname,
                                     String server_filename,
                                     String direct_pathname)
{
         return getFileFromServer(appContext,
                      server_dirname, server_filename, direct_pathname, true);
}
public static List getFileFromServer(ApplicationContext appContext,
                                     String server_dirname,
                                     String server_filename,
                                     String direct_pathname,
                                     boolean bSyserr)
{
    // ask the server for the contents of a file
	Request req=new Request("get_file");
        req.put("server_filename",server_filename);
        if (!bSyserr)
            req.put("no_syserr","true");
        if (server_dirname!=null)
            req.put("server_dirname",server_dirname);
        if (direct_pathname!=null)
            req.put("filepath",direct_pathname);
	Map map=appContext.sendRequest(req);
	    if(map==null){
            getFileFromServerError("error communicating with Server.");
            return null;
        }

	    // The reply is checked step by step: open_status must be a List whose first item is a
	    // String. When that string is "ok", both "textfile" and "end_status" must be Lists. A
	    // failed check prints a message and returns null.
	    Object open_status_ob=map.get("open_status");
            if (open_status_ob instanceof List){
                List open_status=(List)open_status_ob;
	        Object status_string=open_status.get(0);
                if(status_string instanceof String){
                    if(((String)status_string).equals(OK)){
	                Object textfile_ob=map.get("textfile");
                        if (textfile_ob instanceof List){
	                    List textfile=(List)textfile_ob;
	                    Object end_status_ob=map.get("end_status");
                            if(end_status_ob instanceof List){
                                List end_status=(List)end_status_ob;
	                        status_string=end_status.get(0);
                                if(status_string instanceof String){
                                    // A non-OK end_status still yields the two-element result; the
                                    // message is printed, or replaced by the prefixed error text
                                    // when it is not a String, so index 1 then always holds a
                                    // String.
                                    if(!((String)status_string).equals(OK)){
					Object message_string=end_status.get(1);
                                        if(message_string instanceof String)
                                            System.out.println(((String)message_string));
					else
					    end_status.set(1,getFileFromServerError("bad error string for end_status"));
                                    }
                                    Vector result=new Vector();
                                    result.add(end_status);
                                    result.add(textfile);

		                    return result;
                                }else
                                    return null;
                            }else{
                                getFileFromServerError("error returning end_status; null or not a List");
                                return null;
                            }
                        }else{
                            getFileFromServerError("error returning textfile; null or not a List");
                            return null;
                        }
                    }else{
			// On a failed open the result has one element, open_status, and callers must not read
			// index 1.
			Object message_string=open_status.get(1);
                        if(message_string instanceof String){
                            System.out.println(((String)message_string));
                            Vector result=new Vector();
                            result.add(open_status);

                            return result;
                        }else{
                            getFileFromServerError("bad error string for open_status");
                            return null;
                        }
                    }
                }else{
                    getFileFromServerError("bad open_status data.");
                    return null;
                }
            }else{
                getFileFromServerError("error returning open_status; null or not a List");
                return null;
            }

}
/**
 * Calls the two-argument form with a null direct path, which in turn passes a null directory.
 */
public static List getFileFromServer(String server_lookup_filename)
{
         return getFileFromServer(server_lookup_filename, null);
}

/**
 * The list and file-path overloads below default to ensure_newline true, always_add_newline false
 * and zero archive versions (no "archive" key sent).
 */
public static String writeFileOnServer(String server_dirname,
                                       String server_filename,
                                       String direct_pathname,
                                       List file_lines)
{
         return writeFileOnServer(server_dirname, server_filename,
                                  direct_pathname, file_lines, true, false, 0);
}

public static String writeFileOnServer(String server_dirname,
                                        String server_filename,
                                        String direct_pathname,
                                        String local_pathname)
{
         return writeFileOnServer(server_dirname, server_filename,
                                  direct_pathname, local_pathname, true, false, 0);
}
public static String writeFileOnServer(String server_dirname,
                                       String server_filename,
                                       String direct_pathname,
                                       List file_lines,
                                       int archive_versions)
{
         return writeFileOnServer(server_dirname, server_filename,
                                  direct_pathname, file_lines, true, false, archive_versions);
}

public static String writeFileOnServer(String server_dirname,
                                        String server_filename,
                                        String direct_pathname,
                                        String local_pathname,
                                        int archive_versions)
{
         return writeFileOnServer(server_dirname, server_filename,
                                  direct_pathname, local_pathname, true, false, archive_versions);
}


/**
 * BufferedReader.readLine strips "\n", "\r" or "\r\n" endings, so whether the file ended in a
 * newline is lost; newline handling is left to the flags sent with the lines. FileReader decodes
 * with the platform default charset.
 */
public static String writeFileOnServer(String server_dirname,
                                       String server_filename,
                                       String direct_pathname,
                                       String local_pathname,
                                       boolean ensure_newline,
				       boolean always_add_newline,
                                       int archive_versions)
{
    FileReader filereader;
    try{
        filereader=new FileReader(local_pathname);
    }catch(FileNotFoundException fne){
        return writeFileOnServerError("Local file " + local_pathname + " not found: " + fne);
    }

    BufferedReader bufreader=new BufferedReader(filereader);
    
    String read_result;
    Vector file_lines=new Vector();

    try{
        while( (read_result=bufreader.readLine())!=null){
            file_lines.add(read_result);
	}
    }catch(IOException ioe){
        // The close failure is ignored here so that the read error is the one reported.
        try{ bufreader.close(); }catch(IOException cioe){}
        return writeFileOnServerError("IOException reading " + local_pathname + ": " + ioe);
    }
    try{
        bufreader.close();
    }catch(IOException ioe){
        return writeFileOnServerError("IO Exception while closing local file " + local_pathname + " after reading: " + ioe);
    }
         return writeFileOnServer(server_dirname, server_filename,
                                  direct_pathname, file_lines, ensure_newline, always_add_newline,  archive_versions);
}
public static String writeFileOnServer(String server_dirname,
                                       String server_filename,
                                       String direct_pathname,
                                       List file_lines,
                                       boolean ensure_newline,
                                       boolean always_add_newline,
                                       int archive_versions)
{
         return writeFileOnServer(ApplicationContext.Registry.lookup(),
                     server_dirname, server_filename, direct_pathname, file_lines, ensure_newline, always_add_newline, archive_versions);
}
/**
 * Note that the directory goes under "server_fileinfo_lookup" here, while get_file uses
 * "server_dirname".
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
    Request req=new Request("write_file");
    if (server_dirname!=null)
        req.put("server_fileinfo_lookup",server_dirname);
    if (server_filename!=null)
        req.put("server_filename",server_filename);
    if (direct_pathname!=null)
        req.put("filepath",direct_pathname);
    req.put("filelines",file_lines);
    if (ensure_newline)
	req.put("ensure_newline","true");
    if (always_add_newline)
        req.put("always_add_newline","true");
    // The count is sent as a decimal string, and only when positive; for example 3 sends "3",
    // while 0 or a negative value sends nothing.
    if (archive_versions>0){
        String archive_versions_str=Integer.toString(archive_versions);
        req.put("archive",archive_versions_str);
    }
	Map map=appContext.sendRequest(req);
	    
        if(map==null)
            return writeFileOnServerError("Error communicating with server.");

	    // Success needs a List whose first item is the String "ok". A non-OK status with a String
	    // message returns that message with a prefix. Anything else, including a non-String
	    // message, falls through to the generic bad-status text.
	    Object status_ob=map.get("status");
            if (status_ob instanceof List){
                List status=(List)status_ob;
                Object status_string=status.get(0);
                if(status_string instanceof String){
                    if(((String)status_string).equals(OK)){
                        return null;
                    }else{
			Object error_string=status.get(1);
                        if(error_string instanceof String)
                            return writeFileOnServerError("error status from server: " + error_string);
                    }
                }
            }

            return writeFileOnServerError("Bad status data returned from server");
}


/**
 * Builds the prefixed message, prints it and returns it. Most callers ignore the returned text.
 */
private static String getFileFromServerError(String message)
{
    String result="milfileprotocol.getFileFromServer: " + message;
    System.out.println(result);
    return result;
}

private static String writeFileOnServerError(String message)
{
    String result="milfileprotocol.writeFileOnServer: " + message;
    System.out.println(result);
    return result;
}

//
// This function will delete the file on the server and return boolean.
//
public static boolean deleteFileFromServer(String server_filename,
                                           String direct_pathname)
{
         return deleteFileFromServer(ApplicationContext.Registry.lookup(),
                                     server_filename, direct_pathname);
}
/**
 * Any status other than "fail" counts as success, including values the server might not document;
 * only a missing status or "fail" gives false. The status value is cast to String.
 */
public static boolean deleteFileFromServer(ApplicationContext appContext,
                                           String server_filename,
                                           String direct_pathname)
{
    Request req = new Request("delete_file");
    req.put("server_filename",server_filename);
    if (direct_pathname!=null)
        req.put("filepath",direct_pathname);
    Map map=appContext.sendRequest(req);
    if (map == null){
        getFileFromServerError("error communicating with Server.");
        return false;
    }
    // a status of "fail" means the delete did not succeed
    String sStatus = (String)map.get("status");
    if (sStatus != null){
        if (!sStatus.equals("fail"))
            return true;
        else
            return false;
    }else{
        return false;
    }
}
//
// This function will return the file size.
//
public static int getFileSizeFromServer(String server_filename,
                                          String direct_pathname)
{
    return getFileSizeFromServer(ApplicationContext.Registry.lookup(),
                                 server_filename, direct_pathname);
}
/**
 * Returns 0 on a communication error, a fail status or a missing or non-numeric size, so 0 does
 * not tell an empty file from a failure.
 */
public static int getFileSizeFromServer(ApplicationContext appContext,
                                          String server_filename,
                                          String direct_pathname)
{
    Request req = new Request("get_file_size");
    req.put("server_filename", server_filename);
    if (direct_pathname != null)
       req.put("filepath", direct_pathname);
    Map map=appContext.sendRequest(req);
    if(map==null)
        return getFileFromServerError("error communicating with Server.")!=null?0:0;
    String sStatus = (String)map.get("status");
    String sSize = (String)map.get("size");
    // A missing status or size counts as a failure even when the status is not "fail".
    if ((sStatus == null) || (sStatus.equals("fail")) || (sSize == null))
        return 0;
    else
        try{ return new Integer(sSize); }catch(NumberFormatException nfe){ return 0; }
}


}
