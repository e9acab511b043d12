package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPConnection;
import com.taltalix.jload.JLoadCommand;
import com.taltalix.jload.JLoadFile;
import com.taltalix.jload.JLoadManager;
import com.taltalix.jload.JLoadType;
import com.taltalix.marc.MField;
import com.taltalix.marc.MRecord;
import com.taltalix.marc.MSubfield;
import com.taltalix.marc.MWriter;

/**
 * Data Exchange and Web Master as their screen loads them from the central-server stand-in: the load
 * types, and for the one chosen the server folder's files that it takes (with their error logs),
 * not the others; then the functions run on them: a file copied, renamed and deleted as the
 * screen's Copy, Rename and Delete run them, a server file written to the PC, a vendor's file
 * fetched from its FTP host and an output file sent to it, and a MARC file loaded into the
 * catalogue (tried in training mode first). A load type whose process file has no header keeps
 * its listed description, and the settings' default process is saved under its own type's key.
 */
public class DataExchangeListTest
{
    @Test(timeout = 120000)
    public void dataExchange() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that dataExchange starts. */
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
        public void aLoadTypeListsTheFilesItTakes() throws Exception
        {
            List<String> codes = new ArrayList<String>();
            for (Object file : JLoadManager.getJLoadManager().getJLoadList(JLoadType.DATA_EXCHANGE))
                codes.add(((JLoadFile) file).getCode());
            assertTrue(codes.toString(), codes.contains("jload.marcload"));

            JLoadFile marc = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.marcload");
            TableModel files = marc.getEntryTableModel();
            List<String> names = new ArrayList<String>();
            for (int row = 0; row < files.getRowCount(); row++)
                names.add(String.valueOf(files.getValueAt(row, 1)));
            assertEquals("[newbooks.errlog, newbooks.log, newbooks.mrc, newbooks.out, serials.mrc]", names.toString());
            // one file of the folder, and one it does not hold
            assertEquals("/mil/jload/marcload/serials.mrc", JLoadManager.getJLoadManager().getJLoadFileEntry(marc.getDirectory(), "serials.mrc").getFilename());
            assertNull(JLoadManager.getJLoadManager().getJLoadFileEntry(marc.getDirectory(), "missing.mrc"));

            // Web Master, on the web catalogue's screens: the pages and style sheets, not the images
            assertEquals(1, JLoadManager.getJLoadManager().getJLoadList(JLoadType.WEB_MASTER).size());
            TableModel screens = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.WEB_MASTER, "webmaster.screens")
                .getEntryTableModel();
            assertEquals(3, screens.getRowCount());
        }

        @Test(timeout = 60000)
        public void aLoadTypeWithoutHeaderKeepsItsListDescription() throws Exception
        {
            // Load patron records chosen from the list: its process file has no Header
            JLoadManager.getJLoadManager().getJLoadList(JLoadType.DATA_EXCHANGE);
            JLoadFile patron = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.patronload");
            patron.getEntryTableModel();
            assertEquals("Load patron records", patron.getDescription());
        }

        @Test(timeout = 60000)
        public void settingsSaveTheDefaultProcessUnderTheTypesOwnKey() throws Exception
        {
            // Settings' load tab for Data Exchange, saved: its choice is the Data Exchange default, not Web Master's
            loginOptions options = new loginOptions("jsmith");
            new com.taltalix.jload.JLoadSettingsPanel(JLoadType.DATA_EXCHANGE).updateOptions(options);
            assertEquals("jload.marcload", options.getValue(OptionKey.JLOAD_FILE_DEFAULT));
            assertEquals("webmaster.screens", options.getValue(OptionKey.WEBMASTER_FILE_DEFAULT));
        }

        @Test(timeout = 60000)
        public void functionsRunOnTheServerFiles() throws Exception
        {
            JLoadFile marc = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.marcload");
            String dir = marc.getDirectory();
            // Copy, Rename and Delete, each the function the screen runs with its file values
            JLoadCommand copy = JLoadCommand.getJLoadCommand("exec.cp", null, dir);
            copy.getXValue("InputFile").setValue(dir + "serials.mrc");
            copy.getXValue("OutputFile").setValue(dir + "dec.mrc");
            assertTrue(copy.executeBlocked());
            assertEquals(Long.valueOf(195), JLoadManager.getJLoadManager().getJLoadFileEntry(dir, "dec.mrc").getByteSize());
            JLoadCommand rename = JLoadCommand.getJLoadCommand("prep.mv7", null, dir);
            rename.getXValue("InputFile").setValue(dir + "dec.mrc");
            rename.getXValue("OutputFile").setValue(dir + "jan.mrc");
            assertTrue(rename.executeBlocked());
            assertNull(JLoadManager.getJLoadManager().getJLoadFileEntry(dir, "dec.mrc"));
            JLoadCommand remove = JLoadCommand.getJLoadCommand("exec.rm", null, dir);
            remove.getXValue("InputFile").setValue(dir + "jan.mrc");
            assertTrue(remove.executeBlocked());
            assertNull(JLoadManager.getJLoadManager().getJLoadFileEntry(dir, "jan.mrc"));
            // a file that is no longer there
            assertFalse(remove.executeBlocked());
        }

        @Test(timeout = 60000)
        public void getPcWritesTheServerFileToThePc() throws Exception
        {
            // Get PC, as JLoadChoosePanel hands a file to PCDownloadModel: read in blocks, written from hex
            java.io.File local = java.io.File.createTempFile("serials", ".mrc");
            local.deleteOnExit();
            new com.taltalix.transferfiles.PCDownloadModel(null, local, "/mil/jload/marcload/serials.mrc", false).download().join();
            byte[] bytes = java.nio.file.Files.readAllBytes(local.toPath());
            assertEquals(195, bytes.length);
            assertEquals("00195", new String(bytes, 0, 5, "US-ASCII"));

            // a file that is not on the server leaves the PC file empty
            new com.taltalix.transferfiles.PCDownloadModel(null, local, "/mil/jload/marcload/missing.mrc", false).download().join();
            assertEquals(0, local.length());
        }

        @Test(timeout = 60000)
        public void getPcOfAFileNotOnTheServerStillEndsTheTransfer() throws Exception
        {
            // the reply holds no file data: the transfer still ends, and its listeners hear of it
            java.io.File local = java.io.File.createTempFile("missing", ".mrc");
            local.deleteOnExit();
            final List<Boolean> failed = new Vector<Boolean>();
            com.taltalix.transferfiles.PCDownloadModel model =
                new com.taltalix.transferfiles.PCDownloadModel(null, local, "/mil/jload/marcload/missing.mrc", false);
            model.addPCDownloadCompletedListener(e -> failed.add(e.isFailed()));
            model.download().join();
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
            assertEquals(java.util.Arrays.asList(false), failed);
        }

        @Test(timeout = 60000)
        public void getFetchesAVendorsFileAndPutSendsOne() throws Exception
        {
            JLoadManager.getJLoadManager().getJLoadList(JLoadType.DATA_EXCHANGE);
            JLoadFile marc = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.marcload");
            marc.getEntryTableModel();
            String dir = marc.getDirectory();
            // Get's and Put's FTP dialog, as it opens the vendor's host; a wrong password is refused
            FTP.Host host = new FTP.Host("ftp.acmebooks.example");
            assertEquals(FTP.State.LOGIN_NEEDED, new FTPConnection(host, "acme", "guess", false).open());
            FTPConnection conn = new FTPConnection(host, "acme", "books", false);
            conn.setStartLocalDir(dir);
            assertEquals(FTP.State.CONNECTED, conn.open());
            FTP.File remote = conn.getRemoteFiles()[0];
            assertEquals("acme1215.mrc", remote.getName());
            FTP.FilePair get = new FTP.FilePair(new FTP.File("acme1215.mrc"), remote);
            assertEquals(1, conn.transferFiles(FTP.GET, FTP.TransferType.BINARY, new FTP.FilePair[] { get }).length);
            Map<?, ?> view = milstdprotocol.jloadViewMarcFile(dir, "acme1215.mrc", "", "1", "plain", "0", "0");
            assertTrue(view.toString(), ((Vector<?>) view.get("text")).contains("001    b1000001"));
            FTP.FilePair put = new FTP.FilePair(new FTP.File("newbooks.out"), new FTP.File("newbooks.out"));
            assertEquals(1, conn.transferFiles(FTP.PUT, FTP.TransferType.BINARY, new FTP.FilePair[] { put }).length);
            assertEquals(2, conn.getRemoteFiles().length);
            FTP.FilePair none = new FTP.FilePair(new FTP.File("none.out"), new FTP.File("none.out"));
            assertEquals(0, conn.transferFiles(FTP.PUT, FTP.TransferType.BINARY, new FTP.FilePair[] { none }).length);
            conn.close();
            JLoadCommand remove = JLoadCommand.getJLoadCommand("exec.rm", null, dir);
            remove.getXValue("InputFile").setValue(dir + "acme1215.mrc");
            assertTrue(remove.executeBlocked());
        }

        @Test(timeout = 60000)
        public void viewsSearchAndCountReadTheMarcFile() throws Exception
        {
            String dir = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.marcload").getDirectory();
            // View's Search and Count, as JLoadSearchPanel and JLoadViewPanel run them on newbooks.mrc
            JLoadCommand search = JLoadCommand.getJLoadCommand("util.marcview.search", null, dir);
            search.getXValue("InputFile").setValue("newbooks.mrc");
            search.getXValue("SearchMap").setValue("^100.*\\|d[^\\|]*1915");
            JLoadCommand count = JLoadCommand.getJLoadCommand("util.marcview.count", null, dir);
            count.getXValue("InputFile").setValue("newbooks.mrc");
            final List<String> found = new Vector<String>();
            search.addCommandStatusListener(e -> found.add(String.valueOf(e.getMessages())));
            final List<String> counted = new Vector<String>();
            count.addCommandStatusListener(e -> counted.add(e.getCurrentProgress().getStatusMessage()));
            for (JLoadCommand command : new JLoadCommand[] { search, count })
            {
                assertTrue(command.execute());
                while (command.getStatus() == JLoadCommand.COMMAND_RUNNING)
                    Thread.sleep(100);
            }
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
            // the second record's author (Welles, 1915-1985), its block 2
            assertTrue(found.toString(), String.join("", found).contains("1, 269, 2, 100 1  |aWelles, Orson,|d1915-1985."));
            assertTrue(counted.toString(), counted.get(counted.size() - 1).matches("(?s).*Number of Records: +2\\n.*245 +2 .*"));
        }

            @Test(timeout = 60000)
        public void loadPutsAFilesRecordsIntoTheCatalogue() throws Exception
        {
            // a vendor's file of one new record, written as MARC and sent from the PC
            java.io.File file = java.io.File.createTempFile("vendor", ".mrc");
            MRecord record = new MRecord();
            MField title = new MField("245", "10");
            title.addSubfield(new MSubfield("a", "Loaded from a vendor"));
            record.addField(title);
            MWriter writer = new MWriter(file.getPath(), MWriter.UNBLOCKED);
            writer.write(record);
            writer.close();
            JLoadManager.getJLoadManager().getJLoadList(JLoadType.DATA_EXCHANGE);
            JLoadFile marc = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.marcload");
            marc.getEntryTableModel();
            String dir = marc.getDirectory();
            milstdprotocol.writeJLoadFile(dir + "vendor.mrc", false, java.nio.file.Files.readAllBytes(file.toPath()));

            // the process file's load function, as the Load screen runs it: a test run, then the load
            JLoadCommand load = null;
            for (Object command : marc.getCommands())
                if (((JLoadCommand) command).getName().equals("load.marc2inn"))
                    load = (JLoadCommand) command;
            load.getXValue("InputFile").setValue("vendor.mrc");
            load.getXValue("TrainingMode").setValue("true");
            assertTrue(load.executeBlocked());
            load.getXValue("TrainingMode").setValue("false");
            assertTrue(load.executeBlocked());
            // the test run changed nothing: the new record comes in once, as b1000951
            com.taltalix.record.WorkRec loaded = com.taltalix.record.WorkRec.getRecord(this,
                com.taltalix.record.RecordID.getRecordID("b1000951"), com.taltalix.record.WorkRec.Op.READ);
            assertEquals("Loaded from a vendor", com.taltalix.text.FieldUtils.getContent(loaded, 't'));
            loaded.close();
            // a file that is not on the server
            load.getXValue("InputFile").setValue("none.mrc");
            assertFalse(load.executeBlocked());
            JLoadCommand remove = JLoadCommand.getJLoadCommand("exec.rm", null, dir);
            remove.getXValue("InputFile").setValue(dir + "vendor.mrc");
            assertTrue(remove.executeBlocked());
        }
    }
}
