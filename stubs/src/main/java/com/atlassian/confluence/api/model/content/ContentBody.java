// Stand-in for Confluence's ContentBody: a body in one representation.
package com.atlassian.confluence.api.model.content;

public class ContentBody {
    private final String value;

    public ContentBody(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
