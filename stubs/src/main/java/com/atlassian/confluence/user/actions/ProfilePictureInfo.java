// Stand-in for Confluence's ProfilePictureInfo: the path of a user's picture.
package com.atlassian.confluence.user.actions;

public class ProfilePictureInfo {
    private final String uriReference;

    public ProfilePictureInfo(String uriReference) {
        this.uriReference = uriReference;
    }

    public String getUriReference() {
        return uriReference;
    }
}
