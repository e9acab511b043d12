/*
 * Type-safe enumeration of the fields remote search results can be sorted by, following the same
 * pattern as SearchIndex and SearchComparisonType. Each constant registers under its wire string
 * in a static table at class load, and fromValue looks strings up there, throwing
 * IllegalArgumentException when nothing matches. Identity equality is preserved across
 * deserialization by readResolve, and the Axis factories and TypeDesc tie the class to its XML
 * type.
 */
package com.taltalix.acq.vendws.bnt;

public class SearchSortField implements java.io.Serializable {
    private String _value_;
    /**
     * Must be initialized before the constants, whose constructors insert into it during class
     * initialization.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected SearchSortField(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Undefined = "Undefined";
    public static final String _ISBN = "ISBN";
    public static final String _UPC = "UPC";
    public static final String _Title = "Title";
    public static final String _Author = "Author";
    public static final String _Updated = "Updated";
    public static final SearchSortField Undefined = new SearchSortField(_Undefined);
    public static final SearchSortField ISBN = new SearchSortField(_ISBN);
    public static final SearchSortField UPC = new SearchSortField(_UPC);
    public static final SearchSortField Title = new SearchSortField(_Title);
    public static final SearchSortField Author = new SearchSortField(_Author);
    public static final SearchSortField Updated = new SearchSortField(_Updated);
    public String getValue() { return _value_;}
    public static SearchSortField fromValue(String value)
          throws IllegalArgumentException {
        // Keys are case-sensitive: "Title" resolves to Title, while "title" or null throws.
        SearchSortField enumeration = (SearchSortField)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static SearchSortField fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Returns the shared instance so deserialized values compare equal by identity.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumDeserializer(
            _javaType, _xmlType);
    }
    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchSortField.class);

    static {
        // Binds the class to its XML schema type name for Axis.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ContentCafe2.btol.com", "SearchSortField"));
    }
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
