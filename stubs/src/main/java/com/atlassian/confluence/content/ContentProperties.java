// Stand-in for Confluence's ContentProperties: the string properties of a comment, as the site file gives them.
package com.atlassian.confluence.content;

import java.util.HashMap;

public class ContentProperties extends HashMap<String, String> {
    public String getStringProperty(String key) {
        return get(key);
    }
}
