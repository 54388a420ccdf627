// Stand-in for Confluence's UserAccessor: a user's picture from the site file, or the default one.
package com.atlassian.confluence.user;

import com.atlassian.confluence.user.actions.ProfilePictureInfo;

public class UserAccessor {
    public static final String DEFAULT_PICTURE = "/images/icons/profilepics/default.svg";

    public ProfilePictureInfo getUserProfilePicture(ConfluenceUser user) {
        return new ProfilePictureInfo(user.picture == null ? DEFAULT_PICTURE : user.picture);
    }
}
