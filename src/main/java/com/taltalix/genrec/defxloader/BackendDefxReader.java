/*
 * Fetches a named definition from the backend through the application context and exposes its
 * lines and data-file list through the DefxReader getters. read() must run before
 * getDefxFileContent() returns anything but null, and any reply whose status is not ok ends in
 * FileNotFoundException.
 */
package com.taltalix.genrec.defxloader;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.defxparser;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BackendDefxReader extends DefxReader {

	private final ApplicationContext app;
	private final String defx;
	
	/**
	 * A null app falls back to the context from ApplicationContext.Registry.lookup(), so callers
	 * may pass null to use the registered context.
	 */
	BackendDefxReader(ApplicationContext app, String defx) {
		if (app == null) {
			this.app = ApplicationContext.Registry.lookup();
		} else {
			this.app = app;
		}
		
		this.defx = defx;
	}
	 
	@SuppressWarnings("unchecked")
	@Override
	public void read() throws FileNotFoundException {
		Request req = new Request("milstd_genrec_getdefx");
        req.put("defx_file_name", defx);
		Map response = app.sendRequest(req);

		String sStatus = (String) response.get("status");
		// The status must equal "ok" exactly, case included; a missing status takes the error
		// branch.
		if (sStatus != null && sStatus.compareTo("ok") == 0) {
			List<String> defxLines = (List<String>) response.get("defx_file");
			defxparser.p("****DEFX FILE****");
        	if (defxLines != null) {
	        	for (String line: defxLines) {
	            	defxparser.p(line);
	        	}
        	} else {
        		defxparser.p("Defx file is null");
        	}
        	
        	List<String> filesInResponce = (List<String>) response.get("list_of_data_files");
        	// files keeps its earlier value, the empty default on a first read, when the reply
        	// carries no data-file list.
        	if (filesInResponce != null) {
		        files = filesInResponce;
			}

        	// After a successful read defxContent is never null; a missing definition becomes an
        	// empty list that DclosedDefxReader and LibhoursDefxReader may still add to.
        	defxContent = (defxLines != null) ? defxLines : new ArrayList<String>();
			
		}
		else {
			defxparser.p("Error is " + response.get("message"));
			throw new FileNotFoundException();
		}
	}
}
