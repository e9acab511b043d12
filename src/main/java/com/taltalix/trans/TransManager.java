/*
 * Declares the operations of a translation store: listing key and message pairs for an application
 * and language, finding and saving message keys, and loading or changing applications,
 * translators, languages and the per-language authorisation records.
 */
package com.taltalix.trans;

import java.util.Collection;
import java.util.List;

public interface TransManager
{
    public List<TransEntry> getKeysAndMessages(String appCode,String langCode);

    public MessageKey getMessageKeyByCode(String code, int appId);

    /**
     * Write operations return a String; ClientTransManager fills it with error text taken from the
     * reply or from a caught exception.
     */
    public String saveMessageKey(MessageKey messageKey);
    public Application getApplicationByCode(String appCode);
    public String insertTranslator(Translator translator);
    public String deleteTranslator(int translatorId);
    public Collection<Application> loadAllApplications();
    public Collection<Translator> loadAllTranslators();
    public Translator loadTranslatorById(int translatorId);
    public Translator loadTranslatorByUsername(String usrname);
    public Collection<TranLanguage> loadAllLanguages();
    public Collection<TranLanguage> loadLanguagesByTranslatorId(int id);
    public LangAuth loadLangAuth(int langId, int translatorId, int appId);
    public String deleteLangAuth(int langId, int translatorId, int appId);
    public String changePassword(int translatorId, String password);
    public String updateLangAuth(int langId, int translatorId, int appId);
}
