// Stand-in for Confluence's Page: a page of the stand-in host's site (see ContentEntityObject).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

public class Page extends ContentEntityObject {
    public String spaceKey;
    public Long parentId;
    public String body = "";
    public List<String> viewers = new ArrayList<>();
    public Space space;
    public final List<Page> children = new ArrayList<>();
    public final List<Attachment> attachments = new ArrayList<>();

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getBodyAsString() {
        return body;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public List<Page> getDescendants() {
        List<Page> descendants = new ArrayList<>();
        for (Page child : children) {
            descendants.add(child);
            descendants.addAll(child.getDescendants());
        }
        return descendants;
    }

    @Override
    public String getUrlPath() {
        return "/pages/viewpage.action?pageId=" + id;
    }
}
