/*
 * Ant task that fetches the text at a URL through NetUtils.getContents and then, depending on
 * which attributes were set, prints it to standard output, stores it in a project property and
 * writes it as UTF-8 bytes to a file. Ant calls the setters from the task's attributes before
 * execute, and any I/O failure is rethrown unchecked so the build fails.
 */
package com.taltalix.junction.utils.ant;

import com.taltalix.junction.utils.NetUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/** Custom Ant task to get a resource from a URL and stick it in a
 * property.
 */
public class WgetTask extends Task {

	private URL source;
	private File dest;
	private boolean showSource = false;
	private String outputProp = "";
	
	public void setSource (String sSource) throws MalformedURLException {
		source = new URL (sSource);
	}
	
	public void setDest (String sDest) {
		// An empty value means no output file at all, not a file named "".
		dest = sDest != null && sDest.length() > 0 ? new File (sDest) : null;
	}
	
	public void setShowSource (String sVal) {
		// Only the exact lowercase string "true" turns echoing on; "TRUE", "yes" or null leave it
		// off.
		showSource = "true".equals (sVal);
	}
	
	public void setProperty (String sProperty) {
		outputProp = sProperty;
	}
	
	public void execute() {
		try {
			log ("getting " + source, Project.MSG_VERBOSE);
			String sVal = NetUtils.getContents (source);
			if (showSource) {
				System.out.print (sVal);
			}
			if (outputProp != null && outputProp.length() > 0) {
				getProject().setProperty (outputProp, sVal);
			}
			if (dest != null) {
				OutputStream oStr = new FileOutputStream (dest);
				try {
				oStr = new BufferedOutputStream (oStr);
				byte[] anBytes = sVal.getBytes ("UTF-8");
				oStr.write (anBytes);
				} finally {
				// oStr has been replaced by the buffered wrapper, so this flushes and closes both
				// streams; if wrapping failed, the raw file stream is still closed.
				oStr.close ();
				}
			}
		} catch (IOException ioe) {
			throw new RuntimeException (ioe);
		}
	}

}
