/*
 * Attaches client-side validation settings to a Swing component. bindPhoneValidator builds a
 * config map and hands it to bindValidator. bindValidator wraps the config with the validator
 * type, serializes both to JSON with Gson, and stores the result in single quotes as the
 * component's "validator" data attribute.
 */
package com.taltalix.sierraweb.ajaxswing;

import com.creamtec.ajaxswing.core.AjaxSwingDataAttributes;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public final class AjaxSwingFrontendValidators {
    private static final Gson GSON = new Gson();

    /**
     * Binds validator for field to be validated as phone number
     *
     * @param digits number of digits allowed in phone number, 0 for no digits setting
     */
    public static void bindPhoneValidator(JComponent comp, int digits) {
        Map<String, Object> config = new HashMap<>();
        // A digits value of 0 leaves the key out, so the config then serializes as just
        // {"max-length":200}.
        if (digits != 0) config.put("digits", digits);
        config.put("max-length", 200);
        bindValidator(comp, Type.PHONE, config);
    }

    private static void bindValidator(JComponent comp, Type type, Map<String, Object> config) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type.toString());
        data.put("config", config);
        String jsonData = GSON.toJson(data);
        // The JSON is wrapped in literal single quotes, so the stored attribute value looks like
        // '{"type":"phone","config":{...}}'.
        AjaxSwingDataAttributes.addDataAttribute(comp, "validator", String.format("'%s'", jsonData));
    }

    private enum Type {
        PHONE;

        /**
         * Lower-casing makes PHONE serialize as "phone" in the JSON type field.
         */
        public String toString() {
            return super.toString().toLowerCase();
        }
    }
}
