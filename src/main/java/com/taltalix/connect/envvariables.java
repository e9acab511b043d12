/*
 * Loads six environment settings from one server "envvars" response into strings exposed through
 * getters. The no-argument constructor uses the registry's context and shares one static response
 * among all such instances; the context constructor sends a new request every time. Both hand the
 * response to the private constructor, which casts each value to String.
 */
package com.taltalix.connect;

//-----------------------------------------------------------------------------
public class envvariables{

	// Data Model	
	private String m_sDateFmt=null;
	private String m_sDelimeter=null;
	private String m_sWBDBName=null;
	private String m_sCovDBName=null;
	private String m_sPortloca=null;
	private String m_sServerTZ=null;


	protected  static Response response;


	public envvariables(){
	 this(getCachedResponse(ApplicationContext.Registry.lookup()));
	}

	public envvariables(ApplicationContext context){
	 this(context.sendRequest(new Request("envvars")));
	}

	private envvariables(Response response){
	  m_sDateFmt=(String)response.get("datefmt");
	  m_sDelimeter=(String)response.get("delimeter");
	  m_sWBDBName=(String)response.get("wbdbname");
	  m_sCovDBName=(String)response.get("covdbname");
	  m_sPortloca=(String)response.get("portloca");
	  m_sServerTZ=(String)response.get("server_tz");
	}

	/**
	 * Synchronized so that concurrent first calls send the request only once. The response stays
	 * cached for the life of the class, so later changes on the server are not seen through this
	 * path.
	 */
	private static synchronized Response getCachedResponse(ApplicationContext context){
	  if(response==null)
	   response=context.sendRequest(new Request("envvars"));

	  return response;
	}


	public String getDateFmt(){return m_sDateFmt;}
	public String getDelimeter(){return m_sDelimeter;}
	public String getWBDBName(){return m_sWBDBName;}
	public String getCovDBName(){return m_sCovDBName;}
	public String getPortloca(){return m_sPortloca;}
	public String getServerTZ(){return m_sServerTZ;}

	public void prepareForGc()  {
	}
	
	public static void main(String[] args){
	   new envvariables();

	}		
	
}
