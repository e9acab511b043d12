/*
 * Sends a queue of already-rendered print jobs either to a print service or to a file in one of
 * several export formats. The choice depends on the Disposition passed to print. The public print
 * method clears any earlier ErrorResponse state and then dispatches on the disposition type to
 * printToPrinter or printToFile. Both methods collect each job's rendered output into a
 * DiskBasedList, which JasperReports exporters read as their print list. Failures are reported by
 * recording an ErrorResponse, writing an error log entry and returning false, not by throwing. JPG
 * and PNG are handled apart from the other formats: every page of every job is painted, one below
 * the next, into a single in-memory image, which ImageIO then writes to the file.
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
import com.taltalix.print_templates.printer.PostScriptPrinter;
import com.taltalix.print_templates.queue.DiskBasedList;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.queue.TemplateOutputQueue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;

public class JasperTemplateOutputQueue extends TemplateOutputQueue {

    /**
     * Both constructors are package-private, so code outside this package gets instances through
     * JasperTemplateOutputQueueFactory.
     */
    JasperTemplateOutputQueue() {
        super();
    }

    JasperTemplateOutputQueue(List<QueuedPrintJob> queue) {
        super(queue);
    }

    /**
     * Sends every queued job to the PageProperties printer's print service in one
     * JRPrintServiceExporter call. Returns true only if exportReport completes without an
     * exception; characterEncoding is not read on this path.
     */
    private boolean printToPrinter(PrinterDisposition pp, String characterEncoding) {
        PageProperties pageProps = pp.getDestination();

        List<QueuedPrintJob> queue = this.getQueue();
        // A null or empty queue is recorded as an internal error and returns false before any list
        // or attribute set is built.
        if (queue == null || queue.isEmpty()) {
            String mesg = "Nothing to print";
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperTemplateOutputQueue.print(ExportFormat, File), " + mesg);
            return false;
        }

        // The -1 values mark the page area as not yet known; areaDefined records whether real
        // values from a JasperPrint have replaced them.
        boolean areaDefined = false;
        int width = -1;
        int height = -1;
        int left = -1;
        int top = -1;

        List jasperPrintList = new DiskBasedList();
        for (QueuedPrintJob pj : queue) {
            // Only the first JasperQueuedPrintJob that has a non-null JasperPrint sets the
            // printable area. Every later job, and any job that is not a JasperQueuedPrintJob, is
            // still added to the list but does not change the area.
            if (pj instanceof JasperQueuedPrintJob && areaDefined == false) {
                JasperPrint jasperPrint = ((JasperQueuedPrintJob)pj).getRenderedPrintJob();
                if (jasperPrint != null) {
                    width = jasperPrint.getPageWidth();
                    height = jasperPrint.getPageHeight();
                    left = jasperPrint.getLeftMargin();
                    top = jasperPrint.getTopMargin();
                    areaDefined = true;
                }
            }
            jasperPrintList.add(pj.getRenderedPrintJob());
        }

        //Setup the print request attributes and export the jasperprint
        PrintRequestAttributeSet attribs = new HashPrintRequestAttributeSet();
        Chromaticity chromaticity = pageProps.getChromaticity();
        Copies copies = pageProps.getCopies();
        PageRanges pageRanges = pageProps.getPageRanges();
        SheetCollate sheetCollate = pageProps.getSheetCollate();
        Sides sides = pageProps.getSides();

        // Only attributes that the PageProperties actually supplies (non-null) go into the
        // request; unset ones are simply left out of it.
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
        // A printable area is added only for a PostScriptPrinter; other printers get only the
        // attributes above.
        if (pageProps.getPrinter() instanceof PostScriptPrinter) {
            //If were were able to figure out the margins for the jasper print object,
            //we use them in printing the postscript, otherwise we go with 1/100th of an inch on each margin.
            MediaPrintableArea ma = null;
            if (areaDefined) {
                // The area uses the first Jasper job's page size and margins, converted from points
                // to inches.
                ma = new MediaPrintableArea(left / 72f, top / 72f, width / 72f, height / 72f, MediaPrintableArea.INCH);
            } else {
                ma = new MediaPrintableArea((float)0.01, (float)0.01,(float)8.0, (float)11.0, MediaPrintableArea.INCH);
            }

            attribs.add(ma);
        }

        // Both dialog flags are false, so the export runs without any user interaction on the
        // print service taken from the printer.
        JRPrintServiceExporter exporter = new JRPrintServiceExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, attribs);
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, false);
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, false);
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, pageProps.getPrinter().getPrintService());
        try {
            exporter.exportReport();
            // The list is cleared here on success and again after the catch block on failure, so
            // neither outcome keeps the collected jobs.
            jasperPrintList.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String mesg = e.getClass().getName() + " thrown" +  ((e.getMessage() != null)?": " + e.getMessage():"");
            ErrorResponse.createDocumentExportingError(mesg);
            PrintTemplatesUtils.errorLog("In JasperTemplateOutputQueue.print(PrintJobProperties), " + mesg);
        }

        jasperPrintList.clear();
        return false;
    }


    private boolean printToEmail(EmailDisposition ej) {
        throw new UnsupportedOperationException("printToEmail not implemented yet");
    }

    private void copyFile(File sourceFile, File destFile) throws IOException {


        if(!sourceFile.exists()) {
            System.out.println("Source '" + sourceFile + "' does not exist!");
            return;
        }
        if(!destFile.exists()) {
            destFile.createNewFile();
        }
        FileInputStream fIn = null;
        FileOutputStream fOut = null;
        FileChannel source = null;
        FileChannel destination = null;
        try {
            fIn = new FileInputStream(sourceFile);
            source = fIn.getChannel();
            fOut = new FileOutputStream(destFile);
            destination = fOut.getChannel();
            long transfered = 0;
            long bytes = source.size();
            while(transfered < bytes) {
                transfered += destination.transferFrom(source, 0, source.size());
                destination.position(transfered);
            }
        } finally {
            if(source != null) {
                source.close();
            } else if(fIn != null) {
                fIn.close();
            }

            if(destination != null) {
                destination.close();
            } else if(fOut != null) {
                fOut.close();
            }
        }
    }

    /**
     * Writes every queued job to the FileProperties file in its ExportFormat. PDF, HTML, CSV, XLS,
     * RTF and TEXT each use one exporter over the whole list. JPG and PNG paint page by page into
     * a single image.
     */
    private boolean printToFile(FileDisposition fp, String characterEncoding) {

        FileProperties fileProps = fp.getDestination();
        ExportFormat exportFormat = fileProps.getExportFormat();
        File file = fileProps.getFile();

        List<QueuedPrintJob> queue = this.getQueue();
        if (queue == null || queue.isEmpty()) {
            String mesg = "Nothing to print";
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperTemplateOutputQueue.print(ExportFormat, File), " + mesg);
            return false;
        }

        // These sizes are only filled in for JPG and PNG, where they fix the dimensions of the
        // combined image.
        int pageHeight    = 0;
        int jobHeight     = 0;
        int pageWidth     = 0;
        int pageCount     = 0;

        List jasperPrintList = new DiskBasedList();
        Object renderedPrintJob = null;

        for (QueuedPrintJob pj : queue) {

            renderedPrintJob = pj.getRenderedPrintJob();
            jasperPrintList.add(renderedPrintJob);
            // pageCount is overwritten on each pass; the image loop below reads each job's own
            // page count instead.
            pageCount     = pj.getPageCount();

            // The image formats require every job's rendered output to be a JasperPrint, because
            // it is cast here. Example: a job of 3 pages at 842 points plus a job of 1 page at 792
            // adds 3*842 + 792 = 3318 to jobHeight.
            if(exportFormat == ExportFormat.JPG || exportFormat == ExportFormat.PNG) {

                JasperPrint jp = (JasperPrint)renderedPrintJob;
                jobHeight += (pj.getPageCount() * jp.getPageHeight());
                // pageHeight keeps the last job's value, but page width is the widest of all jobs.
                // Each page below is drawn at its own job's height.
                pageHeight = jp.getPageHeight();

                if (jp.getPageWidth() > pageWidth) {
                    pageWidth = jp.getPageWidth();
                }
            }
        }

        BufferedImage img = null;
        Graphics2D gfx = null;

        if(exportFormat == ExportFormat.JPG || exportFormat == ExportFormat.PNG) {
            // The image is as wide as the widest job and as tall as the sum of all page heights,
            // so every page fits in it one below the next.
            img = new BufferedImage(pageWidth, jobHeight, BufferedImage.TYPE_INT_RGB);
            gfx = (Graphics2D)img.getGraphics();
        }

        // A null encoding becomes UTF-8 before any exporter is configured, so every branch below
        // sets CHARACTER_ENCODING.
        if (characterEncoding == null) {
            characterEncoding = "UTF-8";
        }

        JRExporter exporter = null;
        // Each branch gives its exporter the full print list and the output file. Only HTML and
        // TEXT add options of their own.
        if (exportFormat == ExportFormat.PDF) {
            exporter = new JRPdfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            if (characterEncoding != null) {
                exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
            }
        } else if (exportFormat == ExportFormat.HTML) {
            exporter = new JRHtmlExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            // The HTML output does not use spacer images for alignment and writes no image files
            // to a separate directory.
            exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, false);
            exporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, false);

            if (characterEncoding != null) {
                exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
            }
        } else if (exportFormat == ExportFormat.CSV) {
            exporter = new JRCsvExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            if (characterEncoding != null) {
                exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
            }
        } else if (exportFormat == ExportFormat.XLS) {
            exporter = new JRXlsExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            if (characterEncoding != null) {
                exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
            }
        } else if (exportFormat == ExportFormat.RTF) {
            exporter = new JRRtfExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            if (characterEncoding != null) {
                exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
            }
        } else if (exportFormat == ExportFormat.TEXT) {
            exporter = new JRTextExporter();
            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
            // The text exporter lays pages out on a character grid with cells 6 points wide and 18
            // points tall. Example: a 612 by 792 point page becomes 102 columns by 44 rows.
            exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH,  new Float("6"));
            exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, new Float("18"));

            if (characterEncoding != null) {
                exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
            }
        } else if (exportFormat == ExportFormat.JPG || exportFormat == ExportFormat.PNG) { /* PNG and JPG */
            try {
                exporter = new JRGraphics2DExporter();
                exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrintList);
                if (characterEncoding != null) {
                    exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
                }
            } catch (JRException e) {
                ErrorResponse.createInternalError(e.getMessage());
                PrintTemplatesUtils.errorLog("Error creating JPG/PNG", e);
            }
        } else {
            String mesg = "Unknown format: " + exportFormat;
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperTemplateOutputQueue.print(ExportFormat, File), " + mesg);
            return false;
        }

        try {
            if(exportFormat == ExportFormat.JPG || exportFormat == ExportFormat.PNG) {
                JRGraphics2DExporter gfx_exporter = (JRGraphics2DExporter)exporter;
                Graphics2D tmpGfx = null;

                int yOffset = 0;
                // Each job gets its own exporter set to its single JasperPrint, and PAGE_INDEX
                // selects one page per export. Example: a job with 2 pages of 842 points draws at
                // y 0 and y 842, and the next job's first page starts at y 1684.
                for (QueuedPrintJob pj : queue) {
                    JasperPrint jp = (JasperPrint)pj.getRenderedPrintJob();
                    gfx_exporter = new JRGraphics2DExporter();
                    gfx_exporter.setParameter(JRExporterParameter.JASPER_PRINT, jp);
                    gfx_exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, characterEncoding);
                    for (int i = 0; i < pj.getPageCount(); i++) {

                        gfx_exporter.setParameter(JRExporterParameter.PAGE_INDEX, i);
                        // Each page draws into its own clipped view of the shared image, offset by
                        // the heights of all pages drawn before it.
                        tmpGfx = (Graphics2D)gfx.create(0, yOffset, pageWidth, jp.getPageHeight());
                        gfx_exporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, tmpGfx);

                        gfx_exporter.exportReport();
                        yOffset += jp.getPageHeight();
                    }
                }

            } else {
                //PDF, HTML, CSV, TEXT, XLS or RTF
                exporter.exportReport();
            }


            // The image is written only after every page has been painted. The ImageIO format name
            // follows the requested format.
            if(img != null && gfx != null) {
                if (exportFormat == ExportFormat.JPG) {
                    ImageIO.write(img, "JPG", file);
                } else if (exportFormat == ExportFormat.PNG){
                    ImageIO.write(img, "PNG", file);
                }
            }

            jasperPrintList.clear();
            return true;

        } catch (JRException e) {
            e.printStackTrace();
            String mesg = e.getClass().getName() + " thrown" +  ((e.getMessage() != null)?": " + e.getMessage():"");
            ErrorResponse.createDocumentExportingError(mesg);
            PrintTemplatesUtils.errorLog("In JasperTemplateOutputQueue.print(ExportFormat, File), " + mesg);
            jasperPrintList.clear();
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            String mesg = e.getClass().getName() + " thrown" +  ((e.getMessage() != null)?": " + e.getMessage():"");
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperTemplateOutputQueue.print(ExportFormat, File), " + mesg);
            jasperPrintList.clear();
            return false;
        } finally {
            // The finally block releases the image's main graphics context whether the export
            // succeeded or failed.
            if(gfx != null) {
                gfx.dispose();
            }
        }
    }

    /**
     * Resetting ErrorResponse first means the recorded error state reflects only this call. A null
     * characterEncoding leads to UTF-8 on the file path.
     */
    public boolean print(Disposition disposition, String characterEncoding) {

        ErrorResponse.reset();

        DispositionType dispositionType = disposition.getDispositionType();

        if (dispositionType == DispositionType.PRINTER) {
            return printToPrinter((PrinterDisposition)disposition, characterEncoding);
        } else if (dispositionType == DispositionType.EMAIL) {
            return printToEmail((EmailDisposition)disposition);
        } else if (dispositionType == DispositionType.FILE) {
            return printToFile((FileDisposition)disposition, characterEncoding);
        } else {
            // An unrecognised disposition type is recorded as an internal error and returns false,
            // with no error log entry.
            ErrorResponse.createInternalError("Received a Disposition with a disposition type of \"" + dispositionType + "\"");
            return false;
        }
    }

    /**
     * Delegates with a null encoding, so file output falls back to UTF-8.
     */
    @Override
    public boolean print(Disposition disposition) {
        return print(disposition, null);
    }
}
