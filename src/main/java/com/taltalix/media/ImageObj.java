package com.taltalix.media;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;

/**
 * Digital media object holding an image.
 */
public class ImageObj extends DigiObj {
  public static final String VERSION = "150%A% %G% %U%";

  /**
   * ImageObject compression types
   */
  public static final int COMPRESS_LZW = 5;
  public static final int COMPRESS_CCITT4 = 4;
  private int m_nRes = 75;

  /*
   * Statics for the system
   */
  public static Type[] supportedFileTypes;
  public static Type[] creatableFileTypes;
  public static Type thumbType;

  static {
    // Keeps image types and also the ALL type. A type that is both would be added twice.
    Vector v = new Vector();
    Type[] types = DigiObj.supportedFileTypes;
    for (int i = 0; i < types.length; i++) {
      if (types[i].isImage()) {
        v.add(types[i]);
      }
      if (types[i].isAll()) {
        v.add(types[i]);
      }
    }
    supportedFileTypes = new Type[v.size()];
    v.toArray(supportedFileTypes);

    //set up creatable image list
    Vector v1 = new Vector();
    Type[] types1 = DigiObj.supportedFileTypes;
    for (int i = 0; i < types1.length; i++) {
      if (types1[i].isCreatable() && types1[i].isImage()) {
        v1.add(types1[i]);
      }
    }
    creatableFileTypes = new Type[v1.size()];
    v1.toArray(creatableFileTypes);
    // Resolved through valueOf, so without a JPEG code in the list this is a temporary type whose
    // extension is ".JPEG".
    thumbType = Type.valueOf(JPEG);
  }

  /**
   * Constructor for <code>ImageObj</code> object.
   *
   * @param url  image file url
   * @param type image file type
   */
  public ImageObj(URL url, Type type) {
    super(url, type);
  }

  @Override
  public void loadLocal() {
    super.loadLocal();
    // Only TIFF files have their resolution read from the downloaded file. Other types keep 75
    // unless setRes is called.
    if (getType().isTiff() && getLocalURL() != null) {
      setRes(DigiUtilities.getTiffXRes(new File(getLocalURL().getFile())));
    }
  }

  /**
   * Create a planar image for this file
   *
   * @return created Planar image
   */
  public PlanarImage getImage() {
    // If the download fails, getURL falls back to the server URL. Any failure while reading the
    // image returns null.
    if (getLocalURL() == null) {
      loadLocal();
    }
    try {
      RenderedOp img = JAI.create("url", getURL());
      return img.createInstance();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * The image of this file as an ImageIcon, or null if it can't be read.
   */
  public ImageIcon getImageIcon() {
    return DigiUtilities.toImageIcon(getImage());
  }

  /**
   * Get resolution of the image.
   *
   * @return the resolution of the image
   */
  public int getRes() {
    return m_nRes;
  }

  /**
   * Set resolution of the image.
   *
   * @param nRes the resolution of the image
   */
  public void setRes(int nRes) {
    m_nRes = nRes;
  }

  /**
   * One default extension per creatable type, in type-list order.
   */
  public static String[] getCreatableExtensions() {
    Vector v = new Vector();
    for (int i = 0; i < creatableFileTypes.length; i++) {
      Type type = creatableFileTypes[i];
      String supportedExtension = type.getDefaultExtension();
      v.add(supportedExtension);
    }
    String[] aExtensions = new String[v.size()];
    v.toArray(aExtensions);
    return aExtensions;
  }
}
