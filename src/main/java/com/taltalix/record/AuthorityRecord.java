package com.taltalix.record;

import com.taltalix.EOFactory;
import com.taltalix.indexlabelinfo;
import com.taltalix.m2btab;
import com.taltalix.milmsgbox;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An authority record. Its type (name, subject, title...) is given by the field group tags of its
 * heading (1XX, or 2XX for MARC types c and u), 4XX and 5XX fields; the types are listed in the
 * "auth_copy_tags" option, each entry an index tag followed by one group tag per heading group.
 */
public class AuthorityRecord extends WorkRec.Parent
{
    private static final String DEFAULT_AUTH_COPY_TAGS = "aabc,ddef,ttuv,jjkl";

    public AuthorityRecord(Object creator, RecordID id)
    {
        super(creator, id);
    }

    /**
     * Returns the entries of the "auth_copy_tags" option, e.g. "aabc": index tag 'a', group tags
     * "abc".
     */
    public Vector getAuthCopyTagsEO()
    {
        String sCopyTags = EOFactory.getEOString("auth_copy_tags", DEFAULT_AUTH_COPY_TAGS);
        Vector v = new Vector();
        StringTokenizer tok = new StringTokenizer(sCopyTags, ",");
        while (tok.hasMoreTokens())
        {
            String s = tok.nextToken().trim();
            if (s.length() > 0)
                v.add(s);
        }
        return v;
    }

    /**
     * Returns the MARC to group tag table named by the group tags of an entry, or null when
     * there is none; the caller then uses the group tags themselves.
     */
    public m2btab parseCopyTagsEo(String tags)
    {
        return m2btab.getAuthFileFromEo(this, tags);
    }

    private String[] getHeadingGroups()
    {
        char marcType = FieldUtils.getMARCType(this);
        return (marcType == 'c' || marcType == 'u') ?
            new String[] {"2XX", "4XX", "5XX"} :
            new String[] {"1XX", "4XX", "5XX"};
    }

    /**
     * Returns the entry of "auth_copy_tags" that matches the group tag of the heading, or null.
     */
    private String getCurrentEntry()
    {
        List headings = FieldSelector.getMARCFields(getHeadingGroups()[0]).getMARCFields(this);
        if (headings.isEmpty())
            return null;
        char tag = ((MARCField) headings.get(0)).getTag();
        Vector entries = getAuthCopyTagsEO();
        for (int i = 0; i < entries.size(); i++)
        {
            String s = (String) entries.elementAt(i);
            if (s.length() > 1 && s.charAt(1) == tag)
                return s;
        }
        return null;
    }

    /**
     * Returns the index tag of this authority's type (the first character of its
     * "auth_copy_tags" entry), or null when the heading matches no entry.
     */
    public String getAuthorityTypeTag()
    {
        String entry = getCurrentEntry();
        return (entry != null) ? entry.substring(0, 1) : null;
    }

    /**
     * Returns the name of this authority's type, e.g. "Subject Authority".
     */
    public String getAuthorityTypeFullName()
    {
        String entry = getCurrentEntry();
        String name = null;
        if (entry != null)
            name = new indexlabelinfo().tagToSingular(RecordType.AUTHORITY, entry.substring(0, 1));
        if (name == null)
            return "Authority";
        return name.trim() + " Authority";
    }

    /**
     * Asks the user which type this authority is and sets the group tags of its heading, 4XX and
     * 5XX fields to match. Returns false when the user cancels.
     */
    public boolean setAuthorityType(Component parent)
    {
        Vector entries = getAuthCopyTagsEO();
        indexlabelinfo labels = new indexlabelinfo();
        Vector names = new Vector();
        Vector choices = new Vector();
        String current = getCurrentEntry();
        int select = 0;
        for (int i = 0; i < entries.size(); i++)
        {
            String s = (String) entries.elementAt(i);
            String lbl = labels.tagToSingular(RecordType.AUTHORITY, s.substring(0, 1));
            if (lbl == null)
                continue;
            if (s.equals(current))
                select = choices.size();
            names.add(lbl.trim());
            choices.add(s);
        }
        if (choices.isEmpty())
            return true;

        milmsgbox msgb = new milmsgbox("Authority Type", names, select, Math.min(names.size(), 10));
        Integer result = (Integer) msgb.showDialog(parent);
        int index = (result != null) ? result.intValue() : -1;
        if (index < 0 || index >= choices.size())
            return false;

        String tags = ((String) choices.elementAt(index)).substring(1);
        m2btab m2b = parseCopyTagsEo(tags);
        String[] groups = getHeadingGroups();
        for (int i = 0; i < groups.length; i++)
        {
            Iterator iter = FieldSelector.getMARCFields(groups[i]).getMARCFields(this).iterator();
            while (iter.hasNext())
            {
                MARCField fld = (MARCField) iter.next();
                if (m2b == null)
                {
                    if (i < tags.length())
                        FieldUtils.setFieldGroupTag(fld, tags.charAt(i), false);
                }
                else
                {
                    char tag = m2b.getTag(fld);
                    if (tag != '\0')
                        FieldUtils.setFieldGroupTag(fld, tag, false);
                }
            }
        }
        return true;
    }
}
