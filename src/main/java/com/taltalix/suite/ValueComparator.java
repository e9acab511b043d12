package com.taltalix.suite;

import com.taltalix.suite.application.Application;
import com.taltalix.suite.category.Category;
import com.taltalix.translation.IIILanguage;

/**
 * Value comparator. Compares applications, categories,
 * languages and suites.
 */
public abstract class ValueComparator {

    /**
     * Constructor.
     */
    protected ValueComparator() {
        super();
    }

    /**
     * Compare two applications. The ordering will sort "any"
     * (global applications) first, then it will sort code by ascending order.
     *
     * @param app1 the first application.
     * @param app2 the second application.
     * @return -1, 0, 1 or the compareTo result of the codes.
     */
    public int compareApps(Application app1, Application app2) {
        // Equal ids return 0 before the global check, so an entry always compares equal to itself.
        // A null id on app1 throws NullPointerException.
        if (app1.getId().equals(app2.getId())) {
            return 0;
        }
        // Global ("any") applications sort ahead of everything else before codes are compared, so
        // "any" leads even when another code sorts lower.
        if (app1.isGlobal()) {
            return -1;
        }
        else if (app2.isGlobal()) {
            return 1;
        }
        return app1.getCode().compareTo(app2.getCode());
    }

    /**
     * Compare two categories. The ordering will sort by ascending
     * order by code.
     *
     * @param cat1 the first category.
     * @param cat2 the second category.
     * @return compareTo result of the ordering.
     */
    public int compareCategories(Category cat1, Category cat2) {
        if (cat1.getId().equals(cat2.getId())) {
            return 0;
        }
        return cat1.getCode().compareTo(cat2.getCode());
    }

    /**
     * Compare two languages. The ordering will sort by ascending order
     * by description.
     *
     * @param l1 the first language.
     * @param l2 the second language.
     * @return compareTo result of the descriptions.
     */
    public int compareLangs(IIILanguage l1, IIILanguage l2) {
        // Languages are matched for equality by code but ordered by description. Two different
        // codes with the same description therefore compare as 0.
        if (l1.getCode().equals(l2.getCode())) {
            return 0;
        }
        return l1.getDescription().compareTo(l2.getDescription());
    }

    /**
     * Compare two suites. The ordering will sort by
     * ascending order by suite code.
     *
     * @param s1 the first suite.
     * @param s2 the second suite.
     * @return compareTo result of the suite code.
     */
    public int compareSuites(Suite s1, Suite s2) {
        if (s1.getId().equals(s2.getId())) {
            return 0;
        }
        return s1.getCode().compareTo(s2.getCode());
    }

}
