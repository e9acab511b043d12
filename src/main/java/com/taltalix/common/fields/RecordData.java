package com.taltalix.common.fields;

import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;

import java.util.List;

/**
 * Interface to a templated record.
 * 
 */
public interface RecordData
{
    /** Property name for the unique record ID */
    public static final String RECORD_ID_PROPERTY = "record_id";

    /** Property name for the record date and time stamp */
    public static final String WRITE_STATUS_PROPERTY = "write_status";

    /** Property name for the "new purchase order" form printing request */
    public static final String PRINT_PO_PROPERTY = "print_po";

    /** Property name for the current accounting unit number */
    public static final String ACCTUNIT_PROPERTY = "acctunit";

    /**
     * Retrieves the current {@link ApplicationContext} for this record.
     * 
     * @return the {@link ApplicationContext}
     */
    public ApplicationContext getApplicationContext();

    /**
     * Retrieves the current {@link RecordStatus} for this record.
     * 
     * @return the {@link RecordStatus}
     */
    public RecordStatus getStatus();

    /**
     * Retrieves a property from this record.
     * <p>
     * Currently defined properties are:
     * <dl>
     * <dt>"record_id"
     * <dd>the unique record ID</dd>
     * 
     * <dt>"write_status"
     * <dd>record date and time stamp</dd>
     * 
     * <dt>"print_po"
     * <dd>{@link Boolean} indicating that the "new purchase order" form should
     * printed when this record is saved</dd>
     * 
     * <dt>"acctunit"
     * <dd>the current accounting unit number of the user</dd>
     * </dl>
     * 
     * @param name
     *            the name of the property to retrieve
     * @return the property object with the specified name, or <code>null</code>
     */
    public Object getProperty(String name);

    /**
     * Updates a property in this record.
     * 
     * @param name
     *            the name of the property
     * @param value
     *            the value to store
     */
    public void setProperty(String name, Object value);

    /**
     * Retrieves the root of the record's element tree for navigation by an
     * {@link ElementVisitor}. The root contains {@link FieldGroup}s for the
     * fixed-length fields and all of the contained variable-length fields.
     * 
     * @return the root of the record's element tree, or <code>null</code>
     */
    public ElementVisitor.Visitable getRoot();

    /**
     * Retrieves a fixed-length field from this record.
     * 
     * @param fixnum
     *            the code of the field to retrieve
     * @return the {@link FieldSpec.Fix} for the requested field, or
     *         <code>null</code> if this record does not contain the requested
     *         field
     */
    public FieldSpec.Fix getFixField(int fixnum);

    /**
     * Checks whether this record contains a field.
     * 
     * @param spec
     *            the field specification, which indicates the tag and
     *            occurrence number of the field to look for
     * @return <code>true</code> if this record contains the requested field
     */
    public boolean contains(FieldSpec.Var spec);

    /**
     * Retrieves the {@link RecordLink}s for this record.
     * 
     * @return the links for this record
     */
    public RecordLink.List getLinks();

    /* Update operations */

    /**
     * Updates a fixed-length field in this record. If the field does not exist
     * in the record, a new field is created with the specified data.
     * 
     * @param fixnum
     *            the code of the field to update
     * @param newData
     *            the new contents for the field
     * @exception FieldException
     *                if the field could not be updated, or if the data is
     *                invalid
     */
    public void updateFixField(int fixnum, String newData) throws FieldException;

    /**
     * Creates a brand new variable-length field in this record. This does not
     * actually insert the new field into the record; the field must be
     * explicitly inserted using one of the insert or replace methods.
     * 
     * @param tag
     *            the field tag for the new field
     * @param content
     *            the content for the new field, or <code>null</code> for a
     *            completely empty field
     * @return the new field
     */
    public FieldSpec.Var createVar(char tag, String content);

    /**
     * Creates a brand new MARC-style variable-length field in this record. This
     * does not actually insert the new field into the record; the field must be
     * explicitly inserted using one of the insert or replace methods.
     * 
     * @param tag
     *            the field tag for the new field
     * @param mtag
     *            the MARC-style tag for the content for the new field
     * @param ind1
     *            the first MARC indicator character, or <code>0</code> for none
     * @param ind2
     *            the second MARC indicator character, or <code>0</code> for none
     * @param content
     *            the content for the new field, or <code>null</code> for a
     *            completely empty field
     * @return the new MARC-style field
     */
    public FieldSpec.MARC createMARC(char tag, int mtag, char ind1, char ind2, String content);

    /**
     * Inserts a field into this record before a specific field. If necessary, a
     * new field group will be created to add the new field.
     * 
     * @param before
     *            the field to insert before
     * @param newField
     *            the new field to insert
     * @return the field that was inserted
     * @exception FieldException
     *                if the field could not be inserted
     */
    public FieldSpec.Var insertFieldBefore(FieldSpec.Var before, FieldSpec.Var newField) throws FieldException;

    /**
     * Inserts a field into this record after a specific field. If necessary, a
     * new field group will be created to add the new field.
     * 
     * @param after
     *            the field to insert after
     * @param newField
     *            the new field to insert
     * @return the field that was inserted
     * @exception FieldException
     *                if the field could not be inserted
     */
    public FieldSpec.Var insertFieldAfter(FieldSpec.Var after, FieldSpec.Var newField) throws FieldException;

    /**
     * Removes a field from this record.
     * 
     * @param fld
     *            the field to remove
     * @return the field that was removed
     * @exception FieldException
     *                if the field could not be removed
     */
    public FieldSpec.Var removeField(FieldSpec.Var fld) throws FieldException;

    /**
     * Replaces a field in this record with a different kind of field.
     * 
     * @param oldField
     *            the field to remove
     * @param newField
     *            the new field to insert
     * @return the field that was removed
     * @exception FieldException
     *                if the field could not be replaced
     */
    public FieldSpec.Var replaceField(FieldSpec.Var oldField, FieldSpec.Var newField) throws FieldException;

    /**
     * Outputs the field data for this record, using a {@link RecordWriter}.
     * 
     * @param writer
     *            the {@link RecordWriter} to use
     * @return the list of strings for the fields
     */
    public List writeData(RecordWriter writer);

    /**
     * Utility methods for working with templated records.
     */
    public static class Utils
    {
        /**
         * Only static helpers live here, so the private constructor stops anyone creating an
         * instance.
         */
        private Utils() {}

        /**
         * Retrieves the value of a property in a record as a {@link String}.
         * 
         * @param rec
         *            the record to check
         * @param propName
         *            the name of the property to check
         * @param sDefault
         *            the default value to return if the property is not present
         * @return the requested property value
         */
        public static String getProperty(RecordData rec, String propName,
                String sDefault)
        {
            // The cast is unchecked. A property holding a non-String value, such as the Boolean
            // under "print_po", throws ClassCastException instead of returning the default. The
            // record must not be null.
            String val = (String)rec.getProperty(propName);
            // The default replaces only a missing (null) value. A stored empty string is returned
            // as it is.
            return (val != null ? val : sDefault);
        }

        /**
         * Retrieves the value of the {@link RecordData#WRITE_STATUS_PROPERTY}
         * in a record as a {@link String}.
         * <p>
         * The write status property is formatted as a date and time stamp.
         * 
         * @param rec
         *            the record to check
         * @return the formatted date and time stamp, or if the property was not
         *         set, <code>""</code> (the empty string)
         */
        public static String getWriteStatus(RecordData rec)
        {
            // Passing "" as the default means this never returns null while the stored value is a
            // String. Callers can display or compare the result without a null check.
            return Utils.getProperty(rec, WRITE_STATUS_PROPERTY, "");
        }

        /**
         * Checks whether the "new purchase order" form should be printed when a
         * new order record has been saved.
         * 
         * @param rec
         *            the record to check
         * @return <code>true</code> if the "new purchase order" form should be
         *         printed
         */
        public static boolean getPrintPO(RecordData rec)
        {
            // Property values are untyped Objects, so the type is tested before unboxing.
            Object o = rec.getProperty(PRINT_PO_PROPERTY);
            // Anything other than a Boolean gives false, including null and the String "true". For
            // example, Boolean.TRUE gives true, and "true" gives false.
            return (o instanceof Boolean ? ((Boolean)o).booleanValue() : false);
        }

        /**
         * Retrieves the current accounting unit number of the user.
         * 
         * @param rec
         *            the record to check
         * @return the accounting unit number, or <code>null</code> if it was
         *         not set
         */
        public static String getAcctunit(RecordData rec)
        {
            // A value of the wrong type, such as an Integer, is reported as null, the same as an
            // unset property. Callers cannot tell the two cases apart.
            Object o = rec.getProperty(ACCTUNIT_PROPERTY);
            return (o instanceof String ? (String)o : null);
        }
    }

}
