// Stand-in for the Atlassian plugin system's Condition: whether a web panel or web item shows.
package com.atlassian.plugin.web;

import java.util.Map;

/**
 * No init here; Confluence's Condition also has init(params).
 */
public interface Condition {
    boolean shouldDisplay(Map<String, Object> context);
}
