/*
 * Defines the fixed set of key kinds (Undefined, ISBN, UPC, ID) as shared KeyType instances
 * registered by value string and exposed to Axis as an XML enumeration. Constructors fill the
 * static table, fromValue resolves strings against it, and readResolve keeps deserialized objects
 * identical to the registered constants.
 */
package com.taltalix.acq.vendws.bnt;

import java.io.ObjectStreamException;
import java.util.HashMap;

public class KeyType  implements java.io.Serializable {
    private String _value_;
    /**
     * Must stay above the constants so that it is already initialized when their constructors
     * register into it.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected KeyType(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Undefined = "Undefined";
    public static final String _ISBN = "ISBN";
    public static final String _UPC = "UPC";
    public static final String _ID = "ID";
    /**
     * Constructing these four registers "Undefined", "ISBN", "UPC" and "ID" as the only values
     * fromValue will accept.
     */
    public static final KeyType Undefined = new KeyType(_Undefined);
    public static final KeyType ISBN = new KeyType(_ISBN);
    public static final KeyType UPC = new KeyType(_UPC);
    public static final KeyType ID = new KeyType(_ID);
    public String getValue() { return _value_;}
    /**
     * For example, "UPC" returns the UPC constant, while "upc" or null gets no match and throws
     * IllegalArgumentException.
     */
    public static KeyType fromValue(String value)
          throws IllegalArgumentException {
        KeyType enumeration = (KeyType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static KeyType fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Maps a deserialized object back to the registered constant so that identity-based equals
     * stays correct.
     */
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           @SuppressWarnings("rawtypes") Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           @SuppressWarnings("rawtypes") Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumDeserializer(
            _javaType, _xmlType);
    }
    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(KeyType.class);

    static {
        // Sets the XML type name "KeyType" on the descriptor created just above.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ContentCafe2.btol.com", "KeyType"));
    }
    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
