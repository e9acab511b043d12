package com.taltalix.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stored-password check of "new password must differ from old" (LoginPwdExpire) and of the
 * translation web app login (DsAccess): the crypt method follows the stored hash's prefix.
 * The hashes were made with openssl passwd -1 / -6 and crypt(3).
 */
public class PwCompareTest
{
   @Test
   public void eachStoredHashFormMatchesOnlyItsPassword() throws Exception
   {
      String md5 = "$1$abcdefgh$ywpTNDTYPzAT3Ohgseebp/";
      String sha512 = "$6$abcdefgh$oGoxMtczJ0/xYkNKQnGuC3pOdNoGsZRZNs7n5JzX8KfMJWEmD2Bx4wBt/tMCPvjE87aPyrlQPEKxEcxV6d4J6.";
      String des = "abmizb72ph5go";
      for (String stored : new String[] { md5, sha512, des })
      {
         assertTrue(stored, PwCompare.matches("secret1", stored));
         assertFalse(stored, PwCompare.matches("secret2", stored));
      }
   }

   @Test
   public void emptyInputOrStoredHashNeverMatches() throws Exception
   {
      assertFalse(PwCompare.matches("", ""));
      assertFalse(PwCompare.matches("secret1", null));
      assertFalse(PwCompare.matches(null, "abmizb72ph5go"));
   }
}
