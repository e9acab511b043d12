package com.taltalix.suite.message;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for message key constants; every instance registers itself
 * in a lookup by "applicationCode:code" and by plain code.
 */
public abstract class AbstractMessageKeyConstant extends AbstractMessageKey implements Serializable, com.taltalix.suite2.MessageKey, Comparable<AbstractMessageKeyConstant> {

    public final String code;
    private final ApplicationConstant app;
    private final CategoryConstant category;
    private final Customizable customizable;
    private final String dfltValue;
    private static final Map<String, AbstractMessageKeyConstant> lookup = new HashMap<>();

    /**
     * Registers the new instance under two keys, "appCode:code" and the plain code. A later
     * constant with the same plain code replaces the earlier one in the plain-code entry, though
     * not in the qualified entry.
     */
    protected AbstractMessageKeyConstant(final ApplicationConstant app,
            final String code,
            final CategoryConstant category,
            final Customizable customizable,
            final String dfltValue) {
        this.code = code;
        this.app = app;
        this.category = category;
        this.customizable = customizable;
        this.dfltValue = dfltValue;
        // app must be non-null, or construction throws here.
        lookup.put(this.app.getCode() + ":" + getCode(), this);
        lookup.put(getCode(), this);
    }

    public boolean isCustomizable() {
        return Customizable.C_YES == customizable;
    }

    public String toString() {
        return category + ":" + code;
    }

    public ApplicationConstant getApp() {
        return app;
    }

    public String getApplicationCode() {
        return app.getCode();
    }

    public String getCategoryCode() {
        return category.getCode();
    }

    public String getCode() {
        return code;
    }

    public CategoryConstant getCategory() {
        return category;
    }

    /**
     * Falls back to the code itself when no default text was given.
     */
    public String getDefaultValue() {
        return dfltValue != null ? dfltValue : getCode();
    }

    /**
     * Looks up a constant by its key, which is either the plain code
     * or "applicationCode:code".
     * @param code
     * @return AbstractMessageKeyConstant for the specified code, or the
     * "encore:undefined" constant if none is registered.
     */
    public static AbstractMessageKeyConstant get(String code) {
        AbstractMessageKeyConstant m = lookup.get(code);
        // An unknown code yields the "encore:undefined" constant, or null if that constant has not
        // been registered.
        return m == null ? lookup.get("encore:undefined") : m;
    }

    /**
     * Get the constant specified by application code and message code.
     * @param appCode Application code.
     * @param code Message/MessageKeyConstant code
     * @return AbstractMessageKeyConstant for the specified application and code params,
     * or the application's "undefined" constant if none is registered.
     */
    public static AbstractMessageKeyConstant get(String appCode, String code) {
        AbstractMessageKeyConstant m = lookup.get(appCode + ":" + code);
        // Falls back to that application's own "undefined" constant.
        return m == null ? lookup.get(appCode + ":undefined") : m;
    }

    @Override
    public int compareTo(AbstractMessageKeyConstant other) {
        // Orders by code, then by application code when the codes are equal.
        int c = this.code.compareTo(other.code);
        return c != 0 ? c : this.getApplicationCode().compareTo(other.getApplicationCode());
    }
}
