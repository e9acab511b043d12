/*
 * Holds one fixed DTD text for electronic holdings update XML and writes it to a file. getInstance
 * lazily creates the single instance. toString returns the DTD text. writeToDirectory saves that
 * text as ElectronicHoldingsUpdate.dtd in a given directory and returns false if opening, writing
 * or closing fails. main is the command-line entry that writes the file into the directory named
 * by its first argument.
 */
package com.taltalix.erm;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/*
 * Class that writes the dtd to disk for using with the
 * eHoldings auto update feature
 *
 */

public class ElectronicHoldingsUpdateDTD {

    // revision information
    public static final String VERSION = "$Id: ElectronicHoldingsUpdateDTD.java 17396 2008-02-18 19:45:56Z devuser $ $Rev$ $Date$";

    /**
     * Fixed file name, so each write replaces the same file in the target directory.
     */
    public static final String ELECTRONIC_HOLDINGS_UPDATE_DTD = "ElectronicHoldingsUpdate.dtd";
    /**
     * Created on the first getInstance call and reused afterwards. The class has no state, so
     * every instance would produce the same text.
     */
    private static ElectronicHoldingsUpdateDTD m_DTD;

    private ElectronicHoldingsUpdateDTD() {}

    public static ElectronicHoldingsUpdateDTD getInstance() {
        if (m_DTD == null) {
            m_DTD = new ElectronicHoldingsUpdateDTD();
        }
        return m_DTD;
    }

    /**
     * The path is the directory, the platform separator and the file name. For example
     * "/data/ehold" becomes "/data/ehold/ElectronicHoldingsUpdate.dtd" on Unix-style systems.
     */
    public boolean writeToDirectory(String sDirectoryPath) {
        FileWriter writer = null;
        try {
            String sDTDPath = sDirectoryPath + File.separator + ELECTRONIC_HOLDINGS_UPDATE_DTD;
            // FileWriter truncates any existing file of that name and uses the platform default
            // charset.
            writer = new FileWriter(sDTDPath);
        } catch (Exception exc) {
            System.err.println(exc);
            return false;
        }
        try {
            writer.write(toString());
        } catch (IOException exc) {
            System.err.println(exc);
            return false;
        } finally {
            try {
                writer.flush();
                writer.close();
            } catch (IOException exc2) {
                System.err.println(exc2);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the DTD itself rather than an object description. The root holds an optional
     * Supplier and at least one ServiceObject. Each ObjectDescription lists its optional children
     * in a fixed order, with six numbered EnumCaption/EnumStart/EnumEnd groups and up to four
     * OtherData name/value pairs. The last declaration has no trailing newline.
     */
    @Override
    public String toString() {
        String sDTD = "<!-- ElectronicHoldingsUpdate.dtd -->\n"
                        + "<!-- Example Vendor -->\n"
                        + "<!ELEMENT ElectronicHoldingsUpdate ( Supplier?, ServiceObject+) >\n"
                        + "<!ELEMENT Supplier (#PCDATA) >\n"
                        + "<!ELEMENT ServiceObject ( ServiceIdentifier, ObjectDescription+) >\n"
                        + "<!ELEMENT ServiceIdentifier ( VendorId, DatabaseId?) >\n"
                        + "<!ELEMENT VendorId (#PCDATA) >\n"
                        + "<!ELEMENT DatabaseId (#PCDATA) >\n"
                        + "<!ELEMENT ObjectDescription (Title?, ISSN?, ISBN?, EISSN?, StartDate?,"
                        + "EndDate?, Embargo?, URL?, Holdings?, PublicNote?, AltLookup?, EnumCaption1?, EnumStart1?, "
                        + "EnumEnd1?, EnumCaption2?, EnumStart2?, EnumEnd2?, EnumCaption3?, EnumStart3?, EnumEnd3?, "
                        + "EnumCaption4?, EnumStart4?, EnumEnd4?, EnumCaption5?, EnumStart5?, EnumEnd5?, "
                        + "EnumCaption6?, EnumStart6?, EnumEnd6?, OtherData?, OtherData?, OtherData?, OtherData?) >\n"
                        + "<!ELEMENT Title (#PCDATA) >\n"
                        + "<!ELEMENT ISSN (#PCDATA) >\n"
                        + "<!ELEMENT ISBN (#PCDATA) >\n"
                        + "<!ELEMENT EISSN (#PCDATA) >\n"
                        + "<!ELEMENT StartDate (#PCDATA) >\n"
                        + "<!ELEMENT EndDate (#PCDATA) >\n"
                        + "<!ELEMENT Embargo (#PCDATA) >\n"
                        + "<!ELEMENT URL (#PCDATA) >\n"
                        + "<!ELEMENT Holdings (#PCDATA) >\n"
                        + "<!ELEMENT PublicNote (#PCDATA) >\n"
                        + "<!ELEMENT OtherData ( OtherDataName, OtherDataValue) >\n"
                        + "<!ELEMENT OtherDataName (#PCDATA) >\n"
                        + "<!ELEMENT OtherDataValue (#PCDATA) >\n"
                        + "<!ELEMENT AltLookup (#PCDATA) >\n"
                        + "<!ELEMENT EnumCaption1 (#PCDATA) >\n"
                        + "<!ELEMENT EnumStart1 (#PCDATA) >\n"
                        + "<!ELEMENT EnumEnd1 (#PCDATA) >\n"
                        + "<!ELEMENT EnumCaption2 (#PCDATA) >\n"
                        + "<!ELEMENT EnumStart2 (#PCDATA) >\n"
                        + "<!ELEMENT EnumEnd2 (#PCDATA) >\n"
                        + "<!ELEMENT EnumCaption3 (#PCDATA) >\n"
                        + "<!ELEMENT EnumStart3 (#PCDATA) >\n"
                        + "<!ELEMENT EnumEnd3 (#PCDATA) >\n"
                        + "<!ELEMENT EnumCaption4 (#PCDATA) >\n"
                        + "<!ELEMENT EnumStart4 (#PCDATA) >\n"
                        + "<!ELEMENT EnumEnd4 (#PCDATA) >\n"
                        + "<!ELEMENT EnumCaption5 (#PCDATA) >\n"
                        + "<!ELEMENT EnumStart5 (#PCDATA) >\n"
                        + "<!ELEMENT EnumEnd5 (#PCDATA) >\n"
                        + "<!ELEMENT EnumCaption6 (#PCDATA) >\n"
                        + "<!ELEMENT EnumStart6 (#PCDATA) >\n"
                        + "<!ELEMENT EnumEnd6 (#PCDATA) >";

        return sDTD;
    }

    public static void main(String args[]) {
        // A missing argument prints usage and exits with status 1 before anything is written.
        if (args.length == 0 || args[0] == null) {
            System.err.println("usage: java com\\taltalix\\ElectronicHoldingsUpdateDTD [directory path]");
            System.exit(1);
        }
        String sDirectoryPath = args[0];
        ElectronicHoldingsUpdateDTD dtd = ElectronicHoldingsUpdateDTD.getInstance();
        // The boolean result is not checked, so a failed write shows only as the message already
        // printed to stderr.
        dtd.writeToDirectory(sDirectoryPath);
    }
}
