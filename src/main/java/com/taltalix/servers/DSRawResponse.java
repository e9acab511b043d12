package com.taltalix.servers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Category;

/**
  *  The response from the Delivery System.
  *  <p>
  *  Note:
  *  This class doesn't depend on Avalon in any way.
  *
  */

public class DSRawResponse implements DSResponseIF
{
	private static Category log = Category.getInstance(DSRawResponse.class.getName());

	// The response from the Delivery System
	private List responseList = null;
	private String responseString;
	private long connectTime;


	/**
	 *  Constructs a <CODE>DSRawResponse</CODE> .
	 */
	public DSRawResponse()
	{
	}

	/**
	 *  Constructs a <CODE>DSRawResponse</CODE> from <CODE>List</CODE>.
	 */
	public DSRawResponse(List responseList)
	{
		this.responseList = responseList;
	}

	/**
	 *  Constructs a <CODE>DSRawResponse</CODE> from <CODE>List</CODE> and <CODE>connectTime</CODE>.
	 */
	public DSRawResponse(List responseList, long connectTime)
	{
		this.responseList = responseList;
		this.connectTime = connectTime;
	}

	/**
	 *  Sets a <CODE>DSRawResponse</CODE> from <CODE>List</CODE>.
	 */
	public void setResponseFromList(List responseList)
	{
		this.responseList = responseList;
	}

	/**
	 * Get the responseString.
	 */
	public String getResponseString()
	{
		// The list is joined once on the first call and then cached. Every entry must be a String,
		// and entries are concatenated without separators, so ["<a>", "</a>"] gives "<a></a>".
		if (responseString != null)
		{
			return responseString;
		}
		else
		{
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < responseList.size(); i++)
			{
				sb.append((String) responseList.get(i));
			}
			responseString = sb.toString();
			return responseString;
		}
	}

	/**
	 * Size of the response.
	 *
	 * @return number of characters in the response.
	 */
	public int length()
	{
		// Counts characters of the joined string, so calling it also fills the cache.
		return getResponseString().length();
	}

	public List getResponseList()
	{
		return responseList;
	}


	/**
	 *  Dump the output - actually a wrapper for dump(System.out).
	 */
	public void dump()
	{
		dump(System.out);
	}


	/**
	 *  Dump the output to any given PrintStream.
	 *
	 *  @param  out  The PrintStream to dump the output to.
	 */
	 public void dump(PrintStream out)
	 {
		// Each line is tagged with Object's class-name-and-hash form, not this class's toString.
		out.println(super.toString() + ":responseString=" + this.getResponseString());

		out.println(super.toString() + ":connectTime=" + this.connectTime);

	 }

	/**
	 * To String method.
	 *
	 * @return The String representation of this DSRawResponse.
	 */

	 public String toString()
	 {
		StringBuffer out=new StringBuffer();

		out.append("Connect time = " + this.connectTime + " milliseconds");
		// Calls length(), so printing this builds the response string.
		out.append("\nDocument size: " + this.length() + " characters");

		return out.toString();
	 }

	 /**
		 * main method.
	 */
	 public static void main(String[] args)
	 {
		DSRawResponse x = new DSRawResponse(new ArrayList());

		if (args.length > 0)
		{
				// Copies the arguments into a modifiable list, one entry per argument.
				x.setResponseFromList(new ArrayList(Arrays.asList(args)));
		}

		x.dump();

	 }
}
