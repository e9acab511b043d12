/*
 * Holds the vendor block of a report as a JavaBean and describes it to Apache Axis for XML
 * mapping. The static initializer fills one shared TypeDesc, and the bean serializer and
 * deserializer returned at the end use it to map each field to an element in the reports
 * namespace. Array fields are exposed both whole and by index. equals and hashCode cover all five
 * fields and, under synchronization, use per-instance flags to cut off re-entrant calls.
 */
package com.taltalix.erm.sushi;

public class ERMVendor  implements java.io.Serializable {
    private String vend_name;

    private String vend_imprint;

    private String[] vend_site;

    private String[] vend_contact;

    private com.taltalix.erm.sushi.ERMVendorLogo vend_logo;

    public ERMVendor() {
    }


    /**
     * Gets the vend_name value for this Vendor.
     * 
     * @return vend_name
     */
    public String getVend_name() {
        return vend_name;
    }


    /**
     * Sets the vend_name value for this Vendor.
     * 
     * @param vend_name
     */
    public void setVend_name(String vend_name) {
        this.vend_name = vend_name;
    }


    /**
     * Gets the vend_imprint value for this Vendor.
     * 
     * @return vend_imprint
     */
    public String getVend_imprint() {
        return vend_imprint;
    }


    /**
     * Sets the vend_imprint value for this Vendor.
     * 
     * @param vend_imprint
     */
    public void setVend_imprint(String vend_imprint) {
        this.vend_imprint = vend_imprint;
    }


    /**
     * Gets the vend_site value for this Vendor.
     * 
     * @return vend_site
     */
    public String[] getVend_site() {
        // Returns the stored array itself, not a copy, so changes made by the caller show up in
        // this bean and in equals and hashCode.
        return vend_site;
    }


    /**
     * Sets the vend_site value for this Vendor.
     * 
     * @param vend_site
     */
    public void setVend_site(String[] vend_site) {
        this.vend_site = vend_site;
    }

    /**
     * Requires an array stored by setVend_site first; a null array gives NullPointerException and
     * an index outside 0..length-1 gives ArrayIndexOutOfBoundsException.
     */
    public String getVend_site(int i) {
        return this.vend_site[i];
    }

    /**
     * Replaces one element in place and cannot grow the array, so its size is fixed by the last
     * setVend_site(String[]) call.
     */
    public void setVend_site(int i, String _value) {
        this.vend_site[i] = _value;
    }


    /**
     * Gets the vend_contact value for this Vendor.
     * 
     * @return vend_contact
     */
    public String[] getVend_contact() {
        return vend_contact;
    }


    /**
     * Sets the vend_contact value for this Vendor.
     * 
     * @param vend_contact
     */
    public void setVend_contact(String[] vend_contact) {
        this.vend_contact = vend_contact;
    }

    /**
     * Same preconditions as getVend_site(int): the contact array must be non-null and i within its
     * bounds.
     */
    public String getVend_contact(int i) {
        return this.vend_contact[i];
    }

    public void setVend_contact(int i, String _value) {
        this.vend_contact[i] = _value;
    }


    /**
     * Gets the vend_logo value for this Vendor.
     * 
     * @return vend_logo
     */
    public com.taltalix.erm.sushi.ERMVendorLogo getVend_logo() {
        return vend_logo;
    }


    /**
     * Sets the vend_logo value for this Vendor.
     * 
     * @param vend_logo
     */
    public void setVend_logo(com.taltalix.erm.sushi.ERMVendorLogo vend_logo) {
        this.vend_logo = vend_logo;
    }

    /**
     * Holds the object currently being compared against, so a nested equals call reached during
     * that comparison returns early instead of recursing.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof ERMVendor)) return false;
        ERMVendor other = (ERMVendor) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entrant call while a comparison is in progress: answers true only for that same
        // object, without comparing fields again.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each field matches when both sides are null or this side's value equals the other's;
        // arrays go through Arrays.equals, so two distinct arrays holding equal strings in the
        // same order count as equal.
        _equals = true && 
            ((this.vend_name==null && other.getVend_name()==null) || 
             (this.vend_name!=null &&
              this.vend_name.equals(other.getVend_name()))) &&
            ((this.vend_imprint==null && other.getVend_imprint()==null) || 
             (this.vend_imprint!=null &&
              this.vend_imprint.equals(other.getVend_imprint()))) &&
            ((this.vend_site==null && other.getVend_site()==null) || 
             (this.vend_site!=null &&
              java.util.Arrays.equals(this.vend_site, other.getVend_site()))) &&
            ((this.vend_contact==null && other.getVend_contact()==null) || 
             (this.vend_contact!=null &&
              java.util.Arrays.equals(this.vend_contact, other.getVend_contact()))) &&
            ((this.vend_logo==null && other.getVend_logo()==null) || 
             (this.vend_logo!=null &&
              this.vend_logo.equals(other.getVend_logo())));
        // Cleared so the next non-nested call compares fields afresh.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs so a re-entrant call returns 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds each non-null field's hash; for example vend_name "a" (hash 97)
        // with every other field null gives 98.
        int _hashCode = 1;
        if (getVend_name() != null) {
            _hashCode += getVend_name().hashCode();
        }
        if (getVend_imprint() != null) {
            _hashCode += getVend_imprint().hashCode();
        }
        // Adds the hash of each non-null, non-array element; as a plain sum it ignores order,
        // which stays consistent with equals because equal arrays give equal sums.
        if (getVend_site() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getVend_site());
                 i++) {
                Object obj = java.lang.reflect.Array.get(getVend_site(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getVend_contact() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getVend_contact());
                 i++) {
                Object obj = java.lang.reflect.Array.get(getVend_contact(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getVend_logo() != null) {
            _hashCode += getVend_logo().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ERMVendor.class);

    static {
        // Registers the bean's XML type, then one element description per field, all in the same
        // reports namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "Vendor"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("vend_name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "vend_name"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(elemField);
        // vend_name alone keeps the default minimum occurrence; vend_imprint, vend_site,
        // vend_contact and vend_logo are each marked optional with setMinOccurs(0).
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("vend_imprint");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "vend_imprint"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("vend_site");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "vend_site"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("vend_contact");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "vend_contact"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("vend_logo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "vend_logo"));
        // Typed as the VendorLogo complex type rather than xsd:string like the other four
        // elements.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:projectcounter-org:ns:2005:reports", "VendorLogo"));
        elemField.setMinOccurs(0);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Shared static instance, so changes made through this reference reach every serializer
        // built from it.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored; each call builds a new BeanSerializer over the given Java and XML
        // types, driven by the shared typeDesc.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Mirrors getSerializer: a fresh BeanDeserializer per call, also driven by typeDesc and
        // ignoring mechType.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
