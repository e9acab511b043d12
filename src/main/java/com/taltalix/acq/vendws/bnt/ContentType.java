/*
 * Defines a closed set of named content-type values, each a single shared ContentType instance
 * keyed by its string, for use as an Axis SOAP enumeration. Each constant's constructor registers
 * it in the static table, and fromValue/fromString look strings up there. readResolve keeps
 * deserialized copies mapped onto the registered instances, so identity equality holds. The static
 * serializer, deserializer and type-descriptor methods supply Axis with what it needs to map this
 * class to its XML enumeration type.
 */
package com.taltalix.acq.vendws.bnt;

import java.io.ObjectStreamException;
import java.util.HashMap;

public class ContentType  implements java.io.Serializable {
    private String _value_;
    /**
     * Maps each value string to its one instance. It is declared above the constants because
     * static initializers run in textual order; if moved below them, the first constructor call
     * would put into a null map and class loading would fail.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected ContentType(String value) {
        // Registration happens as a side effect of construction, and a repeated value string
        // replaces the earlier mapping, so lookups would return the later instance.
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _Undefined = "Undefined";
    public static final String _Member = "Member";
    public static final String _AllMembers = "AllMembers";
    public static final String _AvailableContent = "AvailableContent";
    public static final String _AnnotationBrief = "AnnotationBrief";
    public static final String _AnnotationDetail = "AnnotationDetail";
    public static final String _ReviewBrief = "ReviewBrief";
    public static final String _ReviewDetail = "ReviewDetail";
    public static final String _BiographyBrief = "BiographyBrief";
    public static final String _BiographyDetail = "BiographyDetail";
    public static final String _FlapBrief = "FlapBrief";
    public static final String _FlapDetail = "FlapDetail";
    public static final String _InventoryBrief = "InventoryBrief";
    public static final String _InventoryDetail = "InventoryDetail";
    public static final String _DemandBrief = "DemandBrief";
    public static final String _DemandDetail = "DemandDetail";
    public static final String _DemandHistoryBrief = "DemandHistoryBrief";
    public static final String _DemandHistoryDetail = "DemandHistoryDetail";
    public static final String _JacketBrief = "JacketBrief";
    public static final String _JacketDetail = "JacketDetail";
    public static final String _TocBrief = "TocBrief";
    public static final String _TocDetail = "TocDetail";
    public static final String _ExcerptBrief = "ExcerptBrief";
    public static final String _ExcerptDetail = "ExcerptDetail";
    public static final String _ProductBrief = "ProductBrief";
    public static final String _ProductDetail = "ProductDetail";
    public static final String _MuzeVideoRelease = "MuzeVideoRelease";
    public static final String _MuzeSimilarCinema = "MuzeSimilarCinema";
    public static final String _MuzePopularMusic = "MuzePopularMusic";
    public static final String _MuzeClassicalMusic = "MuzeClassicalMusic";
    public static final String _MuzeEssentialArtists = "MuzeEssentialArtists";
    public static final String _MuzeGames = "MuzeGames";
    /**
     * Each of these 32 constructions registers itself in the table, so every string constant above
     * becomes resolvable through fromValue.
     */
    public static final ContentType Undefined = new ContentType(_Undefined);
    public static final ContentType Member = new ContentType(_Member);
    public static final ContentType AllMembers = new ContentType(_AllMembers);
    public static final ContentType AvailableContent = new ContentType(_AvailableContent);
    public static final ContentType AnnotationBrief = new ContentType(_AnnotationBrief);
    public static final ContentType AnnotationDetail = new ContentType(_AnnotationDetail);
    public static final ContentType ReviewBrief = new ContentType(_ReviewBrief);
    public static final ContentType ReviewDetail = new ContentType(_ReviewDetail);
    public static final ContentType BiographyBrief = new ContentType(_BiographyBrief);
    public static final ContentType BiographyDetail = new ContentType(_BiographyDetail);
    public static final ContentType FlapBrief = new ContentType(_FlapBrief);
    public static final ContentType FlapDetail = new ContentType(_FlapDetail);
    public static final ContentType InventoryBrief = new ContentType(_InventoryBrief);
    public static final ContentType InventoryDetail = new ContentType(_InventoryDetail);
    public static final ContentType DemandBrief = new ContentType(_DemandBrief);
    public static final ContentType DemandDetail = new ContentType(_DemandDetail);
    public static final ContentType DemandHistoryBrief = new ContentType(_DemandHistoryBrief);
    public static final ContentType DemandHistoryDetail = new ContentType(_DemandHistoryDetail);
    public static final ContentType JacketBrief = new ContentType(_JacketBrief);
    public static final ContentType JacketDetail = new ContentType(_JacketDetail);
    public static final ContentType TocBrief = new ContentType(_TocBrief);
    public static final ContentType TocDetail = new ContentType(_TocDetail);
    public static final ContentType ExcerptBrief = new ContentType(_ExcerptBrief);
    public static final ContentType ExcerptDetail = new ContentType(_ExcerptDetail);
    public static final ContentType ProductBrief = new ContentType(_ProductBrief);
    public static final ContentType ProductDetail = new ContentType(_ProductDetail);
    public static final ContentType MuzeVideoRelease = new ContentType(_MuzeVideoRelease);
    public static final ContentType MuzeSimilarCinema = new ContentType(_MuzeSimilarCinema);
    public static final ContentType MuzePopularMusic = new ContentType(_MuzePopularMusic);
    public static final ContentType MuzeClassicalMusic = new ContentType(_MuzeClassicalMusic);
    public static final ContentType MuzeEssentialArtists = new ContentType(_MuzeEssentialArtists);
    public static final ContentType MuzeGames = new ContentType(_MuzeGames);
    public String getValue() { return _value_;}
    /**
     * Lookup is an exact, case-sensitive match: "TocBrief" returns the constant, while "tocbrief",
     * an unknown string or null all get null from the map and throw an IllegalArgumentException
     * with no message.
     */
    public static ContentType fromValue(String value)
          throws IllegalArgumentException {
        ContentType enumeration = (ContentType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static ContentType fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity comparison is enough because each value has one registered instance and readResolve
     * maps deserialized objects back onto it.
     */
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Consistent with identity equality, since equal objects are the same instance and so share
     * one value string.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Replaces a deserialized copy with the registered instance; a stream holding a value not in
     * the table throws IllegalArgumentException rather than an ObjectStreamException.
     */
    public Object readResolve() throws ObjectStreamException { return fromValue(_value_);}
    /**
     * The mechType argument is ignored, and a new Axis EnumSerializer is built on each call for
     * the given Java class and XML type.
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           @SuppressWarnings("rawtypes") Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }
    /**
     * Mirrors getSerializer: mechType is ignored and a new Axis EnumDeserializer is returned for
     * the given class and XML type.
     */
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
        new org.apache.axis.description.TypeDesc(ContentType.class);

    static {
        // Runs after the typeDesc field initializer because it comes later in the source, and
        // gives this class its XML type name in the service namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ContentCafe2.btol.com", "ContentType"));
    }
    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one shared descriptor, so changes a caller makes to it are seen by every
        // other user.
        return typeDesc;
    }
}
