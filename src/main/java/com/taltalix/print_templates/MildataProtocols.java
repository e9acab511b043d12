/*
 * Sends named requests for print-template data and returns each reply as a Map. Each public method
 * builds a Request named for an operation, fills it with string parameters, and passes it to
 * sendGet or sendPost. Inside the Millennium or Sierra client these route to a connection obtained
 * reflectively from com.taltalix.milproto; otherwise they go to a ServerConnection built from the
 * JNDI server info and aimed at the MILDATA path. Either route can return null. getEOValue and
 * getEnv reduce the reply to a single string, using an empty string for any failure.
 */
package com.taltalix.print_templates;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.webapps.JNDIUtils;

import java.lang.reflect.Method;
import java.util.Map;

public class MildataProtocols
{
    /**
     * Path prefix handed to ServerConnection on the server route only; the client route does not
     * use it.
     */
    private static final String MILDATA_PREFIX = "/MILDATA";

    /**
     * Reflection lets this run when com.taltalix.milproto is absent. In that case null is returned with
     * no output. Any other failure prints a stack trace and also returns null. getDataConnection
     * is invoked with a null target, so it must be static.
     */
    private static Map sentGet_MilcircClient(
        Request request)
    {
        // MILPROTO gives us a connection back to Milcirc
        // (which communicates with the Sierra client) that is
        // already open and ready to use
        final ProtocolMethod method = ProtocolMethod.GET;
        try {
            Class milprotoClass = Class.forName("com.taltalix.milproto");

            Method method2 = milprotoClass.getDeclaredMethod("getDataConnection");
            Object connection = method2.invoke(null);

            // The send method is looked up with a (ProtocolMethod, Request) signature and invoked
            // on the connection object. A reply that is not a Map fails the cast and is caught
            // below, giving null.
            method2 = milprotoClass.getDeclaredMethod("send", ProtocolMethod.class, Request.class);
            return (Map)method2.invoke(connection, method, request);
        } catch (ClassNotFoundException e) {
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Same reflective route as the GET version, differing only in passing ProtocolMethod.POST,
     * with the same null results on failure.
     */
    private static Map sendPost_MilcircClient(
        Request request)
    {
        // MILPROTO gives us a connection back to Milcirc
        // (which communicates with the Sierra client) that is
        // already open and ready to use
        final ProtocolMethod method = ProtocolMethod.POST;
        try {
            Class milprotoClass = Class.forName("com.taltalix.milproto");

            Method method2 = milprotoClass.getDeclaredMethod("getDataConnection");
            Object connection = method2.invoke(null);

            method2 = milprotoClass.getDeclaredMethod("send", ProtocolMethod.class, Request.class);
            return (Map)method2.invoke(connection, method, request);
        } catch (ClassNotFoundException e) {
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Server details come from JNDIUtils on each call; nothing is cached here.
     */
    public static ServerInfo getMildataServerInfo()
    {
        return JNDIUtils.getMilDataServerInfo();
    }

    private static Map sendGet_Server(
        Request request)
    {
        ServerInfo serverInfo = getMildataServerInfo();
        // A connection is created for each request from the current server info.
        ServerConnection serverConnection = ServerConnection.createConnection(serverInfo);
        return serverConnection.sendGet(request, MILDATA_PREFIX);
    }

    private static Map sendPost_Server(
        Request request)
    {
        ServerInfo serverInfo = getMildataServerInfo();
        ServerConnection serverConnection = ServerConnection.createConnection(serverInfo);
        return serverConnection.sendPost(request, MILDATA_PREFIX);
    }

    private static Map sendGet(
        Request request)
    {
        // Either client mode takes the reflective route. This check runs on every request, so the
        // route is chosen per call.
        if (PrintTemplatesUtils.isMillenniumClient() ||
            PrintTemplatesUtils.isSierraClient())
            return sentGet_MilcircClient(request);

        return sendGet_Server(request);
    }

    private static Map sendPost(
        Request request)
    {
        if (PrintTemplatesUtils.isMillenniumClient() ||
            PrintTemplatesUtils.isSierraClient())
            return sendPost_MilcircClient(request);

        return sendPost_Server(request);
    }

    public static Map getOutputTemplatePath()
    {
        // The request carries only its name, with no parameters.
        Request request = new Request("get_output_template_path");
        return sendGet(request);
    }

    public static Map lookupTemplates(
        OutputType outputType)
    {
        Request request = new Request("lookup_templates");
        // outputType must be non-null; its identifier, not the object, is sent.
        request.put("output_type", outputType.getIdentifier());
        return sendGet(request);
    }

    public static Map getPhysicalTemplateInfo(
        OutputType outputType,
        String templateFamilyName,
        String language,
        DispositionType dispositionType,
        String paperSize)
    {
        Request request = new Request("get_physical_output_template_info");
        request.put("output_type", outputType.getIdentifier());
        request.put("template_family_name", templateFamilyName);
        request.put("language", language);
        // toString sends the constant's name, so PRINTER goes as "printer" while ANY goes as
        // "ANY".
        request.put("disposition_type", dispositionType.toString());
        request.put("paper_type", paperSize);
        return sendGet(request);
    }

    public static Map renameTemplateFamilyName(
        OutputType outputType,
        String oldTemplateFamilyName,
        String newTemplateFamilyName,
        String newDescription,
        String language,
        String dispositionType,
        String paperSize,
        boolean isDefault)
    {
        Request request = new Request("rename_template_family_name");
        request.put("output_type", outputType.getIdentifier());
        request.put("old_template_family_name", oldTemplateFamilyName);
        request.put("new_template_family_name", newTemplateFamilyName);
        request.put("new_description", newDescription);
        request.put("language", language);
        // Here dispositionType is already a String, so toString returns it unchanged. A null value
        // throws NullPointerException before the request is sent.
        request.put("disposition_type",dispositionType.toString());
        request.put("paper_type", paperSize);
        // Booleans travel as the strings "true" and "false", as in the other template requests.
        request.put("is_default", isDefault ? "true" : "false");
        return sendGet(request);
    }

    public static Map deletePhysicalTemplate(
        OutputType outputType,
        String templateFamilyName,
        String language,
        DispositionType dispositionType,
        String paperSize,
        boolean isDefault)
    {
        Request request = new Request("delete_physical_template");
        request.put("output_type", outputType.getIdentifier());
        request.put("template_family_name", templateFamilyName);
        request.put("language", language);
        request.put("disposition_type", dispositionType.toString());
        request.put("paper_type", paperSize);
        request.put("is_default", isDefault ? "true" : "false");
        return sendGet(request);
    }

    public static Map modifyTemplateAttributes(
        OutputType outputType,
        String templateFamilyName,
        String language,
        DispositionType dispositionType,
        String paperSize,
        boolean isDefault,
        String newLanguage,
        DispositionType newDispositionType,
        String newPaperSize,
        boolean newIsDefault,
        boolean force)
    {
        Request request = new Request("modify_template_attributes");
        request.put("output_type", outputType.getIdentifier());
        request.put("template_family_name", templateFamilyName);
        request.put("old_language", language);
        // The old_ fields identify the existing template to change, and the new_ fields give its
        // replacement attributes.
        request.put("old_disposition_type", dispositionType.toString());
        request.put("old_paper_type", paperSize);
        request.put("old_is_default", isDefault ? "true" : "false");
        request.put("new_language", newLanguage);
        request.put("new_disposition_type", newDispositionType.toString());
        request.put("new_paper_type", newPaperSize);
        request.put("new_is_default", newIsDefault ? "true" : "false");
        request.put("force_action", force ? "true" : "false");
        return sendGet(request);
    }

    public static Map addPhysicalTemplate(
        String serverPathToZipFile,
        OutputType outputType,
        String physicalTemplateName,
        String templateFamilyName,
        String description,
        String language,
        DispositionType dispositionType,
        String paperSize,
        boolean isDefault,
        boolean force)
    {
        Request request = new Request("add_physical_template");
        request.put("server_path_to_zip_file", serverPathToZipFile);
        request.put("output_type", outputType.getIdentifier());
        request.put("physical_template_name", physicalTemplateName);
        request.put("template_family_name", templateFamilyName);
        request.put("description", description);
        request.put("language", language);
        request.put("disposition_type", dispositionType.toString());
        request.put("paper_type", paperSize);
        request.put("is_default", isDefault ? "true" : "false");
        request.put("force_action", force ? "true" : "false");
        // Although it adds a template, this request goes through sendGet like the others. Only
        // getServerCachedFileInfo uses sendPost.
        return sendGet(request);
    }

    public  static Map getServerCachedFileInfo(String templateURL)
    {
        Request request = new Request("densetime");

        request.put("mime", "true");
        request.put("digest", "true");

        /* Make sure we process the APPLICATION PATH prefix if re-directed */
        ApplicationContext appContext = ApplicationContext.Registry.lookup();
        String context;
        if (appContext != null &&
            (context  = appContext.getDataUrlContext()) != null &&
            templateURL.indexOf(context) > -1)
            templateURL = templateURL.substring(
                (templateURL.indexOf(context) + context.length()));
        else if (templateURL.startsWith("http://"))
        {
            // Strip scheme and host, keeping only the path
            int start = "http://".length();
            int last  = templateURL.indexOf('/', start);
            templateURL = templateURL.substring(last);
        }

        request.put("value", templateURL);
        return sendPost(request);
    }

    public static String getEOValue(
        String name,
        String type)
    {
        Request request = new Request("mildata_eo");
        request.put("eo_name", name);
        request.put("eo_type", type);
        // A null reply, a status other than "ok", or a missing eo_value all yield an empty string,
        // so callers cannot tell a failure from an empty value.
        Map response = sendGet(request);
        if (response == null)
            return "";

        Object status = response.get("status");
        // A reply with no status entry is treated as success.
        if (status != null && !status.equals("ok"))
            return "";

        Object eo_value = response.get("eo_value");
        if (eo_value == null)
            return "";

        // Any non-null value is converted with toString, so a non-string reply value still comes
        // back as text.
        return eo_value.toString();
    }

    public static String getEnv(
        String name)
    {
        Request request = new Request("getenv");
        request.put("name", name);
        // Handled the same way as getEOValue, with the result read from the value entry.
        Map response = sendGet(request);
        if (response == null)
            return "";

        Object status = response.get("status");
        if (status != null && !status.equals("ok"))
            return "";

        Object value = response.get("value");
        if (value == null)
            return "";

        return value.toString();
    }
}
