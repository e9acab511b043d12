package com.taltalix.servers;

/**
  *  This is a delivery system <CODE>DSRequestIF</CODE> interface.
  *  Classes that implement this interface fall within the <CODE>com.taltalix.servers</CODE>
  *  package.
  *
  */

public interface DSRequestIF
{
    /**
     * Returns the XML that DSProxy.connect posts after the "xml=" prefix.
     */
    public String toXML();
}
