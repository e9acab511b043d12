package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Reports > Session Statistics as its dialog asks the central-server stand-in: the months that
 * have statistics, the records created, modified and deleted per record type in a range of
 * months, and in this session.
 */
public class SessionStatisticsTest
{
    @Test(timeout = 120000)
    public void sessionStatistics() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that sessionStatistics starts. */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn();
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        @Test(timeout = 60000)
        public void countsChangesPerRecordType() throws Exception
        {
            Hashtable range = milstdprotocol.getSessstatsDateRange();
            assertEquals("202303", range.get("from_date"));
            assertEquals("202609", range.get("to_date"));
            // the records created in 2024: three bibs, three orders, a check-in record
            Hashtable year = milstdprotocol.getSessstatsMasterStats("20240101000000", "20241201000000", "ALL");
            assertEquals(3, ((Hashtable) year.get("b")).get("created"));
            assertEquals(3, ((Hashtable) year.get("o")).get("created"));
            assertEquals(1, ((Hashtable) year.get("c")).get("created"));
            // the Total row adds up the record types' rows (and five items, two patrons modified, the
            // licence created), not the year's resources, invoices and other records that have no row
            assertEquals(15, ((Hashtable) year.get("total")).get("total"));
            // an order saved before the session's statistics are first read is counted; a deleted record too
            com.taltalix.record.WorkRec order = com.taltalix.record.WorkRec.getRecord(this,
                new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000072), com.taltalix.record.WorkRec.Op.WRITE);
            order.load();
            assertEquals(true, com.taltalix.record.RecordUtils.updateRecord(order, com.taltalix.record.WorkRec.BusyState.UNBUSY,
                new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
            assertEquals(1, ((Hashtable) milstdprotocol.getSessstatsSessionStats().get("o")).get("modified"));
            // the item deleted as the record editor's Delete does
            com.taltalix.record.WorkRec item = com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID("i1000006"), com.taltalix.record.WorkRec.Op.WRITE);
            item.load();
            assertEquals(true, com.taltalix.record.RecordUtils.deleteRecord(item, null));
            assertEquals(1, ((Hashtable) milstdprotocol.getSessstatsSessionStats().get("i")).get("deleted"));
            assertEquals(true, milstdprotocol.sessStatsClearSession());
            assertEquals(0, ((Hashtable) milstdprotocol.getSessstatsSessionStats().get("i")).get("deleted"));
            // a range that ends before it starts gives no statistics
            assertNull(milstdprotocol.getSessstatsMasterStats("20250101000000", "20240101000000", "ALL"));
        }
    }
}
