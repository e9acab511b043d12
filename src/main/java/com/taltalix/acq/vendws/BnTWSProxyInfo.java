/*
 * Fetches product details for an ISBN from a SOAP content service through a generated locator,
 * which is created once in the constructor. Each query asks the locator for a fresh port and calls
 * single with the configured username and password. It then flattens the product items of every
 * returned request item into one array, and getAvailability and getEPrice later read those items.
 * Title search is not offered, and the remaining methods describe the service to the dynamic proxy
 * machinery.
 */
package com.taltalix.acq.vendws;

import com.taltalix.acq.vendws.bnt.ContentCafe;
import com.taltalix.acq.vendws.bnt.ContentCafeLocator;
import com.taltalix.acq.vendws.bnt.ContentCafeSoap;
import com.taltalix.acq.vendws.bnt.ContentCafeSoapStub;
import com.taltalix.acq.vendws.bnt.ContentCafeXML;
import com.taltalix.acq.vendws.bnt.ProductItem;
import com.taltalix.acq.vendws.bnt.RequestItem;
import com.taltalix.core.wsclient.DynamicProxyInfo;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.xml.rpc.ServiceException;

public class BnTWSProxyInfo extends VendWSSearch.QueryService implements DynamicProxyInfo 
{
 
    ContentCafe  m_Locator = null;
    
    
    public BnTWSProxyInfo(VendWSSearch.Param param) 
    {
        super(param);
        m_Locator = new ContentCafeLocator();
    }

    public Object[] queryVendorByISBN(String isbn) 
    {
        String user = getParam().getUsername();
        String passwd = getParam().getPassword();
        ContentCafeSoap ccs = null;
        
        try
        {
            // A failure to obtain the port is printed to standard output and ends the query with
            // null.
            ccs = m_Locator.getContentCafeSoap();
        }
        catch (ServiceException e)
        {
            System.out.println("Failed to get ProductSoap: " +
                           e.getMessage());
            return null;
        }
        
        try
        {
            // The fourth argument names the kind of content requested; a null reply, or a reply
            // without request items, gives null.
            ContentCafeXML ccxml = ccs.single(user, passwd, isbn, "ProductDetail");
            if (ccxml == null)
                return null;
            RequestItem[] ri = ccxml.getRequestItems();
            if (ri == null)
                return null;
            ArrayList<ProductItem> pial = new ArrayList<ProductItem>();
            if (pial == null)
                return null;
            // Product items from every request item are appended in order, so an ISBN matched by
            // several request items yields all their products in one array.
            for (int i = 0; i < ri.length; i++)
            {
                ProductItem[] pi = ri[i].getProductItems();
                for(int j = 0; j < pi.length; j++)
                {
                    pial.add(pi[j]);
                }
            }
            // No products gives null rather than an empty array, so callers only ever receive null
            // or a non-empty array.
            if (pial.size() <= 0)
                return null;
            return pial.toArray();

        }
        catch (RemoteException e)
        {
            // Remote failures are logged and fall through to the null return.
            System.err.println("WSProxyInfo.queryVendorByISBN error: " + e.getMessage());
        }
        return null;
    }

    public Object[] queryVendorByTitle(String title) {
        return null;
    }

    public String getAvailability(Object o) {
        // The availability text is the value held inside the item's report element.
        return ((ProductItem)o).getReport().get_value();
    }

    public String getEPrice(Object o) {
        return ((ProductItem)o).getListPrice();
    }

    public String getNameSpaceUri() 
    {
        return "http://ContentCafe2.btol.com";
    }

    public String getServiceName() 
    {
        return "ContentCafe";
    }

    public String getPortName() {
        return "ContentCafeSoap";
    }

    public Class[] getBeanTypes() {
        return new Class[] {
            ContentCafe.class,
            ProductItem.class,
            ContentCafeSoapStub.class,
            ContentCafeSoapStub.class,
            ContentCafeLocator.class,
        };
    }
    public Class[] getSOAPMsgHandlers() {
        return null;
    }

    public Class getClientIFClass() {
        try 
        {
            return Class.forName(getClientIFName());
        } catch (ClassNotFoundException e) 
        {
            return null;
        }
    }
}
