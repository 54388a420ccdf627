// Stand-in for Confluence's Comment: a comment of the stand-in host's site (see ContentEntityObject), on a page or an
// attachment (then page is the attachment's page), created daysAgo days before the host started.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.content.ContentProperties;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;

public class Comment extends ContentEntityObject {
    public Long pageId;
    public Long attachmentId;
    public Long parentId;
    public String author;
    public int daysAgo;
    public String body = "";
    public boolean inline;
    public CommentStatus status = new CommentStatus("open");
    public ContentProperties properties = new ContentProperties();
    public ContentEntityObject container;
    public Comment parent;
    public final List<Comment> children = new ArrayList<>();
    public ConfluenceUser creator;
    public Date creationDate;
    public Page page;

    public boolean isInlineComment() {
        return inline;
    }

    public Comment getParent() {
        return parent;
    }

    public List<Comment> getChildren() {
        return children;
    }

    public CommentStatus getStatus() {
        return status;
    }

    public void setStatus(CommentStatus status) {
        this.status = status;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getBodyAsStringWithoutMarkup() {
        return Jsoup.parse(body).text();
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public Space getSpace() {
        return page.space;
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    public ContentProperties getProperties() {
        return properties;
    }

    @Override
    public String getUrlPath() {
        return container.getUrlPath() + "#comment-" + id;
    }
}
