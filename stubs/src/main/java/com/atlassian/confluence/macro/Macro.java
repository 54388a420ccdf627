// Stand-in for Confluence's Macro: an xhtml-macro module of a page body.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface Macro {
    String execute(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException;

    BodyType getBodyType();

    OutputType getOutputType();

    enum BodyType { NONE }

    enum OutputType { BLOCK }
}
