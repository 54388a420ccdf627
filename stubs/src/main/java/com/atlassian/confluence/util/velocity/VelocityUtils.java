// Stand-in for Confluence's VelocityUtils: renders classpath templates with Apache Velocity, hyphens allowed in
// identifiers as in Confluence's Velocity.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityUtils {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        ENGINE.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        ENGINE.setProperty(RuntimeConstants.PARSER_HYPHEN_ALLOWED, true);
        ENGINE.init();
    }

    public static String getRenderedTemplate(String templateName, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        ENGINE.getTemplate(templateName, "UTF-8").merge(new VelocityContext(context), writer);
        return writer.toString();
    }

    public static String getRenderedContent(String templateContent, Map<String, Object> context) {
        StringWriter writer = new StringWriter();
        ENGINE.evaluate(new VelocityContext(context), writer, "content", templateContent);
        return writer.toString();
    }
}
