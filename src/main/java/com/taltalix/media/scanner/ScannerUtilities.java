/*
 * Drives a scan from the chosen file format through to new digital objects. doTypeDialogAndScan
 * asks for a format when none is given, then doScan shows the shared options panel and either
 * configures Twain from it or leaves the source's own interface visible for an advanced scan. It
 * loops one page per pass while the feeder is checked. Each page comes from a TwainImage that a
 * MediaTracker waits on, and is redrawn into a BufferedImage matching the pixel type. When the
 * native TWAIN library fails to link, tryUpdateTwainDll tries to download it into a Windows system
 * folder, and the static m_bDLLError flag sends later scans straight back to that path.
 */
package com.taltalix.media.scanner;

import SK.gnome.twain.Twain;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainImage;

import com.taltalix.AppContext;
import com.taltalix.SierraJComboBox;
import com.taltalix.media.DigiManagerPanel;
import com.taltalix.media.DigiObj;
import com.taltalix.media.DigiUtilities;
import com.taltalix.media.ImageObj;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Digitization class methods
 */


public class ScannerUtilities
{
    private static final milstring m_String = milstring.getInstance();
    private static final Logger logger = Logger.getLogger(ScannerUtilities.class);

    private static final String JAVATWAIN_DLL_FILE_NAME  = "javatwain32.dll"; //$NON-NLS-1$
    /**
     * Set only after a failed download. Once it is set, each scan call raises UnsatisfiedLinkError
     * itself instead of waiting on the tracker.
     */
    private static boolean      m_bDLLError = false;

    private ScannerUtilities()
    {
        // ScannerUtilities just provides static methods
    }
    
    /**
     * Begin a new digi object on a type choice dialog
     */

    public static void doTypeDialogAndScan (DigiObj.Type type, DigiManagerPanel digiManagerPanel)
    {
        // A null type means the caller has no format yet, so the user picks one of
        // ImageObj.creatableFileTypes. Cancelling ends without scanning, and link types are never
        // scanned.
        if (type == null)
        {
            JComboBox<DigiObj.Type> validTypesCob = new SierraJComboBox<DigiObj.Type>();
            for (DigiObj.Type digiObjType : ImageObj.creatableFileTypes)
                validTypesCob.addItem(digiObjType);
            milmsgbox msgbox = new milmsgbox(new MessageKey("Choose a File Format"), milmsgbox.PLAIN_DIALOG); //$NON-NLS-1$
            msgbox.addOptButton(milmsgbox.Buttons.OK);
            msgbox.addOptButton(milmsgbox.Buttons.CANCEL);
            msgbox.addObjElement(validTypesCob);
            if (!msgbox.showDialog(digiManagerPanel).equals(milmsgbox.OK_INT))
                return;
            type = (DigiObj.Type) validTypesCob.getSelectedItem();
        }
        else if (type.isLink())
            return;
        List<DigiObj> scannedObjs = doScan(digiManagerPanel, type, true);
        // Objects are handed over in scan order, and the first one the manager refuses stops the
        // rest from being added.
        for (DigiObj importObj : scannedObjs)
            if (!digiManagerPanel.newDigiObj(importObj))
                return;
    }


    public static  List<DigiObj> doScan(JComponent parent, DigiObj.Type type, boolean useAdf)
    {
        // The panel is shared, so it is reconfigured for this call: ADF availability comes from
        // useAdf and the pixel type list from the target format.
        ScannerOptionsPanel optPanel = ScannerOptionsPanel.getInstance();
        optPanel.setEnabledADF(useAdf);
        optPanel.setImageType(type);
        milmsgbox msgbox = new milmsgbox(new MessageKey("Scanner Settings"), milmsgbox.PLAIN_DIALOG); //$NON-NLS-1$
        msgbox.setDefaultButton(msgbox.addOptButton(new MessageKey("&Scan"))); //$NON-NLS-1$
        msgbox.addOptButton(new MessageKey("&Advanced")); //$NON-NLS-1$
        msgbox.addOptButton(milmsgbox.Buttons.CANCEL); 
        msgbox.addObjElement(optPanel);
        // The result is unboxed as the index of the pressed option button, in the order the
        // buttons were added.
        int retVal = (Integer)msgbox.showDialog(parent);
        Twain twain = new Twain();
        // bIsAdvancedScan stays true for Advanced. In that case the form is not applied, the
        // source's own interface stays visible, and only the feeder choice is passed on.
        boolean bIsAdvancedScan = true;
        // 0 = Scan, 1 = Advanced, 2 = Cancel
        if (retVal == 0)
        {
            optPanel.populateTwain(twain);
            twain.setVisible(false);
            bIsAdvancedScan = false;
        }
        else if (retVal == 2)
            return Collections.emptyList();
        else
            twain.setAutoFeed(optPanel.isUseADF());
            
        List<DigiObj> vNewObjs = new ArrayList<DigiObj>();
        // One tracker serves every page. The inner doScan removes each image after waiting, so the
        // next wait covers only the new page.
        MediaTracker tracker = new MediaTracker(parent);
        // Without the feeder, the loop stops after the first page. With it, scanning continues
        // until a pass returns null.
        while(true)
        {
            ImageIcon img = doScan(twain, parent, tracker, optPanel.getType());
            if(img==null)
                break;
            if (type == null)
            	Thread.dumpStack();
            DigiObj newObj = DigiUtilities.createDigiObj(type, img);
            vNewObjs.add(newObj);
            if(!optPanel.isUseADF())
                break;
            // After the first advanced page, the source's interface is hidden so further feeder
            // pages are taken without showing it again.
            if(bIsAdvancedScan)
                twain.setVisible(false);
        }
        twain = null;
        tracker = null;
        return vNewObjs;
    }

    /**
     * Runs after the TWAIN native library failed to link. It acts only on Windows, picks a system
     * folder from the os.name text, and installs the library there from the application's data URL
     * context.
     */
    private static void tryUpdateTwainDll(JComponent parent)
    {
        logger.error("UnsatisfiedLinkError DLL not found"); //$NON-NLS-1$
        File                        file = null;
        String                      osName = System.getProperty("os.name"); //$NON-NLS-1$
        if (osName.startsWith("Windows")) //$NON-NLS-1$
            if (osName.contains("9")) //$NON-NLS-1$
                file = new File("c:\\windows\\system", JAVATWAIN_DLL_FILE_NAME); //$NON-NLS-1$
            else if (osName.contains("XP")) //$NON-NLS-1$
                file = new File("c:\\windows\\system32", JAVATWAIN_DLL_FILE_NAME); //$NON-NLS-1$
            else if (osName.contains("Me")) //$NON-NLS-1$
                file = new File("c:\\windows\\system", JAVATWAIN_DLL_FILE_NAME); //$NON-NLS-1$
            else 
                file = new File("c:\\winnt\\system32", JAVATWAIN_DLL_FILE_NAME); //$NON-NLS-1$
        // A null file means the OS name does not start with Windows.
        if (file == null)
        {
            milmsgbox.doWarning(
                parent, 
                new MessageKey("Scanning Not Supported"), //$NON-NLS-1$
                m_String.getString("Scanning is not currently supported on non Windows machines")); //$NON-NLS-1$
            return;
        }
        // An existing file means the library is present but still failed to load, so no download
        // is attempted.
        if (file.exists())
        {
            milmsgbox.doWarning(
                parent,
                new MessageKey("DLL Load Error"), //$NON-NLS-1$
                m_String.getString("Unable to install javatwain32.dll")); //$NON-NLS-1$
            return;
        }    

        URL url = null;
        String urlContext = AppContext.getAppContext().getDataUrlContext();
        // A null data context leaves only the request path for AppContext.deriveUrl.
        String twainDllPath = (urlContext == null) ? "" : urlContext;
        twainDllPath += "/target=mil&value=" + JAVATWAIN_DLL_FILE_NAME; //$NON-NLS-1$
        try { 
            url = AppContext.deriveUrl(twainDllPath);
        }
        catch(MalformedURLException mue) {
            logger.error("bad URL " + twainDllPath); //$NON-NLS-1$
            milmsgbox.doWarning(
                parent,
                new MessageKey("DLL Load Error"), //$NON-NLS-1$
                m_String.getString("Unable to install javatwain32.dll")); //$NON-NLS-1$
           }
        if (url != null) {
        	 // Copies the response in 1024-byte chunks until read returns -1. try-with-resources
        	 // closes both streams even when a write fails.
        	 try (InputStream inStream = url.openStream()) {
             	 try (FileOutputStream outFileStream = new FileOutputStream(file)){
                  byte[] buf = new byte[1024];
                  int nRead;
                  while ((nRead = inStream.read(buf)) != -1)
                      outFileStream.write(buf, 0, nRead);
                  } // try with outFileStream 
           }   // try with inStream 
           catch (Exception ex)
           {
               // Any download or write failure sets m_bDLLError, so later scans skip the native
               // wait and return here.
               milmsgbox.doWarning(
                  parent,
                  new MessageKey("DLL Load Error"), //$NON-NLS-1$
                  m_String.getString("Unable to install javatwain32.dll")); //$NON-NLS-1$
               m_bDLLError = true;
               return;
           }
           logger.info("Updated file "+file.getName()); //$NON-NLS-1$
           // After a successful copy the user is told to restart, and this scan still returns no
           // image.
           milmsgbox.doWarning(
                  parent,
                  new MessageKey("Updated Files"), //$NON-NLS-1$
                  m_String.getString("Updated javatwain32.dll.  Please restart your application for changes to take affect.")); //$NON-NLS-1$
        }
              
    }

    /**
     * Scans one image with the given, already configured Twain object and returns it converted for
     * the pixel type. It returns null on interruption, link failure, a missing class, or a TWAIN
     * error reported by Twain.getLastException.
     */
    static ImageIcon doScan(Twain twain, JComponent parent, MediaTracker tracker, short type)
    {
        TwainImage twainImage = new TwainImage(twain);
        Image image = Toolkit.getDefaultToolkit().createImage(twainImage);
        tracker.addImage(image, 0);
        try
        {
            // Re-throwing here sends calls made after a failed download straight to
            // tryUpdateTwainDll.
            if (m_bDLLError)
                throw new UnsatisfiedLinkError();
            // Blocks the calling thread until the image built from the TwainImage producer has
            // finished loading.
            tracker.waitForID(0);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
            return null;
        }
        catch(UnsatisfiedLinkError linkError)
        {
            tryUpdateTwainDll(parent);
            return null;
        }
        catch(NoClassDefFoundError noclass)
        {
            // A missing class also ends the scan, with a prompt to restart.
            milmsgbox.doWarning(
                parent,
                new MessageKey("Updated Files"), //$NON-NLS-1$
                m_String.getString("Please restart your application for changes to take affect.")); //$NON-NLS-1$
            return null;
        }
          
        tracker.removeImage(image);
        twainImage = null;
        // TWAIN failures are checked through the last exception after the wait, and any pending
        // exception discards the image.
        TwainException twainException = Twain.getLastException();
        if(twainException!=null)
        {
            logger.error("TWAIN failed"); //$NON-NLS-1$
            twainException.printStackTrace();
            return null;
        }
        logger.info("scanned ok "); //$NON-NLS-1$
        return getImageFromScannedImage(image, type);
    }
    
    // type: 0 = B&W, 1 = gray, anything else = color
    private static ImageIcon getImageFromScannedImage(Image image, short type)
    {      
        // Redraws the loaded image into a BufferedImage of matching depth. getWidth(null) and
        // getHeight(null) are usable here because the tracker wait has finished.
        BufferedImage bimage;
        if(type==0)
        {
            // A two-entry palette, 0x00 and 0xFF in each channel, gives a 1-bit black-and-white
            // model for TYPE_BYTE_BINARY.
            byte bits[] = new byte[] { (byte)0x00, (byte)0xFF };
            IndexColorModel cm = new IndexColorModel(1, 2, bits, bits, bits);
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_BYTE_BINARY, cm);
            // A null transform draws at identity, and no observer is needed because the image is
            // already loaded.
            bimage.createGraphics().drawImage(image, null, null);
        }
        else if(type==1)
        {
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_BYTE_GRAY);
            bimage.createGraphics().drawImage(image, null, null);
        }
        else
        {
            // Type 3, indexed, also lands here and is stored as 24-bit BGR.
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
            bimage.createGraphics().drawImage(image, null, null);
        }
        return new ImageIcon(bimage);
    }
}
