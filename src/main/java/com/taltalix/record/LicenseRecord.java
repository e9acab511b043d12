package com.taltalix.record;

/**
 * An ERM License Record
 */
public class LicenseRecord extends WorkRec.Child {

  public LicenseRecord(Object creator, RecordID id) {
    super(creator, id);
  }

  /** Returns ERM */
  public RecordType[] getParentTypes() {
    // ERM is the only parent type, and getParentID resolves that link.
    return new RecordType[] {RecordType.ERM};
  }

  /** Returns the ERM parent ID */
  public RecordID getParentID() {
    return getParentID(RecordType.ERM);
  }
}
