// Stand-in for Confluence's Person: a content's creator.
package com.atlassian.confluence.api.model.people;

import com.atlassian.confluence.api.model.web.Icon;
import com.atlassian.sal.api.user.UserKey;

import java.util.Optional;

public class Person {
    private final String displayName;
    private final String username;
    private final Icon profilePicture;

    public Person(String displayName, String username, Icon profilePicture) {
        this.displayName = displayName;
        this.username = username;
        this.profilePicture = profilePicture;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Optional<String> optionalUsername() {
        return Optional.ofNullable(username);
    }

    /**
     * The key here is the username itself, while Confluence keeps user keys apart from usernames.
     */
    public Optional<UserKey> optionalUserKey() {
        return optionalUsername().map(UserKey::new);
    }

    public Icon getProfilePicture() {
        return profilePicture;
    }
}
