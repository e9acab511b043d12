package com.taltalix.wxp;

/**
 * Wxp parser callback during build phase.
 */
public interface Wxpbuildlistener
{
   /**
    * Called when a token in the parsed text is found.
    * @param n node
    * @param bIsclose indicates if the found token is an ending or opening tag.
    */
   public void wxpTokenFound(Wxpn n, boolean bIsclose);
}
