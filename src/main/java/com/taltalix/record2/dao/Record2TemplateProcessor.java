/*
 * Adjusts Hibernate mapping templates before use. Only the FieldGroupImpl template is changed: it
 * gets batch-size 100 and lazy false when running Inn-Reach dfilesync, and batch-size 1 and lazy
 * true otherwise. Every other template is returned unchanged.
 */
package com.taltalix.record2.dao;

import com.taltalix.dataservice.beans.MappingTemplates;
import com.taltalix.record2.SystemFlavor;

import org.springframework.core.io.Resource;

class Record2TemplateProcessor extends MappingTemplates.TemplateProcessorBase implements MappingTemplates.TemplateProcessor {

	@Override
    public String process(Resource template, String content) {
		if (isTemplateFor(template, FieldGroupImpl.class)) {
		    // Inn-Reach dfilesync loads field groups eagerly in larger batches
		    if (SystemFlavor.isInnReach() && runningDfilesync()) {
		        return replace(content, "batch-size", "100", "lazy", "false");
            }
			return replace(content, "batch-size", "1", "lazy", "true");
		}
		return content;
	}

	/**
	 * Reads the flag from the shared ApplicationInfoImpl instance, so the result depends on how
	 * that instance was set up at startup.
	 */
	private boolean runningDfilesync() {
	    ApplicationInfoImpl appInfo = ApplicationInfoImpl.getInstance();
        return appInfo.isDfilesync();
    }

}
