/*
 * Serializes an AWSConfig DOM to an XML file on disk. updateData writes the whole document to a
 * ".new" sibling and then runs an external archive command on the current and new files, and
 * saving counts only when that command exits with 0. createLast writes the same content straight
 * to a ".last.xml" sibling. Both get the file name through getFilename, which caches the looked-up
 * name on first use. Failures are printed and reported as false, not thrown.
 */
package com.taltalix.aws.server;

import com.taltalix.aws.AWSConfig;
import com.taltalix.aws.AbstractAWSConfigWriter;
import com.taltalix.local.Lookup;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AWSConfigServerWriter extends AbstractAWSConfigWriter {
    private String m_sFileName;
    private boolean m_bArchive = true;
    
    public AWSConfigServerWriter() {
        
    }
    
    public AWSConfigServerWriter(String sFileName) {
        m_sFileName = sFileName;
    }
    
    public void setFilename(String sFileName) {
        m_sFileName = sFileName;
    }
    
    /**
     * @return Returns the filename.
     */
    public String getFilename() {
        // Unlike the loader, no IIIDB fallback or suffix applies here; the datadir value is joined
        // straight to "awsconfig.xml", so it must end with a separator.
        if (m_sFileName == null) {
            m_sFileName = Lookup.lookupName("awsconfig.xml");
            if (m_sFileName == null) {
                m_sFileName = Lookup.lookupName("datadir") + "awsconfig.xml";
            }
        }

        System.out.println("File = " + m_sFileName);
        return m_sFileName;
    }

    public boolean createLast(AWSConfig config) {
        
        // For example, "/d/awsconfig.xml" becomes "/d/awsconfig.last.xml".
        String sFilename = getFilename().replaceAll(".xml", ".last.xml");
        try {
            FileWriter writer = new FileWriter(sFilename);
            // An XML header and two blank lines come before the root element, which the inherited
            // write emits at indent level 1.
            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            writer.write("\n");
            writer.write("\n");
            write(config.getDocument().getDocumentElement(), 1, writer);
            writer.write("\n");

            writer.flush();
            writer.close();
            
            return true;
        } catch (IOException ioe) {
            System.out.println("Unable to save file " + ioe);
        }
        return false;
        
    }
    
    @Override
    public boolean updateData(AWSConfig config) {
        
        String sFilename = getFilename();
        // getFilename runs again here and prints the name a second time; the new content goes to
        // the ".new" file, so the current file is left as it is until the archive command runs.
        String sNewFilename = getFilename() + ".new";
        File file = new File(sFilename);

        try {
            FileWriter writer = new FileWriter(sNewFilename);
            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
            writer.write("\n");
            writer.write("\n");
            write(config.getDocument().getDocumentElement(), 1, writer);
            writer.write("\n");

            writer.flush();
            writer.close();
            
            // The current file goes in with -r and the new one with -i; exec splits this string on
            // whitespace, so neither path may contain spaces.
            String sCommand = "archive -r" + sFilename + " -i" + sNewFilename +" -tawsconfig -n10";
            Process process = Runtime.getRuntime().exec(sCommand);
            // waitFor blocks until the external process ends, and only exit status 0 counts as
            // saved.
            if (process != null && process.waitFor() == 0) {
                return true;
            } else {
                System.out.println("Error saving file");
            }
            
        }
        catch (InterruptedException ie) {
            System.out.println("Unable to save file " + ie);
        }
        catch (IOException ioe) {
            System.out.println("Unable to save file " + ioe);
        }
        return false;
    }

}
