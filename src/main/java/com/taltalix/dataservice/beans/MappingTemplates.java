/*
 * Reads each template resource as UTF-8 text and passes it, with its resource, to the processor.
 * The result is re-encoded as UTF-8 into an in-memory resource that keeps the template's
 * description, and these become the mapping resources. Processors built on TemplateProcessorBase
 * match a template to a class with isTemplateFor and fill ${key} placeholders with replace.
 * Templates and processor must both be set before afterPropertiesSet, which then clears them.
 */
package com.taltalix.dataservice.beans;

import com.google.common.base.Charsets;
import com.taltalix.util.Maps;

import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;
import org.springframework.util.FileCopyUtils;

/**
 * Subclass to support templates.  Each template is run through the configured
 * TemplateProcessor and the processed results become the mapping resources.
 */
public class MappingTemplates extends MappingResources implements InitializingBean {

    public interface TemplateProcessor {
        String process(Resource template, String content);
    }

    public abstract static class TemplateProcessorBase implements TemplateProcessor {

        /**
         * Example: implClass Foo matches any description containing "/Foo.hbm.xml"; a null
         * description never matches.
         */
        protected final boolean isTemplateFor(Resource template, Class<?> implClass) {
            String desc = template.getDescription();
            String substring = "/" + implClass.getSimpleName() + ".hbm.xml";
            return desc != null && desc.contains(substring);
        }

        /**
         * Arguments alternate key, value: replace(c, "table", "T1") turns "${table}" into "T1". A
         * repeated key keeps its last value.
         */
        protected final String replace(String content, String... keyValues) {
            // An odd count would leave a key without a value, so the assertion fails instead.
            Assert.isTrue(keyValues.length % 2 == 0);
            Map<String, String> map = Maps.newHashMap();
            String key = null;
            for (String kv : keyValues) {
                if (key == null) {
                    key = kv;
                } else {
                    map.put(key, kv);
                    key = null;
                }
            }
            return StrSubstitutor.replace(content, map);
        }
    }

    private Resource[] templates;
    private TemplateProcessor templateProcessor;

    public Resource[] getTemplates() {
        return templates;
    }

    public void setTemplates(Resource[] templates) {
        this.templates = templates;
    }

    public void setTemplateProcessor(TemplateProcessor processor) {
        this.templateProcessor = processor;
    }

    public final void afterPropertiesSet() throws Exception {
        Assert.notNull(templates);
        Assert.notNull(templateProcessor);

        Resource[] processedTemplates = new Resource[templates.length];
        // Starts at -1 because it is incremented before use, so the first template lands in slot
        // 0.
        int i = -1;

        for (Resource template : templates) {
            i++;
            String desc = template.getDescription();
            byte[] data = FileCopyUtils.copyToByteArray(template.getInputStream());
            String content = new String(data, Charsets.UTF_8);
            String processedContent = templateProcessor.process(template, content);
            byte[] processedData = processedContent.getBytes(Charsets.UTF_8);
            // Reuses the template's description so isTemplateFor and messages still identify the
            // processed resource.
            Resource processedResource = new ByteArrayResource(processedData, desc);
            processedTemplates[i] = processedResource;
        }

        // After this, getTemplates returns null, and a second call would fail the notNull
        // assertions.
        templates = null;
        templateProcessor = null;

        setResources(processedTemplates);
    }

}
