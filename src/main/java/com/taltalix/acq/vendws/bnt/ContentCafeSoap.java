/*
 * Remote endpoint interface whose four operations each return a ContentCafeXML, taking nothing, an
 * XML string, a request object, or a key, value and two option strings.
 */
package com.taltalix.acq.vendws.bnt;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ContentCafeSoap extends Remote {
    public ContentCafeXML xmlPost() throws RemoteException;
    public ContentCafeXML xmlString(String xmlRequest) throws RemoteException;
    public ContentCafeXML xmlClass(ContentCafeXML requestData) throws RemoteException;
    public ContentCafeXML single(String key, String value, String outMsgFormat, String extraInfoOptions) throws RemoteException;
}
