/*
 * Extends the default marshaller with scope types. ScopeMenu is mapped as a bean through
 * ScopeMenuStub over the listed properties, and record keys go through a RecordKeyMarshaller
 * switched to its new form.
 */
package com.taltalix.scope.message;

import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.scope.ScopeMenuStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class ScopeMarshaller extends DefaultMarshaller {

	public ScopeMarshaller() {
		this.addMarshaller(BeanMarshaller.createWithStub(
			ScopeMenu.class,
			ScopeMenuStub.class,
			"locationGroupPortNumber",
			"publicScope",
			"bitmask",
			"code",
			"publicOrder",
			"lineNumber",
			"menuLines",
			"displayNames"));
		RecordKeyMarshaller recordKeyMarshaller = new RecordKeyMarshaller();
		recordKeyMarshaller.setNewForm(true);
		this.addMarshaller(recordKeyMarshaller);
	}

}
