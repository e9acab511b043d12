/*
 * Command-line tool that loads a zip archive into the database reached through CASEDatabase over a
 * MySQL connection, or reverts the last load when given "revert". main refuses to run while the
 * latest import is unfinished or when the named file has already finished importing, then builds
 * one UHFHandler and hands it to importZipFile. importZipFile prepares the CASEImport and passes
 * it to the handler before reading any entry. It then streams the archive once, SAX-parsing each
 * matching XML entry through that shared handler and copying text entries to disk. Finally it uses
 * the journal and holding counts to decide whether finish reports success.
 */
package com.taltalix.cas.server;

import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEException;
import com.taltalix.cas.CASEImport;
import com.taltalix.resources.local.LocalEOResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ImportUHFZip {
    /**
     * Built on first use by getParser and reused for every XML entry in the archive.
     */
    private SAXParser m_parser;
    /**
     * Set once by the constructor; importZipFile gives it the current import and processEntry
     * gives it each entry's name.
     */
    private UHFHandler m_handler;

    public ImportUHFZip(UHFHandler handler) {
        m_handler = handler;
    }

    public UHFHandler getHandler() {
        return m_handler;
    }

    /**
     * Synchronized so two callers cannot each build a parser. If configuration fails, the error is
     * printed and the field stays null, so the next call tries again. A SAXException from
     * setFeature is thrown to the caller.
     */
    private synchronized SAXParser getParser() throws SAXException {
        if (m_parser == null) {
            // Now create parser:
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                // Do not resolve external entities from imported files.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                m_parser = spf.newSAXParser();
            } catch (ParserConfigurationException pce) {
                System.out.println("Failed to create parser factory: " + pce);
            }
        }
        return m_parser;
    }

    /**
     * Exceptions from parsing or reading the archive leave this method after the finally block
     * closes the stream, so finish is never called for that import.
     */
    public void importZipFile(File zipFile, CASEImport caseImport)
            throws IOException, SAXException, ZipException
    {
        // Holds bare file names, without directories, of the text entries written successfully; it
        // is printed after finish.
        List textFiles = new ArrayList();

        System.out.println("Importing " + zipFile);

        ZipEntry entry;

        System.out.println("Preparing import...");
        caseImport.prepare();
        getHandler().setImport(caseImport);

        ZipInputStream in
            = new ZipInputStream(new FileInputStream(zipFile));

        try {
        // A ZipInputStream is positioned at one entry at a time, so reads from it return only the
        // current entry's bytes.
        while ((entry = in.getNextEntry()) != null) {
            // Print out the next entry name
            System.out.println("Found "
                + (entry.isDirectory() ? " dir " : "file ")
                + entry.getName());

            String name = entry.getName();
            if (name == null || entry.isDirectory()) {
                // Skip directories and unnamed entries.
            } else if (name.startsWith("dbUHF")
                    && name.endsWith(".xml")
                    && name.indexOf("/schemas/") < 0)
            {
                // Import directly as XML:
                System.out.println("Processing " + name + " ...");
                // The wrapper keeps the parser from closing the shared zip stream when it reaches
                // the end of the document; that would end the loop after the first XML entry.
                processEntry(new UnclosableInputStream(in), name);
                System.out.println("... done.");
            } else {
                if (name.endsWith(".txt")) {
                    System.out.println("Extracting " + name + " ...");
                    // Only the base name is kept, so "data/2003/list.txt" becomes "list.txt" in
                    // the working directory. Two entries with the same base name write the same
                    // file, and the name is listed twice.
                    int i = name.lastIndexOf('/');
                    if (i > -1) {
                        name = name.substring(i + 1);
                    }
                    boolean ok = true;
                    // An I/O failure here is only printed. The name is left off the list and the
                    // loop moves on to the next entry.
                    try {
                        extractFile(new UnclosableInputStream(in), name);
                    } catch (IOException ioe) {
                        System.out.println("... failed: " + ioe);
                        ok = false;
                    }
                    if (ok) {
                        textFiles.add(name);
                        System.out.println("... done.");
                    }
                }
            }
            // Skips any bytes of the entry that were not read, such as entries that are neither
            // imported nor extracted, so the next getNextEntry starts at a clean boundary.
            in.closeEntry();
        }
        } finally {
            in.close();
        }

        // A count that cannot be read stays 0, which alone makes the import count as failed.
        int journalCnt = 0;
        try {
            journalCnt = caseImport.getJournalCount();
        } catch (CASEException e) {
            System.out.println("Failed to find journal count: " + e);
        }
        int holdingCnt = 0;
        try {
            holdingCnt = caseImport.getHoldingCount();
        } catch (CASEException e) {
            System.out.println("Failed to find holding count: " + e);
        }
        System.out.println("Imported " + journalCnt + " journals, "
                + holdingCnt + " holdings.");

        // Both tables must have rows; for example, 1200 journals with 0 holdings gives success
        // false.
        boolean success = journalCnt > 0 && holdingCnt > 0;
        if (! success) {
            System.out.println("Failed to import successfully!");
        }

        System.out.println("Finishing import...");
        // The import is closed out even when it failed, so its stage no longer blocks the next
        // run's unfinished-import check in main.
        caseImport.finish(success);

        if (! textFiles.isEmpty()) {
            System.out.println("\nExtracted:");
            int cnt = textFiles.size();
            for (int i = 0; i < cnt; i++) {
                System.out.println("    " + textFiles.get(i));
            }
        }
    }

    /**
     * Handles one XML entry as prepare, parse, then finish on the shared handler. If parse throws,
     * handler.finish is skipped and the exception ends importZipFile.
     */
    private void processEntry(InputStream in, String name)
            throws IOException, SAXException
    {
        UHFHandler handler = getHandler();
        handler.setSourceFile(name);
        handler.prepare();
        getParser().parse(new InputSource(in), handler);
        handler.finish();
    }

    private void extractFile(InputStream in, String name)
            throws IOException
    {
        // A relative name, so the file is created or overwritten in the process's working
        // directory.
        FileOutputStream out = new FileOutputStream(name);
        try {
            byte[] bytes = new byte[32768];
            int bytesRead;
            // read returns -1 at the end of the entry, and never 0 for this non-empty buffer, so
            // the loop stops only at the end or on an exception.
            while ((bytesRead = in.read(bytes, 0, bytes.length)) > 0) {
                out.write(bytes, 0, bytesRead);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Forwards reads to the zip stream but ignores close; the zip stream itself is closed once, in
     * importZipFile's finally block.
     */
    private static class UnclosableInputStream extends FilterInputStream {
        private UnclosableInputStream(InputStream in) {
            super(in);
        }

        public void close() throws IOException {}
    }

    public static void usage() {
        System.out.println("Usage: ImportUHFZip < file>");
    }

    /**
     * Every failure prints a message and exits the process, so callers never see an exception from
     * here.
     */
    public static Connection createConnection(String sDatabase) {
        LocalEOResource eos = null;
        try {
            eos = LocalEOResource.create();
        } catch (IOException e) {
            System.out.println("Could not load EOs: " + e);
            System.exit(1);
        }

        // The value is expected as host:user:password:port. An empty value splits to one part and
        // fails the length check below. A trailing empty port, as in "db:app:pw:", also fails
        // because split drops trailing empty strings.
        String sMySQLConnectionEO = (eos != null) ? eos.getString("mysql_connection",  "") : "localhost:root::3306";
        // Hide the password field (host:user:password:port) when logging.
        String sMaskedConnectionEO = (sMySQLConnectionEO != null)
                ? sMySQLConnectionEO.replaceFirst("^([^:]*:[^:]*:)[^:]*", "$1****") : null;
        System.out.println("Loaded mysql_connection EO: "
                           + sMaskedConnectionEO);

        String[] connectionParams = sMySQLConnectionEO.split(":");
        if (connectionParams.length < 4) {
            System.out.println("Invalid mysql_connection EO: "
                               + sMaskedConnectionEO);
            System.exit(1);
        }
        try {
            // Loading the class registers the driver with DriverManager before getConnection looks
            // up the URL.
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        } catch (Throwable t) {
            System.out.println("Failed to instantiate MySQL driver: " + t);
            System.exit(1);
        }

        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append("jdbc:mysql://");
        urlBuf.append(connectionParams[0]);		// mysqld host
        urlBuf.append(':');
        urlBuf.append(connectionParams[3]);	// mysql port 
        urlBuf.append('/');
        urlBuf.append(sDatabase);
        urlBuf.append("?user=");
        urlBuf.append(connectionParams[1]);		// mysql user
        urlBuf.append("&password=");
        urlBuf.append(connectionParams[2]);		// mysql pwd
        urlBuf.append("&useUnicode=true");
        urlBuf.append("&characterEncoding=utf8");
        // The journal and holding files go in with LOAD DATA LOCAL INFILE, which the driver allows
        // only when asked.
        urlBuf.append("&allowLoadLocalInfile=true");
        System.out.println("Connecting to MySQL database...");
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(urlBuf.toString());
        } catch (SQLException e) {
            System.out.println("Failed to connect to MySQL: " + e);
            System.exit(1);
        }
        return conn;
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            usage();
            System.exit(1);
        }

        String filename = args[0];

        CASEDatabase database = CASEDatabase.create(createConnection("caseserver"));

        // Must not attempt to import if most recent import has not
        // finished either by failing or succeeding.
        try {
            // A null filename is used here to get the latest import. An empty or missing stage
            // counts as unfinished, just like "started".
            CASEImport caseImport = database.findImportByFilename(null);
            if (caseImport != null) {
                String stage = caseImport.getStage();
                if (stage == null || stage.length() == 0
                    || stage.equals("started"))
                {
                    System.err.println("Most recent import ("
                            + caseImport.getFilename()
                            + ") has not finished!");
                    System.exit(1);
                }
            }
        } catch (CASEException e) {
            System.err.println("Error finding latest import: " + e);
            System.exit(1);
        }

        // "revert" is a keyword, not a file name, and only works when both old tables have rows. A
        // count that cannot be read stays 0 and blocks the revert.
        if (filename != null && filename.equals("revert")) {
            int oldJournalCnt = 0;
            try {
                oldJournalCnt = database.getRowCount("old_journal");
            } catch (CASEException e) {
                System.err.println("Failed to find old journal count: " + e);
            }
            int oldHoldingCnt = 0;
            try {
                oldHoldingCnt = database.getRowCount("old_holding");
            } catch (CASEException e) {
                System.err.println("Failed to find old holding count: " + e);
            }
            if (oldJournalCnt == 0 || oldHoldingCnt == 0) {
                System.err.println("Previous journal/holding tables are empty or do not exist.");
                System.err.println("Revert is not allowed.");
                System.exit(1);
            }
            try {
                database.revertImport();
            } catch (CASEException e) {
                System.err.println("Error during revert: " + e);
                System.exit(1);
            }
            System.exit(0);
        }

        // Must not import a filename which has already been imported.
        try {
            CASEImport caseImport = database.findImportByFilename(filename);
            if (caseImport != null) {
                String stage = caseImport.getStage();
                // Only the "finished" stage blocks a repeat; a file whose earlier import failed
                // may be imported again.
                if (stage != null && stage.equals("finished")) {
                    System.err.println("The " + caseImport.getFilename()
                            + " file has already been successfully imported!");
                    System.err.println("Cannot re-import.");
                    System.exit(1);
                }
            }
        } catch (CASEException e) {
            System.err.println("Error finding import for " + filename + ": " + e);
            System.exit(1);
        }

        // Timing covers only the archive import, not the checks above.
        long start = System.currentTimeMillis();
        try {
            File zipFile = new File(filename);
            UHFHandler handler = new UHFHandler(database);
            ImportUHFZip importer = new ImportUHFZip(handler);
            // createImport records the new import by file name; importZipFile then prepares it and
            // sets its final stage.
            importer.importZipFile(zipFile, database.createImport(filename));
        } catch (Throwable t) {
            System.err.println("Caught: " + t);
            t.printStackTrace();
            System.exit(1);
        }
        try {
            database.close();
        } catch (CASEException e) {
            // Don't care.
        }
        long total = (System.currentTimeMillis() - start);
        // For example, 125000 ms gives 125 secs, printed as 2 min., 5 sec.
        int secs = (int) (total / 1000);
        int mins = secs / 60;
        secs = secs - (60 * mins);
        System.out.println("\nProcessing took " + mins
            + " min., " + secs + " sec.");
        System.exit(0);
    }
}
