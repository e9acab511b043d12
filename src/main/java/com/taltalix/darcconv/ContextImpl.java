/*
 * Wraps a context element: plain attributes such as apptype and urlPath are read and written
 * directly, while each reference to another configuration entry is a child element whose refid
 * attribute names that entry. Reference setters create the child on first use and rely on
 * BaseImpl.appendChild with CHILD_ELEM_NAMES to put it in a fixed order among the other
 * references. Getters return null when the attribute or reference child is missing.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Context;

import nu.xom.Element;
import nu.xom.Node;

class ContextImpl 
    extends BaseIdImpl 
    implements Context 
{
    /**
     * Order in which reference children are kept; appendChild uses it to decide where a newly
     * created reference goes. AirPACRef is not listed, so when no AirPACRef child exists a new one
     * is inserted as the first child.
     */
    private static final String[] CHILD_ELEM_NAMES = 
        {"MilshRef", "MilDataRef", "KeystoreRef", "SMTPRef", "WebPacRef", "DBConnectionRef", "WebRptRef", "CircaRef"};

    ContextImpl(Element elem)
    {
        super(elem); 
    }
    
    public String getId()
    {
        return getAttributeValue("id");
    }
    
    public String getAppType() 
    {
        return getAttributeValue("apptype");
    }
    
    public void setAppType(String appType) 
    {
        setAttributeValue("apptype", appType);
    }
    
    public String getUrlPath() 
    {
        return getAttributeValue("urlPath");
    }
    
    public void setUrlPath(String urlPath) 
    {
        setAttributeValue("urlPath", urlPath);
    }
    
    public String getWarPath() 
    {
        return getAttributeValue("warPath");
    }
    
    public void setWarPath(String warPath) 
    {
        setAttributeValue("warPath", warPath);
    }
    public String getServiceGroup() 
    {
        return getAttributeValue("serviceGroup");
    }
    
    public void setServiceGroup(String serviceGroup) 
    {
        setAttributeValue("serviceGroup", serviceGroup);
    }
    
    /**
     * Removes the attribute outright, unlike setting it, so a later getServiceGroup returns null.
     */
    public void removeServiceGroup() 
    {
        removeAttribute("serviceGroup");
    }
    
    public String getSessionTimeout() 
    {
        return getAttributeValue("sessionTimeout");
    }
    
    public void setSessionTimeout(String sessionTimeout) 
    {
        setAttributeValue("sessionTimeout", sessionTimeout);
    }

    /**
     * Limits are stored and returned as raw strings; nothing here checks that they are numeric.
     */
    public String getMaxActiveSessions()
    {
        return getAttributeValue("maxActiveSessions");
    }

    public void setMaxActiveSessions(String maxActiveSessions)
    {
        setAttributeValue("maxActiveSessions", maxActiveSessions);
    }

    public String getMaxDataserviceRequests()
    {
        return getAttributeValue("maxDataserviceRequests");
    }

    public void setMaxDataserviceRequests(String maxDataserviceRequests)
    {
        setAttributeValue("maxDataserviceRequests", maxDataserviceRequests);
    }

    public String getMilshRefId() 
    {
        return getRefId("MilshRef");
    }
    
    public void setMilshRefId(String refId) 
    {
        setRefId("MilshRef", refId);
    }
    
    public String getMildataRefId() 
    {
        return getRefId("MilDataRef");
    }    
    
    public void setMildataRefId(String refId)
    {
        setRefId("MilDataRef", refId);
    }    

    public String getKeystoreRefId() 
    {
        return getRefId("KeystoreRef");
    }    
    
    public void setKeystoreRefId(String refId) 
    {
        setRefId("KeystoreRef", refId);
    }    

    public String getSMTPRefId() 
    {
        return getRefId("SMTPRef");
    }    
    
    public void setSMTPRefId(String refId) 
    {
        setRefId("SMTPRef", refId);
    }    
    
    public String getWebpacRefId()
    {
        return getRefId("WebPacRef");
    }

    public void setWebpacRefId(String refId)
    {
        setRefId("WebPacRef", refId);
    }
    
    public String getWebReportRefId() 
    {
        return getRefId("WebRptRef");
    }    
    
    public void setWebReportRefId(String refId) 
    {
        setRefId("WebRptRef", refId);
    }    

    public String getCircaRefId()
    {
        return getRefId("CircaRef");
    }

    public void setCircaRefId(String refId)
    {
        setRefId("CircaRef", refId);
    }
    
    public String getAirpacRefId()
    {
        return getRefId("AirPACRef");
    }
    
    public void setAirpacRefId(String refId)
    {
        setRefId("AirPACRef", refId);
    }
    
    public String getDBConnectionRefId() 
    {
        return getRefId("DBConnectionRef");
    }    
    
    public void setDBConnectionRefId(String refId) 
    {
        setRefId("DBConnectionRef", refId);
    }
    
    /**
     * Removes only the first DBConnectionRef child and reports whether one was removed; returns
     * false when none exists.
     */
    public boolean removeDBConnectionRef() 
    {
        boolean changed = false;
        Element e = getElement().getFirstChildElement("DBConnectionRef");
        if (e != null)
        {
            Node n = getElement().removeChild(e);
            changed = (n != null);
        }
        return changed;
    }
    
    /**
     * Overrides the base empty list so appendChild can order reference children.
     */
    protected String[] getChildNames()
    {
        return CHILD_ELEM_NAMES;
    }
    
    /**
     * Looks only at the first child of that name, so any later duplicates are ignored.
     */
    private String getRefId(String name) 
    {
        Element e = getElement().getFirstChildElement(name);
        return (e != null) ? e.getAttributeValue("refid") : null;
    }
    
    /**
     * Reuses the existing child if there is one, so repeated calls change its refid instead of
     * adding more children; a new child is placed by appendChild before the refid is set.
     */
    private void setRefId(String name, String id) 
    {
        Element e = getElement().getFirstChildElement(name);
        if (e == null) 
        {
            e = new Element(name);
            appendChild(e);
        }
        setAttributeValue(e, "refid", id);
    }

    /**
     * Kept as a string attribute; no boolean conversion is done here.
     */
    public String getSecure()
    {
        return getAttributeValue("secure");
    }

    public void setSecure(String secure)
    {
        setAttributeValue("secure", secure);
    }
}
