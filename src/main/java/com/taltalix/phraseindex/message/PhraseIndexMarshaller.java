/*
 * Builds the phrase index service's marshaller set, all inside the constructor, and hands each
 * piece to the inherited addMarshaller or addDefaultMarshaller. Most phrase index and series types
 * get a BeanMarshaller from BeanMarshaller.create. Record keys, record types and facet lookups use
 * marshallers from other packages. PhraseIndexAuthMode and PhraseIndexSort go through
 * EnumMarshaller keyed on their "code" property. Where a bean has a collection-valued property,
 * such as the List and Map properties of the series interfaces, that property is named with
 * addCollectionProperty before the marshaller is added. The class keeps no fields of its own;
 * everything it sets up is held by the base class.
 */
package com.taltalix.phraseindex.message;

import com.taltalix.facetlookup.message.FacetLookupMarshaller;
import com.taltalix.facetlookup.stub.FacetTypeStub;
import com.taltalix.phraseindex.DisplayablePhraseRule;
import com.taltalix.phraseindex.PhraseIndexAuthMode;
import com.taltalix.phraseindex.PhraseIndexBrowse;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.PhraseIndexGroup;
import com.taltalix.phraseindex.PhraseIndexSort;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.phraseindex.PhraseRule;
import com.taltalix.phraseindex.PhraseType;
import com.taltalix.phraseindex.PhraseVarFieldData;
import com.taltalix.phraseindex.SortedPhraseIndexEntry;
import com.taltalix.phraseindex.SortedPhraseIndexLimit;
import com.taltalix.phraseindex.SortedPhraseIndexResult;
import com.taltalix.phraseindex.SortedPhraseSearchParams;
import com.taltalix.phraseindex.series.Series;
import com.taltalix.phraseindex.series.SeriesBibRequestCriteria;
import com.taltalix.phraseindex.series.SeriesDisplay;
import com.taltalix.phraseindex.series.SeriesDisplayBib;
import com.taltalix.phraseindex.series.SeriesInitialRequestCriteria;
import com.taltalix.phraseindex.series.SeriesPageRequestCriteria;
import com.taltalix.phraseindex.series.SeriesResponse;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.message.LenientRecordTypeMarshaller;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

public class PhraseIndexMarshaller extends DefaultMarshaller {

	public PhraseIndexMarshaller() {
		super();

		// Chained form of the pattern used further down: create the bean marshaller, name its
		// collection property, then add it.
		addMarshaller(BeanMarshaller.create(PhraseIndexBrowse.class)
				.addCollectionProperty("groups"));

		addMarshaller(BeanMarshaller.create(PhraseIndexEntry.class));

		addMarshaller(BeanMarshaller.create(PhraseIndexGroup.class));

		addMarshaller(BeanMarshaller.create(PhraseVarFieldData.class));

		addMarshaller(new RecordKeyMarshaller(true));

		addMarshaller(BeanMarshaller.create(VarFieldData.class));

		addMarshaller(LenientRecordTypeMarshaller.INSTANCE);

		// The only entry added through addDefaultMarshaller rather than addMarshaller.
		addDefaultMarshaller(new FacetLookupMarshaller());
		
		addMarshaller(BeanMarshaller.create(PhraseType.class));
		
		addMarshaller(BeanMarshaller.create(PhraseRule.class));		
		
		addMarshaller(BeanMarshaller.create(DisplayablePhraseRule.class));
		
		addMarshaller(BeanMarshaller.create(PhraseLimit.class));
		
		// Held in a variable so that "limits" can be named as a collection property before the
		// marshaller is added.
		BeanMarshaller<SortedPhraseSearchParams> paramMarshaller =
				BeanMarshaller.create(SortedPhraseSearchParams.class);
		paramMarshaller.addCollectionProperty("limits");
		addMarshaller(paramMarshaller);

		addMarshaller(BeanMarshaller.create(SortedPhraseIndexEntry.class));
		
		addMarshaller(BeanMarshaller.create(SortedPhraseIndexLimit.class));
		
		// Reads and writes the same "code" value that PhraseIndexAuthModeMarshaller and
		// PhraseIndexSortMarshaller use, through the generic enum marshaller.
		addMarshaller(new EnumMarshaller<PhraseIndexAuthMode>(PhraseIndexAuthMode.class, "code"));
		
		addMarshaller(new EnumMarshaller<PhraseIndexSort>(PhraseIndexSort.class, "code"));

		addMarshaller(BeanMarshaller.create(SortedPhraseIndexResult.class));
		
		
		// series related marshaller
		addMarshaller(BeanMarshaller.create(SeriesBibRequestCriteria.class));
		BeanMarshaller<SeriesDisplayBib> seriesDisplayBibMarshaller =
				BeanMarshaller.create(SeriesDisplayBib.class);
		// mattypeDisplayMap is a Map<String, String> on SeriesDisplayBib, so a map-valued property
		// is flagged here too, not only lists.
		seriesDisplayBibMarshaller.addCollectionProperty("mattypeDisplayMap");
		addMarshaller(seriesDisplayBibMarshaller);
		addMarshaller(BeanMarshaller.create(Series.class));

		BeanMarshaller<SeriesInitialRequestCriteria> seriesInitialRequestCriteriaMarshaller =
				BeanMarshaller.create(SeriesInitialRequestCriteria.class);
		// preferredTitleMattypes is a List<String> on SeriesInitialRequestCriteria.
		seriesInitialRequestCriteriaMarshaller.addCollectionProperty("preferredTitleMattypes");
		addMarshaller(seriesInitialRequestCriteriaMarshaller);
		
		addMarshaller(BeanMarshaller.create(SeriesPageRequestCriteria.class));
		// Same property name as on the initial criteria, because both request types carry a
		// preferredTitleMattypes list.
		BeanMarshaller<SeriesPageRequestCriteria> seriesPageRequestCriteriaMarshaller =
				BeanMarshaller.create(SeriesPageRequestCriteria.class);
		seriesPageRequestCriteriaMarshaller.addCollectionProperty("preferredTitleMattypes");
		addMarshaller(seriesPageRequestCriteriaMarshaller);

		BeanMarshaller<SeriesResponse> seriesResponseMarshaller =
				BeanMarshaller.create(SeriesResponse.class);
		// seriesList holds Series elements, a type given its own bean marshaller above.
		seriesResponseMarshaller.addCollectionProperty("seriesList");
		addMarshaller(seriesResponseMarshaller);

		BeanMarshaller<SeriesDisplay> seriesDisplayMarshaller =
				BeanMarshaller.create(SeriesDisplay.class);
		// displayBibs holds SeriesDisplayBib elements, which also have a bean marshaller above
		// that names their mattypeDisplayMap.
		seriesDisplayMarshaller.addCollectionProperty("displayBibs");
		addMarshaller(seriesDisplayMarshaller);
		
		addMarshaller(BeanMarshaller.create(FacetTypeStub.class));
	}

}
