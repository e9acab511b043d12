package com.taltalix.webapps.wsclient.padrfid;

/**
 * The Pad RFID server's SOAP port: read the items on the pad, and tell the pad that an item
 * was checked out (clear its security bit) or checked in (set it again).
 */
public interface QueryRFIDPad extends java.rmi.Remote {
    public QueryRFIDPadResponse queryPad() throws java.rmi.RemoteException;

    public CheckOutResponse checkOutItem(String barcode) throws java.rmi.RemoteException;

    public CheckInResponse checkInItem(String barcode) throws java.rmi.RemoteException;
}
