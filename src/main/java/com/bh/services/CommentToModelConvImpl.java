/*
 * Builds BhtCommentWebModel objects for REST responses from two sources: a loaded Comment entity
 * for page and space queries, and a Content result from the CQL user search. The two paths fill
 * different fields and use different conventions. The first gives footer or inline with Resolved
 * or Unresolved and a formatted date. The second gives a fixed comment type, a current status and
 * the raw timestamp text.
 */
package com.bh.services;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentBody;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.link.LinkType;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HTMLSearchableTextUtil;
import com.atlassian.sal.api.user.UserKey;
import com.bh.models.dto.BhtCommentWebModel;
import com.bh.rest.BhtCommentCreator;
import com.bh.rest.BhtPage;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

@Service
public class CommentToModelConvImpl implements CommentToModelConv {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());
    private final UserAccessor userAccessor;

    /**
     * Held per thread because SimpleDateFormat is not thread-safe. The pattern gives the full
     * month name, a two-digit day and the year, in the JVM default locale.
     */
    ThreadLocal<SimpleDateFormat> simpleDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("MMMM dd, yyyy"));

    public CommentToModelConvImpl(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    @Override
    public BhtCommentWebModel convertToModel(Comment comment) {
        BhtCommentWebModel model = new BhtCommentWebModel();

        model.setBody(comment.getBodyAsStringWithoutMarkup());

        BhtCommentCreator bhtCommentCreator = new BhtCommentCreator();

        bhtCommentCreator.setName(comment.getCreator().getFullName());
        // A relative link made of /display/~ followed by the creator's username.
        bhtCommentCreator.setLink("/display/~" + comment.getCreator().getName());
        bhtCommentCreator.setIconLink(userAccessor.getUserProfilePicture(comment.getCreator()).getUriReference());

        model.setCreator(bhtCommentCreator);

        model.setSpace(comment.getSpace().getDisplayTitle());

        BhtPage bhtPage = new BhtPage();

        bhtPage.setTitle(comment.getContainer().getDisplayTitle());
        bhtPage.setLink(comment.getContainer().getUrlPath());

        model.setPage(bhtPage);

        model.setType(comment.isInlineComment() ? "inline" : "footer");

        // The stored selection text is copied when the property is present; otherwise an empty
        // string is stored instead of null.
        if (comment.getProperties().getStringProperty("inline-original-selection") != null) {
            model.setMarkedContent(comment.getProperties().getStringProperty("inline-original-selection"));
        } else {
            model.setMarkedContent("");
        }

        // Dangling comments are grouped with resolved ones; every other status reads Unresolved.
        if (comment.getStatus().isResolved() || comment.getStatus().isDangling()) {
            model.setStatus("Resolved");
        } else {
            model.setStatus("Unresolved");
        }

        model.setLink(comment.getUrlPath());

        model.setCreationDate(simpleDateFormat.get().format(comment.getCreationDate()));

        return model;
    }

    @Override
    public BhtCommentWebModel convertToModel(Content content) throws IOException {
        final BhtCommentWebModel bhtCommentWebModel = new BhtCommentWebModel();

        try {
            String replacedHtml = "";
        if (content.getBody() != null
                && content.getBody().get(ContentRepresentation.VIEW) != null
        ) {
            ContentBody contentBody = content.getBody().get(ContentRepresentation.VIEW);
            // Reduces the view HTML to plain text. The replace call removes the two-character text
            // backslash-n, not real line breaks. A body with no view representation leaves an
            // empty string.
            replacedHtml = HTMLSearchableTextUtil.stripTags(contentBody.getValue()).replace("\\n", "");
        }
        bhtCommentWebModel.setBody(replacedHtml);
        } catch (SAXException e) {
            // If stripping tags fails, setBody is skipped, so the model keeps whatever body it
            // already had.
            LOG.error("[BHT Comments addon] Error parsing comment: " + e.getMessage());
        }

        // Uses the toString of the raw creation timestamp, unlike the formatted date in the
        // Comment overload.
        bhtCommentWebModel.setCreationDate(content.getHistory().getCreatedAt().toString());
        bhtCommentWebModel.setType("comment");
        bhtCommentWebModel.setStatus("current");
        bhtCommentWebModel.setSpace(content.getSpace().getName());
        bhtCommentWebModel.setLocation(content.getExtension("location").toString());
        BhtPage page = new BhtPage();
        // The container is cast to Content, so the search must have expanded it. The page link is
        // the path of the container's web UI link.
        page.setTitle(((Content) content.getContainer()).getTitle());
        page.setLink(((Content) content.getContainer()).getLinks().get(LinkType.WEB_UI).getPath());
        bhtCommentWebModel.setPage(page);
        BhtCommentCreator bhtCommentCreator = new BhtCommentCreator();
        bhtCommentCreator.setDisplayName(content.getHistory().getCreatedBy().getDisplayName());
        // Username and user key are optional on the creator and default to empty strings.
        bhtCommentCreator.setName(content.getHistory().getCreatedBy().optionalUsername().orElse(""));
        bhtCommentCreator.setUserKey(content.getHistory().getCreatedBy().optionalUserKey().map(UserKey::getStringValue).orElse(""));
        bhtCommentCreator.setIconLink(content.getHistory().getCreatedBy().getProfilePicture().getPath());
        bhtCommentWebModel.setCreator(bhtCommentCreator);

        return bhtCommentWebModel;
    }
}
