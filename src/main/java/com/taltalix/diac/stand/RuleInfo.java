/*
 * Holds the settings of one rule: its number, phrase type code, operation, subfield list, and a
 * continue flag. All values are set once in the constructor and are only readable afterwards,
 * since there are no setters.
 */
package com.taltalix.diac.stand;

public class RuleInfo {

  private int m_nRuleNum;
  private String m_phraseTypeCode;
  private String m_sOperation;
  private String m_sSubfieldList;
  private boolean m_bContinue;

  public RuleInfo(int nRuleNum, String phraseTypeCode, String sOperation, String sSubfieldList,
      boolean bContinue) {
    m_nRuleNum = nRuleNum;
    m_phraseTypeCode = phraseTypeCode;
    m_sOperation = sOperation;
    m_sSubfieldList = sSubfieldList;
    m_bContinue = bContinue;
  }

  public int getRuleNum() {
    return m_nRuleNum;
  }

  public String getPhraseTypeCode() {
    return m_phraseTypeCode;
  }

  public String getOperation() {
    return m_sOperation;
  }

  public String getSubfieldList() {
    return m_sSubfieldList;
  }

  public boolean isContinue() {
    return m_bContinue;
  }

}
