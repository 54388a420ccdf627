// Stand-in for Confluence's API Content: a content as a search gives it.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.link.Link;
import com.atlassian.confluence.api.model.link.LinkType;

import java.util.Map;

public class Content {
    private final String title;
    private final Map<ContentRepresentation, ContentBody> body;
    private final History history;
    private final Space space;
    private final Map<String, Object> extensions;
    private final Content container;
    private final Map<LinkType, Link> links;

    /**
     * This stub builds Content through a public constructor taking every field, while Confluence
     * builds Content through Content.builder().
     */
    public Content(String title, Map<ContentRepresentation, ContentBody> body, History history, Space space,
                   Map<String, Object> extensions, Content container, Map<LinkType, Link> links) {
        this.title = title;
        this.body = body;
        this.history = history;
        this.space = space;
        this.extensions = extensions;
        this.container = container;
        this.links = links;
    }

    public String getTitle() {
        return title;
    }

    public Map<ContentRepresentation, ContentBody> getBody() {
        return body;
    }

    public History getHistory() {
        return history;
    }

    public Space getSpace() {
        return space;
    }

    public Object getExtension(String key) {
        return extensions.get(key);
    }

    public Content getContainer() {
        return container;
    }

    public Map<LinkType, Link> getLinks() {
        return links;
    }
}
