/*
 * Declares the calls a harvester parser takes: logger, cutoff date, run key and config setters,
 * then parsing XML from text or a URL into a Vector.
 */
package com.taltalix.parsers;

import com.taltalix.server.harvesterConfig;

import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Interface to parsers used by harvester.
 */
public interface HarvesterParser
{
    // Required methods
    public void setLogger( Logger l );
    public void setFromDate( Date d );
    public void setRunKey( String sKey );
    public void setPropertiesHandle( harvesterConfig config );
    /**
     * In EADToMARC, setLogger must come before either parse call, since parsing logs through it.
     */
    public Vector parseXML( String sURL, String sXMLData );
    /**
     * EADToMARC returns null here on a read or parse error, unlike the text form.
     */
    public Vector parseXML( String sURL );
}
