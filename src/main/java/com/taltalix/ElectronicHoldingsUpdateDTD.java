package com.taltalix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 *  This program is designed to host the DTD for the ElectronicHoldingsUpdate
 *  XML file.  The toString method just returns the DTD, and there is a
 *  method provided that will write the DTD to a physical file on disk.  The
 *  method takes a filepath to the directory in which to store the DTD.
 */

public class ElectronicHoldingsUpdateDTD
{
    //revision information
    public static final String VERSION =
        "320@(#) ElectronicHoldingsUpdateDTD.java 320.1@(#) 11/8/05 14:07:49";

    public static final String ELECTRONIC_HOLDINGS_UPDATE_DTD
        = "ElectronicHoldingsUpdate.dtd";

    /**
     * Created lazily on the first getInstance() call and reused after that.
     */
    private static ElectronicHoldingsUpdateDTD m_DTD = null;

    private ElectronicHoldingsUpdateDTD()
    {

    }

    public static ElectronicHoldingsUpdateDTD getInstance()
    {
        if( m_DTD == null )
        {
            m_DTD = new ElectronicHoldingsUpdateDTD();
        }
        return m_DTD;
    }

    /**
     *  Writes the DTD to disk as <path>/ElectronicHoldingsUpdate.dtd.  A
     *  directory must be specified as the param.  Returns true on success,
     *  false if the file could not be written.
     */
    public boolean writeToDirectory( String sDirectoryPath )
    {
        FileWriter writer;
        try
        {
            // A directory path that already ends with a separator gets a doubled separator.
            String sDTDPath = sDirectoryPath + File.separator
                + ELECTRONIC_HOLDINGS_UPDATE_DTD;
            // FileWriter replaces any existing file of the same name.
            writer = new FileWriter(sDTDPath);
        }
        catch( Exception e )
        {
            System.err.println( e );
            return false;
        }
        // If the write fails, the finally block still flushes and closes the writer before false
        // is returned.
        try
        {
            writer.write( toString() );
        }
        catch( IOException e )
        {
            System.err.println( e );
            return false;
        }
        finally
        {
            // A failure on flush or close is printed and false is returned.
            try
            {
                writer.flush();
                writer.close();
            }
            catch( IOException e )
            {
                System.err.println( e );
                return false;
            }
        }
        return true;
    }

    /**
     *  Return the raw DTD.
     */
    public String toString()
    {
        // In ObjectDescription, children must appear in the listed order. Each is optional, there
        // are at most six Enum groups, and OtherData may appear up to four times. An update needs
        // at least one ServiceObject, and each ServiceIdentifier needs a VendorId.
        String sDTD =
            "<!-- ElectronicHoldingsUpdate.dtd -->\n" +
            "<!-- Example Systems -->\n" +
            "<!ELEMENT ElectronicHoldingsUpdate " +
             "( Supplier?, ServiceObject+) >\n" +
            "<!ELEMENT Supplier (#PCDATA) >\n" +
            "<!ELEMENT ServiceObject " +
             "( ServiceIdentifier, ObjectDescription+) >\n" +
            "<!ELEMENT ServiceIdentifier ( VendorId, DatabaseId?) >\n" +
            "<!ELEMENT VendorId (#PCDATA) >\n" +
            "<!ELEMENT DatabaseId (#PCDATA) >\n" +
            "<!ELEMENT ObjectDescription (" +
              "Title?, ISSN?, ISBN?, EISSN?," +
              " StartDate?,EndDate?, Embargo?, URL?, Holdings?, PublicNote?, " +
              "AltLookup?, " +
              "EnumCaption1?, EnumStart1?, EnumEnd1?, " +
              "EnumCaption2?, EnumStart2?, EnumEnd2?, " +
              "EnumCaption3?, EnumStart3?, EnumEnd3?, " +
              "EnumCaption4?, EnumStart4?, EnumEnd4?, " +
              "EnumCaption5?, EnumStart5?, EnumEnd5?, " +
              "EnumCaption6?, EnumStart6?, EnumEnd6?, " +
              "OtherData?, OtherData?, OtherData?, OtherData?" +
              ") >\n" +
            "<!ELEMENT Title (#PCDATA) >\n" +
            "<!ELEMENT ISSN (#PCDATA) >\n" +
            "<!ELEMENT ISBN (#PCDATA) >\n" +
            "<!ELEMENT EISSN (#PCDATA) >\n" +
            "<!ELEMENT StartDate (#PCDATA) >\n" +
            "<!ELEMENT EndDate (#PCDATA) >\n" +
            "<!ELEMENT Embargo (#PCDATA) >\n" +
            "<!ELEMENT URL (#PCDATA) >\n" +
            "<!ELEMENT Holdings (#PCDATA) >\n" +
            "<!ELEMENT PublicNote (#PCDATA) >\n" +
            "<!ELEMENT OtherData ( OtherDataName, OtherDataValue) >\n" +
            "<!ELEMENT OtherDataName (#PCDATA) >\n" +
            "<!ELEMENT OtherDataValue (#PCDATA) >\n" +
            "<!ELEMENT AltLookup (#PCDATA) >\n" +
            "<!ELEMENT EnumCaption1 (#PCDATA) >\n" +
            "<!ELEMENT EnumStart1 (#PCDATA) >\n" +
            "<!ELEMENT EnumEnd1 (#PCDATA) >\n" +
            "<!ELEMENT EnumCaption2 (#PCDATA) >\n" +
            "<!ELEMENT EnumStart2 (#PCDATA) >\n" +
            "<!ELEMENT EnumEnd2 (#PCDATA) >\n" +
            "<!ELEMENT EnumCaption3 (#PCDATA) >\n" +
            "<!ELEMENT EnumStart3 (#PCDATA) >\n" +
            "<!ELEMENT EnumEnd3 (#PCDATA) >\n" +
            "<!ELEMENT EnumCaption4 (#PCDATA) >\n" +
            "<!ELEMENT EnumStart4 (#PCDATA) >\n" +
            "<!ELEMENT EnumEnd4 (#PCDATA) >\n" +
            "<!ELEMENT EnumCaption5 (#PCDATA) >\n" +
            "<!ELEMENT EnumStart5 (#PCDATA) >\n" +
            "<!ELEMENT EnumEnd5 (#PCDATA) >\n" +
            "<!ELEMENT EnumCaption6 (#PCDATA) >\n" +
            "<!ELEMENT EnumStart6 (#PCDATA) >\n" +
            "<!ELEMENT EnumEnd6 (#PCDATA) >";

        return sDTD;
    }

    /*
     *  Please just pass in a filesystem directory as the first arg.
     */
    public static void main( String args[] )
    {
        if( args.length == 0 || args[0] == null )
        {
            System.err.println( "usage: java " +
                "com\\taltalix\\ElectronicHoldingsUpdateDTD [directory path]");
            System.exit( 1 );
        }
        String sDirectoryPath = args[0];
        ElectronicHoldingsUpdateDTD dtd = ElectronicHoldingsUpdateDTD
                                          .getInstance();
        // The boolean result is ignored, so a failed write still lets main return normally.
        dtd.writeToDirectory( sDirectoryPath );
    }
}
