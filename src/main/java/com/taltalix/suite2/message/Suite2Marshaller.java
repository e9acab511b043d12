/*
 * Builds a marshaller that knows the suite2 model types by registering one bean marshaller per
 * type on the DefaultMarshaller base. All registration happens in the constructor, so each new
 * instance is fully set up before use.
 */
package com.taltalix.suite2.message;

import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumValidator;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.BehaviorValue;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.MessageKey;
import com.taltalix.suite2.MessageValue;
import com.taltalix.suite2.SkinKey;
import com.taltalix.suite2.SkinValue;
import com.taltalix.suite2.Suite;
import com.taltalix.suite2.SuiteBehaviorView;
import com.taltalix.suite2.SuiteMessageView;
import com.taltalix.suite2.SuiteSkinView;

public class Suite2Marshaller extends DefaultMarshaller
{

	public Suite2Marshaller()
	{
		addMarshaller(BeanMarshaller.create(Suite.class));
		addMarshaller(BeanMarshaller.create(Category.class));
		addMarshaller(BeanMarshaller.create(BehaviorValue.class));
		// The validator is the only type whose marshaller is configured beyond
		// BeanMarshaller.create. It is kept in a local so that "values" can be declared as a
		// collection property before it is added.
		BeanMarshaller<BehaviorEnumValidator> validatorMarshaller =		 	
			BeanMarshaller.create(BehaviorEnumValidator.class);
		validatorMarshaller.addCollectionProperty("values");
		addMarshaller(validatorMarshaller);
		addMarshaller(BeanMarshaller.create(BehaviorEnum.class));
		addMarshaller(BeanMarshaller.create(BehaviorKey.class));
		addMarshaller(BeanMarshaller.create(MessageKey.class));
		addMarshaller(BeanMarshaller.create(MessageValue.class));
		addMarshaller(BeanMarshaller.create(SkinKey.class));
		addMarshaller(BeanMarshaller.create(SkinValue.class));
		// The three view interfaces are registered as well, so the beans built by the view queries
		// can be marshalled.
		addMarshaller(BeanMarshaller.create(SuiteBehaviorView.class));
		addMarshaller(BeanMarshaller.create(SuiteSkinView.class));
		addMarshaller(BeanMarshaller.create(SuiteMessageView.class));
	}

}
