package com.taltalix.servers;

import java.io.PrintStream;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Holds a raw response as a list of String fragments. The joined text is built on first use and
 * cached.
 */
public class MBDSRawResponse implements DSResponseIF {


    //logger
    private static Category log =
        Category.getInstance(com.taltalix.servers.MBDSRawResponse.class.getName());

    private List responseList = null;
    private String responseString;
    private long connectTime;

    public MBDSRawResponse() {
    }

    public MBDSRawResponse(List responseList) {
        this.responseList = responseList;
    }


    public MBDSRawResponse(List responseList, long connectTime) {
        this.responseList = responseList;
        this.connectTime = connectTime;
    }



    /**
     * Create a response directly from a list.
     */
    public void setResponseFromList(List responseList) {
	this.responseList = responseList;
	// drop the cached string built from the previous list
	this.responseString = null;
    }


    public String getResponseString() {
	// The cached string is returned even if the list was changed in place after it was built. Only
	// setResponseFromList clears the cache.
	if (responseString != null)
	    return responseString;
	
	StringBuffer sb = new StringBuffer();

	// Needs a list. The no-argument constructor leaves it null.
	for (int i = 0; i < responseList.size(); i++) {
	    // Every element must be a String, or the cast throws ClassCastException.
	    sb.append( (String) responseList.get(i));
	}

	responseString = sb.toString();
	return responseString;

    }


    public int length() {
	return getResponseString().length();
    }

    public List getResponseList() {
	return responseList;
    }

    /**
     * The index is zero-based and must be below the list size.
     */
    public String getOneResponseFromList(int responseNumber) {
	String oneXMLresponse = (String) responseList.get(responseNumber);
	return oneXMLresponse;
    }

    /**
     * Dump the data for this response.
     */
    public void dump() {
        dump(System.out);
    }

    /**
     * Dump the data for this response to the
     * specified PrintStream. Eg. System.out or System.err.
     *
     * @param out The PrintStream object to which the output should
     *            be sent
     */
    public void dump(PrintStream out) {

        // super.toString() gives the class name and identity hash, so lines from different
        // instances can be told apart.
        out.println(super.toString() +  ":responseString=" + getResponseString());
        out.println(super.toString() +  ":connectTime=" + connectTime);

    }

	  /** return the version number of this class */
	  public static String getVersion()
	  {
			return "320.2";
	  }

}
