/*
 * Models turnaway reasons as four fixed singleton instances, each wrapping one string value. Each
 * constructor call stores the new instance in a shared static map keyed by its string, and
 * fromValue looks strings up there to return the registered instance. Because equals compares
 * identity, readResolve swaps deserialized copies back to the registered singleton.
 */
package com.taltalix.erm.sushi;

public class ERMTurnaways_reason implements java.io.Serializable {
    private String _value_;
    /**
     * Must stay above the constants: static fields initialize in source order, and the constructor
     * writes into this map.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected ERMTurnaways_reason(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    };

    public static final String _exceeded_user_limit = "exceeded_user_limit";
    public static final String _no_licence = "no_licence";
    public static final String _system_error = "system_error";
    public static final String _other = "other";
    public static final ERMTurnaways_reason exceeded_user_limit = new ERMTurnaways_reason(_exceeded_user_limit);
    public static final ERMTurnaways_reason no_licence = new ERMTurnaways_reason(_no_licence);
    public static final ERMTurnaways_reason system_error = new ERMTurnaways_reason(_system_error);
    public static final ERMTurnaways_reason other = new ERMTurnaways_reason(_other);
    public String getValue() { return _value_;}
    public static ERMTurnaways_reason fromValue(String value)
          throws IllegalStateException {
        ERMTurnaways_reason enumeration = (ERMTurnaways_reason)
            _table_.get(value);
        // Any string other than the four values, including null, has no entry and fails here.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static ERMTurnaways_reason fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
