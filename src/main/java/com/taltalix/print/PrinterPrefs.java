/*
 * Keeps the default printer for each printer type and each printer's print settings in one static
 * Properties table, and writes that table back to storage. Property names are built by the nested
 * Key class from the current login, a normalized printer name, a printer type and an attribute
 * name. At class load the table is read from print.properties, unless the application runs as the
 * web skin under AjaxSwing; in that mode setPreferences supplies it. loadAttributes reads entries
 * onto a PrintServiceProxy, falling back to login options or fixed defaults. The save methods
 * write into the table and then call flush, which passes the table to any registered
 * DataSaveListener and, outside web mode, rewrites the file.
 */
package com.taltalix.print;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.loginOptions;
import com.taltalix.milprinter;
import com.taltalix.optionscache;
import com.taltalix.print.attribute.BrowserFormatting;
import com.taltalix.print.attribute.CharacterMargin;
import com.taltalix.print.attribute.CustomPage;
import com.taltalix.print.attribute.DocFormat;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.print.attribute.LinesToEject;
import com.taltalix.print.attribute.Margin;
import com.taltalix.print.attribute.PageSize;
import com.taltalix.print.attribute.ServerFormatting;
import com.taltalix.sierraweb.DataSaveListener;
import com.taltalix.util.iiitok;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * Class with static methods allowing printer preferences to be saved and
 * retrieved to/from the local print.properties file.
 */
public final class PrinterPrefs {
	/**
	 * Receives the whole preference table on every flush, before any file write; null means no
	 * listener is called.
	 */
	private static DataSaveListener dataSaveListener = null;
	/**
	 * Shared by every method here. setPreferences can swap in another table, after which all
	 * reads, puts and flushes use that one.
	 */
	private static Properties PREFERENCES = new Properties();

	private static final String CURRENT_PRINTER = "current-printer";

    static {
		// The file is read only outside web skin mode with AjaxSwing running; in that mode the
		// table stays empty until setPreferences fills it. A missing or unreadable file also
		// leaves it empty, and read errors are only logged.
		if (!AppContext.isWebSkin() || !AjaxSwingManager.isAjaxSwingRunning()) {
			File propertiesFile = getPropertiesFile();
			if (propertiesFile.exists() && propertiesFile.canRead()) {
				try {
					System.out.println("Loading printer settings from "
							+ propertiesFile.getAbsolutePath());
					InputStream in = new FileInputStream(propertiesFile);
					try {
						PREFERENCES.load(in);
					} finally {
						// Closing in finally releases the file even when load throws.
						in.close();
					}
				} catch (Exception e) {
					System.err.println("Couldn't read print.properties file:" + e);
				}
			}
		}
    }
	
	public static void setDataSaveListener(DataSaveListener listener) {
		dataSaveListener = listener;
	}
	
	/**
	 * Replaces the table by reference, so later puts modify the caller's Properties object
	 * directly.
	 */
	public static void setPreferences(Properties properties) {
		PREFERENCES = properties;
	}

    private PrinterPrefs() {
    }

    /**
     * Resolved against the process working directory on each call, so the file location depends on
     * where the application was started.
     */
    private static File getPropertiesFile() {
        File workingDir = new File(".");
        return new File(workingDir, "print.properties");
    }


    /**
     * Uses the cached login options; see the overload for the rules.
     */
    static boolean canUseProperties() {
    	return canUseProperties(optionscache.getInstance());
    }
    
    /**
     * Null options turn property use off; otherwise the USE_PRINT_PROPERTIES option decides, with
     * true passed as its default.
     */
    static boolean canUseProperties(loginOptions opts) {
    	return (opts != null) && opts.getBooleanValue(OptionKey.USE_PRINT_PROPERTIES, true);
    }

    
    
    // //////////////////////////////////////////////
    //
    // Save/Restore Default Printer
    //
    // //////////////////////////////////////////////

   
    /**
     * Saves a printer of a specific type as the default printer for that type.
     * 
     * @param type
     *            The type of printer.
     * @param p
     *            The printer to save as the default.
     */
    public static void saveCurrentPrinter(milprinter.Type type, Printer p) {
    	// When property use is off, nothing is stored and flush is not called.
    	if (!canUseProperties()) return;
        Key key = Key.createKey(CURRENT_PRINTER).createSubkey(type);
        // The stored id encodes the printer kind: "local-<physical name>" for a local printer with
        // a service, plain "local" when it has no service, the printer id for other printers, and
        // an empty string for null, which the readers treat as no default.
        String id = "";
        if (p instanceof LocalPrinter) {
            StringBuffer buf = new StringBuffer();
            buf.append("local");
            PrintService service = ((LocalPrinter)p).getPrintService();
            if (service != null) {
                buf.append('-');
                // Uses the same normalization as createPhysicalKey so getCurrentPrintService can
                // compare names; a service named "Office/Printer" is saved as
                // "local-office-printer".
                buf.append(Key.createPhysicalKey(service).getPhysicalName());
            }
            id = buf.toString();
        }
        else if (p != null) {
            id = p.getPrinterID();
        }
        // With an empty login this lands under "current-printer/standard/id" for a STANDARD
        // printer; otherwise the login is prefixed.
        put(key, "id", id);
        flush();
    }
    
 
    /**
     * Returns the default printer of a specific type.
     * 
     * @param type
     *            The type of printer.
     * @return The default printer, or <code>null</code> if no default printer has
     *         been saved.
     */
    public static Printer getCurrentPrinter(milprinter.Type type) {
        Key key = Key.createKey(CURRENT_PRINTER).createSubkey(type);
        String id = get(key, "id", "");
        // Local ids are resolved by getCurrentPrintService instead; here they and an empty id both
        // yield null.
        if (id.length() == 0 || id.startsWith("local"))  return null;
        Printer found = null;
        // Linear search by exact id; a saved printer that is no longer listed gives null.
        List printers = Printer.getServerPrinters(false);
        int cnt = printers.size();
        for (int i=0; i<cnt; i++) {
            Printer p = (Printer) printers.get(i);
            if (id.equals(p.getPrinterID())) {
                found = p;
                break;
            }
        }
        return found;
    }
    
 
    /**
     * Returns the default printer of a specific type from among the list of
     * local printer services.
     * 
     * @param type
     *            The type of printer.
     * @return The local PrintService that is the default printer, or
     *         <code>null</code> if no default printer has been saved, or
     *         <code>dfltService</code> if no default printer can be found.
     */
    static PrintService getCurrentPrintService(milprinter.Type type, PrintService dfltService, PrintService[] services) {
        Key key = Key.createKey(CURRENT_PRINTER).createSubkey(type);
        String id = get(key, "id", "");
        // Only ids with the "local-" prefix name a service; a bare "local", saved for a local
        // printer without a service, returns null just like a missing entry.
        if (id.length() == 0 || !id.startsWith("local-"))  return null;
        String name = id.substring("local-".length());
        // Starting from dfltService means a saved name that matches no service still returns the
        // caller's fallback, e.g. "local-office-printer" with no such service returns dfltService.
        PrintService found = dfltService;
        for (int i=0; i<services.length; i++) {
            Key physicalKey = Key.createPhysicalKey(services[i]);
            // Each candidate is normalized the same way as at save time, so case and slash
            // differences don't prevent a match.
            if (physicalKey.getPhysicalName().equals(name)) {
                found = services[i];
                break;
            }
        }
        return found;
    }
    
    /**
     * Gets whether the browser should automatically select the local printer
     * as the default for this type of printer.
     * 
     * @param type
     *            The printer type.
     * @return <code>true</code> if the browser should start automatically
     *         selecting the local printer for this printer type;
     *         <code>false</code> otherwise.
     */
    public static boolean selectDefaultLocal(milprinter.Type type, loginOptions opts) {
        Key key = Key.createKey(CURRENT_PRINTER).createSubkey(type);
        // A saved id wins over the login option, but only when properties are allowed; any id
        // starting with "local", with or without a service name, means true.
        if (canUseProperties(opts) && propertyExists(key, "id")) {
            String id = get(key, "id", "");
            return id.startsWith("local");
        }
        else {
            // Without a usable saved id, the type's use-local option decides; null options or a
            // type with no such option key give false.
            OptionKey optKey = type.getUseLocalKey();
            if (opts != null && optKey != null) {
                return opts.getBooleanValue(optKey);
            }
            else {
                return false;
            }
        }
    }
    

    // //////////////////////////////////////////////
    //
    // Load/Save Print Options (Printer Attribute Sets)
    //
    // //////////////////////////////////////////////

    
    /**
     * Loads the default attributes of a specific local PrintService.
     * 
     * @param service
     *            The PrintService whose default attributes are to be loaded.
     * @param type
     *            The type of attributes to use.
     * @param opts
     *            The current <CODE>loginOptions</CODE> used as defaults.
     */
    static void loadAttributes(PrintServiceProxy service, milprinter.Type type, loginOptions opts) {
    	// Evaluated once; when false, every value below comes from login options or fixed
    	// defaults.
    	boolean useProperties = canUseProperties(opts);
        Key physicalKey = Key.createPhysicalKey(service);

        // Restore BrowserFormatting, initializing to default if needed
        // Do this even if useProperties is false.
        BrowserFormatting bf = new BrowserFormatting();
        if (useProperties) {
        	// These formatting keys are not login-specific, so the values are shared by all logins
        	// on the same printer, unlike the per-type entries under logicalKey.
        	Key bfKey = physicalKey.createSubkey(bf.getName(), false);
        	// Each field is overwritten only when its property exists, so a missing entry keeps
        	// the new BrowserFormatting's own value. The fallbacks 80, 60, 0 and 12 apply only
        	// when stored text is not a valid int.
        	if (propertyExists(bfKey, "graphic")) {
        		bf.setGraphic(getBoolean(bfKey, "graphic", bf.getGraphic()));
        	}
        	if (propertyExists(bfKey, "text-narrow")) {
        		bf.setTextNarrow(getBoolean(bfKey, "text-narrow", bf.getTextNarrow()));
        	}
        	if (propertyExists(bfKey, "chars-per-line")) {
        		Integer charsPerLine = bf.getCharsPerLine();
        		bf.setCharsPerLine(getInt(bfKey, "chars-per-line", (charsPerLine == null ? 80 : charsPerLine.intValue())));
        	}
        	if (propertyExists(bfKey, "lines-per-page")) {
        		Integer linesPerPage = bf.getLinesPerPage();
        		bf.setLinesPerPage(getInt(bfKey, "lines-per-page", (linesPerPage == null ? 60 : linesPerPage.intValue())));
        	}
        	if (propertyExists(bfKey, "lines-to-eject")) {
        		Integer linesToEject = bf.getLinesToEject();
        		bf.setLinesToEject(getInt(bfKey, "lines-to-eject", (linesToEject == null ? 0 : linesToEject.intValue())));
        	}
        	if (propertyExists(bfKey, "font-size")) {
        		Integer fontSize = bf.getFontSize();
        		bf.setFontSize(getInt(bfKey, "font-size", (fontSize == null ? 12 : fontSize.intValue())));
        	}
        }
        // Set even when properties are off, so the service always carries a BrowserFormatting,
        // which saveAttributes then finds and stores.
        service.setServiceAttribute(bf);
        
        // Restore ServerFormatting, initializing to default if needed
        ServerFormatting sf = new ServerFormatting();
        if (useProperties) {
            Key sfKey = physicalKey.createSubkey(sf.getName(), false);
        	if (propertyExists(sfKey, "type")) {
        		// Only the first character of the stored text is used; an empty string leaves the
        		// printer type unchanged.
        		String s = get(sfKey, "type", String.valueOf(sf.getPrinterType()));
        		if (s.length() > 0) {
        			sf.setPrinterType(s.charAt(0));
        		}
        	}
        	if (propertyExists(sfKey, "brand")) {
        		sf.setPrintcap(get(sfKey, "brand", sf.getPrintcap()));
        	}
        	if (propertyExists(sfKey, "diacmap")) {
        		sf.setDiacSuffix(get(sfKey, "diacmap", sf.getDiacSuffix()));
        	}
        	if (propertyExists(sfKey, "max-columns")) {
        		sf.setMaxColumns(getInt(sfKey, "max-columns", sf.getMaxColumns()));
        	}
        	if (propertyExists(sfKey, "max-lines")) {
        		sf.setMaxLines(getInt(sfKey, "max-lines", sf.getMaxLines()));
        	}
        }
        service.setServiceAttribute(sf);
        
        // Per-type entries for this printer, named "<login>/<printer>/<type>/<attribute>".
        Key logicalKey = physicalKey.createSubkey(type);

        // DocFormat -- GRAPHIC, TEXT or TEXT_NARROW.
        DocFormat df = null;
        if (useProperties) {
	        // The format is stored under the DocFormat category name and matched by toString;
	        // anything else, including no entry, leaves df null for the fallbacks below.
	        String s = get(logicalKey, DocFormat.GRAPHIC.getName(), "");
	        if (s.equals(DocFormat.GRAPHIC.toString()))
	            df = DocFormat.GRAPHIC;
	        else if (s.equals(DocFormat.TEXT.toString()))
	            df = DocFormat.TEXT;
	        else if (s.equals(DocFormat.TEXT_NARROW.toString()))
	            df = DocFormat.TEXT_NARROW;
        }
        // Fallback: GRAPHIC, unless the type's text-print option is on, in which case
        // FORTY_COL_PRINTING chooses TEXT_NARROW over TEXT. With null options the next check gives
        // GRAPHIC.
        if (df == null && opts != null) {
            // No property set -- initialize from login options
        	df = DocFormat.GRAPHIC;
			OptionKey key = type.getTextPrintKey();
			if (key != null && opts.getBooleanValue(key)) {
	            df = opts.getBooleanValue(OptionKey.FORTY_COL_PRINTING) ? DocFormat.TEXT_NARROW : DocFormat.TEXT;
	        }
        }
        if (df == null) {
        	df = DocFormat.GRAPHIC;
        }
        service.setServiceAttribute(df);
        
        // LinesToEject -- default or from preferences 
        LinesToEject lte = null;
        if (useProperties) {
        	// -1 marks an absent or unparsable entry, so a stored negative number is also treated
        	// as missing.
        	int n = getInt(logicalKey, new LinesToEject(0).getName(), -1);
        	if (n > -1) {
        		lte = new LinesToEject(n);
        	}
        }
        // Falls back to the FORTY_COL_LINES_TO_EJECT option and keeps 2 if it doesn't parse
        // (Integer.parseInt also throws NumberFormatException for null). With null options the
        // value becomes 0.
        if (lte == null && opts != null) {
        	// No property set -- initialize from login options
            int linesToEject = 2;
        	try {
        		linesToEject = Integer.parseInt(opts.getValue(OptionKey.FORTY_COL_LINES_TO_EJECT));
        	}
        	catch(NumberFormatException e) {}
            lte = new LinesToEject(linesToEject);
        }
        if (lte == null) {
        	lte = new LinesToEject(0);
        }
        service.setDefaultRequestAttribute(lte);

        // PageSize -- default requires that flavor is already known, or from preferences
        PageSize ps = new PageSize(df == DocFormat.TEXT_NARROW ? 40 : 80, 60);
        if (useProperties) {
        	String s = get(logicalKey, ps.getName(), "");
        	if (s.length() > 0) {
        		try {
        			// Stored as "<chars>x<lines>" and split at the first 'x': "100x66" gives 100
        			// chars and 66 lines; "100" with no x, or "100x" with an empty lines part,
        			// keeps the default.
        			int index = s.indexOf('x');
        			if (index > -1) {
        				int chars = Integer.parseInt(s.substring(0, index));
        				int lines = Integer.parseInt(s.substring(index + 1));
        				ps = new PageSize(chars, lines);
        			}
        		}
        		catch (NumberFormatException e) {
        			// keep default
        		}
        	}
        }
        service.setDefaultRequestAttribute(ps);

        // CharacterMargin -- default or from preferences
        CharacterMargin cm = new CharacterMargin(0);
        if (useProperties) {
        	// Same -1 sentinel as LinesToEject; the default margin is 0.
        	int n = getInt(logicalKey, cm.getName(), -1);
        	if (n > -1) {
        		cm = new CharacterMargin(n);
        	}
        }
        service.setDefaultRequestAttribute(cm);
        
        // JobCompletion -- default or from preferences
        JobCompletion jc = JobCompletion.NOTHING;
        if (useProperties) {
	        String s = get(logicalKey, jc.getName(), "");
	        if (s.equals(JobCompletion.FORM_FEED.toString())) {
	            jc = JobCompletion.FORM_FEED;
	        }
	        else if (s.equals(JobCompletion.AUTO_CUT.toString())) {
	            jc = JobCompletion.AUTO_CUT;
	        }
	        else if (s.equals(JobCompletion.FORM_FEED_AUTO_CUT.toString())) {
	            jc = JobCompletion.FORM_FEED_AUTO_CUT;
	        }
        }
        service.setDefaultRequestAttribute(jc);

        // Restore FontSize, initializing to default if needed
        FontSize fs = new FontSize(8);
        if (useProperties) {
        	int n = getInt(logicalKey, fs.getName(), -1);
        	if (n > -1) {
        		fs = new FontSize(n);
        	}
        }
        service.setDefaultRequestAttribute(fs);
        
        // Restore Margin, initializing to default if needed
        Margin m = new Margin(25.4f, 25.4f, 25.4f, 25.4f);
        if (useProperties) {
        	String s = get(logicalKey, m.getName(), "");
        	if (s.length() > 0) {
        		// Takes the text between the first '(' and the first ')', so the "mm" suffix is
        		// dropped. It needs exactly four numbers in top, left, bottom, right order, and
        		// negatives are raised to 0: "(10.0,-3.0,10.0,5.0)mm" gives 10, 0, 10, 5. One bad
        		// number keeps all four defaults.
        		int leftParen = s.indexOf('(');
        		int rightParen = s.indexOf(')');
        		if (leftParen > -1 && leftParen < rightParen) {
        			s = s.substring(leftParen + 1, rightParen);
        			List tokens = iiitok.split(s, ",");
        			if (tokens.size() == 4) {
        				try {
			    			float top = Float.parseFloat((String) tokens.get(0));
			    			top = Math.max(0, top);
			    			float left = Float.parseFloat((String) tokens.get(1));
			    			left = Math.max(0, left);
			    			float bottom = Float.parseFloat((String) tokens.get(2));
			    			bottom = Math.max(0, bottom);
			    			float right = Float.parseFloat((String) tokens.get(3));
			    			right = Math.max(0, right);
			    			m = new Margin(top, left, bottom, right);
        				}
        				catch (NumberFormatException e) {
        					// Do nothing - keep default
        				}
        			}
        		}
        	}
        }
        service.setDefaultRequestAttribute(m);
        
        // Restore CustomPage size, if needed
        if (useProperties) {
        	// Not tied to a printer or type: the physical part is "custom-page", the logical part
        	// is "A" and the attribute name is empty, so the property is "<login>/custom-page/A/".
        	Key customKey = Key.createKey("custom-page").createSubkey("A");
        	String s = get(customKey, "", "");
        	if (s.length() > 0) {
        		int leftParen = s.indexOf('(');
        		int rightParen = s.indexOf(')');
        		if (leftParen > -1 && leftParen < rightParen) {
        			s = s.substring(leftParen + 1, rightParen);
        			List tokens = iiitok.split(s, ",");
        			// The three tokens are width, height and a reverse flag. For a reversed page
        			// saveAttribute writes the values swapped, and the swap here restores them: x
        			// 100, y 200 reversed is saved as "(200.0,100.0,true)mm" and read back as
        			// width 100, height 200.
        			if (tokens.size() == 3) {
        				try {
			    			float width = Float.parseFloat((String) tokens.get(0));
			    			width = Math.max(0, width);
			    			float height = Float.parseFloat((String) tokens.get(1));
			    			height = Math.max(0, height);
			    			String token = (String) tokens.get(2);
			    			boolean reverse = token.equals("true");
			    			if (reverse) {
			    				float tmp = width;
			    				width = height;
			    				height = tmp;
			    			}
			    			// Uses the same 1000 argument that saveAttribute passes to getX and
			    			// getY.
			    			new CustomPage(width, height, 1000);
        				}
        				catch (NumberFormatException e) {
        				}
        			}
        		}
        		
        	}
        }
        
        // MediaSizeName -- from preferences
        if (useProperties) {
	        // NA_LETTER only supplies the category name for the lookup; the value applied is
	        // match.
	        MediaSizeName msn = MediaSizeName.NA_LETTER;	// US default
			String s = get(logicalKey, msn.getName(), "");
			MediaSizeName match = null;
	
			if (s != null && !s.isEmpty()) {
				Object values = null;
				// Check that the service actually supports this MediaName first
				try {
					// A stored name counts only if the service lists it among its supported Media
					// values. Any exception while asking is swallowed and leaves values null, so
					// nothing matches. Media that are not MediaSizeName, such as trays, are
					// skipped.
					values = service.getSupportedAttributeValues(Media.class, null, null);
				}catch (Throwable t) {}
				if(values instanceof Object[]){
					Object[] names = (Object[])values;
					for (int i=0; i<names.length; i++) {
						Object o = names[i];
						if (o instanceof MediaSizeName) {
							msn = (MediaSizeName) o;
							if (s.equals(msn.toString())) {
								match = msn;
								break;
							}
						}
					}
				}
			}
	
			// MediaSizeName.A is accepted even when the service doesn't report it; it is the same
			// size name that saveAttributes checks for a CustomPage.
			if (match == null && s.equals(MediaSizeName.A.toString())) {
	        	match = MediaSizeName.A;
	        }
		    
		    // Without a match, the service's existing default media is left unchanged.
		    if (match != null) {
				service.setDefaultRequestAttribute(match);
			}
		}
        // OrientationRequested -- from preferences
        if (useProperties) {
        	// PORTRAIT only names the category; an unmatched or missing value sets no orientation.
        	OrientationRequested or = OrientationRequested.PORTRAIT;
			String s = get(logicalKey, or.getName(), "");
			OrientationRequested[] ors = new OrientationRequested[] { OrientationRequested.LANDSCAPE, OrientationRequested.PORTRAIT, OrientationRequested.REVERSE_LANDSCAPE, OrientationRequested.REVERSE_PORTRAIT };
			for (int i=0; i<ors.length; i++) {
				if (s.equals(ors[i].toString())) {
					service.setDefaultRequestAttribute(ors[i]);
					break;
				}
			}
		}
    }
    
    /**
     * Saves the default attributes for a PrintService.
     * 
     * @param service
     *            The PrintService whose default attributes are to be saved.
     * @param type
     *            The type of attributes to use.
     */
    static void saveAttributes(PrintService service, PrintRequestAttributeSet attrs, milprinter.Type type) {
        Key physicalKey = Key.createPhysicalKey(service);

        // Save BrowserFormatting only if it has been explicitly accessed
        BrowserFormatting bf = service.getAttribute(BrowserFormatting.class);
        if (bf != null) {
        	Key key = physicalKey.createSubkey(bf.getName(), false);
        	putBoolean(key, "graphic", bf.getGraphic());
        	putBoolean(key, "text-narrow", bf.getTextNarrow());
        	putInt(key, "chars-per-line", bf.getCharsPerLine());
        	putInt(key, "lines-per-page", bf.getLinesPerPage());
        	putInt(key, "lines-to-eject", bf.getLinesToEject());
        	putInt(key, "font-size", bf.getFontSize());
        }

        // Save ServerFormatting only if it has been explicitly accessed
        ServerFormatting sf = service.getAttribute(ServerFormatting.class);
        if (sf != null) {
            Key key = physicalKey.createSubkey(sf.getName(), false);
            put(key, "type", String.valueOf(sf.getPrinterType()));
        	put(key, "brand", sf.getPrintcap());
        	put(key, "diacmap", sf.getDiacSuffix());
        	putInt(key, "max-columns", sf.getMaxColumns());
        	putInt(key, "max-lines", sf.getMaxLines());
        }
        
        Key logicalKey = physicalKey.createSubkey(type);

        // getAttribute may return null; saveAttribute writes nothing for null because none of its
        // instanceof checks match.
        saveAttribute(logicalKey, service.getAttribute(DocFormat.class));
        
        // Save LinesToEject, PageSize and CharacterMargin attributes
        // if values returned by the PrintService are not null.
        saveAttribute(logicalKey, service, LinesToEject.class);
        saveAttribute(logicalKey, service, PageSize.class);
        saveAttribute(logicalKey, service, CharacterMargin.class);
        
        saveAttribute(logicalKey, service, JobCompletion.class);
        
        saveAttribute(logicalKey, service, FontSize.class);
        
        saveAttribute(logicalKey, service, Margin.class);
        
        // Save CustomPage A size, if one is set
        MediaSize size = MediaSize.getMediaSizeForName(MediaSizeName.A);
        // Saved only when the size registered for A is a CustomPage, under the same key that
        // loadAttributes reads.
        if (size instanceof CustomPage) {
        	Key customKey = Key.createKey("custom-page").createSubkey("A");
	        saveAttribute(customKey, size);
        }
        // Media and orientation come from the request attribute set rather than the service
        // defaults; with null attrs, their previously saved values stay.
        if (attrs != null) {
        	saveAttribute(logicalKey, attrs, Media.class);
        	saveAttribute(logicalKey, attrs, OrientationRequested.class);
        }
        
        // A single flush writes everything stored above.
        flush();
    }
    
    private static void flush() {
    	// The listener is called first and in every mode, including web mode where the file write
    	// below is skipped.
    	if(dataSaveListener!= null) {
    		dataSaveListener.onSavePrinterPref(PREFERENCES);
    	} 
    	
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {			
			return;
		}
		File propertiesFile = getPropertiesFile();
		if (!propertiesFile.exists()) {
			try {
				// A creation failure is only logged; canWrite then returns false and the save is
				// skipped with a message.
				propertiesFile.createNewFile();
			} catch (IOException e) {
				System.err.println("Couldn't create print.properties:" + e);
			}
		}
    	if (propertiesFile.canWrite()) {
    		try {
    			OutputStream out = new FileOutputStream(propertiesFile);
    			try {
    				// store rewrites the whole file with every entry in the table, including
    				// entries for other logins and printers.
    				PREFERENCES.store(out, "Local Printer Properties");
    			} finally {
    				out.close();
    			}
    		}
    		catch (IOException e) {
    			System.err.println("Couldn't save print.properties:" + e);
    		}
    	}
    	else {
    		System.err.println("Couldn't save print.properties: not writable");
    	}
    }

    /**
     * Builds property names from a physical part (a normalized printer name or a fixed prefix), an
     * optional logical part (a printer type or sub-name) and a flag for prefixing the current
     * login. createSubkey keeps the physical part and replaces the logical part, so keys are never
     * more than one level deep.
     */
    private static class Key {

        /**
         * Longer service names are cut to this length before slashes are replaced.
         */
        private static final int MAX_NAME_LENGTH = 80;

        private String im_sPhysicalName;
        private String im_sLogicalName;
        private boolean im_bLoginSpecific;

        public static Key createKey(String name) {
            return new Key(name);
        }

        /**
         * A null or empty name becomes "unnamed"; the name is then cut to 80 chars, each '/' and
         * '\' becomes '-', and the result is lower-cased, so "Office\Printer/2" becomes
         * "office-printer-2". Names that differ only in case or slash type share one key.
         */
        public static Key createPhysicalKey(PrintService service) {
            String name = service.getName();
            if (name == null || name.length() == 0)
                name = "unnamed";
            StringBuffer nameBuf = new StringBuffer(name);
            if (nameBuf.length() > MAX_NAME_LENGTH)
                nameBuf.setLength(MAX_NAME_LENGTH);
            int len = nameBuf.length();
            for (int i = 0; i < len; i++) {
                char c = nameBuf.charAt(i);
                if (c == '/' || c == '\\')
                    nameBuf.setCharAt(i, '-');
            }
            return new Key(nameBuf.toString().toLowerCase());
        }

        private Key(String physicalName) {
            this(physicalName, null);
        }

        private Key(String physicalName, String logicalName) {
            // Keys built without an explicit flag are login-specific.
            this(physicalName, logicalName, true);
        }

        private Key(String physicalName, String logicalName, boolean loginSpecific) {
            im_sPhysicalName = physicalName;
            im_sLogicalName = logicalName;
            im_bLoginSpecific = loginSpecific;
        }

        public Key createSubkey(milprinter.Type type) {
            // Any type other than the four listed gets the logical name "unknown".
            String name = "unknown";
            if (type == milprinter.Type.STANDARD) {
                name = "standard";
            }
            else if (type == milprinter.Type.RECEIPT) {
                name = "receipt";
            }
            else if (type == milprinter.Type.LABEL) {
                name = "label";
            }
            else if (type == milprinter.Type.FORM) {
                name = "form";
            }
            return createSubkey(name);
        }

        public Key createSubkey(String logicalName) {
            return new Key(im_sPhysicalName, logicalName);
        }

        public Key createSubkey(String logicalName, boolean loginSpecific) {
            return new Key(im_sPhysicalName, logicalName, loginSpecific);
        }

        public String getPhysicalName() {
            return im_sPhysicalName;
        }

        /**
         * Produces "<login>/<physical>/<logical>/<attr>". The login part is left out when the key
         * isn't login-specific or the login is empty, and the logical part when it is null: login
         * "user1", printer "office-printer", STANDARD and "media" give
         * "user1/office-printer/standard/media".
         */
        public String getPropertyName(String attrName) {
            StringBuffer buf = new StringBuffer();
            if (im_bLoginSpecific) {
                String login = AppContext.getAppContext().getLogin();
                if (login.length() > 0) {
                    buf.append(login);
                    buf.append('/');
                }
            }
            buf.append(im_sPhysicalName);
            buf.append('/');
            if (im_sLogicalName != null) {
                buf.append(im_sLogicalName);
                buf.append('/');
            }
            buf.append(attrName);
            return buf.toString();
        }
    }

    /**
     * The instanceof check means a null or non-Attribute default writes nothing.
     */
    private static void saveAttribute(Key key, PrintService service, Class category) {
        Object obj = service.getDefaultAttributeValue(category);
        if (obj instanceof Attribute) {
            saveAttribute(key, (Attribute) obj);
        }
    }
    
    private static void saveAttribute(Key key, PrintRequestAttributeSet attrs, Class category) {
    	Attribute attr = attrs.get(category);
        if (attr != null) {
            saveAttribute(key, attr);
        }
    }

    /**
     * The checks run in this order, so any IntegerSyntax or EnumSyntax attribute is stored as its
     * number or toString text before the PageSize, Margin and CustomPage formats are tried. Any
     * other type, or null, is not stored. These formats mirror the parsing in loadAttributes.
     */
    private static void saveAttribute(Key key, Attribute attr) {
        if (attr instanceof IntegerSyntax) {
            IntegerSyntax is = (IntegerSyntax) attr;
            putInt(key, attr.getName(), is.getValue());
        }
        else if (attr instanceof EnumSyntax) {
            EnumSyntax es = (EnumSyntax) attr;
            put(key, attr.getName(), es.toString());
        }
        else if (attr instanceof PageSize) {
            PageSize ps = (PageSize) attr;
            StringBuffer buf = new StringBuffer();
            buf.append(ps.getCharsPerLine());
            buf.append('x');
            buf.append(ps.getLinesPerPage());
            put(key, attr.getName(), buf.toString());
        }
        else if (attr instanceof Margin) {
            Margin m = (Margin) attr;
            StringBuffer buf = new StringBuffer();
            buf.append('(');
            buf.append(m.getTop());
            buf.append(',');
            buf.append(m.getLeft());
            buf.append(',');
            buf.append(m.getBottom());
            buf.append(',');
            buf.append(m.getRight());
            buf.append(')');
            // The suffix sits outside the parentheses, so loadAttributes ignores it.
            buf.append("mm");
            put(key, attr.getName(), buf.toString());
        }
        else if (attr instanceof CustomPage) {
        	CustomPage customPage = (CustomPage) attr;
        	float x = customPage.getX(1000);
        	float y = customPage.getY(1000);
            StringBuffer buf = new StringBuffer();
            buf.append('(');
            buf.append(customPage.isReverse() ? y : x);
            buf.append(',');
            buf.append(customPage.isReverse() ? x : y);
            buf.append(',');
            buf.append(customPage.isReverse() ? "true" : "false");
            buf.append(')');
            buf.append("mm");
            // Stored under the empty attribute name, giving the property name ending in "A/" that
            // loadAttributes reads.
            put(key, "", buf.toString());
        }
    }

    /**
     * Tests only that the name is present, so an empty stored string still counts as existing.
     */
    private static boolean propertyExists(Key key, String attrName) {
        return PREFERENCES.containsKey(key.getPropertyName(attrName));
    }
    
    private static String get(Key key, String attrName, String dflt) {
        return PREFERENCES.getProperty(key.getPropertyName(attrName), dflt);
    }

    /**
     * Returns dflt when the entry is missing, empty or not a decimal int: "12" gives 12, while
     * "12.5" gives dflt.
     */
    private static int getInt(Key key, String attrName, int dflt) {
        int value = dflt;
        String s = get(key, attrName, "");
        try {
            if (s.length() > 0) {
                value = Integer.parseInt(s);
            }
        }
        catch (NumberFormatException e) {
            // Do nothing - keep original value
        }
        return value;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so missing or other text yields
     * false. In this class it is called only after propertyExists confirms an entry.
     */
    private static boolean getBoolean(Key key, String attrName, boolean dflt) {
        Boolean value = dflt;
        String s = get(key, attrName, "");
        value = Boolean.valueOf(s);
        return value == null ? false : value.booleanValue();
    }
    
    /**
     * Changes only the in-memory table; nothing reaches the file or the listener until flush.
     */
    private static void put(Key key, String attrName, String value) {
        PREFERENCES.setProperty(key.getPropertyName(attrName), value);
    }

    /**
     * A null value leaves any existing entry untouched rather than removing it.
     */
    private static void putInt(Key key, String attrName, Integer value) {
        if (value != null) {
            PREFERENCES.setProperty(key.getPropertyName(attrName), String.valueOf(value));
        }
    }
 
    private static void putBoolean(Key key, String attrName, boolean value) {
        PREFERENCES.setProperty(key.getPropertyName(attrName), String.valueOf(value));
    }
}
