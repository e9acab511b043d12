/*
 * Stand-in for the library's central server: the load types of Data Exchange and Web Master and
 * their server folders. A load type's process file ([jloadfile CODE.xml], its XML lines) names the
 * folder and the file kinds it takes; a folder's files are [jloaddir NAME] lines
 * "name:size in bytes:yyyy MM dd H m s:kind" (the time as the client reads it; kind f, d or s for a
 * file, folder or special file); a function that every
 * load type offers (view, edit, copy, rename, remove) is [jloadfunction NAME], its XML lines.
 * A file's content is [jloadtext FOLDER/NAME] (its text lines) or [jloadmarc FOLDER/NAME] (the
 * IDs of the records it holds, written as MARC records); a file with neither keeps its listed
 * size and has no content to show. The functions run on these files in memory: copy, rename and
 * remove, loading a MARC file's records into the catalogue (marc2inn: insert or overlay by 001),
 * viewing a MARC file record by record (plain or hex) or a text file, searching a MARC file's
 * fields (marcsearch: the fields that the client's search expression matches, by record) and
 * counting its records and tags (marccount), editing a text file,
 * copying a file to the PC and from it, and viewing a load's log (a .log file: read_jload_log_file_size,
 * its number of lines; read_jload_log_file, its lines a section at a time).
 */
package centralserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class DataExchange extends Part
{
    DataExchange(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        String mildir = data.setting("initapp", "mildir", "/mil/");
        if (target.equals("read_jload_log_file_size") || target.equals("read_jload_log_file"))
        {
            String path = Targets.nz(Targets.str(request, "jload_log_path"));
            ServerFile file = file(path);
            if (file == null || file.content == null)
                return Reply.error("No log file " + path + " on the server").put("error", "No log file " + path);
            List<String> log = lines(file.content);
            if (target.endsWith("_size"))
                return Reply.ok().put("jload_log_file_size", String.valueOf(log.size()));
            // Sections are numbered from 1, section_line_max lines each.
            int max = Math.max(1, CentralServer.parseInt(Targets.str(request, "section_line_max"), 5000));
            int from = Math.min(log.size(), (Math.max(1, CentralServer.parseInt(Targets.str(request, "section"), 1)) - 1) * max);
            return Reply.ok().list("jload_log_text", log.subList(from, Math.min(log.size(), from + max)));
        }
        if (target.equals("get_jload_file"))
        {
            String name = Targets.nz(Targets.str(request, "jloadfilename"));
            List<String> xml = data.lines("jloadfile " + name);
            if (xml == null)
                return Reply.error("No load type file " + name + " on the server");
            // The folder is the one the load type's list line names ([jload PREFIX] code:description:folder).
            String code = name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name;
            String folder = code;
            for (String kind : data.names("jload"))
            {
                for (String file : data.values("jload " + kind, "file"))
                {
                    String[] tokens = file.split(":", 3);
                    if (tokens[0].equals(code) && tokens.length > 2)
                        folder = tokens[2];
                }
            }
            return Reply.ok().list("xmlfile", xml).put("dirFullPath", mildir + "jload/" + folder);
        }
        if (target.equals("retrieve_jload_function"))
        {
            String name = Targets.nz(Targets.str(request, "jload_command_name"));
            List<String> xml = data.lines("jloadfunction " + name);
            if (xml == null)
                return Reply.ok().put("XMLParsingError", "No function " + name + " on the server");
            return Reply.ok().list("xmlfile", xml);
        }
        if (target.equals("get_jload_file_entries") || target.equals("jload_does_file_exist"))
        {
            String dir = Targets.nz(Targets.str(request, "jload_directory"));
            while (dir.endsWith("/"))
                dir = dir.substring(0, dir.length() - 1);
            String folder = dir.substring(dir.lastIndexOf('/') + 1);
            Map<String, ServerFile> files = folder(folder);
            String only = Targets.str(request, "jload_filename");
            if (only != null && only.indexOf('/') >= 0)
            {
                // a full path names its own folder
                String parent = only.substring(0, only.lastIndexOf('/'));
                folder = parent.substring(parent.lastIndexOf('/') + 1);
                files = folder(folder);
                only = only.substring(only.lastIndexOf('/') + 1);
            }
            if (target.equals("jload_does_file_exist"))
                return Reply.ok().put("jload_filefound", files != null && files.containsKey(only));
            if (files == null)
                return Reply.error("No folder " + dir + " on the server");
            List<String> found = new ArrayList<String>();
            for (Map.Entry<String, ServerFile> file : files.entrySet())
            {
                if (only == null || file.getKey().equals(only))
                    found.add(file.getKey() + ":" + file.getValue().size() + ":" + file.getValue().time + ":" + file.getValue().kind);
            }
            String fullPath = dir.startsWith("/") && only == null ? dir : mildir + "jload/" + folder;
            return Reply.ok().list("entries", found).put("full_path", fullPath + "/");
        }
        if (target.equals("populate_jload_function"))
            return Reply.ok().list("xmlfile", Arrays.asList(Targets.nz(Targets.str(request, "JLoadFunction")).split("\r?\n")));
        if (target.equals("execute_jload_function"))
            return execute(Targets.nz(Targets.str(request, "JLoadFunction")), !"0".equals(Targets.str(request, "Block")));
        // (the FTP connection's console, name ftp_server, is PatronLogsAndFtp's)
        if ((target.equals("check_jload_function_status") && !"ftp_server".equals(Targets.str(request, "name")))
            || target.equals("cancel_jload_function"))
        {
            // every function has run to its end when execute_jload_function answers
            Reply done = results.get(Targets.nz(Targets.str(request, "jload_pid")));
            if (done == null)
                return Reply.error("No function " + Targets.str(request, "jload_pid") + " running on the server");
            return done;
        }
        if (target.equals("view_jload_marc_file"))
            return view(request);
        if (target.equals("read_jload_file"))
        {
            // the file in hex, 4096 bytes a reply from the offset asked
            String path = Targets.nz(Targets.str(request, "jload_path"));
            ServerFile file = file(path);
            if (file == null || file.content == null)
                return Reply.error("No file " + path + " to read on the server");
            int from = Math.min(file.content.length, CentralServer.parseInt(Targets.str(request, "jload_offset"), 0));
            int to = Math.min(file.content.length, from + 4096);
            List<String> hex = new ArrayList<String>();
            for (int i = from; i < to; i += 64)
            {
                StringBuilder line = new StringBuilder();
                for (int j = i; j < Math.min(to, i + 64); j++)
                    line.append(String.format("%02x", file.content[j] & 0xff));
                hex.add(line.toString());
            }
            return Reply.ok().put("jload_completed", to >= file.content.length).list("jload_file", hex)
                    .put("jload_offset", to).put("jload_full_length", file.content.length);
        }
        if (target.equals("write_jload_file"))
        {
            String path = Targets.nz(Targets.str(request, "jload_path"));
            Map<String, ServerFile> files = folder(parentFolder(path));
            if (files == null)
                return Reply.error("No folder for " + path + " on the server").put("jload_upload_successful", false);
            String name = path.substring(path.lastIndexOf('/') + 1);
            ServerFile file = files.get(name);
            byte[] bytes = Targets.nz(Targets.str(request, "jload_file")).getBytes(StandardCharsets.ISO_8859_1);
            if (file == null || !Arrays.asList("true", "1").contains(Targets.str(request, "jload_append")))
            {
                file = new ServerFile(now(), "f", 0);
                file.content = new byte[0];
                files.put(name, file);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(file.content != null ? file.content : new byte[0]);
            out.writeBytes(bytes);
            file.content = out.toByteArray();
            file.time = now();
            return Reply.ok().put("jload_upload_successful", true);
        }
        if (target.equals("read_and_convert_jload_file") || target.equals("write_and_convert_jload_file"))
        {
            String path = Targets.nz(Targets.str(request, "jload_path"));
            ServerFile file = file(path);
            if (target.startsWith("write"))
            {
                if (file == null)
                {
                    file = new ServerFile(now(), "f", 0);
                    Map<String, ServerFile> files = folder(parentFolder(path));
                    if (files == null)
                        return Reply.error("No folder for " + path + " on the server");
                    files.put(path.substring(path.lastIndexOf('/') + 1), file);
                }
                String text = Targets.nz(Targets.str(request, "jload_file_data"));
                file.content = (text.endsWith("\n") || text.length() == 0 ? text : text + "\n").getBytes(StandardCharsets.UTF_8);
                file.time = now();
            }
            if (file == null || file.content == null)
                return Reply.error("No text file " + path + " on the server");
            return Reply.ok().list("jload_file_data", lines(file.content));
        }
        return null;
    }

    /** A file of a server folder: its time and kind as listed, its content (null when not held). */
    private static class ServerFile
    {
        String time;
        final String kind;
        final long listedSize;
        byte[] content;

        ServerFile(String time, String kind, long listedSize)
        {
            this.time = time;
            this.kind = kind;
            this.listedSize = listedSize;
        }

        long size()
        {
            return content != null ? content.length : listedSize;
        }
    }

    /** The server folders by name, filled from the data when first asked. */
    private final Map<String, Map<String, ServerFile>> folders = new LinkedHashMap<String, Map<String, ServerFile>>();

    /** The end of each function run (its status reply), by its process ID. */
    private final Map<String, Reply> results = new LinkedHashMap<String, Reply>();

    private Map<String, ServerFile> folder(String name)
    {
        if (!folders.containsKey(name))
        {
            List<String> lines = data.lines("jloaddir " + name);
            if (lines == null)
                return null;
            Map<String, ServerFile> files = new LinkedHashMap<String, ServerFile>();
            for (String line : lines)
            {
                String[] tokens = line.split(":");
                ServerFile file = new ServerFile(tokens[2], tokens[3], Long.parseLong(tokens[1]));
                List<String> text = data.lines("jloadtext " + name + "/" + tokens[0]);
                List<String> records = data.lines("jloadmarc " + name + "/" + tokens[0]);
                if (text != null)
                    file.content = (String.join("\n", text) + "\n").getBytes(StandardCharsets.UTF_8);
                else if (records != null)
                    file.content = marc(records);
                files.put(tokens[0], file);
            }
            folders.put(name, files);
        }
        return folders.get(name);
    }

    /** Puts a file that another part makes (a statistics file) on the server, for the PC to fetch. */
    void putFile(String path, byte[] content)
    {
        Map<String, ServerFile> files = folder(parentFolder(path));
        if (files == null)
        {
            files = new LinkedHashMap<String, ServerFile>();
            folders.put(parentFolder(path), files);
        }
        ServerFile file = new ServerFile(now(), "f", content.length);
        file.content = content;
        files.put(path.substring(path.lastIndexOf('/') + 1), file);
    }

    /** A folder's files as the FTP dialog lists them, "name|false|size|seconds since 1970" each, or null. */
    List<String> ftpListing(String name)
    {
        Map<String, ServerFile> files = folder(name);
        if (files == null)
            return null;
        List<String> listing = new ArrayList<String>();
        for (Map.Entry<String, ServerFile> e : files.entrySet())
        {
            long time = 0;
            try
            {
                time = new SimpleDateFormat("yyyy MM dd H m s").parse(e.getValue().time).getTime() / 1000;
            }
            catch (java.text.ParseException x)
            {
            }
            if (e.getValue().kind.equals("f"))
                listing.add(e.getKey() + "|false|" + e.getValue().size() + "|" + time);
        }
        return listing;
    }

    /** The content of a file (empty when only its size is known), or null when there is none. */
    byte[] content(String path)
    {
        ServerFile file = file(path);
        return file == null ? null : file.content != null ? file.content : new byte[0];
    }

    /** The records (their IDs) as a MARC file. */
    byte[] marcFile(List<String> ids)
    {
        return marc(ids);
    }

    boolean removeFile(String path)
    {
        Map<String, ServerFile> files = folder(parentFolder(path));
        return files != null && files.remove(path.substring(path.lastIndexOf('/') + 1)) != null;
    }

    private static String parentFolder(String path)
    {
        String parent = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        return parent.substring(parent.lastIndexOf('/') + 1);
    }

    /** The file a full path names, or null. */
    private ServerFile file(String path)
    {
        Map<String, ServerFile> files = folder(parentFolder(path));
        return files == null ? null : files.get(path.substring(path.lastIndexOf('/') + 1));
    }

    private static String now()
    {
        return new SimpleDateFormat("yyyy MM dd H m s").format(new Date());
    }

    private static List<String> lines(byte[] content)
    {
        String text = new String(content, StandardCharsets.UTF_8);
        if (text.endsWith("\n"))
            text = text.substring(0, text.length() - 1);
        return new ArrayList<String>(Arrays.asList(text.split("\n", -1)));
    }

    /**
     * The records as MARC (ISO 2709) records one after the other: the record ID as 001, then each
     * variable field of the record ("group:occurrence:TAG+indicators+data", subfields after '|').
     */
    private byte[] marc(List<String> ids)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String id : ids)
        {
            List<String> tags = new ArrayList<String>();
            List<byte[]> fields = new ArrayList<byte[]>();
            tags.add("001");
            fields.add((id + "\u001e").getBytes(StandardCharsets.UTF_8));
            List<String> record = data.records.get(id);
            for (String line : record != null ? record : new ArrayList<String>())
            {
                String[] parts = line.split(":", 3);
                if (parts.length == 3 && parts[2].length() > 5 && parts[2].substring(0, 3).matches("\\d{3}"))
                {
                    tags.add(parts[2].substring(0, 3));
                    fields.add((parts[2].substring(3).replace('|', '\u001f') + "\u001e").getBytes(StandardCharsets.UTF_8));
                }
            }
            StringBuilder directory = new StringBuilder();
            int start = 0;
            for (int i = 0; i < fields.size(); i++)
            {
                directory.append(tags.get(i)).append(String.format("%04d%05d", fields.get(i).length, start));
                start += fields.get(i).length;
            }
            int base = 24 + directory.length() + 1;
            String leader = String.format("%05dnam a22%05d   4500", base + start + 1, base);
            out.writeBytes((leader + directory + "\u001e").getBytes(StandardCharsets.US_ASCII));
            for (byte[] field : fields)
                out.writeBytes(field);
            out.write(0x1d);
        }
        return out.toByteArray();
    }

    /**
     * Runs a function on the server's files: its Command with the values of its XValues (copy,
     * rename, remove, search and count a MARC file); a command this server does not have ends with a return status of 1.
     */
    private Reply execute(String xml, boolean block)
    {
        Element function;
        Map<String, String> values = new LinkedHashMap<String, String>();
        try
        {
            function = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        }
        catch (Exception e)
        {
            return Reply.error("The function could not be read: " + e.getMessage());
        }
        NodeList xvalues = function.getElementsByTagName("XValue");
        for (int i = 0; i < xvalues.getLength(); i++)
        {
            Element xvalue = (Element) xvalues.item(i);
            values.put(xvalue.getAttribute("Name"), xvalue.getAttribute("Value"));
        }
        String command = function.getAttribute("Command");
        String dir = function.getAttribute("DirName");
        String in = path(dir, values.get("InputFile"));
        String out = path(dir, values.get("OutputFile"));
        List<String> log = new ArrayList<String>();
        ServerFile source = in == null ? null : file(in);
        int status = 0;
        String progress = null;
        if (source == null)
        {
            log.add(command + ": " + in + ": No such file or directory");
            status = 1;
        }
        else if (command.equals("marc2inn") && source.content != null)
        {
            int[] counts = load(source.content, "true".equals(values.get("TrainingMode")), log);
            progress = "proc=" + counts[0] + ",errs=0,ins=" + counts[1] + ",ovr=" + counts[2]
                       + ",flofst=" + source.content.length + ",bln=" + (counts[0] + 1);
        }
        else if (command.equals("marcsearch") && source.content != null)
            status = search(source.content, Targets.nz(values.get("SearchMap")), log);
        else if (command.equals("marccount") && source.content != null)
            log.add(count(source.content));
        else if (!command.equals("cp") && !command.equals("mv") && !command.equals("rm"))
        {
            log.add(command + ": no such command on this server");
            status = 1;
        }
        else if (!command.equals("rm") && (out == null || folder(parentFolder(out)) == null))
        {
            log.add(command + ": cannot create " + out);
            status = 1;
        }
        else
        {
            if (!command.equals("rm"))
            {
                ServerFile copy = new ServerFile(command.equals("mv") ? source.time : now(), source.kind, source.listedSize);
                copy.content = source.content;
                folder(parentFolder(out)).put(out.substring(out.lastIndexOf('/') + 1), copy);
            }
            if (!command.equals("cp"))
                folder(parentFolder(in)).remove(in.substring(in.lastIndexOf('/') + 1));
        }
        String pid = String.valueOf(1000 + results.size());
        Reply end = new Reply().put("status", "completed").put("return_status", status).put("jload_pid", pid)
                .put("outputFilename", Targets.nz(out)).put("log_offset", log.size()).list("log_messages", log);
        if (progress != null)
            end.put("current_status", progress);
        results.put(pid, end);
        if (block)
            return end;
        // run in the background: the client asks for its end with check_jload_function_status
        return new Reply().put("status", "running").put("jload_pid", pid).put("outputFilename", Targets.nz(out))
                .put("status_filename", pid + ".status").put("log_offset", 0).list("log_messages", null);
    }

    /**
     * Loads a file's MARC records into the catalogue: a record whose 001 names a bibliographic
     * record overlays its variable fields, any other becomes a new bibliographic record (in
     * training mode nothing changes). Answers records processed, inserted, overlaid.
     */
    private int[] load(byte[] content, boolean training, List<String> log)
    {
        int[] counts = new int[3];
        String text = new String(content, StandardCharsets.ISO_8859_1);
        for (String record : text.split("\u001d"))
        {
            if (record.length() < 24)
                continue;
            List<String> fields = new ArrayList<String>();
            String id = fields(record, fields);
            counts[0]++;
            List<String> old = id != null && id.startsWith("b") ? data.records.get(id) : null;
            if (old != null)
            {
                counts[2]++;
                log.add("record " + counts[0] + " overlays " + id);
                if (!training)
                {
                    List<String> kept = new ArrayList<String>();
                    for (String line : old)
                    {
                        if (!line.matches("[a-z]:-?\\d+:\\d{3}.*"))
                            kept.add(line);
                    }
                    kept.addAll(fields);
                    data.records.put(id, kept);
                }
            }
            else
            {
                counts[1]++;
                String bib = data.nextId("b");
                log.add("record " + counts[0] + " inserted as " + bib);
                if (!training)
                {
                    String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    fields.add(0, "83:" + stamp);
                    fields.add(1, "84:" + stamp);
                    data.records.put(bib, fields);
                }
            }
        }
        return counts;
    }

    /**
     * The variable fields of one MARC record (ISO 2709, ISO-8859-1 characters of its bytes) as
     * record field lines (group, MARC tag, subfields after '|'); answers its 001, or null.
     */
    static String fields(String record, List<String> fields)
    {
        String id = null;
        for (String[] tagged : fields(record))
        {
            String tag = tagged[0];
            String field = tagged[1];
            if (tag.equals("001"))
                id = field;
            else if (tag.compareTo("010") >= 0)
            {
                String group = tag.startsWith("1") ? "a" : tag.equals("245") ? "t" : tag.startsWith("26") ? "p"
                               : tag.startsWith("6") ? "d" : "y";
                fields.add(group + ":-127:" + tag + field.replace('\u001f', '|'));
            }
        }
        return id;
    }

    /**
     * Searches a MARC file's fields with the client's search expression (a regular expression on
     * each field as TAG, indicators and data, subfields after '|'): a log line for each field it
     * matches, "found so far, the record's byte offset, the record's number, the field as viewed".
     * Answers the return status (1 for an expression that is not one).
     */
    private int search(byte[] content, String expression, List<String> log)
    {
        Pattern pattern;
        try
        {
            pattern = Pattern.compile(expression);
        }
        catch (PatternSyntaxException e)
        {
            log.add("marcsearch: bad search expression " + expression);
            return 1;
        }
        String text = new String(content, StandardCharsets.ISO_8859_1);
        int found = 0;
        int offset = 0;
        int number = 0;
        for (String record : text.split("\u001d"))
        {
            number++;
            for (String[] field : fields(record))
                if (pattern.matcher(field[0] + field[1].replace('\u001f', '|')).find())
                    log.add(++found + ", " + offset + ", " + number + ", " + fieldLine(field[0], field[1]));
            offset += record.length() + 1;
        }
        return 0;
    }

    /**
     * Counts a MARC file's records and the fields of each tag, as one log line "bytes read,
     * records, tag count, tag count...".
     */
    private String count(byte[] content)
    {
        String text = new String(content, StandardCharsets.ISO_8859_1);
        Map<String, Integer> tags = new TreeMap<String, Integer>();
        int records = 0;
        for (String record : text.split("\u001d"))
        {
            if (record.length() < 24)
                continue;
            records++;
            for (String[] field : fields(record))
                tags.merge(field[0], 1, Integer::sum);
        }
        StringBuilder line = new StringBuilder(content.length + " " + records);
        for (Map.Entry<String, Integer> tag : tags.entrySet())
            line.append(" ").append(tag.getKey()).append(" ").append(tag.getValue());
        return line.toString();
    }

    /** A MARC record's fields in its directory's order, each {tag, data}. */
    private static List<String[]> fields(String record)
    {
        List<String[]> fields = new ArrayList<String[]>();
        int base = record.length() < 24 ? 0 : CentralServer.parseInt(record.substring(12, 17), 0);
        byte[] bytes = record.getBytes(StandardCharsets.ISO_8859_1);
        for (int d = 24; d + 12 <= base - 1; d += 12)
        {
            int length = CentralServer.parseInt(record.substring(d + 3, d + 7), 0);
            int start = CentralServer.parseInt(record.substring(d + 7, d + 12), 0);
            fields.add(new String[] { record.substring(d, d + 3),
                                      new String(bytes, base + start, Math.max(0, length - 1), StandardCharsets.UTF_8) });
        }
        return fields;
    }

    /** A MARC field as the plain view shows it: TAG, its indicators, its data with '|' before subfields. */
    private static String fieldLine(String tag, String field)
    {
        return tag.compareTo("010") < 0 ? tag + "    " + field
               : tag + " " + field.substring(0, Math.min(2, field.length())) + " " + field.substring(Math.min(2, field.length())).replace('\u001f', '|');
    }

    /** A file value as a full path: a relative one is in the function's folder. */
    private static String path(String dir, String value)
    {
        if (value == null || value.length() == 0)
            return null;
        if (value.startsWith("/"))
            return value;
        return (dir.endsWith("/") ? dir : dir + "/") + value;
    }

    /**
     * One record of a MARC file (by its number; the MARC "blocks" of a file whose records are
     * not blocked are its records), plain (LEADER, then a line per field, subfields after '|') or
     * as hex, or the whole of a text file.
     */
    private Reply view(Map<String, Object> request)
    {
        String dir = Targets.nz(Targets.str(request, "jload_directory"));
        String name = Targets.nz(Targets.str(request, "jload_filename"));
        String path = name.startsWith("/") ? name : (dir.endsWith("/") ? dir : dir + "/") + name;
        ServerFile file = file(path);
        if (file == null || file.content == null)
            return Reply.error("No file " + path + " to view on the server");
        String text = new String(file.content, StandardCharsets.ISO_8859_1);
        String format = Targets.nz(Targets.str(request, "marc_format"));
        boolean isMarc = text.length() > 24 && text.substring(0, 5).matches("\\d{5}") && text.indexOf('\u001d') > 0;
        if (format.equals("text") || (format.length() == 0 && !isMarc))
            return Reply.ok().put("marc_format", "text").list("text", lines(file.content));
        List<Integer> starts = new ArrayList<Integer>();
        for (int at = 0; at < text.length(); at = text.indexOf('\u001d', at) + 1)
        {
            starts.add(at);
            if (text.indexOf('\u001d', at) < 0)
                break;
        }
        int count = starts.size();
        int number = CentralServer.parseInt(Targets.str(request, "position"), 1);
        if (CentralServer.parseInt(Targets.str(request, "read_backwards"), 0) > 0)
            number--;
        number = Math.max(1, Math.min(count, number));
        int from = starts.get(number - 1);
        int to = number < count ? starts.get(number) : text.length();
        String record = text.substring(from, to);
        List<String> shown = new ArrayList<String>();
        if (Targets.nz(Targets.str(request, "view_format")).endsWith("hex"))
        {
            for (int i = 0; i < record.length(); i += 16)
            {
                StringBuilder line = new StringBuilder(String.format("%08x ", from + i));
                for (int j = i; j < Math.min(record.length(), i + 16); j++)
                    line.append(String.format(" %02x", (int) record.charAt(j)));
                shown.add(line.toString());
            }
        }
        else
        {
            shown.add("LEADER " + record.substring(0, 24));
            for (String[] field : fields(record))
                shown.add(fieldLine(field[0], field[1]));
        }
        return Reply.ok().put("marc_format", format.length() == 0 ? "unblocked_marc" : format).list("text", shown)
                .put("byte_offset", from).put("start_block", number).put("stop_block", number)
                .put("current_record", number).put("rec_blk_low", 1).put("rec_blk_high", count);
    }
}
