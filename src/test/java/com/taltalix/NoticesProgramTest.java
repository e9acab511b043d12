package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * NoticesPanel's own program (the developers' program, README's arguments) against the stand-in,
 * on the display (DISPLAY), in a JVM of its own as when started: Prepare Notices asks for the form
 * printer (the server's file printer, then the file's name) and lists the overdue notice of the
 * patron whose item is past its due date; choosing no printer prepares nothing.
 */
public class NoticesProgramTest
{
    static
    {
        // Before AWT loads: the program's window opens on DISPLAY.
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.secure", "false");
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        System.clearProperty("sierra.ws.secure");
        server.close();
    }

    /**
     * Answers the dialog that the program shows: the printer list's row, or the file's name, then
     * OK or Print. False for a message (or none shown).
     */
    private static boolean answer(int row) throws Exception
    {
        Thread.sleep(1000);
        Window[] dialog = new Window[1];
        for (int i = 0; i < 50 && dialog[0] == null; i++)
        {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof java.awt.Dialog && window.isShowing())
                    dialog[0] = window;
        }
        boolean[] asked = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            if (dialog[0] == null)
                return;
            for (JList<?> list : CircProgramStartTest.findAll(JList.class, dialog[0], new ArrayList<JList>()))
                if (list.isShowing() && list.getModel().getSize() > row)
                {
                    list.setSelectedIndex(row);
                    asked[0] = true;
                }
            for (JTextField field : CircProgramStartTest.findAll(JTextField.class, dialog[0], new ArrayList<JTextField>()))
                if (field.isShowing())
                {
                    field.setText("notices.txt");
                    asked[0] = true;
                }
            for (AbstractButton button : CircProgramStartTest.findAll(AbstractButton.class, dialog[0],
                                                                      new ArrayList<AbstractButton>()))
                if (button.isShowing() && (button.getText().equals("OK") || button.getText().equals("Print")))
                {
                    SwingUtilities.invokeLater(button::doClick);
                    break;
                }
        });
        return asked[0];
    }

    /** The table of the main frame that lists notices, or null while none is listed. */
    private static JTable listed()
    {
        iiiframe frame = AppContext.getAppContext().getMainPanel().m_Frame;
        for (JTable table : CircProgramStartTest.findAll(JTable.class, frame, new ArrayList<JTable>()))
            if (table.isShowing() && table.getRowCount() > 0)
                return table;
        return null;
    }

    @Test(timeout = 90000)
    public void preparesTheOverdueNoticeOfAnItemPastItsDueDate() throws Exception
    {
        java.io.File prefs = new java.io.File("print.properties");
        boolean kept = prefs.exists();
        NoticesPanel.main(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "username=jsmith", "password=secret" });
        try
        {
            // no printer chosen: the program asks again, then says that one must be, and prepares nothing
            CircProgramStartTest.click("Prepare Notices");
            for (int i = 0; i < 4 && answer(0); i++)
                ;
            assertNull(listed());
            // the server's file printer, and the file's name
            CircProgramStartTest.click("Prepare Notices");
            for (int i = 0; i < 8 && listed() == null; i++)
                answer(1);
            JTable table = listed();
            assertNotNull("no notices listed", table);
            assertEquals(1, table.getRowCount());
            assertEquals("Doe, John", table.getValueAt(0, 2));
        }
        finally
        {
            if (!kept)
                prefs.delete();
        }
    }
}
