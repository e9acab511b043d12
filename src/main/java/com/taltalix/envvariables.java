package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

/** Holds environment variables fetched through the application context
 */
public class envvariables
{
    protected boolean m_bInitted = false;

    private String m_sDateFmt = null;

    private String m_sDelimeter = null;

    private String m_sWBDBName = null;

    private String m_sCovDBName = null;

    private String m_sPortloca = null;


	public envvariables()
	{
		// The no-argument form uses the context found in the registry.
		this(ApplicationContext.Registry.lookup());
	}


	public envvariables(ApplicationContext context)
	{
        // A new object always has m_bInitted false here, so every construction sends an "envvars"
        // request.
        if(! m_bInitted)
        {
            Request request = new Request("envvars");
            Response response = context.sendRequest(request);

            // Each value is cast to String. A non-String value in the response throws
            // ClassCastException.
            m_sDateFmt = (String)response.get("datefmt");
            m_sDelimeter = (String)response.get("delimeter");
            m_sWBDBName = (String)response.get("wbdbname");
            m_sCovDBName = (String)response.get("covdbname");
            m_sPortloca = (String)response.get("portloca");

            m_bInitted = true;
        }
	}

    public String getDateFmt()
    {
        return m_sDateFmt;
    }

    public String getDelimeter()
    {
        return m_sDelimeter;
    }

    public String getWBDBName()
    {
        return m_sWBDBName;
    }

    public String getCovDBName()
    {
        return m_sCovDBName;
    }

    public String getPortloca()
    {
        return m_sPortloca;
    }

    public void prepareForGc()
    {
    }

    // This can be used for testing:
    public static void main(String[] args)
    {
        // The context comes from the arguments, as for the other stand-alone drivers
        // (ip= port= mildata_port= username= password=). Constructing one instance is enough to
        // send the request.
        mildebug.iiistart(args);
        new envvariables();
    }
}
