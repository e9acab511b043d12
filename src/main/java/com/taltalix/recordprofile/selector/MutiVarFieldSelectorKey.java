package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is used for selecting a preferred value from multiple tags. The
 * list of tags must be sorted in ascending order by preference. This class
 * hashes the previously-selected value as it is passed the current value. A
 * replacement only occurs if the current value is higher priority. Once the
 * previously-selected value is at the highest priority, any subsequent
 * bestMatch() results over that record will be NO_MATCH, signalling the caller
 * to stop. Calls to resetMatches() will resume the selection process.
 */
public class MutiVarFieldSelectorKey extends SelectorKey
{
  /**
   * Lower encoded values are better, so only a value at or below the stored one replaces it.
   */
  public static final int BEST_MATCH = 0;
  public static final int OK_MATCH = 1;
  public static final int NO_MATCH = -1;

  private List<VarFieldSelectorKey> m_varfieldSelectorList;
  /**
   * Maps each record key to its best match so far, stored as selector index * 10000 + field
   * position.
   */
  private Hashtable<RecordKey, Integer> m_matchingTable;
  private List<Character> m_lTags;
  private boolean m_bIncludeTag = false;

  public MutiVarFieldSelectorKey(RecordType recordType, String sCode, char cTag)
  {
    super(recordType, sCode);
    m_varfieldSelectorList = new ArrayList<VarFieldSelectorKey>();
    m_matchingTable = new Hashtable<RecordKey, Integer>();
    m_lTags = new ArrayList<Character>();
    m_lTags.add((Character) cTag);
  }

  // These tags must be sorted in ascending order by priority
  public MutiVarFieldSelectorKey
    (RecordType recordType, String sCode, List<Character> cTags, boolean includeTag)
  {
    super(recordType, sCode);
    m_varfieldSelectorList = new ArrayList<VarFieldSelectorKey>();
    m_matchingTable = new Hashtable<RecordKey, Integer>();
    m_lTags = new ArrayList<Character>();
    m_lTags.addAll(cTags);
    m_bIncludeTag = includeTag;
  }

  // These tags must be sorted in ascending order by priority
  public MutiVarFieldSelectorKey (RecordType recordType, String sCode,
                                  List<Character> cTags)
  {
    this(recordType, sCode, cTags, false);
  }

  public void addVarfieldSelector(VarFieldSelectorKey sk)
  {
    m_varfieldSelectorList.add(sk);
  }

  /**
   * Returns BEST_MATCH when the first selector matches and OK_MATCH when a later selector improves
   * the stored value. Otherwise it returns NO_MATCH and leaves the stored value unchanged.
   */
  public int bestMatch(RecordKey recordKey, VarFieldData field)
  {
    // Index of the current selector in m_varfieldSelectorList.
    int idx = 0;
    Integer lastMatch = m_matchingTable.get(recordKey);

    // Dummy -1 integer holds the place of a new key
    if (lastMatch == null)
    {
      // No earlier match for this record, so any matching selector is accepted.
      lastMatch = NO_MATCH;
    }

    // When BEST_MATCH was returned last, immediately return NO_MATCH
    else if (lastMatch == BEST_MATCH)
    {
      return NO_MATCH;
    }

    for (VarFieldSelectorKey sk : m_varfieldSelectorList)
    {
      if (!lastMatch.equals(NO_MATCH) && (idx > lastMatch))
      {
        break;
      }
      if (sk.matches(field))
      {
        // Encode selector index and field position into one value
        int matching_value = idx * 10000 + field.getPosition();
        // If this is the first time or we have a better match, use it. Otherwise,
        // ignore it here.
        if (lastMatch.equals(NO_MATCH) || (matching_value <= lastMatch))
        {
          lastMatch = matching_value;
          // Stored per record so later calls compare against this value.
          m_matchingTable.put(recordKey, lastMatch);
          // A best match already has been found
          if (idx == 0)
          {
            return BEST_MATCH;
          }
          // A lower-priority selector matched
          return OK_MATCH;
        }
      }
      ++idx;
    }
    return NO_MATCH;
  }

  public void resetMatches()
  {
    // Forgets every record's stored match, so the next bestMatch on any record starts from
    // scratch.
    m_matchingTable.clear();
  }

  public VarFieldSelectorKey getMatchingSelector(RecordKey recordKey)
  {
    Integer hashedMatch = m_matchingTable.get(recordKey);
    if (hashedMatch == null)
    {
      return null;
    }
    // Recovers the selector index from the stored value, e.g. 20007 gives 2.
    Integer matchingIndex = hashedMatch / 10000;
    if (matchingIndex < 0 || matchingIndex > m_varfieldSelectorList.size())
    {
      return null;
    }
    return m_varfieldSelectorList.get(matchingIndex);
  }

  public List<Character> getTags()
  {
    return m_lTags;
  }

  public boolean getIncludeTag()
  {
    return m_bIncludeTag;
  }
}
