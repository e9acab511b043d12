/*
 * Adds nothing to ClientItemManager and inherits all of its behavior unchanged.
 */
package com.taltalix.item.client;

import com.taltalix.item.Manager;

public class ClientManager extends ClientItemManager implements Manager
{
}
