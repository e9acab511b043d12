/*
 * Builds the registry of record types for one application instance. It first registers every
 * built-in type with an info object, then merges the server's "rectypes" list, defining any types
 * that are not yet known. Finally it applies configuration flags and relabels that depend on the
 * system type. Subclasses supply the mutable info objects through createInfo, which initialize
 * calls from this constructor, so it runs before the subclass constructor body does.
 */
package com.taltalix.resources;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.EOUtils;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.SystemType;
import com.taltalix.record.RecordType;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractRecordTypeResource
    implements RecordTypeResource
{
    /**
     * Info with setters, so the loader can adjust the tag, the standard flag and the display names
     * after creation; createInfo must return this type.
     */
    public interface MutableInfo
        extends RecordTypeResource.Info
    {
        public void setTag(char tag);
        public void setStandard(boolean standard);
        public void setRawDisplay(String rawDisplay);
        public void setRawTitleDisplay(String rawTitleDisplay);
    }

    /**
     * Maps a type id to its RecordType; being a Hashtable, it rejects null keys and values.
     */
    private Map availableTypes = new Hashtable();
    /**
     * Maps each RecordType to its info object.
     */
    private Map typeInfos = new Hashtable();

    protected AbstractRecordTypeResource(ApplicationContext context)
    {
        initialize(context);
    }

    protected void initialize(ApplicationContext context)
    {
        RecordType[] allTypes = RecordType.ALL_TYPES;
        for (int i = 0; i < allTypes.length; i++)
        {
            RecordType rectype = allTypes[i];
            availableTypes.put(rectype.getIdentifier(), rectype);
            typeInfos.put(rectype, createInfo(rectype));
        }
        // On systems other than CONTENT_PRO, the id "u" also resolves to ROUTING.
        if (context.getSystemType() != SystemType.CONTENT_PRO)
        {
            availableTypes.put("u", RecordType.ROUTING);
        }

        // Load all the record types for this instance.
        Response response = context.sendDataRequest(new Request("rectypes"));
        // A missing response or a missing "file" entry skips the merge and leaves the built-in
        // infos as they were created.
        List types = response != null ? (List)response.get("file") : null;
        if (types != null)
        {
            // First handle the core types.
            String bocaipr = "bocaiprnelt";
            // Each character is a core type id, matched against the first list line with that id.
            for (int i = 0; i < bocaipr.length(); i++)
            {
                String sType = bocaipr.substring(i, i+1);
                // getRecordType throws for an id it does not know, so every character here must
                // already be a registered id; a type without an info object is skipped.
                MutableInfo info = (MutableInfo)getInfo(getRecordType(sType));
                if (info == null)
                    continue;
                int cnt = types.size();
                for (int j = 0; j < cnt; j++)
                {
                    String s = (String)types.get(j);
                    // Each line has the form id|tag|display, and lines with fewer than three
                    // fields are ignored.
                    String[] tokens = s.split("\\|");
                    if (tokens.length < 3)
                        continue;
                    String id = tokens[0];
                    if (!sType.equals(id))
                        continue;
                    info.setStandard(true);
                    String tag = tokens[1];
                    if (tag != null && tag.length() > 0)
                        info.setTag(tag.charAt(0));
                    String rawDisplay = tokens[2];
                    if (rawDisplay != null)
                        info.setRawDisplay(rawDisplay);
                    // Remove this token to prevent further matching.
                    types.remove(j);
                    // Breaking right after the removal keeps the index loop from reading shifted
                    // elements.
                    break;
                }
            }
            // Now handle the remaining types.
            Iterator iter = types.iterator();
            // Each remaining line either updates a known type, overwriting its tag and display but
            // not its standard flag, or defines a new type; for example, "x|X|Extra" with no type
            // x defines x with tag 'X' and display "Extra".
            while (iter.hasNext())
            {
                String s = (String)iter.next();
                String[] tokens = s.split("\\|");
                if (tokens.length < 3)
                    continue;
                String id = tokens[0];
                // The lookup lower-cases the line's id, but a new type is stored under the id
                // unchanged, so getRecordType finds it only if that id is already lower case.
                RecordType rectype = (RecordType)availableTypes.get(id.toLowerCase());
                if (rectype != null)
                {
                    MutableInfo info = (MutableInfo)getInfo(rectype);
                    String tag = tokens[1];
                    // An empty tag becomes char 0.
                    info.setTag((tag.length() > 0) ? tag.charAt(0) : ((char)0));
                    info.setRawDisplay(tokens[2]);
                }
                else
                {
                    String sTag = tokens[1];
                    char tag = ((sTag.length() > 0) ? sTag.charAt(0) : ((char)0));
                    String rawDisplay = tokens[2];
                    rectype = RecordType.defineType(id, tag, rawDisplay);
                    availableTypes.put(id, rectype);
                    MutableInfo info = createInfo(rectype);
                    info.setTag(tag);
                    info.setRawDisplay(rawDisplay);
                    typeInfos.put(rectype, info);
                }
            }
        }

        // If the "vendor_is_iiirecord" flag is turned on, then
        // treat Vendor as a standard type.
        if (EOUtils.getBoolean(context, "vendor_is_iiirecord", false))
        {
            // Vendor is marked standard whatever the server list said.
            MutableInfo info = (MutableInfo)getInfo(RecordType.VENDOR);
            info.setStandard(true);
        }

        // Rename "Checkin" to "Holdings"?
        if (EOUtils.getBoolean(context, "holdings_name", true))
        {
            // The flag defaults to true, so Checkin is titled Holdings unless the flag is set to
            // false.
            MutableInfo info = (MutableInfo)getInfo(RecordType.CHECKIN);
            info.setRawTitleDisplay("Holdings");
        }

        if (context.getSystemType() == SystemType.DCB)
        {
            // Label HOLD records as "Request" on DCB systems.
            MutableInfo info = (MutableInfo)getInfo(RecordType.HOLD);
            info.setRawDisplay("Request");
            info.setRawTitleDisplay("Request");
        }
    }

    public Collection getAvailableTypes()
    {
        // A read-only live view over the values of the id map.
        return Collections.unmodifiableCollection(availableTypes.values());
    }

    public RecordType getRecordType(String id)
    {
        // The id is lower-cased before the lookup; an unknown id throws UnknownRecordType with the
        // id in quotes instead of returning null.
        RecordType type = (RecordType)availableTypes.get(id.toLowerCase());
        if (type != null)
            return type;
        else
            throw new RecordType.UnknownRecordType("'"+id+"'");
    }

    public RecordTypeResource.Info getInfo(RecordType rectype)
    {
        // Null for a type that has no info.
        return (RecordTypeResource.Info)typeInfos.get(rectype);
    }

    protected abstract AbstractRecordTypeResource.MutableInfo createInfo(RecordType rectype);
}
