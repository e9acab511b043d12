/*
 * Configures a DefaultMarshaller for the trans interfaces. The constructor registers one
 * BeanMarshaller per type, each paired with a stub class through createWithStub. Application,
 * Translator and TranLanguage also get collection properties, which are the names
 * ClientTransManager can pass to unmarshalCollection.
 */
package com.taltalix.trans.message;

import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.trans.Application;
import com.taltalix.trans.LangAuth;
import com.taltalix.trans.MessageKey;
import com.taltalix.trans.TranLanguage;
import com.taltalix.trans.TransEntry;
import com.taltalix.trans.Translator;
import com.taltalix.trans.stub.ApplicationStub;
import com.taltalix.trans.stub.LangAuthStub;
import com.taltalix.trans.stub.MessageKeyStub;
import com.taltalix.trans.stub.TranLanguageStub;
import com.taltalix.trans.stub.TranslatorStub;

public class TransMarshaller extends DefaultMarshaller 
{
	/**
	 * TransEntry is paired with itself instead of a stub and is given appCode and langCode as
	 * extra arguments to createWithStub, unlike every other type here.
	 */
	public TransMarshaller() 
        {
		 //Entry
        	 addMarshaller(BeanMarshaller.createWithStub(TransEntry.class, TransEntry.class, 
                        "appCode","langCode"));

          // Application
          BeanMarshaller marshaller=BeanMarshaller.createWithStub(Application.class, ApplicationStub.class);
          // applications is the key that loadAllApplications reads with unmarshalCollection.
          marshaller.addCollectionProperty("applications");
          addMarshaller(marshaller);

          //MessageKey
          marshaller=BeanMarshaller.createWithStub(MessageKey.class, MessageKeyStub.class);
          // MessageKey and LangAuth get no collection property, since the client only reads them
          // one at a time.
          addMarshaller(marshaller);

          //Translator
          marshaller=BeanMarshaller.createWithStub(Translator.class, TranslatorStub.class);
          // translators matches the key that loadAllTranslators reads.
          marshaller.addCollectionProperty("translators");
          addMarshaller(marshaller);

          //TranLanguage
          marshaller=BeanMarshaller.createWithStub(TranLanguage.class, TranLanguageStub.class);
          marshaller.addCollectionProperty("tranLanguages");
          addMarshaller(marshaller);

          //LangAuth
          marshaller=BeanMarshaller.createWithStub(LangAuth.class, LangAuthStub.class);
          // The marshaller variable is reused, so each addMarshaller call must come before the
          // next reassignment or that type is never registered.
          addMarshaller(marshaller);
	}
}
