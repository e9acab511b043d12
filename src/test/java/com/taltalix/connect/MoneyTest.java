package com.taltalix.connect;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Money amounts in the library's currency format (the moneyfmt reply, protocol.md §4) shown and typed. */
public class MoneyTest
{
   private static final moneyfmt US = new moneyfmt(",.2$");

   @Test
   public void serverFormatReachesTheDisplayedAmount()
   {
      Response reply = Response.create(Arrays.asList("begin=", "status=ok", "symbol=\u20ac", "code=EUR",
            "decimal=,", "separator=.", "precision=2", "end="));
      // AppContext keeps the reply as the root moneyfmt; connect.moneyfmt reads it back from its string form
      moneyfmt fmt = new moneyfmt(com.taltalix.moneyfmt.getFormat(reply).toString());
      assertEquals("\u20ac1.234.567,89", new money(123456789L).toString(fmt, true));
      assertEquals("-\u20ac0,05", new money(-5L).toString(fmt, true));
      assertEquals("1.234.567,89", new money(123456789L).toString(fmt, false));
   }

   @Test
   public void symbolMayFollowTheAmount()
   {
      moneyfmt fmt = new moneyfmt("R ,0kr");
      assertEquals("1 234 567kr", new money(1234567L).toString(fmt, true));
   }

   @Test
   public void typedAmountsBecomeCents()
   {
      assertEquals(-123450L, money.toLong("-$1,234.5", US));
      assertEquals(100L, money.toLong("1.009", US));
      assertEquals(700L, money.toLong("$7", US));
      // plain digits are already the stored (cent) value
      assertEquals(1234L, money.toLong("1234", US));
      assertEquals(0L, money.toLong("", US));
      assertEquals("7.50", money.parseAndSetPrecision("$7.5", US));
   }

   @Test
   public void equalAmountsAreOneKey()
   {
      assertEquals(1, new java.util.HashSet<money>(Arrays.asList(new money(500L), new money(500L))).size());
   }
}
