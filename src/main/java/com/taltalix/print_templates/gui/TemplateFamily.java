package com.taltalix.print_templates.gui;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.template.OutputTemplate;

import java.util.ArrayList;
import java.util.List;

 /**
 * Maintains a list of OutputTemplates, called a "TemplateFamily".
 * Each individual OutputTemplate contained in this list corresponds
 * to one physical template file.
 *
 */

public class TemplateFamily implements Comparable {

    private String familyName;

    /** List of OutputTemplate objects. */
    private List<OutputTemplate> templates;

    public TemplateFamily( String familyName, List<OutputTemplate> templates) {
        this.familyName = familyName;
        // The caller's list is stored as given, so later add and remove calls change that same
        // list.
        this.templates = templates;
    }

    public TemplateFamily( String familyName) {
        this.familyName = familyName;
        templates = new ArrayList<OutputTemplate>();
    }


    public void setFamilyName( String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * Returns the list of OutputTemplates.
     */
    public List<OutputTemplate> getTemplates() {
        // This is the live list, so changes made through it alter this family.
        return templates;
    }

    public void addTemplate( OutputTemplate template) {
        templates.add(template);
    }

    /**
     * Removes the specified OutputTemplate from the TemplateFamily.
     * @param template the OutputTemplate to be removed
     */
    public void removeTemplate( OutputTemplate template) {
        templates.remove( template);
    }

    /**
     * Removes the specified OutputTemplate from the TemplateFamily.
     * @param template the OutputTemplate to be removed
     * @return the index of the OutputTemplate within the list
     *  of OutputTemplates before the OutputTemplate was removed
     */
    public int removeTemplateIndex( OutputTemplate template) {
        // indexOf and remove both act on the first equal element, so the index returned is that of
        // the one removed; it is -1 and nothing is removed if the template is absent.
        int index = templates.indexOf(template);
        templates.remove( template);
        return index;
    }

    /**
     * Adds an OutputTemplate to list of OutputTemplates at
     * the specified index.
     */
    public void addTemplateIndex( int index, OutputTemplate template) {
        // The index must be from 0 to the list size. Passing an index from removeTemplateIndex
        // puts a template back in its old place.
        templates.add(index, template);
    }

    public String toString() {
        return familyName;
    }


    /**
     * Families sort by name, case-sensitively; a null name throws NullPointerException.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof TemplateFamily)) {
            throw new IllegalArgumentException("obj is not a TemplateFamily");
        }
        TemplateFamily tf = (TemplateFamily)obj;
        return this.familyName.compareTo(tf.getFamilyName());
    }

    /**
     * Searches through the list of output templates, looking for
     * one with the specified language, disposition type, and
     * paperSize.
     * @param language the desired print job language,
     *  or null to use "NONE"
     * @param dispositionType the desired disposition type,
     *  or null for DispositionType.ANY
     * @param paperSize the desired paper size,
     *  or null for "ANY"
     * @return the matching OutputTemplate, or null if none found
     */
    public OutputTemplate findMatchingPhysicalTemplate(
        String language, DispositionType dispositionType,
        String paperSize) {


        // A null language becomes "NONE", which templates must match exactly because language has
        // no wildcard.
        if (language == null) {
            language = "NONE";
        }
        if (dispositionType == null) {
            dispositionType = DispositionType.ANY;
        }
        if (paperSize == null) {
            paperSize = "ANY";
        }

        // The first match in list order wins, so the order decides between a specific template and
        // an "ANY" one. Only the template's values act as wildcards. For a request for "A4",
        // templates with "A4" or "ANY" match, and "LETTER" is skipped.
        for (OutputTemplate template : templates) {
            if (     !template.getLanguage().equals( language)
                    ||
                     (
                       template.getDispositionType() != dispositionType
                       &&
                       template.getDispositionType() != DispositionType.ANY
                     )
                   ) {
                continue;
            }

            // At this point the language and disposition type match, so
            // consider the paper size.

            if (       !template.getPaperSize().equals( paperSize)
                    && !template.getPaperSize().equals("ANY")
                    ) {
                continue;
            }

            // At this point, the language, disposition type and paper size
            // match!
            return template;


        }
        return null;
    }


}
