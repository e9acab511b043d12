package com.taltalix;

import com.taltalix.sierraweb.SWBrowserSigPlus;
import com.taltalix.sierraweb.SignatureInfo;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.topaz.sigplus.SigPlus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.beans.Beans;
import java.io.ByteArrayOutputStream;

import javax.comm.CommDriver;
import javax.swing.JPanel;

/**
 * SignatureCapture - class for working with SIG+ Applet
 * Provides the capability to dispay the signature tablet interface, and to
 * store the generated image
 */
public class SignatureCapture implements Cloneable
{
    /** The width of the signature capture image */
    public static final int SIGNATURE_WIDTH = 300;
    
   /** The height of the signature capture image */
   public static final int SIGNATURE_HEIGHT = 50;
   
   private static final int TABLET_OFF = 0;
   private static final int TABLET_ON = 1;
   
   private static final int LCD_CAPTURE_MODE_DEFAULT = 1;
   private static final int LCD_CAPTURE_MODE_PERSISTENT_INK = 2;
     
   private SigPlus       sigObj;
   private SWBrowserSigPlus browserSigObj;
   private static SignatureCapture instance = null;

   /**
    * In web-skin mode only browserSigObj is built and sigObj stays null; in desktop mode it is the
    * other way round. Every later method picks its branch with the same AppContext.isWebSkin()
    * test, so the mode must stay the same for the life of this instance.
    */
   private SignatureCapture()
      {
      if ( AppContext.isWebSkin() )
         browserSigObj = new SWBrowserSigPlus();
      else
         {  // first - instantiate the signature capture device
         try
            {
            // The bean is instantiated through the loader that loaded SigPlus, so the object
            // resolves against the same class as the cast below.
            final ClassLoader cl = SigPlus.class.getClassLoader();
            sigObj = (SigPlus) Beans.instantiate(cl, "com.topaz.sigplus.SigPlus");
            
            sigObj.setTabletModel("SignatureGemLCD1X5");
            sigObj.setTabletComPort("HID1");
      
            }
         catch (Exception e)
            {
            // Leaving here skips the tablet probe and the comm driver setup.
            iiilog.sysprint(this, "Cannot initialize the signature capture device");
            return;
            }      
         
         // Test to see if Capture Device is installed, if it is not installed - do not
         // do anything.  
         if (!isActive())
            return;
         // now load and initialize the serial communication driver
         String drivername = "com.sun.comm.Win32Driver"; 
         try { 
             
             // The driver is loaded only after isActive() has found a tablet. Any Throwable,
             // including a missing driver class, is ignored, and the instance is still created.
             CommDriver driver = (CommDriver)Class.forName(drivername).newInstance();         
             driver.initialize();
             
             } 
             
         catch (Throwable t) { /*ignore this exception*/ }
         
      }
   }
   
   
   /**
    * getInstance - @see Singleton pattern
    * 
    * @return SignatureCapture - the one instance of the Singleton that will be used to access the 
    *         class
    */
   public static SignatureCapture getInstance()
         { 
         // Created lazily on the first call. The web-skin test made at that moment fixes which
         // device this instance drives.
         if (instance == null)
            instance = new SignatureCapture();
         return instance;
         }   
      
   /**
    * isActive - determines whether or not the device is active by fetching the 'tablet state'
    *
    * @return boolean - true if signature capture device is present
    */
    public boolean isActive()
      {
      if ( AppContext.isWebSkin() )
         return browserSigObj.isActive();
      else
         {
         // Probe sequence: switch the tablet on, and request the comm test only if the on state
         // took. Then switch it off, so the tablet is left off whatever the result.
         if (sigObj == null)
            return false;
         sigObj.setTabletState(TABLET_ON);
         if (sigObj.getTabletState() == TABLET_ON)
            sigObj.setTabletComTest(true);
         
         sigObj.setTabletState(TABLET_OFF);     // again, turn it off after using it
         
         if (sigObj != null && sigObj.getTabletComTest() == true)
            return true;
         
         return false;
         }
      }
   
   /**
    *   scaleImage - method to scale an image to the desired height/width
    *   via cropping the image down to a smaller size
    *
    * @param image  The image that needs sizing
    * @param c      The component that will interpret the image
    * @return Image The image that is scaled to the appropriate size
    */
   public static Image scaleImage(Image image, java.awt.Component c)
      {
      int imgW = image.getWidth(c);
      int imgH = image.getHeight(c);
      
      //
      // First, scale the image to the correct height
      //
      if(imgH != SIGNATURE_HEIGHT) 
         {
            // A width of -1 keeps the aspect ratio, e.g. 1200x200 becomes 300x50. The scaled image
            // loads asynchronously, so its size is read through a waiting observer that gives up
            // after 1000 ms per dimension.
            image = image.getScaledInstance(-1, SIGNATURE_HEIGHT, Image.SCALE_AREA_AVERAGING);
            
            WaitingImageObserver imageObserver = new WaitingImageObserver();  
            image.getHeight(imageObserver);
            imgW = imageObserver.getImageWidth(1000);
            imgH = imageObserver.getImageHeight(1000);
        }
         
      //
      // Now that the image has been scaled, crop the image down to the desired size
      if(imgW < SIGNATURE_WIDTH && imgH <= SIGNATURE_HEIGHT) 
         return image;  // no need to crop, image is smaller than the desired size
      
      // Crops the middle of a wide image, e.g. width 600 gives x = (600-300)/2 = 150, keeping
      // columns 150 to 449.
      int x = (imgW > SIGNATURE_WIDTH ?  (imgW - SIGNATURE_WIDTH)/2 : 0);  
      
      int y = 0;
      int w = SIGNATURE_WIDTH;
      // The height is clamped to SIGNATURE_HEIGHT, and a shorter image keeps its own height.
      int h = (imgH > SIGNATURE_HEIGHT ? SIGNATURE_HEIGHT : imgH);
      
      CropImageFilter cropFilter = new CropImageFilter(x, y, w, h);
      image = c.createImage(new FilteredImageSource(image.getSource(), cropFilter));
      
      
      return image;
      }
   
   /**
    * WaitingImageObserver - support class to allow for image sizing
    */
   public static class WaitingImageObserver implements ImageObserver 
     { 
        /**
         * Both sizes stay -1 until imageUpdate reports them, and go back to -1 after an error or
         * abort. The getters block only while the value is still -1.
         */
        private int imageHeight = -1; 
        private int imageWidth = -1; 
        private boolean error = false; 
           
        public WaitingImageObserver() { } 
          
        /**
         * Waits once for at most ms milliseconds. A timeout or interrupt returns whatever is known
         * at that point, possibly -1.
         */
        public synchronized int getImageWidth(int ms) 
           { 
           if(!error && imageWidth < 0) 
              {         
              try {wait(ms);} 
              catch(InterruptedException ex) { } 
              } 
           return imageWidth; 
          } 
         
             public synchronized int getImageHeight(int ms) { 
               if(!error && imageHeight < 0) { 
                 try { wait(ms); } 
                 catch(InterruptedException ex) { } 
               } 
               return imageHeight; 
             } 
       
             public boolean imageUpdate(Image image, int infoflags, 
                                        int x, int y, int width, int height) { 
               synchronized(this) { 
                 if((infoflags & ImageObserver.WIDTH) != 0) 
                   imageWidth = width; 
                 if((infoflags & ImageObserver.HEIGHT) != 0) 
                   imageHeight = height; 
                 if((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
                    imageHeight = -1; 
                    imageWidth = -1; 
                    error = true; 
                 } 
                 // Wakes blocked getters once both sizes are known or loading has failed.
                 if(error || (imageHeight > -1 && imageWidth > -1)) { 
                   notifyAll(); 
                   return true; 
                 } 
                 return false; 
               } 
             } 
           }
       
   /**
    * captureSignature- provide a modal dialog for capturing a signature
    * @return byte[] - the captured signature as JPEG bytes when saved, or null
    *         if the operation was canceled or failed
    */
   public byte[] captureSignature( Component parent)
      {
      // await a signature from the tablet
       milstring mStrings = milstring.getInstance();
	  if ( AppContext.isWebSkin() )
         browserSigObj.clear();
      else
         { 
         // Clears the pad and cycles the tablet off and on. The pad then stays in persistent-ink
         // mode for the whole dialog.
         if (sigObj == null)
            return null;
         sigObj.clearTablet();   // only need to clear if in desktop mode
         sigObj.setTabletState(TABLET_OFF);
         sigObj.setTabletState(TABLET_ON);
         sigObj.setLCDCaptureMode(LCD_CAPTURE_MODE_PERSISTENT_INK);
         }   
      
      milmsgbox signatureDlg = new milmsgbox("Capture Signature", milmsgbox.PLAIN_DIALOG);
      
      signatureDlg.addMessage(mStrings.getString("Ready to go"));
      
      JPanel panel = new JPanel( new GridLayout(1, 1));
      if ( AppContext.isWebSkin() )
         panel.add(browserSigObj);
      else
         panel.add(sigObj);
      
      panel.setPreferredSize(new Dimension(400, 100));
      signatureDlg.addObjElement(panel);
      
      signatureDlg.addOptButton("Save");
      signatureDlg.addOptButton("&Cancel");
      // Every dialog action, Save or Cancel, triggers a page reload.
      signatureDlg.addActionListener( new ActionListener()
         {
         public void actionPerformed(ActionEvent e)
            {
            AppContext.reloadPage();
            }
         });
      // Blocks until the dialog closes. Case 0 below is the first option button (Save); any other
      // value is treated as a cancel.
      Integer response = (Integer) signatureDlg.showDialog(parent);

      // Always reset state of the device back to an 'off' state prior to leaving
      // this method, regardless of Save or Cancel response
      if ( AppContext.isWebSkin() )
         browserSigObj.turnOff();
      else
         {
      // Restored before the response is examined, so the tablet ends up off for Save, Cancel and
      // failures alike.
      sigObj.setLCDCaptureMode(LCD_CAPTURE_MODE_DEFAULT);
      sigObj.setTabletState(TABLET_OFF);
         }
      
      switch (response.intValue())
         {
         case 0: // Save: load the image and return its bytes
            {
            try
               {
               byte[] imageBytes;
               // return the signature image in a jpeg format
           if ( AppContext.isWebSkin() )
              imageBytes = browserSigObj.getImageBytes();
                else
               {
               // Pen width and image size have to be set before sigImage(), which renders the
               // signature with them.
               sigObj.setImagePenWidth((float) 10.0);
               sigObj.setImageXSize(800); // make the size of the image we bring in large
               sigObj.setImageYSize(200);
               BufferedImage sigImage = sigObj.sigImage();
               int height = sigImage.getHeight(null);
               int width = sigImage.getWidth(null);
               int[] outArray = new int[height * width*2];
               
               sigImage.setRGB(0,0,0,0,outArray,0,0);
               ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
               JPEGImageEncoder jpegImageEncoder = JPEGCodec.createJPEGEncoder(byteArrayOutputStream);
               jpegImageEncoder.encode(sigImage);
               imageBytes = byteArrayOutputStream.toByteArray();
                  }
               
               return imageBytes;
               }
            catch ( Throwable t )
               {
               // Any failure while building the bytes falls through and returns null, the same
               // result as Cancel.
               t.printStackTrace();
               }
            break;
            }
         default:
            break;
         }
      return null;
      } // end of method captureSignature()
   
   /**
    * Web-skin mode only; in desktop mode browserSigObj is never created.
    */
   public void setBrowserSignature( final SignatureInfo sigInfo )
      {
      browserSigObj.setSigInfo(sigInfo);
      }

   public SignatureInfo getBrowserSignature()
      {
      return browserSigObj.getSigInfo();
      }
   
   } // end of class SignatureCapture
