/*
 * Supplies record type info whose display strings are translated lazily through the context's
 * StringsResource. createInfo copies a RecordType's tag, standard flag and raw display texts into
 * a mutable InfoImpl.
 */
package com.taltalix.resources.shared;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.resources.AbstractRecordTypeResource;
import com.taltalix.resources.StringsResource;

class SharedRecordTypeResource extends AbstractRecordTypeResource{

	private StringsResource stringsResource;

	SharedRecordTypeResource(ApplicationContext context){
		super(context);
		// Fetched once here and shared by every InfoImpl this resource creates.
		stringsResource = context.getResourceLookup().getStringsResource();
	}

	protected AbstractRecordTypeResource.MutableInfo createInfo(RecordType rectype){
		return new InfoImpl(rectype);
	}

	private class InfoImpl implements AbstractRecordTypeResource.MutableInfo{
		char tag;
		boolean standard;
		private String rawDisplay;
		private String display;
		private String rawTitleDisplay;
		private String titleDisplay;

		private InfoImpl(RecordType rectype){
			this.tag = rectype.getTag();
			this.standard = rectype.isStandard();
			this.rawDisplay = rectype.getRawDisplay();
			this.rawTitleDisplay = rectype.getRawTitleDisplay();
		}

		public char getTag(){ return tag; }

		public void setTag(char value){ tag = value; }

		public boolean isStandard(){ return standard; }

		public void setStandard(boolean value){ standard = value; }

		public String getRawDisplay(){ return rawDisplay; }

		public void setRawDisplay(String value){ rawDisplay = value; }

		public String getDisplay(){
			// Translated on the first call and kept, so a later setRawDisplay does not change what
			// this returns; getTitleDisplay behaves the same way.
			if(display == null){
				display = stringsResource.translate(getRawDisplay());
			}
			return display;
		}

		public String getRawTitleDisplay(){ return rawTitleDisplay; }

		public void setRawTitleDisplay(String value){ rawTitleDisplay = value; }

		public String getTitleDisplay(){
			if(titleDisplay == null){
				titleDisplay = stringsResource.translate(getRawTitleDisplay());
			}
			return titleDisplay;
		}
	}
}
