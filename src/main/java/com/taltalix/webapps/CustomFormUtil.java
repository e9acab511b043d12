/*
 * Fetches raw HTML forms from an HTTP server, turns them into Tiles JSP pages and writes them
 * under a target directory; it also picks which customised page to serve and parses token sections
 * of a template. copyFromServer drives the pipeline: getFromServer fetches a file list and each
 * file's raw text, convertFile and processLine swap each <!--{name}--> marker for a tiles insert,
 * and writeFile stores the result as name.custom.jsp inside targetPath. The constructors fix
 * targetPath and can first delete old .custom.jsp files there. setEnv, getFormName and
 * loadTokensStack are static and share no instance state.
 */
package com.taltalix.webapps;

import com.taltalix.webapps.resources.SessionResource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class CustomFormUtil
{
    protected static final Logger log = Logger.getLogger(CustomFormUtil.class);

    // Markers for the start and end of a token section.
    private static final String mBeginTokenPattern = "<!--\\{([0-9a-zA-Z:_]+)\\}-->";
    private static final String mEndTokenPattern = "<!--end-\\{([0-9a-zA-Z:_]+)\\}-->";
    /**
     * Shared with loadTokensStack; a begin token needs at least one letter, digit, colon or
     * underscore, so a hyphenated name such as end-x never matches it.
     */
    protected static Pattern mCompiledBeginTokenPattern = Pattern.compile(mBeginTokenPattern);
    private static Pattern mCompiledEndTokenPattern = Pattern.compile(mEndTokenPattern);
    /**
     * Appended to the last closed if-section token to key its else section, e.g. ifA becomes
     * ifA-else.
     */
    protected final static String ELSE_END = "-else";

    // Marker for a token that is replaced by a tiles insert.
    private String mTokenPattern = "<!--\\{([0-9a-zA-Z:_]*)\\}-->";
    /**
     * Unlike the begin pattern this allows an empty name, so <!--{}--> is also replaced, giving
     * attribute="".
     */
    protected Pattern mCompiledTokenPattern = Pattern.compile(mTokenPattern);
    private String serverName;
    private int serverPort;
    /**
     * Absolute directory for generated pages, made by plain string concatenation of the webapp
     * root path and the relative path; writeFile adds a trailing slash if missing.
     */
    protected String targetPath;
    private boolean isLinkMode = false;


    /**
     * @param serverName
     * @param serverPort
     * @param context
     * @param relativeTargetPath The directory where we want to store the custom form. This is relative to the root directory of the whole
     *            server.
     */
    public CustomFormUtil(String serverName, int serverPort, ServletContext context, String relativeTargetPath)
    {
        this.serverName = serverName;
        this.serverPort = serverPort;
        String realpath = context.getRealPath("/");
        targetPath = realpath + relativeTargetPath;
        // Any *.custom.jsp left from an earlier run is deleted before new pages are copied in.
        cleanupFiles(targetPath);
    }


    public CustomFormUtil(String serverName, int serverPort, ServletContext context, String relativeTargetPath, boolean cleanup)
    {
        this.serverName = serverName;
        this.serverPort = serverPort;
        String realpath = context.getRealPath("/");
        targetPath = realpath + relativeTargetPath;
        // Same as the four-argument constructor except that deleting old pages is optional.
        if (cleanup) cleanupFiles(targetPath);
    }


    public void copyFromServer(String filename)
    {
        StringBuffer filebuf = new StringBuffer(filename);
        // Drops a trailing .html, so search.html gives the request /getcustomlist/search.
        if (filename.endsWith(".html")) filebuf.delete(filename.length() - 5, filename.length());

        // Get the list of files with the same prefix.
        String filelist = getFromServer("/getcustomlist/" + filebuf);

        // Go through each file in the list and copy it over.
        StringTokenizer st = new StringTokenizer(filelist, "\n");
        // The list holds one file name per line; if the server could not be reached getFromServer
        // returned an empty string and the loop does nothing.
        while (st.hasMoreTokens()) {
            String onefile = st.nextToken();
            filebuf = new StringBuffer(onefile);
            if (onefile.endsWith(".html")) filebuf.delete(onefile.length() - 5, onefile.length());
            String filecontent = getFromServer("/getcustomraw/" + filebuf);
            // Empty or failed downloads are skipped, so no page is written for that name.
            if ((filecontent != null) && (filecontent.length() > 0)) {
                // Convert the raw file into a jsp file.
                String jspfile = convertFile(filecontent);

                // Write the jsp file.
                writeFile(onefile, jspfile);
            }

        }
    }


    // Returns true for any non-null token.
    public boolean useThisToken(String token)
    {
        if (token == null) return false;
        return true;
    }


    public void setLinkMode(boolean linkMode)
    {
        isLinkMode = linkMode;
    }


    private void cleanupFiles(String path)
    {
        File dir = new File(path);
        // Only files directly in the directory are examined; subdirectories are not searched.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File onefile)
            {
                if (onefile.getName().endsWith(".custom.jsp")) return true;
                return false;
            }
        });
        // listFiles gives null when the path is not a directory or cannot be read, e.g. before the
        // target directory exists.
        if (files == null) return; // Nothing to do.

        for (int i = 0; i < files.length; i++) {
            // The result of delete is ignored, so a file that cannot be removed stays without a
            // log entry.
            files[i].delete();
        }
    }


    private String getFromServer(String command)
    {
        String content = "";
        URL page;
        try {
            page = new URL("http", serverName, serverPort, command);
        } catch (MalformedURLException murle) {
            log.error("Cannot connect to http://" + serverName + ":" + serverPort + command);
            return "";
        }

        InputStream instr = null;
        try {
            URLConnection conn = page.openConnection();
            instr = conn.getInputStream();
            // Reads in 1000-byte chunks and decodes the whole body as UTF-8. On an I/O error, "" is returned.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] b = new byte[1000];
            for (int numRead = instr.read(b); numRead != -1; numRead = instr.read(b))
                bytes.write(b, 0, numRead);
            content = bytes.toString("UTF-8");
        } catch (IOException ioe) {
            log.error("Cannot retrieve content from " + page);
            ioe.printStackTrace();
        } finally {
            // The stream is closed even after a read error; a failure while closing is dropped.
            if (instr != null) {
                try {
                    instr.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return content;
    }


    protected String convertFile(String entireFile)
    {
        StringBuffer buffer = new StringBuffer();

        // The taglib directive comes first so the tiles:insert tags written below, including those
        // made by processLine, resolve.
        buffer.append("<%@ taglib uri=\"/WEB-INF/struts-tiles.tld\" prefix=\"tiles\"%>");
        buffer.append("<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\"%>");
        // Initialize webpac and stylesheet.
        buffer.append("<tiles:insert attribute=\"initialize\"/>");
        buffer.append("<tiles:insert attribute=\"stylesheet\"/>");
        StringTokenizer st = new StringTokenizer(entireFile, "\n");
        // StringTokenizer skips empty tokens, so blank lines of the raw file are not copied into
        // the JSP; a trailing carriage return stays on its line.
        while (st.hasMoreTokens())
            buffer.append(processLine(st.nextToken()) + "\n");

        // Write page footer.
        buffer.append("<tiles:insert attribute=\"footer\"/>");

        return buffer.toString();
    }


    private String processLine(String line)
    {
        Matcher lineMatcher = mCompiledTokenPattern.matcher(line);
        StringBuffer buffer = new StringBuffer();

        // Lines without any marker are returned unchanged, skipping the buffer work.
        if ((lineMatcher == null) || !lineMatcher.find())
            return line;

        do {
            String token = lineMatcher.group(1);
            // Token names hold only letters, digits, colon and underscore, so the replacement has
            // no $ or backslash for appendReplacement to interpret. Example: a<!--{header}-->b
            // becomes a<tiles:insert attribute="header" ignore="true"/>b.
            String replacement = "<tiles:insert attribute=\"" + token + "\" ignore=\"true\"/>";
            if (token != null) lineMatcher.appendReplacement(buffer, replacement);
        } while (lineMatcher.find());
        // Copies whatever follows the last marker so the rest of the line is kept.
        lineMatcher.appendTail(buffer);

        return buffer.toString();
    }


    private void writeFile(String filename, String content)
    {
        String fullname = targetPath;
        // Adds a slash only when needed, e.g. /srv/forms plus search.html gives
        // /srv/forms/search.custom.jsp.
        if (fullname.charAt(fullname.length() - 1) != '/') fullname += "/";
        StringBuffer filebuf = new StringBuffer(filename);
        if (filename.endsWith(".html")) filebuf.delete(filename.length() - 5, filename.length());
        fullname += filebuf.toString() + ".custom.jsp";

        // A name such as ../x resolves outside targetPath and is logged and skipped instead of
        // written.
        if (!isInsideTarget(fullname)) {
            log.error("Cannot create file: " + fullname);
            return;
        }

        FileOutputStream outfile = null;
        try {
            outfile = new FileOutputStream(fullname);
            // Written as UTF-8, matching the charset declared in the page directive added by
            // convertFile.
            outfile.write(content.getBytes("UTF-8"));
        } catch (FileNotFoundException fnfe) {
            log.error("Cannot create file: " + fullname);
        } catch (IOException ioe) {
            log.error("Cannot write to " + fullname);
        } finally {
            if (outfile != null) {
                try {
                    outfile.close();
                } catch (IOException ioe) {
                    log.error("Cannot write to " + fullname);
                }
            }
        }
        return;
    }


    private boolean isInsideTarget(String fullname)
    {
        try {
            String base = new File(targetPath).getCanonicalPath();
            String candidate = new File(fullname).getCanonicalPath();
            // The separator is appended before comparing so a sibling such as /srv/forms2 is not
            // taken as inside /srv/forms; the base directory itself also fails the test.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return candidate.startsWith(prefix);
        } catch (IOException ioe) {
            // If a path cannot be resolved, the file is treated as outside the target and not
            // written.
            return false;
        }
    }


    private static boolean fileExists(String filename)
    {
        File file = new File(filename);
        return file.exists();
    }


    /**
     * Returns the first existing file name under path, from most to least specific, or an empty
     * string when none exists. path is joined to the name without a separator, so it needs its own
     * trailing slash. Example with search.jsp, lang eng, scope 2, ptype 0: search_eng_s2_p0,
     * search_eng_p0, search_s2_p0, search_eng_s2, search_eng, search_s2, search_p0 (each
     * .custom.jsp), then search.custom.jsp, then search.jsp.
     */
    public static String getFormName(String path, String filename, String lang, int scope, int ptype)
    {
        StringBuffer filebuf = new StringBuffer(filename);
        String modName = "";
        if (filename.endsWith(".jsp")) filebuf.delete(filename.length() - 4, filename.length());

        // First check for name_lang_s#_p#.custom.jsp.
        if ((lang != null) && (lang.length() > 0) && (scope > 0) && (ptype >= 0)) {
            modName = filebuf + "_" + lang + "_s" + scope + "_p" + ptype + ".custom.jsp";
            if (fileExists(path + modName)) return modName;
        }

        // Then fall back through less specific combinations.
        if ((lang != null) && (lang.length() > 0) && (ptype >= 0)) {
            modName = filebuf + "_" + lang + "_p" + ptype + ".custom.jsp";
            if (fileExists(path + modName)) return modName;
        }
        // A scope of 0 or less and a ptype below 0 mean not set, so those parts are left out of
        // every name tried.
        if ((scope > 0) && (ptype >= 0)) {
            modName = filebuf + "_s" + scope + "_p" + ptype + ".custom.jsp";
            if (fileExists(path + modName)) return modName;
        }

        if ((lang != null) && (scope > 0)) {
            modName = filebuf + "_" + lang + "_s" + scope + ".custom.jsp";
            if (fileExists(path + modName)) return modName;
        }
        if ((lang != null) && (lang.length() > 0)) {
            modName = filebuf + "_" + lang + ".custom.jsp";
            if (fileExists(path + modName)) return modName;
        }
        if (scope > 0) {
            modName = filebuf + "_s" + scope + ".custom.jsp";
            if (fileExists(path + modName)) return modName;
        }

        // ptype 0 is a valid value here, unlike scope 0.
        if (ptype >= 0) {
            modName = filebuf + "_p" + ptype + ".custom.jsp";
            if (fileExists(path + modName)) return modName;
        }

        modName = filebuf + ".custom.jsp";
        if (fileExists(path + modName)) return modName;

        // The plain JSP is the last fallback, used when no customised page exists.
        modName = filebuf + ".jsp";
        if (fileExists(path + modName)) return modName;

        return "";
    }


    /**
     * Copies the lang, scope, ptype, charset and tty request parameters into the session,
     * resetting any that are absent so values from an earlier request do not linger.
     */
    public static void setEnv(HttpServletRequest request)
    {
        String lang = request.getParameter("lang");
        String scope = request.getParameter("scope");
        String ptype = request.getParameter("ptype");
        String charset = request.getParameter("charset");
        String tty = request.getParameter("tty");

        if ((lang == null) || (lang.length() == 0)) lang = "eng";
        // A lang of XX returns at once, leaving every session attribute from earlier requests
        // unchanged.
        if (lang.equals("XX")) return;
        // The single-argument Locale constructor takes the whole string, e.g. iii_eng, as the
        // language, with no country part.
        Locale locale = new Locale("iii_" + lang);
        request.getSession().setAttribute(SessionResource.LOCALE_NAME, locale);

        // The defaults 0 and -1, read as numbers, are the values getFormName treats as no scope
        // and no ptype.
        if ((scope != null) && (scope.length() > 0))
            request.getSession().setAttribute(SessionResource.SCOPE, scope);
        else
            request.getSession().setAttribute(SessionResource.SCOPE, "0");

        if ((ptype != null) && (ptype.length() > 0))
            request.getSession().setAttribute(SessionResource.PTYPE, ptype);
        else
            request.getSession().setAttribute(SessionResource.PTYPE, "-1");

        // Setting a session attribute to null removes it, as the servlet session API defines.
        if ((charset != null) && (charset.length() > 0))
            request.getSession().setAttribute("CHARSET", charset);
        else
            request.getSession().setAttribute("CHARSET", null);

        if ((tty != null) && (tty.length() > 0))
            request.getSession().setAttribute(SessionResource.TTY, tty);
        else
            request.getSession().setAttribute(SessionResource.TTY, null);
    }


    /*
     * This method reads the given file and creates a map which associates each token with the text between
     * its begin and end markers.
     */
    public static Map loadTokensStack(String fileName) throws IOException
    {

        Map map = null;
        // FileReader uses the platform default charset; the reader is closed in all cases and an
        // IOException from parsing is passed on unchanged.
        FileReader reader = new FileReader(fileName);
        try {
            map = loadTokensStack(reader);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                // ignore
            }
        }
        return map;
    }


    /**
     * Returns a map from token to the StringBuffer of lines between its begin and end markers,
     * each line followed by a newline, marker lines left out. Example: <!--{ifA}-->, x,
     * <!--{end-ifA}-->, <!--{else}-->, y, <!--{end-else}--> gives ifA to x and ifA-else to y. A
     * token seen twice keeps only its later section.
     */
    public static Map loadTokensStack(Reader reader) throws IOException
    {
        BufferedReader bufReader = new BufferedReader(reader);
        Map map = new Hashtable();
        String line = null;

        // stores the currently open sections
        Stack stack = new Stack();
        String tokenPattern = "<!--\\{end-.*}-->";
        String lastIfToken = null;

        // The begin test runs first, so a line holding both kinds of marker counts as a begin, and
        // only the first begin marker on a line is used.
        while ((line = bufReader.readLine()) != null) {
            Matcher beginLineMatcher = mCompiledBeginTokenPattern.matcher(line);
            Pattern endTokenCompiledPattern = Pattern.compile(tokenPattern);
            Matcher endlineMatcher = endTokenCompiledPattern.matcher(line);

            // line contains a begin marker "<!--{token}-->"
            if (beginLineMatcher.find()) {
                String token = beginLineMatcher.group(1);
                // an "else" section is keyed as the last "if" token plus "-else"
                if(token.equalsIgnoreCase("else")) {
                    // An else line met before any if-section has closed pushes nothing.
                    if(lastIfToken==null){continue;}
                    token=lastIfToken+ELSE_END;
                }
                // push the token with a new buffer that collects the section's lines
                Object[] obj = new Object[2];
                obj[0] = token;
                obj[1] = new StringBuffer();
                stack.push(obj);
            }
            // line contains an end marker "<!--{end-...}-->"
            else if (endlineMatcher.find()) {

                // pop the section and store its text under its token
                Object[] item = (Object[]) stack.pop();
                String itemStr = (String) item[0];
                // Only tokens starting with if are remembered, so a later else attaches to the
                // most recently closed if-section.
                if (itemStr.startsWith("if")) lastIfToken = itemStr;
                map.put(item[0], item[1]);
            }
            else {
                // inside a section, so append the current line to its buffer
                if (!stack.empty()) {
                    // With nested sections a line goes only to the innermost open one; lines
                    // outside any section are dropped.
                    Object[] topItem = (Object[]) stack.peek();
                    ((StringBuffer) topItem[1]).append(line).append("\n");
                }
            }
        }
        return map;
    }

}
