// Stand-in for Confluence's PageManager: the pages of the stand-in host's site.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.util.List;
import java.util.stream.Collectors;

import standin.Site;

public class PageManager {
    private final Site site;

    public PageManager(Site site) {
        this.site = site;
    }

    /**
     * currentOnly is ignored here, so deleted pages come back as well.
     */
    public List<Page> getPages(Space space, boolean currentOnly) {
        return site.pages.stream().filter(p -> space != null && space.key.equals(p.spaceKey)).collect(Collectors.toList());
    }

    public Page getPage(String spaceKey, String title) {
        return site.pages.stream().filter(p -> p.spaceKey.equals(spaceKey) && p.title.equals(title)).findFirst().orElse(null);
    }
}
