/*
 * Models one stored print template by its identifying attributes (output type, family name,
 * physical name, description, language, disposition, paper size, default flag, soft-deleted flag).
 * delete, modify and rename send those attributes to the server through MildataProtocols, and
 * processPrintTemplatesResponse turns each reply map into a boolean plus an ErrorResponse entry.
 * The class implements the ClientCache.Host callbacks and passes itself to each CacheManager it
 * builds. Those callbacks rewrite server URLs and fetch template bytes over a URLConnection.
 * Server, cache and download operations reset ErrorResponse before they start. Engine-specific
 * subclasses supply export, compilation and printing.
 */
package com.taltalix.print_templates.template;

import com.taltalix.cache.ClientCache;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.ErrorResponse;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.cache.CacheManager;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.disposition.Disposition;
import com.taltalix.print_templates.queue.QueuedPrintJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.AbstractMap;
import java.util.Map;

/**
 * Comparable is used in its raw form, so compareTo accepts any Object and rejects anything that is
 * not an OutputTemplate at run time.
 */
public abstract class OutputTemplate implements Comparable,
        ClientCache.Host {

    /**
     * Besides being sent to the server, the output type decides in getCompiledTemplate whether a
     * lookup under the old-style file name is tried.
     */
    private OutputType outputType;
    /**
     * Apart from description, this is the only identity field that changes after construction:
     * rename replaces it, but only after the server accepts the new name. It is also the sort key
     * in compareTo and the first part of the cached file name.
     */
    private String templateFamilyName;
    /**
     * Not sent in any server call made here; it only appears in toString.
     */
    private String physicalTemplateName;
    private String description;
    /**
     * The literal "NONE" marks a language-independent template. getTemplateFileName calls equals
     * on this value, so it must not be null.
     */
    private String language;
    private DispositionType dispositionType;
    /**
     * The literal "ANY" is the paper-size wildcard that getTemplateFileName checks for.
     */
    private String paperSize;
    /**
     * Written as "true" or "false" into the attributed cache file name and sent as part of the
     * server key.
     */
    private boolean defaultAttributeTemplate;
    private boolean softDeleted;

    /**
     * Values are stored exactly as given, with no checks. A null language or disposition only
     * fails later, in getTemplateFileName or rename.
     */
    public OutputTemplate(
            OutputType outputType, String templateFamilyName,
            String physicalTemplateName, String description, 
            String language, DispositionType dispositionType,
            String paperSize, boolean defaultAttributeTemplate, 
            boolean softDeleted) {

        this.outputType = outputType;
        this.templateFamilyName = templateFamilyName;
        this.physicalTemplateName = physicalTemplateName;
        this.description = description;
        this.language = language;
        this.dispositionType = dispositionType;
        this.paperSize = paperSize;
        this.defaultAttributeTemplate = defaultAttributeTemplate;
        this.softDeleted = softDeleted;

    } // ctor(9)

    /** 
     * The "type" of template.  The valid values are dependent 
     * upon the engine used.
     */
    public OutputType getOutputType() {
        return this.outputType;
    }

    /**
     * The logical name of the template family.
     *
     * @see #isDefaultAttributeTemplate()
     */
    public String getTemplateFamilyName() {
        return this.templateFamilyName;
    }

    public String getPhysicalTemplateName() {
        return this.physicalTemplateName;
    }

    /**
     * The human-readable description of the template.
     */
    public String getDescription() {
        return this.description;
    } 

    /**
     * The language associated with this template, or "NONE" if the
     * template does not depend upon the language.
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * The "disposition type" for the content in the template.
     */
    public DispositionType getDispositionType() {
        return this.dispositionType;
    }

    /**
     * The size of the paper.
     */ 
    public String getPaperSize() {
        return this.paperSize;
    }

    /**
     * Indicates if this is the "default" attributes template.
     */
    public boolean isDefaultAttributeTemplate() {
        return this.defaultAttributeTemplate;
    }

    /**
     * Indicates if this template is soft deleted.
     */
    public boolean isSoftDeleted() {
        return this.softDeleted;
    }

    /**
     * The server finds the template by six values: output type, family, language, disposition,
     * paper size and default flag. The physical name is not part of that key. The local object,
     * including softDeleted, is not changed.
     */
    public boolean delete() {

        // Cleared first so that any error left afterwards comes from this delete call.
        ErrorResponse.reset();

        Map response = MildataProtocols.deletePhysicalTemplate(
            this.getOutputType(), this.getTemplateFamilyName(), this.getLanguage(),
            this.getDispositionType(), this.getPaperSize(), this.isDefaultAttributeTemplate());

        return OutputTemplate.processPrintTemplatesResponse(response,
            "delete()","deleteSpiffyPrintTemplate()");
    }

    /**
     * Changes the attributes of this template at the server.
     */
    public boolean modify(TemplateAttributes attributes, boolean force) 
    {
        ErrorResponse.reset();

        // The first six arguments are the current key and the next four are the replacement values
        // from attributes. force is passed through as given. Unlike rename, this object's own
        // fields keep their old values after a successful call.
        Map response = MildataProtocols.modifyTemplateAttributes(
            this.getOutputType(), this.getTemplateFamilyName(),
            this.getLanguage(), this.getDispositionType(), 
            this.getPaperSize(), this.isDefaultAttributeTemplate(),
            attributes.getLanguage(), attributes.getDispositionType(),
            attributes.getPaperSize(), attributes.isDefault(), 
            force);

        return OutputTemplate.processPrintTemplatesResponse(response,
            "modify()", "modifyTemplateAttributes()");
    }

    /**
     * Renames the template family and changes its description.
     */
    public boolean rename(String templateFamilyName, String description) {

        ErrorResponse.reset();

        // Here the disposition is sent as its toString text, while delete and modify pass the
        // DispositionType itself. The old family name identifies the template and the new name and
        // description travel alongside it.
        Map response = MildataProtocols.renameTemplateFamilyName(
            this.getOutputType(), this.getTemplateFamilyName(), 
            templateFamilyName, description,
            this.getLanguage(), this.getDispositionType().toString(), 
            this.getPaperSize(), this.isDefaultAttributeTemplate());

        // The local fields are updated only after the server accepts the change, so a failed
        // rename leaves this object matching what the server still holds.
        if (!OutputTemplate.processPrintTemplatesResponse(response,
                "rename()", "renameSpiffyPrintTemplate()")) {
            return false;
        }

        this.templateFamilyName = templateFamilyName;
        this.description = description;

        return true;

    } // rename(2)

    /**
     * Shared by the methods here and by the factory's lookup. There are three outcomes: a null map
     * records an error that names functionLongName and returns false; status "ok" returns true;
     * any other status records the server's message and error number and returns false. The two
     * name arguments only shape the log and error text.
     */
    public static 
    boolean processPrintTemplatesResponse(Map response, 
                                          String functionShortName, 
                                          String functionLongName) {
        if (null == response) {
            String mesg = "milstdprotocol." + functionLongName + " returned null";
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog("In AbstractOutputTemplate." + 
                functionShortName + ", milstdprotocol." + 
                functionLongName + " returned null"); 
            return false;
        }
        // A missing status, or any value not equal to "ok", falls through to the error path below.
        Object status = response.get("status");
        if ((null != status) && 
                (status.equals("ok"))) {
            return true;
        }
            
        // Both values are cast to String, so a non-String message or error number in the map would
        // throw ClassCastException.
        String mesg = (String)response.get("message");
        String error_no = (String)response.get("error_no");
        int errorNum = 0;
        // A missing or non-numeric error_no makes parseInt throw, and the broad catch leaves
        // errorNum at 0. For example, error_no "42" gives 42, while a null error_no gives 0 plus a
        // printed stack trace.
        try {
            errorNum = Integer.parseInt(error_no); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        ErrorResponse.createInternalError(mesg, errorNum);

        PrintTemplatesUtils.errorLog("In AbstractOutputTemplate." + 
            functionShortName + ", milstdprotocol." + functionLongName + " returned: " +
            ErrorResponse.getMessage());
            
        return false;

    } // processPrintTemplatesResponse()

    /**
     * Builds the cache file name from the attributes. Example: family "Invoice", language "NONE",
     * disposition ANY, paper "ANY" and not the default gives "Invoice.zip". Family "Invoice",
     * language "en", paper "A4" and default true gives "Invoice_en_", then the disposition's
     * toString text, then "_A4_true.zip".
     */
    public String getTemplateFileName()
    {

        // All four conditions must hold for the short name. "ANY".equals tolerates a null paper
        // size, but a null language throws here.
        if (this.getLanguage().equals("NONE") && 
                (DispositionType.ANY == this.getDispositionType()) &&
                ("ANY".equals(this.getPaperSize())) && 
                (!this.isDefaultAttributeTemplate())) {

            return String.format("%s.zip", this.getTemplateFamilyName());
        }
        // else default:
        return String.format("%s_%s_%s_%s_%s.zip",
            this.getTemplateFamilyName(), this.getLanguage(), 
            this.getDispositionType(), this.getPaperSize(),
            this.isDefaultAttributeTemplate() ? "true" : "false");

    } // getTemplateFileName()

    /**
     * Gets a locally accessible (client cache) copy of the file
     * generated by {@link #compileTemplateFile}.
     *
     * @return a URL to the cached compiled template, or null if it
     *         could not be found or an error occurred.
     *
     * @see #compileTemplateFile
     */

    public URL getCompiledTemplate() {

        // Cleared so a null return with no recorded error means the template was simply not found.
        ErrorResponse.reset();

        // A new cache is built on every call, rooted at the JVM working directory (user.dir) and
        // at the server cache directory CacheManager derives for this template. This object is
        // passed in two argument positions, one of them typed as the ClientCache.Host.
        CacheManager cache = new CacheManager(
                this, 
                new File(System.getProperty("user.dir")), 
                CacheManager.getServerCacheFileDir(this),
                this);

        String template_name = this.getTemplateFileName();

        try {
            // The attributed name from getTemplateFileName is always tried first.
            URL templateURL = cache.getCompiledTemplateURL(template_name);
            if (null != templateURL) {
                return templateURL;
            }

            // Only templates without attributes fall back to the
            // old-style file name.
            if (!this.outputType.hasNoAttributes()) {
                // A miss on the attributed name ends here with null and no recorded error, because
                // ErrorResponse was reset above.
                return null;
            }


            // The second attempt uses the name CacheManager derives for old-style templates.
            template_name = CacheManager.getOldStyleTemplateFileName(this);

            templateURL = cache.getCompiledTemplateURL(template_name);


            if (null != templateURL) {
                return templateURL;
            }


        } catch (IOException e) {

            e.printStackTrace();

            // Any IOException from either lookup arrives here. The message is the exception class
            // name plus its text when present, for example "java.io.IOException thrown: disk
            // full".
            String mesg = e.getClass().getName() + " thrown" + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);
            
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.getCompiledTemplate(), " + mesg);
        }

        // Reached after an IOException, or when both names missed; only the IOException case
        // records an error.
        return null;

    } // getCompiledTemplate(0)

    /**
     * Asks the cache for the local copy of the template archive, not the compiled report. The file
     * name comes from CacheManager.getTemplateFileName, not from this class's getTemplateFileName.
     */
    public URL getTemplateCachedLocation(){
        //this version is meant for getting the path to the cached copy
        //of the template rather than the actual compiled jasper report

        ErrorResponse.reset();

        CacheManager cache = new CacheManager(
                this, 
                new File(System.getProperty("user.dir")), 
                CacheManager.getServerCacheFileDir(this),
                this);

        String filename = CacheManager.getTemplateFileName(this);
        String[] templateNames = {filename};
        URL[] templateURLs = null;
        try {
            // One name is requested, so a non-null result is read at index 0 below.
            templateURLs = cache.getLocalFileURLs(templateNames);
        
            // A null array is reported as an internal error. An IOException below is only logged
            // before null is returned.
            if(null == templateURLs){
                String mesg = "CacheManager.getLocalFileURLs() returned null";
                ErrorResponse.createInternalError(mesg);            
                PrintTemplatesUtils.errorLog("In AbstractOutputTemplate.getTemplateCachedLocation(), " + mesg);
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();

            String mesg = e.getClass().getName() + " thrown" + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.getTemplateCachedLocation(), " + mesg);

            return null;
        }
        return templateURLs[0];

    } // getTemplateCachedLocation(0)

    /** 
     * Exports the template to the given file.
     *
     * @param file where to copy the file
     *
     * @return true if successful.
     */
    abstract public boolean export(File file);

    /**
     * Compiles the given file for use as a template.
     */
    abstract public boolean compileTemplateFile(File zipfile);

    /**
     * Indicates if the template needs to be compiled.
     *
     * @see #compileTemplateFile
     */
    abstract public boolean requiresCompilation();

    /**
     * Compares templates by template family name.
     *
     * @throws IllegalArgumentException if not another OutputTemplate.
     */
    @Override
    public int compareTo(Object obj) {

        if (!(obj instanceof OutputTemplate)) {
            throw new IllegalArgumentException("obj is not an instance of OutputTemplate");
        }

        OutputTemplate other = (OutputTemplate)obj;

        // Only family names are compared, so templates of one family that differ in language,
        // disposition or paper size compare as 0. A null family name throws NullPointerException.
        return this.getTemplateFamilyName().compareTo(other.getTemplateFamilyName());

    } // compareTo

    /**
     * Produces two lines: type, family, physical name, language and disposition, then the
     * soft-deleted flag. Description, paper size and the default flag are not printed.
     */
    @Override
    public String toString() {

        ByteArrayOutputStream baos =
            new ByteArrayOutputStream(1024);
        PrintStream out = new PrintStream(baos);

        out.printf("Output type: %s: %s (%s) (%s, %s)\n",
            this.outputType, this.templateFamilyName, 
            this.physicalTemplateName, this.language,
            this.dispositionType); 

        out.printf("    softDeleted: %s\n", this.softDeleted);

        // The text is taken before close; each printf call has already passed its output to the
        // byte stream.
        String text = baos.toString();

        out.close();

        return text;
    }

    /* Client cache stuff follows */

    private static String parseHost(String sURL)
    {
        // just get the host portion
        int start = 0;

        if (sURL.startsWith("http://"))
        {
            start = "http://".length();
        }

        // the host ends at the port separator or the path, whichever comes first
        int colon = sURL.indexOf(':', start);
        int slash = sURL.indexOf('/', start);
        int end = (colon < 0) ? slash : ((slash < 0) ? colon : Math.min(colon, slash));


        return sURL.substring(start, end);

    }
    
    private static String parseRequest(String sURL)
    {
        // get the URL after the host (i.e., for a URL "http://localhost/foo",
        // return "/foo")
        int start = 0;
        
        // Same scheme skip as parseHost; the URL context below can move start further on.
        if (sURL.startsWith("http://"))
        {
            start = "http://".length();
        }

        // With no registered context, or no data URL context, the path starts at the first '/'
        // after the scheme, host and port.
        ApplicationContext applicationContext = ApplicationContext.Registry.lookup();

        String urlContext; // e.g., "/webadaptor"

        if ((null != applicationContext) &&
                (null != (urlContext = applicationContext.getDataUrlContext()))) {

            if (0 <= sURL.indexOf(urlContext)) {

                // skip the text up to the correct URL context segment.
                start = sURL.indexOf(urlContext) + urlContext.length();
            }
        }
         
        // A '/' must follow start, otherwise indexOf gives -1 and substring throws.
        return sURL.substring(sURL.indexOf('/', start));
    }

    // sTarget only (1 value for the moment) used here
    private String insertTarget(String sTarget, String sURL) {

        // see parseRequest
        int start = 0;
        
        // The split point is computed the same way as in parseRequest, so the inserted text lands
        // just before the part parseRequest would return.
        if (sURL.startsWith("http://"))
        {
            start = "http://".length();
        }

        ApplicationContext appContext =
            ApplicationContext.Registry.lookup();

        // getDataUrlContext is called again on each use rather than kept in a local, so the
        // registered context supplies both the search text and its length.
        if ((null != appContext) && 
                (null != appContext.getDataUrlContext())) {

            // When a context is registered and the URL contains it, start is derived from its
            // position.
            int i = sURL.indexOf(appContext.getDataUrlContext());

            if (0 <= i) {
                start = i + appContext.getDataUrlContext().length();
            }
        }

        // Everything before this '/' is kept and everything from it onward becomes the value
        // parameter.
        int index = sURL.indexOf('/', start);

        StringBuffer buf = new StringBuffer();

        buf.append(sURL.substring(0, index));
        buf.append("/target=");
        buf.append(sTarget);
        buf.append("&mime=true&value=");
        buf.append(sURL.substring(index));

        return buf.toString();

    } // insertTarget

    /**
     * The message goes to standard error and the boolean argument is ignored.
     */
    @Override
    public void showError(String str, boolean b)
    {
        System.err.println(str);
    }

    @Override
    public String getFileID(String sTemplateURL)
    {
        // build a file-system-safe ID from the host and the request path
        String s = parseHost(sTemplateURL) + parseRequest(sTemplateURL);

        // Dots and slashes both become underscores; no other characters are changed.
        return s.replace('.', '_').replace('/', '_');
    }

    @Override
    public Map getServerCachedFileInfo(String sTemplateURL) {

        // strip the scheme and host, leaving the request path
        int start = "http://".length();
        int index = sTemplateURL.indexOf('/', start);

        return MildataProtocols.getServerCachedFileInfo(sTemplateURL.substring(index));
    } // getServerCachedFileInfo

    /**
     * The template name is ignored and every download is approved.
     */
    @Override
    public boolean confirmDownloadFile(String sTemplateName) {

        // always confirm downloads
        return true;

    }

    /**
     * Reads the whole body into memory and returns it, or returns null after recording an error
     * and logging. The server must report a Content-Length.
     */
    public byte[] downloadFile(String sTemplateURL) {

        ErrorResponse.reset();
  
        // route the request through the "path" target
        sTemplateURL = insertTarget("path", sTemplateURL);

        // This method uses Java's url connection functions.
        URL url = null;

        try {
            // The URL is built from the rewritten string that carries the "path" target.
            url = new URL(sTemplateURL);
        } catch (MalformedURLException e) {

            e.printStackTrace();

            String mesg = "Invalid URL for download:  " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);

            return null;
        }

        URLConnection conn = null;
        try {
            conn = url.openConnection();
        } catch (IOException e) {

            e.printStackTrace();

            String mesg = "IOException thrown trying to open " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return null;
        }

        if (null == conn) {
            String mesg = "Failed to connect to " + sTemplateURL + 
                    ": URLConnection returned null";
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return null;
        }

        // A length of -1 (unknown, for example with a streamed response) is treated the same as a
        // missing file.
        int nLen = conn.getContentLength();
        if (nLen < 0) {
            String mesg = "File does not exist: " + sTemplateURL;
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return null;
        }

        InputStream in = null;
        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();

            String mesg = 
                "IOException thrown by URLConnection.getInputStream()" +
                " while trying to connect to " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");

            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);

            return null;
        }

        if (null == in) {
            String mesg = "URLConnection.getInputStream() returned null" + 
                " while trying to connect to " + sTemplateURL;
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return null;
        }

        // The buffer is sized exactly to the declared length. A zero length gives an empty array
        // and skips the read loop.
        byte[] bytes = new byte[nLen];
        
        //download the file
        try {

            int bytesRead = 0;
            // read may return fewer bytes than asked for, so the loop repeats until the buffer is
            // full. An end of stream before that point becomes an IOException, and bytes past nLen
            // are never read.
            while (bytesRead < nLen) {
                int n = in.read(bytes, bytesRead, nLen - bytesRead);
                if (n < 0) {
                    throw new IOException("Stream ended after " + bytesRead + " of " + nLen + " bytes");
                }
                bytesRead += n;
            }
            in.close();
        } catch (IOException e) {

            e.printStackTrace();

            String mesg = 
                "IOException thrown while reading from " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            // The stream is closed on the error path as well; a second close failure is ignored.
            try { in.close(); } catch (IOException ignored) { }
            return null;
        }

        return bytes;

    } // downloadFile

    /**
     * Same fetch as the single-argument downloadFile, but the bytes are written to templateFile
     * and success is returned as a boolean.
     */
    @Override
    public boolean downloadFile(String sTemplateURL, File templateFile, String sTemplateName) {

        ErrorResponse.reset();

        // route the request through the "path" target
        sTemplateURL = insertTarget("path", sTemplateURL);

        // This method uses Java's url connection functions.
        URL url = null;

        try {
            url = new URL(sTemplateURL);
        } catch (MalformedURLException e) {

            e.printStackTrace();

            String mesg = "Invalid URL for download:  " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);

            return false;
        }

        URLConnection conn = null;
        try {
            conn = url.openConnection();
        } catch (IOException e) {

            e.printStackTrace();

            String mesg = "IOException thrown trying to open " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return false;
        }

        if (null == conn) {
            String mesg = "Failed to connect to " + sTemplateURL + 
                    ": URLConnection returned null";
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return false;
        }

        int nLen = conn.getContentLength();
        if (nLen < 0) {
            String mesg = "File does not exist: " + sTemplateURL;
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return false;
        }

        // Equal size alone counts as up to date and no download is made. File.length gives 0 for a
        // missing file, so a missing file also counts as current when the server reports zero
        // bytes.
        if (nLen == templateFile.length()){
            return true;
        }

        InputStream in = null;
        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();

            String mesg = 
                "IOException thrown by URLConnection.getInputStream()" +
                " while trying to connect to " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");

            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);

            return false;
        }

        if (null == in) {
            String mesg = "URLConnection.getInputStream() returned null" + 
                " while trying to connect to " + sTemplateURL;
            ErrorResponse.createInternalError(mesg);
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return false;
        }

        byte[] bytes = new byte[nLen];
        
        //download the file
        try {

            int bytesRead = 0;
            while (bytesRead < nLen) {
                int n = in.read(bytes, bytesRead, nLen - bytesRead);
                if (n < 0) {
                    throw new IOException("Stream ended after " + bytesRead + " of " + nLen + " bytes");
                }
                bytesRead += n;
            }
            in.close();
        } catch (IOException e) {

            e.printStackTrace();

            String mesg = 
                "IOException thrown while reading from " + sTemplateURL + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");
            ErrorResponse.createInternalError(mesg);

            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            try { in.close(); } catch (IOException ignored) { }
            return false;
        }

        FileOutputStream out = null;
        try {
            // FileOutputStream truncates any existing file, and the whole buffer is written in one
            // call.
            out = new FileOutputStream(templateFile);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            // out stays null if the constructor failed, so close is only tried on a stream that
            // was opened.
            if (null != out) {
                try { out.close(); } catch (IOException ignored) { }
            }

            e.printStackTrace();

            String mesg = 
                "IOException thrown while writing to " + 
                templateFile.getAbsolutePath() + 
                ((e.getMessage() != null) ? (": " + e.getMessage()) : "");

            // A write failure is logged and returns false; the downloaded bytes are discarded.
            PrintTemplatesUtils.errorLog(
                "In AbstractOutputTemplate.downloadFile(), " + mesg);
            return false;
        }
        return true;

    } // downloadFile

    /** 
     * Invokes a low-level call to the underlying report engine.
     * 
     * @param dataSource the data to use for the job.
     * @param disposition where to do the final disposition of the
     *                    job.
     *
     * @return true if the print job was successfully submitted. 
     *         False if there is an engine error.
     */
    public abstract boolean print(DataSource dataSource, Disposition disposition);

    public abstract QueuedPrintJob print(DataSource dataSource);

    /**
     * Generates a PDF and stores it locally.
     */
    public abstract 
    AbstractMap.SimpleImmutableEntry<File, Integer> printToPdf(DataSource dataSource,
                                                   File outputFile,
                                                   boolean clientSideDataSource);

} // class OutputTemplate
