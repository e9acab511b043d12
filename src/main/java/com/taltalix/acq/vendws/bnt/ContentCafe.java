/*
 * Service interface for two SOAP ports, ContentCafeSoap12 and ContentCafeSoap, each with an
 * address getter and stub getters using the stored address or a given URL.
 */
package com.taltalix.acq.vendws.bnt;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ContentCafe extends Service {
    public String getContentCafeSoap12Address();

    public ContentCafeSoap getContentCafeSoap12() throws ServiceException;

    public ContentCafeSoap getContentCafeSoap12(URL portAddress) throws ServiceException;

    public String getContentCafeSoapAddress();

    public ContentCafeSoap getContentCafeSoap() throws ServiceException;

    public ContentCafeSoap getContentCafeSoap(URL portAddress) throws ServiceException;
}
