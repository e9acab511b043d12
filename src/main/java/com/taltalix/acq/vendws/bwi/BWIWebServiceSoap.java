/*
 * Remote SOAP port looking up book information by ISBN, with credentials, client key and IP
 * address on each call.
 */
package com.taltalix.acq.vendws.bwi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface BWIWebServiceSoap extends Remote{
	public BookInfoResponseType GetBookInfoByISBN(String isbn, String userId, String password, String clientKey, String ipaddress) throws RemoteException;
}
