// Stand-in for Confluence's ContentEntityObject: content of the stand-in host's site. Its public fields are read from
// the site file and linked by the host.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.Comment;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentEntityObject {
    public long id;
    public String title;
    public boolean deleted;
    public final List<Comment> comments = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTitle() {
        return title;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public abstract String getUrlPath();
}
