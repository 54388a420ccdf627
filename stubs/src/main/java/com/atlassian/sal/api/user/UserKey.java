// Stand-in for SAL's UserKey: a user's key.
package com.atlassian.sal.api.user;

public class UserKey {
    private final String value;

    public UserKey(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
