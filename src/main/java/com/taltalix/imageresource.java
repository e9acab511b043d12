package com.taltalix;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * a resource containing an image
 */
public class imageresource extends resource {
    /**
     * the image resource
     */
    private ImageIcon  m_Icon = null;
    
    /**
     * the byte form of the image
     */
    private byte[] m_Bytes = null;
    
    /**
     * whether or not the resource is already loaded (only load once per instance)
     */
    private boolean m_bIsLoaded = false;
    
    
    /**
     * ctor
     */
    public imageresource(String sFilename) {
        super(sFilename);
    }
    
    
    /**
     * ctor
     */
    public imageresource(String sFilename, String sDesc) {
        super(sFilename, sDesc);
    }
    
    
    /**
     * ctor
     */
    public imageresource(String sFilename, String sDesc, OptionKey key) {
        super(sFilename, sDesc, key);
        
    }
    
    
    /**
     * load this resource into memory
     */
    @Override
    public void loadResource() {
        // if the resource has already been loaded, don't load it again
        if (m_bIsLoaded) {
            // The loaded flag is set before the load is attempted, so a failed load is not
            // retried on this instance, except after a class cast error.
            return;
        }
        
        // note that we are loading this image
        m_bIsLoaded = true;

        // load this image from the server
        // the name of the file to load
        String filename = super.getFilename();
        // A null or empty file name loads nothing, and the icon and bytes stay null.
        if ((filename != null) && !filename.equals("")) {
            URL url = null;
            try {
                // construct the URL for where this icon resides in the hierarchy
                AppContext appContext = AppContext.getAppContext();
                url = new URL("http", appContext.getServerIP(), 
                        appContext.getDataPort(), (appContext.getDataUrlContext() == null ? "" : appContext.getDataUrlContext()) + "/target=mil&value=icons/" + super.getFilename());
            } catch (MalformedURLException e) {
               // url is still null here, so no load is attempted after this.
               iiilog.sysprint("imageresource: Error loading image from URL ( " + url + " )");
            }
            
            // load image into the icon from the URL
            try {
                if (url != null) {
                    resourceutil util = resourceutil.getInstance();
                    m_Bytes = util.getResourceInBytes(url);
                    // If no bytes come back, the icon stays null, and so do every getter that
                    // returns it.
                    if (m_Bytes != null) {
                        m_Icon = new ImageIcon(m_Bytes);
                    }
                }    
            } catch (ClassCastException e) {
                // Prints the stack of the caught exception and lets a later call load again.
                iiilog.sysprint("imageresource: Error loading image from URL ( " + url + " )");
                e.printStackTrace();
                m_bIsLoaded = false;
            }
        }
    }
    
    
    /**
     * do any resource preparation for garbage collection (e.g., series of nulls)
     */
    @Override
    public void prepareForGc() {
        // nothing to do
    }
    
    /**
     * @return the resource indirectly managed by this object
     */
     @Override
     public Object getResource() {
        return m_Icon;
    }


    /** Returns the actual bytes that back this image. */
    @Override
    public byte[] getBytes() {
        return m_Bytes;
    }

    
    /**
     * obtain the icon representation (same as preview and display for icon)
     */
    @Override
    public ImageIcon getResourceIcon() {
        return m_Icon;
    }
    
    
    /**
     * @return the display form of the resource
     */
    @Override
    public Object getDisplay() {
            return m_Icon;
    }
    
        
    /**
     * @return the preview form of the resource
     */
    @Override
    public Object getPreview() {
            return m_Icon;
    }


}
