package com.taltalix.common.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.TestContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The milrec_read field list line forms (protocol.md §5) and the load statuses. */
public class RecordFactoryTest
{
   /** Writes down every call the factory makes, one line each. */
   private static class Recorder extends RecordParser.Adapter
   {
      final List<String> calls = new ArrayList<String>();

      public void handleDirective(String name, String value) { calls.add("dir " + name + "=" + value); }
      public void handleLink(String link) { calls.add("link " + link); }
      public FieldSpec.Fix handleFix(String fixnum, String contents) { calls.add("fix " + fixnum + "=" + contents); return null; }
      public FieldSpec.Var handleVar(char tag, byte occ, String s) { calls.add("var " + tag + occ + " " + s); return null; }
      public FieldSpec.Var handleVar4SubFldContainer(char tag, byte occ, String s) { calls.add("container " + tag + occ + " " + s); return null; }
      public FieldSpec.Var handleMARC(char tag, String marc, byte occ, char i1, char i2, String s)
      {
         calls.add("marc " + tag + " " + marc + " " + (occ & 0x7f) + " [" + i1 + i2 + "] " + s);
         return null;
      }
      public FieldSpec.Var handlePaid(char tag, byte occ, String s) { calls.add("paid " + occ + " " + s); return null; }
      public FieldSpec.Var handleLocations(char tag, byte occ, String s) { calls.add("loc " + occ + " " + s); return null; }
      public FieldSpec.Var handleFunds(char tag, byte occ, String s) { calls.add("fund " + occ + " " + s); return null; }
   }

   private TestContext server;

   @Before
   public void register()
   {
      server = new TestContext();
      ApplicationContext.Registry.register(server);
   }

   @After
   public void unregister()
   {
      ApplicationContext.Registry.register(null);
   }

   private List<String> parse(String recid, String... lines)
   {
      Recorder r = new Recorder();
      RecordFactory.parseFields(server, RecordID.getRecordID(recid, false, false), Arrays.asList(lines), r, null);
      return r.calls;
   }

   @Test
   public void eachLineFormGoesToItsHandler()
   {
      assertEquals(Arrays.asList(
            "dir record_id=b1000001",
            "fix 30=m", "fix 83=20240102030405", "fix 84=null",
            "marc t 245 1 [10] The title|cA. Author",
            "var a1 Smith, J.",
            "loc 2 main",
            "link i1000005"),
            parse("b1000001", "@record_id=b1000001", "@empty=", "", "30:m", "83:20240102030405", "84:",
                  "t:-127:24510|aThe title|cA. Author", "a:1:Smith, J.", "1:2:main", "^:i1000005", "junk"));
   }

   @Test
   public void marcFieldsNeedTheHighBitAndFiveCharacters()
   {
      assertEquals(Arrays.asList("marc y 856 2 [40] |uhttp://x", "var y2 856"),
            parse("b1", "y:-126:85640|uhttp://x", "y:-126:856"));
   }

   @Test
   public void specialTagsDependOnTheRecordType()
   {
      assertEquals(Arrays.asList("paid 127 01-02-2024|10.00", "fund 3 afund"),
            parse("o1", "0:200:01-02-2024|10.00", "2:3:afund"));
      assertEquals(Arrays.asList("paid 1 x", "paid 0 y"), parse("o1", "0:1:x", "0:0:y"));
      // '1' is a location only for bib, order, checkin and program records; '2' a fund only in orders
      assertEquals(Arrays.asList("var 14 x", "var 21 y"), parse("i1", "1:4:x", "2:1:y"));
      // patron '=' fields are cut at \u0001
      assertEquals(Arrays.asList("var =1 pin"), parse("p1", "=:1:pin\u0001secret"));
      assertEquals(Arrays.asList("container f1 |a1|b2"), parse("n1", "f:1:|a1|b2"));
   }

   @Test
   public void loadStatusComesFromTheReply()
   {
      Recorder r = new Recorder();
      RecordID id = RecordID.getRecordID("b1000001", false, false);
      RecordLoader loader = new RecordFactory.DefaultLoader(server);

      server.reply("milrec_read", "status=busy", "message=in use by x", "milrec_fldlist=__listbegin__", "__listend__");
      RecordStatus status = RecordFactory.loadRecord(server, id, RecordOp.READ, loader, r);
      assertSame(RecordStatus.BUSY, status.getType());
      assertEquals("in use by x", status.getMessage());

      // no field list: an error, with the server's message if it sent one
      server.reply("milrec_read", "status=ok");
      status = RecordFactory.loadRecord(server, id, RecordOp.READ, loader, r);
      assertSame(RecordStatus.ERROR, status.getType());
      assertEquals("No fields in response!", status.getMessage());
      server.reply("milrec_read", "status=deleted", "message=gone");
      status = RecordFactory.loadRecord(server, id, RecordOp.READ, loader, r);
      assertSame(RecordStatus.DELETED, status.getType());
      assertEquals("gone", status.getMessage());

      assertSame(RecordStatus.OTHER_ACCTUNIT, RecordStatus.getType("badacctunit"));
      assertSame(RecordStatus.OTHER_SCOPE, RecordStatus.getType("badscope"));
      assertSame(RecordStatus.ERROR, RecordStatus.getType("warning"));
      assertSame(RecordStatus.ERROR, RecordStatus.createStatus(null).getType());
   }
}
