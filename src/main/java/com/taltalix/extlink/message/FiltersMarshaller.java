/*
 * Registers the marshallers that turn each concrete filter interface, and the objects it refers
 * to, into message fields and back. FilterMarshaller looks up the right marshaller by interface
 * after choosing that interface from the filtertype entry. Besides the four filter types, it
 * registers FilterType, SelectEntry, Category, Origin and ResourceSummary, repeating registrations
 * also found in ExtlinkMarshaller.
 */
package com.taltalix.extlink.message;

import com.taltalix.extlink.Category;
import com.taltalix.extlink.ExternalFilter;
import com.taltalix.extlink.FilterType;
import com.taltalix.extlink.MillenniumFilter;
import com.taltalix.extlink.NetworkFilter;
import com.taltalix.extlink.Origin;
import com.taltalix.extlink.ResourceSummary;
import com.taltalix.extlink.SelectEntry;
import com.taltalix.extlink.WebFilter;
import com.taltalix.extlink.stub.CategoryStub;
import com.taltalix.extlink.stub.ExternalFilterStub;
import com.taltalix.extlink.stub.MillenniumFilterStub;
import com.taltalix.extlink.stub.NetworkFilterStub;
import com.taltalix.extlink.stub.OriginStub;
import com.taltalix.extlink.stub.ResourceSummaryStub;
import com.taltalix.extlink.stub.WebFilterStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

import java.util.ArrayList;

/**
 * A convenience class for marshalling filters and their objects.
 * @see com.taltalix.extlink.Filter
 */
public class FiltersMarshaller extends DefaultMarshaller {

    public FiltersMarshaller() {
        super();

        // marshal a WebFilter
        BeanMarshaller<WebFilter> webFilterMarshaller =
            BeanMarshaller.createWithStub(
                    WebFilter.class,
                    WebFilterStub.class, new ArrayList(), new ArrayList(), true);
        // All four filter marshallers are built with the same trailing arguments, two new raw
        // ArrayLists and true, and each names resources as a collection property. Here ports and
        // scopeIds match WebFilter's Collection<Integer> getters.
        webFilterMarshaller.addCollectionProperty("ports");
        webFilterMarshaller.addCollectionProperty("scopeIds");
        webFilterMarshaller.addCollectionProperty("resources");
        addMarshaller(webFilterMarshaller);

        // marshal a networkFilter
        BeanMarshaller<NetworkFilter> networkFilterMarshaller =
            BeanMarshaller.createWithStub(
                    NetworkFilter.class,
                    NetworkFilterStub.class, new ArrayList(), new ArrayList(), true);
        networkFilterMarshaller.addCollectionProperty("serviceLevels");
        networkFilterMarshaller.addCollectionProperty("logins");
        networkFilterMarshaller.addCollectionProperty("resources");
        addMarshaller(networkFilterMarshaller);

        // marshal an external network filter
        BeanMarshaller<ExternalFilter> externalFilterMarshaller =
            BeanMarshaller.createWithStub(
                    ExternalFilter.class,
                    ExternalFilterStub.class, new ArrayList(), new ArrayList(), true);
        externalFilterMarshaller.addCollectionProperty("origins");
        externalFilterMarshaller.addCollectionProperty("resources");
        addMarshaller(externalFilterMarshaller);

        // marshal a Millennium network filter
        BeanMarshaller<MillenniumFilter> millenniumFilterMarshaller =
            BeanMarshaller.createWithStub(
                    MillenniumFilter.class,
                    MillenniumFilterStub.class, new ArrayList(), new ArrayList(), true);
        // scopeIds appears on both the web filter and the Millennium filter, and origins appears
        // on both the external filter and the Millennium filter.
        millenniumFilterMarshaller.addCollectionProperty("origins");
        millenniumFilterMarshaller.addCollectionProperty("acctUnits");
        millenniumFilterMarshaller.addCollectionProperty("scopeIds");
        millenniumFilterMarshaller.addCollectionProperty("resources");
        addMarshaller(millenniumFilterMarshaller);

        // marshal the filter type
        addMarshaller(new EnumMarshaller<FilterType>(FilterType.class, "code"));

        // marshal select entries
      	addMarshaller(BeanMarshaller.create(SelectEntry.class, "value", "label"));
        
        //marshal a category
        BeanMarshaller<Category> categoryMarshaller = BeanMarshaller.createWithStub(Category.class, CategoryStub.class);
        // Unlike the Category registration in ExtlinkMarshaller, this one does not list
        // alternateLangs as a collection property.
        categoryMarshaller.addCollectionProperty("originsSelected");
        addMarshaller(categoryMarshaller);
        
        // marshal an origin
        BeanMarshaller<Origin> originMarshaller = BeanMarshaller.createWithStub(Origin.class, OriginStub.class);
        // Origin's categoriesSelected holds SelectEntry elements, whose marshaller is registered
        // above with only value and label.
        originMarshaller.addCollectionProperty("categoriesSelected");
        addMarshaller(originMarshaller);
        
	    //marshal a provider summary
        BeanMarshaller<ResourceSummary> summaryMarshaller = BeanMarshaller.createWithStub(ResourceSummary.class, ResourceSummaryStub.class);
        // ResourceSummary has no collection getters, so no collection property is added to its
        // marshaller.
        addMarshaller(summaryMarshaller);
    }
}
