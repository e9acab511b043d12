/*
 * Renders a date field by processing a FreeMarker template with flags that choose which parts are
 * shown, then queues a client-side JavaScript call that fills those parts with the current values.
 * The template is loaded on the first render from the custom-component folder. If loading fails,
 * the error is logged and nothing is rendered for that call, so the load is tried again on the
 * next render. The values map only holds the parts whose flags are on, and it is sent to the
 * client as JSON keyed by each field's name.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.NameUtils;
import com.creamtec.ajaxswing.rendering.TemplateEngine;
import com.creamtec.ajaxswing.v4.ComponentGraphics;
import com.creamtec.ajaxswing.v4.render.TemplateRenderer;
import com.google.gson.Gson;
import com.taltalix.sierraweb.ui.SWdatefield;

import freemarker.template.Template;

import java.awt.Component;
import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SWdatefieldCustomRenderer implements TemplateRenderer {

    private static final String TEMPLATE_NAME = "sw-date-field.ftl";
    private final Gson gson = new Gson();
    protected Template template;
    private Logger logger = Logger.getLogger(SWdatefieldCustomRenderer.class);

    @Override
    public void initialize() {
    }

    @Override
    public void renderComponent(ComponentGraphics graphics, Component component) throws Exception {
        // The template field is null before the first successful load and after every failed one.
        if ( template == null ) {
            try {
                setTemplateName("custom-component" + File.separator + TEMPLATE_NAME);
            }
            catch ( Exception e ) {
                logger.error(
                        "TemplateEngine error during processing of template: " + SWdatefieldCustomRenderer.TEMPLATE_NAME,
                        e);
                // The return skips both the HTML and the JavaScript value update for this
                // component.
                return;
            }
        }
        SWdatefield swDatefield = (SWdatefield)component;
        Map<String, Object> templateData = new HashMap<String, Object>();
        // The field counts as enabled if it is either enabled or editable, so a disabled but
        // editable field still renders as enabled.
        templateData.put("enabled", swDatefield.isEnabled() || swDatefield.isEditable());
        templateData.put("showDay", swDatefield.isDayShown());
        templateData.put("showTime", swDatefield.isTimeShown());
        templateData.put("showSeconds", swDatefield.isSecondsShown());
        templateData.put("showTimezone", swDatefield.isTimezoneShown());

        Map<String, String> values = new HashMap<String, String>();
        values.put(SWdatefield.DateFields.YEAR.getFieldName(), swDatefield.getYear());
        values.put(SWdatefield.DateFields.MONTH.getFieldName(), swDatefield.getMonth());
        // Nested flags gate the keys. Seconds and timezone are added only when time is shown, and
        // day only when the day is shown. AM/PM is always added whenever time is shown.
        if ( swDatefield.isDayShown() ) {
            values.put(SWdatefield.DateFields.DAY.getFieldName(), swDatefield.getDayOfMonth());
        }
        if ( swDatefield.isTimeShown() ) {
            values.put(SWdatefield.DateFields.HOUR.getFieldName(), swDatefield.getHours());
            values.put(SWdatefield.DateFields.MINUTE.getFieldName(), swDatefield.getMinutes());
            if ( swDatefield.isSecondsShown() ) {
                values.put(SWdatefield.DateFields.SECOND.getFieldName(), swDatefield.getSeconds());
            }
            values.put(SWdatefield.DateFields.AMPM.getFieldName(), swDatefield.getAmPm());
            if ( swDatefield.isTimezoneShown() ) {
                values.put(SWdatefield.DateFields.TIMEZONE.getFieldName(), swDatefield.getTimeZone());
            }
        }

        // The HTML is appended before the update script is queued, so the markup the script
        // targets is produced first.
        StringWriter writer = new StringWriter();
        template.process(templateData, writer);
        graphics.append(writer.toString());
        // client side
        updateValues(NameUtils.getComponentName(swDatefield), values);
    }

    private void updateValues( String compId, Map<String, String> values ) {
        ClientAgent clientAgent = ClientAgent.getCurrentInstance();
        String jsonValues = gson.toJson(values);
        // Produces, for example, updateDateFieldValue("id", {"year":"2020"}). The component id is
        // placed between the quotes as it stands.
        clientAgent.appendJavaScript("updateDateFieldValue(\"" + compId + "\", " + jsonValues + ");");
    }

    @Override
    public void setTemplateName( String templateName ) throws Exception {
        this.template = TemplateEngine.getInstance().getConfiguration().getTemplate(templateName);
    }
}
