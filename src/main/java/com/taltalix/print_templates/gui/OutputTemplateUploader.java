package com.taltalix.print_templates.gui;

import com.taltalix.core.upload.UploadAndProcessFile;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.template.OutputTemplate;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Map;

import javax.swing.JLabel;

/**
* This class implements the uploader/importer for output templates.
*
*/
public class OutputTemplateUploader extends UploadAndProcessFile {
    private File templateZipFile;
    private OutputType outputType;
    private String templateFamilyName;
    private String description;
    private String language;
    private DispositionType dispositionType;
    private String paperSize;
    private String masterReportName;
    private boolean isDefault;
    private boolean force;

    /**
    * Constructs a template uploader (importer).
    *
    * @param parent the parent window to use if a modal dialog box must
    * be presented
    * @param templateZipFile the File object representing the ZIP
    * archive containing the common printer or output template(s)
    * to import
    * @param outputType the <code>OutputType</code> of the templates
    * @param templateFamilyName the name of the template family to use
    * during the import process
    * @param description the description to use for the new template
    * @param language the language of the new template
    * (may be <code>null</code>)
    * @param dispositionType the <code>DispositionType</code> of the
    * new template
    * @param paperSize the name of the paper size of the new template
    * @param masterReportName the name of the template master report
    */

    private OutputTemplateUploader(
        Component parent,
        File templateZipFile,
        OutputType outputType,
        String templateFamilyName,
        String description,
        String language,
        DispositionType dispositionType,
        String paperSize,
        String masterReportName,
        boolean isDefault,
        boolean force)
    {
        // The parent is handed to UploadAndProcessFile, which owns any dialog or progress display.
        super(parent);

        this.templateZipFile = templateZipFile;
        this.outputType = outputType;
        this.templateFamilyName = templateFamilyName;
        this.description = description;
        this.language = language;
        this.dispositionType = dispositionType;
        this.paperSize = paperSize;
        this.masterReportName = masterReportName;
        this.isDefault = isDefault;
        this.force = force;
    }

    /**
    * This method implements something similar to a callback. It gets
    * called by superclass code embedded in the UploadAndProcessFile
    * class to choose the file to upload.
    * 
    * @return the file to import
    */

    public File chooseFile() {
        // No chooser is shown here. The ZIP file given at construction is always the file
        // uploaded.
        return templateZipFile;
    }

    /**
    * This method implements something similar to a callback. It gets
    * called after the upload and process is completed.
    *
    * @return false
    */

    public boolean doIfFinished() {
        // The fixed return values of these callbacks are interpreted by UploadAndProcessFile.
        return false;
    }

    /**
    * This method implements something similar to a callback. It gets
    * called if the upload and process is cancelled.
    *
    * @return true
    */

    public boolean doIfCancelled() {
        return true;
    }

    /**
    * This method implements something similar to a callback. It returns
    * the size of each block of data to upload.
    *
    * @return 65536 (indicates a block size of 64 kilobytes)
    */

    public int getPageByteLen(){
        // 65536 = 64 * 1024 bytes per block. For example, a 200 KB ZIP (204800 bytes) is sent in 4
        // blocks, the last holding 8192 bytes.
        return 65536;
    }

    /**
    * This method implements something similar to a callback. It returns
    * the label for the progress monitor component.
    *
    * @return a component for the progress monitor label
    */

    public Component getTaskLabel(){
        milstring ms = milstring.getInstance();

        // %0 receives the output type name and %1 the template family name.
        String text = ms.format
            ("Importing %0 template %1", outputType.getName(), templateFamilyName);
        return new JLabel(text);
    }

    /**
    * This method implements something similar to a callback. It returns
    * the title for the progress monitor component.
    *
    * @return an empty title
    */

    public String getTaskTitle(){
        return "";
    }

    /**
    * This method implements something similar to a callback. This method
    * is responsible for processing the uploaded file.
    *
    * @return the result of processing the server's response
    */

    public boolean processFile(){
        // The error response is reset before the server call, so this import starts from a cleared
        // error state.
        ErrorResponse.reset();

        // getServerFile() names the uploaded copy on the server side. The language argument may be
        // null.
        Map map = MildataProtocols.addPhysicalTemplate(
            getServerFile(),
            outputType,
            masterReportName,
            templateFamilyName,
            description,
            language,
            dispositionType,
            paperSize,
            isDefault,
            force);

        // The boolean from response processing becomes the result of processFile().
        return OutputTemplate.processPrintTemplatesResponse(map,
            "processFile()", "addSpiffyPrintTemplate()");
    }

    /**
    * Uploads (imports) a template from a ZIP file to the server.
    * 
    * @param parent the parent component to use for displaying dialog boxes
    * @param templateZipFile the File object representing the ZIP
    * archive containing the common printer or output template(s)
    * to import
    * @param outputType the <code>OutputType</code> of the templates
    * @param templateFamilyName the name of the template family to use
    * during the import process
    * @param description the description to use for the new template
    * @param language the language of the new template
    * (may be <code>null</code>)
    * @param dispositionType the <code>DispositionType</code> of the
    * new template
    * @param paperSize the name of the paper size of the new template
    * @param masterReportName the name of the template master report
    * @param isDefault true if this template should be the default template
    * for the output type, or false if not
    * @return the result of the upload
    */
    
    public static boolean uploadTemplateToServer(
        Container parent,
        File templateZipFile,
        OutputType outputType,
        String templateFamilyName,
        String description,
        String language,
        DispositionType dispositionType,
        String paperSize,
        String masterReportName,
        boolean isDefault,
        boolean force)
    {
        /* Get the parent window to use when displaying dialog boxes. */

        Component window = milmsgbox.getWindowForComponent(parent);

        /* Upload (import) the file. */
        
        OutputTemplateUploader importer = new OutputTemplateUploader(
            window, templateZipFile, 
            outputType, templateFamilyName, description, language, 
            dispositionType, paperSize, masterReportName, isDefault, force);
        // The result of uploadFile() is returned unchanged to the caller.
        boolean cancelled = importer.uploadFile();
        return cancelled;
    }
}
