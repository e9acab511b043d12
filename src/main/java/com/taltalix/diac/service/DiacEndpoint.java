/*
 * Answers DIAC service messages. Each handler reads its arguments from the request body, calls the
 * persistent diac manager and writes any result into the response body through one shared
 * DiacMarshaller. categoriesForMapperNamed turns categories into DiacCategorySynonym objects
 * before marshalling them, while the other reads marshal DiacCategory objects or strings directly.
 * The delete and put handlers write nothing to the response.
 */
package com.taltalix.diac.service;

import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.dao.PersistentDiacManager;
import com.taltalix.diac.message.DiacCategorySynonym;
import com.taltalix.diac.message.DiacMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.util.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * The diacritic-mapping service: categories of diacritic mappings and the exceptions of general
 * rule 47, answered from the diac manager for ClientDiacManager.
 */
public class DiacEndpoint extends BaseMessageEndpoint {
    /**
     * The only source and store of diac data here, and the one object listServices reports.
     */
    private final PersistentDiacManager manager;
    private final DiacMarshaller marshaller = new DiacMarshaller();

    public DiacEndpoint(PersistentDiacManager manager) {
        super(ServiceType.DIAC);
        this.manager = manager;
    }

    /** Version 0.2: categories are asked for by the names of a mapper's categories. */
    @Override
    public int getMinorVersion() {
        return 2;
    }

    @Override
    public List<?> listServices() {
        // Reports the manager as the only service object of this endpoint.
        return Lists.newArrayList(new Object[] { manager });
    }

    public void categoriesForMapperNamed(MessageContext context) throws MessageException {
        MessageBody request = context.getRequest().getBody();
        List<DiacCategorySynonym> synonyms = new ArrayList<DiacCategorySynonym>();
        // The request's names collection is unmarshalled as strings and passed to the manager in
        // one call; each returned category then goes through toSynonym, so the response carries
        // synonyms rather than full categories.
        for (DiacCategory category : manager.categoriesForMapperNamed(
                 marshaller.unmarshalCollection(request, "names", String.class))) {
            synonyms.add(DiacCategorySynonym.toSynonym.apply(category));
        }
        marshaller.marshalCollection(context.getResponse().getBody(), "categories", synonyms,
                                     DiacCategorySynonym.class);
    }

    public void getAllStaffEnabledDiacCategories(MessageContext context) throws MessageException {
        marshaller.marshalCollection(context.getResponse().getBody(), "diacCategories",
                                     manager.getAllStaffEnabledDiacCategories(), DiacCategory.class);
    }

    public void getDiacCategoryById(MessageContext context) throws MessageException {
        // An unknown id answers no category.
        DiacCategory category = manager.getDiacCategoryById(context.getRequest().getBody().getInt("id", 0));
        // The id defaults to 0 when the request lacks it, and 0 is passed to the manager like any
        // other id.
        marshaller.marshal(context.getResponse().getBody(), "diacCategory", category, DiacCategory.class);
    }

    public void deleteGenRule47Exceptions(MessageContext context) {
        // Writes no reply data; the response body is left untouched.
        manager.deleteGenRule47Exceptions();
    }

    public void putGenRule47Exceptions(MessageContext context) throws MessageException {
        // The request's exceptions collection is read as strings and handed over whole; whether it
        // replaces or adds to the stored exceptions is up to the manager.
        manager.putGenRule47Exceptions(
            marshaller.unmarshalCollection(context.getRequest().getBody(), "exceptions", String.class));
    }

    public void getGenRule47Exceptions(MessageContext context) throws MessageException {
        // Copied into an ArrayList first, so whatever collection the manager returns is marshalled
        // as a list of strings.
        marshaller.marshalCollection(context.getResponse().getBody(), "exceptions",
                                     new ArrayList<String>(manager.getGenRule47Exceptions()), String.class);
    }
}
