/*
 * Makes host services available to the plugin's other components. The constructor parameters carry
 * @ConfluenceImport and @ComponentImport, so the Atlassian Spring Scanner imports each listed
 * service from the host application. Other classes can then receive those services through
 * constructor injection. The constructor body is empty, and nothing is stored or called here.
 */
package com.bh.spacecomments;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;

import javax.inject.Inject;

public class ConfluenceImports {
    /**
     * Each parameter is one import, so a service dropped from this list may no longer be
     * injectable elsewhere in the plugin. A service needed elsewhere and not yet imported belongs
     * here as one more annotated parameter.
     */
    @Inject
    public ConfluenceImports(
            @ConfluenceImport PageManager pageManager,
            @ConfluenceImport PageService pageService,
            @ConfluenceImport HttpContext httpContext,
            @ConfluenceImport PluginLicenseManager pluginLicenseManager,
            @ConfluenceImport XhtmlContent xhtmlContent,
            @ConfluenceImport TemplateRenderer templateRenderer,
            @ConfluenceImport SpaceManager spaceManager,
            @ComponentImport SpaceService spaceService,
            @ConfluenceImport PermissionManager permissionManager,
            @ConfluenceImport SpacePermissionManager spacePermissionManager,
            @ConfluenceImport BandanaManager bandanaManager,
            @ConfluenceImport UserAccessor userAccessor,
            @ComponentImport ContentService contentService,
            @ComponentImport ActiveObjects activeObjects,
            @ComponentImport CQLSearchService cqlSearchService,
            @ComponentImport CommentManager commentManager) {
    }
}
