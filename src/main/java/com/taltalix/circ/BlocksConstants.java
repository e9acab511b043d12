/*
 * Holds shared integer codes for the two block kinds and the names of their additional tables.
 */
package com.taltalix.circ;

/**
 * Block type and table name constants.
 */
public class BlocksConstants {
  public static final int ITEM_TYPE_BLOCK = 0;
  public static final int ITEMPORTLOCA_TYPE_BLOCK = 1;

  public static final String ITEMPORTLOCA_ADDITIONAL_TABLE = "itemportloca_additional";
  public static final String ITEMTYPE_ADDITIONAL_TABLE = "itemtype_additional";
}
