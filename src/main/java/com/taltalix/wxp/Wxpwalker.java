package com.taltalix.wxp;

/**
 * Wxp parser callback when searching a tree.
 */
public interface Wxpwalker
{
   /**
    * Called when a node in a tree is found.
    * @param n node found
    * @param bIsclose indicates if the found node is an ending or opening tag.
    */
   public void wxpNodeFound(Wxpn n, boolean bIsclose);
}
