/*
 * Turns each Suite2Manager call into a request message to the SUITE2 service and, for queries,
 * reads the reply back. Each method asks createRequest for a request named after the operation and
 * fills its body with plain string and boolean fields, or with key objects encoded by the
 * marshaller. It then sends the request with sendRequest and, where a value is returned, decodes a
 * field of the reply body, usually "result". The marshaller field is the state this class adds,
 * and setMarshaller replaces it for every later call. Several write methods trim incoming codes or
 * values with trimCheck before they are sent, and getMessageSuiteMap checks the service version
 * before sending anything.
 */
package com.taltalix.suite2.client;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.VersionedClientSupport;
import com.taltalix.suite2.BehaviorEnumValidator;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.MessageKey;
import com.taltalix.suite2.MessageValue;
import com.taltalix.suite2.SkinKey;
import com.taltalix.suite2.Suite;
import com.taltalix.suite2.Suite2Manager;
import com.taltalix.suite2.SuiteBehaviorView;
import com.taltalix.suite2.SuiteMessageView;
import com.taltalix.suite2.SuiteSkinView;
import com.taltalix.suite2.message.Suite2Marshaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side implementation of {@link Suite2Manager}
 */
public class ClientSuite2Manager extends VersionedClientSupport implements Suite2Manager
{
	
  /**
   * Starts as a Suite2Marshaller. It encodes every key object sent and decodes every collection,
   * map or object read back, so replacing it changes the wire format of all those calls.
   */
  private Marshaller m_marshaller = new Suite2Marshaller();

 
  /**
   * Replaces the marshaller for all later calls. There is no null check, so after passing null any
   * method that marshals or unmarshals throws NullPointerException.
   */
  public void setMarshaller(Marshaller marshaller)
  {
    m_marshaller = marshaller;
  }

  /**
   * Adds no behaviour of its own and returns the base class answer unchanged.
   */
  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public void saveSuiteForApp(String appCode, String suiteCode, String suiteDesc, String copyFromSuiteCode) {
    // The request is created before the code is trimmed, but nothing is written to the body until
    // after trimming, so the trimmed code is what is sent. For example, " GOLD " goes out as
    // "GOLD", and a null code stays null.
    Message request = createRequest("saveSuiteForApp");
    
    //---DESC:Remove white space for suiteCode---
    suiteCode = trimCheck(suiteCode);
    //---END---
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("suiteDesc", suiteDesc);
    request.getBody().setString("copyFromSuiteCode", copyFromSuiteCode);
    // The reply is not read, so the caller gets nothing back from the service for this call.
    sendRequest(request);
  }
  
  @Override
  public void deleteSuiteForApp(String appCode, String suiteCode) {
    // Unlike save and rename, both codes are sent exactly as given, with no trimming.
    Message request = createRequest("deleteSuiteForApp");
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    sendRequest(request);
  }

  @Override
  public void renameSuiteForApp(String appCode, String suiteCode, String newSuiteCode, String newSuiteDesc) {
    // Only the new suite code is trimmed. The existing suiteCode is sent untouched, and so is the
    // new description.
    Message request = createRequest("renameSuiteForApp");
    
    //---DESC:Remove white space for newSuiteCode---
    newSuiteCode = trimCheck(newSuiteCode);
    //---END---
    
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("newSuiteCode", newSuiteCode);
    request.getBody().setString("newSuiteDesc", newSuiteDesc);
    sendRequest(request);
  }
  
  /**
   * Names the source suite whose values are copied into the target suite; all three codes are sent
   * untrimmed.
   */
  @Override
  public void replaceSuiteValuesForApp(String appCode,String suiteCode,String copyFromSuiteCode) {
    Message request = createRequest("replaceSuiteValuesForApp");
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("copyFromSuiteCode", copyFromSuiteCode);
    sendRequest(request);
  }
  
  /**
   * This method and the message and skin variants below send the same four fields and differ only
   * in the operation name, so the category code picks which set of values is replaced.
   */
  @Override
  public void replaceSuiteBehaviorValuesForApp(String appCode, String suiteCode, String catCode, String copyFromSuiteCode) {
    Message request = createRequest("replaceSuiteBehaviorValuesForApp");
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("catCode", catCode);
    request.getBody().setString("copyFromSuiteCode", copyFromSuiteCode);
    sendRequest(request);
  }
  
  @Override
  public void replaceSuiteMessageValuesForApp(String appCode, String suiteCode, String catCode, String copyFromSuiteCode) {
    Message request = createRequest("replaceSuiteMessageValuesForApp");
    
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("catCode", catCode);
    request.getBody().setString("copyFromSuiteCode", copyFromSuiteCode);
    
    sendRequest(request);
  }
  
  @Override
  public void replaceSuiteSkinValuesForApp(String appCode, String suiteCode, String catCode, String copyFromSuiteCode) {
    Message request = createRequest("replaceSuiteSkinValuesForApp");
    
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("catCode", catCode);
    request.getBody().setString("copyFromSuiteCode", copyFromSuiteCode);
    
    sendRequest(request);
  }
  
  /**
   * The boolean travels as a typed field, not as text; the suites come back in the reply field
   * "result".
   */
  @Override
  public Collection<? extends Suite> getSuites(String appCode,String suiteCode,boolean incSystemDefault) {
	  Message request = createRequest("getSuites");
      request.getBody().setString("appCode", appCode);
      request.getBody().setString("suiteCode", suiteCode);
      request.getBody().setBoolean("incSystemDefault", incSystemDefault);
      Message response = sendRequest(request);
      // The collection built by the marshaller is returned as-is, with no copy.
      Collection<? extends Suite> result = m_marshaller.unmarshalCollection(response.getBody(), "result", Suite.class);
      return result;
  }
  
  @Override
  public Collection<? extends Category> getCategories(String appCode, boolean isSuiteSpecific) {
    // The app code and the suite-specific flag are the only filters sent; the reply is decoded as
    // Category objects.
    Message request = createRequest("getCategories");
    request.getBody().setString("appCode", appCode);
    request.getBody().setBoolean("isSuiteSpecific", isSuiteSpecific);
    Message response = sendRequest(request);
    Collection<? extends Category> result = m_marshaller.unmarshalCollection(response.getBody(), "result", Category.class);
    return result;
  }
  
  @Override
  public Category getCategory(String catCode) {
    Message request = createRequest("getCategory");
    request.getBody().setString("catCode", catCode);
    Message response = sendRequest(request);
    // Decodes a single Category rather than a collection from the same "result" field.
    Category result = m_marshaller.unmarshal(response.getBody(), "result", Category.class);
    return result;
  }
  
  @Override
  public String getBehaviorString(BehaviorKey key, String suiteCode) {
    Message request = createRequest("getBehaviorString");
    // The key object is encoded by the marshaller under the field "key", while the suite code goes
    // in as plain text.
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    Message response = sendRequest(request);
    // null is passed as the fallback, so a reply without a "result" string yields null.
    return response.getBody().getString("result", null);
  }
  
  @Override
  public List<String> getBehaviorStrings(List<BehaviorKey> keys, List<String> suiteCodes) {
	  // This is the batch form of getBehaviorString. The keys and suite codes are sent as two
	  // separate list fields in a single round trip.
	  Message request = createRequest("getBehaviorStrings");
	  MessageBody body = request.getBody();
	  m_marshaller.marshalCollection(body, "keys", keys, BehaviorKey.class);
	  body.setStrings("suiteCodes", suiteCodes);
	  Message response = sendRequest(request);
	  MessageBody resp = response.getBody();
	  Collection<String> result =  m_marshaller.unmarshalCollection(resp, "result", String.class);
	  // A List from the marshaller is returned through an unchecked cast. Any other collection is
	  // copied into a new ArrayList in its own iteration order, so a set of three strings becomes
	  // a three-element list.
	  return result instanceof List ? (List)result : new ArrayList<String>(result);
  }
  
  @Override
  public void setBehaviorString(BehaviorKey key, String suiteCode, String value) {
    Message request = createRequest("setBehaviorString");
    
    //remove whitespaces of behavior value
    value = trimCheck(value);
    
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("value", value);
    sendRequest(request);
  }

  @Override
  public void setBehaviorStringForDsconfig(String suiteCode, String appCode, String key, String value) {
    // Here the behaviour key is sent as a plain string field named "key" instead of a marshalled
    // BehaviorKey, next to an explicit app code.
    Message request = createRequest("setBehaviorStringForDsconfig");
    
    //remove whitespaces of behavior value
    value = trimCheck(value);
    
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("key", key);
    request.getBody().setString("value", value);
    sendRequest(request);
  }
  
  @Override
  public void deleteBehaviorStringForDsconfig(String suiteCode, String appCode, String key, String value) {
    // The value is sent with the delete request but is not trimmed, unlike the matching set call.
    Message request = createRequest("deleteBehaviorStringForDsconfig");
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("key", key);
    request.getBody().setString("value", value);
    sendRequest(request);
  }
  
  @Override
  public List<String> getBehaviorList(BehaviorKey key, String suiteCode) {
    Message request = createRequest("getBehaviorList");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    Message response = sendRequest(request);
    Collection<String> result = m_marshaller.unmarshalCollection(response.getBody(), "result", String.class);
    // The decoded collection is always copied into a new ArrayList, even when it is already a
    // list.
    return new ArrayList<String>(result);
  }
  
  @Override
  public Map<String,String> getBehaviorMap(BehaviorKey key, String suiteCode) {
    Message request = createRequest("getBehaviorMap");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    Message response = sendRequest(request);
    // The map values are decoded as String, and the map is returned without copying.
    Map<String,String> result = m_marshaller.unmarshalMap(response.getBody(), "result", String.class);

    return result;
  }
  
  @Override
  public BehaviorEnumValidator getBehaviorEnumValidator(BehaviorKey key) {
    Message request = createRequest("getBehaviorEnumValidator");
    m_marshaller.marshal(request.getBody(), "key", key);
    Message response = sendRequest(request);
    // Decodes the validator object for the key; no suite code is involved.
    BehaviorEnumValidator result = m_marshaller.unmarshal(response.getBody(), "result", BehaviorEnumValidator.class);
    return result;
  }
  
  @Override
  public Collection<? extends BehaviorKey> getBehaviorKeysForApp(String appCode) {
    // Delegates with null category and key codes and isSuiteSpecific set to true, so both null
    // strings are still written into the request body.
    return getBehaviorKeys(appCode, null, null, true);
  }
  
  @Override
  public Collection<? extends BehaviorKey> getBehaviorKeys(String appCode, String catCode, String keyCode, boolean isSuiteSpecific) {
    Message request = createRequest("getBehaviorKeys");
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("catCode", catCode);
    request.getBody().setString("keyCode", keyCode);
    // These are the same four filter fields that getMessageKeys and getSkinKeys send.
    request.getBody().setBoolean("isSuiteSpecific", isSuiteSpecific);
    Message response = sendRequest(request);
    Collection<? extends BehaviorKey> result = 
      m_marshaller.unmarshalCollection(response.getBody(), "result", BehaviorKey.class);
    return result;
  }
  
  @Override
  public String getMessage(MessageKey key, String suiteCode, String langCode) {
    Message request = createRequest("getMessage");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("langCode", langCode);
    Message response = sendRequest(request);
    // As with behaviours, a reply without a "result" string gives null.
    return response.getBody().getString("result", null);
  }
  
  @Override
  public Collection<? extends MessageValue> getMessages(String appCode, String suiteCode, String catCode,
      String langCode) {
    Message request = createRequest("getMessages");
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("catCode", catCode);
    request.getBody().setString("langCode", langCode);
    Message response = sendRequest(request);
    // Each entry is decoded as a MessageValue from the "result" field.
    Collection<? extends MessageValue> result = 
      m_marshaller.unmarshalCollection(response.getBody(), "result", MessageValue.class);
    return result;	  
  }

  @Override
  public Collection<? extends MessageValue> getMessagesByKeyWord(String appCode,
      String suiteCode, String langCode, String keyword) {
    // The keyword is sent verbatim and untrimmed, next to the app, suite and language codes.
    Message request = createRequest("getMessagesByKeyWord");
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("langCode", langCode);
    request.getBody().setString("keyword", keyword);
    Message response = sendRequest(request);
    Collection<? extends MessageValue> result = 
      m_marshaller.unmarshalCollection(response.getBody(), "result", MessageValue.class);
      
    return result;
  }
  
  @Override
  public Map<String, String> getMessageLangMap(MessageKey key, String suiteCode) {
    Message request = createRequest("getMessageLangMap");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);

    Message response = sendRequest(request);
    // The decoded map is returned directly.
    return m_marshaller.unmarshalMap(response.getBody(), "result", String.class);
  }

  @Override
  public Map<String, String> getMessageSuiteMap(MessageKey key, String langCode) {
    // This empty map is what the caller receives whenever the version check below fails.
    Map<String,String> result = new HashMap<String,String>();
    // When versionAtLeast(0, 1) is false, no request is sent and an empty HashMap comes back. A
    // caller cannot tell that case apart from a reply with no entries.
    if (versionAtLeast(0, 1)) {
      Message request = createRequest("getMessageSuiteMap");
      m_marshaller.marshal(request.getBody(), "key", key);
      request.getBody().setString("langCode", langCode);
  
      Message response = sendRequest(request);
      // Replaces the empty map with whatever the marshaller decodes from "result".
      result = m_marshaller.unmarshalMap(response.getBody(), "result", String.class);
    }
    return result;
  }
  
  @Override
  public Map<String, String> getMessageDefaultsMap(String appCode) {
    Message request = createRequest("getMessageDefaultsMap");
    request.getBody().setString("appCode", appCode);

    Message response = sendRequest(request);
    // Only the app code is sent.
    return m_marshaller.unmarshalMap(response.getBody(), "result", String.class);
  }
  
  @Override
  public void setMessage(MessageKey key, String suiteCode, String langCode, String value) {
    Message request = createRequest("setMessage");
    
    // The message text is trimmed before sending; for example, "  Hello world " becomes "Hello
    // world", and null stays null.
    value = trimCheck(value);
    
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("langCode", langCode);
    request.getBody().setString("value", value);
    sendRequest(request);
  }
  
  @Override
  public void setMessageForDsconfig(String suiteCode, String appCode, String langCode, String key, String value) {
    Message request = createRequest("setMessageForDsconfig");
    
    // As with the other Dsconfig writes, the key is sent as plain text and only the value is
    // trimmed.
    value = trimCheck(value);
    
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("langCode", langCode);
    request.getBody().setString("key", key);
    request.getBody().setString("value", value);
    sendRequest(request);
  }
  
  @Override
  public void deleteMessageForDsconfig(String suiteCode, String appCode, String langCode, String key, String value) {
    // The value is sent with the delete but is not trimmed.
    Message request = createRequest("deleteMessageForDsconfig");
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("langCode", langCode);
    request.getBody().setString("key", key);
    request.getBody().setString("value", value);
    sendRequest(request);
  }
  
  @Override
  public void deleteMessage(MessageKey key, String suiteCode, String langCode) {
    // Identifies the message to remove by its key, suite and language; the reply is not read.
    Message request = createRequest("deleteMessage");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("langCode", langCode);
    sendRequest(request);
  }

  @Override
  public Collection<? extends MessageKey> getMessageKeys(String appCode, String catCode, String keyCode,
      boolean isSuiteSpecific) {
    // The reply entries are decoded as MessageKey objects.
    Message request = createRequest("getMessageKeys");
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("catCode", catCode);
    request.getBody().setString("keyCode", keyCode);
    request.getBody().setBoolean("isSuiteSpecific", isSuiteSpecific);
    Message response = sendRequest(request);
    Collection<? extends MessageKey> result = 
      m_marshaller.unmarshalCollection(response.getBody(), "result", MessageKey.class);
    return result;
  }

  @Override
  public String getSkinValue(SkinKey key, String suiteCode) {
	  // Always asks for the language code "eng", so the skin value returned is the one stored
	  // under that language.
	  return getSkinLangValue(key, suiteCode, "eng");// defaults to English
  }
    
  @Override
  public String getSkinLangValue(SkinKey key, String suiteCode, String langCode) {
    // A reply without a "result" string yields null.
    Message request = createRequest("getSkinLangValue");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("langCode", langCode);
    Message response = sendRequest(request);
    return response.getBody().getString("result", null);
  }

  @Override
  public Map<String,String> getSkinMap(SkinKey key, String suiteCode) {
    // No language code is sent here, unlike getSkinLangMap.
    Message request = createRequest("getSkinMap");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);

    Message response = sendRequest(request);
    return m_marshaller.unmarshalMap(response.getBody(), "result", String.class);
  }

  @Override
  public Map<String, String> getSkinLangMap(SkinKey key, String suiteCode, String langCode) {
    // Same request as getSkinMap plus a language code, sent under the operation name
    // "getSkinLangMap".
    Message request = createRequest("getSkinLangMap");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("langCode", langCode);

    Message response = sendRequest(request);
    return m_marshaller.unmarshalMap(response.getBody(), "result", String.class);
  }

  @Override
  public Map<String, String> getSkinDefaultsMap(String appCode) {
    // Only the app code is sent.
    Message request = createRequest("getSkinDefaultsMap");
    request.getBody().setString("appCode", appCode);

    Message response = sendRequest(request);
    return m_marshaller.unmarshalMap(response.getBody(), "result", String.class);
  }
  @Override
  public void setSkinString(SkinKey key, String suiteCode, String langCode, String value) {
    Message request = createRequest("setSkinString");
    
    // Skin values are trimmed the same way as behaviour and message values before sending.
    value = trimCheck(value);
    
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("langCode", langCode);
    request.getBody().setString("value", value);
    sendRequest(request);
  }
  
  @Override
  public void setSkinStringForDsconfig(String suiteCode, String appCode, String langCode, String key, String value) {
    Message request = createRequest("setSkinStringForDsconfig");
    
    // The key is sent as plain text, and only the value is trimmed.
    value = trimCheck(value);
    
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("appCode", appCode);
    request.getBody().setString("langCode", langCode);
    request.getBody().setString("key", key);
    request.getBody().setString("value", value);
    sendRequest(request);
  }
  
 @Override
 public void deleteSkinStringForDsconfig(String suiteCode, String appCode, String langCode, String key, String value) {
   // None of the five strings is trimmed for the delete.
   Message request = createRequest("deleteSkinStringForDsconfig");
   request.getBody().setString("suiteCode", suiteCode);
   request.getBody().setString("appCode", appCode);
   request.getBody().setString("langCode", langCode);
   request.getBody().setString("key", key);
   request.getBody().setString("value", value);
   sendRequest(request);
 }
  
 @Override
 public Collection<? extends SkinKey> getSkinKeys(String appCode, String catCode, String keyCode, boolean isSuiteSpecific) {
   // The reply entries are decoded as SkinKey objects.
   Message request = createRequest("getSkinKeys");
   request.getBody().setString("appCode", appCode);
   request.getBody().setString("catCode", catCode);
   request.getBody().setString("keyCode", keyCode);
   request.getBody().setBoolean("isSuiteSpecific", isSuiteSpecific);
   Message response = sendRequest(request);
   Collection<? extends SkinKey> result = 
     m_marshaller.unmarshalCollection(response.getBody(), "result", SkinKey.class);
   return result;  
 }


  @Override
  public Collection<SuiteBehaviorView> getSuiteBehaviorView() 
  {
    // The request carries only its operation name. The reply is read from the field
    // "suiteBehaviorView" rather than "result", so a reply using the other field name decodes
    // through a different marshaller call.
    Message request = createRequest("getSuiteBehaviorView");
    Message response = sendRequest(request);
    Collection<SuiteBehaviorView> views = 
      m_marshaller.unmarshalCollection(response.getBody(), "suiteBehaviorView", SuiteBehaviorView.class);
    return views;
  }

  @Override
  public Collection<SuiteSkinView> getSuiteSkinView() 
  {
    Message request = createRequest("getSuiteSkinView");
    // Reads from the field "suiteSkinView"; the collection is returned without copying.
    Message response = sendRequest(request);
    Collection<SuiteSkinView> views = 
      m_marshaller.unmarshalCollection(response.getBody(), "suiteSkinView", SuiteSkinView.class);
    return views;
  }

  @Override
  public Collection<SuiteMessageView> getSuiteMessageView() 
  {
    Message request = createRequest("getSuiteMessageView");
    // Reads from the field "suiteMessageView".
    Message response = sendRequest(request);
    Collection<SuiteMessageView> views = 
      m_marshaller.unmarshalCollection(response.getBody(), "suiteMessageView", SuiteMessageView.class);
    return views;  
  }
 
  @Override
  public boolean isBadConfig(BehaviorKey key, String suiteCode, String behaviorType) {
    // Sends the marshalled key together with the suite code and behaviour type as text.
    Message request = createRequest("isBadConfig");
    m_marshaller.marshal(request.getBody(), "key", key);
    request.getBody().setString("suiteCode", suiteCode);
    request.getBody().setString("behaviorType", behaviorType);
    Message response = sendRequest(request);
    // false is passed as the fallback, so a reply without a "result" boolean is reported as false.
    boolean result = response.getBody().getBoolean("result", false);
    return result;
  }
  
  /**
   * To trim value in String type
   * @param value the value to trim, may be null
   * @return the trimmed value, or null if value is null
   */
  public String trimCheck(String value){
    // A null value is returned unchanged. Otherwise String.trim removes leading and trailing
    // characters up to and including the space character while keeping inner spaces, so " a b "
    // becomes "a b", "   " becomes "", and "" stays "".
    value = (value==null)? value:value.trim();
	  return value;
  }
  
  @Override
  protected ServiceType getServiceType() {
    // Reports the SUITE2 service type to the base class.
    return ServiceType.SUITE2;
  }
}
