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
 * not the others; then the functions run on them: a MARC file viewed record by record, a file
 * copied, renamed and deleted as the screen's Copy, Rename and Delete run them, a text file edited
 * and saved, a file sent from the PC and read back, a vendor's file fetched from its FTP host and an
 * output file sent to it, and a MARC file loaded into the catalogue (tried in training mode first).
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
        public void aLoadsLogIsViewedASectionAtATime() throws Exception
        {
            // View on a .log file (JLoadViewLogPanel): its number of lines, then a section of them.
            String log = "/mil/jload/marcload/newbooks.log";
            assertEquals("4", milstdprotocol.readJLoadLogSize(log).get("jload_log_file_size"));
            assertEquals("[record 2 rejected: Record has no 008 field, marc2inn: 2 records read, 0 inserted, 1 overlaid]",
                milstdprotocol.readJLoadLogFile(log, 2, 2, 4).get("jload_log_text").toString());
            assertNull(milstdprotocol.readJLoadLogSize("/mil/jload/marcload/missing.log").get("jload_log_file_size"));
        }

            @Test(timeout = 60000)
        public void functionsRunOnTheServerFiles() throws Exception
        {
            JLoadFile marc = JLoadManager.getJLoadManager().getJLoadFile(JLoadType.DATA_EXCHANGE, "jload.marcload");
            String dir = marc.getDirectory();
            // View: the first record of the file as the view panel asks for it, then the next
            Map<?, ?> view = milstdprotocol.jloadViewMarcFile(dir, "newbooks.mrc", "", "1", "plain", "0", "0");
            assertEquals("unblocked_marc", view.get("marc_format"));
            assertTrue(view.toString(), ((Vector<?>) view.get("text")).contains("245 10 |aPride and prejudice /|cJane Austen."));
            assertEquals("2", view.get("rec_blk_high"));
            view = milstdprotocol.jloadViewMarcFile(dir, "newbooks.mrc", "unblocked_marc", "2", "plain", "0", "0");
            assertTrue(view.toString(), ((Vector<?>) view.get("text")).contains("245 10 |aCitizen Kane /|cRKO Radio Pictures."));
            assertEquals("error", milstdprotocol.jloadViewMarcFile(dir, "missing.mrc", "", "1", "plain", "0", "0").get("status"));

            assertTrue(milstdprotocol.jloadDoesFileExist(dir, "serials.mrc"));
            assertFalse(milstdprotocol.jloadDoesFileExist(dir, "missing.mrc"));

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

            // Edit a text file and save it; the saved text is read back
            assertEquals("[body { font-family: sans-serif; }, h1 { color: #884400; }]",
                milstdprotocol.readAndConvertJLoadFile("/mil/jload/screens/styles.css").get("jload_file_data").toString());
            milstdprotocol.writeAndConvertJLoadFile("body { color: black; }\n", "/mil/jload/screens/styles.css");
            assertEquals("[body { color: black; }]",
                milstdprotocol.readAndConvertJLoadFile("/mil/jload/screens/styles.css").get("jload_file_data").toString());

            // From the PC to the server in two parts, and back
            milstdprotocol.writeJLoadFile("/mil/jload/screens/new.txt", false, "<p>".getBytes("UTF-8"));
            milstdprotocol.writeJLoadFile("/mil/jload/screens/new.txt", true, "hi</p>".getBytes("UTF-8"));
            Map<?, ?> read = milstdprotocol.readJLoadFile("/mil/jload/screens/new.txt", "0");
            assertEquals("true", read.get("jload_completed"));
            assertEquals("[3c703e68693c2f703e]", read.get("jload_file").toString());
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

            // the process file's load function, as the Load screen sends it: a test run, then the load
            String load = "<JLoadFunction Name=\"load.marc2inn\" Command=\"marc2inn\" DirName=\"" + dir + "\">"
                + "<XValue Name=\"InputFile\" Value=\"vendor.mrc\" Type=\"file\"/>"
                + "<XValue Name=\"TrainingMode\" Value=\"%s\" Type=\"boolean\"/></JLoadFunction>";
            Map<?, ?> test = milstdprotocol.executeJLoadFunction(String.format(load, "true"), 1);
            assertTrue(test.toString(), String.valueOf(test.get("current_status")).startsWith("proc=1,errs=0,ins=1,ovr=0"));
            Map<?, ?> done = milstdprotocol.executeJLoadFunction(String.format(load, "false"), 1);
            assertEquals("0", done.get("return_status"));
            assertEquals("[record 1 inserted as b1000951]", done.get("log_messages").toString());
            // the test run changed nothing: the new record comes in once
            Map<?, ?> view = milstdprotocol.jloadViewMarcFile(dir, "newbooks.mrc", "", "1", "plain", "0", "0");
            assertTrue(view.toString(), ((Vector<?>) view.get("text")).contains("001    b1000001"));
            Map<?, ?> again = milstdprotocol.executeJLoadFunction(String.format(load, "false"), 1);
            assertEquals("[record 1 inserted as b1000952]", again.get("log_messages").toString());
            // a file that is not on the server
            Map<?, ?> missing = milstdprotocol.executeJLoadFunction(String.format(load, "true").replace("vendor.mrc", "none.mrc"), 1);
            assertEquals("1", missing.get("return_status"));
            JLoadCommand remove = JLoadCommand.getJLoadCommand("exec.rm", null, dir);
            remove.getXValue("InputFile").setValue(dir + "vendor.mrc");
            assertTrue(remove.executeBlocked());
        }
    }
}
