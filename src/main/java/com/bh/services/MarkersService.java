/*
 * Given a page's comments and its body, returns the text of one comment.
 */
package com.bh.services;

import com.atlassian.confluence.pages.Comment;

import java.util.List;

public interface MarkersService {
    String getFirstComment(List<Comment> comments, String pageBody);
}
