/*
 * Response bean holding one result object, with Axis type metadata that maps its single property
 * to the namespaced result element. The static block fills typeDesc once when the class loads, and
 * Axis reads it through getTypeDesc when it deserializes the answer.
 */
package com.taltalix.acq.vendws.ingram;

/**
 * Answer of the Ingram SearchRequestTypes1234 operation (bean).
 */
public class SearchRequestTypes1234Response implements java.io.Serializable {

    private SearchRequestTypes1234ResponseSearchRequestTypes1234Result searchRequestTypes1234Result;

    public SearchRequestTypes1234Response() {
    }

    public SearchRequestTypes1234ResponseSearchRequestTypes1234Result getSearchRequestTypes1234Result() {
        return searchRequestTypes1234Result;
    }

    public void setSearchRequestTypes1234Result(
            SearchRequestTypes1234ResponseSearchRequestTypes1234Result searchRequestTypes1234Result) {
        this.searchRequestTypes1234Result = searchRequestTypes1234Result;
    }

    /** How Axis names the property in the response: the service's element SearchRequestTypes1234Result. */
    private static final org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchRequestTypes1234Response.class, true);

    static {
        // The type name starts with ">", the Axis form for the anonymous type of the response
        // element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ingrambook.com/CompDataAccess/companion", ">SearchRequestTypes1234Response"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // The field name must match the bean property behind the getter and setter, or Axis cannot
        // set the value.
        elemField.setFieldName("searchRequestTypes1234Result");
        elemField.setXmlName(new javax.xml.namespace.QName("http://ingrambook.com/CompDataAccess/companion", "SearchRequestTypes1234Result"));
        // minOccurs 0 makes the element optional, so an answer without it is accepted and leaves
        // the field null.
        elemField.setMinOccurs(0);
        typeDesc.addFieldDesc(elemField);
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
