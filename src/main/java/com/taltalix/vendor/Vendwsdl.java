package com.taltalix.vendor;

/**
 * A WSDL container class which holds the needed data for accessing a
 * vendor's WSDL.
 */
public interface Vendwsdl {
    
    /**
     * String constants shared by all implementers. Nothing in this interface requires
     * setWsdlUpdateType to receive one of them.
     */
    public static final String INSERT = "INSERT";
    /**
     * Compared as plain strings, so case and spelling must match exactly.
     */
    public static final String UPDATE = "UPDATE";
    /**
     * Compared as plain strings, so case and spelling must match exactly.
     */
    public static final String DELETE = "DELETE";
    
    /**
     * Gets the wrapper's id.
     * @return The wrapper's id
     */
    public long getId();
    
    /**
     * Sets the wrapper id to the given id.
     * @param id The new id to use
     */
    public void setId(long id);
    
    /**
     * Gets whether or not the stored WSDL is active.
     * @return 1 if the WSDL is active, 0 otherwise
     */
    public int getWsdlActive();
    
    /**
     * Sets the a new active status for the WSDL.
     * @param active The new status of the WSDL. Should be 0 or 1.
     */
    public void setWsdlActive(int active);
    
    /**
     * Gets the vendor's name.
     * @return The vendor's name
     */
    public String getWsdlVendorName();
    
    /**
     * Sets the vendor's name.
     * @param vendorName The new vendor's name.
     */
    public void setWsdlVendorName(String vendorName);
    
    /**
     * Gets the vendor's code.
     * @return The vendor's code
     */
    public String getWsdlVendorCode();
    
    /**
     * Sets the vendor's code.
     * @param vendorCode The new vendor code.
     */
    public void setWsdlVendorCode(String vendorCode);
    
    /**
     * Gets this WSDL object's WSDL.
     * @return This WSDL object's WSDL
     */
    public String getWsdl();
    
    /**
     * Sets the WSDL.
     * @param wsdl The new WSDL string.
     */
    public void setWsdl(String wsdl);
    
    /**
     * Gets this WSDL object's user name.
     * @return This WSDL object's user name.
     */
    public String getWsdlUserName();
    
    /**
     * Sets the user name.
     * @param userName The new user name.
     */
    public void setWsdlUserName(String userName);
    
    /**
     * Gets this WSDL object's password.
     * @return This WSDL object's password.
     */
    public String getWsdlPassword();
    
    /**
     * Sets the password.
     * @param password The new password.
     */
    public void setWsdlPassword(String password);
    
    /**
     * Gets this WSDL object's proxy class.
     * @return This WSDL object's proxy class.
     */
    public String getWsdlProxyClass();
    
    /**
     * Sets the proxy class.
     * @param proxyClass The new proxy class.
     */
    public void setWsdlProxyClass(String proxyClass);
    
    /**
     * Gets this WSDL object's XML to bib extension.
     * @return This WSDL object's XML to bib extension
     */
    public String getWsdlXML2BibExtension();
    
    /**
     * Sets the XML to bib extension.
     * @param xml2BibExtension The new XML to bib extension.
     */
    public void setWsdlXML2BibExtension(String xml2BibExtension);
    
    /**
     * Gets this WSDL object's update type.
     * @return This WSDL object's update type.
     */
    public String getWsdlUpdateType();
    
    /**
     * Sets the update type.
     * @param updateType The new update type.
     */
    public void setWsdlUpdateType(String updateType);
}
