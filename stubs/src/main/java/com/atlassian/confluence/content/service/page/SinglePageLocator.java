// Stand-in for Confluence's SinglePageLocator: finds one page, or null.
package com.atlassian.confluence.content.service.page;

import com.atlassian.confluence.pages.Page;

public interface SinglePageLocator {
    Page getPage();
}
