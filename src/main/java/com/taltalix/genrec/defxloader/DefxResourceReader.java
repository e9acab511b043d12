/*
 * Reads a definition from a classpath resource into a fresh defxContent list, leaving files empty.
 */
package com.taltalix.genrec.defxloader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

class DefxResourceReader extends DefxReader {
	private static Logger logger = Logger.getLogger(DefxResourceReader.class);

    private final String resourceName;

    DefxResourceReader(String resourceName) {
        this.resourceName = resourceName;
    }

    @Override
    public void read() throws FileNotFoundException {
        defxContent = new ArrayList<String>();
        InputStream is = this.getClass().getResourceAsStream(resourceName);
        // Any exception while opening or reading, including a resource that is not found, is
        // logged and not thrown, leaving defxContent with the lines read so far.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
            String s;
            while ((s = in.readLine()) != null) {
                // readLine strips the line terminator, so it is put back on each stored line.
                defxContent.add(s + "\n");
            }
        } catch (Exception ex) {
            logger.info("Failed to read resource " + resourceName, ex);
        }
    }
}
