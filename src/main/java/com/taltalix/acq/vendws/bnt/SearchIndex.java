/*
 * Type-safe enumeration of the fields a remote catalogue search can target, in exact-string and
 * keyword forms plus Undefined and ALL_Keyword, exchanged over Axis SOAP. Constructing a constant
 * records it in a static table keyed by its wire string. fromValue and its alias fromString read
 * that table back, throwing IllegalArgumentException for any string not registered. Because equals
 * compares identity, readResolve returns the registered instance after Java deserialization, and
 * the static TypeDesc plus the EnumSerializer and EnumDeserializer factories let Axis convert
 * values to and from the XML type.
 */
package com.taltalix.acq.vendws.bnt;

public class SearchIndex implements java.io.Serializable {
    private String _value_;
    /**
     * Static map from wire string to instance; declared before the constants so it already exists
     * when their constructors run, otherwise the first put would hit a null map.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected SearchIndex(String value) {
        _value_ = value;
        // Every constant registers itself here, so the table holds each value declared below.
        _table_.put(_value_,this);
    }

    public static final String _Undefined = "Undefined";
    public static final String _ISBN_String = "ISBN_String";
    public static final String _UPC_String = "UPC_String";
    public static final String _Title_String = "Title_String";
    public static final String _Author_String = "Author_String";
    public static final String _BTKey_String = "BTKey_String";
    public static final String _ISBN_Keyword = "ISBN_Keyword";
    public static final String _UPC_Keyword = "UPC_Keyword";
    public static final String _Title_Keyword = "Title_Keyword";
    public static final String _Author_Keyword = "Author_Keyword";
    public static final String _GeneralSubject_Keyword = "GeneralSubject_Keyword";
    public static final String _LibrarySubject_Keyword = "LibrarySubject_Keyword";
    public static final String _Series_Keyword = "Series_Keyword";
    public static final String _ALL_Keyword = "ALL_Keyword";
    public static final SearchIndex Undefined = new SearchIndex(_Undefined);
    public static final SearchIndex ISBN_String = new SearchIndex(_ISBN_String);
    public static final SearchIndex UPC_String = new SearchIndex(_UPC_String);
    public static final SearchIndex Title_String = new SearchIndex(_Title_String);
    public static final SearchIndex Author_String = new SearchIndex(_Author_String);
    public static final SearchIndex BTKey_String = new SearchIndex(_BTKey_String);
    public static final SearchIndex ISBN_Keyword = new SearchIndex(_ISBN_Keyword);
    public static final SearchIndex UPC_Keyword = new SearchIndex(_UPC_Keyword);
    public static final SearchIndex Title_Keyword = new SearchIndex(_Title_Keyword);
    public static final SearchIndex Author_Keyword = new SearchIndex(_Author_Keyword);
    public static final SearchIndex GeneralSubject_Keyword = new SearchIndex(_GeneralSubject_Keyword);
    public static final SearchIndex LibrarySubject_Keyword = new SearchIndex(_LibrarySubject_Keyword);
    public static final SearchIndex Series_Keyword = new SearchIndex(_Series_Keyword);
    public static final SearchIndex ALL_Keyword = new SearchIndex(_ALL_Keyword);
    public String getValue() { return _value_;}
    public static SearchIndex fromValue(String value)
          throws IllegalArgumentException {
        // For example "ISBN_Keyword" returns the ISBN_Keyword constant, while "ISBN" is not a key
        // here and throws.
        SearchIndex enumeration = (SearchIndex)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static SearchIndex fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Hashes the value string, which stays consistent with identity equality since each string
     * maps to one instance.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Swaps the deserialized copy for the registered constant so == and equals keep working.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Axis calls these factories to obtain enum-aware serializers and deserializers for the
        // given Java class and XML type; mechType is not used.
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
        new org.apache.axis.description.TypeDesc(SearchIndex.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ContentCafe2.btol.com", "SearchIndex"));
    }
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
