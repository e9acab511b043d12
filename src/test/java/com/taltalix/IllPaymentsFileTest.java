package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.acq.invoice.Invoice;
import com.taltalix.acq.invoice.InvoiceLine;
import com.taltalix.acq.invoice.InvoiceUtil;
import com.taltalix.connect.ApplicationContext;

/**
 * Interlibrary loan's Acquire on a system that pays its loans from a pay session (the ILL
 * expenditure pay file, data-illpay.txt): reqacquire run as the request editor runs it, its Add
 * Expenditure and wizard filled in on the screen; the expenditure is entered in the session (order
 * xill, the login's initials as the invoice number) and read back as the invoice summary opens it.
 */
public class IllPaymentsFileTest
{
    static
    {
        // Before AWT loads: Add Expenditure and the wizard are dialogs on the screen.
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn("/centralserver/data-illpay.txt");
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "program=sierra", "username=jsmith", "password=secret" });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test(timeout = 90000)
    public void anAcquiresExpenditureIsEnteredInTheIllPaymentsFile() throws Exception
    {
        // The request editor's Acquire (milillreqeditor.acquire) on the request it holds
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertTrue(request.lock());
        reqoperation acquire = reqoperationfactory.getInstance().createOperation(0);
        acquire.isBatch(false);
        boolean[] ok = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            ok[0] = acquire.run(request);
            done.countDown();
        });
        // Add Expenditure: fund adult, 12.50, a note; then the wizard's ISO ILL partner and its follow-up date
        Window box = showing("Add Expenditure");
        SwingUtilities.invokeAndWait(() -> {
            for (Component field : CircProgramStartTest.findAll(milpayxypanel.class, box, new ArrayList<milpayxypanel>()).get(0).getComponents())
                if (field instanceof fixcodesearchfield)
                    ((fixcodesearchfield) field).setText("adult");
                else if (field instanceof amountfield)
                    ((amountfield) field).setText("12.50");
                else if (field instanceof iiitextfield)
                    ((iiitextfield) field).setText("The art of interlibrary loan");
        });
        CircProgramStartTest.click("OK");
        Window wizard = showing("Operation Wizard");
        SwingUtilities.invokeAndWait(() -> {
            JComboBox methods = CircProgramStartTest.findAll(JComboBox.class, wizard, new ArrayList<JComboBox>()).get(0);
            for (int i = 0; i < methods.getItemCount(); i++)
                if (methods.getItemAt(i).toString().equals("ISO ILL partner"))
                    methods.setSelectedIndex(i);
        });
        CircProgramStartTest.click("Next");
        CircProgramStartTest.click("Finish");
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        assertEquals("The expenditure can be posted from the Inter-Library Loan payments file.",
                     ((reqoperationmesg) acquire.status().peek()).getLongMessage());
        // the payments file (ill) holds the invoice jsmith (the login's initials) with its line, as the session's invoice summary opens it
        Invoice invoice = InvoiceUtil.loadInvoice(null, "ill", "jsmith", null, "", false, null, null);
        assertEquals(1250, invoice.getSubTotal().getLocalAmount().valueOf());
        InvoiceLine line = invoice.getLineItemAt(0);
        assertEquals("adult", line.getFund());
        assertEquals("The art of interlibrary loan", line.getNotes());
        request.unlock();
    }

    @Test(timeout = 60000)
    public void cancellingTheFreeTextVendorBringsThePanelBack() throws Exception
    {
        // An invoice's X record (InvoiceWorkspace.doProcessXY): fund adult, 12.50, vendor "none ";
        // OK asks for the vendor, whose Cancel brings the panel back, where Cancel creates nothing
        milpayxypanel xy = new milpayxypanel(true, new InvoiceLine());
        xy.pack();
        SwingUtilities.invokeAndWait(() -> {
            for (Component field : xy.getComponents())
                if (field instanceof fixcodesearchfield)
                    ((fixcodesearchfield) field).setText("adult");
                else if (field instanceof amountfield)
                    ((amountfield) field).setText("12.50");
                else if (field instanceof VendorSelector)
                    ((VendorSelector) field).setDefaultValue("none ");
        });
        boolean[] ok = { true };
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            ok[0] = xy.showXYPanel(null);
            done.countDown();
        });
        CircProgramStartTest.click("OK");
        for (int i = 0; i < 100 && xy.isShowing(); i++)
            Thread.sleep(100);
        CircProgramStartTest.click("Cancel");
        showing("Creating X or Y Records");
        CircProgramStartTest.click("Cancel");
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(false, ok[0]);
    }

    /** The window with this title, once it shows. */
    private static Window showing(String title) throws Exception
    {
        Window[] found = new Window[1];
        for (int i = 0; i < 100 && found[0] == null; i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
                        found[0] = w;
            });
        }
        assertTrue(title, found[0] != null);
        return found[0];
    }
}
