/*
 * Holds name/value settings fetched once from the data service through a DataContext and answers
 * lookups from an in-memory map. getInstance creates the single instance and runs init under the
 * class lock. If init fails, the instance is discarded so that the next call tries again. getVar
 * answers only after a successful load.
 */
package com.taltalix.webapps;

import com.taltalix.connect.DataContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
* Loads the env vars from mildataws 
* 
*/
public class WebAppEnvVars {

	private boolean m_bInitted = false;
	
	private Map m_mapEnvVars = null;
	
	private static WebAppEnvVars m_Instance = null;
	
	private static Logger m_log = null;
	
	public synchronized static WebAppEnvVars getInstance(DataContext context) {
		if ( m_Instance == null ) {
			m_Instance = new WebAppEnvVars();
			// The logger is assigned before init because init logs through it.
			m_log = Logger.getLogger( WebAppEnvVars.class.getName() );
			boolean bReturn = 
				m_Instance.init(context);
			// Callers get null on failure, and a later call builds a fresh instance.
			if ( bReturn == false )
				m_Instance = null;
			m_log.debug("WebAppEnvVars m_bInitted = " + bReturn);
		}
		return m_Instance;
	}
	
	private boolean init(DataContext context) {
		
		List envVars = null;
		m_log.debug("WebAppEnvVars init");
		if ( !m_bInitted ) {
			// Create the map object to hold the env var settings
			m_mapEnvVars = new HashMap();
			Request req = new Request("get_all_env_vars");
			Response response = context.sendDataRequest( req );
			if ( response != null )
				envVars = response.getList("envvars");
			
			if ( envVars == null ) {
				m_log.error("mildataws failed to return envvars");
				return false;
			}
			
			//get the iterator for the objects returned in the response object
			Iterator iter = envVars.iterator();
			while( iter.hasNext() ) {
				String sLine = (String) iter.next();
				// Entries are split at the first '=', so "A=b=c" maps A to "b=c"; entries without
				// '=' are skipped.
				int iEquals = sLine.indexOf('=');  
				if ( iEquals == -1 )
					continue;
				
				m_mapEnvVars.put(sLine.substring(0,iEquals),
								 sLine.substring(iEquals+1) );
			}
			String sStatus = response.getString( "status", "" );
			// The map is filled before the status is checked; any status other than "ok" leaves
			// m_bInitted false, so getVar returns null for every name.
			if ( (sStatus != null) && (sStatus.equals("ok")) ) {
				m_bInitted = true;
				m_log.debug("WebAppEnvVars loaded the vars successfully");
			}
			else {
				m_log.error("mildataws did not return status ok for envvars");
				m_log.debug("WebAppEnvVars failed to load the vars");
			}
		}
		return m_bInitted;
	}
	
	public String getVar(String sVarName) {
		if ( !m_bInitted )
			return null;
		
		return (String) m_mapEnvVars.get( sVarName );
	}
}
