/*
 * Stand-in for the library's central server: loads and dumps of the ERM coverage database (the
 * MySQL database that [envvars] covdbname names, reached with the login of [sqlconnection] mysql).
 * Coverage Load sends its parameters (send_erm_input_parms), the column headers
 * (start_erm_input_data) and each resource's rows (send_erm_input_data) into server files, kept as
 * sections [ermload NAME]; process_erm_update then loads the rows: each resource's entries of that
 * source are replaced in match_entry, the load is noted in coverage_load and its outcome in
 * coverage_load_result. Coverage Edit's File > Dump Coverage (milerm_dump_coverage) writes the
 * coverage tables as SQL INSERT statements, deflated, which milerm_get_coverage_dump hands out in
 * hex pages and milerm_del_coverage_dump removes.
 */
package centralserver;

import com.taltalix.erm.CoverageColumn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

class ErmCoverage extends Part
{
    /** The tables a coverage dump holds, in the order they are written. */
    private static final String[] DUMP_TABLES = {"match_token", "match_entry", "match_user_field", "match_protection"};

    private int files;
    private final Map<String, byte[]> dumps = new HashMap<String, byte[]>();

    ErmCoverage(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("send_erm_input_parms"))
        {
            // The parameters file: every parameter the client sends, as key=value lines.
            String name = "ermparms" + session.pid + "." + (++files);
            List<String> lines = new ArrayList<String>();
            for (Map.Entry<String, Object> e : request.entrySet())
                if (e.getValue() instanceof String && !e.getKey().equals("target") && !e.getKey().startsWith("_"))
                    lines.add(e.getKey() + "=" + e.getValue());
            data.replace("ermload " + name, lines);
            return Reply.ok().put("parameters_file_name", name);
        }
        if (target.equals("start_erm_input_data"))
        {
            String name = "ermdata" + session.pid + "." + (++files);
            data.replace("ermload " + name, Targets.list(request, "input_data"));
            return Reply.ok().put("erm_input_file_name", name);
        }
        if (target.equals("send_erm_input_data"))
        {
            List<String> lines = data.lines("ermload " + Targets.nz(Targets.str(request, "file_name")));
            if (lines == null)
                return Reply.error("No coverage load file " + Targets.str(request, "file_name"));
            lines.addAll(Targets.list(request, "input_data"));
            return Reply.ok();
        }
        if (target.equals("process_erm_update"))
            return load(Targets.nz(Targets.str(request, "inputFileName")), Targets.nz(Targets.str(request, "parametersFileName")),
                "true".equals(Targets.str(request, "processCoverage")), "true".equals(Targets.str(request, "processCatalog")));
        if (target.equals("milerm_dump_coverage"))
        {
            try (Connection db = PatronLogsAndFtp.mysql(data, covdb()))
            {
                String name = "covdump" + session.pid + "." + (++files) + ".sql";
                dumps.put(name, deflate(dump(db)));
                return Reply.ok().put("filename", name);
            }
            catch (SQLException e)
            {
                return Reply.error("Cannot read the coverage database: " + e.getMessage());
            }
        }
        if (target.equals("milerm_get_coverage_dump"))
        {
            byte[] dump = dumps.get(Targets.nz(Targets.str(request, "filename")));
            if (dump == null)
                return Reply.error("No coverage dump " + Targets.str(request, "filename"));
            int start = Integer.parseInt(Targets.nz(Targets.str(request, "start")).trim());
            int end = Math.min(dump.length, start + Integer.parseInt(Targets.nz(Targets.str(request, "cnt")).trim()));
            StringBuilder hex = new StringBuilder();
            for (int i = start; i < end; i++)
                hex.append(String.format("%02x", dump[i] & 0xff));
            return Reply.ok().put("total", dump.length).put("data", hex.toString());
        }
        if (target.equals("milerm_del_coverage_dump"))
        {
            dumps.remove(Targets.nz(Targets.str(request, "filename")));
            return Reply.ok();
        }
        return null;
    }

    /** The coverage database's name. */
    private String covdb()
    {
        return data.setting("envvars", "covdbname", "covdb");
    }

    /**
     * Loads the coverage rows of the input file: the first line names the columns ("^|Resource|Title|..."),
     * each further line is a row ("|value|value|..."), a blank value a single space and a '|' in a
     * value %7C. A row without a resource takes the parameters' supplier.
     */
    private Reply load(String input, String parameters, boolean coverage, boolean catalog)
    {
        List<String> rows = data.lines("ermload " + input);
        Map<String, String> parms = data.lines("ermload " + parameters) != null ? data.settings("ermload " + parameters) : null;
        if (rows == null || rows.isEmpty() || parms == null)
            return Reply.error("No coverage load files " + input + ", " + parameters);
        if (catalog)
            return Reply.error("Loading catalog records from coverage is not done here");
        if (!coverage)
            return Reply.ok();
        String[] header = rows.get(0).split("\\|", -1);
        CoverageColumn[] columns = new CoverageColumn[header.length];
        for (int i = 1; i < header.length; i++)
            columns[i] = CoverageColumn.getColumn(header[i].trim());
        String source = Targets.nz(parms.get("source")).trim();
        String login = Targets.nz(parms.get("loginName")).trim();
        String supplier = Targets.nz(parms.get("supplier")).trim();
        boolean active = "true".equals(parms.get("markRowsActive"));
        Map<String, List<Map<String, String>>> byResource = new LinkedHashMap<String, List<Map<String, String>>>();
        List<String[]> rejected = new ArrayList<String[]>();
        for (String row : rows.subList(1, rows.size()))
        {
            String[] values = row.split("\\|", -1);
            Map<String, String> entry = new HashMap<String, String>();
            for (int i = 1; i < values.length && i < columns.length; i++)
                if (columns[i] != null && values[i].trim().length() > 0)
                    entry.put(columns[i].toString(), values[i].trim().replace("%7C", "|"));
            String resource = entry.containsKey("provider") ? entry.get("provider") : supplier;
            if (resource.length() == 0 || !entry.containsKey("title") && !entry.containsKey("issn"))
            {
                rejected.add(new String[] {resource.length() == 0 ? "No resource" : "No title or ISSN",
                    entry.get("issn"), entry.get("title"), entry.get("alt_lookup"), resource});
                continue;
            }
            entry.put("provider", resource);
            byResource.computeIfAbsent(resource, r -> new ArrayList<Map<String, String>>()).add(entry);
        }
        Timestamp started = new Timestamp(System.currentTimeMillis());
        int count = 0;
        try (Connection db = PatronLogsAndFtp.mysql(data, covdb()))
        {
            for (Map.Entry<String, List<Map<String, String>>> resource : byResource.entrySet())
            {
                update(db, "DELETE FROM match_entry WHERE provider = ? AND input_source = ?", resource.getKey(), source);
                update(db, "INSERT INTO match_token (name, update_time) VALUES (?, ?) ON DUPLICATE KEY UPDATE update_time = ?",
                    resource.getKey(), started, started);
                for (Map<String, String> entry : resource.getValue())
                {
                    List<Object> values = new ArrayList<Object>(List.of(source, active, started));
                    StringBuilder names = new StringBuilder("input_source, active, update_time");
                    StringBuilder marks = new StringBuilder("?, ?, ?");
                    for (Map.Entry<String, String> e : entry.entrySet())
                    {
                        names.append(", ").append(e.getKey());
                        marks.append(", ?");
                        values.add(e.getValue());
                    }
                    update(db, "INSERT INTO match_entry (" + names + ") VALUES (" + marks + ")", values.toArray());
                    count++;
                }
            }
            Timestamp ended = new Timestamp(System.currentTimeMillis());
            update(db, "REPLACE INTO coverage_load (source, load_type, login, file_name, start_time, end_time, entry_count, update_time, in_progress)"
                + " VALUES (?, 'COVERAGE', ?, ?, ?, ?, ?, ?, 0)", source, login, parms.get("inputFileName"), started, ended, count, ended);
            update(db, "DELETE FROM coverage_load_result WHERE source = ? AND load_type = 'COVERAGE' AND login = ?", source, login);
            String insert = "INSERT INTO coverage_load_result (source, load_type, login, is_parameter, result_message, issn, title, alt_lookup, provider)"
                + " VALUES (?, 'COVERAGE', ?, ?, ?, ?, ?, ?, ?)";
            for (Map.Entry<String, List<Map<String, String>>> resource : byResource.entrySet())
                update(db, insert, source, login, true, resource.getValue().size() + " entries loaded", null, null, null, resource.getKey());
            for (String[] r : rejected)
                update(db, insert, source, login, false, r[0], r[1], r[2], r[3], r[4]);
        }
        catch (SQLException e)
        {
            return Reply.error("Cannot load the coverage: " + e.getMessage());
        }
        data.remove("ermload " + input);
        data.remove("ermload " + parameters);
        return Reply.ok().put("entries", count);
    }

    private static void update(Connection db, String sql, Object... values) throws SQLException
    {
        try (PreparedStatement statement = db.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        }
    }

    /** The coverage tables' rows as SQL INSERT statements. */
    private static String dump(Connection db) throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        for (String table : DUMP_TABLES)
        {
            sql.append("DELETE FROM ").append(table).append(";\n");
            try (PreparedStatement statement = db.prepareStatement("SELECT * FROM " + table);
                 ResultSet rows = statement.executeQuery())
            {
                ResultSetMetaData meta = rows.getMetaData();
                while (rows.next())
                {
                    sql.append("INSERT INTO ").append(table).append(" VALUES (");
                    for (int i = 1; i <= meta.getColumnCount(); i++)
                    {
                        String value = rows.getString(i);
                        sql.append(i > 1 ? ", " : "").append(value == null ? "NULL"
                            : "'" + value.replace("\\", "\\\\").replace("'", "''") + "'");
                    }
                    sql.append(");\n");
                }
            }
        }
        return sql.toString();
    }

    private static byte[] deflate(String text)
    {
        Deflater deflater = new Deflater();
        deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished())
            out.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return out.toByteArray();
    }
}
