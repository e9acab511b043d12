/*
 * Looks up a book by ISBN through a SOAP service and returns its book-info record. The service
 * proxy is built lazily by WSClientUtils from the namespace, service name, port name and bean
 * types this object reports as a DynamicProxyInfo. The proxy is then cached for later queries.
 * getEPrice and getAvailability read fields back from the returned records, and title search is
 * not offered.
 */
package com.taltalix.acq.vendws;

import com.taltalix.acq.vendws.bwi.BWIWebServiceSoap;
import com.taltalix.acq.vendws.bwi.BookInfoResponseType;
import com.taltalix.acq.vendws.bwi.BookInfoType;
import com.taltalix.core.wsclient.DynamicProxyInfo;
import com.taltalix.core.wsclient.WSClientUtils;

import java.rmi.RemoteException;

public class BWIWSProxyInfo extends VendWSSearch.QueryService implements DynamicProxyInfo 
{
    BWIWebServiceSoap m_Proxy = null;
    
    
    public BWIWSProxyInfo(VendWSSearch.Param param) 
    {
        super(param);
    }

    public Object[] queryVendorByISBN(String isbn) 
    {
        String user = getParam().getUsername();
        String passwd = getParam().getPassword();
        // The two-element account array from the base class supplies the SAN account as element 0
        // and the sub-account as element 1.
        String [] acctInfo = getVendSANAccount();
        String SANAcct = acctInfo[0];
        String subAcct = acctInfo[1];
        // The proxy is created on first use and reused afterwards; if it cannot be built it stays
        // null, so the next query tries again.
        if (m_Proxy == null)
            m_Proxy = (BWIWebServiceSoap)WSClientUtils.getServiceProxy(this);
        Object[] result = null;
        if (m_Proxy != null)
        {
            try 
            {
                BookInfoResponseType rtn = m_Proxy.GetBookInfoByISBN(isbn, SANAcct, subAcct, user, passwd);
                // A status starting with "Error" leaves the result null, so callers see no match
                // rather than an exception; otherwise a one-element array holds the book info.
                if (!(rtn.getStatus().startsWith("Error")))
                {
                    result = new Object[1];
                    result[0] = (Object) (rtn.getBookInfo());
                }
            }
            catch (RemoteException e)
            {
                System.err.println("BWIWSProxyInfo.queryVendorByISBN error: " + e.getMessage());
            }
        }
        else
            System.err.println("BWIWSProxyInfo: Unable to resolve service proxy");
        return result;
    }

    public Object[] queryVendorByTitle(String title) 
    {
        return null;
    }

    public String getEPrice(Object o) 
    {
        // Appending an empty string turns the list price into text whatever its declared type.
        return ((BookInfoType)o).getListPrice() + "";
    }

    public String getAvailability(Object o) 
    {
        return ((BookInfoType)o).getAvailability();
    }

    public String getNameSpaceUri()
    {
        return "GetBookInfoByISBN";
    }

    public String getServiceName() 
    {
        return "BWIWebService";
    }

    public String getPortName() 
    {
        return "BWIWebServiceSoap";
    }

    public Class[] getBeanTypes() 
    {
        return new Class[] {
           BookInfoResponseType.class,
           BookInfoType.class
        };
    }
    public Class[] getSOAPMsgHandlers() {
        return null;
    }

    public Class getClientIFClass() {
        try 
        {
            // A name that resolves to no loadable class gives null instead of an exception.
            return Class.forName(getClientIFName());
        } catch (ClassNotFoundException e) 
        {
            return null;
        }
    }
}
