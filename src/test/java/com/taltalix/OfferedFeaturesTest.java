package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.disposition.FileDisposition;
import com.taltalix.print_templates.disposition.beans.ExportFormat;
import com.taltalix.print_templates.disposition.beans.FileProperties;
import com.taltalix.print_templates.disposition.beans.PageProperties;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PagePropertiesManager;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.queue.TemplateOutputQueue;
import com.taltalix.print_templates.queue.TemplateOutputQueueFactory;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.OutputTemplateFactory;
import com.taltalix.record.history.ui.RecordHistoryWorkflow;

/**
 * Features the unified client offers from the system's options, logged in against the stand-in:
 * File > Select Printer > Print Templates, with the output types of the program; the Settings
 * dialog's Print Templates tab, which lists an output type's templates, renames a family and
 * deletes a template, and refuses one it does not have, previews (and prints to a PDF file) a
 * template from its file on the server (one whose file the server lacks gives nothing) and imports
 * one (a file never uploaded is refused); the record
 * editor's Field History (the bean recordHistoryWorkflow), which stops at its purchase check, left
 * unset by the stand-in's system, so the editor offers no Field History.
 */
public class OfferedFeaturesTest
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
    public void fieldHistoryStopsAtItsPurchaseCheck() throws Exception
    {
        RecordHistoryWorkflow workflow = (RecordHistoryWorkflow) new RetrieveMillenniumWSBean()
            .findBeanByName("recordHistoryWorkflow");
        assertFalse(workflow.isAvailable());
    }

    @Test(timeout = 30000)
    public void printTemplatesAreOfferedWithTheProgramsOutputTypes() throws Exception
    {
        assertTrue(PrintTemplatesUtils.hasPrintTemplates());
        assertTrue(PrintTemplatesGuiUtils.currentProgramHasOutputType());
        List types = PrintTemplatesGuiUtils.getAllApplicableOutputTypes();
        assertEquals("Article Reach Paging Slip", types.get(0).toString());
    }

    @Test(timeout = 30000)
    public void printTemplatesAreListedRenamedAndDeleted() throws Exception
    {
        OutputType type = OutputType.ARTICLE_REACH_PAGING_SLIP;
        List templates = (List) MildataProtocols.lookupTemplates(type).get("templates");
        assertEquals(2, templates.size());
        assertEquals("compact|ar_paging_compact|eng|printer|letter|false|Compact paging slip", templates.get(1));

        Map renamed = MildataProtocols.renameTemplateFamilyName(type, "compact", "slim", "Slim paging slip", "eng",
            "printer", "letter", false);
        assertEquals(renamed.toString(), "ok", renamed.get("status"));
        templates = (List) MildataProtocols.lookupTemplates(type).get("templates");
        assertEquals("slim|ar_paging_compact|eng|printer|letter|false|Slim paging slip", templates.get(1));

        Map deleted = MildataProtocols.deletePhysicalTemplate(type, "slim", "eng", DispositionType.PRINTER, "letter", false);
        assertEquals(deleted.toString(), "ok", deleted.get("status"));
        assertEquals(1, ((List) MildataProtocols.lookupTemplates(type).get("templates")).size());
        assertEquals("error", MildataProtocols.deletePhysicalTemplate(type, "slim", "eng", DispositionType.PRINTER,
            "letter", false).get("status"));
    }

    @Test(timeout = 60000)
    public void aTemplatePreviewIsFilledFromTheTemplatesFileOnTheServer() throws Exception
    {
        DataSource empty = DataSourceFactory.getImplementation().getEmptyDataSource(null);
        QueuedPrintJob job = standard(OutputType.ARTICLE_REACH_PAGING_SLIP).print(empty);
        assertEquals(1, job.getPageCount());
        // printed to a file, as File > Select Printer's export formats print
        File pdf = File.createTempFile("pagingslip", ".pdf");
        pdf.deleteOnExit();
        assertTrue(standard(OutputType.ARTICLE_REACH_PAGING_SLIP).print(empty,
            new FileDisposition(new FileProperties(pdf, ExportFormat.PDF))));
        assertEquals("%PDF", new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));
        // a template whose file the server does not hold gives no print job
        assertNull(standard(OutputType.TRANSIT_SLIP).print(empty));
    }

    @Test(timeout = 60000)
    public void anImportedTemplateIsListedAndPrinted() throws Exception
    {
        // Import as the Print Templates tab does it: the report zipped with its manifest,
        // uploaded (importfile) and added as a template of the family
        File dir = java.nio.file.Files.createTempDirectory("tpl").toFile();
        File report = new File(dir, "slip.jrxml");
        java.nio.file.Files.copy(StandIn.class.getResourceAsStream(
            "/centralserver/files/printtemplates/article_reach_paging_slip/default/_standard_eng_ANY_ANY_true/paging_slip.jrxml"),
            report.toPath());
        OutputType type = OutputType.ARTICLE_REACH_PAGING_SLIP;
        File zip = OutputTemplateFactory.getImplementation().createPhysicalTemplateZipFile(type, new File[] { report },
                                                                                           report, "jsmith");
        Request upload = new Request("importfile");
        upload.put("import", "true");
        byte[] bytes = java.nio.file.Files.readAllBytes(zip.toPath());
        upload.putBin("data", bytes);
        upload.put("len", bytes.length);
        Response uploaded = ApplicationContext.Registry.lookup().sendRequest(upload);
        assertTrue(uploaded.statusOK());
        Map added = MildataProtocols.addPhysicalTemplate(uploaded.getString("file", null), type, "slip.jrxml", "branch",
            "Branch paging slip", "eng", DispositionType.ANY, "ANY", false, false);
        assertEquals(added.toString(), "ok", added.get("status"));

        OutputTemplate branch = OutputTemplateFactory.getImplementation().lookupTemplate(type, "branch", "eng",
            DispositionType.ANY, "ANY");
        assertEquals("Branch paging slip", branch.getDescription());
        assertEquals(1, branch.print(DataSourceFactory.getImplementation().getEmptyDataSource(null)).getPageCount());
        // a file that was never uploaded is refused
        assertEquals("error", MildataProtocols.addPhysicalTemplate("upload/none", type, "slip.jrxml", "other", "",
            "eng", DispositionType.ANY, "ANY", false, false).get("status"));
    }

    @Test(timeout = 60000)
    public void twoPrintJobsExportedAsOneImageShowBothPages() throws Exception
    {
        // two paging slips queued and printed to a PNG file: the image holds both pages, one under the other
        DataSource empty = DataSourceFactory.getImplementation().getEmptyDataSource(null);
        TemplateOutputQueue queue = TemplateOutputQueueFactory.getImplementation().createQueue();
        queue.add(standard(OutputType.ARTICLE_REACH_PAGING_SLIP).print(empty));
        queue.add(standard(OutputType.ARTICLE_REACH_PAGING_SLIP).print(empty));
        File png = File.createTempFile("pagingslips", ".png");
        png.deleteOnExit();
        assertTrue(queue.print(new FileDisposition(new FileProperties(png, ExportFormat.PNG))));
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(png);
        int height = image.getHeight() / 2;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < image.getWidth(); x++)
                assertEquals(x + "," + y, image.getRGB(x, y), image.getRGB(x, height + y));
    }

    @Test(timeout = 30000)
    public void aServerReplyThatAFileIsMissingIsReportedWithItsName() throws Exception
    {
        Map<String, Object> reply = new java.util.HashMap<String, Object>();
        reply.put("status", "error");
        reply.put("error_no", "-8");
        reply.put("message", "paging_slip.zip");
        assertFalse(OutputTemplate.processPrintTemplatesResponse(reply, "lookupTemplate()", "lookupTemplate()"));
        assertEquals("Could not find file paging_slip.zip", ErrorResponse.getMessage());
    }

    @Test(timeout = 30000)
    public void savedPrintSettingsKeepAJobNameWithAnAmpersandAndTheOtherEntries() throws Exception
    {
        // File > Select Printer keeps each output type's settings in OutputTypeProperties.xml in the temp folder
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", java.nio.file.Files.createTempDirectory("pageprops").toString());
        try
        {
            PageProperties slips = PagePropertiesManager.loadProperties(OutputType.ARTICLE_REACH_PAGING_SLIP);
            slips.setPrintJobName("Holds & paging");
            assertTrue(PagePropertiesManager.save(slips));
            PageProperties due = PagePropertiesManager.loadProperties(OutputType.DUE_SLIP);
            due.setPrintJobName("Due slips");
            assertTrue(PagePropertiesManager.save(due));
            assertEquals("Holds & paging",
                PagePropertiesManager.loadProperties(OutputType.ARTICLE_REACH_PAGING_SLIP).getPrintJobName());
            assertEquals("Due slips", PagePropertiesManager.loadProperties(OutputType.DUE_SLIP).getPrintJobName());
        }
        finally
        {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    @Test(timeout = 30000)
    public void aTemplateWithAnEmptyDescriptionIsListed() throws Exception
    {
        // the transit slip's system template, its description emptied: its line ends in an empty field
        OutputType type = OutputType.TRANSIT_SLIP;
        Map renamed = MildataProtocols.renameTemplateFamilyName(type, "_standard", "_standard", "", "eng", "ANY", "ANY", true);
        assertEquals(renamed.toString(), "ok", renamed.get("status"));
        try
        {
            assertEquals("", standard(type).getDescription());
        }
        finally
        {
            MildataProtocols.renameTemplateFamilyName(type, "_standard", "_standard", "System transit slip", "eng", "ANY",
                "ANY", true);
        }
    }

    /** The output type's system template (family _standard), as the Print Templates tab lists it. */
    private static OutputTemplate standard(OutputType type)
    {
        for (OutputTemplate t : OutputTemplateFactory.getImplementation().availableTemplates(type))
        {
            if (t.getTemplateFamilyName().equals("_standard"))
                return t;
        }
        return null;
    }
}
