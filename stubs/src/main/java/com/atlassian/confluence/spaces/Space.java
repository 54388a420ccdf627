// Stand-in for Confluence's Space: a space of the stand-in host's site, with the names of its admins.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.List;

public class Space {
    public String key;
    public String name;
    public List<String> admins = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public String getDisplayTitle() {
        return name;
    }
}
