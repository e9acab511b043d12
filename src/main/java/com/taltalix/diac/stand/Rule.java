/*
 * Base class for standardization rules that turn input text into a result string via getResult. A
 * rule holds its owning StandRule, field metadata and input data, all injected through protected
 * setters. It also keeps a StringBuilder that subclasses fill. Its helpers consult the StandRule
 * for allowed index punctuation, the padding setting, the current rule number, and recursive
 * standardization by RuleId.
 */
package com.taltalix.diac.stand;

import com.taltalix.record2.FieldMetadata;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class Rule {
  public static Logger logger = Logger.getLogger(Rule.class.getName());

  protected StandRule m_oStandRule;

  protected FieldMetadata m_oFieldMetadata;

  protected String m_sData;

  abstract public String getResult();

  /**
   * Identity transform: it returns the text unchanged.
   */
  public static String preProcess(String sText) {
    return sText;
  }

  protected void setStandRule(StandRule oStandRule) {
    m_oStandRule = oStandRule;
  }

  protected void setFieldMetadata(FieldMetadata oFieldMetadata) {
    m_oFieldMetadata = oFieldMetadata;
  }

  protected void setData(String sData) {
    m_sData = sData;
  }

  protected StandRule getStandRule() {
    return m_oStandRule;
  }

  public String getData() {
    return m_sData;
  }

  /**
   * Per-instance output buffer that _appendAllowedPunctuation appends to. It is never cleared
   * here, so repeated use of one instance keeps accumulating text.
   */
  protected StringBuilder sb = new StringBuilder();

  /**
   * Matches runs of two or more plain spaces only; tabs and other whitespace are left as they are.
   */
  protected static Pattern collapseWhitespacePattern = Pattern.compile("[ ]{2,}");

  protected String _collapseWhitespace(String sIn) {
    return collapseWhitespacePattern.matcher(sIn).replaceAll(" ");
  }

  protected boolean _isAllowedPunct(char cIn) {
    String punct = getStandRule().getIndexPunctuation();
    return punct.contains(Character.toString(cIn));
  }

  /**
   * Copies sIn into sb, replacing each character that is not in the index punctuation with a
   * space. With punctuation "-", the input "a-b.c" appends "a-b c".
   */
  protected void _appendAllowedPunctuation(String sIn) {
    String punct = getStandRule().getIndexPunctuation();
    for (int i = 0; i < sIn.length(); i++) {
      char c = sIn.charAt(i);
      sb.append(punct.contains(Character.toString(c)) ? c : ' ');
    }
  }

  /**
   * Returns 8 when running-number padding is enabled, otherwise nIn unchanged; for example, nIn 3
   * gives 8 or 3.
   */
  protected int _minPad(int nIn) {
    Boolean useRunNumPad = getStandRule().isRunningNumPadding();
    return (useRunNumPad) ? 8 : nIn;
  }

  protected int _currentRuleNum() {
    return m_oStandRule.currentRuleNum;
  }

  /**
   * Delegates to the owning StandRule so that a rule can run another rule, identified by RuleId,
   * on a piece of text.
   */
  String _standText(RuleId ruleId, String sText) {
    return getStandRule().internalStandText(ruleId, sText);
  }

}
