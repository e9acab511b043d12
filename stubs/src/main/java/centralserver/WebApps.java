/*
 * Stand-in for the library's central server: the targets that the web apps in Tomcat send (the
 * OAI-PMH repository's oai target, ...), answered from the stand-in's data.
 */
package centralserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

class WebApps extends Part
{
    WebApps(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("oai"))
            return oai(request);
        if (target.equals("checkinitpass"))
            return checkInitials(Targets.str(request, "initials"), Targets.str(request, "password"));
        return null;
    }

    // ---- initials log-on: a login's initials and their password ([initlevels]: their levels) ----

    private Reply checkInitials(String initials, String password)
    {
        for (String name : data.names("login"))
        {
            Map<String, String> login = data.login(name);
            if (initials != null && initials.equals(login.get("initials")))
            {
                if (!initials.equals("") && java.util.Objects.equals(password, login.get("initpass")))
                    return new Reply().put("status", "yes").put("valid", data.setting("initlevels", initials, ""));
                break;
            }
        }
        return new Reply().put("status", "no").put("message", "Invalid initials or password");
    }

    // ---- OAI-PMH repository ([oai]: its settings; the bibliographic records are its records) ----

    private Reply oai(Map<String, Object> request)
    {
        if ("getConfig".equals(Targets.str(request, "action")))
        {
            return Reply.ok().list("properties", data.lines("oai")).put("available", data.setting("oai", "available", "false"));
        }
        String verb = Targets.nz(Targets.str(request, "verb"));
        String prefix = Targets.str(request, "metadataPrefix");
        if (Targets.str(request, "resumptionToken") != null)
            return oaiError("badResumptionToken", "This repository hands out no resumption tokens");
        if (prefix != null && !prefix.equals("oai_dc"))
            return oaiError("cannotDisseminateFormat", "Only oai_dc is disseminated");
        if (verb.equals("ListMetadataFormats"))
            return Reply.ok();
        if (verb.equals("GetRecord"))
        {
            String id = Targets.nz(Targets.str(request, "identifier"));
            String name = id.substring(id.lastIndexOf(':') + 1);
            List<String> record = name.startsWith("b") ? data.records.get(name) : null;
            if (record == null)
                return Reply.ok();
            Reply reply = Reply.ok().put("local_name", name).put("datestamp", field(record, "84"));
            return reply.list("data", dublinCore(record));
        }
        if (verb.equals("ListIdentifiers") || verb.equals("ListRecords"))
        {
            // from and until come as yyyyMMddHHmmss; a record is in range by its updated date (84).
            String from = Targets.str(request, "from");
            String until = Targets.str(request, "until");
            List<String> names = new ArrayList<String>();
            Reply reply = Reply.ok();
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
            {
                String stamp = e.getValue() != null ? Targets.nz(field(e.getValue(), "84")) : "";
                if (!e.getKey().startsWith("b") || stamp.length() < 8
                    || (from != null && stamp.substring(0, 8).compareTo(from.substring(0, 8)) < 0)
                    || (until != null && stamp.substring(0, 8).compareTo(until.substring(0, 8)) > 0))
                    continue;
                names.add(e.getKey());
                reply.put(e.getKey() + "_datestamp", stamp);
                if (verb.equals("ListRecords"))
                    reply.list(e.getKey() + "_data", dublinCore(e.getValue()));
            }
            return reply.list("local_names", names);
        }
        return oaiError("badVerb", "Illegal verb " + verb);
    }

    private static Reply oaiError(String code, String message)
    {
        return Reply.ok().put("exception", code).put("message", message);
    }

    /** A record's title, author, publisher and subjects as Dublin Core, deflated and in hex lines. */
    private static List<String> dublinCore(List<String> record)
    {
        StringBuilder xml = new StringBuilder("<record>");
        String[][] elements = { { "t", "dc:title" }, { "a", "dc:creator" }, { "p", "dc:publisher" }, { "d", "dc:subject" } };
        for (String[] element : elements)
        {
            for (String line : record)
            {
                String[] tokens = line.split(":", 3);
                if (tokens.length < 3 || !tokens[0].equals(element[0]))
                    continue;
                String text = tokens[2].length() > 5 ? tokens[2].substring(5) : tokens[2];
                text = text.replaceAll("\\|[a-z0-9]", " ").trim();
                text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                xml.append('<').append(element[1]).append('>').append(text).append("</").append(element[1]).append('>');
            }
        }
        xml.append("</record>");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            DeflaterOutputStream out = new DeflaterOutputStream(bytes);
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
        List<String> lines = new ArrayList<String>();
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray())
        {
            hex.append(String.format("%02X", b & 0xff));
            if (hex.length() == 64)
            {
                lines.add(hex.toString());
                hex.setLength(0);
            }
        }
        if (hex.length() > 0)
            lines.add(hex.toString());
        return lines;
    }

    /** The value of a fixed field (fixnum:value line), or null. */
    private static String field(List<String> record, String fixnum)
    {
        for (String line : record)
        {
            if (line.startsWith(fixnum + ":"))
                return line.substring(fixnum.length() + 1);
        }
        return null;
    }
}
