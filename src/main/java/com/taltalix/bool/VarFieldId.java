/*
 * Holds a variable-field tag string, returned by getTag and toString, along with an ErmHolding
 * flag that starts false.
 */
package com.taltalix.bool;

public class VarFieldId
   extends FieldId
{
   public VarFieldId( String sTag )
   {
      m_sTag = sTag;
   }

   public String getTag()
   {
      return m_sTag;
   }

   public String toString()
   {
      return m_sTag;
   }

   public boolean isErmHolding()
   {
      return m_bErmHolding;
   }

   public void setErmHolding( boolean b )
   {
      m_bErmHolding = b;
   }

   private String      m_sTag;
   private boolean     m_bErmHolding = false;
}
