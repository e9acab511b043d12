/*
 * Exposes the suite manager as message handlers. Each public method reads named parameters from
 * the request body, calls the manager method of the same name, and writes any answer to the
 * response body. Answers go under "result", except the three view handlers, which write under the
 * view's name. Typed keys and collections pass through the marshaller, while plain strings are
 * read with a null default and booleans with a false default. Handlers keep no state between calls
 * beyond the manager and marshaller fields.
 */
package com.taltalix.suite2.service;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.BaseMessageEndpoint;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageContext;
import com.taltalix.service.message.MessageException;
import com.taltalix.suite2.BehaviorEnumValidator;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.MessageKey;
import com.taltalix.suite2.MessageValue;
import com.taltalix.suite2.SkinKey;
import com.taltalix.suite2.Suite;
import com.taltalix.suite2.SuiteBehaviorView;
import com.taltalix.suite2.SuiteMessageView;
import com.taltalix.suite2.SuiteSkinView;
import com.taltalix.suite2.dao.PersistentSuite2Manager;
import com.taltalix.suite2.message.Suite2Marshaller;
import com.taltalix.util.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The suite2 service: suites with their behaviours, messages and skins, answered from the suite
 * manager for ClientSuite2Manager, reading and writing the body keys as it does, through the same
 * marshaller.
 */
public class Suite2Endpoint extends BaseMessageEndpoint {
    private final PersistentSuite2Manager manager;
    /**
     * One marshaller per endpoint, shared by every handler for both reading keys and writing
     * results.
     */
    private final Marshaller marshaller = new Suite2Marshaller();

    public Suite2Endpoint(PersistentSuite2Manager manager) {
        super(ServiceType.SUITE2);
        this.manager = manager;
    }

    /** 0.1: it answers getMessageSuiteMap, which the client asks only of version 0.1 and later. */
    @Override
    public int getMinorVersion() {
        return 1;
    }

    @Override
    public List<?> listServices() {
        // The manager is the only service listed.
        return Lists.newArrayList(new Object[] { manager });
    }

    private static MessageBody in(MessageContext context) {
        // Parameters are always read from the request body, and answers are always written to the
        // response body through out.
        return context.getRequest().getBody();
    }

    private static MessageBody out(MessageContext context) {
        return context.getResponse().getBody();
    }

    private static String str(MessageContext context, String key) {
        // A missing key yields null, which goes straight to the manager; no handler checks its
        // required parameters itself.
        return in(context).getString(key, null);
    }

    private BehaviorKey behaviorKey(MessageContext context) throws MessageException {
        // All three key readers use the body key "key"; which reader a handler calls decides the
        // type the key is unmarshalled as.
        return marshaller.unmarshal(in(context), "key", BehaviorKey.class);
    }

    private MessageKey messageKey(MessageContext context) throws MessageException {
        return marshaller.unmarshal(in(context), "key", MessageKey.class);
    }

    private SkinKey skinKey(MessageContext context) throws MessageException {
        return marshaller.unmarshal(in(context), "key", SkinKey.class);
    }

    private void result(MessageContext context, String value) {
        // A null answer leaves "result" unset rather than writing a null, so the client sees no
        // key at all.
        if (value != null) {
            out(context).setString("result", value);
        }
    }

    private <T> void results(MessageContext context, Collection<? extends T> values, Class<T> type)
        throws MessageException {
        // Writes the collection under "result" as elements of the given type, which each handler
        // chooses, e.g. String for behaviour lists.
        marshaller.marshalCollection(out(context), "result", values, type);
    }

    // Suites

    public void saveSuiteForApp(MessageContext context) {
        manager.saveSuiteForApp(str(context, "appCode"), str(context, "suiteCode"), str(context, "suiteDesc"),
            str(context, "copyFromSuiteCode"));
    }

    public void deleteSuiteForApp(MessageContext context) {
        manager.deleteSuiteForApp(str(context, "appCode"), str(context, "suiteCode"));
    }

    public void renameSuiteForApp(MessageContext context) {
        manager.renameSuiteForApp(str(context, "appCode"), str(context, "suiteCode"), str(context, "newSuiteCode"),
            str(context, "newSuiteDesc"));
    }

    public void replaceSuiteValuesForApp(MessageContext context) {
        manager.replaceSuiteValuesForApp(str(context, "appCode"), str(context, "suiteCode"),
            str(context, "copyFromSuiteCode"));
    }

    public void replaceSuiteBehaviorValuesForApp(MessageContext context) {
        // The behaviour, message and skin replace handlers each take the same four parameters,
        // adding catCode to those of the suite-wide replaceSuiteValuesForApp.
        manager.replaceSuiteBehaviorValuesForApp(str(context, "appCode"), str(context, "suiteCode"),
            str(context, "catCode"), str(context, "copyFromSuiteCode"));
    }

    public void replaceSuiteMessageValuesForApp(MessageContext context) {
        manager.replaceSuiteMessageValuesForApp(str(context, "appCode"), str(context, "suiteCode"),
            str(context, "catCode"), str(context, "copyFromSuiteCode"));
    }

    public void replaceSuiteSkinValuesForApp(MessageContext context) {
        manager.replaceSuiteSkinValuesForApp(str(context, "appCode"), str(context, "suiteCode"),
            str(context, "catCode"), str(context, "copyFromSuiteCode"));
    }

    public void getSuites(MessageContext context) throws MessageException {
        results(context, manager.getSuites(str(context, "appCode"), str(context, "suiteCode"),
            in(context).getBoolean("incSystemDefault", false)), Suite.class);
    }

    public void getCategories(MessageContext context) throws MessageException {
        results(context, manager.getCategories(str(context, "appCode"),
            in(context).getBoolean("isSuiteSpecific", false)), Category.class);
    }

    public void getCategory(MessageContext context) throws MessageException {
        // A single category is written with marshal rather than results, so the answer is one
        // object, not a collection.
        marshaller.marshal(out(context), "result", manager.getCategory(str(context, "catCode")), Category.class);
    }

    // Behaviours

    public void getBehaviorString(MessageContext context) throws MessageException {
        result(context, manager.getBehaviorString(behaviorKey(context), str(context, "suiteCode")));
    }

    public void getBehaviorStrings(MessageContext context) throws MessageException {
        // Keys arrive as a marshalled collection under "keys" and are copied into a new ArrayList
        // before the manager call; suite codes are read as plain strings.
        Collection<BehaviorKey> keys = marshaller.unmarshalCollection(in(context), "keys", BehaviorKey.class);
        results(context, manager.getBehaviorStrings(new ArrayList<BehaviorKey>(keys),
            in(context).getStrings("suiteCodes")), String.class);
    }

    public void setBehaviorStringForDsconfig(MessageContext context) {
        // The Dsconfig variants read the key as a plain string from "key" rather than
        // unmarshalling a BehaviorKey, and they pass suiteCode before appCode.
        manager.setBehaviorStringForDsconfig(str(context, "suiteCode"), str(context, "appCode"), str(context, "key"),
            str(context, "value"));
    }

    public void deleteBehaviorStringForDsconfig(MessageContext context) {
        manager.deleteBehaviorStringForDsconfig(str(context, "suiteCode"), str(context, "appCode"),
            str(context, "key"), str(context, "value"));
    }

    public void getBehaviorList(MessageContext context) throws MessageException {
        // The behaviour list is written as a collection of String.
        results(context, manager.getBehaviorList(behaviorKey(context), str(context, "suiteCode")), String.class);
    }

    public void getBehaviorMap(MessageContext context) throws MessageException {
        // Maps are written with marshalMap, using String as the value type.
        marshaller.marshalMap(out(context), "result",
            manager.getBehaviorMap(behaviorKey(context), str(context, "suiteCode")), String.class);
    }

    public void getBehaviorEnumValidator(MessageContext context) throws MessageException {
        // Only the behaviour key is read; no suite code is passed for the validator.
        marshaller.marshal(out(context), "result", manager.getBehaviorEnumValidator(behaviorKey(context)),
            BehaviorEnumValidator.class);
    }

    public void getBehaviorKeys(MessageContext context) throws MessageException {
        results(context, manager.getBehaviorKeys(str(context, "appCode"), str(context, "catCode"),
            str(context, "keyCode"), in(context).getBoolean("isSuiteSpecific", false)), BehaviorKey.class);
    }

    public void isBadConfig(MessageContext context) throws MessageException {
        // setBoolean always writes true or false, unlike result, which skips a null answer.
        out(context).setBoolean("result",
            manager.isBadConfig(behaviorKey(context), str(context, "suiteCode"), str(context, "behaviorType")));
    }

    // Messages

    public void getMessage(MessageContext context) throws MessageException {
        // Key, suite and language together pick one message; a null answer is left out of the
        // response.
        result(context, manager.getMessage(messageKey(context), str(context, "suiteCode"), str(context, "langCode")));
    }

    public void getMessages(MessageContext context) throws MessageException {
        results(context, manager.getMessages(str(context, "appCode"), str(context, "suiteCode"),
            str(context, "catCode"), str(context, "langCode")), MessageValue.class);
    }

    public void getMessagesByKeyWord(MessageContext context) throws MessageException {
        results(context, manager.getMessagesByKeyWord(str(context, "appCode"), str(context, "suiteCode"),
            str(context, "langCode"), str(context, "keyword")), MessageValue.class);
    }

    public void getMessageLangMap(MessageContext context) throws MessageException {
        // Reads the same key and suite code as getMessage but no language code, and answers with a
        // map.
        marshaller.marshalMap(out(context), "result",
            manager.getMessageLangMap(messageKey(context), str(context, "suiteCode")), String.class);
    }

    public void getMessageSuiteMap(MessageContext context) throws MessageException {
        // This handler is why getMinorVersion returns 1; it takes a language code where
        // getMessageLangMap takes a suite code.
        marshaller.marshalMap(out(context), "result",
            manager.getMessageSuiteMap(messageKey(context), str(context, "langCode")), String.class);
    }

    public void getMessageDefaultsMap(MessageContext context) throws MessageException {
        // Reads only the app code; no key is unmarshalled.
        marshaller.marshalMap(out(context), "result", manager.getMessageDefaultsMap(str(context, "appCode")),
            String.class);
    }

    public void setMessage(MessageContext context) throws MessageException {
        // Unlike the Dsconfig variants, setMessage reads a typed MessageKey from "key".
        manager.setMessage(messageKey(context), str(context, "suiteCode"), str(context, "langCode"),
            str(context, "value"));
    }

    public void setMessageForDsconfig(MessageContext context) {
        manager.setMessageForDsconfig(str(context, "suiteCode"), str(context, "appCode"), str(context, "langCode"),
            str(context, "key"), str(context, "value"));
    }

    public void deleteMessageForDsconfig(MessageContext context) {
        manager.deleteMessageForDsconfig(str(context, "suiteCode"), str(context, "appCode"),
            str(context, "langCode"), str(context, "key"), str(context, "value"));
    }

    public void deleteMessage(MessageContext context) throws MessageException {
        manager.deleteMessage(messageKey(context), str(context, "suiteCode"), str(context, "langCode"));
    }

    public void getMessageKeys(MessageContext context) throws MessageException {
        results(context, manager.getMessageKeys(str(context, "appCode"), str(context, "catCode"),
            str(context, "keyCode"), in(context).getBoolean("isSuiteSpecific", false)), MessageKey.class);
    }

    // Skins

    public void getSkinLangValue(MessageContext context) throws MessageException {
        // Goes through result, so a null skin value is omitted from the response.
        result(context, manager.getSkinLangValue(skinKey(context), str(context, "suiteCode"),
            str(context, "langCode")));
    }

    public void getSkinMap(MessageContext context) throws MessageException {
        marshaller.marshalMap(out(context), "result", manager.getSkinMap(skinKey(context), str(context, "suiteCode")),
            String.class);
    }

    public void getSkinLangMap(MessageContext context) throws MessageException {
        // Takes both suite and language codes, where getSkinMap takes only a suite code.
        marshaller.marshalMap(out(context), "result",
            manager.getSkinLangMap(skinKey(context), str(context, "suiteCode"), str(context, "langCode")),
            String.class);
    }

    public void getSkinDefaultsMap(MessageContext context) throws MessageException {
        marshaller.marshalMap(out(context), "result", manager.getSkinDefaultsMap(str(context, "appCode")),
            String.class);
    }

    public void setSkinString(MessageContext context) throws MessageException {
        // Writes through a typed SkinKey; the Dsconfig pair below reads the key as a plain string
        // instead.
        manager.setSkinString(skinKey(context), str(context, "suiteCode"), str(context, "langCode"),
            str(context, "value"));
    }

    public void setSkinStringForDsconfig(MessageContext context) {
        manager.setSkinStringForDsconfig(str(context, "suiteCode"), str(context, "appCode"),
            str(context, "langCode"), str(context, "key"), str(context, "value"));
    }

    public void deleteSkinStringForDsconfig(MessageContext context) {
        manager.deleteSkinStringForDsconfig(str(context, "suiteCode"), str(context, "appCode"),
            str(context, "langCode"), str(context, "key"), str(context, "value"));
    }

    public void getSkinKeys(MessageContext context) throws MessageException {
        // Like the behaviour and message key lookups, this reads appCode, catCode, keyCode and an
        // isSuiteSpecific flag that defaults to false.
        results(context, manager.getSkinKeys(str(context, "appCode"), str(context, "catCode"),
            str(context, "keyCode"), in(context).getBoolean("isSuiteSpecific", false)), SkinKey.class);
    }

    // Views

    public void getSuiteBehaviorView(MessageContext context) throws MessageException {
        // The view handlers read no request parameters and write under the view's own name, so
        // clients read "suiteBehaviorView", "suiteSkinView" or "suiteMessageView" rather than
        // "result".
        marshaller.marshalCollection(out(context), "suiteBehaviorView", manager.getSuiteBehaviorView(),
            SuiteBehaviorView.class);
    }

    public void getSuiteSkinView(MessageContext context) throws MessageException {
        marshaller.marshalCollection(out(context), "suiteSkinView", manager.getSuiteSkinView(), SuiteSkinView.class);
    }

    public void getSuiteMessageView(MessageContext context) throws MessageException {
        marshaller.marshalCollection(out(context), "suiteMessageView", manager.getSuiteMessageView(),
            SuiteMessageView.class);
    }
}
