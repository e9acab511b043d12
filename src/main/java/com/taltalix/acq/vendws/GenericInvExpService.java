/*
 * Searches an inventory service through generated stubs, working from the vendor's own WSDL.
 * Before the first search, hasOperation reads that WSDL once to learn which of four search
 * operations the port type offers and where the SOAP endpoint lives. It keeps the answers in
 * m_Operations and m_SvcAddr. Each search checks its flag, builds a client from the locator, and
 * passes the username and password from the parameters. The results come back as RecordInfo
 * arrays, which getEPrice and getAvailability read.
 */
package com.taltalix.acq.vendws;

import com.taltalix.acq.vendws.generic.InventoryExpGeneric;
import com.taltalix.acq.vendws.generic.InventoryExpGenericService;
import com.taltalix.acq.vendws.generic.InventoryExpGenericServiceLocator;
import com.taltalix.acq.vendws.generic.RecordInfo;
import com.taltalix.acq.vendws.generic.SearchResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

public class GenericInvExpService extends VendWSSearch.QueryService {
    private InventoryExpGenericService m_ServiceLocator;
    /**
     * These indexes into m_Operations each pair with one operation name below.
     */
    private static final int ISBN_SEARCH = 0;
    private static final int TITLE_SEARCH = 1;
    private static final int KEYWORD_SEARCH = 2;
    private static final int AUTHOR_SEARCH = 3;
    private static final String ISBN_OP_NAME = "searchByISBN";
    private static final String TITLE_OP_NAME = "searchByTitle";
    private static final String AUTHOR_OP_NAME = "searchByContributor";
    private static final String KEYWORD_OP_NAME = "searchByKeyword";
    /**
     * These are the service QName and port name looked up in the WSDL; if either is absent the
     * lookup throws, so every operation stays unsupported and m_SvcAddr stays null.
     */
    private static final QName GENERIC_SERVICE = new QName("http://www.taltalix.com/InventoryExpress", "InventoryExpGenericService");
    private static final String SOAP_BINDING = "InventoryExpress";
    
    /**
     * Null until the first search, then four flags that are all false if the WSDL could not be
     * read.
     */
    private boolean[] m_Operations = null;
    /**
     * The endpoint taken from the WSDL port; null means the locator's built-in address is used.
     */
    private URL m_SvcAddr;

    public GenericInvExpService( VendWSSearch.Param param )
    {
        super(param);
        m_ServiceLocator = new InventoryExpGenericServiceLocator();
    }

    public Object[] queryVendorByISBN(String isbn) 
    {
        InventoryExpGeneric client = null;
        if (!hasOperation(ISBN_SEARCH))
            return null;
        try 
        {
            SearchResult result = null;
            client = (m_SvcAddr != null) ? m_ServiceLocator.getInventoryExpress(m_SvcAddr) : m_ServiceLocator.getInventoryExpress();
            result = client.searchByISBN(getParam().getUsername(),getParam().getPassword(),isbn); 
            List<RecordInfo> recinf = new ArrayList<RecordInfo>();
            // Records whose availability is "NOT FOUND" are dropped, so no match, or only such
            // records, gives an empty RecordInfo array rather than null.
            if (result.getMatchCount() > 0)
            {
                RecordInfo[] temp = result.getRecordInfo();
                for (RecordInfo item : temp)
                {
                    if( !item.getAvailability().equals("NOT FOUND") )
                        recinf.add(item);
                }
            }
            // Passing a typed array makes the runtime type RecordInfo[], so callers can cast the
            // result as main does.
            return recinf.toArray(new RecordInfo[0]);
        }
        catch (Exception e)
        {
            // Any failure, remote or local, is printed and the search gives null.
            e.printStackTrace();
        }
        return null;
    }

    public Object[] queryVendorByTitle(String title) 
    {
        InventoryExpGeneric client = null;
        if (!hasOperation(TITLE_SEARCH))
            return null;
        try 
        {
            client = (m_SvcAddr != null) ? m_ServiceLocator.getInventoryExpress(m_SvcAddr) : m_ServiceLocator.getInventoryExpress();
            SearchResult result = null;
            result =  client.searchByTitle(getParam().getUsername(),getParam().getPassword(),title); 
            // Unlike the ISBN search, no match gives null and the returned records are not
            // filtered.
            if (result.getMatchCount() <= 0)
                return null;
            
            return result.getRecordInfo();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public String getEPrice( Object o )
    {
        return ((RecordInfo)o).getPrice();
    }
    
    public String getAvailability( Object o )
    {
        return ((RecordInfo)o).getAvailability();
    }

    // Lazily reads the WSDL once to find which search operations the vendor supports
    private boolean hasOperation( int op )
    {
        // The array is assigned before the WSDL is read, so a failed read is not retried and later
        // calls see all flags false.
        if (m_Operations == null)
        {
            m_Operations = new boolean[4];
            try {
                initializeByWSDL(m_Operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_Operations[op];
    }
    
    private void initializeByWSDL( boolean[] operations ) throws WSDLException
    {
        String wsdlURI = getParam().getWSDL();
        
        WSDLFactory wsdlFactory = WSDLFactory.newInstance();
        WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
        wsdlReader.setFeature("javax.wsdl.verbose", false);
        // Following imports lets a service or port type defined in an imported document be found.
        wsdlReader.setFeature("javax.wsdl.importDocuments", true);
        Definition definition = wsdlReader.readWSDL(wsdlURI);
        Map servicesMap = definition.getServices();
        Service svc = (Service)servicesMap.get(GENERIC_SERVICE);
        Port port = (Port)svc.getPorts().get(SOAP_BINDING);
        m_SvcAddr = getSOAPAddressURL(port);
        Binding binding = port.getBinding();
        
        List ops = binding.getPortType().getOperations();
        // Operation names other than the four are ignored, and a repeated name just sets the same
        // flag again.
        for (int i = 0; i < ops.size(); i++)
        {
            Operation op = (Operation)ops.get(i);
            if (op.getName().equals(ISBN_OP_NAME))
                operations[ISBN_SEARCH] = true;
           else if (op.getName().equals(TITLE_OP_NAME))
                operations[TITLE_SEARCH] = true;
            else if (op.getName().equals(KEYWORD_OP_NAME))
                operations[KEYWORD_SEARCH] = true;
            else if (op.getName().equals(AUTHOR_OP_NAME))
                operations[AUTHOR_SEARCH] = true;
        }
    }

    /**
     * The first SOAP 1.1 address ends the walk, while a SOAP 1.2 address is kept and the loop
     * continues, so a later SOAP 1.1 address replaces it; with neither, or with a malformed URL,
     * the result is null.
     */
    private URL getSOAPAddressURL(Port p) 
    {
        String url = null;
        List extensibilityList = p.getExtensibilityElements();
        ListIterator li = extensibilityList.listIterator();
        while (li.hasNext())
        {
            Object obj = li.next();
            if (obj instanceof SOAPAddress)
            {
                url = ((SOAPAddress)obj).getLocationURI();
                break;
            }
            else if (obj instanceof UnknownExtensibilityElement)
            {
                // SOAP 1.2 addresses are not modelled by WSDL4J and arrive as unknown elements
                UnknownExtensibilityElement unkElement = (UnknownExtensibilityElement)obj;
                QName name = unkElement.getElementType();
                if (name.getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap12/")
                    && name.getLocalPart().equals("address"))
                    url = unkElement.getElement().getAttribute("location");
            }
        }
        if (url != null)
        {
            try
            {
                return new URL(url);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Runs one ISBN search against a fixed WSDL using the two command-line arguments, then prints
     * fields of the first record, so it needs two arguments and at least one record back.
     */
    public static void main( String[] args )
    {
        String wsdl = "http://www.midwesttapes.com/services/InventoryExpress?WSDL";
        VendWSSearch.Param param = new VendWSSearch.Param( 0, 1, "Pong", "", wsdl, args[0], args[1], "", "");
        GenericInvExpService svc = new GenericInvExpService(param);
        RecordInfo[] rs = (RecordInfo[])svc.queryVendorByISBN("9780783293189");
        System.out.println("Title " + rs[0].getTitle());
        System.out.println("ISBN " + rs[0].getISBN());
        System.out.println("Status " + rs[0].getAvailability());
    }
}
