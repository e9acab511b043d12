/*
 * Describes fix and var fields through info objects looked up by field spec. The nested Utils
 * class holds static helpers that turn a fixnum string, a tag or a spec into a display name, using
 * the fields resource reached through the context.
 */
package com.taltalix.resources;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

public interface FieldsResource
{
    /**
     * Metadata for one fix field, covering its names, tag, offset, type code, validity, division
     * and index settings.
     */
    public interface FixInfo
    {
        public String getNum();
        public String getName();
        public String getShortName();
        public char getTag();
        public int getOffset();
        public char getType();
        public int getValidity();
        public int getDivision();
        public boolean isNDX();
        public int getNDXLength();
    }

    /**
     * Metadata for one var field, which is looked up together with a record type.
     */
    public interface VarInfo
    {
        public String getTag();
        public String getName();
        public String getShortName();
        public String getMARCTag();
        public String getDivision();
        public int getMaxLength();
        public String getRectypes();
        public boolean isNDX();
        public RecordType getNDXType();
    }

    public FixInfo getInfo(FieldSpec.Fix spec);
    public VarInfo getInfo(RecordType rectype, FieldSpec.Var spec);


    /**
     * Static helpers only; the private constructor prevents instances.
     */
    public static final class Utils
    {
        private Utils()
        {
        }

        public static String getLabel(ApplicationContext context, String fixnum)
        {
            // Converts the fixnum string to a fix spec and delegates to the spec overload.
            return getLabel(context, FieldSpecFactory.getFix(fixnum));
        }

        public static String getLabel(ApplicationContext context, FieldSpec.Fix spec)
        {
            FieldsResource resource = context.getResourceLookup().getFieldsResource();
            FieldsResource.FixInfo info = resource.getInfo(spec);
            // Returns null when the resource has no info for the spec.
            return ((info != null) ? info.getName() : null);
        }

        public static String getLabel(ApplicationContext context, RecordType rectype, char tag)
        {
            // The char and String overloads both reduce the tag to a var spec and reach the spec
            // overload.
            return getLabel(context, rectype, FieldSpecFactory.getVar(tag));
        }

        public static String getLabel(ApplicationContext context, RecordType rectype, String tag)
        {
            return getLabel(context, rectype, FieldSpecFactory.getVar(tag));
        }

        public static String getLabel(ApplicationContext context, RecordType rectype, FieldSpec.Var spec)
        {
            FieldsResource resource = context.getResourceLookup().getFieldsResource();
            FieldsResource.VarInfo info = resource.getInfo(rectype, spec);
            // Returns null when there is no info for this record type and spec.
            return ((info != null) ? info.getName() : null);
        }
    }
}
