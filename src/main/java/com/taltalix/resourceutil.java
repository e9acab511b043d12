package com.taltalix;

import com.taltalix.connect.ApplicationContext;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/*
    This class implements a home for utility methods for any object that uses
    resources such as sound and images.
*/
public class resourceutil {
    /*
        The following constants define resource types. These should be used
        in calling this class wherever the resource type is specified.
    */
    public static final String ICON = "icons";
    /**
     * These values are also sent as directory names in server requests. Image listing can append a
     * system suffix to ICON.
     */
    public static final String SOUND = "sounds";
    /*
        The following member represents the singleton instance of this class.
    */
    private static resourceutil m_ResourceUtil = null;
    /*
        The following members are used to load resources such as sounds and
        images.
    */
    private milproto m_Milproto = null;
    private static Logger logger = Logger.getLogger(resourceutil.class);
    /*
        This method implements a constructor for this class. This is private
        because this class is intended to be instantiated only once.
    */
    private resourceutil() {
    }
    /*
        This method returns a list of resource objects for all AU format
        audio clips.
    */
    public Vector getAUAudioClips() {
        return getAudioResources("*.au");
    }
    /*
        This method returns all the audio resources for the specified type of
        audio file. This list may be all the audio resources available if the
        pattern is <I>*.*</I>.
    */
    public Vector getAudioResources(String sType) {
        Vector fileList = getResourceFileList(SOUND, sType);
        Vector resourceVec = new Vector();
        if (fileList == null)
            return resourceVec;
        resource r = null;
        String sFileName = null;
        for (Enumeration e = fileList.elements() ; e.hasMoreElements() ;) {
            sFileName = (String)e.nextElement();
            r = new soundresource(sFileName);
            resourceVec.addElement(r);
        }
        return resourceVec;
    }
    /*
        This method will return a Vector of resource objects for every BMP
        graphics file in the image resource area.
    */
    public Vector getBMPImages() {
        return getImageResources("*.bmp");
    }
    /*
        This method returns a Vector of resource objects for every GIF graphics
        file in the image resource area.
    */
    public Vector getGIFImages() {
        return getImageResources("*.gif");
    }
    /*
        This method returns a graphics Image for the specified graphics file in
        the image resource area.
    */
    public synchronized Image getImage(String sFilename) {
        return (getImage(sFilename, ICON));
    }
    private static URL prepareUrl(String sFilename, String sDirectory) {
        // A null or empty filename or directory gives a null URL, so the callers return null.
        if (sFilename == null || sFilename.length() == 0)
            return null;
        if (sDirectory == null || sDirectory.length() == 0)
            return null;
        // For ICON and "a.gif" the path becomes the data context followed by
        // "/target=mil&value=icons/a.gif". A null data context becomes an empty prefix.
        String sTarget = "/target=mil&value=" + sDirectory + "/";
        System.out.println("loading image (" + sFilename + ")");
        URL url;
        try {
            AppContext appContext = AppContext.getAppContext();
            url = AppContext.deriveUrl(appContext,
                ((appContext.getDataUrlContext() == null)
                ? "" : appContext.getDataUrlContext()) +
                sTarget + sFilename);
        } catch (MalformedURLException e) {
            return null;
        }
        return url;
    }
    /*
        Gets an image from the remote image repository
    */
    public synchronized Image getImage(String sFilename, String sDirectory) {
        URL url = prepareUrl(sFilename,sDirectory);
        Image image = null;
        try {
            // The Image is returned before it is fully loaded; Toolkit loads it asynchronously.
            if (url != null)
                image = Toolkit.getDefaultToolkit().getImage(url);
        } catch (java.lang.ClassCastException e) {
            Exception e1 = new Exception("Alex's ClassCastException trap invoked.  Stack trace is:");
            e1.printStackTrace();
        }
        return image;
    }
    /*
        Gets an image from the remote image repository
    */
    public synchronized ImageIcon getImageIcon(String sFilename, String sDirectory) {
        URL url = prepareUrl(sFilename,sDirectory);
        ImageIcon imageIcon = null;
        try {
            if (url != null)
                imageIcon = new ImageIcon(url, sFilename);
        } catch (java.lang.ClassCastException e) {
            Exception e1 = new Exception("Alex's ClassCastException trap invoked.  Stack trace is:");
            e1.printStackTrace();
        }
        return imageIcon;
    }
    /*
        This method returns a list of resource objects for every graphics file
        in the image resource area that matches the specified pattern.
    */
    public Vector getImageResources(String sType) {
		String dir=ICON;
        // Images come from "icons.sym", "icons.dcb" or plain "icons", depending on the system.
        // Sounds always use "sounds".
        if (ApplicationContext.Utils.systemIsSymposia()){
			dir+=".sym";
		} else if (ApplicationContext.Utils.systemIsDCB()){
			dir+=".dcb";
		}
        Vector fileList = getResourceFileList(dir, sType);
        Vector resourceVec = new Vector();
        if (fileList == null)
            return resourceVec;
        resource r = null;
        String sFileName = null;
        for (Enumeration e = fileList.elements() ; e.hasMoreElements() ;) {
            sFileName = (String)e.nextElement();
            r = new imageresource(sFileName);
            resourceVec.addElement(r);
        }
        return resourceVec;
    }
    /*
        This method allows access to a singleton instance of this class.
    */
    public static synchronized resourceutil getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (m_ResourceUtil == null)
            m_ResourceUtil = new resourceutil();
        return m_ResourceUtil;
    }
    /*
        This method returns all the JPEG images.
    */
    public Vector getJPEGImages() {
        return getImageResources("*.jpg");
    }
    /*
        This method returns a list of files for the specified directory. This
        list must conform to the specified pattern.
    */
    public synchronized Vector getResourceFileList(String sDirectory, String
        sPattern) {
        // A new milproto is made for every listing request. saveResource instead reuses
        // m_Milproto.
        milproto mproto = new milproto();
        milproto.Request req = new milproto.Request("getfilelist");
        req.put("directory", sDirectory);
        req.put("pattern", sPattern);
        Map response;
        String status;
        response = mproto.sendGet(req);
        status = (String)response.get("status");
		// A missing status and any status other than "ok" both make this method return null.
		// Callers get null, not an empty Vector.
		if (status==null) {
			iiilog.sysprint("resourceutil.java:null status returned from server");
			return null;
		}
        if (status.equals("ok"))
            return (Vector)response.get("value");
        else
            return null;
    }
    /*
        This method will load a resource from a file and return its contents in
        an array of bytes.
    */
    public synchronized byte[] getResourceInBytes(File file) {
        FileInputStream in = null;
        byte[] bytes = null;
        // An unreadable file gives null rather than an exception.
        if (!file.canRead()) {
			iiilog.sysprint("resourceutil.java: Do not have permission to read file");
            return null;
		}
        try {
            in = new FileInputStream(file);
        } catch (IOException e) {
			iiilog.sysprint("resourceutil.java: " + e);
            return null;
        }
		if (in != null) {
			try {
				// The value from available() is taken as the file length. The loop is needed
				// because read() may return fewer bytes than asked for.
				int nLen = in.available();
				int nBytesRead = 0;
				bytes = new byte[nLen];
				while (nBytesRead < nLen)
					nBytesRead += in.read(bytes, nBytesRead, nLen-nBytesRead);
			} catch (IOException e) {
				iiilog.sysprint("resourceutil.java: " + e);
				return null;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		} else {
			iiilog.sysprint("resourceutil.java: null inputstream");
			return null;
		}
        return bytes;
    }
	/*
		This method will load a resource and return it's contents in an array of
		bytes.
	*/
    public synchronized byte[] getResourceInBytes(URL resourceURL) {
		URL url = resourceURL;
        byte[] 	bytes = null;
		if (url == null)
			return null;
		URLConnection connection = null;
		try {
			connection = url.openConnection();
		} catch(IOException e) {
			iiilog.sysprint("resourceutil.java: Error opening URL connection for URL ( " + url + " )");
			return null;
		}
		if (connection == null) {
			iiilog.sysprint("resourceutil.java: null URL connection");
			return null;
		}
		int nLen = connection.getContentLength();
		// A missing length (-1) or a zero length is refused. Content is read only when the server
		// advertises its size.
		if (nLen <= 0) {
			iiilog.sysprint("resourceutil.java: zero length content length");
			return null;
		}
		InputStream in = null;
		try {
			in = connection.getInputStream();
		} catch (IOException e) {
			iiilog.sysprint("resourceutil.java: Error getting inputstream from URL ( " + url + " )");
			return null;
		}
		if (in == null)  {
			iiilog.sysprint("resourceutil.java: null inputstream");
			return null;
		}
		// The array is one byte longer than the content, and the last byte stays 0. For example,
		// 100 bytes of content give a 101-byte array.
		bytes = new byte[nLen + 1];
		try {
			int nBytesRead = 0;
			while (nBytesRead < nLen) {
				int n = in.read(bytes, nBytesRead, nLen-nBytesRead);
				if (n < 0) {
					iiilog.sysprint("resourceutil.java: stream ended before content length");
					return null;
				}
				nBytesRead += n;
			}
		} catch (IOException e) {
			iiilog.sysprint("resourceutil.java: " + e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
        return bytes;
	}

    /*
        This method will load an audio clip for the specified URL.
    */
    public synchronized AudioClip loadAudioClip(URL url) {
        if (url == null)
            return null;
        iiiapplet app = AppContext.getAppContext().getApp();
        // Audio clips are obtained only through an active applet. Otherwise the result is null.
        if (app != null && app.isActive())
            return app.getAudioClip(url);
        return null;
    }
    /*
        This method will load an ImageIcon form the specified URL.
    */
    public synchronized ImageIcon loadImage(URL url) {
        if (url == null)
            return null;
        try {
            return (new ImageIcon(url));
        } catch (java.lang.ClassCastException e) {
            Exception e1 = new Exception("Alex's ClassCastException trap invoked.  Stack trace is:");
            e1.printStackTrace();
            return null;
        }
    }
    /*
        This method will allow an audio resource to be stored on the server in
        the correct directory.
    */
    public boolean saveAudioResource(String sFilename, byte[] bytes) {
        return saveResource(sFilename, SOUND, bytes);
    }
    /*
        This method allows the client code to save graphics resources to the
        correct location on the server.
    */
    public boolean saveImageResource(String sFilename, byte[] bytes) {
        return saveResource(sFilename, ICON, bytes);
    }
    /*
        This method allows the client to save the resource to the server.
        <I>sType</I> should be one of the following constants: <I>ICON or
        SOUND</I>.
    */
    public synchronized boolean saveResource(String sFilename, String sType,
        byte[] bytes) {
        if (m_Milproto == null)
            m_Milproto = new milproto();
        milproto.Request req = new milproto.Request("saveresource");
        req.put("filename", sFilename);
        req.put("type", sType);
        // The bytes are sent hex-encoded in the "data" field of a POST request.
        req.putHex("data", bytes);
        String status = null;
        Map response = m_Milproto.sendPost(req);
        // A null response counts as a failed save.
        if (response == null)
            return false;
        status = (String)response.get("status");
        return ("ok".equals(status));
    }
    /*
        Scales an image to the specified width and height.
    */
    public synchronized Image scaleImage(Image image, int nWidth, int nHeight) {
        try {
            return image.getScaledInstance(nWidth, nHeight, Image.SCALE_DEFAULT);
        } catch (java.lang.ClassCastException e) {
            Exception e1 = new Exception("Alex's ClassCastException trap invoked.  Stack trace is:");
            e1.printStackTrace();
            return null;
        }
    }
    /*
        This method allows the client to decide whether this file is a valid
        resource or not.
    */
    public boolean isValidResource(File file, int sType) {
        // Only type 1 is inspected. Every other type is reported valid without reading the file.
        boolean bRetval = true;
        // type 1 is a sound resource; it must carry the ".snd" header
        if (sType == 1) {
            FileInputStream in = null;
            byte[] bytes = null;
            if (!file.canRead()) {
    			iiilog.sysprint("resourceutil.java: Do not have permission to read file");
                return false;
    		}
            try {
                in = new FileInputStream(file);
            } catch (IOException e) {
    			iiilog.sysprint("resourceutil.java: " + e);
                return false;
            }
    		if (in != null) {
    			try {
    				int nLen = in.available();
    				// The file must have more than 4 bytes available, so a file of exactly 4 bytes
    				// is rejected. Each header byte is mapped to a char from 0 to 255 before
    				// comparing.
    				if (nLen > 4) {
    					bytes = new byte[4];
    					in.read(bytes, 0, 4);
    					String header = new String();
    					for (int index = 0; index < 4; index++)
    						header = header + (char)(bytes[index] & 0xFF);
    					if (!header.equals(".snd"))
    						bRetval = false;
    				} else
    					bRetval = false;
    			} catch (IOException e) {
    				iiilog.sysprint("resourceutil.java: " + e);
    				return false;
    			} finally {
    				try {
    					in.close();
    				} catch (IOException e) {
    				}
    			}
    		} else {
    			iiilog.sysprint("resourceutil.java: null inputstream");
    			return false;
    		}
        }
        return bRetval;
    }

    public void prepareForGc() {
    }
}
