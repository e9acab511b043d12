/*
 * JAX-RPC service that reports the inventory port's address and hands out the port, optionally
 * bound to a given URL.
 */
package com.taltalix.acq.vendws.generic;

public interface InventoryExpGenericService extends javax.xml.rpc.Service {
    String getInventoryExpressAddress();

    InventoryExpGeneric getInventoryExpress() throws javax.xml.rpc.ServiceException;

    InventoryExpGeneric getInventoryExpress(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
