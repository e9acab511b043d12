/*
 * Base for renderers that turn a component into HTML through a FreeMarker template. initialize
 * loads the template once from the custom-component folder. renderComponent checks the template
 * and the component's class, asks the subclass for a data map, processes the template, appends the
 * output to the graphics and then calls doAfter. Subclasses supply the template name, the accepted
 * class and the data. initialize must succeed before renderComponent; otherwise every render fails
 * with RenderCustomComponentException.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.creamtec.ajaxswing.core.NameUtils;
import com.creamtec.ajaxswing.rendering.TemplateEngine;
import com.creamtec.ajaxswing.v4.ComponentGraphics;
import com.creamtec.ajaxswing.v4.render.ComponentRenderer;

import freemarker.template.Template;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractTemplateRenderer implements ComponentRenderer {
    protected final Logger logger = Logger.getLogger(getClass());
    /**
     * Stays null until initialize loads it; a failed load leaves it null, so later renders throw.
     */
    private Template template;

    @Override
    public final void initialize() {
        try {
            if (template == null) {
                // With "/" as the separator and combobox.ftl as the name, this yields
                // "custom-component/combobox.ftl".
                String templatePath = "custom-component" + File.separator + getTemplateName();
                template = TemplateEngine.getInstance().getConfiguration().getTemplate(templatePath);
                logger.info(String.format("Initialized Freemarker template for: %s", getTemplateName()));
            }
        } catch (IOException e) {
            String msg = String.format("Exception during initialization of template: %s", getTemplateName());
            // The IOException is only logged, not rethrown, so the failure shows up later at
            // render time.
            logger.error(msg, e);
        }
    }

    @Override
    public final void renderComponent(ComponentGraphics graphics, Component component) throws Exception {
        String componentId = NameUtils.getComponentName(component);

        try {
            if (template == null) {
                String msg = String.format("Template %s is not initialized", getTemplateName());
                throw new RenderCustomComponentException(msg);
            }

            // Returning Object.class from getTargetClass turns this type check off.
            if (getTargetClass() != Object.class && !getTargetClass().isInstance(component)) {
                String msg = String.format("%s cannot be used for rendering object of class %s",
                    getClass().getName(), component.getClass().getName());
                throw new RenderCustomComponentException(msg);
            }

            Map<String, Object> data = getComponentData(component);
            StringWriter writer = new StringWriter();
            template.process(data, writer);
            graphics.append(writer.toString());

            // Runs only after the template output has been appended; any earlier exception skips
            // it.
            doAfter(componentId, component);
            logger.debug(String.format("Component '%s' has been rendered using template '%s'", componentId,
                    getTemplateName()));
        } catch (Exception ex) {
            String msg = String.format("Failed to render component %s using renderer %s", componentId, getClass().getName());
            logger.error(msg, ex);
            throw ex;
        }
    }

    /** Override this method to add custom functionality or to override default functionality */
    protected void doAfter(String compId, Component component) {
    }

    protected abstract String getTemplateName();

    protected abstract Class<?> getTargetClass();

    /** Return data that used to render component template */
    protected abstract Map<String, Object> getComponentData(Component component);
}
