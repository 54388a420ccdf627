// Stand-in for Confluence's API Space: the space of a content.
package com.atlassian.confluence.api.model.content;

public class Space {
    private final String name;

    public Space(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
