package com.taltalix.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.TestContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Record IDs as the client reads them from input and the wire and shows them (protocol.md §5). */
public class RecordIDTest
{
   private TestContext server;

   @Before
   public void register()
   {
      server = new TestContext()
            .reply("getrecrange", "status=ok", "first=b1000000", "last=b1999999", "max=2999999");
      ApplicationContext.Registry.register(server);
   }

   @After
   public void unregister()
   {
      ApplicationContext.Registry.register(null);
   }

   @Test
   public void wireFormParsesToTypeAndNumber()
   {
      RecordID id = RecordID.getRecordID("b1000001");
      assertSame(RecordType.BIB, id.getRecordType());
      assertEquals(1000001, id.getRecordNumber());
      assertEquals("b1000001", id.toString());
      assertFalse(id.isVirtual());
      assertTrue(id.exists());
      // the formal ".b1000001" form of the same record gives the same ID
      assertEquals(id, RecordID.getRecordID(".b1000001"));
   }

   @Test
   public void campusMakesAVirtualRecord()
   {
      RecordID id = RecordID.getRecordID("i1000005@main");
      assertSame(RecordType.ITEM, id.getRecordType());
      assertEquals(1000005, id.getRecordNumber());
      assertEquals("main", id.getCampus());
      assertTrue(id.isVirtual());
      assertEquals("i1000005@main", id.toString());
      assertFalse(id.equals(RecordID.getRecordID("i1000005")));
      // a trailing '@' names no campus
      assertFalse(RecordID.getRecordID("i1000005@").isVirtual());
   }

   @Test
   public void checkDigitIsModElevenWithXForTen()
   {
      // 1*8+2*7+3*6+4*5+5*4+6*3+7*2 = 112, 112 % 11 = 2
      assertEquals('2', RecordID.getCheckDigit(1234567));
      // 1*8+1*2 = 10
      assertEquals('x', RecordID.getCheckDigit(1000001));
      assertEquals("b1000001x", RecordID.getRecordID("b1000001").getSimpleName());
   }

   @Test
   public void typedCheckDigitIsVerifiedAgainstTheRange()
   {
      assertEquals(1234567, RecordID.getRecordID("b12345672", true, true).getRecordNumber());
      assertEquals(1234567, RecordID.getRecordID("b1234567a", true, true).getRecordNumber());
      assertEquals(null, RecordID.isValid("b12345672", true));
      assertEquals("Invalid check digit", RecordID.isValid("b12345673", true));
      // without the check digit the number is no longer than the range's lower bound
      assertEquals("Invalid check digit", RecordID.isValid("b1234567", true));
      assertEquals(null, RecordID.isValid("b1234567", false));
   }

   @Test
   public void orderNumbersOutsideTheAcctUnitRangeAskOnceMore()
   {
      server.reply("getrecrange", "status=ok", "first=o1000000", "last=o1999999", "max=2999999");
      assertTrue(RecordID.getRecordID("o1500000").isWithinAcctUnit());
      assertEquals(1, server.sent.size());
      assertEquals("getrecrange", server.sent.get(0).getTarget());
      // under max but outside the range: the range is fetched again before the answer
      assertFalse(RecordID.getRecordID("o2500000").isWithinAcctUnit());
      assertEquals(2, server.sent.size());
      // above max: no refresh
      assertFalse(RecordID.getRecordID("o3500000").isWithinAcctUnit());
      assertEquals(2, server.sent.size());
      // bib numbers are never range-checked
      assertTrue(RecordID.getRecordID("b9999999").isWithinAcctUnit());
      assertEquals(2, server.sent.size());
   }

   @Test
   public void formalNameWithoutAKnownRangeHasNoCheckDigit()
   {
      // a type of which the library holds no records: the server refuses its range
      server.reply("getrecrange", "status=error", "message=No records of type p");
      assertEquals(".p1000010", RecordID.getRecordID("p1000010").getFormalName());
   }

   @Test
   public void aRangeReplyWithoutMaxStillGivesTheRange()
   {
      server.reply("getrecrange", "status=ok", "first=b1000000", "last=b1999999");
      assertEquals(".b1000001x", RecordID.getRecordID("b1000001").getFormalName());
   }

   @Test
   public void trailingXOrAEndsTheNumber()
   {
      assertEquals(1000001, RecordID.getRecordID("b1000001x", false, false).getRecordNumber());
      assertEquals(1000001, RecordID.getRecordID("b1000001a", true, false).getRecordNumber());
      // more than nine digits: the last one is taken as the check digit
      assertEquals(100000012, RecordID.getRecordID("p1000000123", false, false).getRecordNumber());
   }

   @Test
   public void typeLettersAreCaseBlindAndUnknownOnesRejected()
   {
      assertSame(RecordType.PATRON, RecordType.getRecordType("P"));
      assertSame(RecordType.ROUTING, RecordType.getRecordType("rout"));
      assertSame(RecordType.ORDER, RecordID.getRecordID("O1000010", false, false).getRecordType());
      try
      {
         RecordType.getRecordType("z");
         fail();
      }
      catch (RecordType.UnknownRecordType e)
      {
         assertEquals("'z'", e.getMessage());
      }
   }

   @Test
   public void holdNumbersAreHolds()
   {
      // hold records ("h") and an ERM resource's related holdings share the letter; a hold's
      // number is a hold
      assertSame(RecordType.HOLD, RecordID.getRecordID("h1000070", false, false).getRecordType());
   }

   @Test
   public void badInputIsAParseException()
   {
      for (String s : new String[] { "", "b", "b-", "b99999999999" })
      {
         try
         {
            RecordID.getRecordID(s, false, false);
            fail(s);
         }
         catch (RecordID.ParseException expected)
         {
         }
      }
   }
}
