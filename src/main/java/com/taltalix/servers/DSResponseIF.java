package com.taltalix.servers;

import java.io.PrintStream;
import java.util.List;

/**
  *  This is a delivery system <CODE>DSResponseIF</CODE> interface.
  *  Classes that implement this interface fall within the <CODE>com.taltalix.servers</CODE>
  *  package.
  *
  */

public interface DSResponseIF
{

    /**
     *  Get the responseString
     */
     public String getResponseString();

    /**
     *  Get the responseList, if one exists.
     */
    public List getResponseList();

    /**
     *  Dump the output to any given PrintStream.
     *
     *  @param out   The PrintStream we want the output to go to.
     */
    public void dump(PrintStream out);


    /**
     *  Get the responseString.length()
     */
    public int length();
}
