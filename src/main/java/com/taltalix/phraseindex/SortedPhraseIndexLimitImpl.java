/*
 * Mutable copy of a search limit. The constructor copies all seven values from any
 * SortedPhraseIndexLimit, and setters replace them afterwards. Setters store values as given,
 * without the trimming or null mapping that the interface's Builder applies, so null fields are
 * possible here.
 */
package com.taltalix.phraseindex;

public class SortedPhraseIndexLimitImpl implements SortedPhraseIndexLimit {
	private Boolean and;
	private String operator;
	private String fldTag;
	private String fixNum;
	private String rule;
	private String target1;
	private String target2;
	
	public SortedPhraseIndexLimitImpl(SortedPhraseIndexLimit src) {
		this.and = src.getAnd();
		this.operator = src.getOperator();
		this.fldTag = src.getFldTag();
		this.fixNum = src.getFixNum();
		this.rule = src.getRule();
		this.target1 = src.getTarget1();
		this.target2 = src.getTarget2();
	}
	
	@Override
	public Boolean getAnd() {
		return and;
	}
	public void setAnd(Boolean and) {
		this.and = and;
	}
	@Override
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	@Override
	public String getFldTag() {
		return fldTag;
	}
	public void setFldTag(String fldTag) {
		this.fldTag = fldTag;
	}
	@Override
	public String getFixNum() {
		return fixNum;
	}
	public void setFixNum(String fixNum) {
		this.fixNum = fixNum;
	}
	@Override
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	@Override
	public String getTarget1() {
		return target1;
	}
	public void setTarget1(String target1) {
		this.target1 = target1;
	}
	@Override
	public String getTarget2() {
		return target2;
	}
	public void setTarget2(String target2) {
		this.target2 = target2;
	}
	
	/**
	 * Joins the and flag and the six strings with colons in a fixed order; null fields print as
	 * "null".
	 */
	@Override
	public String toString() {
		return and + ":" + operator + ":" + fldTag + ":" + fixNum + ":" + rule + ":" + target1 + ":" + target2;
	}
}
