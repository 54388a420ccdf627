/*
 * Renders a Confluence macro that lists comments from one page and, for the template to choose
 * from, from that page's descendants that the current user may view. execute picks a template from
 * the plugin license state and copies the macro parameters into a Velocity context. It then
 * resolves the target page from the parameters or the rendering context and sorts comments into
 * plain, all-inline, unresolved-inline and resolved-or-dangling-inline lists, once for the page
 * alone and once for the page together with its descendants. If the user lacks VIEW permission on
 * the page, a fixed bold message is returned and no template is rendered.
 */
package com.bh.spacecomments;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.bh.services.UsersExtractorService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PagesCommentsMacro implements Macro {

    /**
     * Static, so one value is shared by every instance of the macro; execute assigns it on each of
     * its paths before reading it at the render step.
     */
    private static String TEMPLATE;
    private final PluginLicenseManager pluginLicenseManager;
    private final PageManager pageManager;
    private final UsersExtractorService usersExtractorService;
    private final PermissionManager permissionManager;


    /**
     * The four collaborators are stored as given and are used only inside execute.
     */
    public PagesCommentsMacro (PluginLicenseManager pluginLicenseManager, PageManager pageManager, UsersExtractorService usersExtractorService, PermissionManager permissionManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.pageManager = pageManager;
        this.usersExtractorService = usersExtractorService;
        this.permissionManager = permissionManager;
    }

    /**
     * Builds the Velocity context and returns the rendered HTML. The parameter values arrive as
     * strings keyed by the macro's parameter names, and the body argument is never read.
     */
    @Override
    public String execute(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException, NullPointerException {
        Map<String, Object> context = MacroUtils.defaultVelocityContext();
        // The no-license template is chosen both when no license exists and when the license
        // carries an error; only an error-free license selects the comments template. The full
        // context is still built either way.
        if (pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense license = (PluginLicense) pluginLicenseManager.getLicense().get();
            if (license.getError().isDefined()) {
                TEMPLATE = "templates/no-license.vm";
            } else {
                TEMPLATE = "templates/macros/page_comments_with_replies-simple.vm";
            }
        } else {
            TEMPLATE = "templates/no-license.vm";
        }

        String pageNameParam = params.get("page-title");
        String spaceKeyParam = params.get("space-key");
        // Boolean.valueOf gives FALSE for null and for any text other than "true" (case ignored),
        // so an omitted flag switches that feature off.
        Boolean dateParam = Boolean.valueOf(params.get("date"));
        Boolean commentAuthor = Boolean.valueOf(params.get("author"));
        Boolean descendents = Boolean.valueOf(params.get("include-descendents"));
        Boolean includePageName = Boolean.valueOf(params.get("display-page-name"));
        Boolean includeContentBody = Boolean.valueOf(params.get("content-body"));
        Boolean parentComment = Boolean.valueOf(params.get("parent-comment"));
        Boolean isInline = Boolean.valueOf(params.get("inline-comments"));
        String resolvedOrUnresolved = params.get("inline-comments-type");
        String dateFormat = params.get("date-format");
        String bodyLength = params.get("body-length");
        // Stays 0 when body-length is omitted; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of execute.
        int bodyLengthInt = 0;
        if (bodyLength != null) {
            bodyLengthInt = Integer.parseInt(params.get("body-length"));
        }
        context.put("bodyLengthInt", bodyLengthInt);
        String commentedContentColumnWidthFromParams = params.get("commented-content-column-width");
        String authorColumnWidthFromParams = params.get("author-column-width");
        String commentColumnWidthFromParams = params.get("comment-column-width");
        String isResolvedColumnWidthFromParams = params.get("is-resolved-column-width");
        String pageNameColumnWidthFromParams = params.get("page-name-column-width");
        String dateColumnWidthFromParams = params.get("date-column-width");
        // Column widths are passed through unchanged and may be null, so the template must handle
        // absent values.
        context.put("commentedContentColumnWidthFromParams", commentedContentColumnWidthFromParams);
        context.put("authorColumnWidthFromParams", authorColumnWidthFromParams);
        context.put("commentColumnWidthFromParams", commentColumnWidthFromParams);
        context.put("isResolvedColumnWidthFromParams", isResolvedColumnWidthFromParams);
        context.put("pageNameColumnWidthFromParams", pageNameColumnWidthFromParams);
        context.put("dateColumnWidthFromParams", dateColumnWidthFromParams);
        context.put("Date", dateParam);
        context.put("CommentAuthor", commentAuthor);
        context.put("Descendents", descendents);
        context.put("IncludePageName", includePageName);
        context.put("IncludeContentBody", includeContentBody);
        context.put("IsInline", isInline);
        context.put("ResolvedOrUnresolved", resolvedOrUnresolved);
        // Velocity calls methods on context objects, so an instance is placed here to let the
        // template reach the StringUtils helpers.
        context.put("StringUtils", new StringUtils());
        context.put("DateFormat", dateFormat);
        context.put("ParentComment", parentComment);
        context.put("usersExtractorService", this.usersExtractorService);
        // Formatter is only added for a non-empty date-format, so the template must check that it
        // is present. A pattern that SimpleDateFormat rejects throws IllegalArgumentException
        // here.
        if (!StringUtils.isEmpty(dateFormat)) {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            context.put("Formatter", formatter);
        }

        // When apply-confluence-date is "true", a second formatter with a fixed day, short month
        // and four-digit year pattern is offered alongside any custom Formatter.
        boolean confDate = Boolean.parseBoolean(params.get("apply-confluence-date"));
        if (confDate) {
            SimpleDateFormat confFormatter = new SimpleDateFormat("dd MMM yyyy");
            context.put("confFormatter", confFormatter);
        }

        String spaceTitle;
        // An explicit space-key parameter takes precedence over the space of the page being
        // rendered.
        if (spaceKeyParam != null) {
            spaceTitle = spaceKeyParam;
        } else {
            spaceTitle = conversionContext.getSpaceKey();
        }
        String pageTitle;
        if (pageNameParam != null) {
            // Everything up to the first colon is dropped. "DOC:Release Notes" becomes "Release
            // Notes", and "A:B:C" becomes "B:C". The space still comes from space-key or the
            // context, never from the prefix.
            if (pageNameParam.contains(":")) {
                pageTitle = pageNameParam.substring(pageNameParam.indexOf(":") + 1);
            } else {
                pageTitle = pageNameParam;
            }
        } else {
            // Without page-title, the macro reports on the page it is placed on.
            pageTitle = conversionContext.getEntity().getTitle();
        }

        Page currentPage = pageManager.getPage(spaceTitle, pageTitle);
        // Visibility is checked for the thread's authenticated user, so the same macro can render
        // differently for each viewer.
        if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, currentPage)) {
        // Fetched once here and reused for every combined list below.
        List<Page> descendentsFromSpecifiedPage = currentPage.getDescendants();



            //Current Page  ALL , ONLY inline unresolved inline resolved
            List<Comment> currentPageALLComments = currentPage.getComments();

            // Plain comments are the ones that are not inline. The remaining three passes split
            // the same list by inline status and resolution.
            List<Comment> currentPageSimpleNOTInlineComments = new ArrayList<Comment>();
            for (Comment comment : currentPageALLComments) {
                if (!comment.isInlineComment()) {
                    currentPageSimpleNOTInlineComments.add(comment);
                }
            }
            context.put("CurrentPageSimpleNOTInlineComments", currentPageSimpleNOTInlineComments);


            List<Comment> currentPageAllInlineComments = new ArrayList<Comment>();
            for (Comment comment : currentPageALLComments) {
                if (comment.isInlineComment()) {
                    currentPageAllInlineComments.add(comment);
                }
            }
            context.put("CurrentPageAllInlineComments", currentPageAllInlineComments);

            // Unresolved means inline, not resolved and not dangling.
            List<Comment> currentPageInlineUnresolvedComments = new ArrayList<Comment>();
            for (Comment comment : currentPageALLComments) {
                if (comment.isInlineComment() && !comment.getStatus().isResolved() && (!comment.getStatus().isDangling())) {
                    currentPageInlineUnresolvedComments.add(comment);
                }
            }
            context.put("CurrentPageInlineUnresolvedComments", currentPageInlineUnresolvedComments);

            // Dangling inline comments are grouped with the resolved ones. Together with the
            // condition above, every inline comment falls into exactly one of these two lists.
            List<Comment> currentPageInlineResolvedComments = new ArrayList<Comment>();
            for (Comment comment : currentPageALLComments) {
                if ((comment.isInlineComment() && comment.getStatus().isResolved()) || (comment.isInlineComment() && comment.getStatus().isDangling())) {
                    currentPageInlineResolvedComments.add(comment);
                }
            }
            context.put("CurrentPageInlineResolvedComments", currentPageInlineResolvedComments);


            //All descendents ALL , ONLY inline unresolved inline resolved

            List<Comment> allComments = new ArrayList<Comment>();
            // Each descendant is checked on its own, so a page the user cannot view adds no
            // comments even when the root page is visible.
            for (Page page : descendentsFromSpecifiedPage) {
                if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
                    allComments.addAll(page.getComments());
                }
            }

            List<Comment> allSimpleNOTInlineComments = new ArrayList<Comment>();
            for (Comment comment : allComments) {
                if (!comment.isInlineComment()) {
                    allSimpleNOTInlineComments.add(comment);
                }
            }
            // The root page's comments are appended after the descendants' comments and no sorting
            // is done, so the template receives descendants first and the root page last.
            allSimpleNOTInlineComments.addAll(currentPageSimpleNOTInlineComments);
            context.put("AllSimpleNOTInlineComments", allSimpleNOTInlineComments);

            List<Comment> allInlineComments = new ArrayList<Comment>();
            for (Comment comment : allComments) {
                if (comment.isInlineComment()) {
                    allInlineComments.add(comment);
                }
            }
            // Same ordering as above: descendants' inline comments first, then the root page's.
            allInlineComments.addAll(currentPageAllInlineComments);
            context.put("AllInlineComments", allInlineComments);

            List<Comment> allInlineUnresolvedComments = new ArrayList<Comment>();
            for (Comment comment : allComments) {
                if (comment.isInlineComment() && !comment.getStatus().isResolved() && (!comment.getStatus().isDangling())) {
                    allInlineUnresolvedComments.add(comment);
                }
            }
            // Uses the same unresolved test as the single-page list, so the combined list matches
            // the root-only list once the root's entries are appended.
            allInlineUnresolvedComments.addAll(currentPageInlineUnresolvedComments);
            context.put("AllInlineUnresolvedComments", allInlineUnresolvedComments);

            List<Comment> allInlineResolvedComments = new ArrayList<Comment>();
            for (Comment comment : allComments) {
                if ((comment.isInlineComment() && comment.getStatus().isResolved()) || (comment.isInlineComment() && comment.getStatus().isDangling())) {
                    allInlineResolvedComments.add(comment);
                }
            }
            // Dangling inline comments from descendants are counted as resolved here as well.
            allInlineResolvedComments.addAll(currentPageInlineResolvedComments);
            context.put("AllInlineResolvedComments", allInlineResolvedComments);

            context.put("usersExtractorService", this.usersExtractorService);
            // Renders whichever template the license check selected, with the full context.
            return VelocityUtils.getRenderedTemplate(TEMPLATE, context);
        } else {
            // Returned as raw HTML, and also reached when the page cannot be found by that space
            // and title.
            return "<b>"+"You have no access to this page or it does not exist"+"</b>";
        }
    }

    /**
     * No body is accepted, which matches execute never reading its body argument.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * The output is placed as a block element rather than inline within text.
     */
    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
