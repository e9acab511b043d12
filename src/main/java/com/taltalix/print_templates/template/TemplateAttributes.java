/*
 * Holds the attributes of one print template for an output type, filled either by parsing a
 * pipe-delimited line or through the setters. The parsing constructor reads seven fields in a
 * fixed order: family name, physical template name, language, disposition type, paper size,
 * default flag and description. The template files are only ever attached through
 * setPhysicalTemplateFiles. isValid checks the family name and paper size, and needs those files
 * unless the output type reports it has no attributes.
 */
package com.taltalix.print_templates.template;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.OutputType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class TemplateAttributes
{
    private OutputType outputType;
    private String unparsedLine;

    private String templateFamilyName;
    private String physicalTemplateName;
    private String language;
    private DispositionType dispositionType;
    private String paperSize;
    /**
     * This field has package access rather than private, so code in the same package can read or
     * set it without going through setDefault and isDefault.
     */
    boolean defaultTemplate;
    private String description;
    
    /**
     * No constructor sets this field, so it stays null until setPhysicalTemplateFiles is called,
     * and isValid depends on it.
     */
    private File[] physicalTemplateFiles;

    public TemplateAttributes( OutputType outputType, String unparsedLine )
    {
        this( outputType );
        this.unparsedLine = unparsedLine;
        // The '|' is escaped because split takes a regex. The line needs at least 7 fields or the
        // indexing below throws. The -1 limit keeps trailing empty fields, so an empty last field
        // still gives 7 tokens.
        String[] tokens = unparsedLine.split( "\\|", -1 );
        // Fields are positional, so a line such as "Family|file.tpl|en|X|Letter|true|Desc" fills
        // the fields in this order. The disposition code is turned into a DispositionType by
        // lookupDispositionType.
        this.templateFamilyName = tokens[0];
        this.physicalTemplateName = tokens[1];
        this.language = tokens[2];
        this.dispositionType = DispositionType.lookupDispositionType( tokens[3] );
        this.paperSize = tokens[4];
        // Only the exact lowercase text "true" sets the flag, so "TRUE" or " true" both give
        // false.
        this.defaultTemplate = tokens[5].equals( "true" );
        this.description = tokens[6];
    }

    /**
     * Only the output type is set here, and every other field keeps its default until a setter
     * assigns it.
     */
    public TemplateAttributes( OutputType outputType )
    {
        this.outputType = outputType;
    }

    /**
     * Prints each field as a name=value line into an in-memory buffer. ByteArrayOutputStream.close
     * has no effect, and the bytes are decoded with the platform default charset.
     */
    public String toString() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream out = new PrintStream( baos );
        out.printf( "outputType=%s\n", this.outputType );
        out.printf( "templateFamilyName=%s\n", this.templateFamilyName );
        out.printf( "physicalTemplateName=%s\n", this.physicalTemplateName );
        out.printf( "language=%s\n", this.language );
        out.printf( "dispositionType=%s\n", this.dispositionType );
        out.printf( "paperSize=%s\n", this.paperSize );
        out.printf( "defaultTemplate=%s\n", this.defaultTemplate );
        out.printf( "description=%s\n", this.description );
        out.printf( "unparsedLine=%s\n", this.unparsedLine );
        try {
            baos.close();
        } catch (IOException e) {}
        return new String( baos.toByteArray() );
    }

    public OutputType getOutputType() {
        return outputType;
    }

    public String getUnparsedLine() {
        return this.unparsedLine;
    }

    public void setTemplateFamilyName( String templateFamilyName ) {
        this.templateFamilyName = templateFamilyName;
    }

    public String getTemplateFamilyName() {
        return templateFamilyName;
    }

    public void setPhysicalTemplateName( String physicalTemplateName ) {
        this.physicalTemplateName = physicalTemplateName;
    }

    public String getPhysicalTemplateName() {
        return physicalTemplateName;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setDispositionType( DispositionType dispositionType ) {
        this.dispositionType = dispositionType;
    }

    public DispositionType getDispositionType() {
        return dispositionType;
    }

    public void setPaperSize( String paperSize ) {
        this.paperSize = paperSize;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public void setDefault( boolean defaultTemplate ) {
        this.defaultTemplate = defaultTemplate;
    }

    public boolean isDefault() {
        return defaultTemplate;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPhysicalTemplateFiles( File[] physicalTemplateFiles ) {
        this.physicalTemplateFiles = physicalTemplateFiles;
    }

    public File[] getPhysicalTemplateFiles() {
        return physicalTemplateFiles;
    }

    /**
     * A blank name fails the check: for example, a paper size of "  " trims to length 0 and makes
     * the result false, whatever the output type or files are.
     */
    public boolean isValid() {
        return (templateFamilyName != null && templateFamilyName.trim().length() != 0) &&
            (paperSize != null && paperSize.trim().length() != 0 ) &&
            ( outputType.hasNoAttributes() ||
                (physicalTemplateFiles != null && physicalTemplateFiles.length != 0)
            );
    }

}
