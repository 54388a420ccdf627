// Stand-in for Confluence's ConversionContext: the page whose body is being rendered.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;

public class ConversionContext {
    private final Page page;

    public ConversionContext(Page page) {
        this.page = page;
    }

    public String getSpaceKey() {
        return page.getSpaceKey();
    }

    public ContentEntityObject getEntity() {
        return page;
    }
}
