/*
 * Implements TransManager as a remote client. Each method builds a named request with
 * createRequest, writes its arguments into the request body through the shared marshaller under
 * fixed keys, sends it, and reads the reply body back under a named key. Lookups call sendRequest
 * directly and return an unmarshalled object or collection, so whatever sendRequest throws reaches
 * their caller. Write operations go through sendMessage, which turns a reply fault, an "error"
 * body entry or a caught exception into a returned String. The marshaller starts as a
 * TransMarshaller and is read on every call, so replacing it affects all later requests.
 */
package com.taltalix.trans.client;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.trans.Application;
import com.taltalix.trans.LangAuth;
import com.taltalix.trans.MessageKey;
import com.taltalix.trans.TranLanguage;
import com.taltalix.trans.TransEntry;
import com.taltalix.trans.TransManager;
import com.taltalix.trans.Translator;
import com.taltalix.trans.message.TransMarshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClientTransManager extends ClientSupport implements TransManager 
{
    /**
     * Turns arguments into body entries and reply entries back into objects; every request method
     * uses it.
     */
    private Marshaller m_marshaller;
    
    /**
     * TransMarshaller registers bean marshallers for the trans types that the request methods send
     * and read.
     */
    public ClientTransManager() 
    {
        m_marshaller = new TransMarshaller();
    }

    /**
     * Takes effect for every later request, since no method caches the marshaller.
     */
    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    @Override
    public boolean isEnabled() 
    {
        return super.isEnabled();
    }
    
    @Override
    public List<TransEntry> getKeysAndMessages(String appCode,String langCode) 
    {
          // A null application or language code returns null rather than an empty list, and no
          // request is sent.
          if (appCode == null || langCode == null)
            return null;
          Message request = createRequest("getKeysAndMessages");
          MessageBody body = request.getBody();
          m_marshaller.marshal(body, "appCode", appCode);
          m_marshaller.marshal(body, "langCode", langCode);
          // Any exception from sendRequest propagates here, unlike the write operations that go
          // through sendMessage.
          MessageBody resBody = sendRequest(request).getBody();

          // The reply lists entries as jobs.0, jobs.1 and so on, with jobs.count giving their
          // number; a missing count defaults to 0 and yields an empty list.
          int count = resBody.getInt("jobs.count", 0);
          // The count presizes the list, so a negative count would make the ArrayList constructor
          // throw IllegalArgumentException.
          List<TransEntry> transEntryList = new ArrayList<TransEntry>(count);
          
          for (int i = 0; i < count; i++) 
          {
            TransEntry transEntry = m_marshaller.unmarshal(resBody, "jobs." + i, TransEntry.class);
            // Entries that come back null are dropped, so count 3 with a null at jobs.1 gives a
            // two-element list.
            if (transEntry != null)
              transEntryList.add(transEntry);
          }
          return transEntryList;
    }

    @Override
    public MessageKey getMessageKeyByCode(String code, int appId)
    {
      // Sends the code and the application id under the keys code and appid, then returns whatever
      // the reply holds under messagekey.
      Message request = createRequest("getMessageKeyByCode");
      MessageBody body = request.getBody();
      m_marshaller.marshal(body, "code", code);
      m_marshaller.marshal(body, "appid", appId);
      Message response = sendRequest(request);
      return m_marshaller.unmarshal(response.getBody(),"messagekey",MessageKey.class);
    }

    @Override
    public String saveMessageKey(MessageKey messageKey)
    {
      // A null key is reported as error text without contacting the service.
      if(messageKey==null)
        return "error"+" -- "+ "messageKey is null when inserting.";
      String error=null;
      Message request = createRequest("saveMessageKey");
      MessageBody body = request.getBody();
      // Marshalled as a MessageKey bean through the MessageKey marshaller that TransMarshaller
      // registers.
      m_marshaller.marshal(body, "messageKey", messageKey, MessageKey.class);
      // The result is sendMessage's String; failures during sending or reading the reply are
      // returned as text, not thrown.
      error=sendMessage(request);
      return error;
    }

    @Override
    public Application getApplicationByCode(String appCode)
    {
      // appCode is sent as given, with no null check, and the reply's application entry is
      // returned.
      Message request = createRequest("getApplicationByCode");
      MessageBody body = request.getBody();
      m_marshaller.marshal(body, "appCode", appCode);
      Message response = sendRequest(request);
      return m_marshaller.unmarshal(response.getBody(),"application",Application.class);
    }

    /**
     * Follows saveMessageKey: a null translator yields error text locally, and otherwise the
     * Translator bean is sent and sendMessage's result is returned.
     */
    public String insertTranslator(Translator transdao)
    {
      String error=null;
      if(transdao==null) 
      {
        error="error"+" -- "+ "translator is null when inserting.";
        return error;
      }
      Message request = createRequest("insertTranslator");
      MessageBody body = request.getBody();
      m_marshaller.marshal(body, "translator", transdao, Translator.class);
      error=sendMessage(request);
      return error;
    }

    public String deleteTranslator(int translatorId)
    {
      Message request = createRequest("deleteTranslator");
      MessageBody body = request.getBody();
      // The id is marshalled with an explicit int.class type, as in the other id-based calls.
      m_marshaller.marshal(body,"translatorId",translatorId,int.class);
      return sendMessage(request);
    }

    /**
     * Sends no arguments and reads the applications collection, the collection property that
     * TransMarshaller registers for Application.
     */
    public Collection<Application> loadAllApplications()
    {
      Message request = createRequest("loadAllApplications");
      Message response = sendRequest(request);
      return m_marshaller.unmarshalCollection(response.getBody(),"applications",Application.class);
    }

    /**
     * Reads the translators collection, which TransMarshaller registers as the Translator
     * collection property.
     */
    public Collection<Translator> loadAllTranslators()
    {
      Message request=createRequest("loadAllTranslators");
      Message response=sendRequest(request);
      return m_marshaller.unmarshalCollection(response.getBody(),"translators",Translator.class);
    }

    public Translator loadTranslatorByUsername(String usrname)
    {
      // The username is marshalled explicitly as a String, and a single translator is read back.
      Message request=createRequest("loadTranslatorByUsername");
      m_marshaller.marshal(request.getBody(),"username",usrname,String.class);
      Message response = sendRequest(request);
      return m_marshaller.unmarshal(response.getBody(),"translator",Translator.class);
    }

    public Translator loadTranslatorById(int translatorId)
    {
      Message request = createRequest("loadTranslatorById");
      m_marshaller.marshal(request.getBody(),"translatorId",translatorId,int.class);
      Message response = sendRequest(request);
      return m_marshaller.unmarshal(response.getBody(),"translator",Translator.class);
    }

    public Collection<TranLanguage> loadAllLanguages()
    {
      // Sends no arguments and reads the reply collection stored under the languages key.
      Message request=createRequest("loadAllLanguages");
      Message response=sendRequest(request);
      return m_marshaller.unmarshalCollection(response.getBody(),"languages",TranLanguage.class);
    }

    public Collection<TranLanguage> loadLanguagesByTranslatorId(int translatorId)
    {
      // The translator id is the only argument, and the languages come back under the same key
      // that loadAllLanguages reads.
      Message request=createRequest("loadLanguagesByTranslatorId");
      m_marshaller.marshal(request.getBody(),"translatorId",translatorId,int.class);
      Message response=sendRequest(request);
      return m_marshaller.unmarshalCollection(response.getBody(),"languages",TranLanguage.class);
    }

    public LangAuth loadLangAuth(int langId,int translatorId,int appId)
    {
      // The three ids together select the LangAuth; they are sent under langId, translatorId and
      // appId, and the reply's langAuth entry is returned.
      Message request=createRequest("loadLangAuth");
      m_marshaller.marshal(request.getBody(),"langId",langId,int.class);
      m_marshaller.marshal(request.getBody(),"translatorId",translatorId,int.class);
      m_marshaller.marshal(request.getBody(),"appId",appId,int.class);
      Message response=sendRequest(request);
      return m_marshaller.unmarshal(response.getBody(),"langAuth",LangAuth.class);
    }

    public String deleteLangAuth(int langId,int translatorId,int appId)
    {
      // Uses the same three-id body as loadLangAuth, but returns sendMessage's error text instead
      // of a bean.
      Message request=createRequest("deleteLangAuth");
      m_marshaller.marshal(request.getBody(),"langId",langId,int.class);
      m_marshaller.marshal(request.getBody(),"translatorId",translatorId,int.class);
      m_marshaller.marshal(request.getBody(),"appId",appId,int.class);
      return sendMessage(request);
    }

    public String changePassword(int translatorId,String password)
    {
      // The id and the new password are sent as given, and the outcome is sendMessage's error
      // text.
      Message request=createRequest("changePassword");
      m_marshaller.marshal(request.getBody(),"translatorId",translatorId,int.class);
      m_marshaller.marshal(request.getBody(),"password",password,String.class);
      return sendMessage(request);
    }

    public String updateLangAuth(int langId,int translatorId,int appId)
    {
      // Uses the same body as deleteLangAuth under a different request name.
      Message request=createRequest("updateLangAuth");
      m_marshaller.marshal(request.getBody(),"langId",langId,int.class);
      m_marshaller.marshal(request.getBody(),"translatorId",translatorId,int.class);
      m_marshaller.marshal(request.getBody(),"appId",appId,int.class);
      return sendMessage(request);
    }

    // Sends the request and returns the fault or "error" text of the reply, or null on success
    private String sendMessage(Message request)
    {
      String error=null;

      try 
      {
        Message response=sendRequest(request);
        // A fault takes precedence: its message is returned and the body's error entry is not
        // read.
        if(response.getFault()!=null) {
              error=response.getFault().getErrorMessage();
        } else
              error=m_marshaller.unmarshal(response.getBody(),"error",String.class);
      } 
      catch (Exception e) 
      {
            // Exceptions during sending or unmarshalling are returned as their message, or their
            // description when the message is null, rather than thrown.
            error=e.getMessage();
            // A NullPointerException with no message, for example, returns its toString, which
            // starts with the class name, so a caught failure is never reported as null.
            if(error==null)
              error=e.toString();
      } 
      return error;
    }

    /**
     * Overrides the ClientSupport hook so that this client is typed as ServiceType.TRANS.
     */
    @Override
    protected ServiceType getServiceType() 
    {
        return ServiceType.TRANS;
    }
  
}
