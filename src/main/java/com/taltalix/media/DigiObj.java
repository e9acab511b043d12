/*
 * Wraps one media attachment by its server or local URL plus a type code, copies server content
 * into a temp file on demand, and can be dragged as a Transferable that carries itself. The nested
 * Type parses one pipe-separated descriptor line into extensions, display name, type code, data
 * type and optional MIME type, and derives boolean flags from them. A static initializer fills
 * supportedFileTypes from the list milstdprotocol.digiGetTypeFile returns, or from the built-in
 * sFileTypes when that is null, and always appends Type.LinkObj. Type.valueOf searches that array,
 * so every getType() call depends on it.
 */
package com.taltalix.media;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.milstdprotocol;
import com.taltalix.util.iiitok;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DigiObj
		implements Transferable, Serializable {
  //------------------------------------------------------------------------------------------------------------------
  // Data
  //------------------------------------------------------------------------------------------------------------------

  public static final String VERSION = "150@(#) DigiObj.java 205.1@(#) 2/11/04 06:50:04";
  public static Type[] supportedFileTypes;

  /**
   * constant string for jpeg format.
   */
  public static final String JPEG = "JPEG";
  /**
   * constant string for tiff format.
   */
  public static final String TIFF = "TIFF";
  /**
   * constant string for all format.
   */
  public static final String ALL = "ALL";
  /**
   * constant string for image type.
   */
  public static final String IMAGE_TYPE = "image";
  /**
   * constant string for link type.
   */
  public static final String LINK_TYPE = "link";
  /**
   * DigiObjDataFlavor for Transferable interface.
   */
  public static final DataFlavor DigiObjDataFlavor = new DataFlavor(DigiObj.class, "DigiObj");

  /**
   * String form of the remote URL. It is null for objects built from a file URL until
   * updateServerURL or setURL sets it.
   */
  private String m_sServerURL;
  /**
   * String form of the local file URL. The constructor sets it for file URLs and loadLocal sets it
   * after a download; getURL prefers it.
   */
  private String m_sLocalURL;
  /**
   * If set, the data is loaded and m_sLocalURL is valid.
   */
  private boolean m_bIsLoaded = false;
  /**
   * 0 based index of the attachment.
   */
  private int m_nIndex = 0;
  /**
   * The type of the media
   */
  private String m_sType;
  /**
   * field ref
   */
  private DigiField m_parent = null;
  /**
   * data flavors supported by this object.
   */
  private DataFlavor[] dataFlavor = new DataFlavor[1];
  /**
   * Logger use log4j
   */
  private static Logger logger = Logger.getLogger(DigiObj.class);

  /**
   * A file URL is taken as already loaded locally,
   * any other URL as the server URL.
   *
   * @param url  file url
   * @param type file type
   */
  public DigiObj(URL url, Type type) {
    System.out.println("protocol = " + url.getProtocol());
    // Any file: URL counts as already local, so loadLocal will never download it. Every other URL
    // is kept as the server URL and is fetched later.
    if (url.getProtocol().equals("file")) {
      m_sLocalURL = url.toString();
      m_bIsLoaded = true;
    }
    else {
      m_sServerURL = url.toString();

    }
    // Only the type code string is kept, and getType resolves it through Type.valueOf on each
    // call; Type itself does not implement Serializable, while this class does.
    m_sType = type.getType();

    dataFlavor[0] = DigiObjDataFlavor;

    System.out.println("URL = " + url);
  }

  /**
   * Rebuilds the URL from the stored string and returns null instead of throwing when it cannot be
   * parsed.
   */
  public URL getServerURL() {
    try {
      return new URL(m_sServerURL);
    }
    catch (MalformedURLException mue) {
    }
    return null;
  }

  public URL getLocalURL() {
    try {
      return new URL(m_sLocalURL);
    }
    catch (MalformedURLException mue) {
    }
    return null;
  }

  /**
   * Prefers the local copy once one exists, so callers read from disk after loadLocal or for file
   * URLs.
   */
  public URL getURL() {
    return (m_sLocalURL != null) ? getLocalURL() : getServerURL();
  }

  /**
   * return a name of the file: the type name followed by the index.
   */
  public String getName() {
    // Example: a TIFF object at index 2 is named "Tiff 2", which toString also returns and
    // DigiObjIcon shows as its label.
    return getType().getName() + " " + getIndex();
  }

  public Type getType() {
    return Type.valueOf(m_sType);
  }

  public void setType(Type type) {
    if (!m_sType.equals(type.getType())) {
      m_sType = type.getType();
      if (m_bIsLoaded) {
        // Swaps the text after the last dot for the new default extension, e.g.
        // file:/tmp/mil12.tif becomes file:/tmp/mil12.jpg for JPEG. Only the stored string
        // changes; the file on disk keeps its name.
        m_sLocalURL = m_sLocalURL.substring(0, m_sLocalURL.lastIndexOf(".")) + getType().getDefaultExtension();
      }
    }
  }

  public int getIndex() {
    return m_nIndex;
  }

  public void setIndex(int nIndex) {
    m_nIndex = nIndex;
  }

  /**
   * set a new server URL; only link types accept it.
   *
   * @param url
   */
  public void setURL(URL url) {
    // Non-link types silently ignore the new URL; updateServerURL below sets it without that
    // check.
    if (!getType().isLink()) {
      return;
    }
    m_sServerURL = url.toString();
  }

  protected void updateServerURL(URL url) {
    m_sServerURL = url.toString();
  }

  /**
   * add a reference of the DigiField that this
   * object belongs to.
   *
   * @param parent
   */
  protected void setParent(DigiField parent) {
    m_parent = parent;
  }


	public DigiField getParent() {
		return m_parent;
	}

  /**
   * part of Transferable interface
   *
   * @param flavor
   */
  @Override
  public Object getTransferData(DataFlavor flavor) {
    // Any other flavor yields null rather than an UnsupportedFlavorException.
    if (flavor.equals(DigiObjDataFlavor)) {
      return this;
    }
    return null;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return dataFlavor;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
   */
  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(DigiObjDataFlavor);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return getName();
  }

  /**
   * Create temp file with prefix "mil", and suffix =.default extension
   * for this type.  set <code>m_sLocalURL</code> to the url for this
   * file, and <code>m_bIsLoaded </code>to true.
   */

  public void loadLocal() {
    // Already-local objects and links are left alone, so repeated calls download at most once.
    if (m_bIsLoaded || getType().isLink()) {
      return;
    }
    URL url = getServerURL();
    try {
      InputStream inStream = url.openStream();
      try {
        // The temp file name starts with "mil", ends in the type's default extension (e.g. .tif
        // for TIFF), and the file is deleted when the JVM exits.
        File file = createTempFile("mil", getType().getDefaultExtension());
        file.deleteOnExit();
        FileOutputStream outFileStream = new FileOutputStream(file);
        try {
          byte[] buf = new byte[1024];
          int nRead = 0;
          // Copies in 1024-byte chunks until read signals end of stream with -1.
          while ((nRead = inStream.read(buf)) != -1) {
            outFileStream.write(buf, 0, nRead);
          }
        }
        finally {
          // Closes the output even when a read or write fails; the input is closed by the outer
          // finally.
          outFileStream.close();
        }
        // State changes only after the whole copy succeeded. On an IOException the error is
        // logged, m_bIsLoaded stays false and a later call tries again.
        m_sLocalURL = file.toURL().toString();
        m_bIsLoaded = true;
      }
      finally {
        inStream.close();
      }

    }
    catch (IOException ioe) {
    	logger.error("Failed to load file from server: "+ioe.getMessage());
    }
  }

  private static File createTempFile(String prefix, String suffix) throws IOException {
    // In the web skin the file goes into the client agent's temp directory, and its canonical path
    // is added to that agent's temp file list. Otherwise the platform default temp directory is
    // used.
    if (AppContext.isWebSkin()) {
      File tempFile = File.createTempFile(prefix, suffix, new File(ClientAgent.getCurrentInstance().getInitData().getTempDirPath()));
      ClientAgent.getCurrentInstance().getTempFiles().add(tempFile.getCanonicalPath());
      return tempFile;
    }
    else {
      return File.createTempFile(prefix, suffix);
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // Types
  //------------------------------------------------------------------------------------------------------------------


  private static String[] sFileTypes = new String[]{
      ".tif,.tiff|Tiff|TIFF|image|image/tiff",
      ".jpg,.jpeg|Jpeg|JPEG|image|image/jpeg",
      ".png|Png|PNG|image|image/png",
      ".gif|Gif|GIF|imagenosave|image/gif",
      ".bmp|Bmp|BMP|image|image/bmp",
      ".pdf|PDF|PDF|digi|application/pdf",
      ".ppt|PowerPoint|PPT|digi|application/ppt",
      ".pptx|PowerPoint|PPTX|digi|application/vnd.openxmlformats-officedocument.presentationml.presentation",
      ".doc|MS Word|DOC|digi|application/doc",
      ".docx|MS Word|DOCX|digi|application/vnd.openxmlformats-officedocument.wordprocessingml.document",
      ".xls|MS Excel|XLS|digi|application/x-msexcel",
      ".xlsx|MS Excel|XLSX|digi|application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
      ".avi|Avi|AVI|video|video/x-msvideo",
      ".mov|Quicktime|MOV|video|video/quicktime",
      ".mpg,.mpeg|Mpeg|MPG|video|video/mpeg",
      ".wav|Wav|WAV|sound|audio/x-wav",
      ".mp3|Mp3|MP3|sound",
      ".txt,.text|Text|TXT|txt|text/plain",
      ".html,.htm|HTML|HTML|txt|text/html"
      , ".*|All|ALL|digi"
  };

  // Use the server's digitypes file if there is one, the defaults above otherwise.
  static {
    // Each element is cast to String and parsed as one descriptor line; a null result selects the
    // built-in defaults instead.
    Vector vTypes = milstdprotocol.digiGetTypeFile();
    Vector vSupportedFileTypes = new Vector();
    if (vTypes != null) {
      System.out.println("found a digitypes file");
      for (int i = 0; i < vTypes.size(); i++) {
        vSupportedFileTypes.add(new Type((String) vTypes.elementAt(i)));
      }
    } else {
      System.out.println("could not find a digitypes file using defaults");
      for (int i = 0; i < sFileTypes.length; i++) {
        vSupportedFileTypes.add(new Type(sFileTypes[i]));
      }
    }
    // The link type is appended last in both branches, so links are supported whatever the server
    // sends.
    vSupportedFileTypes.add(Type.LinkObj);
    supportedFileTypes = new Type[vSupportedFileTypes.size()];
    vSupportedFileTypes.toArray(supportedFileTypes);
  }

  public static final class Type {

    //----------------------------------------------------------------------------------------------------------------
    // data
    //----------------------------------------------------------------------------------------------------------------

    public static final Type LinkObj = new Type("|URL|URL|link");

    private String[] im_Extensions;
    private String im_sName;
    private String im_sType = "";
    private String im_sDataType;
    /**
     * Stays empty when a descriptor has no fifth field, as with the Mp3 and All defaults, and for
     * types made by valueOf's fallback.
     */
    private String im_sMimeType = "";

    //
    // Calculated data
    //
    private boolean im_bIsImage = false;
    private boolean im_bIsTiff = false; // is Tiff
    private boolean im_bIsLink = false; // is Link obj
    private boolean im_bIsCreatable = false; // can be created from a scanner.
    private boolean im_bIsAll = false;
    private boolean im_bIsViewerOptional = false;

    //----------------------------------------------------------------------------------------------------------------
    // implementation
    //----------------------------------------------------------------------------------------------------------------

    public Type(String sFullType) {

      iiitok st;
      st = new iiitok(sFullType, "|");

      // Descriptor layout is extensions | display name | type code | data type | optional MIME
      // type, e.g. ".tif,.tiff|Tiff|TIFF|image|image/tiff".
      String sExtensions = st.nextToken();
      im_sName = st.nextToken();
      im_sType = st.nextToken();
      im_sDataType = st.nextToken();
      if (st.hasMoreTokens()) {
        im_sMimeType = st.nextToken();
      }

      // Extensions keep their listed order, so the first becomes getDefaultExtension, e.g. .tif
      // for TIFF and .jpg for JPEG.
      st = new iiitok(sExtensions, ",");
      Vector vExtensions = new Vector();
      while (st.hasMoreTokens()) {
        vExtensions.add(st.nextToken());
      }
      im_Extensions = new String[vExtensions.size()];
      vExtensions.toArray(im_Extensions);

      // Worked flags: GIF has data type imagenosave, so it is an image but not creatable, since
      // creatable needs exactly "image". TIFF is an image and creatable but not viewer-optional.
      // JPEG, PNG, BMP, GIF and links are viewer-optional.
      im_bIsImage = im_sDataType.startsWith("image");
      im_bIsTiff = im_sType.equals(TIFF);
      im_bIsCreatable = im_sDataType.equals(IMAGE_TYPE);
      im_bIsLink = im_sDataType.equals(LINK_TYPE);
      im_bIsViewerOptional = (im_bIsImage && !im_bIsTiff) || im_bIsLink || im_sType.equals(JPEG);
      im_bIsAll = im_sType.equals(ALL);

    }

    /**
     * Fallback for codes not in supportedFileTypes: a plain digi type whose name and only
     * extension come from the code, e.g. "XYZ" gives name XYZ and extension .XYZ.
     */
    private Type(String sType, boolean bIsTemp) {
      im_Extensions = new String[1];
      im_Extensions[0] = "." + sType;
      im_sName = sType;
      im_sType = sType;
      im_sDataType = "digi";
      im_bIsImage = false;
      im_bIsTiff = false;
      im_bIsViewerOptional = false;
      im_bIsCreatable = false;
      im_bIsLink = false;
      im_bIsAll = false;
      im_bIsViewerOptional = false;
    }

    /**
     * Linear search by exact, case-sensitive type code. An unknown code never fails but yields a
     * new fallback instance on each call, so two lookups of it are not the same object.
     */
    public static Type valueOf(String sType) {
      for (int i = 0; i < supportedFileTypes.length; i++) {
        if (sType.equals(supportedFileTypes[i].getType())) {
          return supportedFileTypes[i];
        }
      }
      return new Type(sType, true);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      // Types are equal when their display names match, so PPT and PPTX, both named PowerPoint,
      // compare equal.
      return obj.toString().equals(toString());
    }

    public String getName() {
      return im_sName;
    }

    public String getType() {
      return im_sType;
    }

    public String[] getExtensions() {
      return im_Extensions;
    }

    public String getDefaultExtension() {
      return im_Extensions[0];
    }

    public String getMimeType() {
      return im_sMimeType;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Calculated
    //----------------------------------------------------------------------------------------------------------------

    public boolean isImage() {
      return im_bIsImage;
    }

    public boolean isTiff() {
      return im_bIsTiff;
    }

    public boolean isCreatable() {
      return im_bIsCreatable;
    }

    public boolean isLink() {
      return im_bIsLink;
    }

    public boolean isAll() {
      return im_bIsAll;
    }

    /**
     * This function reduces the complexity down of
     * (type.isImage() && !type.isTiff()) || type.isLink() || type is JPEG
     */
    public boolean isViewerOptional() {
      return im_bIsViewerOptional;
    }

    @Override
    public String toString() {
      return getName();
    }

  }

}
