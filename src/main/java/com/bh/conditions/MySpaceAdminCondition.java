/*
 * Shows a web item only to users who may administer the current space: system administrators,
 * Confluence administrators, or users who hold the space's SETSPACEPERMISSIONS permission. The
 * space comes from the web interface context and the user from the current request thread.
 */
package com.bh.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;

public class MySpaceAdminCondition extends BaseConfluenceCondition {
    private final SpacePermissionManager spacePermissionManager;
    private final PermissionManager permissionManager;

    public MySpaceAdminCondition(SpacePermissionManager spacePermissionManager,
                                 PermissionManager permissionManager) {
        this.spacePermissionManager = spacePermissionManager;
        this.permissionManager = permissionManager;
    }


    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {

        Space space = webInterfaceContext.getSpace();
        // Read from the thread-local user of the current request and passed to all three
        // permission checks as it is.
        ConfluenceUser confluenceUser = AuthenticatedUserThreadLocal.get();

        boolean isSysAdmin = permissionManager.isSystemAdministrator(confluenceUser);
        boolean isConfAdmin = permissionManager.isConfluenceAdministrator(confluenceUser);

        // All three checks run on every call, even when an earlier one already grants access,
        // because their results are stored before they are combined.
        boolean res = spacePermissionManager.hasPermission("SETSPACEPERMISSIONS", space, confluenceUser);

        return isSysAdmin || isConfAdmin || res;
    }
}
