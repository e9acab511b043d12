/*
 * Turns a list of input files into a flat list of usable files. Each input that opens as a zip
 * archive is expanded into one shared temporary directory, and its file entries take its place in
 * the list. Inputs that fail as zip files are passed through unchanged. The directory is made
 * lazily by mkZipDir on the first archive, and getFiles returns the list built in the constructor.
 * close deletes the directory, so the expanded files must be used before it is called.
 */
package com.taltalix.sierraweb.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class SWZipExpander {

	private File zipDir = null;

	private File[] outFiles;

  /**
   * Creates the directory at most once per instance. deleteOnExit on the directory and on each
   * entry acts as a fallback if close is never called.
   */
  private void mkZipDir() throws IOException {
    if ( this.zipDir != null )
      return;

    this.zipDir = File.createTempFile("unzipper", ".dir");
    this.zipDir.delete();
    this.zipDir.mkdir();
    this.zipDir.deleteOnExit();
  }

	// Incoming files are either zip files or not. If not, keep them as-is; if so, inflate them
  // inside our temporary directory and hand them back.
	public SWZipExpander(File[] fList) {
		super();
		ArrayList <File> outFileArray = new ArrayList <File>();

		for (File f : fList) {
		  ZipFile zf = null;
			try {
				// Opening the file as a ZipFile is the zip test. A ZipException routes the input
				// to the pass-through branch below.
				zf = new ZipFile(f.getPath());
        mkZipDir();

        Enumeration <? extends ZipEntry> entries = zf.entries();
        while (entries.hasMoreElements()) {
          ZipEntry e = entries.nextElement();
          // Entry names may hold paths: "a/b.txt" becomes zipDir/a/b.txt, and
          // copyInputStreamToFile creates the missing parent directories.
          File zef = new File(this.zipDir, e.getName());
          // Skip entries that would land outside the temporary directory
          if (!zef.getCanonicalPath().startsWith(this.zipDir.getCanonicalPath() + File.separator)) {
            // The appended separator stops a sibling such as "unzipper123.dir2" from passing the
            // prefix test.
            continue;
          }
          zef.deleteOnExit();
          if (e.isDirectory()) {
            zef.mkdirs();
            continue;
          }
          InputStream zis = zf.getInputStream(e);
          FileUtils.copyInputStreamToFile(zis, zef);
          // Only file entries reach the output; directory entries are only created on disk.
          outFileArray.add(zef);
        }
			}
			catch (ZipException e) {
				outFileArray.add(f);
			}
			catch (FileNotFoundException e) {
				// Any other I/O failure leaves that input out of the result, though entries
				// already extracted from it stay in the list.
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
			  try {
	        if (zf != null)
		        zf.close();
			  } catch (IOException e) {
			    e.printStackTrace();
			  }
			}
		}

		// The result keeps input order, with each archive's entries in the order the archive lists
		// them.
		outFiles = outFileArray.toArray(new File[0]);
	}

	public File[] getFiles() {
		return outFiles;
	}

	public void close() {
		if (this.zipDir == null)
			return;

		try {
			FileUtils.deleteDirectory(this.zipDir);
		} catch (IOException e) {
		  e.printStackTrace();
		}
		this.zipDir = null;
	}

}
