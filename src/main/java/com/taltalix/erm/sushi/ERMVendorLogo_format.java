/*
 * Models the allowed logo image formats as twelve fixed singleton instances, one per string value.
 * Constructing an instance registers it in a shared static map keyed by its string; fromValue and
 * fromString look strings up there and return the registered instance. Because equals compares
 * identity, readResolve replaces each deserialized copy with the registered one.
 */
package com.taltalix.erm.sushi;

public class ERMVendorLogo_format implements java.io.Serializable {
    private String _value_;
    /**
     * Declared before the constants so it exists when their constructors run, since static
     * initializers execute in textual order.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected ERMVendorLogo_format(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    };

    public static final String _bmp = "bmp";
    public static final String _doc = "doc";
    public static final String _eps = "eps";
    public static final String _gif = "gif";
    public static final String _jpeg = "jpeg";
    public static final String _ole = "ole";
    public static final String _pdf = "pdf";
    public static final String _pict = "pict";
    public static final String _svg = "svg";
    public static final String _tiff = "tiff";
    public static final String _wmf = "wmf";
    public static final String _other = "other";
    public static final ERMVendorLogo_format bmp = new ERMVendorLogo_format(_bmp);
    public static final ERMVendorLogo_format doc = new ERMVendorLogo_format(_doc);
    public static final ERMVendorLogo_format eps = new ERMVendorLogo_format(_eps);
    public static final ERMVendorLogo_format gif = new ERMVendorLogo_format(_gif);
    public static final ERMVendorLogo_format jpeg = new ERMVendorLogo_format(_jpeg);
    public static final ERMVendorLogo_format ole = new ERMVendorLogo_format(_ole);
    public static final ERMVendorLogo_format pdf = new ERMVendorLogo_format(_pdf);
    public static final ERMVendorLogo_format pict = new ERMVendorLogo_format(_pict);
    public static final ERMVendorLogo_format svg = new ERMVendorLogo_format(_svg);
    public static final ERMVendorLogo_format tiff = new ERMVendorLogo_format(_tiff);
    public static final ERMVendorLogo_format wmf = new ERMVendorLogo_format(_wmf);
    public static final ERMVendorLogo_format other = new ERMVendorLogo_format(_other);
    public String getValue() { return _value_;}
    public static ERMVendorLogo_format fromValue(String value)
          throws IllegalStateException {
        ERMVendorLogo_format enumeration = (ERMVendorLogo_format)
            _table_.get(value);
        // Lookup is case-sensitive, so "GIF" or null fails here with an IllegalStateException that
        // carries no message.
        if (enumeration==null) throw new IllegalStateException();
        return enumeration;
    }
    public static ERMVendorLogo_format fromString(String value)
          throws IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Hashes the wrapped string, so gif hashes as "gif".hashCode(); identity equals keeps this
     * consistent because each value has one instance.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Without this, a deserialized logo format would be a new object that never equals its
     * constant.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
