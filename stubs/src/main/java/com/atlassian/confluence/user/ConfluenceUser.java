// Stand-in for Confluence's ConfluenceUser: a user of the stand-in host's site, with its admin flags and picture.
package com.atlassian.confluence.user;

public class ConfluenceUser {
    public String name;
    public String fullName;
    public boolean systemAdmin;
    public boolean confluenceAdmin;
    public String picture;

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }
}
