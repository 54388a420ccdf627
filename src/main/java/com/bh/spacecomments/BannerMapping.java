/*
 * Supplies the context map for a page web panel about comments. It reads the page id, space key
 * and title from the current HTTP request and loads the page. The stored icon-switcher setting and
 * stored space list then decide whether the panel shows in that page's space. The page's comments
 * are split into plain comments, inline unresolved threads and inline resolved-or-dangling
 * threads, and its attachments' comments into unresolved and resolved threads. Top-level-only
 * copies of the thread lists serve for counting and for the first-comment lookup, and license
 * state, services and the panel-type flag are added for the template.
 */
package com.bh.spacecomments;

import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.bh.models.SpaceBannerModel;
import com.bh.services.AoModelsService;
import com.bh.services.MarkersService;
import com.bh.services.UsersExtractorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BannerMapping implements ContextProvider {

    private final Logger LOG = LoggerFactory.getLogger(BannerMapping.class);
    private final HttpContext httpContext;
    private final PageService pageService;
    private final PluginLicenseManager pluginLicenseManager;
    private final MarkersService markersService;
    private final UsersExtractorService usersExtractorService;
    private final UserAccessor userAccessor;
    private final AoModelsService aoModelsService;

    public BannerMapping(HttpContext httpContext, PageService pageService,
                         PluginLicenseManager pluginLicenseManager, MarkersService markersService,
                         UsersExtractorService usersExtractorService, UserAccessor userAccessor,
                         AoModelsService aoModelsService) {
        this.httpContext = httpContext;
        this.pageService = pageService;
        this.pluginLicenseManager = pluginLicenseManager;
        this.markersService = markersService;
        this.usersExtractorService = usersExtractorService;
        this.userAccessor = userAccessor;
        this.aoModelsService = aoModelsService;
    }

    /**
     * True only when a license is present and reports no error.
     */
    private boolean licenseOK(){
        boolean licenseIsOK = true;

        if(!pluginLicenseManager.getLicense().isDefined()){
            licenseIsOK = false;
        } else {
            PluginLicense license = pluginLicenseManager.getLicense().get();
            if(license.getError().isDefined()){
                licenseIsOK = false;
            }
        }

        return licenseIsOK;
    }

    @Override
    public void init(Map<String, String> map) throws PluginParseException {

    }

    @Override
    public Map<String, Object> getContextMap(Map<String, Object> map) {
        Map<String, Object> finalMap = new HashMap<>();

        //license is OK:
        boolean licenseIsOK = licenseOK();
        finalMap.put("licenseIsOK", licenseIsOK);

        // Each parameter is null when absent from the request.
        String pageIdFromHttp = httpContext.getRequest().getParameter("pageId");
        String spaceKeyFromHttp = httpContext.getRequest().getParameter("spaceKey");
        String pageTitleFromHttp = httpContext.getRequest().getParameter("title");
        finalMap.put("pageIdFromHttp",pageIdFromHttp);
        finalMap.put("spaceKeyFromHttp",spaceKeyFromHttp);
        finalMap.put("pageTitleFromHttp",pageTitleFromHttp);

        Page page;

        // The space-and-title lookup runs only when pageId is empty and both space key and title
        // are non-empty. Every other case parses pageId, so a request with no pageId and only a
        // space key makes Long.parseLong throw NumberFormatException. The non-short-circuit &
        // evaluates all three checks, which have no side effects.
        if(StringUtils.isEmpty(pageIdFromHttp) & !StringUtils.isEmpty(spaceKeyFromHttp) & !StringUtils.isEmpty(pageTitleFromHttp)){
            page = pageService.getTitleAndSpaceKeyPageLocator(spaceKeyFromHttp, pageTitleFromHttp).getPage();
        } else {
            page = pageService.getIdPageLocator(Long.parseLong(pageIdFromHttp)).getPage();
        }

        List<Comment> allComments = page.getComments();

        try {
            // If getWhatToDisplay returns null, Optional.of throws NullPointerException and the
            // catch below supplies "always", so orElse never changes the value here.
            Optional<String> shouldDisplayOptional = Optional.of(aoModelsService.getIconSwitcher().getWhatToDisplay());
            finalMap.put("shouldDisplay", this.getShouldDisplay(shouldDisplayOptional.orElse("always"), page.getSpaceKey()));
        } catch (Exception e) {
            // Any failure while reading the setting is logged, and the panel is then treated as
            // shown in every space.
            finalMap.put("shouldDisplay", this.getShouldDisplay("always", page.getSpaceKey()));
            LOG.error(String.format("[ BHT ] Error when getting 'getWhatToDisplay': %s", e.getMessage()));
        }


        //simple comments
        List<Comment> allSimpleComments = new ArrayList<Comment>();

        List<Comment> allInlineUnresolvedComments = new ArrayList<Comment>();
        List<Comment> allInlineResolvedComments = new ArrayList<Comment>();

        //get main page comments
        for(Comment comment : allComments){
            // Plain comments are all non-inline ones, replies included, since no parent check is
            // made.
            if(!comment.isInlineComment()){
                allSimpleComments.add(comment);
            }
        }

        for(Comment comment: allComments){
            // Each top-level inline comment that is neither resolved nor dangling is added,
            // followed directly by its replies, so the list is grouped thread by thread. Replies
            // are not filtered by status.
            if(comment.isInlineComment() && !comment.getStatus().isResolved() && !comment.getStatus().isDangling() && comment.getParent() == null){
                allInlineUnresolvedComments.add(comment);
                allInlineUnresolvedComments.addAll(comment.getChildren());
            }
        }

        //get resolved & dangling comments
        for(Comment comment :allComments){
            // The second branch has no inline check, so any top-level dangling comment lands here.
            // Dangling ones are excluded by the loop above, which keeps them out of the unresolved
            // list.
            if((comment.isInlineComment() && comment.getStatus().isResolved() && comment.getParent() == null) ||
                    (comment.getParent() == null &&comment.getStatus().isDangling())){
                allInlineResolvedComments.add(comment);
                allInlineResolvedComments.addAll(comment.getChildren());
            }
        }

        //get current page comments for attachments
        List<Attachment> pageAttachments = page.getAttachments();
        List<Comment> attachmentsInlineComments = new ArrayList<Comment>();
        List<Comment> attachmentsInlineUnresComments = new ArrayList<Comment>();
        List<Comment> attachmentsInlineResComments = new ArrayList<Comment>();

        for(Attachment attachment : pageAttachments){
            attachmentsInlineComments.addAll(attachment.getComments());
        }

        for(Comment comment : attachmentsInlineComments){
            // Attachment comments are split only by resolved status and deletion, with no inline
            // check, and each kept thread starter is followed by its replies.
            if(!comment.getStatus().isResolved() && !comment.isDeleted() && comment.getParent() == null){
                attachmentsInlineUnresComments.add(comment);
                attachmentsInlineUnresComments.addAll(comment.getChildren());
            }
        }

        for(Comment comment : attachmentsInlineComments){
            if(comment.getStatus().isResolved() && !comment.isDeleted() && comment.getParent() == null){
                attachmentsInlineResComments.add(comment);
                attachmentsInlineResComments.addAll(comment.getChildren());
            }
        }

        //top-level comments only, for counting
        List<Comment> pageUnresMainForCount = new ArrayList<Comment>();
        List<Comment> pageResMainForCount = new ArrayList<Comment>();

        List<Comment> attachUnresMainForCount = new ArrayList<Comment>();
        List<Comment> attachResMainForCount = new ArrayList<Comment>();

        // Threads are counted by their starters: one unresolved inline comment with two replies
        // gives three entries in the list above but one here.
        for(Comment comment : allInlineUnresolvedComments){
            if(comment.getParent() == null){
                pageUnresMainForCount.add(comment);
            }
        }

        for(Comment comment : allInlineResolvedComments){
            if(comment.getParent() == null){
                pageResMainForCount.add(comment);
            }
        }

        for(Comment comment : attachmentsInlineUnresComments){
            if(comment.getParent() == null){
                attachUnresMainForCount.add(comment);
            }
        }

        for(Comment comment : attachmentsInlineResComments){
            if(comment.getParent() == null){
                attachResMainForCount.add(comment);
            }
        }

        //get first comment text:
        finalMap.put("firstUnresComment", markersService.getFirstComment(pageUnresMainForCount, page.getBodyAsString()));
        finalMap.put("firstResComment", markersService.getFirstComment(pageResMainForCount, page.getBodyAsString()));

        finalMap.put("pageUnresMainForCount", pageUnresMainForCount);
        finalMap.put("pageResMainForCount", pageResMainForCount);
        finalMap.put("attachUnresMainForCount", attachUnresMainForCount);
        finalMap.put("attachResMainForCount", attachResMainForCount);


        finalMap.put("allSimpleComments", allSimpleComments);
        finalMap.put("allInlineUnresolvedComments", allInlineUnresolvedComments);
        finalMap.put("allInlineResolvedComments", allInlineResolvedComments);
        finalMap.put("attachmentsInlineUnresComments", attachmentsInlineUnresComments);
        finalMap.put("attachmentsInlineResComments", attachmentsInlineResComments);


        finalMap.put("contextPath", httpContext.getRequest().getContextPath());
        // Services are placed in the map so the template can call them directly.
        finalMap.put("usersExtractorService", usersExtractorService);
        finalMap.put("userAccessor", userAccessor);

        finalMap.put("displayMainDialog", aoModelsService.getPanelType().isDisplayMainDialog());

        return finalMap;
    }
    /**
     * Decides visibility for a space key: "always" shows, "hide" hides only listed spaces,
     * "display" shows only listed spaces, and any other value shows. For example, "display" with
     * key ABC and stored models only for XYZ returns false, while "hide" with the same data
     * returns true. Keys are compared with equals, so case matters.
     */
    private boolean getShouldDisplay(String iconsSwitcherValue, String spaceKey) {
        // if what to display = 'always'
        if (iconsSwitcherValue.equals("always")) {
            return true;
        }

        // if what to display 'hide' exclude spaces from list
        if (iconsSwitcherValue.equals("hide")) {
            // The stored list is loaded again on each call; a "hide" value whose space is not
            // listed falls through to the final return true.
            for (SpaceBannerModel spaceBannerModel : aoModelsService.getAllModels()) {
                if (spaceKey.equals(spaceBannerModel.getSpaceKey())) {
                    return false;
                }
            }
        }

        // if what to display 'display' include spaces from list
        if (iconsSwitcherValue.equals("display")) {
            for (SpaceBannerModel spaceBannerModel : aoModelsService.getAllModels()) {
                if (spaceKey.equals(spaceBannerModel.getSpaceKey())) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

}
