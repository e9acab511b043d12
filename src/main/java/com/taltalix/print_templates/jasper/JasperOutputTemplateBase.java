/*
 * Loads a packaged Jasper template and fills it with data from a DataSource. getJasperPrint
 * resolves the template's URL, opens a class loader over it, and reads the zip's manifest.xml to
 * find the master report name. It then loads the compiled ".jasper" resource through that loader,
 * clears per-element PDF font names, and fills the report with one of three sources. Lookup
 * failures are logged, reported through ErrorResponse and returned as null, while fill errors
 * propagate as JRException. The class loader is closed once filling ends.
 */
package com.taltalix.print_templates.jasper;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.cache.JasperCacheManager;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.template.OutputTemplate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRChild;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseStaticText;
import net.sf.jasperreports.engine.base.JRBaseTextElement;
import net.sf.jasperreports.engine.base.JRBaseTextField;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRResourcesUtil;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract base class for Jasper-based output templates.
 */
abstract class JasperOutputTemplateBase extends OutputTemplate {
    
    JasperOutputTemplateBase(OutputType outputType, String templateFamilyName, String physicalTemplateName, 
                             String description, String language, DispositionType dispositionType, String paperSize,
                             boolean defaultAttributeTemplate, boolean softDeleted) {
        super(outputType, templateFamilyName, physicalTemplateName, description, language, dispositionType, paperSize, defaultAttributeTemplate, softDeleted);
    }
    
    /**
     * Prints the stack trace of a caught exception, as JasperOutputTemplate does.
     */
    private static void logStackTrace(Throwable t) {
        t.printStackTrace();
    }

    /**
     * Resolves where the template archive lives, returning null when no file or URL is available;
     * getJasperPrint then skips loading and returns null.
     */
    static URL getTemplateFileURL(OutputTemplate outputTemplate) {
        URL templateFileURL = null;
        // Client side: the archive comes from the local cache directory that JasperCacheManager
        // derives for this template.
        if (PrintTemplatesUtils.isSierraClient()) {
            String serverDir = JasperCacheManager.getServerCacheFileDir(outputTemplate);
            JasperCacheManager manager = new JasperCacheManager(serverDir);
            File templateFile = manager.getCachedTemplateFile(outputTemplate);
            // A missing cached file leaves the URL null. A conversion failure is only logged, so
            // it also yields null.
            if (templateFile != null) {
                try {
                    templateFileURL = templateFile.toURI().toURL();
                } catch (MalformedURLException e) {
                    logStackTrace(e);
                }
            }
        } else {
            // Otherwise the compiled template's URL is used as is, and may itself be null.
            templateFileURL = outputTemplate.getCompiledTemplate();
        }
        return templateFileURL;
   }
    
    /**
     * Returns null when the manifest names no master report or when any exception occurs. It never
     * throws, so callers must handle a null report.
     */
    private static JasperReport loadJasperReportResource(URL templateFileURL, URLClassLoader classLoader) {
        JasperReport jasperReport = null;
        try
        {
            String jrxmlName = getMasterReportName(templateFileURL);
            if (jrxmlName != null) {
                // The manifest names the source file, but the compiled file is what gets loaded:
                // "main.jrxml" becomes "main.jasper". Every ".jrxml" in the name is replaced, not
                // just a trailing one.
                String  masterReportName = jrxmlName.replaceAll("\\.jrxml", ".jasper");
                // The compiled report is looked up as a resource of the loader built over the
                // template archive, so it is found inside that archive.
                URL url = JRResourcesUtil.findClassLoaderResource(masterReportName, classLoader, JRLoader.class);
                jasperReport = (JasperReport) JRLoader.loadObject(url);
            }
        } catch (JRException e) {
            logStackTrace(e);
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage() != null ? ": " + e.getMessage() : "");
            ErrorResponse.createDocumentRenderingError(mesg);
            PrintTemplatesUtils.errorLog("In JasperOutputTemplate.print(DataSource), " + mesg);
        } catch (Exception e) {
            logStackTrace(e);
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage() != null ? ": " + e.getMessage() : "");
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperOutputTemplate.print(DataSource), " + mesg);
        }
        return jasperReport;
    }
    
    /**
     * Returns null without filling when no report was loaded. Otherwise it pairs the filled print
     * with the count of font settings cleared.
     */
    private static AbstractMap.SimpleImmutableEntry<JasperPrint, Integer> fillReport(JasperReport jasperReport, 
                                                                         URLClassLoader classLoader,
                                                                         DataSource dataSource) throws JRException {
        AbstractMap.SimpleImmutableEntry<JasperPrint, Integer> result = null;
        if (jasperReport != null) {
            // Font names are cleared on the report object before filling, so the fill never sees
            // them.
            int fontErrorsCount = fixJasperReport(jasperReport);
            
            Map<String , Object> parametersMap = dataSource.getParameters();
            // A null parameter map is replaced with an empty one. Otherwise the class loader entry
            // is put into the very map that getParameters returned, with no copy made here.
            if (parametersMap == null) parametersMap = new HashMap<String , Object>();
            // Passing the template's class loader lets the fill resolve the archive's other
            // resources by name.
            parametersMap.put("REPORT_CLASS_LOADER", classLoader);
            
            JasperPrint print;
            // A connection takes precedence over data. When both are absent the report is filled
            // with parameters only.
            if (dataSource.getConnection() != null) { // --- fill report from the connection
                print = JasperFillManager.fillReport(jasperReport, parametersMap, dataSource.getConnection());
            } else if (dataSource.getData() == null) { // --- fill report without data
                print = JasperFillManager. fillReport(jasperReport, parametersMap);
            } else { // --- fill report from the data pointed to by this JRDataSource
                // The data object must be a JRDataSource, or this cast throws ClassCastException.
                print = JasperFillManager.fillReport(jasperReport, parametersMap, (JRDataSource)dataSource.getData());
            }
            result = new AbstractMap.SimpleImmutableEntry<JasperPrint, Integer>(print, fontErrorsCount);
        }
        return result;
    }
    
    /**
     * Loads the compiled master report of the given template and fills it with the provided data.
     * @param outputTemplate the template whose master report is filled
     * @param dataSource the data to be merged with the template
     * @return the filled report paired with the number of PDF font settings removed,
     *         or null if the template file or its master report could not be found
     * @throws JRException  when filling the report
     */
    static AbstractMap.SimpleImmutableEntry<JasperPrint, Integer> getJasperPrint(OutputTemplate outputTemplate, DataSource dataSource) throws JRException {
        AbstractMap.SimpleImmutableEntry<JasperPrint, Integer> result = null;
        URL templateFileURL = getTemplateFileURL(outputTemplate);
        if (templateFileURL != null) {
            // One loader per call, rooted at the template archive, shared by the resource lookup
            // and the fill.
            URLClassLoader classLoader = new URLClassLoader(new URL[] { templateFileURL });
            try {
                JasperReport jasperReport = loadJasperReportResource(templateFileURL, classLoader);
                result = fillReport(jasperReport, classLoader, dataSource);
            } finally {
                try {
                    classLoader.close();
                } catch (IOException e) {
                    logStackTrace(e);
                }
            }
        }
        return result;
    }

    
    /**
     * SAX handler that records the text following a superReport start tag. Each startElement call
     * resets the flag, so only text directly after that tag is taken.
     */
    private static class XMLManifestHandler extends DefaultHandler {
        
        private String  sSuperReport = null;
        private boolean bSuperReportElement = false;
        
        @Override
        public void characters(char buf [], int offset, int len) throws SAXException {
            if (bSuperReportElement) {
                // The flag is cleared after the first characters callback, so only that first
                // chunk is kept. If the element repeats, the last occurrence wins.
                sSuperReport = new String(buf, offset, len);
                bSuperReportElement = false;
            }
        }
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            bSuperReportElement = qName.equals("superReport");
        }
        
        String getSuperReport() {
            return sSuperReport;
        }
   }
    
    /**
     * Parses the manifest stream and returns the superReport text, or null when the element is
     * absent or parsing fails.
     */
    private static String getNameFromXML(InputStream inputStream) {
        String result = null;
        try {
            XMLManifestHandler handler = new XMLManifestHandler();
            // Use the default (non-validating) parser
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Secure processing limits resource use while parsing the manifest taken from the
            // template archive.
            parserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            SAXParser      parser = parserFactory.newSAXParser();
            XMLReader      xmlReader = parser.getXMLReader();

            // Parse the manifest, collecting the superReport element
            xmlReader.setContentHandler(handler);
            // The stream passed in is the zip stream positioned at the manifest entry, so the
            // parser reads only that entry's bytes.
            xmlReader.parse(new InputSource(inputStream));
            result = handler.getSuperReport();
        } catch (Exception e) {
            logStackTrace(e);
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage() != null ? ": " + e.getMessage() : "");
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperOutputTemplate.getMasterReportName(URL), " + mesg);
        }
        return result;
    }
    
    /**
     * Reads the archive at the URL as a zip and returns the master report name, or null when there
     * is no manifest or an error occurs. The stream is closed by try-with-resources.
     */
    private static String getMasterReportName(URL templateFileURL) {
        String masterReportName = null;
        try (ZipInputStream zipIn = new ZipInputStream(templateFileURL.openStream())) {
            for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
                String name = entry.getName();
                // Only an entry named exactly "manifest.xml" at the archive root matches, and the
                // name is case-sensitive. The scan stops at the first match.
                if (!entry.isDirectory() && name.equals("manifest.xml")) {
                    masterReportName = getNameFromXML(zipIn);
                    break;
                }
            }
        } catch (Exception e) {
            logStackTrace(e);
            String mesg = e.getClass().getName() + " thrown" + (e.getMessage() != null ? ": " + e.getMessage() : "");
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In JasperOutputTemplate.getMasterReportName(URL), " + mesg);
            // Any exception during the zip scan discards a name that may already have been found.
            masterReportName = null;
        }
        return masterReportName;
    }
  
    /**
     * Counts and clears the own PDF font name of static text and text field children in one band.
     * Children of other types are left alone, and a null band counts zero.
     */
    private static int fixJRBand(JRBand jrBand) {
        int fixCount = 0;
        if (jrBand != null) {
            List<JRChild> jrChildList = jrBand.getChildren();
            for(JRChild jrc: jrChildList) {
                if (jrc instanceof JRBaseStaticText || jrc instanceof JRBaseTextField) {
                    JRBaseTextElement te = (JRBaseTextElement)jrc;
                    // Only a font name set on the element itself is counted. Inherited values are
                    // not inspected, so clearing them never adds to the count.
                    if (((JRBaseTextElement)jrc).getOwnPdfFontName() != null) {
                        ((JRBaseTextElement)jrc).setPdfFontName(null);
                        fixCount++;
                    }
                }
            }
        }
        return fixCount;
    }
    
    /**
     * Walks every band reachable from the report and sums the cleared font names. A null report
     * yields zero.
     */
    private static int fixJasperReport(JasperReport report) {
        int fixCount = 0;
        if (report != null) {
            // Detail bands are visited again through the detail section, and the named sections
            // below are visited individually.
            for (JRBand band: report.getAllBands()) {
                fixCount += fixJRBand(band);
            }
            if (report.getDetailSection() != null) {
                for (JRBand band: report.getDetailSection().getBands()) {
                    fixCount += fixJRBand(band);
                }
            }
            // Each named section may be null, which fixJRBand treats as zero fixes.
            fixCount += fixJRBand(report.getTitle());
            fixCount += fixJRBand(report.getPageHeader());
            fixCount += fixJRBand(report.getColumnHeader());
            fixCount += fixJRBand(report.getColumnFooter());
            fixCount += fixJRBand(report.getPageFooter());
            fixCount += fixJRBand(report.getLastPageFooter());
            fixCount += fixJRBand(report.getSummary());
        }
        return fixCount;
    }
   
}
