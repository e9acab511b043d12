/*
 * Marshals any Filter by writing or reading a filtertype entry under the given name. It hands the
 * rest of the work to a FiltersMarshaller, which holds one bean marshaller per filter interface.
 */
package com.taltalix.extlink.message;

import com.taltalix.extlink.ExternalFilter;
import com.taltalix.extlink.Filter;
import com.taltalix.extlink.MillenniumFilter;
import com.taltalix.extlink.NetworkFilter;
import com.taltalix.extlink.WebFilter;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

/**
 * A class for marshalling filters.
 * @see Filter
 */
public class FilterMarshaller extends ClassMarshallerAdapter<Filter> {

    // Values of the "filtertype" property identifying the filter class.
    private final String WEB_FILTER = "webfilter";
    private final String NETWORK_FILTER = "networkfilter";
    private final String EXTERNAL_FILTER = "externalfilter";
    private final String MIL_FILTER = "milfilter";

    // Use a FiltersMarshaller to handle marshalling the individual filter types.
    private FiltersMarshaller marshaller = new FiltersMarshaller();

    public FilterMarshaller() {
        super(Filter.class);
    }

    @Override
    public Filter unmarshalClass(MessageBody body, String name) throws MessageException {
        Filter filter = null;
    	// A missing filtertype entry reads as "", which matches none of the four names, so the
    	// method prints an error and returns null.
    	String type = body.getString(new Marshaller.Prefix(name).eval("filtertype"), "");
        if (type.equals(WEB_FILTER)) {
            filter = marshaller.unmarshal(body, name, WebFilter.class);
        } else if (type.equals(NETWORK_FILTER)) {
            filter = marshaller.unmarshal(body, name, NetworkFilter.class);
        } else if (type.equals(EXTERNAL_FILTER)) {
            filter = marshaller.unmarshal(body, name, ExternalFilter.class);
        } else if (type.equals(MIL_FILTER)) {
            filter = marshaller.unmarshal(body, name, MillenniumFilter.class);
        } else {
            System.out.println("Error unmarshaling filter " + name + " of type " + type);
        }
        return filter;
    }

    @Override
    public void marshalClass(MessageBody body, String name, Filter filter) {
        // The instanceof checks run in order, so an object that implements more than one filter
        // interface is tagged by the first match.
        if (filter instanceof WebFilter) {
            body.setString(new Marshaller.Prefix(name).eval("filtertype"), WEB_FILTER);
        } else if (filter instanceof NetworkFilter) {
            body.setString(new Marshaller.Prefix(name).eval("filtertype"), NETWORK_FILTER);
        } else if (filter instanceof ExternalFilter) {
            body.setString(new Marshaller.Prefix(name).eval("filtertype"), EXTERNAL_FILTER);
        } else if (filter instanceof MillenniumFilter) {
            body.setString(new Marshaller.Prefix(name).eval("filtertype"), MIL_FILTER);
        } else {
            System.out.println("Error marshaling filter " + name + ": " + filter);
        }
        // This runs even when no type was recognised. In that case the body gets the filter's
        // properties but no filtertype, and unmarshalClass would later return null for it.
        marshaller.marshal(body, name, filter);
    }
}
