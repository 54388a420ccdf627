// Stand-in for Confluence's PermissionManager: a page with viewers is viewable by them alone, any other page by all;
// a missing page by nobody. The admin flags come from the site file.
package com.atlassian.confluence.security;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.ConfluenceUser;

public class PermissionManager {
    /**
     * The permission is ignored and non-page targets are refused; Confluence checks both.
     */
    public boolean hasPermission(ConfluenceUser user, Permission permission, Object target) {
        if (!(target instanceof Page)) {
            return false;
        }
        Page page = (Page) target;
        return page.viewers.isEmpty() || user != null && page.viewers.contains(user.getName());
    }

    public boolean isSystemAdministrator(ConfluenceUser user) {
        return user != null && user.systemAdmin;
    }

    public boolean isConfluenceAdministrator(ConfluenceUser user) {
        return user != null && user.confluenceAdmin;
    }
}
