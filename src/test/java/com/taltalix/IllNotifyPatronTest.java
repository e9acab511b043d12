package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

import centralserver.StandIn;

/**
 * The interlibrary-loan request editor's Notify Patron where the library names its ILL e-mail
 * field (email_ill, data-illmail.txt): the notice is e-mailed to the requester from the server.
 */
public class IllNotifyPatronTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-illmail.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void notifyPatronEmailsTheRequesterAtTheIllEmailField() throws Exception
    {
        // Doe's request, locked and with its patron open as the editor holds them; its Notify opens
        // the e-mail editor on it
        milillreq request = new milillreq();
        request.setFieldValue("key", "1");
        assertTrue(request.lock());
        com.taltalix.record.WorkRec patron = com.taltalix.record.WorkRec.getRecord(this, milillreq.getPatronID(request),
            com.taltalix.record.WorkRec.Op.READ);
        patron.load();
        assertEquals("z", EOFactory.getIllEmailTag());
        milillemaileditor notice = new milillemaileditor(request, null);
        notice.getEditor().setText("The item you asked for has arrived.");
        iiiactionmanager menus = Mockito.mock(iiiactionmanager.class);
        notice.setupActions(menus);
        ArgumentCaptor<iiiaction> actions = ArgumentCaptor.forClass(iiiaction.class);
        Mockito.verify(menus, Mockito.atLeastOnce()).add(Mockito.eq(iiiactionmanager.FILE_MENU), actions.capture(), Mockito.eq(true));
        int kept = server.sentMail().size();
        for (iiiaction action : actions.getAllValues())
        {
            if (!action.getID().equals(milillemaileditor.SEND))
                continue;
            try
            {
                action.actionPerformed(new java.awt.event.ActionEvent(notice, 0, milillemaileditor.SEND));
            }
            catch (java.awt.HeadlessException e)
            {
                // the editor's window closing, after the send
            }
        }
        // sent from the server to Doe's e-mail (field z) and kept by the mail server, not printed
        List<String> sent = server.sentMail();
        assertEquals(kept + 1, sent.size());
        assertTrue(sent.get(kept), sent.get(kept).startsWith("john.doe@example.org|Interlibrary loan: The art of interlibrary loan|"));
        assertTrue(sent.get(kept), sent.get(kept).contains("The item you asked for has arrived."));
        assertTrue(notice.messageSent());
        patron.close();
        assertTrue(request.unlock());
    }
}
