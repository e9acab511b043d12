/*
 * Builds the marshaller set for collection agency messages. It registers bean marshallers for the
 * criteria, patron, exclusion and returned-billed-item types, and the custom status and record-key
 * marshallers. Any type carried inside these messages needs a marshaller registered here. The
 * criteria and patron beans also name which of their properties are collections, and the element
 * types of those collections are registered as separate beans in the same constructor.
 */
package com.taltalix.collectionagency.message;

import com.taltalix.collectionagency.ColagencyCriteria;
import com.taltalix.collectionagency.ColagencyCriteriaHomeLibrary;
import com.taltalix.collectionagency.ColagencyCriteriaPtype;
import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.collectionagency.ColagencyPatronField;
import com.taltalix.collectionagency.PatronsToExclude;
import com.taltalix.collectionagency.ReturnedBilledItem;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SystemFlavor;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class CollectionAgencyMarshaller extends DefaultMarshaller {
	public CollectionAgencyMarshaller() {
		BeanMarshaller<ColagencyCriteria> bean;
				
		bean = BeanMarshaller.create(ColagencyCriteria.class);
		// The strings name the bean properties behind getPtypes and getHomeLibrary, so renaming
		// those getters requires changing these strings too. Their elements use the two criteria
		// element marshallers registered just below.
		bean.addCollectionProperty("ptypes");
		bean.addCollectionProperty("homeLibrary");
        addMarshaller(bean);
        addMarshaller(BeanMarshaller.create(ColagencyCriteriaPtype.class));
        addMarshaller(BeanMarshaller.create(ColagencyCriteriaHomeLibrary.class));
        
        BeanMarshaller<ColagencyPatron> patronBean = BeanMarshaller.create(ColagencyPatron.class);
        // fines holds plain strings, while reportFields holds ColagencyPatronField values, whose
        // marshaller is registered a few lines down.
        patronBean.addCollectionProperty("fines");
        patronBean.addCollectionProperty("reportFields");
        addMarshaller(patronBean);
        addMarshaller(BeanMarshaller.create(RecordType.class));
        addMarshaller(BeanMarshaller.create(SystemFlavor.class));
        addMarshaller(BeanMarshaller.create(ColagencyPatronField.class));
        addMarshaller(BeanMarshaller.create(PatronsToExclude.class));
        addMarshaller(BeanMarshaller.create(ReturnedBilledItem.class));
        
        // Status travels as its code string through the custom marshaller rather than as a bean.
        addMarshaller(new ColagencyStatusMarshaller());
        addMarshaller(new RecordKeyMarshaller(true));
	}
}
