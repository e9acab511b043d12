/*
 * Defines a fixed set of eleven workflows. Each one carries a short name, a display position from
 * 1 to 11, and labels keyed by language code. The constructor turns a flat pair array into that
 * label map once per constant, and toString gives the short name instead of the constant name.
 */
package com.taltalix.iiienv;

import java.util.HashMap;
import java.util.Map;

public enum DefaultWorkflowConstant {
    MILACQ("acquisitions", new String[]{"eng", "Acquisitions"}, 1),
    MILCAT("cat", new String[]{"eng", "Cataloging"}, 2),
    MILCIRC("circ", new String[]{"eng", "Circulation"}, 3),
    MILSER("serials", new String[]{"eng", "Serials"}, 4),
    MILERM("erm", new String[]{"eng", "ERM"}, 5),
    MILILL("milill", new String[]{"eng", "Inter-Library Loan"}, 6),
    MILPROG("prog", new String[]{"eng", "Program Registration"}, 7),
    MILADMIN("admin", new String[]{"eng", "Administration"}, 8),
    MILMEDIA("milmedia", new String[]{"eng", "Media"}, 9),
    MILNR("milnr", new String[]{"eng", "ArticleReach"}, 10),
    INNREACH("innreach", new String[]{"eng", "INN-Reach"}, 11);

    private final String name;
    private final Integer displayOrder;
    /**
     * The field initializer runs before the constructor body, so the loop always has a map to
     * fill. Each constant shown adds one "eng" entry. A language code repeated in the array keeps
     * only its last label, and an odd-length array fails at the missing partner.
     */
    private Map<String, String> menuNames = new HashMap<String, String>();

    private DefaultWorkflowConstant(String name, String[] menuNames, Integer displayOrder) {
        this.name = name;
        this.displayOrder = displayOrder;
        // menuNames holds alternating language code / menu name pairs
        for (int i = 0; i < menuNames.length; i += 2) {
            this.menuNames.put(menuNames[i], menuNames[i + 1]);
        }
    }

    public String getName() {
        return name;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Returns the field itself, which each enum constant shares for the whole run.
     */
    public Map<String, String> getMenuNames() {
        return menuNames;
    }

    @Override
    public String toString() {
        return getName();
    }
}
