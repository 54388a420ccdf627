// Stand-in for Confluence's ContentRepresentation: the stand-in search gives bodies as view HTML.
package com.atlassian.confluence.api.model.content;

public enum ContentRepresentation {
    VIEW
}
