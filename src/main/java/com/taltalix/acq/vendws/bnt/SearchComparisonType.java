/*
 * Type-safe enumeration of the search comparison operators exchanged with the remote search
 * service over Axis SOAP. Each constant is built once at class load, and its constructor registers
 * it in a shared string-keyed table, so fromValue can map a wire string back to the single
 * matching instance. Equality is by identity, so readResolve swaps any deserialized copy for the
 * registered instance. The Axis serializer factories and the TypeDesc bind the class to its XML
 * schema type.
 */
package com.taltalix.acq.vendws.bnt;

public class SearchComparisonType implements java.io.Serializable {
    private String _value_;
    /**
     * Maps each wire string to its single instance; it must be initialized before the constants
     * below, since their constructors write into it.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected SearchComparisonType(String value) {
        _value_ = value;
        // Registering here is what makes fromValue work; a second instance built with the same
        // string would replace the first in the table.
        _table_.put(_value_,this);
    }

    public static final String _Equals = "Equals";
    public static final String _GreaterThan = "GreaterThan";
    public static final String _LessThan = "LessThan";
    public static final String _GreaterThanOrEqualTo = "GreaterThanOrEqualTo";
    public static final String _LessThanOrEqualTo = "LessThanOrEqualTo";
    public static final String _NotEqualTo = "NotEqualTo";
    public static final String _NotLessThan = "NotLessThan";
    public static final String _NotGreaterThan = "NotGreaterThan";
    public static final String _Like = "Like";
    public static final String _In = "In";
    public static final String _Between = "Between";
    public static final SearchComparisonType Equals = new SearchComparisonType(_Equals);
    public static final SearchComparisonType GreaterThan = new SearchComparisonType(_GreaterThan);
    public static final SearchComparisonType LessThan = new SearchComparisonType(_LessThan);
    public static final SearchComparisonType GreaterThanOrEqualTo = new SearchComparisonType(_GreaterThanOrEqualTo);
    public static final SearchComparisonType LessThanOrEqualTo = new SearchComparisonType(_LessThanOrEqualTo);
    public static final SearchComparisonType NotEqualTo = new SearchComparisonType(_NotEqualTo);
    public static final SearchComparisonType NotLessThan = new SearchComparisonType(_NotLessThan);
    public static final SearchComparisonType NotGreaterThan = new SearchComparisonType(_NotGreaterThan);
    public static final SearchComparisonType Like = new SearchComparisonType(_Like);
    public static final SearchComparisonType In = new SearchComparisonType(_In);
    public static final SearchComparisonType Between = new SearchComparisonType(_Between);
    public String getValue() { return _value_;}
    public static SearchComparisonType fromValue(String value)
          throws IllegalArgumentException {
        // Lookup is exact and case-sensitive: "GreaterThan" returns the constant, while
        // "greaterthan" or null finds nothing and throws.
        SearchComparisonType enumeration = (SearchComparisonType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static SearchComparisonType fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity comparison holds only because readResolve and fromValue hand out the registered
     * instances; hashCode follows the same value string.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Returns the registered constant for the deserialized value so identity equality still holds
     * after Java serialization.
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
        new org.apache.axis.description.TypeDesc(SearchComparisonType.class);

    static {
        // Names the XML schema type, in the service namespace, that Axis maps this class to.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ContentCafe2.btol.com", "SearchComparisonType"));
    }
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
