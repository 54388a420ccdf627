// Stand-in for Confluence's SpaceManager: the spaces of the stand-in host's site.
package com.atlassian.confluence.spaces;

import java.util.List;

import standin.Site;

public class SpaceManager {
    private final Site site;

    public SpaceManager(Site site) {
        this.site = site;
    }

    public Space getSpace(String key) {
        return site.space(key);
    }

    public List<Space> getAllSpaces() {
        return site.spaces;
    }
}
