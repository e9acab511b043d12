package com.taltalix.servlet;

import com.taltalix.Env;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Parameters hold a String[] for a field and a File for an upload. getParameter and
 * getParameterValues return null for a file name, and getFile returns null for a field.
 */
public class MultipartRequest extends HttpServletRequestWrapper
{
    /**
     * 2 MiB, which is 2,097,152 bytes, for the whole request.
     */
    private static int DEFAULT_MAX_SIZE = 1024 * 1024 * 2;
    /**
     * Items over 4096 bytes are buffered in tempdir rather than in memory.
     */
    private static int MAX_IN_MEM = 1024 * 4;
    private Hashtable m_Parameters;

    public MultipartRequest(HttpServletRequest request)
	throws FileUploadException, Exception
    {
	this(request, MultipartRequest.DEFAULT_MAX_SIZE);
    }

    public MultipartRequest(HttpServletRequest request, int MaxSize)
	throws Exception
    {
	super(request);
	String tempdir = Env.getEnv("TMPDIR");
	m_Parameters = new java.util.Hashtable();

	// Query parameters are copied first, so a multipart field with the same name replaces them.
	Enumeration names = request.getParameterNames();
	while (names.hasMoreElements()) {
	    String name = (String)names.nextElement();
	    m_Parameters.put(name, request.getParameterValues(name));
	}//end while

	DiskFileUpload fu = new DiskFileUpload();
	fu.setSizeMax(MaxSize);
	fu.setSizeThreshold(MAX_IN_MEM);
	fu.setRepositoryPath(tempdir);
	
	List fileItems = fu.parseRequest(request);
	Iterator i = fileItems.iterator();

	while (i.hasNext()) {
	    FileItem filei = (FileItem) i.next();
	    if (filei.isFormField()) {
		// Only one value is kept per field name, so a repeated field keeps its last value.
		m_Parameters.put(filei.getFieldName(),
				 new String[]{filei.getString()});
	    } else if (filei.getName() != null && filei.getName().length() > 0) {
		// A file field left empty by the browser comes with no name and holds no file.
		String fileName = filei.getName();
		// keep only the last path element so the file stays in tempdir
		if (fileName != null) {
		    fileName = new File(fileName).getName();
		}
		File file = new File(Files.createTempDirectory(new File(tempdir).toPath(), "upload").toFile(), fileName);
		filei.write(file);
		m_Parameters.put(filei.getFieldName(), file);
	    }//end if
	}//end while 
    }

    public Map getParameterMap() {
	return Collections.unmodifiableMap(m_Parameters);
    }

    //returns null if the name was not found
    public File getFile(String Name) {
	Object obj = m_Parameters.get(Name);
	if (obj instanceof File) {
	    return (File)obj;
	} else {
	    return null;  //not present or wrong type
	}
    }
    
    public Enumeration getParamenterNames() {
	return java.util.Collections.enumeration(m_Parameters.keySet());
    }

    public Enumeration getParameterNames() {
	return getParamenterNames();
    }

    //returns null if the name was not found
    public String[] getParameterValues(String Name) {
	Object obj = m_Parameters.get(Name);
	if (obj instanceof String[]) {
	    return (String[])obj; 
	} else {
	    return null; //not present or wrong type
	}
    }

    //returns the first value, or null if the name was not found
    public String getParameter(String Name) {
	Object obj = m_Parameters.get(Name);
	if (obj instanceof String[]) {
	    return ((String[]) obj)[0]; 
	} else {
	    return null;
	}
    }
}
