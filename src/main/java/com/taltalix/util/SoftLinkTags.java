package com.taltalix.util;

import com.taltalix.record.RecordType;

/**
 * The soft-link field tags of the record types, built from the "avs_rectypes" and
 * "softlink_tag" external options. Only the record types named in avs_rectypes have a soft-link
 * tag; the tag of a type is taken from the three-character ':'-separated tokens of softlink_tag
 * (type code first, tag third, e.g. "c=l:o=l:d=4"), and is 'l' when no token names the type.
 */
public class SoftLinkTags {
    private final String avsRectypes;
    private final String softlinkTags;

    public SoftLinkTags(String avsRectypes, String softlinkTags) {
        this.avsRectypes = avsRectypes == null ? "" : avsRectypes;
        this.softlinkTags = softlinkTags;
    }

    /**
     * @param typeCode the record type code
     * @return the soft-link tag of the type, or null if the type has none
     */
    public Character getSoftLinkTag(char typeCode) {
        if (avsRectypes.indexOf(typeCode) < 0)
            return null;
        char tag = 'l';
        if (softlinkTags != null) {
            for (String token : softlinkTags.split(":")) {
                if (token.length() == 3 && token.charAt(0) == typeCode)
                    tag = token.charAt(2);
            }
        }
        return tag;
    }

    public Character getSoftLinkTag(RecordType rectype) {
        if (rectype == null || rectype.getIdentifier() == null || rectype.getIdentifier().length() == 0)
            return null;
        return getSoftLinkTag(rectype.getIdentifier().charAt(0));
    }

    public boolean isSoftLinkTag(char typeCode, char tag) {
        Character slkTag = getSoftLinkTag(typeCode);
        return slkTag != null && slkTag.charValue() == tag;
    }

    public boolean isSoftLinkTag(RecordType rectype, char tag) {
        Character slkTag = getSoftLinkTag(rectype);
        return slkTag != null && slkTag.charValue() == tag;
    }
}
