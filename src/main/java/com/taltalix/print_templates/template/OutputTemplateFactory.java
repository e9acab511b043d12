package com.taltalix.print_templates.template;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.jasper.JasperOutputTemplateFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Engine-neutral lookup and listing of templates. getImplementation() picks the concrete factory,
 * and subclasses build the engine's OutputTemplate in createTemplate.
 */
public abstract class OutputTemplateFactory {

    public OutputTemplateFactory() {

    } // ctor(0)

    /**
     * Returns a template from the background store.  The search looks for 
     * the best possible match.  For example, if there is no locale match 
     * for the language, the default (no locale) template will be matched as
     * an alternative.  The same is true for the disposition settings, if 
     * defined.  If no match is available, it is an error.
     *
     * @param outputType the "output type" of the family name
     * @param templateFamilyName template family name
     *
     * @return the template, or null if no such template exists.
     */
    public final OutputTemplate lookupTemplate(OutputType outputType,
            String templateFamilyName) {
        // A null language never equals a template's language, so no exact match is possible.
        // "NONE" templates then score highest on language.
        return lookupTemplate(outputType, templateFamilyName, null, DispositionType.ANY, "ANY");
    }

    /**
     * {@link #lookupTemplate(OutputType, String)}
     */
    public final OutputTemplate lookupTemplate(OutputType outputType, 
                                               String templateFamilyName, 
                                               String language) {
        return lookupTemplate(outputType, templateFamilyName, language, DispositionType.ANY, "ANY");
    }

    /**
     * {@link #lookupTemplate(OutputType, String)}
     */
    public final OutputTemplate lookupTemplate(OutputType outputType, 
                                               String templateFamilyName,
                                               String language, 
                                               DispositionType disposition) {
        return lookupTemplate(outputType, templateFamilyName, language, disposition, "ANY");
    }


    /**
     * One server call lists every template of the output type, each element parsed from its
     * toString(). Returns null with ErrorResponse set on a null reply, a non-"ok" status or an
     * empty list. A missing status counts as success.
     */
    private TemplateAttributes[] getTemplateAttributes(OutputType outputType) {
        Map map = MildataProtocols.lookupTemplates(outputType);

        if (null == map) {
            ErrorResponse.createInternalError("MildataProtocols.lookupTemplates() returned null");
            return null;
        }

        Object status = map.get("status");
        if ((null != status) && (!status.equals("ok"))) {
            ErrorResponse.createInternalError(
                "MildataProtocols.lookupTemplates() returned error: " + map.get("message"));
            return null;
        }

        List templateList = (List)map.get("templates");

        if ((null == templateList) || (0 == templateList.size())) {
            ErrorResponse.createInternalError("No templates of the specified output type");
            return null;
        }

        TemplateAttributes[] templateAttrs =
            new TemplateAttributes[templateList.size()];

        for (int i = 0; i < templateList.size(); ++i) {
            templateAttrs[i] = 
                new TemplateAttributes(outputType, templateList.get(i).toString());
        }

        return templateAttrs;

    } // getTemplateAttributes


    /**
     * Returns a template from the background store, choosing the best
     * match for the given attributes.
     *
     * @param outputType the "output type" of the family name
     * @param templateFamilyName template family name
     *
     * @return the template, or null if no such template exists.
     */
    public final OutputTemplate lookupTemplate(OutputType outputType, 
                                               String templateFamilyName, 
                                               String language, 
                                               DispositionType disposition,
                                               String paperSize) {

        ErrorResponse.reset();

        TemplateAttributes[] templateAttrs = 
            this.getTemplateAttributes(outputType); 

        if (null == templateAttrs) {
            // user already has error
            return null;
        }

        // start the "best match" computation: an exact match,
        // or else the template with the highest weight

        TemplateAttributes bestMatchingTemplateAttrs = null;
        // Holds the best weight so far. Starting at -1 lets a family match that scores 0 still be
        // chosen.
        int bestIndex = -1;     // all positive are ok

        TemplateAttributes attrs = null; // for the loop
        for (int i = 0; i < templateAttrs.length; ++i) {

            attrs = templateAttrs[i];

            if (!templateFamilyName.equals(attrs.getTemplateFamilyName())) {
                // It's not a match
                continue; // for loop
            }

            // The exact match needs language, disposition and paper size. Paper size plays no part
            // in the weights below.
            if (attrs.getLanguage().equals(language) &&
                    attrs.getDispositionType().
                    equalDispositionType(disposition) &&
                    attrs.getPaperSize().equals(paperSize)) {
                // found it - stop searching
                bestMatchingTemplateAttrs = attrs;
                break; // for loop
            }

            // else we keep looking for a good one - that is, the 
            // the template that has the highest total weight.

            int weight = 0; 

            // more weight if the language is a match
            if (attrs.getLanguage().equals(language)) {
                // A language match (20) outweighs any disposition score (at most 10). A template
                // in the requested language but with the wrong disposition scores 20 or 23. A
                // "NONE" template with the right disposition scores 15.
                weight += 20;
            } else if (attrs.getLanguage().equals("NONE")) {
                // at least it's general template - say we prefer that.
                weight += 5;
            }
            // else not even a no-language match

            // more weight if the disposition type is a match
            if (attrs.getDispositionType().
                    equalDispositionType(disposition)) {
                weight += 10;
            } else if ((disposition == DispositionType.ANY) || 
                    (attrs.getDispositionType() == DispositionType.ANY)) {
                // the demand or the service is wildcarded - again,
                // it's a general template - prefer that.
                weight += 3;
            }
            // else not even a no-disposition match

            if (weight <= bestIndex) {
                //prefer first match that results in the highest
                //indexed (best matching) template.
                continue;
            }

            bestIndex = weight;
            bestMatchingTemplateAttrs = attrs;


        } // for template attributes


        if (null == bestMatchingTemplateAttrs) {
            ErrorResponse.createInternalError("No matching templates were found");
            return null;
        }

        // A second request fetches the full record for the chosen attributes. Its reply replaces
        // the requested language, disposition and paper size below, so the template carries the
        // server's values.
        Map map = MildataProtocols.getPhysicalTemplateInfo(
            outputType, templateFamilyName,
            bestMatchingTemplateAttrs.getLanguage(),
            bestMatchingTemplateAttrs.getDispositionType(),
            bestMatchingTemplateAttrs.getPaperSize());

        if (!OutputTemplate.processPrintTemplatesResponse(map,
                "getPhysicalTemplateInfo()",
                "getPhysicalTemplateInfo()")) {
            return null;
        }

        String physical_template_name = (String)map.get("physical_template_name");
        String description = (String)map.get("description");
        language = (String)map.get("language");
        disposition = DispositionType.lookupDispositionType((String)map.get("disposition_type"));
        paperSize = (String)map.get("paper_type");
        String str_isDefaultAttributeTemplate = (String)map.get("is_default");
        // Only the exact string "true" marks the default template; absent or any other value gives
        // false.
        boolean isDefaultAttributeTemplate = ((null != str_isDefaultAttributeTemplate) &&
            (str_isDefaultAttributeTemplate.equals("true")));

        // the physical template name is not the same as the template family name.
        return this.createTemplate(outputType, templateFamilyName,
            physical_template_name,
            description, language, disposition, paperSize, 
            isDefaultAttributeTemplate);

    } // lookupTemplate(5)

    /**
     * Returns all of the templates defined for the specified
     * output type.
     *
     * @param outputType the "output type" of the family name
     *
     */
    public List<OutputTemplate> availableTemplates(OutputType outputType) {

        // Lists templates of every family. The result is null rather than empty when there are
        // none, because getTemplateAttributes treats an empty list as an error.
        ErrorResponse.reset();

        TemplateAttributes[] templateAttrs = 
            this.getTemplateAttributes(outputType); 

        if (null == templateAttrs) {
            // user already has error
            return null;
        }

        List<OutputTemplate> templates = new ArrayList<>();

        for (TemplateAttributes attrs : templateAttrs) {

            String physicalTemplateName = attrs.getPhysicalTemplateName();
            String description = attrs.getDescription();

            String language = attrs.getLanguage();
            DispositionType dispositionType = attrs.getDispositionType(); 
            String paperSize = attrs.getPaperSize();
            boolean isDefaultAttributeTemplate = attrs.isDefault();

            OutputTemplate t = createTemplate(outputType, 
                attrs.getTemplateFamilyName(), physicalTemplateName,
                description, language, dispositionType, paperSize, 
                isDefaultAttributeTemplate);

            templates.add(t);
        }
        
        return templates;

    } // availableTemplates

    abstract protected OutputTemplate createTemplate(
            OutputType outputType, String templateFamilyName,
            String physicalTemplateName, String description, 
            String language, DispositionType dispositionType,
            String paperSize, boolean defaultAttributeTemplate);

    /**
     * Determines if the file actually seems to contain a template.
     */
    public abstract boolean isReportFile(File file); 

    /**
     * Prepares a template zip file for clients that cannot compile 
     * templates themselves.
     */
    public abstract File 
    createPhysicalTemplateZipFile(OutputType outputType,
                                  File[] reportFile, 
                                  File workFolder, 
                                  String zipFileName); 

    /**
     * Only the engine name "JasperReports" is recognised; any other name gives null. The
     * configured name must be non-null here.
     */
    public static 
    final OutputTemplateFactory getImplementation() {

        OutputTemplateFactory impl = null;

        String engineName = PrintTemplatesUtils.getPtEngineEOValue();

        if (engineName.equals("JasperReports")) {
            impl = JasperOutputTemplateFactory.getInstance();
        }
        
        return impl;

    } // getImplementation

} // class OutputTemplateFactory
