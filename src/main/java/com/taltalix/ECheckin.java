package com.taltalix;

import com.taltalix.servlet.util.VendorLoginManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Writes incoming EPS shipments to disk and hands them to the EPS processing queue. The native
 * library is loaded and the queue is started when the class is first loaded.
 */
public class ECheckin {

    private static String m_sDataDir = Lookup.lookupName("datadir");
    private static ECheckin m_SharedInstance = null;
    
    
    static {
        // Load the native library
        System.loadLibrary("iiinative");
        // Start the EPS processing queue
        EPSProcessThread.initialize();
    }
      
    /** Disable default constructor */
    private ECheckin() {
    }


    /**
     * Instantiates a single static instance of the ECheckin object
     * @return  ECheckin  Reference to static ECheckin instance
     *
     * ECheckin implemented as a singleton instance object
     */
    public static synchronized ECheckin getECheckinInstance() {

        // Synchronized so that concurrent first calls still create one instance.
        if (m_SharedInstance == null) {
            m_SharedInstance = new ECheckin();
        }

        return m_SharedInstance;
    }

    /**
     * Native processing of incoming EPS data.
     *
     * @param sPath   String containing path to EPS directory
     * @param nMode   int processing mode
     *
     * @return int    result code
     */
    public static synchronized native int nativeProcess(String sPath, int nMode);
    
    /**
     * Ensures that the EPS object is correctly serialized and then passes
     * the object to the EPS processing queue.
     *
     * @param Shipment EPS object to process.
     * @return true if EPS object is handled correctly otherwise false;
     *
     */
    public boolean process(EPS Shipment) {
        if (Shipment == null) {
            return false;
        }

        // A shipment is queued only after both its header and elements files were written.
        if (save(Shipment)) {
            EPSProcessThread.addIntoQueue(Shipment);
            return true;
        }

        return false;
    }

    /**
     * Writes the EPS object to disk in the
     * discovema text file format.
     *
     * @param Shipment EPS object to be saved
     * @return true if EPS object saved correctly otherwise return false
     */
    public static boolean save(EPS Shipment) {
        if (Shipment == null) {
            return false;
        }

        // The header file is written first; the elements file is attempted only if that succeeds.
        if (!saveHeaderFile(Shipment)) {
            return false;
        }

        if (!saveElementsFile(Shipment)) {
            new File(makeDirectoryName(Shipment), Shipment.getServerPrefix() + ".tmp").delete();
            return false;
        }
        return true;
    }


    /**
     * Writes the EPS header data to a discovema text file format.
     *
     * @param Shipment EPS object to be saved
     * @return true if the EPS header data saved correctly otherwise return false
     */
    protected static boolean saveHeaderFile(EPS shipment) {
        if (shipment == null) {
            return false;
        }
        String sDirectory = makeDirectoryName(shipment);
        File path = new File(sDirectory);
        // Creates the account directory, including missing parents, on first use.
        if (path.isDirectory() == false) {
            if (path.mkdirs() == false) {
                return false;
            }
        }
        // Create header file in directory specified
        String sFileName = shipment.getServerPrefix() + ".tmp";
        File thisFile = new File(sDirectory, sFileName);
        try {
            // createNewFile returns false when the file already exists, so a second save with the
            // same server prefix fails rather than overwriting.
            if (!thisFile.createNewFile()) {
                return false;
            }
        } catch (IOException exp) {
            exp.printStackTrace();
            return false;
        }
        // Now write header data into file
        BufferedWriter out = null;
        try {
            // OutputStreamWriter without a charset uses the platform default encoding.
            out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(thisFile)));
            // Header format is one KEY=value line per field. STATUS is always NEW when the file is
            // written.
            writeLine(out, "SHIPNUM=" + shipment.getShipmentNumber());
            writeLine(out, "SHIPDATE=" + shipment.getShipmentDate());
            writeLine(out, "SAN=" + shipment.getSupplierSAN());
            writeLine(out, "SUPPLIERNAME=" + shipment.getSupplierName());
            writeLine(out, "VENDORPROVIDEDBARCODE=" +
                      shipment.vendorProvidedBarcode());
            writeLine(out, "VENDORID=" + shipment.getVendorID());
            writeLine(out, "TIMERECEIVED=" + shipment.getTimeReceived());
            writeLine(out, "STATUS=NEW");
            writeLine(out, "ORIGINALFILENAME=" + shipment.getXMLFileName());
            writeLine(out, "MEDIATYPE=" + shipment.getMedia());
            writeLine(out, "TOTALISSUES=" + shipment.getIssueCount());
            out.close();
        } catch (Exception exp) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeExp) {
                }
            }
            // A partly written header is removed so that no incomplete file is left on disk.
            if (thisFile.exists()) {
                thisFile.delete(); // Clean up file
            }
            System.out.println(exp);
            return false;
        }
        return true;
    }

    /**
     * Writes single line of text to output stream
     *
     */
    private static void writeLine(BufferedWriter out, String sValue)
      throws IOException {
        out.write(sValue, 0, sValue.length());
        out.newLine();
    }

    /**
     * Saves the vector of EPSIssue objects
     * found in the eps object to disk in the
     * discovema text file format
     *
     * @param shipment Contains the vector of EPSIssue objects to be saved
     * @return true if eps objects were saved otherwise false
     */
    protected static boolean saveElementsFile(EPS shipment) {

        if (shipment == null) {
            return false;
        }

        String sDirectory = makeDirectoryName(shipment);
        // Create elements file in directory specified
        String sFileName = shipment.getServerPrefix() + ".eps";
        File thisFile = new File(sDirectory, sFileName);
        try {
            // Make sure that file can be created
            if (!thisFile.createNewFile()) {
                return false;
            }
        } catch (IOException exp) {
            exp.printStackTrace();
            return false;
        }
        // Now write issue data into file
        BufferedWriter out = null;
        try {
            // Verify that eps issues are available
            Vector Issues = shipment.getEPSIssues();
            // A shipment with no issues is not saved.
            if ((Issues == null) || (Issues.size() < 1)) {
                thisFile.delete();
                return false;
            }
            out = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(thisFile)));
            EPSIssue issue;
            // One line per issue, in its server string form.
            for (int i=0; i < Issues.size(); i++) {
                issue = (EPSIssue) Issues.elementAt(i);
                writeLine(out, issue.toServerString());
            }
            out.close();
        } catch (Exception exp) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeExp) {
                }
            }
            if (thisFile.exists()) {
                thisFile.delete(); // Clean up file
            }
            System.out.println(exp);
            return false;
        }
        return true;
    }

    /**
     * Builds the name of the incoming eps directory
     *
     * @param shipment  Shipment data
     * @return          Name of directory
     */
    public static String makeDirectoryName(EPS shipment) {
        // Gives <datadir>/acct<unit>/eps/ with a trailing slash. For example, unit 3 gives datadir
        // + "/acct3/eps/".
        String sDirectoryName = m_sDataDir + "/acct" +
           shipment.getAcctUnit() + "/eps/";
        return sDirectoryName;
    }


    /**
     * Cleans up the EPS processing queue.
     */
    public static void cleanUp() {
        EPSProcessThread.cleanUp();
    }


    /**
     * Processes eps.xml from the working directory as vendor1. The queue is shut down before the
     * JVM exits.
     */
    public static void main(String[] args) {
        
        File thisFile = new File("eps.xml");
        
        try{
			EPS shipment = new EPS(new FileInputStream(thisFile), "vendor1", thisFile.getName(), VendorLoginManager.getInstance().getUserAcctUnit("vendor1"));
			ECheckin.getECheckinInstance().process(shipment);
        }catch(EPS.EPSFormatException exp){
        	System.out.println(exp.getMessage());
        }catch(IOException iexp){
        	System.out.println(iexp.getMessage());
        }

        System.out.println(EPS.generateEPSFileName("test"));

        cleanUp();
        System.exit(0);
    }


}
