/*
 * Turns zip-packaged JasperReports templates into extracted files, compiled reports, queued print
 * jobs and PDF files. Each load path first gets the template archive, either from a
 * JasperCacheManager file when PrintTemplatesUtils.isSierraClient() is true or from a URL supplied
 * by OutputTemplate. It then reads the manifest.xml entry to find the master report, loads that
 * report's compiled .jasper through a class loader over the archive, and fills it from the
 * DataSource's connection, data or parameters alone. Public operations start with
 * ErrorResponse.reset() and, on failure, record an ErrorResponse error, write errorLog and return
 * false, null or a null-file pair.
 */
package com.taltalix.print_templates.jasper;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.cache.JasperCacheManager;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.disposition.Disposition;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.template.OutputTemplate;

import java.awt.GraphicsEnvironment;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRChild;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseStaticText;
import net.sf.jasperreports.engine.base.JRBaseTextElement;
import net.sf.jasperreports.engine.base.JRBaseTextField;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;
import net.sf.jasperreports.engine.fonts.FontUtil;
import net.sf.jasperreports.engine.util.JRFontNotFoundException;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRResourcesUtil;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * OutputTemplate for JasperReports archives whose compiled reports are read straight from the zip
 * through a URLClassLoader.
 */
public class JasperOutputTemplate extends OutputTemplate {	

	JasperOutputTemplate(OutputType outputType, String templateFamilyName,
			String physicalTemplateName, String description, String language,
			DispositionType dispositionType, String paperType,
			boolean isAttributeDefault, boolean softDeleted) {
		super(outputType, templateFamilyName, physicalTemplateName, description,
				language, dispositionType, paperType, isAttributeDefault,
				softDeleted);
	}

	@Override
	public boolean requiresCompilation() {
		return true;
	}

	@Override
	public boolean export(File directory) {
		ErrorResponse.reset();
		
		// One 64 KiB buffer is reused for every entry copied.
		byte[] buf = new byte[64*1024];
		
		try {
			InputStream istream;
			// The archive comes from the server cache file when isSierraClient() is true,
			// otherwise from the cached-location URL.
			if (PrintTemplatesUtils.isSierraClient()) {
				String serverDir = JasperCacheManager.getServerCacheFileDir(this);
				JasperCacheManager manager = new JasperCacheManager(serverDir);
				File templateFile = manager.getCachedTemplateFile(this);
				
				if (templateFile == null) {
					return false;
				}
				istream = new FileInputStream(templateFile);
			}else{
				URL zipURL = this.getTemplateCachedLocation();
				istream = zipURL.openStream();
			}
			ZipInputStream zipIn = new ZipInputStream(istream);
			try{
				for(ZipEntry entry=zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
					if (!entry.isDirectory()) {
						String name = entry.getName();
						// Compiled .jasper entries and the manifest are skipped, so only .jrxml
						// sources and resources such as images are exported.
						if (!name.endsWith(".jasper") && !name.equals("manifest.xml")) {
							//write file
							File outFile = resolveEntryFile(directory, name);
							// Entry names may contain folders, so parent directories are created
							// before the file is opened.
							outFile.getParentFile().mkdirs();
							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
							try {
								// ZipInputStream.read returns -1 at the end of the current entry,
								// so this copies exactly one entry's bytes.
								for (int n = zipIn.read(buf, 0, buf.length); n >= 0; n = zipIn.read(buf, 0, buf.length)) {
									out.write(buf, 0, n);
								}
							} finally {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			} finally {
				try {
					zipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return true;
			
		} catch (Throwable e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createInternalError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.export(File), " + mesg);
		}

		return false;
	}

	/**
	 * Maps a zip entry name to a file under directory, comparing canonical paths so names with
	 * ".." or symbolic links cannot land outside it; for directory /tmp/out, "img/a.png" gives
	 * /tmp/out/img/a.png while "../x" gives /tmp/x and throws.
	 */
	private static File resolveEntryFile(File directory, String name) throws IOException {
		File base = directory.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator keeps a sibling such as /tmp/outside/a from passing as a child of
		// /tmp/out; it also means a name resolving to the directory itself is rejected.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Archive entry outside of export directory: " + name);
		}
		return target;
	}

	/**
	 * Swallows and prints the IOException so it can be called from finally blocks without
	 * replacing the method's result.
	 */
	private static void closeClassLoader(URLClassLoader classLoader) {
		try {
			classLoader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean compileTemplateFile(File file) {
		ErrorResponse.reset();
		String tempDirPath = file.getParent();
		String srcPath = file.getAbsolutePath();
		if (!srcPath.endsWith(".jrxml") ) {
			return true;
		}
		
		// For /t/report.jrxml the output is /t/report.jasper; replaceAll is a regex, hence the
		// escaped dot, and it changes every ".jrxml" in the name.
		String jasperFileName = file.getName().replaceAll("\\.jrxml", ".jasper");
		String destPath = tempDirPath + File.separator + jasperFileName;
		try {
			JasperCompileManager.compileReportToFile(srcPath, destPath);
		} catch (JRException e) {
			e.printStackTrace();
			String mesg = "Could not compile template at " + file.getAbsolutePath() + "because " + e.getClass().getName() + "was thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createTemplateCompilationError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.compileTemplateFile(File), " + mesg);
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			String mesg = "Could not compile template at " + file.getAbsolutePath() + "because " + e.getClass().getName() + "was thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createInternalError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.compileTemplateFile(File), " + mesg);			
			return false;
		}
		return true;
	}

	@Override
	public boolean print(DataSource dataSource, Disposition disposition) {
		QueuedPrintJob printJob = print(dataSource);
		if (printJob == null) {
			return false;
		}
		return printJob.print(disposition);
	}

	/**
	 * Returns the text of the superReport element from the archive's manifest.xml, or null after
	 * recording an internal error.
	 */
	private String getMasterReportName(URL templateFileURL) {
		
		byte[] buf = new byte[64*1024];
		
		ZipInputStream zipIn = null;
		ZipEntry entry = null;
		File manifestFile = null;
		try {
			long ts = Calendar.getInstance().getTimeInMillis() / 1000;
			// The manifest is copied to a temp file so the zip stream can be closed before
			// parsing; deleteOnExit covers runs where the explicit delete below is not reached.
			manifestFile = File.createTempFile("temp", ".xml");
			manifestFile.deleteOnExit();
			zipIn = new ZipInputStream(templateFileURL.openStream());
			BufferedOutputStream out;
			for(entry=zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
				if (!entry.isDirectory()) {
					String name = entry.getName();					
					// Only the first manifest.xml entry is copied; if the archive has none, the
					// temp file stays empty and parsing it throws, which yields null.
					if (name.equals("manifest.xml")) {
						out = new BufferedOutputStream(new FileOutputStream(manifestFile));
						try {
							for (int n = zipIn.read(buf, 0, buf.length); n >= 0; n = zipIn.read(buf, 0, buf.length)) {
								out.write(buf, 0, n);
							}
						} finally {
							out.close();
						}
						break;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createInternalError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.getMasterReportName(URL), " + mesg);
			return null;
		} finally {
			try {
				if (zipIn != null) {
					zipIn.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				String mesg = e.getClass().getName() + " thrown" +
						(e.getMessage() != null ? ": " + e.getMessage() : "");
				ErrorResponse.createInternalError(mesg);
				PrintTemplatesUtils.errorLog("In JasperOutputTemplate.getMasterReportName(URL), " + mesg);
			}
		}
		
		if (manifestFile == null) {
			ErrorResponse.createInternalError("Unable to find manifest.xml in template");
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.getMasterReportName(URL), unabled to find manifest.xml in template");
			return null;
		}
		
		InputStream inputStream = null;
		String retval;
		try {
			
			XMLManifestHandler handler = new XMLManifestHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// the manifest comes from the template archive; do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Parameter entities and the external DTD are also turned off, so parsing never
			// fetches anything beyond the manifest file.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(handler);

			inputStream = new FileInputStream(manifestFile);
			xmlReader.parse(new InputSource(inputStream));

			// Null when the manifest has no superReport element with text.
			retval = handler.getSuperReport();
		} catch (Throwable e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createInternalError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.getMasterReportName(URL), " + mesg);
			retval = null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (manifestFile != null) {
			// Removes the temp file as soon as parsing is done rather than waiting for JVM exit.
			manifestFile.delete();
		}
		
		return retval;
	}
	
	/**
	 * SAX handler that keeps the text delivered right after a superReport start tag.
	 */
	private class XMLManifestHandler extends DefaultHandler {
		private String superReport = null;
		private boolean inSuperReportElement = false;
		
		public XMLManifestHandler() {
		}
		
		@Override
		public void characters(char[] ch, int start, int end) throws SAXException {
			if (inSuperReportElement) {
				superReport = new String(ch, start, end);
				inSuperReportElement = false;
			}
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attrs) {
			// Every start tag resets the flag, so text is captured only while inside superReport
			// and not after a later element starts.
			inSuperReportElement = qName.equals("superReport");
		}
		
		public String getSuperReport() {
			return superReport;
		}
	
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public QueuedPrintJob print(DataSource dataSource) {
		ErrorResponse.reset();
		URL templateFileURL;
		if (PrintTemplatesUtils.isSierraClient()) {
			String serverDir = JasperCacheManager.getServerCacheFileDir(this);
			JasperCacheManager manager = new JasperCacheManager(serverDir);
			File templateFile = manager.getCachedTemplateFile(this);
			if (templateFile == null) {
				return null;
			}
			try {
				templateFileURL = templateFile.toURL();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return null;
			}
		} else {
			templateFileURL = getCompiledTemplate();
			if (templateFileURL == null) {
				return null;
			}
		}
		
		// The class loader over the archive lets JasperReports find the compiled master report and
		// any subreports or resources packed beside it.
		URLClassLoader classLoader = new URLClassLoader(new URL[] {templateFileURL});
		JasperReport jasperReport;
		try {

			String jrxmlName = getMasterReportName(templateFileURL);
			if (jrxmlName == null) {
				return null;
			}
			// The manifest names the .jrxml source; the compiled report stored in the archive has
			// the same name ending in .jasper.
			String masterReportName = jrxmlName.replaceAll("\\.jrxml", ".jasper");

			URL url;
			url = JRResourcesUtil.findClassLoaderResource(masterReportName, classLoader, JRLoader.class);
			jasperReport = (JasperReport) JRLoader.loadObject(url);
			
		} catch (JRException e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createDocumentRenderingError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.print(DataSource), " + mesg);
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createInternalError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.print(DataSource), " + mesg);
			return null;
		}
		
		JasperPrint jasperPrint;
		try {
			// The map from getParameters is written to directly when it is not null, so the
			// caller's map gains the REPORT_CLASS_LOADER entry.
			Map parametersMap = dataSource.getParameters();
			if (parametersMap == null) {
				parametersMap = new HashMap();
			}
			// REPORT_CLASS_LOADER is the JasperReports built-in parameter used to resolve
			// resources during fill, pointing it at the archive.
			parametersMap.put("REPORT_CLASS_LOADER", classLoader);
			
			// A JDBC connection takes precedence; with neither connection nor data the report is
			// filled from parameters alone; otherwise the data must be a JRDataSource or the cast
			// throws and becomes an exporting error.
			if (dataSource.getConnection() != null) {
				jasperPrint = JasperFillManager.fillReport(jasperReport, parametersMap, dataSource.getConnection());
			} else if (dataSource.getData() == null) {
				jasperPrint = JasperFillManager.fillReport(jasperReport, parametersMap);
			} else {
				jasperPrint = JasperFillManager.fillReport(jasperReport, parametersMap, (JRDataSource)dataSource.getData());
			}
		} catch (JRException e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createDocumentExportingError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplateprint(DataSource), " + mesg);
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createDocumentExportingError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplateprint(DataSource), " + mesg);
			return null;
		}

		return new JasperQueuedPrintJob(jasperPrint);
	}

	/**
	 * Clears the element-level PDF font name on static texts and text fields that set one and
	 * returns how many were cleared; a band with three text fields, two of them with their own PDF
	 * font, returns 2.
	 */
	private int fixJRBand(JRBand jrBand) {
		int fixCount = 0;
		if (jrBand != null) {
			List<JRChild> jrChildList = jrBand.getChildren();
			for(JRChild jrc : jrChildList) {
				if (jrc instanceof JRBaseStaticText || jrc instanceof JRBaseTextField) {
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
	 * Sums the clears over all bands, the detail bands and each standard band; a band reached
	 * twice adds nothing the second time because its font names are already null.
	 */
	private int fixJasperReport(JasperReport report) {
		int fixCount = 0;
		if (report != null) {
			for(JRBand band : report.getAllBands()) {
				fixCount += fixJRBand(band);
			}
			if (report.getDetailSection() != null) {
				for(JRBand band : report.getDetailSection().getBands()) {
					fixCount += fixJRBand(band);
				}
			}
			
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


	
	
	@SuppressWarnings("unchecked")
	@Override
	public AbstractMap.SimpleImmutableEntry<File, Integer> printToPdf(DataSource dataSource, File outputFile, boolean forPrinting) {
		ErrorResponse.reset();
		URL templateFileURL;
		if (PrintTemplatesUtils.isSierraClient()) {
			String serverDir = JasperCacheManager.getServerCacheFileDir(this);
			JasperCacheManager manager = new JasperCacheManager(serverDir);
			File templateFile = manager.getCachedTemplateFile(this);
			if (templateFile == null) {
				return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
			}
			try {
				templateFileURL = templateFile.toURL();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
			}
		} else {
			templateFileURL = getCompiledTemplate();
			if (templateFileURL == null) {
				return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
			}
		}
		
		URLClassLoader classLoader = new URLClassLoader(new URL[] {templateFileURL});
		JasperReport jasperReport = null;
		try {

			String jrxmlName = getMasterReportName(templateFileURL);
			if (jrxmlName == null) {
				return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
			}
			String masterReportName = jrxmlName.replaceAll("\\.jrxml", ".jasper");

			URL url;
			url = JRResourcesUtil.findClassLoaderResource(masterReportName, classLoader, JRLoader.class);
			jasperReport = (JasperReport) JRLoader.loadObject(url);
			
		} catch (JRException e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createDocumentRenderingError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.printToPdf(DataSource), " + mesg);
			return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
		} catch (Throwable e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createInternalError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplate.print(DataSource), " + mesg);
			return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
		} finally {
			// The class loader is closed here only when loading failed; on success it is still
			// needed for the fill and is closed in the final finally block.
			if (jasperReport == null) {
				closeClassLoader(classLoader);
			}
		}

		// Font names are stripped before filling so the export does not use the element-level PDF
		// fonts; the count is passed back to the caller.
		int fontErrorsCount = fixJasperReport(jasperReport);
		try {
			Map parametersMap = dataSource.getParameters();
			if (parametersMap == null) {
				parametersMap = new HashMap();
			}
			parametersMap.put("REPORT_CLASS_LOADER", classLoader);
			
			JasperPrint print;
			if (dataSource.getConnection() != null) {
				print = JasperFillManager.fillReport(jasperReport, parametersMap, dataSource.getConnection());
			} else if (dataSource.getData() == null) {
				print = JasperFillManager.fillReport(jasperReport, parametersMap);
			} else {
				print = JasperFillManager.fillReport(jasperReport, parametersMap, (JRDataSource)dataSource.getData());
			}
			
			JRExporter exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.OUTPUT_FILE, outputFile);
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			// When the PDF is meant for printing, embedded JavaScript opens the viewer's print
			// dialog and shrinks pages to fit.
			if (forPrinting) {
				exporter.setParameter(JRPdfExporterParameter.PDF_JAVASCRIPT, "this.print({bUI: true, bSilent: false, bShrinkToFit: true});");
			}
			exporter.exportReport();
			
			return new AbstractMap.SimpleImmutableEntry<File, Integer>(outputFile, fontErrorsCount);
		} catch (JRException e) {
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createDocumentExportingError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplateprintToPdf(DataSource), " + mesg);
			return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
		} catch (Throwable e) {
			
			// && binds tighter than ||, so any JRFontNotFoundException qualifies, while a
			// JRRuntimeException needs the font message.
			if (e instanceof JRFontNotFoundException || e instanceof JRRuntimeException && e.getMessage().contains("Could not load the following font")) {
				// Message look like:
				// Font 'Arial' is not available to the JVM. See the Javadoc for more details.
				if (e.getMessage().startsWith("Font '") && e.getMessage().endsWith("' is not available to the JVM. See the Javadoc for more details.")) {
					// For "Font 'Arial' is not available to the JVM. See the Javadoc for more
					// details." this keeps "Arial' is not…" and the next line cuts it at the
					// quote, giving "Arial".
					String missingFontName = e.getMessage().substring("Font '".length());
					missingFontName = missingFontName.substring(0, missingFontName.indexOf("'"));
					System.out.println("Problem looking for font: " + missingFontName);
				} else if (e.getMessage().contains("pdfFontName")) {
					// Takes the text starting five characters past "pdfFontName", up to the next
					// newline, as the font name.
					String missingFontName = e.getMessage().substring(e.getMessage().indexOf("pdfFontName") + "pdfFontName".length() + 5);
					missingFontName = missingFontName.substring(0, missingFontName.indexOf("\n"));
					System.out.println("Problem loading font: " + missingFontName);
				}
				System.out.println("System Fonts: ");
				// Lists the JVM's font families and then the ones registered with JasperReports,
				// to compare against the missing name.
				String[] fonts  = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
				for(int i=0; i<fonts.length; i++) {
					System.out.print(fonts[i] + ":");
				}
				System.out.println();
				System.out.println("Jasper Report Fonts: ");
				Collection<String> fontNames = FontUtil.getInstance(DefaultJasperReportsContext.getInstance()).getFontFamilyNames();
				for(String fontName : fontNames) {
					System.out.print(fontName + ":");
				}
				System.out.println();
			}
			e.printStackTrace();
			String mesg = e.getClass().getName() + " thrown" +
					(e.getMessage() != null ? ": " + e.getMessage() : "");
			ErrorResponse.createDocumentExportingError(mesg);
			PrintTemplatesUtils.errorLog("In JasperOutputTemplateprintToPdf(DataSource), " + mesg);
			return new AbstractMap.SimpleImmutableEntry<File, Integer>((File)null, 0);
		} finally {
			// Runs on success and on every fill or export failure, so the archive's class loader
			// is released before the method returns.
			closeClassLoader(classLoader);
		}
		
	}

}
