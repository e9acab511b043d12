/*
 * Builds Jasper-backed output templates and packs report files into a temporary zip for a physical
 * template. createPhysicalTemplateZipFile takes one Calendar instant and uses it for both the
 * manifest timestamp and the temp file name. The manifest is written as the first entry, followed
 * by each regular, non-hidden file except compiled .jasper files. An I/O failure gives null
 * instead of an exception. The constructor is private, so the lazily created singleton from
 * getInstance is the only way to get a factory.
 */
package com.taltalix.print_templates.jasper;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.OutputTemplateFactory;
import com.taltalix.util.MilDenseTimestamp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JasperOutputTemplateFactory extends OutputTemplateFactory {

    /**
     * Holds the single factory; stays null until the first getInstance call creates it.
     */
    private static OutputTemplateFactory instance = null;

    private JasperOutputTemplateFactory() {
        super();
    }

    protected OutputTemplate createTemplate(OutputType outputType, String templateFamilyName, String physicalTemplateName, String description, String language, DispositionType dispositionType, String paperSize, boolean isAttributeDefault) {
        return new JasperOutputTemplate(outputType, templateFamilyName, physicalTemplateName, description, language, dispositionType, paperSize, isAttributeDefault, false);
    }

    public boolean isReportFile(File file) {
        // The match is case-sensitive and runs on the whole absolute path, so "report.JRXML" is
        // not treated as a report file.
        return file.getAbsolutePath().endsWith(".jrxml");
    }

    // Escapes XML markup characters so free text cannot break the manifest
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & must be replaced first; otherwise the & in each &lt; or &gt; would become &amp;lt;. A
        // null author or name comes back as null, and string concatenation then writes the text
        // "null" into the element.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private byte[] createManifestXMLData(OutputType outputType, File superReport, String author, Calendar currentTime) {
        // The timestamp comes from the same Calendar that createZipFile uses for the temp file
        // name, so both refer to one instant.
        String ts = new MilDenseTimestamp(currentTime).toXMLFormat();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // No charset is given, so the manifest bytes use the platform default encoding.
        PrintStream ps = new PrintStream(baos);
        ps.println("<?xml version=\"1.0\"?>");
        ps.println("<manifest>");
        ps.println("  <outputType>" + outputType.getIdentifier() + "</outputType>");
        ps.println("  <author>" + escapeXml(author) + "</author>");
        ps.println("  <superReport>" + escapeXml(superReport.getName()) + "</superReport>");
        ps.println("  <timestamp>" + ts + "</timestamp>");
        ps.println("</manifest>");
        // Flushing makes sure all printed text has reached baos before its bytes are taken.
        ps.flush();

        return baos.toByteArray();
    }


    private File createZipFile(File[] files, byte[] manifest, Calendar currentTime) throws IOException {
        // One 64 KiB buffer is reused to copy every file.
        byte[] buf = new byte[64*1024];

        // Seconds since the epoch, e.g. 1700000000123 ms gives prefix "temp1700000000";
        // createTempFile adds its own unique part, so two calls in the same second still get
        // separate files.
        long ts = currentTime.getTimeInMillis()/1000;
        File zipFile = File.createTempFile("temp" + ts, ".zip");
        // The zip is removed when the JVM exits, so a caller that needs it longer must copy it.
        zipFile.deleteOnExit();

        ZipEntry entry = new ZipEntry("manifest.xml");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
        // manifest.xml is always the first entry, ahead of every report file.
        out.putNextEntry(entry);
        out.write(manifest);
        out.closeEntry();

        for (int i=0; i<files.length; i++) {
            // Directories are skipped, not walked, so files inside subfolders never reach the zip.
            if (files[i].isDirectory() || files[i].isHidden()) {
                continue;
            }
            String name = files[i].getName();
            // Compiled .jasper files are left out whatever their case or trailing spaces. Entries
            // use bare file names, so two files with the same name from different folders make
            // ZipOutputStream throw a duplicate-entry ZipException, which ends as null.
            if (name.trim().toLowerCase().endsWith(".jasper")) {
                continue;
            }

            entry = new ZipEntry(name);
            out.putNextEntry(entry);

            InputStream in = new FileInputStream(files[i]);
            try {
            int n;
            while (true) {
                n = in.read(buf);
                if (n < 0) { break; }
                out.write(buf, 0, n);
            }
            // closeEntry stays inside the try, so a failed read skips it, but the input stream is
            // still closed.
            out.closeEntry();
            } finally {
                in.close();
            }
        }
        } finally {
        
            // Closing writes the zip's central directory; without it the archive cannot be read.
            out.close();
        }
        return zipFile;
    }


    public File createPhysicalTemplateZipFile(OutputType outputType, File[] files, File masterReport, String author) {
        Calendar currentTime = Calendar.getInstance();

        byte[] manifest;
        try {
            manifest = createManifestXMLData(outputType, masterReport, author, currentTime);
            return createZipFile(files, manifest, currentTime);
        }
        catch (IOException e) {
            // Any IOException discards the work and returns null; a partly written temp file stays
            // until JVM exit.
            return null;
        }
    }


    //////////////////////////////////////////////////////////////////////////
    // Singleton methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * There can be only one.
     * @return the OutputTemplateFactory singleton
     */
    public static OutputTemplateFactory getInstance() {
        if (instance == null) {
            instance = new JasperOutputTemplateFactory();
        }
        return instance;
    }

}
