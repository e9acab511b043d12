package com.taltalix.erm;

import com.taltalix.connect.envvariables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Reads and writes the coverage (match) database of one institution over SQL: the resources
 * (match_token), their coverage entries (match_entry), the user-defined field names and column
 * protections of each resource, and the results of the coverage loads. The tables are those of
 * the covdb database in sql/client-databases.sql, in the database named at construction.
 * Times passed as long are yyyyMMddHHmmss ("densetime"), as Provider and Coverage keep them.
 */
public class MatchDataProxy
{
    private static final String DENSETIME_FORMAT = "yyyyMMddHHmmss";

    /** Columns that go with their value as text; provider and input_source are written apart. */
    private static final List<CoverageColumn> TEXT_COLUMNS = new ArrayList<CoverageColumn>();
    static {
        for (CoverageColumn c : CoverageColumn.VALUES) {
            if (c.getType() == CoverageColumn.STRING && c != CoverageColumn.PROVIDER
                && c != CoverageColumn.INPUT_SOURCE) {
                TEXT_COLUMNS.add(c);
            }
        }
    }

    /** Columns of a load's result rows, in the order of the rows getResultsData returns. */
    private static final List<String> RESULT_COLUMNS =
        Arrays.asList("result_message", "issn", "title", "alt_lookup", "provider");

    private final String m_sDatabase;
    private final String m_sAltlookTag;
    private final DataSource m_DataSource;
    private Connection m_Connection;

    public MatchDataProxy(String sDatabase, DataSource dataSource) throws SQLException
    {
        this(sDatabase, null, dataSource);
    }

    /**
     * @param sAltlookTag the field tag the alternate lookup is taken from (may be null)
     */
    public MatchDataProxy(String sDatabase, String sAltlookTag, DataSource dataSource)
        throws SQLException
    {
        m_sDatabase = sDatabase;
        m_sAltlookTag = sAltlookTag;
        m_DataSource = dataSource;
        m_Connection = dataSource.getConnection();
    }

    public String getAltlookTag()
    {
        return m_sAltlookTag;
    }

    /**
     * @return the institution of a consortium database ("COVDB_A1" gives "A1"), or null for the
     *     library's own coverage database
     */
    public String getAffiliation()
    {
        String sEnvName = new envvariables().getCovDBName();
        if (sEnvName != null && m_sDatabase.toUpperCase().startsWith(sEnvName.toUpperCase() + "_")) {
            return m_sDatabase.substring(sEnvName.length() + 1);
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Connection

    public boolean isConnectionValid()
    {
        try {
            return m_Connection != null && m_Connection.isValid(5);
        } catch (SQLException e) {
            return false;
        }
    }

    public void refreshConnection() throws SQLException
    {
        close();
        m_Connection = m_DataSource.getConnection();
    }

    public void close() throws SQLException
    {
        if (m_Connection != null) {
            try {
                m_Connection.close();
            } finally {
                m_Connection = null;
            }
        }
    }

    private Connection conn() throws SQLException
    {
        if (m_Connection == null || m_Connection.isClosed()) {
            m_Connection = m_DataSource.getConnection();
        }
        return m_Connection;
    }

    private String table(String sTable)
    {
        return m_sDatabase + "." + sTable;
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException
    {
        PreparedStatement stmt = conn().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }

    /** Runs an INSERT, UPDATE or DELETE; false (and a log line) when it fails. */
    private boolean execute(String sWhat, String sql, Object... params)
    {
        try (PreparedStatement stmt = prepare(sql, params)) {
            stmt.executeUpdate();
            return true;
        } catch (SQLException e) {
            System.err.println("MatchDataProxy." + sWhat + ": " + e);
            return false;
        }
    }

    private int count(String sWhat, String sql, Object... params)
    {
        try (PreparedStatement stmt = prepare(sql, params); ResultSet rs = stmt.executeQuery()) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            System.err.println("MatchDataProxy." + sWhat + ": " + e);
            return 0;
        }
    }

    private static Timestamp toTimestamp(long lDensetime)
    {
        try {
            return new Timestamp(new SimpleDateFormat(DENSETIME_FORMAT).parse(String.valueOf(lDensetime)).getTime());
        } catch (Exception e) {
            return new Timestamp(0);
        }
    }

    private static long toDensetime(Timestamp t)
    {
        return t == null ? 0 : Long.parseLong(new SimpleDateFormat(DENSETIME_FORMAT).format(t));
    }

    // ------------------------------------------------------------------------
    // Resources (match tokens)

    /**
     * @return every resource by name, in name order, with its last update time
     */
    public Map<String, Provider> initializeProviders()
    {
        Map<String, Provider> providers = new LinkedHashMap<String, Provider>();
        try (PreparedStatement stmt = prepare("SELECT name, update_time FROM " + table("match_token")
                                              + " ORDER BY name");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                Provider p = new Provider(this, rs.getString(1));
                p.setUpdateTime(toDensetime(rs.getTimestamp(2)));
                providers.put(p.toString(), p);
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.initializeProviders: " + e);
        }
        return providers;
    }

    public boolean renameProviderMatchToken(String sOldName, String sNewName)
    {
        try {
            Connection c = conn();
            boolean bAutoCommit = c.getAutoCommit();
            c.setAutoCommit(false);
            try {
                for (String sql : new String[] {
                        "UPDATE " + table("match_token") + " SET name = ? WHERE name = ?",
                        "UPDATE " + table("match_entry") + " SET provider = ? WHERE provider = ?",
                        "UPDATE " + table("match_user_field") + " SET provider = ? WHERE provider = ?",
                        "UPDATE " + table("match_protection") + " SET provider = ? WHERE provider = ?" }) {
                    try (PreparedStatement stmt = prepare(sql, sNewName, sOldName)) {
                        stmt.executeUpdate();
                    }
                }
                c.commit();
                return true;
            } catch (SQLException e) {
                c.rollback();
                throw e;
            } finally {
                c.setAutoCommit(bAutoCommit);
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.renameProviderMatchToken: " + e);
            return false;
        }
    }

    /**
     * Deletes the resource with its user fields and column protections.
     */
    public boolean removeMatchToken(String sProvider)
    {
        return execute("removeMatchToken", "DELETE FROM " + table("match_user_field") + " WHERE provider = ?", sProvider)
            && execute("removeMatchToken", "DELETE FROM " + table("match_protection") + " WHERE provider = ?", sProvider)
            && execute("removeMatchToken", "DELETE FROM " + table("match_token") + " WHERE name = ?", sProvider);
    }

    public void updateTimeStamp(long lUpdateTime, String sProvider)
    {
        execute("updateTimeStamp", "UPDATE " + table("match_token") + " SET update_time = ? WHERE name = ?",
                toTimestamp(lUpdateTime), sProvider);
    }

    private void ensureMatchToken(String sProvider) throws SQLException
    {
        if (count("ensureMatchToken", "SELECT COUNT(*) FROM " + table("match_token") + " WHERE name = ?", sProvider) == 0) {
            try (PreparedStatement stmt = prepare("INSERT INTO " + table("match_token") + " (name) VALUES (?)", sProvider)) {
                stmt.executeUpdate();
            }
        }
    }

    /**
     * @return column name to Boolean (true when a load must not overwrite the column); empty when
     *     nothing is protected
     */
    public Map getColumnProtectionData(String sProvider)
    {
        Map<String, Boolean> protections = new HashMap<String, Boolean>();
        try (PreparedStatement stmt = prepare("SELECT column_name, protected FROM " + table("match_protection")
                                              + " WHERE provider = ?", sProvider);
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                protections.put(rs.getString(1), Boolean.valueOf(rs.getBoolean(2)));
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getColumnProtectionData: " + e);
        }
        return protections;
    }

    public boolean updateFieldProtectionData(Map mFieldProtection, String sProvider)
    {
        if (!execute("updateFieldProtectionData", "DELETE FROM " + table("match_protection") + " WHERE provider = ?", sProvider))
            return false;
        for (Object o : mFieldProtection.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (!execute("updateFieldProtectionData", "INSERT INTO " + table("match_protection")
                         + " (provider, column_name, protected) VALUES (?, ?, ?)",
                         sProvider, e.getKey().toString(), Boolean.TRUE.equals(e.getValue())))
                return false;
        }
        return true;
    }

    /**
     * @return "user1".."user4" to the field name each holds (null for a vacant one), or null when
     *     the resource has no user-defined fields
     */
    public Map getUserDefinedFields(String sProvider)
    {
        try (PreparedStatement stmt = prepare("SELECT user1, user2, user3, user4 FROM " + table("match_user_field")
                                              + " WHERE provider = ?", sProvider);
             ResultSet rs = stmt.executeQuery()) {
            if (!rs.next())
                return null;
            Map<String, String> fields = new HashMap<String, String>();
            for (int i = 1; i <= CoverageColumn.USER_FIELD_COUNT; i++) {
                fields.put("user" + i, rs.getString(i));
            }
            return fields;
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getUserDefinedFields: " + e);
            return null;
        }
    }

    /**
     * Stores the field names in user1, user2... in their order.
     */
    public boolean insertUserDefinedFields(String sProvider, List vFields)
    {
        Object[] params = new Object[1 + CoverageColumn.USER_FIELD_COUNT];
        params[0] = sProvider;
        for (int i = 0; i < vFields.size() && i < CoverageColumn.USER_FIELD_COUNT; i++) {
            params[i + 1] = vFields.get(i);
        }
        return execute("insertUserDefinedFields", "INSERT INTO " + table("match_user_field")
                       + " (provider, user1, user2, user3, user4) VALUES (?, ?, ?, ?, ?)", params);
    }

    /**
     * Puts the field names into the vacant user fields, which are the last nVacantCount ones.
     */
    public boolean updateUserDefinedFields(String sProvider, List vFields, int nVacantCount)
    {
        int nFirst = CoverageColumn.USER_FIELD_COUNT - nVacantCount + 1;
        for (int i = 0; i < vFields.size() && nFirst + i <= CoverageColumn.USER_FIELD_COUNT; i++) {
            if (!execute("updateUserDefinedFields", "UPDATE " + table("match_user_field") + " SET user"
                         + (nFirst + i) + " = ? WHERE provider = ?", vFields.get(i), sProvider))
                return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // Coverage entries

    public int getCoverageCount(String sProvider)
    {
        return count("getCoverageCount", "SELECT COUNT(*) FROM " + table("match_entry") + " WHERE provider = ?", sProvider);
    }

    /**
     * Loads the provider's current page (page start and size, sorted by its sort column or by
     * display title) into the provider.
     */
    public boolean getCoverageData(Provider provider, boolean bSortAscending)
    {
        if (provider.getPageStart() < 0)
            provider.setPageStart(0);
        String sSortBy = provider.getSortBy() != null && Arrays.asList(CoverageColumn.VALUES).contains(provider.getSortBy())
            ? provider.getSortBy().toString() : CoverageColumn.DISPLAY_TITLE.toString();
        String sql = "SELECT * FROM " + table("match_entry") + " WHERE provider = ? ORDER BY " + sSortBy
            + (bSortAscending ? " ASC" : " DESC") + ", match_entry_id LIMIT ? OFFSET ?";
        try (PreparedStatement stmt = prepare(sql, provider.toString(), provider.getPageSize(), provider.getPageStart());
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                readCoverage(provider, rs);
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getCoverageData: " + e);
            return false;
        }
        provider.setTotalCoverageCount(getCoverageCount(provider.toString()));
        return true;
    }

    private Coverage readCoverage(Provider provider, ResultSet rs) throws SQLException
    {
        Coverage c = new Coverage(provider);
        c.setMatchEntryId(rs.getLong(CoverageColumn.MATCH_ENTRY_ID.toString()));
        c.setActive(rs.getBoolean(CoverageColumn.ACTIVE.toString()));
        c.addValue(CoverageColumn.INPUT_SOURCE, rs.getString(CoverageColumn.INPUT_SOURCE.toString()));
        Timestamp t = rs.getTimestamp(CoverageColumn.UPDATE_TIME.toString());
        if (t != null) {
            c.setUpdateTime(toDensetime(t));
        }
        for (CoverageColumn col : TEXT_COLUMNS) {
            c.addValue(col, rs.getString(col.toString()));
        }
        c.setDirty(false);
        return c;
    }

    public boolean insertCoverage(CoverageLoadSource source, Coverage coverage)
    {
        StringBuilder cols = new StringBuilder("provider, input_source, active, update_time");
        StringBuilder marks = new StringBuilder("?, ?, ?, ?");
        List<Object> params = new ArrayList<Object>();
        params.add(coverage.getProvider());
        params.add(source.getSQLValue());
        params.add(Boolean.valueOf(coverage.isActive()));
        params.add(updateTimeOf(coverage));
        for (CoverageColumn col : TEXT_COLUMNS) {
            cols.append(", ").append(col);
            marks.append(", ?");
            params.add(coverage.getValue(col));
        }
        try {
            ensureMatchToken(coverage.getProvider());
            try (PreparedStatement stmt = conn().prepareStatement("INSERT INTO " + table("match_entry") + " (" + cols
                                                                  + ") VALUES (" + marks + ")",
                                                                  Statement.RETURN_GENERATED_KEYS)) {
                for (int i = 0; i < params.size(); i++) {
                    stmt.setObject(i + 1, params.get(i));
                }
                stmt.executeUpdate();
                try (ResultSet keys = stmt.getGeneratedKeys()) {
                    if (keys.next()) {
                        coverage.setMatchEntryId(keys.getLong(1));
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.insertCoverage: " + e);
            return false;
        }
    }

    /**
     * Updates the entry; columns the resource protects are kept unless the coverage ignores
     * protection. The input source stays as it was loaded.
     */
    public boolean updateCoverageRow(CoverageLoadSource source, Coverage coverage)
    {
        Provider provider = coverage.getParentProvider();
        StringBuilder sets = new StringBuilder("active = ?, update_time = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(Boolean.valueOf(coverage.isActive()));
        params.add(updateTimeOf(coverage));
        for (CoverageColumn col : TEXT_COLUMNS) {
            if (!coverage.getIgnoreProtection() && provider != null && provider.isProtected(col))
                continue;
            sets.append(", ").append(col).append(" = ?");
            params.add(coverage.getValue(col));
        }
        params.add(Long.valueOf(coverage.getMatchEntryId()));
        try (PreparedStatement stmt = prepare("UPDATE " + table("match_entry") + " SET " + sets
                                              + " WHERE match_entry_id = ?", params.toArray())) {
            return stmt.executeUpdate() > 0;
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.updateCoverageRow: " + e);
            return false;
        }
    }

    /** The provider's load time, else the coverage's own, else now. */
    private static Timestamp updateTimeOf(Coverage coverage)
    {
        Provider provider = coverage.getParentProvider();
        if (provider != null && provider.getUpdateTime() > 0)
            return toTimestamp(provider.getUpdateTime());
        if (coverage.getUpdateTime() > 0)
            return toTimestamp(coverage.getUpdateTime());
        return new Timestamp(System.currentTimeMillis());
    }

    public void updateActiveFields(String sProvider, boolean bActive) throws SQLException
    {
        try (PreparedStatement stmt = prepare("UPDATE " + table("match_entry") + " SET active = ? WHERE provider = ?",
                                              Boolean.valueOf(bActive), sProvider)) {
            stmt.executeUpdate();
        }
    }

    public void updateActiveField(long lMatchEntryId, boolean bActive) throws SQLException
    {
        try (PreparedStatement stmt = prepare("UPDATE " + table("match_entry") + " SET active = ? WHERE match_entry_id = ?",
                                              Boolean.valueOf(bActive), Long.valueOf(lMatchEntryId))) {
            stmt.executeUpdate();
        }
    }

    public boolean removeCoverageEntry(Long lMatchEntryId)
    {
        return execute("removeCoverageEntry", "DELETE FROM " + table("match_entry") + " WHERE match_entry_id = ?", lMatchEntryId);
    }

    public boolean removeCoverageEntries(String sProvider)
    {
        return execute("removeCoverageEntries", "DELETE FROM " + table("match_entry") + " WHERE provider = ?", sProvider);
    }

    /**
     * Deletes the resource's entries that the load at lUpdateTime did not update.
     */
    public boolean removeStaleEntries(String sProvider, long lUpdateTime)
    {
        return execute("removeStaleEntries", "DELETE FROM " + table("match_entry")
                       + " WHERE provider = ? AND update_time < ?", sProvider, toTimestamp(lUpdateTime));
    }

    /**
     * @return the resource's entries older than its update time, as Coverage ("NO TITLE" where
     *     the display title is missing)
     */
    public List getPartiallyUpdatedEntries(Provider provider)
    {
        List<Coverage> entries = new ArrayList<Coverage>();
        try (PreparedStatement stmt = prepare("SELECT * FROM " + table("match_entry")
                                              + " WHERE provider = ? AND update_time < ? ORDER BY display_title",
                                              provider.toString(), toTimestamp(provider.getUpdateTime()));
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                Coverage c = readCoverage(provider, rs);
                if (c.getDisplayTitle() == null)
                    c.addValue(CoverageColumn.DISPLAY_TITLE, "NO TITLE");
                entries.add(c);
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getPartiallyUpdatedEntries: " + e);
        }
        return entries;
    }

    // ------------------------------------------------------------------------
    // Coverage loads

    /**
     * @return the resources not updated since lUpdateTime, with their update time and entry count
     */
    public List getProvidersNotUpdated(long lUpdateTime)
    {
        List<Provider> providers = new ArrayList<Provider>();
        try (PreparedStatement stmt = prepare("SELECT t.name, t.update_time, (SELECT COUNT(*) FROM " + table("match_entry")
                                              + " e WHERE e.provider = t.name) FROM " + table("match_token")
                                              + " t WHERE t.update_time < ? ORDER BY t.name", toTimestamp(lUpdateTime));
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                Provider p = new Provider(this, rs.getString(1));
                p.setUpdateTime(toDensetime(rs.getTimestamp(2)));
                p.setTotalCoverageCount(rs.getInt(3));
                providers.add(p);
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getProvidersNotUpdated: " + e);
        }
        return providers;
    }

    /**
     * @return the resources with entries from the source not updated since lUpdateTime, each with
     *     the count of those entries
     */
    public List getPartiallyUpdatedProviders(CoverageLoadSource source, long lUpdateTime)
    {
        List<Provider> providers = new ArrayList<Provider>();
        try (PreparedStatement stmt = prepare("SELECT provider, COUNT(*) FROM " + table("match_entry")
                                              + " WHERE input_source = ? AND update_time < ? GROUP BY provider ORDER BY provider",
                                              source.getSQLValue(), toTimestamp(lUpdateTime));
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                Provider p = new Provider(this, rs.getString(1));
                p.setPartiallyUpdatedEntryCount(rs.getInt(2));
                providers.add(p);
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getPartiallyUpdatedProviders: " + e);
        }
        return providers;
    }

    /**
     * @return for each entry from the source not updated since lUpdateTime, a list of the
     *     resource name, the update time (Timestamp) and the display title, by resource
     */
    public List getAllPartiallyUpdatedEntries(CoverageLoadSource source, long lUpdateTime)
    {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        try (PreparedStatement stmt = prepare("SELECT provider, update_time, display_title FROM " + table("match_entry")
                                              + " WHERE input_source = ? AND update_time < ? ORDER BY provider, display_title",
                                              source.getSQLValue(), toTimestamp(lUpdateTime));
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                String sTitle = rs.getString(3);
                rows.add(Arrays.asList(new Object[] { rs.getString(1), rs.getTimestamp(2), sTitle == null ? "" : sTitle }));
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getAllPartiallyUpdatedEntries: " + e);
        }
        return rows;
    }

    /**
     * @return the resource's entries from the source not updated since lUpdateTime, each as
     *     resource, ISSN, title and alternate lookup joined by \u0001
     */
    public List getPartiallyUpdatedEntries(CoverageLoadSource source, String sProvider, long lUpdateTime)
    {
        List<String> rows = new ArrayList<String>();
        try (PreparedStatement stmt = prepare("SELECT provider, issn, title, alt_lookup FROM " + table("match_entry")
                                              + " WHERE input_source = ? AND provider = ? AND update_time < ? ORDER BY title",
                                              source.getSQLValue(), sProvider, toTimestamp(lUpdateTime));
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                rows.add(String.join("\u0001", nz(rs.getString(1)), nz(rs.getString(2)), nz(rs.getString(3)), nz(rs.getString(4))));
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getPartiallyUpdatedEntries: " + e);
        }
        return rows;
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private static final String LOAD_WHERE = " WHERE source = ? AND load_type = ? AND login = ?";

    /**
     * @return the load's file name, start date, end date (empty while it runs) and entry count,
     *     or null when there was no such load
     */
    public String[] getLoadParameterInfo(CoverageLoadSource source, CoverageLoadType loadType, String sLogin)
    {
        try (PreparedStatement stmt = prepare("SELECT file_name, start_time, end_time, entry_count FROM "
                                              + table("coverage_load") + LOAD_WHERE,
                                              source.getSQLValue(), loadType.getSQLValue(), sLogin);
             ResultSet rs = stmt.executeQuery()) {
            if (!rs.next())
                return null;
            return new String[] { nz(rs.getString(1)), nz(rs.getString(2)), nz(rs.getString(3)), nz(rs.getString(4)) };
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getLoadParameterInfo: " + e);
            return null;
        }
    }

    /**
     * @return the load's update time (densetime), or -1 when there was no such load
     */
    public long getLoadUpdateTime(CoverageLoadSource source, CoverageLoadType loadType, String sLogin)
    {
        try (PreparedStatement stmt = prepare("SELECT update_time FROM " + table("coverage_load") + LOAD_WHERE,
                                              source.getSQLValue(), loadType.getSQLValue(), sLogin);
             ResultSet rs = stmt.executeQuery()) {
            return rs.next() && rs.getTimestamp(1) != null ? toDensetime(rs.getTimestamp(1)) : -1;
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getLoadUpdateTime: " + e);
            return -1;
        }
    }

    public boolean loadInProgress(CoverageLoadSource source, CoverageLoadType loadType, String sLogin)
    {
        return count("loadInProgress", "SELECT COUNT(*) FROM " + table("coverage_load") + LOAD_WHERE
                     + " AND in_progress = ?", source.getSQLValue(), loadType.getSQLValue(), sLogin, Boolean.TRUE) > 0;
    }

    /**
     * @param bParameters true for the load's parameter rows, false for its result rows
     */
    public int getLoadTotal(CoverageLoadSource source, CoverageLoadType loadType, boolean bParameters, String sLogin)
    {
        return count("getLoadTotal", "SELECT COUNT(*) FROM " + table("coverage_load_result") + LOAD_WHERE
                     + " AND is_parameter = ?", source.getSQLValue(), loadType.getSQLValue(), sLogin,
                     Boolean.valueOf(bParameters));
    }

    /**
     * @return rows of result message, ISSN, title, alternate lookup and resource (String[])
     */
    public ArrayList getResultsData(CoverageLoadSource source, CoverageLoadType loadType, int nStart, int nSize,
                                    String sSortBy, boolean bAscending, String sLogin)
    {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        String sOrder = RESULT_COLUMNS.contains(sSortBy) ? " ORDER BY " + sSortBy + (bAscending ? " ASC" : " DESC") : "";
        try (PreparedStatement stmt = prepare("SELECT result_message, issn, title, alt_lookup, provider FROM "
                                              + table("coverage_load_result") + LOAD_WHERE + " AND is_parameter = ?"
                                              + sOrder + " LIMIT ? OFFSET ?",
                                              source.getSQLValue(), loadType.getSQLValue(), sLogin, Boolean.FALSE,
                                              Integer.valueOf(nSize), Integer.valueOf(nStart));
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                rows.add(new String[] { nz(rs.getString(1)), nz(rs.getString(2)), nz(rs.getString(3)),
                                        nz(rs.getString(4)), nz(rs.getString(5)) });
            }
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getResultsData: " + e);
        }
        return rows;
    }

    /**
     * @return the database server's time now as densetime
     */
    public long getCurrentTime()
    {
        try (PreparedStatement stmt = prepare("SELECT CURRENT_TIMESTAMP"); ResultSet rs = stmt.executeQuery()) {
            if (rs.next())
                return toDensetime(rs.getTimestamp(1));
        } catch (SQLException e) {
            System.err.println("MatchDataProxy.getCurrentTime: " + e);
        }
        return toDensetime(new Timestamp(System.currentTimeMillis()));
    }
}
