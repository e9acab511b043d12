/*
 * Moves document XML between files on disk and compressed hex text, and creates those working
 * files in a "metadata" subdirectory of the current directory. uncompress feeds a list of hex
 * records through one Inflater into an xml file. compress writes the editor model as UTF-8 through
 * a Deflater, and an optional digest, into a cxm file and reports the raw and compressed sizes.
 * The directory is set up once under the class lock, and every file made here is marked for
 * deletion when the JVM exits.
 */
package com.taltalix.metadata;

import com.taltalix.util.HexInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

class MetaDataFileUtils {
    /**
     * Stays null if "metadata" exists but is not a directory, or cannot be made; File(null, name)
     * then resolves against the current directory.
     */
    private static File MetadataDir;
    /**
     * Set before setup is attempted, so a failed setup is not retried.
     */
    private static boolean Initialized;

    private MetaDataFileUtils() { }

    static File uncompress (String docID, List data)
    throws IOException {
	File docFile = _createTempFile (docID, "xml");

	// i indexes the next hex record; each record supplies at most 2048 compressed bytes.
	int i = 0; 
	int lineCnt = data.size();
	byte[] compr = new byte[2048], uncompr = new byte[2048];
	Inflater inflater = new Inflater();

	FileOutputStream fos = new FileOutputStream (docFile);
	try {
	while (true) {
	    // Running out of records before the inflater reports finished means the compressed stream
	    // is truncated.
	    if (i == lineCnt)
		throw new IOException ("not enough compressed data");

	    HexInputStream hin = new HexInputStream ((String) data.get(i++));
	    int comprLen = hin.read (compr, 0, compr.length);
	    if (comprLen > 0)
		inflater.setInput (compr, 0, comprLen);
		

	    try {
		int n = 0;
		// inflate returns 0 when it needs input, has finished, or needs a dictionary; the checks
		// after the loop tell these apart.
		while ((n = inflater.inflate (uncompr, 0, uncompr.length)) != 0)
		    fos.write (uncompr, 0, n);
	    } catch (DataFormatException dfe) {
		throw new IOException ("inflate error: " + dfe.getMessage());
	    }

	    if (inflater.finished())
		break;
	    else if (inflater.needsDictionary())
		throw new IOException("dictionary not supported!");
	    else if (inflater.needsInput())
		; // wait for another record
	}

	fos.flush();
	} finally {
	    fos.close();
	    inflater.end();
	}

	return docFile;
	
    }

    static File compress (String docID, XMLEditorModel model, long[] fileSizes,
			  MessageDigest digest) 
    throws IOException {
	
	File tmpFile = null;
	// A null docID yields the fixed name ".cxm".
	if (docID != null)
	    tmpFile = _createTempFile (docID, "cxm");
	else
	    tmpFile = _createTempFile ("", "cxm");
	if (tmpFile == null)
	    throw new IOException ("couldn't create temp file");

	FileOutputStream fos = new FileOutputStream (tmpFile);

	Deflater deflater = new Deflater();
	try {
	DeflaterOutputStream dos = new DeflaterOutputStream (fos, deflater);

	OutputStream out;
	if (digest != null)
	    out = new DigestOutputStream (dos, digest);
	else
	    out = dos;
	// Writes the model as UTF-8, so the digest, when given, covers the same bytes that are
	// compressed.
	OutputStreamWriter writer = new OutputStreamWriter (out, "UTF8");
	model.write(writer);
	writer.close();

	dos.finish();
	out.close();

	// The caller's array needs at least two slots; 10000 bytes of XML that deflate to 2000 bytes
	// leave {10000, 2000}.
	fileSizes[0] = deflater.getTotalIn(); // remember input size
	fileSizes[1] = deflater.getTotalOut(); // remember output size
	} finally {
	    fos.close();
	    deflater.end();
	}

	return tmpFile;
    }
       
    /**
     *  Creates a new, empty, time-stamped file in the metadata directory.
     *  Returns null if no such file could be created after five attempts.
     */
    static File createTempFile (String prefix, String ext)
    throws IOException {
	
	StringBuffer buf = new StringBuffer();
	// Names come from the millisecond clock, so a name taken by an existing file is retried, up to
	// five times; prefix "doc" at 1234 ms gives "doc-1234.xml".
	for (int i = 0; i < 5; i++) {
	    buf.setLength(0);
	    if (prefix != null && prefix.length() > 0) {
		buf.append (prefix);
		buf.append ('-');
	    }
	    buf.append (String.valueOf (System.currentTimeMillis()));
	    buf.append ('.');
	    buf.append (ext);

            File file = new File (getMetadataDir(), buf.toString());
	    if (!file.exists() && file.createNewFile()) {
		file.deleteOnExit();
                return file;
            }
        }

        return null;
    }

    static String toHex (byte[] data) {
	// Null or empty input gives null, not an empty string.
	if (data == null || data.length == 0)
	    return null;
	else {
	    StringBuffer result = new StringBuffer();
	    for (int i = 0; i < data.length; i++) {
		// Byte 0x3C gives high 0x30, whose hex "30" is cut to "3", and low 0xC gives "c", so "3c";
		// a zero high nibble still gives "0".
		int low = data[i] & 0x0F;
		int high = data[i] & 0xF0;
		result.append (Integer.toHexString (high).substring(0, 1));
		result.append (Integer.toHexString (low));
	    }
	    return result.toString();
	}
    }

    /**
     * Synchronized so the first concurrent callers share a single setup.
     */
    private static synchronized File getMetadataDir() {
	initializeMetadataDir();
	return MetadataDir;
    }

    private static synchronized void initializeMetadataDir() {
	if (Initialized) return;
	Initialized = true;
	
	// create the temp directory
	// the directory is a sub-directory of the current directory
	
	File dir = new File (new File ("."), "metadata");

	boolean exists = dir.exists();
	if (exists && dir.isDirectory()) {
	    MetadataDir = dir;
	}
	else {
	    String pathname = dir.getAbsolutePath();
	    try {
		pathname = dir.getCanonicalPath();
	    }
	    catch (IOException ioe) { }
	    
	    // A file already named "metadata" is only reported, and MetadataDir stays null.
	    if (exists) {
		System.err.println ("MetaDataFileUtils: "+pathname+" is not a directory!");
	    }
	    else {
		boolean success = false;
		try {
		    success = dir.mkdir();
		}
		catch (SecurityException se) {
		    System.err.println ("MetaDataFileUtils: could not create "+
					pathname+":"+se);
		}
		if (success)
		    MetadataDir = dir;
		else {
		    System.err.println ("MetaDataFileUtils: could not create "+
					pathname);
		}
	    }
	}
    }       

    /**
     * Unlike createTempFile, uses a fixed name, so each call for the same docID deletes the
     * earlier file and makes a new one, and failure throws rather than returning null.
     */
    private static File _createTempFile (String name, String ext)
    throws IOException {

        File file = new File (getMetadataDir(), name + "." + ext);

	try {
	    file.deleteOnExit();
	}
	catch (Exception e) { }

	if (file.exists()) {
	    try {
	        if (!file.delete()) {
		    StringBuffer buf = new StringBuffer();
		    buf.append ("cannot delete ");
		    buf.append (file.getName());
		    throw new IOException (buf.toString());
		}
	    }
	    catch (Exception e) {
		StringBuffer buf = new StringBuffer();
		buf.append ("cannot delete existing temporary XML file for ");
		buf.append (file.getName());
		buf.append(": error = ");
		buf.append(e.getMessage());
		throw new IOException (buf.toString());
	    }
	}

	try {
	    if (!file.createNewFile()) {
		StringBuffer buf = new StringBuffer();
		buf.append ("cannot create ");
		buf.append (file.getName());
		throw new IOException (buf.toString());
	    }
	    if (!file.canWrite()) {
		StringBuffer buf = new StringBuffer();
		buf.append ("cannot write to ");
		buf.append (file.getName());
		throw new IOException (buf.toString());
	    }
	    return file;
	}
	catch (Exception e) {
	    StringBuffer buf = new StringBuffer();
	    buf.append ("cannot create temporary XML file for ");
	    buf.append (file.getName());
	    buf.append(": error = ");
	    buf.append(e.getMessage());
	    throw new IOException(buf.toString());
	}
    }
}
