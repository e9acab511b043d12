package com.taltalix.acq.vendws.bnt;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface to the BnT product web service
 */
public interface BnTProductService extends Remote {

  /**
   * Returns Products for the keys in asins; remote failures arrive as RemoteException.
   */
  public Products fnDetailByItemKey( String buyerId,  String sApiPW, String asins) throws RemoteException;

}
