package com.taltalix.print_templates.gui;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.OptionKeyUtil;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.ErrorResponse.ErrorType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.disposition.Disposition;
import com.taltalix.print_templates.disposition.FileDisposition;
import com.taltalix.print_templates.disposition.PrinterDisposition;
import com.taltalix.print_templates.disposition.beans.ExportFormat;
import com.taltalix.print_templates.disposition.beans.FileProperties;
import com.taltalix.print_templates.disposition.beans.PageProperties;
import com.taltalix.print_templates.printer.InstalledPrinter;
import com.taltalix.print_templates.queue.TemplateOutputQueue;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.OutputTemplateFactory;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Static utility methods to support using print templates in the GUI.  This class
 * is responsible for understanding the interaction between output types, file
 * export formats, and the current selected substitution option.
 */
public class PrintTemplatesGuiUtils {

    /**
     * Indicates whether this site has spiffy naught.
     */
    private static boolean m_hasSpiffyNaught = false;

    private static boolean inited = false;

    private static OutputTemplateFactory m_outputTemplateFactory = null;

    /**
     * Loads value indicating whether site has spiffy naught.
     */
    private static boolean getHasSpiffyNaught() {
	if (! inited)
	    m_hasSpiffyNaught = EOFactory.getEOBoolean("dp2008_spiffynaught", false);
	return m_hasSpiffyNaught;
    }

    /**
     * Returns the output types applicable for the current program.  This
     * only represents the set of output types, not the subset that are currently set
     * to <b>actually be using</b> print templates
     */
    public static Vector<OutputType> getAllApplicableOutputTypes() {
	return PrintTemplatesGuiUtils.getAllApplicableOutputTypes(false, true);
    }

    public static Vector<OutputType> getAllApplicableOutputTypes(boolean forPrinter) {
	return getAllApplicableOutputTypes(forPrinter, true);
    }

    /**
     * A type is kept only if it is valid for the current program and either the site flag is on or
     * the type has no attributes. When forPrinter is true, types that can have associated
     * disposition types are also dropped.
     */
    public static Vector<OutputType> getAllApplicableOutputTypes(boolean forPrinter, boolean sort) {
	String currentProgram = AppContext.getAppContext().getProgramName();
	OutputType[] ots = OutputType.getAllOutputTypes(sort);
	Vector<OutputType> list = new Vector<OutputType>();
	for (OutputType ot : ots) {
	    if (ot.isValidForProgram(currentProgram))
		if (
		    getHasSpiffyNaught() || ot.hasNoAttributes()
		) {
		    if (!forPrinter || !ot.canHaveAssociatedDispositionTypes())
			list.add(ot);
		}
	}
	return list;
    }

    /**
     * Asks whether the current program has any applicable output types.
     */
    public static boolean currentProgramHasOutputType() {
	List<OutputType> list = PrintTemplatesGuiUtils.getAllApplicableOutputTypes();
	return list.size() > 0;
    }

    /**
     * Returns the output types applicable for the current program.  This
     * only represents the set of output types, not the subset that are currently set
     * to <b>actually be using</b> print templates
     */
    public static OutputType[] getAllApplicableOutputTypesAsArray() {
	return PrintTemplatesGuiUtils.getAllApplicableOutputTypesAsArray(false);
    }

    /**
     * Returns the output types applicable for the current program.  This
     * only represents the set of output types, not the subset that are currently set
     * to <b>actually be using</b> print templates
     */
    public static OutputType[] getAllApplicableOutputTypesAsArray(boolean forPrinter) {
	List<OutputType> list = PrintTemplatesGuiUtils.getAllApplicableOutputTypes(forPrinter);
	OutputType[] array = new OutputType[list.size()];
	for (int i=0; i < array.length; i++)
	    array[i] = list.get(i);
	return array;
    }

    /**
     * Returns the output types applicable for the current program.  This
     * only represents the set of output types, not the subset that are currently set
     * to <b>actually be using</b> print templates.
     * This version adds JSeparators to the list, to be used in combo boxes and the like
     */
    public static Object[] getAllApplicableOutputTypesSeparatedAsArray() {
	// Unsorted, so the group boundaries follow the order from OutputType.getAllOutputTypes(false).
	List<OutputType> list = PrintTemplatesGuiUtils.getAllApplicableOutputTypes(false, false);
	int numSeparator = 0;
	// Starts at 1 because the first type needs no separator before it.
	for (int i=1; i < list.size(); i++)
	    if (list.get(i).startsNewGroup())
		numSeparator++;
	if (numSeparator == 0)
	    return null;	// don't return an array unless there are >1 groups
	Object[] array = new Object[list.size() + numSeparator];
	int j = 0;
	for (int i=0; i < list.size(); i++) {
	    OutputType ot = list.get(i);
	    if (ot.startsNewGroup() && i != 0) {
		// j counts the separators already placed, so i + j is the slot for the current type.
		array[i + j] = new JSeparator();
		j++;
	    }
	    array[i + j] = list.get(i);
	}
	return array;
    }

    /**
     * Asks whether the print templates tab should be displayed in the options dialog.  The tab
     * should be shown only if all of the following hold:
     * <ul>
     * 	<li>Print templates should be activated for this server
     * 	<li>The current program must have at least one output type
     * </ul>
     */
    public static boolean canShowPrintTemplatesTab() {
	if (!PrintTemplatesUtils.hasPrintTemplates())
	    return false;
	List<OutputType> outputTypes = PrintTemplatesGuiUtils.getAllApplicableOutputTypes();
	return outputTypes.size() > 0;
    }

    /**
     * Gets a list, in the user's preference order, of the template families for the given output type that the
     * user has listed as preferred in the user options.
     */
    public static List<TemplateFamily> getPreferredTemplateFamilies(OutputType outputType) {
	String userName = AppContext.getAppContext().getLogin();
	loginOptions options = optionscache.getInstance(userName);
	String value = options.getValue(OptionKeyUtil.getOutputTypeTemplatesKey(outputType));

	// This reads the preferred template families for this output type from user options
	List<String> preferredNames = new ArrayList<String>();
	// StringTokenizer skips empty tokens, so "A,,B" yields [A, B].
	StringTokenizer tokens = new StringTokenizer(value == null ? "" : value, ",");
	while (tokens.hasMoreTokens())
	    preferredNames.add(tokens.nextToken());

	// With no preferences, the factory is not queried at all.
	if (preferredNames.size() == 0)
	    return Collections.emptyList();

	OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
	List<OutputTemplate> templates = otf.availableTemplates(outputType);
	if (templates == null)
	    return Collections.emptyList();
	Map<String, TemplateFamily> map = new HashMap<String, TemplateFamily>();
	for (OutputTemplate template : templates) {
	    String familyName = template.getTemplateFamilyName();
	    // Templates from families outside the user's preference list are ignored.
	    if (!preferredNames.contains(familyName))
		continue;
	    TemplateFamily family = map.get(familyName);
	    if (family == null) {
		family = new TemplateFamily(familyName);
		map.put(familyName, family);
	    }
	    family.addTemplate(template);
	}
	// The order of the result follows the order in the options string.
	List<TemplateFamily> list = new ArrayList<TemplateFamily>();
	for (String familyName : preferredNames) {
	    TemplateFamily family = map.remove(familyName);
	    if (family != null)
		list.add(family);
	}
	return list;

    }

    /**
     * Gets an (unsorted) list of all of the template families that the plugins have reported
     * for the given output type.
     */
    public static List<TemplateFamily> getAvailableTemplateFamilies(OutputType outputType) {

	OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
	List<OutputTemplate> templates = otf.availableTemplates(outputType);
	if (templates == null)
	    return Collections.emptyList();
	Map<String, TemplateFamily> map = new HashMap<String, TemplateFamily>();
	for (OutputTemplate template : templates) {
	    String familyName = template.getTemplateFamilyName();
	    TemplateFamily family = map.get(familyName);
	    if (family == null) {
		family = new TemplateFamily(familyName);
		map.put(familyName, family);
	    }
	    family.addTemplate(template);
	}
	// The order follows HashMap iteration, not the factory's order.
	List<TemplateFamily> list = new ArrayList<TemplateFamily>();
	for (String familyName : map.keySet()) {
	    TemplateFamily family = map.get(familyName);
	    list.add(family);
	}
	return list;
    }

    /**
     * Gets the prompting info object that represents the current system settings for the
     * given output type.
     */
    public static PromptingInfo getPromptingInfo(OutputType outputType) {
	String userName = AppContext.getAppContext().getLogin();
	loginOptions options = optionscache.getInstance(userName);
	String templateFamilyName = options.getValue(OptionKeyUtil.getOutputTypePromptKey(outputType));
	// Stored prompt values: null, blank or "-1" mean ONCE, and "PROMPT" means ALWAYS. Anything
	// else is a family name, trimmed, so " Foo " selects "Foo". Family names "-1" and "PROMPT"
	// therefore cannot be stored as families.
	if (templateFamilyName == null)
	    return new PromptingInfo(PromptMethod.ONCE);
	templateFamilyName = templateFamilyName.trim();
	if (templateFamilyName.length() == 0 || templateFamilyName.equals("-1"))
	    return new PromptingInfo(PromptMethod.ONCE);
	if (templateFamilyName.equals("PROMPT"))
	    return new PromptingInfo(PromptMethod.ALWAYS);
	return new PromptingInfo(templateFamilyName);
    }

    /**
     * Saves the passed prompting info object to the user's system settings for the given
     * output type.
     */
    public static void saveTemplateFamilyPromptSetting(OutputType outputType, PromptingInfo promptingInfo) {
	String userName = AppContext.getAppContext().getLogin();
	loginOptions options = optionscache.getInstance(userName);
	String value;
	PromptMethod promptMethod = promptingInfo.getPromptMethod();
	// Writes the same encoding getPromptingInfo reads, so a saved setting reads back as the same
	// prompt method.
	if (promptMethod == PromptMethod.USE_TEMPLATE_FAMILY)
	    value = promptingInfo.getSelectedTemplateFamilyName();
	else if (promptMethod == PromptMethod.ALWAYS)
	    value = "PROMPT";
	else
	    value = "-1";
	options.putValue(OptionKeyUtil.getOutputTypePromptKey(outputType), value);
    }

    /**
     * Updates the specific options for the given output type into the user's system settings
     * in the cache.  Note that this method does not call optionscache.forceSave(), so you
     * may have to.
     */
    public static void updateToUserOptions(OutputType outputType, PromptingInfo promptingInfo, List<String> preferredTemplateFamilyNames, boolean isUsingPrintTemplates) {
	String userName = AppContext.getAppContext().getLogin();
	loginOptions options = optionscache.getInstance(userName);

	// update the use print templates key
	options.putValue(OptionKeyUtil.getOutputTypeUseSpiffyPrintKey(outputType), isUsingPrintTemplates ? "true" : "false");

	// update the template families key
	String value;
	// Joins the names with commas, e.g. ["A", "B"] gives "A,B"; an empty list gives "". A name
	// containing a comma would read back as two names.
	StringBuilder buf = new StringBuilder();
	boolean first = true;
	for (String templateFamilyName : preferredTemplateFamilyNames) {
	    if (first)
		first = false;
	    else
		buf.append(',');
	    buf.append(templateFamilyName);
	}
	options.putValue(OptionKeyUtil.getOutputTypeTemplatesKey(outputType), buf.toString());

	// update the prompting key
	PromptMethod promptMethod = promptingInfo.getPromptMethod();
	// Same encoding as saveTemplateFamilyPromptSetting.
	if (promptMethod == PromptMethod.USE_TEMPLATE_FAMILY) {
	    value = promptingInfo.getSelectedTemplateFamilyName();
	} else if (promptMethod == PromptMethod.ALWAYS)
	    value = "PROMPT";
	else
	    value = "-1";
	options.putValue(OptionKeyUtil.getOutputTypePromptKey(outputType), value);
    }

    /**
     * Returns whether the user has selected that spiffyprint should be used for the given
     * output type.
     */
    public static boolean isUsingPrintTemplates(OutputType outputType) {

	String userName = AppContext.getAppContext().getLogin();
	loginOptions options = optionscache.getInstance(userName);
	boolean defaultV = false;

	// this output type uses print templates unless the user turned it off
	if (outputType == OutputType.INNREACH_PAGE_LIST_NOTICE)
	    defaultV = true;

	// only output types valid for the current program can use print templates
	String currentProgram = AppContext.getAppContext().getProgramName();

	// A type not valid for the current program always returns false, whatever the stored option
	// says.
	return (outputType.isValidForProgram(currentProgram) && options.getBooleanValue(OptionKeyUtil.getOutputTypeUseSpiffyPrintKey(outputType), defaultV));
    }

    /**
     * Counterpart to {@link PromptingInfo#getSelectedTemplateFamilyName()} -- figures out whether this is a specific family name
     * that is configured, or whether the user wants to always be prompted for which export format
     * to use, or whether the first family in the list is to be used.
     */
    public static PromptingInfo parseSelectedTemplate(OutputType outputType, String templateFamilyName) {
	if (templateFamilyName == null)
	    return new PromptingInfo(PromptMethod.ONCE);
	templateFamilyName = templateFamilyName.trim();
	if (templateFamilyName.length() == 0 || templateFamilyName.equals("-1"))
	    return new PromptingInfo(PromptMethod.ONCE);
	if (templateFamilyName.equals("PROMPT"))
	    return new PromptingInfo(PromptMethod.ALWAYS);

	return new PromptingInfo(templateFamilyName);
    }

    /**
     * Asks whether the passed output template family exists for the given output type in the factory.
     */
    public static boolean outputTemplateFamilyExists(OutputType outputType, String familyName) {
	OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
	List<OutputTemplate> templates = otf.availableTemplates(outputType);
	if (templates == null)
	    return false;
	for (OutputTemplate template : templates) {
	    if (template.getTemplateFamilyName().equals(familyName))
		return true;
	}
	return false;
    }

    /**
     * Returns all of the template families that are registered with the template factory for the
     * given output type.  The TemplateFamily that is returned could very well be empty if there is no
     * match for the requested family name.  Do your own checking -- it's only one call to
     * factory#availableTemplates
     */
    public static TemplateFamily getTemplateFamily(OutputType outputType, String familyName) {
	OutputTemplateFactory otf = OutputTemplateFactory.getImplementation();
	List<OutputTemplate> templates = otf.availableTemplates(outputType);
	// Always returns a non-null family, which is empty when no template matches. Callers must
	// check getTemplates().
	TemplateFamily family = new TemplateFamily(familyName);
	if (templates == null)
	    return family;
	for (OutputTemplate template : templates) {
	    if (template.getTemplateFamilyName().equals(familyName))
		family.addTemplate(template);
	}
	return family;
    }

    /**
     * Given the current state of the system, finds the selected template family for use in
     * printing this output type.  Calls to this method may result in a user interface being
     * shown, if required by the passed combination of parameter settings.  This is an
     * extremely important method.  This default method assumes that automatic printing (silent)
     * should be used, if it has been configured.  If not, then the method may have to display
     * a graphical screen.
     */
    public static TemplateFamily findSelectedTemplateFamily(Container parent, OutputType outputType) {
	// alwaysPrompt false: a saved family is used silently if one is configured.
	return PrintTemplatesGuiUtils.findSelectedTemplateFamily(parent, outputType, false);
    }

    public static TemplateFamily findSelectedTemplateFamily(Container parent, OutputType outputType, boolean alwaysPrompt) {
	return PrintTemplatesGuiUtils.findSelectedTemplateFamily(parent, outputType, alwaysPrompt, null, false);
    }

    /**
     * Given the current state of the system, finds the selected template family for use in
     * printing this output type.  Calls to this method may result in a user interface being
     * shown, if required by the passed combination of parameter settings.  This is an
     * extremely important method.
     */
    public static TemplateFamily findSelectedTemplateFamily(Container parent, OutputType outputType, boolean alwaysPrompt, String templateFamily) {
	return PrintTemplatesGuiUtils.findSelectedTemplateFamily(parent, outputType, alwaysPrompt, templateFamily, false);
    }

    /**
     * Given the current state of the system, finds the selected template family for use in
     * printing this output type.  Calls to this method may result in a user interface being
     * shown, if required by the passed combination of parameter settings.  This is an
     * extremely important method.
     */
    public static TemplateFamily findSelectedTemplateFamily(Container parent, OutputType outputType, boolean alwaysPrompt, String templateFamily, boolean forceShowDialog) {

	PromptMethod promptMethod;
	PromptingInfo promptingInfo;
	if (alwaysPrompt) {
	    // promptingInfo stays null here. It is only read again in the ONCE branch, which this path
	    // never reaches.
	    promptingInfo = null;
	    promptMethod = PromptMethod.ALWAYS;
	} else {

	    // An explicit family name is honoured only when the dialog is not forced and the family
	    // has at least one template. Otherwise the saved prompt setting decides.
	    if (templateFamily != null && (!forceShowDialog)) {
		TemplateFamily family = getTemplateFamily(outputType, templateFamily);
		if (family != null && (! family.getTemplates().isEmpty()))
		    return family;
	    }

	    promptingInfo = getPromptingInfo(outputType);
	    promptMethod = promptingInfo.getPromptMethod();
	    // A saved family is returned without any UI, even when getTemplateFamily finds no
	    // templates for it.
	    if (promptMethod == PromptMethod.USE_TEMPLATE_FAMILY) {
		String familyName = promptingInfo.getSelectedTemplateFamilyName();
		return getTemplateFamily(outputType, familyName);
	    }
	}

	// Very bad:  this dialog depends upon there already being an existing frame or dialog.
	// If there is no Frame or Dialog in the hierarchy of parent components, then we have no
	// dialog to show.
	java.awt.Component window = milmsgbox.getWindowForComponent(parent);
	// The selection dialog needs a Frame or Dialog ancestor of parent. Without one, null is
	// returned and no family is chosen.
	if (window == null)
	    return null;
	TemplateFamily family = null;
	if (window instanceof Frame)
	    family = PrintTemplatesFamilySelectionDialog.getTemplateFamily((Frame) window, outputType, forceShowDialog, templateFamily);
	else if (window instanceof Dialog)
	    family = PrintTemplatesFamilySelectionDialog.getTemplateFamily((Dialog) window, outputType, forceShowDialog, templateFamily);
	else
	    return null;
	if (family == null)
	    return null;

	// Prompt-once mode:  remember the selected family in the user's settings.
	if (promptMethod == PromptMethod.ONCE) {
	    promptingInfo = new PromptingInfo(family.getFamilyName());
	    PrintTemplatesGuiUtils.saveTemplateFamilyPromptSetting(outputType, promptingInfo);
	}

	return family;
    }

    /**
     * Returns the name of the family that is to be used.
     */
    public static String getFirstTemplateFamilyName(OutputType outputType) {

	// first look for the first "preferred" template family by the user
	List<TemplateFamily> preferredFamilies = getPreferredTemplateFamilies(outputType);
	// Preferred families come first, then any family the factory reports; null when neither
	// exists.
	if (preferredFamilies.size() > 0)
	    return preferredFamilies.get(0).getFamilyName();

	// if there are none in "preferred templates", then look for *any* configured family
	List<TemplateFamily> availableFamilies = getAvailableTemplateFamilies(outputType);
	if (availableFamilies.size() > 0)
	    return availableFamilies.get(0).getFamilyName();

	return null;
    }

    /**
     * Returns the foremost template family by the user's logic -- either the first in "preferred templates", or simply the first available if no
     * preferred family is specified under their login options for this output type.
     */
    public static TemplateFamily getFirstTemplateFamily(OutputType outputType) {

	// first look for the first "preferred" template family by the user
	List<TemplateFamily> preferredFamilies = getPreferredTemplateFamilies(outputType);
	// Same order as getFirstTemplateFamilyName, but returns the family itself.
	if (preferredFamilies.size() > 0)
	    return preferredFamilies.get(0);

	// if there are none in "preferred templates", then look for *any* configured family
	List<TemplateFamily> availableFamilies = getAvailableTemplateFamilies(outputType);
	if (availableFamilies.size() > 0)
	    return availableFamilies.get(0);

	return null;
    }

    /**
     * Renders to a browser temp PDF and hands it to AppContext.printPDF. Returns true only when
     * printToPdf produced a file; otherwise the temp file is deleted. An IOException gives false.
     */
    private static boolean printToBrowser(OutputTemplate template, DataSource dataSource) {
    	try {
    	    File outputFile = AppContext.createBrowserTempFile("print", ".pdf");
    	    File pdfOut = template.printToPdf(dataSource, outputFile, false).getKey();
    	    if (pdfOut != null) {
    		AppContext.printPDF(pdfOut);
    		return true;
    	    }
    	    outputFile.delete();
    	} catch (IOException e) {
    	    e.printStackTrace();
    	}
    	return false;
        }

        /**
     * Prints the given output type to the printer -- no dialogs will be displayed.  The given
     * parameters are used for the template search.  If the language is null, then NONE is used;  if the disposition type is
     * unspecified, then ANY will be used for the search;  if the paper size is unspecified, then ANY will be used.
     */
    public static boolean printToPrinter(String familyName, OutputType outputType, DataSource dataSource, String language, DispositionType dispositionType, String paperSize, PrintService ps) {
        // The factory is fetched once and reused by later calls.
        if (m_outputTemplateFactory == null)
            m_outputTemplateFactory = OutputTemplateFactory.getImplementation();

	// Sanity checks on parameters
	if (language == null)
	    language = "NONE";
	if (dispositionType == null)
	    dispositionType = DispositionType.ANY;
	if (paperSize == null)
	    paperSize = "ANY";

	// If we've been given a family name, then use it to retrieve the
	// template.
	OutputTemplate template = null;
	if (familyName == null) {
	    // find the selected template family -- if this method returns null, then we can't do anything
	    TemplateFamily family = findSelectedTemplateFamily(AppContext.getAppContext().getMainPanel(), outputType);
	    if (family == null)
		return false;
	    familyName = family.getFamilyName();
	}

  	// The lookup is always for DispositionType.PRINTER templates.
  	template = m_outputTemplateFactory.lookupTemplate(outputType, familyName, language, DispositionType.PRINTER, paperSize);

  	if (template == null)
  	    return false;

  	// load properties for the given output type, then replace the contents of the printer with our item
  	PageProperties pageProperties = PagePropertiesManager.loadProperties(outputType);
  	if (pageProperties == null)
  	    return false;

            // The web check comes after the page properties load, so missing properties fail even
            // in browser mode.
            if (AppContext.isWebSkin()) {
                return printToBrowser(template, dataSource);
            }

  	// The supplied PrintService replaces whatever printer the saved properties named.
  	pageProperties.setPrinter(new InstalledPrinter(ps));
  	PrinterDisposition disposition = new PrinterDisposition(pageProperties);
  	return template.print(dataSource, disposition);
    }

    /**
     * Prints using the printer (no file output supported) -- the disposition settings from the printer settings are used.
     */
    public static boolean printToPrinter(Container parent, OutputType outputType, DataSource dataSource, String language, DispositionType dispositionType, String paperSize) {
	if (m_outputTemplateFactory == null)
	    m_outputTemplateFactory = OutputTemplateFactory.getImplementation();

	// Sanity checks on parameters
	if (language == null)
	    language = "NONE";
	if (dispositionType == null)
	    dispositionType = DispositionType.ANY;
	if (paperSize == null)
	    paperSize = "ANY";

        // find the selected template family -- if this method returns null, then we can't do anything
        TemplateFamily family = findSelectedTemplateFamily(parent, outputType);
        if (family == null)
            return false;

	// The family's own templates are tried first, then a factory lookup under the same family
	// name.
	OutputTemplate template = family.findMatchingPhysicalTemplate(language, dispositionType, paperSize);
	if (template == null) {
	    template = m_outputTemplateFactory.lookupTemplate(outputType, family.getFamilyName(), language, dispositionType, paperSize);
	    if (template == null)
		return false;
	}

            // In web skin, output goes to the browser before any printer settings are needed.
            if (AppContext.isWebSkin()) {
                return printToBrowser(template, dataSource);
            }

	// load properties for the given output type -- if there is no "current settings", then ask the user.
	PageProperties pageProperties = PagePropertiesManager.loadProperties(outputType);
	// Missing settings or a missing printer open the settings dialog. The second check covers the
	// user leaving it without a printer.
	if (pageProperties == null || pageProperties.getPrinter() == null)
	    pageProperties = PrinterSettingsDialog.getPageProperties(parent, outputType, false);
	if (pageProperties == null || pageProperties.getPrinter() == null)		// user has no settings to save
	    return false;
	PrinterDisposition disposition = new PrinterDisposition(pageProperties);
	return template.print(dataSource, disposition);
    }

    public static boolean printToFile(Container parent, OutputType outputType, DataSource dataSource, File file, ExportFormat exportFormat, String language, DispositionType dispositionType, String paperSize) {
	// PRINTER means printer output, which has no file to write to.
	if (exportFormat == ExportFormat.PRINTER)
	    throw new IllegalArgumentException("Export format cannot be ExportFormat.PRINTER");
	// find the selected template family -- if this method returns null, then we can't do anything
	TemplateFamily family = findSelectedTemplateFamily(parent, outputType);
	if (family == null)
	    return false;

	// Only the family's own templates are tried; there is no factory fallback here.
	OutputTemplate template = family.findMatchingPhysicalTemplate(language, dispositionType, paperSize);
	if (template == null)
	    return false;

            // In web skin the file argument is not used. Output goes to a download temp file and
            // is rendered on a background thread. The return value is that of preparationStarted,
            // not of the print itself.
            if (AppContext.isWebSkin()) {
            	try {
            	    File outFile = AppContext.getDownloadHandler().createTempFile("printToFile", "");
            	    final FileProperties fileProperties = new FileProperties(outFile, exportFormat);
            	    final FileDisposition disposition = new FileDisposition(fileProperties);
            	    new Thread() {
            		public void run()
            		{
            		    if (template.print(dataSource, disposition))
            		    {
            			// Completion is posted to the Swing event thread, and only when printing
            			// succeeded.
            			javax.swing.SwingUtilities.invokeLater(new Runnable()
            			{
            			    public void run()
            			    {
            				com.taltalix.AppContext.getDownloadHandler().preparationCompleted();
            			    }
            			});
            		    }
            		}
            	    }.start();
            	    return AppContext.getDownloadHandler().preparationStarted(parent, true, "Print to file", "printout", exportFormat.getFileExtension(), null, outFile, true);
            	} catch (IOException e)
            	{
            	    e.printStackTrace();
            	    return false;
                }
            }

	// Desktop path: prints synchronously to the given file.
	FileProperties fileProperties = new FileProperties(file, exportFormat);
	FileDisposition disposition = new FileDisposition(fileProperties);
	return template.print(dataSource, disposition);
    }

    /**
     * Assuming that any dialogs have been successfully passed through -- i.e., any configuration
     * is complete, and we should just print -- this method somehow prints.  If we're exporting to
     * a file, then no dialog is shown.  If we're printing with the printer, then we delegate to the
     * template that uses the printer's settings as the disposition.
     */
    public static boolean print(Container parent, OutputType outputType, DataSource dataSource, String language, DispositionType dispositionType, String paperSize) {
	PageProperties pageProperties = PagePropertiesManager.loadProperties(outputType);
	ExportFormat exportFormat = pageProperties.getExportFormat();
	// The saved export format picks printer output or file export to the saved export path.
	return exportFormat == ExportFormat.PRINTER ? PrintTemplatesGuiUtils.printToPrinter(parent, outputType, dataSource, language, dispositionType, paperSize) : PrintTemplatesGuiUtils.printToFile(parent, outputType, dataSource, pageProperties.getOutputExportPath(), exportFormat, language, dispositionType, paperSize);
    }

    /**
     * Prints the given queue for the given output type, using the user's printer settings
     * or file export settings.
     */
    public static boolean print(Container parent, OutputType outputType, TemplateOutputQueue queue) {
	// Any null argument returns false without showing anything.
	if (parent == null || outputType == null || queue == null)
	    return false;

	// the user's settings -- create a corresponding disposition object
	PageProperties pageProperties = PagePropertiesManager.loadProperties(outputType);
	ExportFormat exportFormat = pageProperties.getExportFormat();
	Disposition disposition = null;
	if (exportFormat == ExportFormat.PRINTER) {
	    if (pageProperties == null || pageProperties.getPrinter() == null)
		pageProperties = PrinterSettingsDialog.getPageProperties(parent, outputType, false);
	    if (pageProperties == null || pageProperties.getPrinter() == null)		// user has no settings to save
		return false;
	    disposition = new PrinterDisposition(pageProperties);
	} else {
	    File file = pageProperties.getOutputExportPath();
	    FileProperties fileProperties = new FileProperties(file, exportFormat);
	    disposition = new FileDisposition(fileProperties);
	}
	return queue.print(disposition);
    }

    /**
     * Shows a warning dialog describing the reported error, if any error was reported.
     */
    public static void displayErrorResponseDialog(Container parent) {
	// No dialog is shown when nothing was reported.
	if (ErrorResponse.noErrorsReported())
	    return;
	milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);

	mb.addObjElement(new ErrorMessagePanel());
	mb.showDialog(milmsgbox.getWindowForComponent(parent));
    }

    static class ErrorMessagePanel extends JPanel {
	private final milstring ms = milstring.getInstance();
	private final JLabel messageField;
	public ErrorMessagePanel() {
	    super(new FlowLayout());
	    messageField = new JLabel();
	    add(messageField);

	    // Each ErrorType needs its own branch. An unlisted type throws IllegalArgumentException.
	    ErrorType errorType = ErrorResponse.getErrorType();
	    if (errorType == ErrorType.DOCUMENT_EXPORTING_ERROR)
		messageField.setText(buildDocumentExportingErrorMessage());
	    else if (errorType == ErrorType.DOCUMENT_RENDERING_ERROR)
		messageField.setText(buildDocumentRenderingErrorMessage());
	    else if (errorType == ErrorType.TEMPLATE_COMPILATION_ERROR)
		messageField.setText(buildTemplateCompilationErrorMessage());
	    else if (errorType == ErrorType.INTERNAL_ERROR)
		messageField.setText(buildInternalErrorMessage());
	    else if (errorType == ErrorType.CANCELLED)
		messageField.setText(buildCancelledErrorMessage());
	    else if (errorType == ErrorType.NONE)
		messageField.setText(buildNoneErrorMessage());
	    else
		throw new IllegalArgumentException("Unknown error type: " + errorType);
	}

	private String buildDocumentExportingErrorMessage() {
	    return ms.getString("The document was rendered but could not be printed.");
	}
	private String buildDocumentRenderingErrorMessage() {
	    return ms.getString("The document could not be rendered by the printing engine.");
	}
	private String buildTemplateCompilationErrorMessage() {
	    return ms.getString("The template for this output type could not be compiled.");
	}
	private String buildInternalErrorMessage() {
	    // Wrapped in HTML so the JLabel honours the line breaks.
	    StringBuffer buf = new StringBuffer();
	    buf.append("<html><body>");
	    buf.append(ms.getString("An internal error occurred.  Call III."));
	    buf.append("<br><br>");
	    // %0 is filled with the reported message by ms.format.
	    buf.append(ms.format("Error message reported: %0", ErrorResponse.getMessage()));
	    buf.append("</body></html>");
	    return buf.toString();
	}
	private String buildCancelledErrorMessage() {
	    return ms.getString("The request was cancelled.");
	}
	private String buildNoneErrorMessage() {
	    return ms.getString("No error occurred.  Congratulations!");
	}
    }
}
