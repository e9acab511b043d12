/*
 * Models the kinds of turnaway as eight fixed singleton instances, each wrapping one string value.
 * Constructing one adds it to a shared static map keyed by that string, and fromValue searches
 * that map to turn text back into the registered instance.
 */
package com.taltalix.erm.sushi;

public class ERMTurnaways_type implements java.io.Serializable {
    private String _value_;
    /**
     * Must stay above the constants: static fields initialize top to bottom, and each constant's
     * constructor puts itself into this map.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected ERMTurnaways_type(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    };

    public static final String _toc = "toc";
    public static final String _abs = "abs";
    public static final String _refs = "refs";
    public static final String _ft_ps = "ft_ps";
    public static final String _ft_html = "ft_html";
    public static final String _ft_pdf = "ft_pdf";
    public static final String _ft_total = "ft_total";
    public static final String _other = "other";
    public static final ERMTurnaways_type toc = new ERMTurnaways_type(_toc);
    public static final ERMTurnaways_type abs = new ERMTurnaways_type(_abs);
    public static final ERMTurnaways_type refs = new ERMTurnaways_type(_refs);
    public static final ERMTurnaways_type ft_ps = new ERMTurnaways_type(_ft_ps);
    public static final ERMTurnaways_type ft_html = new ERMTurnaways_type(_ft_html);
    public static final ERMTurnaways_type ft_pdf = new ERMTurnaways_type(_ft_pdf);
    public static final ERMTurnaways_type ft_total = new ERMTurnaways_type(_ft_total);
    public static final ERMTurnaways_type other = new ERMTurnaways_type(_other);
    public String getValue() { return _value_;}
    public static ERMTurnaways_type fromValue(String value)
          throws IllegalStateException {
        ERMTurnaways_type enumeration = (ERMTurnaways_type)
            _table_.get(value);
        // Unknown values, a different letter case, or null all end here with an
        // IllegalStateException that carries no message.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static ERMTurnaways_type fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    /**
     * Identity comparison works only because every value has a single instance; readResolve below
     * keeps that true across Java serialization, and hashCode uses the string's hash, which stays
     * consistent with it.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
