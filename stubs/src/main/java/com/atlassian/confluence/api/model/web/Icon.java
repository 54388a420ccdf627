// Stand-in for Confluence's Icon: a picture's path.
package com.atlassian.confluence.api.model.web;

public class Icon {
    private final String path;

    public Icon(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
