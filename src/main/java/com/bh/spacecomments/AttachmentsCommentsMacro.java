/*
 * Renders a macro that lists comments made on page attachments. Each execution picks a template
 * from the plugin license state and copies display flags, column widths and date formatters from
 * the macro parameters into a Velocity context. It resolves the target page from the space and
 * page-title parameters, or from the content being rendered. After a view-permission check it
 * gathers the top-level, non-deleted comments on that page's attachments. It also gathers a second
 * set covering the page plus every descendant the current user may view, then renders the
 * template.
 */
package com.bh.spacecomments;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Attachment;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AttachmentsCommentsMacro implements Macro{
    /**
     * Static, so one value is shared by every instance; execute assigns it first on every call and
     * reads it when rendering.
     */
    private static String TEMPLATE;
    private final PluginLicenseManager pluginLicenseManager;
    private final PageManager pageManager;
    private final PermissionManager permissionManager;

    public AttachmentsCommentsMacro(PluginLicenseManager pluginLicenseManager, PageManager pageManager, PermissionManager permissionManager) {
        this.pluginLicenseManager = pluginLicenseManager;
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
    }

    @Override
    public String execute(Map<String, String> params, String body, ConversionContext conversionContext) throws MacroExecutionException {
        Map<String, Object> context = MacroUtils.defaultVelocityContext();

        // Only a defined license with no error selects the full template. A missing license or one
        // carrying an error selects the no-license template, and the rest of the context is still
        // built either way.
        if(pluginLicenseManager.getLicense().isDefined()){
            PluginLicense license = pluginLicenseManager.getLicense().get();
            if(license.getError().isDefined()){
                TEMPLATE = "templates/no-license.vm";
            } else{
                TEMPLATE = "templates/macros/attachments-macro-2.vm";
            }
        } else {
            TEMPLATE = "templates/no-license.vm";
        }
        
        // Boolean.valueOf returns false for a missing (null) parameter and true only for "true" in
        // any letter case, so every flag defaults to off.
        Boolean inlineToDisplay = Boolean.valueOf(params.get("inline"));
        context.put("inlineToDisplay", inlineToDisplay);

        Boolean descendents = Boolean.valueOf(params.get("include-descendents"));
        context.put("descendents", descendents);

        Boolean isResolved = Boolean.valueOf(params.get("is-resolved"));
        context.put("isResolved", isResolved);

        context.put("author", Boolean.valueOf(params.get("author")));
        context.put("date", Boolean.valueOf(params.get("date")));
        context.put("page-name", Boolean.valueOf(params.get("page-name")));

        // Widths pass through as raw strings and are null when the parameter is absent.
        context.put("comment-column-width", params.get("comment-column-width"));
        context.put("attachment-column-width", params.get("attachment-column-width"));
        context.put("author-column-width", params.get("author-column-width"));
        context.put("date-column-width", params.get("date-column-width"));

        context.put("StringUtils", StringUtils.class);

        //get page where macro was inserted;
        String spaceKey = "";
        String pageTitle = "";

        // An explicit space parameter wins, while an empty or missing one falls back to the space
        // of the content being rendered; the page title below follows the same rule.
        if(!StringUtils.isEmpty(params.get("space"))){
            spaceKey = params.get("space");
        } else {
            spaceKey = conversionContext.getSpaceKey();
        }

        if(!StringUtils.isEmpty(params.get("page-title"))){
            pageTitle = params.get("page-title");
        } else {
            pageTitle = conversionContext.getEntity().getTitle();
        }

        Page pageWithAttachments = pageManager.getPage(spaceKey, pageTitle);
        // A page that is not found or not viewable by the current user ends the macro with a fixed
        // message instead of the template.
        if (pageWithAttachments == null || !permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, pageWithAttachments)) {
            return "<b>"+"You have no access to this page or it does not exist"+"</b>";
        }
        context.put("pageWithAttachments", pageWithAttachments);
 
        List<Attachment> pageAttachments = pageWithAttachments.getAttachments();

        boolean hasVersionedComments = false;
        // The loop does not stop at the first match; the flag ends up true if any non-deleted
        // attachment has a version comment.
        for(Attachment attachment : pageAttachments){
            if(!attachment.isDeleted() && attachment.isVersionCommentAvailable()){
                hasVersionedComments = true;
            }
        }

        context.put("hasVersionedComments",hasVersionedComments);
        context.put("pageAttachments", pageAttachments);

        String dateFormat = params.get("date-format");

        if(!StringUtils.isEmpty(dateFormat)){
            // The pattern comes directly from the macro parameter, and SimpleDateFormat throws
            // IllegalArgumentException for an invalid one. Without the parameter no Formatter key
            // is set.
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            context.put("Formatter", formatter);
        }

        Boolean confDate = Boolean.valueOf(params.get("apply-confluence-date"));
        if(confDate){
            SimpleDateFormat confFormatter = new SimpleDateFormat("dd MMM yyyy");
            context.put("confFormatter", confFormatter);
        }

        //get inline comments
        List<Comment> attachmentsInlineComments = new ArrayList<Comment>();
        List<Comment> parentInlineComments = new ArrayList<Comment>();

        //get comments of current page attachments

        for (Attachment attachment : pageAttachments){
            attachmentsInlineComments.addAll(attachment.getComments());
        }

        for(Comment comment : attachmentsInlineComments){
            // Replies (comments with a parent) and deleted comments are left out, so this list
            // holds only thread starters on the current page's attachments.
            if(!comment.isDeleted() && comment.getParent() == null ){
                parentInlineComments.add(comment);
            }
        }
        
        context.put("parentInlineComments",parentInlineComments);

        //get descendents comments
        List<Page> pagesDescendents = pageWithAttachments.getDescendants();

        Set<Attachment> allAttachments = new HashSet<Attachment>();

        // The page's own attachments go in unconditionally because its view permission was checked
        // above; the HashSet merges any attachment that also comes back from a descendant.
        allAttachments.addAll(pageWithAttachments.getAttachments());

        for(Page page : pagesDescendents){
            // Descendant pages are checked one by one, so attachments of pages the user cannot
            // view are dropped without ending the macro.
            if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
                allAttachments.addAll(page.getAttachments());
            }
        }

        context.put("allAttachments", allAttachments);

        Set<Comment> inlineAllComments = new HashSet<Comment>();
        Set<Comment> parentInlineAllComments = new HashSet<Comment>();

        for(Attachment attachment : allAttachments){
            inlineAllComments.addAll(attachment.getComments());
        }

        // Same top-level, non-deleted filter as above, applied to the wider set; both sets are
        // unordered.
        for(Comment comment : inlineAllComments){
            if(!comment.isDeleted() && comment.getParent() == null ){
                parentInlineAllComments.add(comment);
            }
        }
        

        context.put("parentInlineAllComments",parentInlineAllComments);

        return VelocityUtils.getRenderedTemplate(TEMPLATE, context);
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public OutputType getOutputType() {
        return OutputType.BLOCK;
    }
}
