/*
 * Builds named Request objects, sends each through an ApplicationContext's sendDataRequest, and
 * returns either the whole response as a Map or one value taken from it. Each overload without a
 * context looks one up from ApplicationContext.Registry and delegates; getTodaysDate exists only
 * with an explicit context.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.List;
import java.util.Map;

public class mildataprotocol
{
	public static String getLibname()
    {
        return getLibname(ApplicationContext.Registry.lookup());
    }
	
	public static String getLibname(ApplicationContext appContext)
    {
		Request req;

        req = new Request("libname");
		Response response = appContext.sendDataRequest(req);
		
		// No response yields null; otherwise the "value" entry is cast to String.
		if (response == null) {
			return null;
		}
		return (String)response.get("value");
    }
	
	public static List getDataFile(String sFilename)
    {
    	return getDataFile(ApplicationContext.Registry.lookup(), sFilename);
    }

	public static List getDataFile(ApplicationContext appContext, String sFilename)
    {
		Request req;
		Response response;

        req = new Request("datafile");
        req.put("file", sFilename);

		response = appContext.sendDataRequest(req);
		List lines = null;
		// lines stays null when there is no response; otherwise it holds the list stored under
		// "file".
		if (response != null) {
			lines = (List)response.get("file");
		}

    	return(lines);
    }

    public static Map getToolbarConfig()
    {
		return getToolbarConfig(ApplicationContext.Registry.lookup());
	}

	public static Map getToolbarConfig(ApplicationContext appContext)
    {
		Request req;
        req = new Request("mil");		

		// A "mil" request for a configuration path with mime set to "false"; the Response itself
		// is returned as the Map, so no response means null.
		req.put("mime", "false");
        req.put("value", "options/toolbar/toolbarconf");

    	return(appContext.sendDataRequest(req));
    }
	
	public static Map getSysInfo()
    {
		return getSysInfo(ApplicationContext.Registry.lookup());
	}

	public static Map getSysInfo(ApplicationContext appContext)
    {
		Request req;
        req = new Request("sysinfo");

    	return(appContext.sendDataRequest(req));
    }
	
	public static Map getTodaysDate(ApplicationContext appContext)
    {
		Request req;
        req = new Request("gettodaysdate");

    	return(appContext.sendDataRequest(req));
    }
}
