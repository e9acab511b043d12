/*
 * Finds blob files on the local disk. Both directory fields must be set before the open methods
 * are used. openStreamForBlob turns a blob's external id into a path under blobDir, split into
 * three two-character levels. openWatermarkForMediumThumbnail loads an image from conproDir, using
 * JAI for TIFF files and ImageIO for anything else.
 */
package com.taltalix.record2.symposia;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class LocalBlobResolver implements BlobResolver 
{
  /**
   * Concatenated directly with the id pieces and no separator, so the value must end with '/';
   * conproDir instead gets a '/' appended.
   */
  private String blobDir;
  private String conproDir;
  
  public void setBlobDir(String s) { blobDir = s; }
  public void setConproDir(String s) { conproDir = s; }

  public InputStream openStreamForBlob(DigitalItemBlob blob)
    throws IOException
  {
    if (blob == null)
      return null;
    
    String blobId = blob.getExternalId();
    // Short or missing ids return null rather than throwing. For an id such as "abcdef12" the path
    // becomes blobDir + "ab/cd/ef/abcdef12".
    if (blobId == null || blobId.length() < 7)
      return null;

    // blobs are stored under blobDir/xx/yy/zz/<blobId>, using the id's first three character pairs
    String filename = new StringBuffer().
      append(blobDir).
      append(blobId.substring(0,2)).
      append('/').
      append(blobId.substring(2,4)).
      append('/').
      append(blobId.substring(4,6)).
      append('/').
      append(blobId).
      toString();

    // The caller owns and must close the stream; a missing file throws FileNotFoundException.
    return new FileInputStream(filename);
  }
  
  public BufferedImage openWatermarkForMediumThumbnail(String filename)
  	throws IOException
  {
	   BufferedImage  bufferedImage = null; 
	   String filepath = new StringBuffer().
	      append(conproDir).
	      append('/').
	      append(filename).
	      toString();

	    // The extension test is case-insensitive, so ".TIF" and ".Tiff" also take the JAI path.
	    if (filename.toLowerCase().endsWith(".tif") ||
	      filename.toLowerCase().endsWith(".tiff"))
	    {
	      ParameterBlock pb = new ParameterBlock();
	      pb.add(filepath);
	      RenderedOp op = JAI.create("fileload", pb);
	      PlanarImage pi = null;

	      try
	      {
	        // The JAI fileload operation reads the file only here, so load failures surface at
	        // this point and lead to a null return after printing.
	        pi = op.createInstance();
	        if (pi == null)
	        {
	          System.out.println("failed to create tiff file image " + filepath);
	          return null;
	        }
	      }
	      catch (RuntimeException rte)
	      {
	        System.out.println(rte.toString());
	        return null;
	      }

	      bufferedImage = pi.getAsBufferedImage();
	    }
	    else
	    {
	    	// ImageIO.read returns null when no reader accepts the file, and its IOException
	    	// propagates to the caller.
	    	bufferedImage=ImageIO.read(new File(filepath));
	    }
	    return bufferedImage;
	  }
}
