/*
 * Remote inventory search port offering lookups by ISBN, title, contributor or free keyword; every
 * call carries a user ID and access code, returns a SearchResult and may throw RemoteException.
 */
package com.taltalix.acq.vendws.generic;

import java.rmi.RemoteException;

public interface InventoryExpGeneric extends java.rmi.Remote {
    SearchResult searchByISBN(java.lang.String userID, java.lang.String accessCode, java.lang.String ISBN) throws RemoteException;
    SearchResult searchByTitle(java.lang.String userID, java.lang.String accessCode, java.lang.String title) throws RemoteException;
    SearchResult searchByContributor(java.lang.String userID, java.lang.String accessCode, java.lang.String contributor) throws RemoteException;
    SearchResult searchByKeyword(java.lang.String userID, java.lang.String accessCode, java.lang.String keyword) throws RemoteException;
}
