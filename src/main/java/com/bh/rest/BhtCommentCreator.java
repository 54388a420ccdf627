/*
 * Mutable bean for a comment's author inside BhtCommentWebModel: a name, a display name, a user
 * key and two links, all strings that start null. RestTest finds Bob Reader under name in the
 * space list, and Sam Spaceadmin under displayName in the user search.
 */
package com.bh.rest;

public class BhtCommentCreator {
    private String name;
    private String displayName;
    private String userKey;
    private String link;
    private String iconLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }
}
