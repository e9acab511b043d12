/*
 * Builds a StandRule for Spring, wiring in the injected DiacManager and Suite2Lookup. When an
 * application context is registered and the OPAC-articles option is on, it also loads initial
 * articles from a data request. Both setters must run before getObject, because their values are
 * passed into the rule when it is built.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.base.Splitter;
import com.taltalix.OptionKey;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.diac.DiacManager;
import com.taltalix.diac.stand.StandRule;
import com.taltalix.optionscache;
import com.taltalix.suite2.Suite2Lookup;

import org.springframework.beans.factory.FactoryBean;

/**
 * The StandRuleFactoryBean creates our stand rule class
 */
public class StandRuleFactoryBean implements FactoryBean {

    private DiacManager diacManager;
    private Suite2Lookup suite2Lookup;

    public void setDiacManager(DiacManager diacManager) {
        this.diacManager = diacManager;
    }

    public void setSuite2Lookup(Suite2Lookup suite2Lookup) {
        this.suite2Lookup = suite2Lookup;
    }

    /**
     * Spring caches the single rule this bean builds, so the articles are requested once rather
     * than on every lookup.
     */
    public boolean isSingleton() {
        return true;
    }

    public Class getObjectType() {
        return StandRule.class;
    }

    public StandRule getObject() {
        StandRule standRule = new StandRule();
        standRule.setDiacManager(diacManager);
        standRule.setSuite2Lookup(suite2Lookup);

        ApplicationContext appContext = ApplicationContext.Registry.lookup();
        // Without a registered context, or with the option off (default false), the rule gets no
        // initial articles.
        if (appContext != null && optionscache.getInstance().getBooleanValue(OptionKey.SEARCH_USE_OPAC_ARTICLES, false)) {
            // use the initial articles from Sierra
            Request initialArticlesRequest = new Request("initial_articles");
            Response initialArticlesResponse = appContext.sendDataRequest(initialArticlesRequest);
            String initialArticlesList = initialArticlesResponse.getString("articles", ";");
            // Only one trailing semicolon is removed; e.g. "A,An,The;" becomes "A,An,The", which
            // is then lowercased and split on commas into a, an and the.
            if (initialArticlesList.endsWith(";")) {
                initialArticlesList = initialArticlesList.substring(0, initialArticlesList.length() - 1);
            }
            // An empty list leaves the articles unset instead of passing a single empty string.
            if (!initialArticlesList.isEmpty()) {
                standRule.useInitialArticles(Splitter.on(',').split(initialArticlesList.toLowerCase()));
            }
        }

        return standRule;
    }
}
