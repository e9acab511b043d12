/*
 * Delivers an already rendered JasperPrint to a printer or a file, chosen by the Disposition's
 * type. print clears ErrorResponse and then dispatches. The printer and file paths wrap
 * JasperReports exporter calls and turn any exception into a stack trace, a log line, an
 * ErrorResponse entry and a false result. File export picks an exporter for each ExportFormat. For
 * PDF on a non-Mac JVM, it may point the exporter's class loader at the JVM font directory found
 * by lookupFontPath, which caches only a non-null result in fontPath. The email path throws
 * UnsupportedOperationException.
 */
package com.taltalix.print_templates.jasper;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.disposition.Disposition;
import com.taltalix.print_templates.disposition.EmailDisposition;
import com.taltalix.print_templates.disposition.FileDisposition;
import com.taltalix.print_templates.disposition.PrinterDisposition;
import com.taltalix.print_templates.disposition.beans.ExportFormat;
import com.taltalix.print_templates.disposition.beans.FileProperties;
import com.taltalix.print_templates.disposition.beans.PageProperties;
import com.taltalix.print_templates.queue.QueuedPrintJob;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

class JasperQueuedPrintJob extends QueuedPrintJob<JasperPrint> implements Serializable {

    /**
     * Cached font directory; stays null until a lookup succeeds, so a failed lookup is tried again
     * on the next call.
     */
    private File fontPath = null;

    JasperQueuedPrintJob(JasperPrint jasperPrint) {
        super(jasperPrint);
    }




    public int getPageCount() {
        JasperPrint jasperPrint = getRenderedPrintJob();
        return jasperPrint.getPages().size();
    }



    private void printGeneratedReport(JasperPrint jasperPrint, PageProperties pageProperties) throws JRException {
        // Only attributes that the page properties actually supply are added; a null one is left
        // out, so the print service's own default applies.
        PrintRequestAttributeSet attribs = new HashPrintRequestAttributeSet();
        Chromaticity chromaticity = pageProperties.getChromaticity();
        Copies copies = pageProperties.getCopies();
        PageRanges pageRanges = pageProperties.getPageRanges();
        SheetCollate sheetCollate = pageProperties.getSheetCollate();
        Sides sides = pageProperties.getSides();
        if (chromaticity != null) {
            attribs.add(chromaticity);
        }
        if (copies != null) {
            attribs.add(copies);
        }
        if (pageRanges != null) {
            attribs.add(pageRanges);
        }
        if (sheetCollate != null) {
            attribs.add(sheetCollate);
        }
        if (sides != null) {
            attribs.add(sides);
        }

        JRPrintServiceExporter exporter = new JRPrintServiceExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, attribs);
        // Both dialogs are turned off so the export goes straight to the printer without prompting
        // a user.
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
        // A null printer throws NullPointerException here; printToPrinter catches it as a
        // Throwable and reports an internal error.
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, pageProperties.getPrinter().getPrintService());
        
        exporter.exportReport();
    }



    private File getJava5or6FontPathAsFile() throws Exception {
        // Reaches the JVM-internal sun.font.FontManager by reflection and calls its static
        // getFontPath(true); if the class or method is missing, an exception goes up to
        // lookupFontPath.
        Class fontManagerClass = Class.forName("sun.font.FontManager");
        Method method = fontManagerClass.getMethod("getFontPath", new Class[] {boolean.class});
        Object result = null;
        result = method.invoke(null, new Object[] {Boolean.TRUE});
        return (result!=null ? new File(result.toString()) : null);
    }

    /**
     * Lookup the font path used by this JVM.
     *
     * @return the font path as a File
     */
    public File lookupFontPath() {

        if (fontPath!=null) {
            return fontPath;  // already found?
        }
        String javaVersion = System.getProperty("java.version");

        File f = null;
        try {
                // Only version strings starting with "1.5" or "1.6" are tried; on any other JVM f
                // stays null, null is returned, and PDF export keeps the default class loader.
                if (javaVersion.startsWith("1.5")
                     || javaVersion.startsWith("1.6")){
                f = getJava5or6FontPathAsFile();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A reflection failure prints its trace and returns null without caching, so the next
            // call tries again.
            return null;
        }

        if (f != null) {
            fontPath = f;
            return fontPath;
        }

        return null;
    }



    private void exportGeneratedReport(JasperPrint jasperPrint, FileProperties fileProperties) throws JRException {
        File file = fileProperties.getFile();
        ExportFormat format = fileProperties.getExportFormat();

        if (format == ExportFormat.PDF) {
            JRPdfExporter exporter = new JRPdfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, file.getAbsolutePath());

            String mrjVersion = System.getProperty("mrj.version");
            // An absent or empty mrj.version is taken as a non-Mac JVM, and only then is a font
            // class loader set up.
            if (mrjVersion == null || mrjVersion.length()==0) {  // if mac, don't do following...
                // Set font from current working app if available
                File fontDir = lookupFontPath();
                if (fontDir != null) {
                        URL url = null;
                        try {
                            url = fontDir.toURL();
                        }
                        catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        if (url != null) {
                            // The class loader is rooted at the font directory URL so the PDF
                            // exporter can load font files from it as resources; if the URL could
                            // not be built, the default loader stays.
                            exporter.setParameter(JRExporterParameter.CLASS_LOADER, new URLClassLoader(new URL[] {url}));
                        }
                }
            }

            exporter.exportReport();
        }
        else if (format == ExportFormat.HTML) {
            // HTML goes through JasperExportManager with a path string, while CSV, XLS and RTF
            // below get the File object.
            JasperExportManager.exportReportToHtmlFile(jasperPrint, file.getAbsolutePath());
        }
        else if (format == ExportFormat.CSV) {
            JRExporter exporter = new JRCsvExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
        }
        else if (format == ExportFormat.XLS) {
            JRExporter exporter = new JRXlsExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
        }
        else if (format == ExportFormat.RTF) {
            JRExporter exporter = new JRRtfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            exporter.exportReport();
        }
        else {
            // Any unmatched format, including null, ends here; printToFile catches this as a
            // Throwable and reports an internal error.
            throw new IllegalArgumentException("Unknown format: " + format);
        }
    }



    private boolean printToPrinter(PrinterDisposition disposition) {
        JasperPrint jasperPrint = getRenderedPrintJob();
        PageProperties pageProperties = disposition.getDestination();

        try {
            printGeneratedReport(jasperPrint, pageProperties);
            return true;  // success!
        }
        catch (JRException e) {
            e.printStackTrace();
            // Builds text such as "net.sf.jasperreports.engine.JRException thrown: msg", or just
            // "... thrown" when the exception has no message.
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage()!=null ? (": " + e.getMessage()) : "");
            // A JRException is reported as a document exporting error; any other Throwable, below,
            // is reported as an internal error.
            ErrorResponse.createDocumentExportingError(mesg);
            PrintTemplatesUtils.errorLog("In JasperQueuedPrintJob.print(PrintJobProperties, OutputManager), " + mesg);
            return false;
        }
        catch (Throwable e) {
            e.printStackTrace();
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage()!=null ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperQueuedPrintJob.print(PrintJobProperties, OutputManager), " + mesg);
            return false;
        }
    }




    private boolean printToEmail(EmailDisposition disposition) {
        // Nothing catches this inside the class, so an EMAIL disposition makes print throw instead
        // of returning false.
        throw new UnsupportedOperationException("printToEmail not implemented yet");
    }


    private boolean printToFile(FileDisposition disposition) {
        JasperPrint jasperPrint = getRenderedPrintJob();
        FileProperties fileProperties = disposition.getDestination();
        
        try {
            exportGeneratedReport(jasperPrint, fileProperties);
            return true;  // success!
        }
        catch (JRException e) {
            e.printStackTrace();
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage()!=null ? (": " + e.getMessage()) : "");
            ErrorResponse.createDocumentExportingError(mesg);
            PrintTemplatesUtils.errorLog("In JasperQueuedPrintJob.print(PrintJobProperties, OutputManager), " + mesg);
            return false;
	}
        catch (Throwable e) {
            e.printStackTrace();
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage()!=null ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperQueuedPrintJob.print(PrintJobProperties, OutputManager), " + mesg);
            return false;
	}
    }


    public boolean print(Disposition disposition) {
        // Cleared first so that errors recorded afterwards come only from this call.
        ErrorResponse.reset();

        DispositionType dispositionType = disposition.getDispositionType();

        if (dispositionType == DispositionType.PRINTER){
            // Each cast assumes the type matches the Disposition subclass; a mismatch throws
            // ClassCastException out of print, since only the helpers catch exceptions.
            return printToPrinter((PrinterDisposition)disposition);
        }
        else if (dispositionType == DispositionType.EMAIL) {
            return printToEmail((EmailDisposition)disposition);
        }
        else if (dispositionType == DispositionType.FILE) {
            return printToFile((FileDisposition)disposition);
        }
        else {
            // Any other type, including a null one, is reported as an internal error without
            // trying to output anything.
            ErrorResponse.createInternalError("Received a Disposition with a disposition type of \"" + dispositionType + "\"");
            return false;
        }
    }
}
