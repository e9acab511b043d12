/*
 * Builds the set of marshallers for the administrative application's message bodies by registering
 * one marshaller per transferable type with the inherited DefaultMarshaller, all inside the
 * constructor. Most interfaces are paired with a stub class through BeanMarshaller.createWithStub.
 * Each property that holds a collection is named with addCollectionProperty, and these names
 * follow the interfaces' getters, such as getCategoriesSelected on Origin. Filters come in several
 * classes and go to FilterMarshaller. Enums are marshalled by their code property.
 */
package com.taltalix.extlink.message;

import com.taltalix.extlink.Affiliation;
import com.taltalix.extlink.AlternateLang;
import com.taltalix.extlink.ApplicationType;
import com.taltalix.extlink.Category;
import com.taltalix.extlink.CategoryRule;
import com.taltalix.extlink.Coverage;
import com.taltalix.extlink.CoverageLoad;
import com.taltalix.extlink.DataTest;
import com.taltalix.extlink.DataTestType;
import com.taltalix.extlink.ErmResourceId;
import com.taltalix.extlink.ExternalLookup;
import com.taltalix.extlink.FieldSelector;
import com.taltalix.extlink.FieldSelectorDefinition;
import com.taltalix.extlink.MatchTokenUserField;
import com.taltalix.extlink.Origin;
import com.taltalix.extlink.Placement;
import com.taltalix.extlink.PlacementLink;
import com.taltalix.extlink.ReferenceDatabase;
import com.taltalix.extlink.Resource;
import com.taltalix.extlink.ResourceSummary;
import com.taltalix.extlink.SelectEntry;
import com.taltalix.extlink.Statistic;
import com.taltalix.extlink.stub.AlternateLangStub;
import com.taltalix.extlink.stub.CategoryRuleStub;
import com.taltalix.extlink.stub.CategoryStub;
import com.taltalix.extlink.stub.DataTestStub;
import com.taltalix.extlink.stub.ErmResourceIdStub;
import com.taltalix.extlink.stub.ExternalLookupStub;
import com.taltalix.extlink.stub.FieldSelectorDefinitionStub;
import com.taltalix.extlink.stub.FieldSelectorStub;
import com.taltalix.extlink.stub.MatchTokenUserFieldStub;
import com.taltalix.extlink.stub.OriginStub;
import com.taltalix.extlink.stub.PlacementLinkStub;
import com.taltalix.extlink.stub.PlacementStub;
import com.taltalix.extlink.stub.ReferenceDatabaseStub;
import com.taltalix.extlink.stub.ResourceStub;
import com.taltalix.extlink.stub.ResourceSummaryStub;
import com.taltalix.extlink.stub.StatisticStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

/**
 * Marshals interfaces used in the administrative application.
 */
public class ExtlinkMarshaller extends DefaultMarshaller {

    /**
     * The constructor does all the registration, so every marshaller is in place once it returns.
     */
    public ExtlinkMarshaller() {
        // The SelectEntry registration that follows lists only the value and label properties, so
        // the selected flag is not among them. Origin's categoriesSelected collection holds
        // SelectEntry elements.
        super();

        //marshal select entries
        addMarshaller(BeanMarshaller.create(SelectEntry.class, "value", "label"));

        //marshal a category
        BeanMarshaller<Category> categoryMarshaller = BeanMarshaller.createWithStub(Category.class, CategoryStub.class);
        // Category lists originsSelected and alternateLangs as collections. FiltersMarshaller
        // registers its own Category marshaller that lists only originsSelected.
        categoryMarshaller.addCollectionProperty("originsSelected");
        categoryMarshaller.addCollectionProperty("alternateLangs");
        addMarshaller(categoryMarshaller);
        
        // marshal an origin
        BeanMarshaller<Origin> originMarshaller = BeanMarshaller.createWithStub(Origin.class, OriginStub.class);
        originMarshaller.addCollectionProperty("categoriesSelected");
        addMarshaller(originMarshaller);

        //marshal a provider summary
        BeanMarshaller<ResourceSummary> summaryMarshaller = BeanMarshaller.createWithStub(ResourceSummary.class, ResourceSummaryStub.class);
        addMarshaller(summaryMarshaller);

        //marshal a resource
        BeanMarshaller<Resource> resourceMarshaller = BeanMarshaller.createWithStub(Resource.class, ResourceStub.class);

        // These five names match the Collection getters on Resource: three lists of data test ids,
        // the filter ids and the alternate languages.
        resourceMarshaller.addCollectionProperty("bibDataTests");
        resourceMarshaller.addCollectionProperty("resservDataTests");
        resourceMarshaller.addCollectionProperty("coverArtDataTests");
        resourceMarshaller.addCollectionProperty("filters");
        resourceMarshaller.addCollectionProperty("alternateLangs");
        addMarshaller(resourceMarshaller);

        //marshal a placement
        BeanMarshaller<Placement> pMarshaller = BeanMarshaller.createWithStub(Placement.class, PlacementStub.class);
        // placementLinks holds PlacementLink elements, and their type is registered just below.
        pMarshaller.addCollectionProperty("placementLinks");
        addMarshaller(pMarshaller);

        //marshal a placement link
        BeanMarshaller<PlacementLink> plMarshaller = BeanMarshaller.createWithStub(PlacementLink.class, PlacementLinkStub.class);
        addMarshaller(plMarshaller);

        //marshal the definition of a field selector
        BeanMarshaller<FieldSelectorDefinition> fieldSelectorDefinitionMarshaller = BeanMarshaller.createWithStub(FieldSelectorDefinition.class, FieldSelectorDefinitionStub.class);
        addMarshaller(fieldSelectorDefinitionMarshaller);

        //marshal a field selector
        BeanMarshaller<FieldSelector> fieldSelectorMarshaller = BeanMarshaller.createWithStub(FieldSelector.class, FieldSelectorStub.class);
        // A field selector carries a collection of definitions, and the definition type has its
        // own marshaller registered just above.
        fieldSelectorMarshaller.addCollectionProperty("definitions");
        addMarshaller(fieldSelectorMarshaller);

        //marshal a data test
        BeanMarshaller<DataTest> dataTestMarshaller = BeanMarshaller.createWithStub(DataTest.class, DataTestStub.class);
        // fieldSelectorsSelected is the data test's collection property. The DataTestType enum
        // registered next is marshalled by its code.
        dataTestMarshaller.addCollectionProperty("fieldSelectorsSelected");
        addMarshaller(dataTestMarshaller);

        //marshal data test types
        addMarshaller(new EnumMarshaller<DataTestType>(DataTestType.class, "code"));

        //marshal an external lookup
        BeanMarshaller<ExternalLookup> lookupMarshaller = BeanMarshaller.createWithStub(ExternalLookup.class, ExternalLookupStub.class);
        addMarshaller(lookupMarshaller);

        //marshal a category rule
        BeanMarshaller<CategoryRule> ruleMarshaller = BeanMarshaller.createWithStub(CategoryRule.class, CategoryRuleStub.class);
        ruleMarshaller.addCollectionProperty("catExcludedIds");
        ruleMarshaller.addCollectionProperty("catExistedIds");
        addMarshaller(ruleMarshaller);

        //marshal interfaces which may contain one of several filter classes
        addMarshaller(new FilterMarshaller());
        // marshal the ERM Resource ID
        addMarshaller(BeanMarshaller.createWithStub(ErmResourceId.class, ErmResourceIdStub.class));

        // Just above, filters are handed to FilterMarshaller, which picks the concrete filter
        // interface from a filtertype entry. Statistic, MatchTokenUserField and ReferenceDatabase
        // are registered with their stubs and no collection properties.
        addMarshaller(BeanMarshaller.createWithStub(Statistic.class, StatisticStub.class));

        addMarshaller(BeanMarshaller.createWithStub(MatchTokenUserField.class, MatchTokenUserFieldStub.class));

        addMarshaller(BeanMarshaller.createWithStub(ReferenceDatabase.class, ReferenceDatabaseStub.class));

        // marshal an alternate language
        addMarshaller(BeanMarshaller.createWithStub(AlternateLang.class, AlternateLangStub.class));

        // enum for application types
        addMarshaller(new EnumMarshaller<ApplicationType>(ApplicationType.class, "code"));
        
        // marshal an affiliation
        addMarshaller(BeanMarshaller.create(Affiliation.class));
        
        // marshal a coverage
        addMarshaller(BeanMarshaller.create(Coverage.class));

        // Affiliation, Coverage and CoverageLoad are registered with BeanMarshaller.create and no
        // stub class, the same way SelectEntry is.
        addMarshaller(BeanMarshaller.create(CoverageLoad.class));
    }

}
