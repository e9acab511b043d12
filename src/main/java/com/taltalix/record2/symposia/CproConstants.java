/*
 * Holds two site name strings; the throwing private constructor prevents any instance.
 */
package com.taltalix.record2.symposia;

public final class CproConstants
{

   public static final String IRX_SITE = "cpro_irx";

   public static final String CPRO_SITE = "cpro";

   private CproConstants()
   {
      throw new AssertionError();
   }
}
