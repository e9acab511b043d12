package com.taltalix.scope;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.RecordType;

import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A central access point for managing scopes.
 */
public interface
ScopeManager
{
  public boolean      isEnabled();
  public boolean      available();
  public int          maximumRules();
  public void         setMaximumRules( int nMaximum );
  public Iterable<RecordType>
                      scopedRecordTypes();
  public void         includeRecordType( RecordType rt );
  public void         excludeRecordType( RecordType rt );
  public Iterable<ScopeRule>
                      rulesForRecordType( RecordType rt );
  public Map<Integer, List<String>>
                      locationsForRules( RecordType rt );
  public Map<Integer, List<String>>
                      conditionsForRules( RecordType rt );
  /**
   * The locations of the bib rules, by rule bit.
   */
  public default Map<Integer, List<String>>
                      locationsForRules() { return locationsForRules( RecordType.BIB ); }
  /**
   * Adds and removes locations of the bib rule with the given bit, within a revision.
   */
  public void         updateLocations( ScopeRevision revision, int bit, Iterable<String> addedLocations, Iterable<String> removedLocations );
  /**
   * Rule and menu mutations take a ScopeRevision. ScopeRevision.Changes records rule and menu
   * changes per revision.
   */
  public void         assignRule( ScopeRevision revision, ScopeRuleKey key, String query, Iterable<String> includeLocations );
  public void         deleteRule( ScopeRevision revision, ScopeRuleKey key );

  public ScopeMenu    findScopeMenuByLineAndPortNumber( int lineNumber, int locationGroupPortNumber );
  public ScopeMenu    findScopeMenuByBitmask( String bitmask );
  public ScopeMenu    findScopeMenuByCode( String description );
  public Collection<? extends ScopeMenu>
                      getAllScopeMenus();
  public void         uploadAllScopeMenus( ScopeRevision revision, Collection<ScopeMenu> menus );
  /**
   * A digest of the scope menu as stored, so that a change made by someone else can be seen
   * before the menu is uploaded.
   */
  public String       digestForMenu();
  public Collection<String>
                      getScopesForRecord( RecordKey key );
  /**
   * Location codes are passed as a single string with the codes separated by '|'.
   */
  public void         setScopesForRecord( RecordKey key, String pipeDelimitedLocationCodes );
  /**
   * Returns one BitSet per requested record key.
   */
  public Map<RecordKey, BitSet>
                      findBitsForRecords( Iterable<RecordKey> keys );
  public Collection<String>
                      findScopesForRecord( RecordKey key );
  public void         uploadScopeRuleFile ( ScopeRevision revision, String filePath, boolean rebuildJar );
  public ScopeRevision
                      findRevisionById( String id );
  public ScopeRevision
                      findRevisionUsingPile( String id );
  public ScopeRevision
                      newRevision();
  /**
   * Starts a new revision with its first event.
   */
  public ScopeRevision
                      newRevision( ScopeRevision.Event event );
  /**
   * Pages through the revisions; an empty result ends the paging.
   */
  public Collection<ScopeRevision>
                      listRevisions( int limit, int offset );
 public void         persistRevision( ScopeRevision revision );
  /**
   * The result may be absent, so callers must check isPresent() before use.
   */
  public Optional<RecordPile>
                      generatePileFor( ScopeRevision revision );
  public void         addEventToRevision( ScopeRevision revision, ScopeRevision.Event event );
}
