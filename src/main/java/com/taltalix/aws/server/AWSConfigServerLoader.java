/*
 * Reads the AWS configuration XML from a local file and returns its text. The file name comes from
 * the constructor or, on the first getData call, from a lookup, and the resolved name is stored
 * back into the field so later calls reuse it. A suffix from setExtension changes the name only if
 * no name was given and it is set before that first resolution. A missing or unreadable file, or
 * an I/O error, ends in AWSConfigException.
 */
package com.taltalix.aws.server;

import com.taltalix.aws.AWSConfig;
import com.taltalix.aws.AWSConfigLoader;
import com.taltalix.local.Lookup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AWSConfigServerLoader implements AWSConfigLoader {
    private String m_sFileName;
    /**
     * Empty by default, so the built name stays "awsconfig.xml" unless a suffix is set.
     */
    private String m_sExt = "";

    public AWSConfigServerLoader() {
        
    }
    
    public AWSConfigServerLoader(String sFileName) {
        m_sFileName = sFileName;
    }
    
    
    /**
     * Sets a suffix inserted before ".xml" in the config file name.
     */
    public void setExtension(String sExt) {
        m_sExt = sExt;
    }
    
    
    /**
     * @return Returns the filename.
     */
    public String getFilename() {
        return m_sFileName;
    }
    
    /**
     * @see com.taltalix.aws.AWSConfigLoader#getData()
     */
    @Override
    public String getData() throws AWSConfig.AWSConfigException {
        // Get the file name
        if (m_sFileName == null) {
            // A looked-up "awsconfig.xml" entry wins, and a path is built from the data directory
            // only when that lookup gives null.
            m_sFileName = Lookup.lookupName("awsconfig.xml");
            if (m_sFileName == null) {
                String dataDir = Lookup.lookupName("datadir");
                String iiidb = System.getenv("IIIDB");
                iiidb = iiidb == null ? "/iiidb" : iiidb;
                // The datadir value is joined straight to the file name, so it must end with a
                // separator; with no datadir entry, IIIDB unset and suffix "-test", the name
                // becomes "/iiidb/data/awsconfig-test.xml".
                dataDir = dataDir == null ? iiidb + "/data/" : dataDir;
                m_sFileName = dataDir + "awsconfig" + m_sExt +".xml";
            }else if (m_sExt.length() > 0) {
                // String.replace swaps every literal ".xml", so a looked-up "/x/awsconfig.xml"
                // with suffix ".dev" becomes "/x/awsconfig.dev.xml".
                m_sFileName = m_sFileName.replace(".xml", m_sExt +".xml");
            }
        }

        

            
        File file = new File(m_sFileName);
        // Checking first lets a missing or unreadable file report "cannot find <name>" instead of
        // an I/O message.
        if (file.exists() && file.canRead()) {
            System.out.println("File = " + m_sFileName);
            StringBuffer sb = new StringBuffer(10000);
            try (BufferedReader reader = new BufferedReader(new FileReader(m_sFileName))) {
                String sLine;
                
                // readLine drops line terminators, so each line gets "\n" back; a non-empty result
                // always ends with a newline and CRLF input comes back as LF.
                while ((sLine = reader.readLine()) != null) {
                    sb.append(sLine);
                    sb.append("\n");
                }
                return sb.toString();
            } catch (FileNotFoundException fnfe) {
                throw new AWSConfig.AWSConfigException(fnfe.getMessage());
            } catch (IOException ioe) {
                throw new AWSConfig.AWSConfigException(ioe.getMessage());
            }
        } else {
            throw new AWSConfig.AWSConfigException("cannot find " + m_sFileName);
        }
    }
    

}
