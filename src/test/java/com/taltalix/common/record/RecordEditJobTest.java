/*
 * Before each test a TestContext is registered with scripted replies for fixfld, ndxfixfld and
 * milrec_read. The context records every request it is sent in server.sent, and the tests inspect
 * its last entry. Each test opens b1000001 through BasicRecordManager, and some change or add
 * fields and save with updateRecord. The body helper turns a request back into its POST lines for
 * checking. After clears the registration so no later test sees this context.
 */
package com.taltalix.common.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.basic.BasicRecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.ByteWriter;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;
import com.taltalix.connect.TestContext;
import com.taltalix.record.RecordID;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The edit-and-save job on the record model: milrec_read op=w, change a field, milrec_update (protocol.md §5). */
public class RecordEditJobTest
{
   private TestContext server;
   private final RecordID id = RecordID.getRecordID("b1000001", false, false);

   @Before
   public void register()
   {
      // fixfld defines fixed fields 05, 30 and 60. milrec_read returns the record's field list: a
      // record_id directive, three fixed fields, a MARC title, a variable field and a link.
      server = new TestContext()
            .reply("fixfld", "status=ok", "file=__listbegin__",
                  "05|CREATED|0|1|!|d|0|-|Created date", "30|LOCATION|0|1|\"|c|0|-|Location",
                  "60|ILOC|0|1|&|c|0|-|Item location", "__listend__")
            .reply("ndxfixfld", "status=ok", "list=__listbegin__", "__listend__")
            .reply("milrec_read", "status=ok", "milrec_fldlist=__listbegin__",
                  "@record_id=b1000001", "05:20240102030405", "30:m", "60:x",
                  "t:-127:24510|aThe title|cA. Author", "a:1:Smith, J.", "^:i1000005", "__listend__");
      // Registration must happen before any record is opened.
      ApplicationContext.Registry.register(server);
   }

   @After
   public void unregister()
   {
      ApplicationContext.Registry.register(null);
   }

   /**
    * Writes the request as a POST body and splits it into lines, so tests can use containsAll
    * regardless of line order.
    */
   private static List<String> body(Request req)
   {
      ByteWriter writer = new ByteWriter();
      req.write(ProtocolMethod.POST, writer);
      return Arrays.asList(writer.toString().split("\n"));
   }

   @Test
   public void openChangeAndSaveABib() throws Exception
   {
      Record rec = RecordManager.Utils.openWrite(new BasicRecordManager(server), this, id);
      RecordData data = rec.getData();
      // openWrite sends op=w, so the last request sent is the read that locks the record.
      Request read = server.sent.get(server.sent.size() - 1);
      assertTrue(body(read).containsAll(Arrays.asList("target=milrec_read", "recnum=b1000001", "op=w")));
      // A record opened for write reports OK_BUSIED, meaning it is held. A read-only open reports
      // OK, as the last test shows.
      assertSame(RecordStatus.OK_BUSIED, data.getStatus().getType());
      assertEquals("m", data.getFixField(30).getContent());
      assertEquals("20240102030405", data.getFixField(5).getContent());
      // a fixed field of another record type's group is not kept in the record
      assertNull(data.getFixField(60));

      data.updateFixField(30, "n");
      // UNBUSY asks the server to release the hold as part of the save, which appears as
      // busystate=unbusy in the request.
      RecordStatus status = RecordManager.Utils.updateRecord(rec, RecordBusyState.UNBUSY);
      assertSame(RecordStatus.OK, status.getType());

      Request update = server.sent.get(server.sent.size() - 1);
      List<String> lines = body(update);
      // Saved values are percent-encoded (spaces become %20). Field 30 carries the new value n,
      // and field 60 is absent because it was never kept. After the indicators the title line
      // starts directly with the text, with no |a marker.
      assertTrue(lines.toString(), lines.containsAll(Arrays.asList("target=milrec_update", "recnum=b1000001",
            "busystate=unbusy", "milrec_fldlist=__listbegin__",
            "@record_id=b1000001", "05:20240102030405", "30:n",
            "t:-127:24510The%20title|cA.%20Author", "a:1:Smith,%20J.", "^:i1000005")));
      // After a save with UNBUSY the record's own status drops from OK_BUSIED to OK.
      assertSame(RecordStatus.OK, data.getStatus().getType());
      rec.close();
   }

   @Test
   public void aNoteFieldAddedToTheBibIsSavedWithItsText() throws Exception
   {
      Record rec = RecordManager.Utils.openWrite(new BasicRecordManager(server), this, id);
      RecordData data = rec.getData();
      FieldSpec.MARC note = data.createMARC('n', 500, ' ', ' ', "");
      note.setSubfield('a', 0, "Includes index.");
      data.insertFieldAfter(note, null);
      RecordManager.Utils.updateRecord(rec, RecordBusyState.UNBUSY);
      List<String> lines = body(server.sent.get(server.sent.size() - 1));
      // The two blank indicators are written as %20%20 after the tag 500, followed by the subfield
      // text.
      assertTrue(lines.toString(), lines.contains("n:-128:500%20%20Includes%20index."));
   }

   @Test
   public void onlyALockedRecordCanBeSaved()
   {
      Record rec = RecordManager.Utils.openRead(new BasicRecordManager(server), this, id);
      assertSame(RecordStatus.OK, rec.getData().getStatus().getType());
      // The request count is taken here so the check below proves that no milrec_update went out.
      int sent = server.sent.size();
      try
      {
         // Saving a record opened only for reading must throw RecordException.NotLocked, so
         // reaching fail means the check did not run.
         RecordManager.Utils.updateRecord(rec, RecordBusyState.UNBUSY);
         fail();
      }
      catch (RecordException.NotLocked expected)
      {
      }
      assertEquals(sent, server.sent.size());
      rec.close();
   }
}
