/*
 * Implements the scope manager with native SQL run through Hibernate on the SessionFactory's
 * current session. The sql helper binds positional parameters, and rows returns untyped result
 * rows. Each read method maps those rows into scope rules, location maps, menu stubs or revisions.
 * Menus are written by replacing every stored row. The menu digest is computed from the list that
 * getAllScopeMenus reads back. A revision is stored as a state row plus event rows, and a private
 * helper reassembles them into a local revision class.
 */
package com.taltalix.scope.dao;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.RecordType;
import com.taltalix.scope.MenuChange;
import com.taltalix.scope.RuleChange;
import com.taltalix.scope.ScopeManager;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.scope.ScopeMenuStub;
import com.taltalix.scope.ScopeRevision;
import com.taltalix.scope.ScopeRule;
import com.taltalix.scope.ScopeRuleKey;
import com.taltalix.security.MD5Util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * The scope manager of the data service: scoping's features, the scoping rules with their
 * locations, the scope menu and the revisions, in the scope tables (dataservice-schema.sql), in the
 * session of the endpoint call's transaction. What the client's scoping screens do not ask is not
 * implemented, as in ClientScopeManager.
 */
public class PersistentScopeManager implements ScopeManager
{
  private final SessionFactory sessionFactory;

  public PersistentScopeManager(SessionFactory sessionFactory)
  {
    this.sessionFactory = sessionFactory;
  }

  /**
   * Values are bound by position from 0, so their order must match the ? markers. The insert in
   * updateLocations repeats rt, bit and location because each marker needs its own value.
   */
  private SQLQuery sql(String sql, Object... values)
  {
    Session session = sessionFactory.getCurrentSession();
    SQLQuery query = session.createSQLQuery(sql);
    for (int i = 0; i < values.length; i++)
      query.setParameter(i, values[i]);
    return query;
  }

  /**
   * The unchecked cast holds only for queries that select two or more columns. Hibernate returns a
   * bare value per row for a single column, so the single-column queries here call sql(...)
   * directly instead.
   */
  @SuppressWarnings("unchecked")
  private List<Object[]> rows(String sql, Object... values)
  {
    return sql(sql, values).list();
  }

  private static String code(RecordType rt)
  {
    return rt.getCodeStr();
  }

  public boolean isEnabled()
  {
    return true;
  }

  public boolean available()
  {
    // uniqueResult gives null when scope_feature has no row, and Hibernate throws when it has more
    // than one. A null or non-Boolean value reads as false.
    Object available = sql("SELECT is_available FROM scope_feature").uniqueResult();
    return Boolean.TRUE.equals(available);
  }

  public int maximumRules()
  {
    Number maximum = (Number) sql("SELECT maximum_rules FROM scope_feature").uniqueResult();
    // With no feature row or a null maximum_rules, the result is -1.
    return maximum != null ? maximum.intValue() : -1;
  }

  public void setMaximumRules(int nMaximum)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public Iterable<RecordType> scopedRecordTypes()
  {
    List<RecordType> types = new ArrayList<RecordType>();
    // Each stored code is read by its first character, because RecordType.getByCode takes a char.
    // The list has one entry per distinct type, in code order.
    for (Object code : sql("SELECT DISTINCT record_type_code FROM scope_rule ORDER BY record_type_code").list())
      types.add(RecordType.getByCode(code.toString().charAt(0)));
    return types;
  }

  public void includeRecordType(RecordType rt)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public void excludeRecordType(RecordType rt)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public Iterable<ScopeRule> rulesForRecordType(RecordType rt)
  {
    List<ScopeRule> rules = new ArrayList<ScopeRule>();
    // Rules come back in bit order, and the row's columns 0, 1 and 2 are bit, name and query.
    for (Object[] row : rows("SELECT bit, name, query FROM scope_rule WHERE record_type_code = ? ORDER BY bit", code(rt)))
      rules.add(new ScopeRule.Builder().withRecordType(rt).withBit(((Number) row[0]).intValue())
        .withName((String) row[1]).withQuery((String) row[2]).build());
    return rules;
  }

  public Map<Integer, List<String>> locationsForRules(RecordType rt)
  {
    Map<Integer, List<String>> locations = new LinkedHashMap<Integer, List<String>>();
    // The LEFT JOIN keeps rules that have no locations, giving them a row with a null
    // location_code. The LinkedHashMap keeps the bit order from ORDER BY. For example, bit 3 with
    // locations "a" and "b" plus bit 5 with none gives {3=[a, b], 5=[]}.
    for (Object[] row : rows("SELECT r.bit, l.location_code FROM scope_rule r LEFT JOIN scope_rule_location l"
      + " ON l.record_type_code = r.record_type_code AND l.bit = r.bit WHERE r.record_type_code = ?"
      + " ORDER BY r.bit, l.location_code", code(rt)))
    {
      Integer bit = ((Number) row[0]).intValue();
      // A bit's list is created on its first row, so a rule with no locations still gets an empty
      // list.
      if (!locations.containsKey(bit))
        locations.put(bit, new ArrayList<String>());
      if (row[1] != null)
        locations.get(bit).add((String) row[1]);
    }
    return locations;
  }

  public Map<Integer, List<String>> conditionsForRules(RecordType rt)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public void updateLocations(ScopeRevision revision, int bit, Iterable<String> addedLocations,
    Iterable<String> removedLocations)
  {
    // Location rows are written under the BIB record type code.
    String rt = code(RecordType.BIB);
    // Removals run before additions, so a location named in both lists is stored at the end.
    for (String location : removedLocations)
      sql("DELETE FROM scope_rule_location WHERE record_type_code = ? AND bit = ? AND location_code = ?",
        rt, bit, location).executeUpdate();
    // The insert guarded by NOT EXISTS does nothing for a location that is already stored, so no
    // duplicate row is made.
    for (String location : addedLocations)
      sql("INSERT INTO scope_rule_location (record_type_code, bit, location_code) SELECT ?, ?, ?"
        + " WHERE NOT EXISTS (SELECT 1 FROM scope_rule_location WHERE record_type_code = ? AND bit = ?"
        + " AND location_code = ?)", rt, bit, location, rt, bit, location).executeUpdate();
  }

  public void assignRule(ScopeRevision revision, ScopeRuleKey key, String query, Iterable<String> includeLocations)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public void deleteRule(ScopeRevision revision, ScopeRuleKey key)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public ScopeMenu findScopeMenuByLineAndPortNumber(int lineNumber, int locationGroupPortNumber)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public ScopeMenu findScopeMenuByBitmask(String bitmask)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public ScopeMenu findScopeMenuByCode(String description)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public Collection<? extends ScopeMenu> getAllScopeMenus()
  {
    // Text rows are keyed by line number, then by language code. Both outer maps get their inner
    // map at the same time, so they always cover the same lines.
    Map<Integer, Map<String, String>> menuLines = new HashMap<Integer, Map<String, String>>();
    Map<Integer, Map<String, String>> displayNames = new HashMap<Integer, Map<String, String>>();
    for (Object[] row : rows("SELECT line_number, language_code, menu_line, display_name FROM scope_menu_text"))
    {
      Integer line = ((Number) row[0]).intValue();
      if (!menuLines.containsKey(line))
      {
        menuLines.put(line, new HashMap<String, String>());
        displayNames.put(line, new HashMap<String, String>());
      }
      // When a line has the same language code twice, the row read last wins.
      menuLines.get(line).put((String) row[1], (String) row[2]);
      displayNames.get(line).put((String) row[1], (String) row[3]);
    }
    List<ScopeMenu> menus = new ArrayList<ScopeMenu>();
    // One stub is made per scope_menu row, in line order. The values are passed as port, public
    // flag, bitmask, code, public order and line, and that order must match the stub's
    // constructor.
    for (Object[] row : rows("SELECT line_number, location_group_port_number, is_public, bitmask, code, public_order"
      + " FROM scope_menu ORDER BY line_number"))
    {
      Integer line = ((Number) row[0]).intValue();
      menus.add(new ScopeMenuStub(((Number) row[1]).intValue(), (Boolean) row[2], (String) row[3], (String) row[4],
        ((Number) row[5]).intValue(), line,
        menuLines.containsKey(line) ? menuLines.get(line) : new HashMap<String, String>(),
        displayNames.containsKey(line) ? displayNames.get(line) : new HashMap<String, String>()));
    }
    return menus;
  }

  /** The menu's lines take the place of the stored ones. */
  public void uploadAllScopeMenus(ScopeRevision revision, Collection<ScopeMenu> menus)
  {
    // Every stored menu and text row is removed first. Menus left out of the upload therefore
    // disappear, and an empty collection leaves no menus at all.
    sql("DELETE FROM scope_menu_text").executeUpdate();
    sql("DELETE FROM scope_menu").executeUpdate();
    for (ScopeMenu menu : menus)
    {
      sql("INSERT INTO scope_menu (line_number, code, bitmask, public_order, is_public, location_group_port_number)"
        + " VALUES (?, ?, ?, ?, ?, ?)", menu.getLineNumber(), menu.getCode(), menu.getBitmask(),
        menu.getPublicOrder(), menu.isPublicScope(), menu.getLocationGroupPortNumber()).executeUpdate();
      // The display name is looked up by the menu line's language code. A language with a line but
      // no display name is stored with a null display name.
      Map<String, String> names = menu.getDisplayNames();
      for (Map.Entry<String, String> line : menu.getMenuLines().entrySet())
        sql("INSERT INTO scope_menu_text (line_number, language_code, menu_line, display_name) VALUES (?, ?, ?, ?)",
          menu.getLineNumber(), line.getKey(), line.getValue(), names.get(line.getKey())).executeUpdate();
    }
  }

  /** The MD5 of the stored menu's lines, each as ScopeMenuBase writes it. */
  public String digestForMenu()
  {
    // Each menu adds its port number, a newline and its own text, in line order. The digest is
    // built from the rows as read back from the tables, not from the objects last uploaded.
    StringBuilder menu = new StringBuilder();
    for (ScopeMenu line : getAllScopeMenus())
      menu.append(line.getLocationGroupPortNumber()).append('\n').append(line);
    return MD5Util.computeMD5(menu.toString());
  }

  public Collection<String> getScopesForRecord(RecordKey key)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public void setScopesForRecord(RecordKey key, String pipeDelimitedLocationCodes)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public Map<RecordKey, BitSet> findBitsForRecords(Iterable<RecordKey> keys)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public Collection<String> findScopesForRecord(RecordKey key)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public void uploadScopeRuleFile(ScopeRevision revision, String filePath, boolean rebuildJar)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public ScopeRevision findRevisionById(String id)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public ScopeRevision findRevisionUsingPile(String id)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public ScopeRevision newRevision()
  {
    throw new UnsupportedOperationException("not implemented");
  }

  /** A begun revision with its first event. */
  public ScopeRevision newRevision(ScopeRevision.Event event)
  {
    // RETURNING id hands back the generated key, which uniqueResult reads. The state is stored as
    // the name of the BEGUN constant.
    Number id = (Number) sql("INSERT INTO scope_revision (state) VALUES (?) RETURNING id",
      ScopeRevision.State.BEGUN.name()).uniqueResult();
    // An absent source or description is stored as null through orNull.
    sql("INSERT INTO scope_revision_event (revision_id, occurred_at, source, description) VALUES (?, ?, ?, ?)",
      id.intValue(), event.occurredAt(), event.source().orNull(), event.description().orNull()).executeUpdate();
    // The revision is read back so that its events come from the table as stored.
    return revision(id.intValue(), ScopeRevision.State.BEGUN.name());
  }

  private ScopeRevision revision(int id, String state)
  {
    List<ScopeRevision.Event> events = new ArrayList<ScopeRevision.Event>();
    // Events are ordered by time, and ties go by id. Each timestamp is rebuilt as a plain
    // java.util.Date from its millisecond value.
    for (Object[] row : rows("SELECT occurred_at, source, description FROM scope_revision_event"
      + " WHERE revision_id = ? ORDER BY occurred_at, id", id))
      events.add(ScopeRevision.Event.builder().at(new Date(((Date) row[0]).getTime()))
        .from((String) row[1]).describedAs((String) row[2]).build());
    // The stored state text must be the name of a ScopeRevision.State constant, or valueOf throws
    // IllegalArgumentException.
    return new StoredRevision(String.valueOf(id), ScopeRevision.State.valueOf(state), events);
  }

  /**
   * A revision as stored. A class of its own, as the revisions that ScopeRevision.Builder makes are
   * of an anonymous class, which GSON marshals as null.
   */
  private static class StoredRevision implements ScopeRevision
  {
    private final String id;
    /**
     * begin and end change the state only in memory; nothing in this class writes it back.
     */
    private State state;
    private final List<Event> events;

    StoredRevision(String id, State state, List<Event> events)
    {
      this.id = id;
      this.state = state;
      this.events = events;
    }

    public String id() { return id; }

    public void begin() { state = State.BEGUN; }

    public void end() { state = State.ENDED; }

    public State state() { return state; }

    /**
     * Every call returns a new pair of empty change lists.
     */
    public Changes changes() { return new Changes(new ArrayList<RuleChange>(), new ArrayList<MenuChange>()); }

    public Iterable<Event> events() { return events; }
  }

  /** The revisions, the latest first. */
  public Collection<ScopeRevision> listRevisions(int limit, int offset)
  {
    List<ScopeRevision> revisions = new ArrayList<ScopeRevision>();
    // The newest revision ids come first. Limit 10 with offset 20 returns the 21st to the 30th
    // newest. Each revision runs its own event query.
    for (Object[] row : rows("SELECT id, state FROM scope_revision ORDER BY id DESC LIMIT ? OFFSET ?", limit, offset))
      revisions.add(revision(((Number) row[0]).intValue(), (String) row[1]));
    return revisions;
  }

  public void persistRevision(ScopeRevision revision)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public Optional<RecordPile> generatePileFor(ScopeRevision revision)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  public void addEventToRevision(ScopeRevision revision, ScopeRevision.Event event)
  {
    throw new UnsupportedOperationException("not implemented");
  }
}
