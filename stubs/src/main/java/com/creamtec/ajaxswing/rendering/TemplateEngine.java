/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.rendering;

import freemarker.template.Configuration;

/** The host's FreeMarker engine for component templates, loading them from the class path. */
public class TemplateEngine {
    private static TemplateEngine instance;
    private final Configuration configuration;

    private TemplateEngine() {
        configuration = new Configuration(Configuration.VERSION_2_3_32);
        configuration.setClassForTemplateLoading(TemplateEngine.class, "/");
        configuration.setDefaultEncoding("UTF-8");
    }

    public static synchronized TemplateEngine getInstance() {
        if (instance == null)
            instance = new TemplateEngine();
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
