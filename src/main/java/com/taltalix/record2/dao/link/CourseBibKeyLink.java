/*
 * Course link whose child record type is a bib. The rest of its link data is inherited from
 * CourseKeyLinkData, and only the child type is fixed here.
 */
package com.taltalix.record2.dao.link;

import com.taltalix.record2.CourseKeyLinkData;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordType;

public class CourseBibKeyLink extends CourseKeyLinkData implements RecordKeyLink {
  @SuppressWarnings("unused")
  protected CourseBibKeyLink() {
    super();
  }
  @Override
  public RecordType getChildType() {
    return RecordType.BIB;
  }
}
