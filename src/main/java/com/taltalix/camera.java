/*
 * Network camera with the stations allowed to use it, plus the interactive photo-capture flow.
 * takePicture asks the user to start, then fetches image bytes over HTTP on port 80 from the
 * camera's IP address and URL parameters. verifyPicture then previews the image scaled and cropped
 * to 128x144 and lets the user retake, save or cancel. Retries and retakes recurse. The preview
 * button is created in takePicture, so verifyPicture depends on it having run. isAvailable matches
 * a caller's IP or login against the stations, and clone copies the stations deeply.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class camera
  implements Cloneable
{
  public static final int PATRON_PHOTO_WIDTH = 128;
  public static final int PATRON_PHOTO_HEIGHT = 144;
  private String name;
  private String hardwareAddress;
  private String ipAddress;
  /**
   * Always non-null after construction and holds Station objects; isAvailable and clone cast each
   * element to Station.
   */
  private List stations;
  private String urlParams;
  private ImageIcon imgIcon;
  private JButton imgButton;

  public camera(String name, String hw, String ip, List stations, String urlParams)
  {
    // Null name, hardware and IP values become empty strings, but urlParams is stored as given.
    // getPictureURLConnection calls length() on urlParams, so it must be non-null when a picture
    // is taken.
    this.name = (name != null ? name : "");
    this.hardwareAddress = (hw != null ? hw : "");
    this.ipAddress = (ip != null ? ip : "");
    this.stations = new Vector();
    if (stations != null) {
      this.stations.addAll(stations);
    }
    this.urlParams = urlParams;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getHardwareAddress() {
    return this.hardwareAddress;
  }

  public void setHardwareAddress(String hardwareAddress) {
    this.hardwareAddress = hardwareAddress;
  }

  public String getIPAddress() {
    return this.ipAddress;
  }

  public void setIPAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }

  public void setUrlParameters(String params) {
    this.urlParams = params;
  }

  public String getUrlParameters() {
    return this.urlParams;
  }

  /**
   * Returns the live list, so changes a caller makes alter what isAvailable sees.
   */
  public List getStations() {
    return this.stations;
  }

  public int getStationCount() {
    return this.stations.size();
  }

  public void addStation(Station station) {
    this.stations.add(station);
  }

  public boolean removeStation(Station station) {
    if (station == null) {
      return false;
    }
    return this.stations.remove(station);
  }

  public ImageIcon getImage() {
    return this.imgIcon;
  }

  /**
   * If the height is not 144, or is not known yet (-1), the image is rescaled to height 144 with
   * the width following the aspect ratio. The scaled image then loads through a waiting observer,
   * with up to 1000 ms for each dimension. Next, a 128-wide window centred horizontally is cropped
   * out. Example: a 640x480 image scales to 192x144, and x = (192-128)/2 = 32 gives the crop
   * (32,0,128,144). A 100x144 result is returned uncropped. If both dimensions time out at -1, the
   * scaled image is also returned uncropped.
   */
  public static Image scaleImage(Image image, Component c)
  {
    int imgW = image.getWidth(c);
    int imgH = image.getHeight(c);

    if (imgH != 144) {
      image = image.getScaledInstance(-1, 144, 8);

      camera.WaitingImageObserver observer = new camera.WaitingImageObserver();
      image.getHeight(observer);
      imgW = observer.getImageWidth(1000);
      imgH = observer.getImageHeight(1000);
    }

    if ((imgW >= 128) || (imgH > 144)) {
      int x = 0;
      if (imgW > 128)
        x = (imgW - 128) / 2;
      int y = 0;
      int width = 128;
      int height = imgH > 144 ? 144 : imgH;
      CropImageFilter filter = new CropImageFilter(x, y, width, height);
      image = c.createImage(new FilteredImageSource(image.getSource(), filter));
    }

    return image;
  }

  /**
   * Reads until length bytes arrive or the stream ends. The array is length+1 bytes long, so its
   * last byte, and any bytes missed by an early end, stay zero.
   */
  private byte[] readDataKnownLength(InputStream in, int length)
    throws IOException
  {
    byte[] bytes = new byte[length + 1];
    int bytesRead = 0;
    while (bytesRead < length) {
      int count = in.read(bytes, bytesRead, length - bytesRead);
      // stream ended before the announced length
      if (count < 0)
        break;
      bytesRead += count;
    }
    return bytes;
  }

  private byte[] readDataUnknownLength(InputStream in)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // Reads 16 KB chunks and stops at the first read that returns 0 or -1.
    int READ_UNIT = 16384;
    byte[] buf = new byte[READ_UNIT];
    while (true)
    {
      int bytesRead = in.read(buf, 0, READ_UNIT);
      if (bytesRead <= 0) {
        break;
      }
      out.write(buf, 0, bytesRead);
    }
    return out.toByteArray();
  }

  private URLConnection getPictureURLConnection()
  {
    milstring.getInstance();
    URL url = null;
    URLConnection connection = null;
    try
    {
      String urlParams = getUrlParameters();
      // Makes sure the path starts with '/': "img.jpg" becomes "/img.jpg" and an empty string
      // becomes "/".
      if (urlParams.length() == 0 || urlParams.charAt(0) != '/')
      {
        urlParams = "/" + urlParams;
      }
      url = new URL("http", this.ipAddress, 80, urlParams);
      if (url != null)
      {
        connection = url.openConnection();
      }
    }
    catch (IOException e)
    {
      System.err.println("camera(" + this.ipAddress + "):Caught exception - " + e.toString());
      connection = null;
    }
    return connection;
  }

  /**
   * Both a failed connection and a failed read ask a Yes/No question. A response of -1 ends with
   * null, and any other response calls this method again, so retries continue until success or
   * refusal, each adding a stack frame. A negative content length selects the unknown-length
   * reader.
   */
  private byte[] getCameraImage(Component parent)
  {
    milstring mStrings = milstring.getInstance();
    byte[] bytes = null;

    URLConnection connection = getPictureURLConnection();
    if (connection == null)
    {
      milmsgbox errorDlg = new milmsgbox("Error", milmsgbox.YESORNO_DIALOG);
      errorDlg.addMessage(mStrings.getString("Could not connect to camera. Try again?"));
      Integer response = (Integer)errorDlg.showDialog(parent);
      if (response.intValue() == -1)
      {
        return null;
      }
      return getCameraImage(parent);
    }
    try
    {
      InputStream in = connection.getInputStream();
      try
      {
        int contentLength = connection.getContentLength();
        if (contentLength < 0)
        {
          bytes = readDataUnknownLength(in);
        }
        else
        {
          bytes = readDataKnownLength(in, contentLength);
        }
      }
      finally
      {
        // Closing in finally releases the stream even when the read throws, before the retry
        // prompt.
        in.close();
      }
    }
    catch (IOException e)
    {
      bytes = null;
      milmsgbox errorDlg = new milmsgbox("Error", milmsgbox.YESORNO_DIALOG);
      errorDlg.addMessage(mStrings.getString("Could not read data from camera. Try again?"));
      Integer response = (Integer)errorDlg.showDialog(parent);
      if (response.intValue() == -1)
      {
        return null;
      }
      return getCameraImage(parent);
    }
    return bytes;
  }

  /**
   * An empty station list admits nobody. IP stations compare against ip and LOGIN stations against
   * login; a mismatch moves on to the next station. Any other type, which can only be 0 because
   * the Station constructor clamps out-of-range types to 0, admits the caller when reached. A null
   * ip or login never matches, because getData is never null.
   */
  public boolean isAvailable(String ip, String login)
  {
    if ((this.stations == null) || (this.stations.isEmpty())) {
      return false;
    }
    for (Iterator it = this.stations.iterator(); it.hasNext(); ) {
      camera.Station station = (camera.Station)it.next();
      switch (station.getType()) {
      case 1:
        if (station.getData().equals(ip))
        {
          return true;
        }
        continue;
      case 2:
        if (station.getData().equals(login))
        {
          return true;
        }
        continue;
      default:
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the preview from the bytes and scales it to imgButton, which takePicture must have
   * created. Option 0 fetches new bytes and recurses, option 1 returns the bytes as fetched rather
   * than the cropped preview, and option 2 or any other response returns null.
   */
  private byte[] verifyPicture(Component parent, byte[] bytes)
  {
    milstring mStrings = milstring.getInstance();

    try {
      this.imgIcon = new ImageIcon(bytes, "New Picture");
    }
    catch (ClassCastException e)
    {
      new Exception("milcamera:ClassCastException stack trace:").printStackTrace();
    }
    this.imgIcon.setImage(scaleImage(this.imgIcon.getImage(), this.imgButton));
    this.imgButton.setIcon(this.imgIcon);

    milmsgbox pictureDlg = new milmsgbox("Take a Picture", milmsgbox.PLAIN_DIALOG);
    pictureDlg.addMessage(mStrings.getString("Ready to take a picture"));
    pictureDlg.addObjElement(this.imgButton);
    pictureDlg.addOptButton("&Retake Picture");
    pictureDlg.addOptButton("&Save Picture");
    pictureDlg.addOptButton("&Cancel");
    Integer response = (Integer)pictureDlg.showDialog(parent);
    switch (response.intValue())
    {
    case 0:
      byte[] newBytes = getCameraImage(parent);
      if (newBytes != null)
      {
        return verifyPicture(parent, newBytes);
      }
      return null;
    case 1:
      return bytes;
    case 2:
      return null;
    }
    return null;
  }

  /**
   * The button is created once and reused for every later preview. Option 0 starts a capture and
   * option 1 cancels; the result is null unless a picture is saved.
   */
  public byte[] takePicture(Component parent)
  {
    milstring mStrings = milstring.getInstance();

    if (this.imgButton == null)
    {
      this.imgButton = new JButton();
    }

    milmsgbox pictureDlg = new milmsgbox("Take a Picture", milmsgbox.PLAIN_DIALOG);
    pictureDlg.addMessage(mStrings.getString("Ready to take a picture"));
    pictureDlg.addOptButton("&Take Picture");
    pictureDlg.addOptButton("&Cancel");
    Integer response = (Integer)pictureDlg.showDialog(parent);
    switch (response.intValue())
    {
    case 0:
      byte[] bytes = getCameraImage(parent);
      if (bytes != null)
      {
        return verifyPicture(parent, bytes);
      }
      break;
    case 1:
    }
    return null;
  }

  /**
   * Builds a fresh camera through the constructor, with new Station objects, so the two station
   * lists are independent. The preview icon and button are not carried over.
   */
  public Object clone()
  {
    Vector clonedStations = new Vector(this.stations.size());
    for (Iterator it = this.stations.iterator(); it.hasNext(); ) {
      camera.Station station = (camera.Station)it.next();
      clonedStations.add(new camera.Station(station.getType(), station.getData()));
    }
    return new camera(getName(), getHardwareAddress(), getIPAddress(), clonedStations, getUrlParameters());
  }

  /**
   * An access rule: a type with its value. Types outside 0..2 become 0, with 3 acting as the
   * exclusive upper bound (MAX_TYPE), and a null value becomes an empty string.
   */
  public static class Station
  {
    public static final int IP = 1;
    public static final int LOGIN = 2;
    public static final int MAX_TYPE = 3;
    private int type = 0;
    private String allow = null;

    public Station(int type, String allow) {
      if ((type < 0) || (type >= 3))
        this.type = 0;
      else {
        this.type = type;
      }
      this.allow = (allow != null ? allow : "");
    }

    public int getType() {
      return this.type;
    }

    public String getData() {
      return this.allow;
    }
  }

  /**
   * Collects an image's width and height from imageUpdate callbacks. Each getter waits once, for
   * at most waitInterval ms, only while its value is unknown and no error occurred. It can
   * therefore still return -1 after a timeout or an early wake-up.
   */
  public static class WaitingImageObserver
    implements ImageObserver
  {
    private int imageHeight = -1;
    private int imageWidth = -1;
    private boolean error = false;

    public synchronized int getImageWidth(int waitInterval)
    {
      if ((!this.error) && (this.imageWidth < 0))
        try {
          wait(waitInterval);
        }
        catch (InterruptedException e)
        {
        }
      return this.imageWidth;
    }

    public synchronized int getImageHeight(int waitInterval)
    {
      if ((!this.error) && (this.imageHeight < 0))
        try {
          wait(waitInterval);
        }
        catch (InterruptedException e)
        {
        }
      return this.imageHeight;
    }

    public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
      boolean ready = false;
      // These are ImageObserver's WIDTH (0x1), HEIGHT (0x2), ERROR (0x40) and ABORT (0x80) bits;
      // an error or abort resets both sizes to -1.
      if ((infoflags & 0x1) != 0)
        this.imageWidth = width;
      if ((infoflags & 0x2) != 0)
        this.imageHeight = height;
      if (((infoflags & 0x80) != 0) || ((infoflags & 0x40) != 0))
      {
        this.imageHeight = -1;
        this.imageWidth = -1;
        this.error = true;
      }

      if ((this.error) || ((this.imageHeight > -1) && (this.imageWidth > -1)))
      {
        ready = true;
        notifyAll();
      }
      // Returns false once both sizes are known or an error occurred, which tells the image
      // producer to stop sending updates; returning true asks for more.
      return !ready;
    }
  }
}
