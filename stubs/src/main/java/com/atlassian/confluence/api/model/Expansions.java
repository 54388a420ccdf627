// Stand-in for Confluence's Expansions: a set of expansions. The stand-in search fills everything.
package com.atlassian.confluence.api.model;

public class Expansions {
    public static Expansions of(String... expansions) {
        return new Expansions();
    }
}
