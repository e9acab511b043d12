/*
 * Marks a serializable loaded resource that states whether it may be cached, and defines Proxy,
 * the handle ResourceManager uses to name, locate and download one.
 */
package com.taltalix.resources;

import com.taltalix.AppContext;

import java.io.Serializable;

public interface Resource extends Serializable {
    public boolean allowsCaching();


    public static abstract class Proxy {
        public abstract String getLogicalName();

        public abstract String getLocalName();

        public boolean allowCaching() {
            return true;
        }

        protected abstract Resource download();

        /**
         * Uses the application's language once AppContext is initialized, and falls back to "eng"
         * before that.
         */
        public String getLanguage() {
            if (AppContext.isInitialized()) {
                return AppContext.getAppContext().getLanguage();
            }
            return MessagesResource.DFLT_LANG;
        }

        /**
         * Identity is the local name plus the language, not the logical name, so two proxies for
         * the same file in the same language share one loader and one cache entry in
         * ResourceManager; hashCode and equals use the same two fields to stay consistent.
         */
        public int hashCode() {
            String localName = getLocalName();
            String language = getLanguage();
            int result = (localName != null ? localName.hashCode() : 0);
            result = 31 * result + (language != null ? language.hashCode() : 0);
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj instanceof Proxy) {
                Proxy p = (Proxy) obj;
                String language = getLanguage();
                String otherLanguage = p.getLanguage();
                if (language == null ? otherLanguage == null : language.equals(otherLanguage)) {
                    String localName = getLocalName();
                    String otherName = p.getLocalName();
                    if (localName == null ? otherName == null : localName.equals(otherName)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public String toString() {
            return getLogicalName();
        }
    }
}
