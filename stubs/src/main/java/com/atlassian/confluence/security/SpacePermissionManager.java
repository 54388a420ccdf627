// Stand-in for Confluence's SpacePermissionManager: a space's admins hold SETSPACEPERMISSIONS on it.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

public class SpacePermissionManager {
    /**
     * Other permissions are false here; Confluence checks each one.
     */
    public boolean hasPermission(String permission, Space space, ConfluenceUser user) {
        return "SETSPACEPERMISSIONS".equals(permission) && space != null && user != null
                && space.admins.contains(user.getName());
    }
}
