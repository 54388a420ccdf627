// Stand-in for the host's TemplateRenderer: only imported by ConfluenceImports, so it holds nothing.
package com.atlassian.templaterenderer;

public interface TemplateRenderer {
}
