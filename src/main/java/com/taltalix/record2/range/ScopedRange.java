/*
 * Parses a range name into an optional scope menu line number, a record type and start and end
 * strings, and builds record keys of that type from the start and end. The constructor sets every
 * field once. The getters turn a missing start or end into an empty string or a null key, and
 * toString rebuilds an S-prefixed name.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class ScopedRange extends Range {

  static final Logger logger = Logger.getLogger(ScopedRange.class);
  private String m_sStart;
  private String m_sEnd;
  private int m_scopeMenuLineNum;
  private RecordType m_recordType;

  public ScopedRange(String sName) { //form: [n-]R[start[-end]] where R is a record type code
    String[] sSplit = sName.split("-");
    // Only a name made of dashes alone splits into no parts; every field then stays unset,
    // including the record type.
    if (sSplit.length == 0) {
      m_scopeMenuLineNum = -1;
      m_sEnd = null;
      m_sStart = null;
      return;
    }
    // Example: "A100-200" gives scope -1, type code A, start "100" and end "200", while "A100"
    // leaves the end null.
    if (Character.isLetter(sSplit[0].charAt(0))) { //no scope menu id
      m_scopeMenuLineNum = -1;
      m_recordType = RecordType.getByCode(sSplit[0].charAt(0));
      m_sStart = sSplit[0].substring(1);
      if (sSplit.length == 2) //we also have an end value
      {
        m_sEnd = sSplit[1];
      }
      logger.warn("No valid scope provided!");
      return;
    } else if (Character.isDigit(sSplit[0].charAt(0))) {
      try {
        // A part that starts with a digit but does not parse, such as "3x", falls back to -1.
        m_scopeMenuLineNum = Integer.valueOf(sSplit[0]);
      } catch (NumberFormatException nfe) {
        logger.error("Unable to parse scope menu id", nfe);
        m_scopeMenuLineNum = -1;
      }
    } else {
      m_scopeMenuLineNum = -1;
    }
    m_recordType = RecordType.getByCode(sSplit[1].charAt(0));
    m_sStart = sSplit[1].substring(1);
    if (sSplit.length == 3) {
      m_sEnd = sSplit[2];
    } else {
      // When a scope part is given but no end, the end becomes "2147483647". For example, "3-A100"
      // gives scope 3 and start "100".
      m_sEnd = String.valueOf(Integer.MAX_VALUE);
    }
  }

  public String getStart() {
    if (m_sStart != null) {
      return m_sStart;
    } else {
      return "";
    }
  }

  public RecordKey getStartKey() {
    if (m_sStart != null) {
      return RecordKey.parse(String.format("%c%s", m_recordType.getCode(), m_sStart));
    } else {
      return null;
    }
  }

  public String getEnd() {
    if (m_sEnd != null) {
      return m_sEnd;
    } else {
      return "";
    }
  }

  public RecordKey getEndKey() {
    if (m_sEnd != null) {
      return RecordKey.parse(String.format("%c%s", m_recordType.getCode(), m_sEnd));
    } else {
      return null;
    }
  }

  public int getScopeMenuLineNum() {
    return m_scopeMenuLineNum;
  }

  public RecordType getRecordType() {
    return m_recordType;
  }

  @Override
  public Iterator<RecordKey> iterator() {
    throw new RuntimeException("Not currently supported");
  }

  @Override
  public String toString() {
    // A scope of -1 means no scope, so "3-A100-200" prints as "S3-A100-200" and "A100" prints as
    // "SA100-".
    if (m_scopeMenuLineNum != -1) {
      return String.format("S%d-%c%s-%s", m_scopeMenuLineNum, m_recordType.getCode(), getStart(), getEnd());
    } else {
      return String.format("S%c%s-%s", m_recordType.getCode(), getStart(), getEnd());
    }
  }
}
