// Stand-in for Confluence's Link: a link's path.
package com.atlassian.confluence.api.model.link;

public class Link {
    private final String path;

    public Link(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
