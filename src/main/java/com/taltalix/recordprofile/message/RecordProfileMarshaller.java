/*
 * Builds the marshaller set that ClientRecordProfileManager uses by default: one DefaultMarshaller
 * with a marshaller registered for each bean that appears in record-profile requests and replies.
 * Beans whose properties hold collections name those properties with addCollectionProperty. Types
 * that sit inside other beans, such as Field and VarFieldData, still get their own registration.
 */
package com.taltalix.recordprofile.message;

import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.recordprofile.BibCitation;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.ProfileInfo;
import com.taltalix.recordprofile.VarFieldCitationResponse;
import com.taltalix.recordprofile.VarFieldDisplay;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

import java.util.Collections;

public class RecordProfileMarshaller extends DefaultMarshaller
  {
	public RecordProfileMarshaller()
	  {
		 BeanMarshaller ctrResponseMarshaller = BeanMarshaller.create(CitationResponse.class);
		 // Both response types hold their results in a property named entries, marked here as a
		 // collection.
		 ctrResponseMarshaller.addCollectionProperty("entries");
		 this.addMarshaller(ctrResponseMarshaller);

		 BeanMarshaller vCitRsponsemarshaller = BeanMarshaller.create(VarFieldCitationResponse.class);
		 vCitRsponsemarshaller.addCollectionProperty("entries");
		 this.addMarshaller(vCitRsponsemarshaller);

		 BeanMarshaller citMarshaller = BeanMarshaller.create(Citation.class);
		 citMarshaller.addCollectionProperty("fields");
		 citMarshaller.addCollectionProperty("groups");
		 this.addMarshaller(citMarshaller);

		 // RecordType needs its own marshaller because getProfileInfo marshals it directly into
		 // the request body.
		 this.addMarshaller(new EnumMarshaller<RecordType>(RecordType.class));

		 BeanMarshaller groupMarshaller = BeanMarshaller.create(CitationGroup.class);
		 groupMarshaller.addCollectionProperty("citations");
		 this.addMarshaller(groupMarshaller);

		 BeanMarshaller vfDisplayMarshaller = BeanMarshaller.create(VarFieldDisplay.class);
		 vfDisplayMarshaller.addCollectionProperty("fields");
		 this.addMarshaller(vfDisplayMarshaller);

		 // BibCitation is the only bean built with the four-argument create, passing two empty
		 // lists and a true flag; its fields and items are collection properties.
		 BeanMarshaller bibCitMarshaller = BeanMarshaller.create(BibCitation.class,
																				   Collections.EMPTY_LIST,
																				   Collections.EMPTY_LIST,
																				   true);
		 bibCitMarshaller.addCollectionProperty("fields");
		 bibCitMarshaller.addCollectionProperty("items");
		 this.addMarshaller(bibCitMarshaller);

		 RecordKeyMarshaller recKeyMarshaller = new RecordKeyMarshaller();
		 // The record key marshaller is switched to its new form before registration; each
		 // citation request writes its recordKeys collection as RecordKey values.
		 recKeyMarshaller.setNewForm(true);
		 this.addMarshaller(recKeyMarshaller);

		 // These three beans are registered with no collection properties.
		 this.addMarshaller(BeanMarshaller.create(Field.class));
		 this.addMarshaller(BeanMarshaller.create(VarFieldData.class));
		 this.addMarshaller(BeanMarshaller.create(ProfileInfo.class));
	  }
  }
