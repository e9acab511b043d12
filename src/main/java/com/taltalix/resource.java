package com.taltalix;

import javax.swing.ImageIcon;

/**
 * resource is intended to be the abstract holder for resources created by the user and then used during
 * runtime of an application.
 *
 */
public abstract class resource {
    /**
     * m_sFilename Name of the file behind the Resource
     */
    private String m_sFilename;
    /**
     * Description text. getDescription falls back to the option key and then the file name when
     * this is null or empty.
     */
    private String m_sResourceDesc;
    /**
     * m_optionKey The OptionKey connected to this resource.
     */
    private OptionKey m_optionKey;

    /**
     * Constructor for the resource object
     *
     * @param sFilename The file name, also used as the description
     */
    public resource(String sFilename) {
        // With only a file name, the file name also becomes the description.
        this(sFilename, sFilename);
    }

    public resource(String sFilename, String sResourceDesc) {
        // No option key is set, so getOptionKey returns null.
        this(sFilename, sResourceDesc, null);
    }

    public resource(String sFilename, String sResourceDesc, OptionKey key) {
        m_sFilename = sFilename;
        m_sResourceDesc = sResourceDesc;
        m_optionKey = key;
    }

    /**
     * loadResource This method is called to read in the resource from the file
     */
    public void loadResource() {
    }

    /**
     * The base class returns null. Subclasses return the loaded resource.
     */
    public Object getResource() {
        return null;
    }

    public byte[] getBytes() {
        return null;
    }

    public String getFilename() {
        return m_sFilename;
    }

    /**
     * getDescription This method returns the description of the resource, falling back to the
     * option key and then the file name
     *
     * @return The description of the resource
     */
    public String getDescription() {
        // The order is: a non-empty description, then the option key's text, then the file name,
        // which may itself be null.
        if (m_sResourceDesc != null && m_sResourceDesc.length() > 0) {
            return m_sResourceDesc;
        } else if (m_optionKey != null) {
            return m_optionKey.toString();
        }
        return m_sFilename;
    }

    /**
     * getOptionKey This method returns the key which is associated with this Resource.
     *
     * @return The an OptionKey if it exists, otherwise null is returned.
     */
    public OptionKey getOptionKey() {
        return m_optionKey;
    }

    public ImageIcon getResourceIcon() {
        return null;
    }

    /**
     * This method returns the description of the resouce.
     *
     * @return The a String display of the resource
     */
    public String toString() {
        return getDescription();
    }

    public Object getDisplay() {
        // Both the display and the preview fall back to the description through toString.
        return toString();
    }

    public Object getPreview() {
        return toString();
    }

    public void prepareForGc() {
    }
}
