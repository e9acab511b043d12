/*
 * Wraps one database connection element; each accessor reads or writes a single attribute through
 * BaseImpl, so changes land directly in the document tree. Host, port, name, user, credential and
 * vendor are all kept as strings, with port unparsed and unchecked, and getters return null for an
 * attribute that is absent.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.DBConnection;

import nu.xom.Element;

class DBConnectionImpl
    extends BaseImpl
    implements DBConnection
{
    DBConnectionImpl(Element elem)
    {
        super(elem); 
    }

    /**
     * Read-only: no setter exists for the id.
     */
    public String getId() 
    {
        return getAttributeValue("id");
    }
    
    public String getDBName() 
    {
        return getAttributeValue("dbname");
    }
    
    public void setDBName(String dbName) 
    {
        setAttributeValue("dbname", dbName);
    }
    
    public String getPort() 
    {
        return getAttributeValue("port");
    }
    
    public void setPort(String port) 
    {
        setAttributeValue("port", port);
    }
    
    public String getHost() 
    {
        return getAttributeValue("host");
    }    
    
    public void setHost(String host) 
    {
        setAttributeValue("host", host);
    }    
    
    /**
     * Stored and returned as plain attribute text; no encoding is applied here.
     */
    public String getPassword() 
    {
        return getAttributeValue("password");
    }    
    
    public void setPassword(String password) 
    {
        setAttributeValue("password", password);
    }    
    
    public String getUser() 
    {
        return getAttributeValue("user");
    }    
    
    public void setUser(String user) 
    {
        setAttributeValue("user", user);
    }    
    
    public String getVendor() 
    {
        return getAttributeValue("vendor");
    }    
    
    public void setVendor(String vendor)
    {
        setAttributeValue("vendor", vendor);
    }    
}
