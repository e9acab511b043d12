package com.taltalix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.RecordID;
import com.taltalix.record.delete.ChildRecordDeleter;
import com.taltalix.record.delete.DeletionResult;
import com.taltalix.record2.RecordLinkManager;

/**
 * Deleting a child record as the Delete Records screen does, against the central-server stand-in:
 * an item is locked and deleted; an item that does not exist is reported with a message and
 * nothing is deleted.
 */
public class ChildRecordDeleteTest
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

    @Test(timeout = 30000)
    public void itemIsDeletedAndAMissingOneReported() throws Exception
    {
        ChildRecordDeleter deleter = new ChildRecordDeleter(ApplicationContext.Registry.lookup().getRecordManager(),
            BeanLoader.loadBean(RecordLinkManager.class), false);
        DeletionResult result = deleter.delete(RecordID.getRecordID("i1000004"));
        assertTrue(String.valueOf(result.message()), result.isSuccessful());

        DeletionResult again = new ChildRecordDeleter(ApplicationContext.Registry.lookup().getRecordManager(),
            BeanLoader.loadBean(RecordLinkManager.class), false).delete(RecordID.getRecordID("i1000004"));
        assertFalse(again.isSuccessful());
        assertNotNull(again.message());
    }
}
