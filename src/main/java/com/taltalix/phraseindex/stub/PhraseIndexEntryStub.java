/*
 * Plain in-memory PhraseIndexEntry with no setters, filled either field by field through the
 * nested Builder or copied from another entry by createStub. Builder collects the values and build
 * hands them to the private constructor, which turns a '\0' in type3 or insertTitleTag into a
 * space through getSafeChar. createStub reads each getter of the source, falls back to 0 when the
 * occurrence or rule-code getter throws, and fills in defaults for a low insert-title tag and a
 * null operator.
 */
package com.taltalix.phraseindex.stub;

import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordKey;

/**
 * A simple {@code PhraseIndexEntry} implementation that has no dependencies.  This is under a couple limitations
 * though:
 * <ul>
 *   <li>No methods throwing exceptions</li>
 *   <li>No validation of data</li>
 * </ul>
 */
public class PhraseIndexEntryStub implements PhraseIndexEntry {
  private RecordKey recordKey;
  private String indexTag;
  private String fieldGroupTag;
  private int occurrence;
  private boolean permuted;
  private int type1;
  private int type2;
  /**
   * Never '\0' once built: the constructor turns a '\0' from the builder into a space.
   */
  private char type3;
  private String entry;
  private String insertTitle;
  private RecordKey linkedBibRecordKey;
  private String varFldEntry;
  private int phraseRuleCodeNum;
  private int insertTitleOccurence;
  /**
   * Normalized like type3, so never '\0' once built.
   */
  private char insertTitleTag;
  private String subfieldList;
  private String originalContent;
  private String operator;

  @Override
  public RecordKey getRecordKey() {
    return recordKey;
  }

  @Override
  public String getIndexTag() {
    return indexTag;
  }

  @Override
  public String getFieldGroupTag() {
    return fieldGroupTag;
  }

  @Override
  public int getOccurrence() {
    return occurrence;
  }

  @Override
  public boolean isPermuted() {
    return permuted;
  }

  @Override
  public int getType1() {
    return type1;
  }

  @Override
  public int getType2() {
    return type2;
  }

  @Override
  public char getType3() {
    // Passed through getSafeChar again, which leaves the already normalized value unchanged.
    return getSafeChar(type3);
  }

  @Override
  public String getEntry() {
    return entry;
  }

  @Override
  public String getInsertTitle() {
    return insertTitle;
  }

  @Override
  public RecordKey getLinkedBibRecordKey() {
    return linkedBibRecordKey;
  }

  @Override
  public String getVarFldEntry() {
    return varFldEntry;
  }

  @Override
  public int getPhraseRuleCodeNum() {
    return phraseRuleCodeNum;
  }

  @Override
  public int getInsertTitleOccurence() {
    return insertTitleOccurence;
  }

  @Override
  public char getInsertTitleTag() {
    return getSafeChar(insertTitleTag);
  }

  @Override
  public String getSubfieldList() {
    return subfieldList;
  }

  @Override
  public String getOperator() {
    return operator;
  }

  @Override
  public String getOriginalContent() {
    return originalContent;
  }

  /**
   * Returns 0 when the source getter throws any Exception, so that one failing value does not stop
   * createStub; the other getters createStub calls are not wrapped, and their exceptions
   * propagate.
   */
  private static int getInsertTitleOccurenceQuietly(PhraseIndexEntry entry) {
    try {
      return entry.getInsertTitleOccurence();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Same fallback as the occurrence reader: any Exception from getPhraseRuleCodeNum yields 0.
   */
  private static int getPhraseRuleCodeNumQuietly(PhraseIndexEntry entry) {
    try {
      return entry.getPhraseRuleCodeNum();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Copies the given entry's values into a new stub; entry must not be null, as its getters are
   * called directly. Example: a source with insert-title tag 'T' (below 'a') and a null operator
   * gives a stub with tag 't' and operator "K", while a tag of 'v' and an operator of "A" pass
   * through unchanged.
   */
  public static PhraseIndexEntryStub createStub(PhraseIndexEntry entry) {
    PhraseIndexEntryStub.Builder builder = new Builder()
        .entry(entry.getEntry())
        .fieldGroupTag(entry.getFieldGroupTag())
        .indexTag(entry.getIndexTag())
        .insertTitle(entry.getInsertTitle())
        .linkedBibRecordKey(entry.getLinkedBibRecordKey())
        .occurrence(entry.getOccurrence())
        .permuted(entry.isPermuted())
        .recordKey(entry.getRecordKey())
        .type1(entry.getType1())
        .type2(entry.getType2())
        .type3(entry.getType3())
        .varFldEntry(entry.getVarFldEntry())
        .originalContent(entry.getOriginalContent())
        .insertTitleOccurence(getInsertTitleOccurenceQuietly(entry))
        .phraseRuleCodeNum(getPhraseRuleCodeNumQuietly(entry))
        .insertTitleTag(entry.getInsertTitleTag())
        .operator(entry.getOperator());

    // Overrides the copied tag when it sorts below 'a', which covers '\0', a space, digits and
    // upper-case letters; getInsertTitleTag is called a second time here.
    if (entry.getInsertTitleTag() < 'a') {
      builder = builder.insertTitleTag('t');
    }
    // A null operator becomes "K"; any non-null operator, even an empty one, is kept.
    if (entry.getOperator() == null) {
      builder = builder.operator("K");
    }

    return builder.build();
  }

  /**
   * Mutable, unsynchronized collector; a value left unset stays null, 0, false or '\0', and build
   * can be called again, each call giving a new stub with the values held at that moment.
   */
  public static class Builder {
    private RecordKey recordKey;
    private String indexTag;
    private String fieldGroupTag;
    private int occurrence;
    private boolean permuted;
    private int type1;
    private int type2;
    private char type3;
    private String entry;
    private String insertTitle;
    private RecordKey linkedBibRecordKey;
    private String varFldEntry;
    private int phraseRuleCodeNum;
    private int insertTitleOccurence;
    private char insertTitleTag;
    private String subfieldList;
    private String operator;
    private String originalContent;

    public Builder recordKey(RecordKey recordKey) {
      this.recordKey = recordKey;
      return this;
    }
    public Builder indexTag(String indexTag) {
      this.indexTag = indexTag;
      return this;
    }
    public Builder fieldGroupTag(String fieldGroupTag) {
      this.fieldGroupTag = fieldGroupTag;
      return this;
    }
    public Builder occurrence(int occurrence) {
      this.occurrence = occurrence;
      return this;
    }
    public Builder permuted(boolean permuted) {
      this.permuted = permuted;
      return this;
    }
    public Builder type1(int type1) {
      this.type1 = type1;
      return this;
    }
    public Builder type2(int type2) {
      this.type2 = type2;
      return this;
    }
    public Builder type3(char type3) {
      this.type3 = type3;
      return this;
    }
    public Builder entry(String entry) {
      this.entry = entry;
      return this;
    }
    public Builder insertTitle(String insertTitle) {
      this.insertTitle = insertTitle;
      return this;
    }
    public Builder linkedBibRecordKey(RecordKey linkedBibRecordKey) {
      this.linkedBibRecordKey = linkedBibRecordKey;
      return this;
    }
    public Builder varFldEntry(String varFldEntry) {
      this.varFldEntry = varFldEntry;
      return this;
    }
    public Builder phraseRuleCodeNum(int phraseRuleCodeNum) {
      this.phraseRuleCodeNum = phraseRuleCodeNum;
      return this;
    }
    public Builder insertTitleOccurence(int insertTitleOccurence) {
      this.insertTitleOccurence = insertTitleOccurence;
      return this;
    }
    public Builder insertTitleTag(char insertTitleTag) {
      this.insertTitleTag = insertTitleTag;
      return this;
    }
    public Builder subfieldList(String subfieldList) {
      this.subfieldList = subfieldList;
      return this;
    }
    public Builder operator(String operator) {
      this.operator = operator;
      return this;
    }
    public Builder originalContent(String originalContent) {
      this.originalContent = originalContent;
      return this;
    }
    /**
     * The constructor reads the builder's fields immediately, so later setter calls do not change
     * stubs already built.
     */
    public PhraseIndexEntryStub build() {
      return new PhraseIndexEntryStub(this);
    }
  }

  /**
   * Copies each builder field; only the two char fields are normalized.
   */
  private PhraseIndexEntryStub(Builder builder) {
    this.recordKey = builder.recordKey;
    this.indexTag = builder.indexTag;
    this.fieldGroupTag = builder.fieldGroupTag;
    this.occurrence = builder.occurrence;
    this.permuted = builder.permuted;
    this.type1 = builder.type1;
    this.type2 = builder.type2;
    this.type3 = getSafeChar(builder.type3);
    this.entry = builder.entry;
    this.insertTitle = builder.insertTitle;
    this.linkedBibRecordKey = builder.linkedBibRecordKey;
    this.varFldEntry = builder.varFldEntry;
    this.phraseRuleCodeNum = builder.phraseRuleCodeNum;
    this.insertTitleOccurence = builder.insertTitleOccurence;
    this.insertTitleTag = getSafeChar(builder.insertTitleTag);
    this.subfieldList = builder.subfieldList;
    this.operator = builder.operator;
    this.originalContent = builder.originalContent;
  }

  /**
   * Treats null as '\0', so a null Character also ends up as a space.
   */
  public static char getSafeChar(Character c) {
    return getSafeChar((c == null) ? '\0' : c.charValue());
  }

  /**
   * Maps '\0' to ' ' and returns every other char unchanged, e.g. 'x' stays 'x'.
   */
  public static char getSafeChar(char c) {
    return (c == '\0') ? ' ' : c;
  }

}
