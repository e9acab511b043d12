package com.taltalix.vendor.client;

/**
 * ClientManager is a deprecated class that extends ClientVendorManager, a class that has the same functionality.
 */

@Deprecated
public class ClientManager extends ClientVendorManager
{
}
