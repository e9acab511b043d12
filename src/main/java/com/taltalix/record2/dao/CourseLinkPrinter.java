/*
 * Turns a course record's key links into display VarFields, one per CourseKeyLinkData entry. Other
 * link kinds in the list are skipped. Each field's text is the child's record type code and
 * number, optionally followed by the status change date and status code, and its field type is the
 * mapped table name of the matching link class. A single static Helper does the work, so the date
 * pattern taken from the DATEFMT environment variable is fixed once, when the class is
 * initialised.
 */
package com.taltalix.record2.dao;

import com.taltalix.dataservice.dao.MappingMetadata;
import com.taltalix.record2.CourseKeyLinkData;
import com.taltalix.record2.DetachedVarField;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.RecordFieldId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarField;
import com.taltalix.util.DateUtil;
import com.taltalix.util.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Create a list of VarFields to print the course reserve record.
 * 
 * 
 */
public final class CourseLinkPrinter {

    /** Helper. */
    private static final Helper helper = new Helper();
    /** Mapping Metadata. */
    private static final MappingMetadata mapping = Record2Dao.getInstance().loadBean(MappingMetadata.class);

    /**
     * Helper class.
     * 
     * 
     */
    private static class Helper {
        /** Field Metadata. */
        private static final FieldMetadata META = FieldMetadata.create(RecordFieldId.R_ITEM_ID);

        /**
         * Used whenever DATEFMT is not set.
         */
        private String DATE_FORMAT = "MM-dd-yy";
 
        public Helper () {
            // Read once, because the only Helper instance is created in a static field.
            String dateFmtEnv =  System.getenv("DATEFMT");
            if (dateFmtEnv != null) {
            	StringBuilder newDateFmtString = new StringBuilder();
            	// Only the first three characters are read, and a shorter value throws
            	// StringIndexOutOfBoundsException. Example: "dmy" gives "dd-MM-yy". A letter other
            	// than m, d or y adds nothing, but its hyphen is still added.
            	for (int i = 0; i < 3; ++i) {
            		if (i > 0) {
            			newDateFmtString.append("-");
            		}
            		if (dateFmtEnv.charAt(i) == 'm') {
            			newDateFmtString.append("MM");
            		} else if (dateFmtEnv.charAt(i) == 'd') {
            			newDateFmtString.append("dd");
            		} else if (dateFmtEnv.charAt(i) == 'y') {
            			newDateFmtString.append("yy");
            		}
            	}
            	DATE_FORMAT = newDateFmtString.toString();
            }
        }

        /**
         * Create a list of VarFields to print the course reserve record.
         * 
         * @param links
         *            the RecordKeyLinks
         * @return a List of VarFields
         */
        protected List<VarField> print(List<RecordKeyLink> links) {
            List<VarField> varfields = Lists.newArrayList();
            // Counts only course links, so skipped entries leave no gaps in positions. The first
            // course link gets position 0.
            int pos = -1;
            for (int i = 0; i < links.size(); i++) {
                RecordKeyLink reclink = links.get(i);
                if (reclink instanceof CourseKeyLinkData) {
                    pos += 1;
                    CourseKeyLinkData link = (CourseKeyLinkData) reclink;
                    // The child record is identified by decoding its hash into a RecordKey.
                    RecordKey childKey = new RecordKey(link.getChildHash());
                    // A missing status change date becomes an empty string, which the text
                    // building below treats as "no date".
                    String dateString = link.getStatusChangeDateGMT() == null ? "" : DateUtil.getDateFormat(DATE_FORMAT,true)
                            .format(link.getStatusChangeDateGMT());
                    StringBuilder sb = new StringBuilder(25);
                    String fieldType;
                    // Item children use the CourseItemLink table name, and every other child type
                    // uses the CourseBibLink one.
                    if (childKey.getRecordType().equals(RecordType.ITEM)) {
                        fieldType = mapping.getTableName(CourseItemLink.class);
                    } else {
                        fieldType = mapping.getTableName(CourseBibLink.class);
                    }
                    sb.append(childKey.getRecordType().getCode());
                    sb.append(childKey.getRecordNumber());
                    // A status code that is blank or only whitespace counts as absent.
                    boolean hasStatusCode = StringUtils.trimToNull(link.getStatusCode()) != null;
                    // With a record number of 42 and status "r", the text is the type code, then
                    // "42:" plus the date, then ":r". With no date it is the type code, then
                    // "42::r", so the status stays in the third slot. With neither, only the type
                    // code and "42" remain.
                    if (dateString.length() > 0) {
                        sb.append(':');
                        sb.append(dateString);
                    } else if (hasStatusCode) {
                        sb.append(":");
                    }
                    if (hasStatusCode) {
                        sb.append(':');
                        sb.append(link.getStatusCode());
                    }
                    // The running position and the link's id are passed along with the text and
                    // table name.
                    VarField varfield = new DetachedVarField(META, sb.toString(), pos, link.getId(), fieldType);
                    varfields.add(varfield);
                }
            }
            return varfields;
        }
    }

   
    /**
     * Delegates to the shared static helper, so every printer instance uses the same date pattern.
     */
    public List<VarField> print(List<RecordKeyLink> links) {
        return helper.print(links);
    }
}
