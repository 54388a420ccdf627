// Stand-in for Confluence's Expansion: what a search asks to have filled. The stand-in search fills everything.
package com.atlassian.confluence.api.model;

public class Expansion {
    public Expansion(String propertyName) {
    }

    public Expansion(String propertyName, Expansions subExpansions) {
    }
}
