/*
 * Holds one vendor's WSDL access settings as a mutable bean. Each Vendwsdl getter returns the
 * field that its matching setter last stored, with no checks or conversion. A fresh instance
 * reports id 0, active 1 and empty strings. Nothing here synchronizes access.
 */
package com.taltalix.vendor;

/**
 * 
 * A default implementation of the Vendwsdl interface, which wraps
 * a vendor's WSDL for use in the vendor systems.
 * 
 * @see Vendwsdl
 *
 */
public class VendwsdlImpl implements Vendwsdl {
    
    /**
     * Stays 0 until setId is called, because nothing in this class assigns ids.
     */
    private long nId = 0;
    @Override
    public long getId() {
        return nId;
    }
    @Override
    public void setId(long id) {
        this.nId = id;
    }
    
    /**
     * Defaults to 1, so a new wrapper reports its WSDL as active. setWsdlActive stores any int,
     * not just 0 or 1.
     */
    private int nWsdlActive = 1;
    @Override
    public int getWsdlActive() {
        return nWsdlActive;
    }
    @Override
    public void setWsdlActive(int active) {
        this.nWsdlActive = active;
    }
    
    /**
     * String fields start empty rather than null, but the setters store null as given, so getters
     * can still return null.
     */
    private String sWsdlVendorName = "";
    @Override
    public String getWsdlVendorName() {
        return sWsdlVendorName;
    }
    @Override
    public void setWsdlVendorName(String vendorName) {
        this.sWsdlVendorName = vendorName;
    }
    
    private String sWsdlVendorCode = "";
    @Override
    public String getWsdlVendorCode() {
        return sWsdlVendorCode;
    }
    @Override
    public void setWsdlVendorCode(String vendorCode) {
        this.sWsdlVendorCode = vendorCode;
    }
    
    private String sWsdl = "";
    @Override
    public String getWsdl() {
        return sWsdl;
    }
    @Override
    public void setWsdl(String wsdl) {
        this.sWsdl = wsdl;
    }
    
    private String sWsdlUserName = "";
    @Override
    public String getWsdlUserName() {
        return sWsdlUserName;
    }
    @Override
    public void setWsdlUserName(String userName) {
        this.sWsdlUserName = userName;
    }
    
    private String sWsdlPassword = "";
    @Override
    public String getWsdlPassword() {
        return sWsdlPassword;
    }
    @Override
    public void setWsdlPassword(String password) {
        this.sWsdlPassword = password;
    }
    
    private String sWsdlProxyClass = "";
    @Override
    public String getWsdlProxyClass() {
        return sWsdlProxyClass;
    }
    @Override
    public void setWsdlProxyClass(String proxyClass) {
        this.sWsdlProxyClass = proxyClass;
    }
    
    private String sWsdlXML2BibExtension = "";
    @Override
    public String getWsdlXML2BibExtension() {
        return sWsdlXML2BibExtension;
    }
    @Override
    public void setWsdlXML2BibExtension(String xml2BibExtension) {
        this.sWsdlXML2BibExtension = xml2BibExtension;
    }
    
    /**
     * Holds whatever string is set; nothing here limits it to the INSERT, UPDATE or DELETE
     * constants.
     */
    private String sWsdlUpdateType = "";
    @Override
    public String getWsdlUpdateType() {
        return sWsdlUpdateType;
    }
    @Override
    public void setWsdlUpdateType(String updateType) {
        this.sWsdlUpdateType = updateType;
    }
}
