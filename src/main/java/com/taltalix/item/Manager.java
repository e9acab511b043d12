/*
 * Adds nothing to ItemManager; ClientItemManager implements it directly.
 */
package com.taltalix.item;

public interface Manager extends ItemManager
{
}
