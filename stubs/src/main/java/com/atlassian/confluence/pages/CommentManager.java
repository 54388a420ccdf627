// Stand-in for Confluence's CommentManager: the comments of a page of the stand-in host's site.
package com.atlassian.confluence.pages;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import standin.Site;

public class CommentManager {
    private final Site site;

    public CommentManager(Site site) {
        this.site = site;
    }

    public List<Comment> getPageComments(long pageId, Date since, String ignoreUsername) {
        return site.page(pageId).getComments().stream()
                .filter(c -> c.getCreationDate().after(since) && !c.author.equals(ignoreUsername))
                .collect(Collectors.toList());
    }
}
