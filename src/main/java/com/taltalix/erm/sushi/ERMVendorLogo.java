/*
 * Maps a vendor logo element to a Java bean for Axis. The byte array is the element's content, and
 * format is sent as an XML attribute, as the static type descriptor registers it. equals and
 * hashCode compare the bytes by content, so two beans holding equal bytes in different arrays are
 * equal.
 */
package com.taltalix.erm.sushi;

/**
 * This is an Axis bean for the VendorLogo element of a Vendor: the logo image (base64 content)
 * and the format attribute naming its image type.
 */
public class ERMVendorLogo implements java.io.Serializable {
    /**
     * The array is stored and returned as is, with no copy, so changing a returned array changes
     * this bean.
     */
    private byte[] _value;
    private com.taltalix.erm.sushi.ERMVendorLogo_format format;

    public ERMVendorLogo() {
    }

    public ERMVendorLogo(byte[] _value) {
        this._value = _value;
    }

    public byte[] get_value() {
        return _value;
    }

    public void set_value(byte[] _value) {
        this._value = _value;
    }

    public com.taltalix.erm.sushi.ERMVendorLogo_format getFormat() {
        return format;
    }

    public void setFormat(com.taltalix.erm.sushi.ERMVendorLogo_format format) {
        this.format = format;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ERMVendorLogo)) return false;
        ERMVendorLogo other = (ERMVendorLogo) obj;
        // Arrays.equals also treats two null arrays as equal, and format is compared null-safely,
        // so two empty beans are equal.
        return java.util.Arrays.equals(this._value, other.get_value())
            && ((this.format == null && other.getFormat() == null)
                || (this.format != null && this.format.equals(other.getFormat())));
    }

    public int hashCode() {
        // Arrays.hashCode gives 0 for a null array, so an empty bean hashes to 1; beans that are
        // equal always get equal hashes.
        int _hashCode = 1 + java.util.Arrays.hashCode(_value);
        if (getFormat() != null) {
            _hashCode += getFormat().hashCode();
        }
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ERMVendorLogo.class);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "VendorLogo"));
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        // Only format is registered here, as an attribute with no namespace; the byte content has
        // no field entry in this descriptor.
        attrField.setFieldName("format");
        attrField.setXmlName(new javax.xml.namespace.QName("", "format"));
        attrField.setXmlType(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", ">VendorLogo>format"));
        typeDesc.addFieldDesc(attrField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
