// Stand-in for Confluence's PageService: locates pages of the stand-in host's site.
package com.atlassian.confluence.content.service;

import com.atlassian.confluence.content.service.page.SinglePageLocator;
import com.atlassian.confluence.pages.PageManager;

import standin.Site;

public class PageService {
    private final Site site;
    private final PageManager pageManager;

    public PageService(Site site, PageManager pageManager) {
        this.site = site;
        this.pageManager = pageManager;
    }

    public SinglePageLocator getIdPageLocator(long pageId) {
        return () -> site.page(pageId);
    }

    public SinglePageLocator getTitleAndSpaceKeyPageLocator(String spaceKey, String title) {
        return () -> pageManager.getPage(spaceKey, title);
    }
}
