/*
 * Turns a list of comments into the list of the users behind them.
 */
package com.bh.services;

import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.List;

public interface UsersExtractorService {
    List<ConfluenceUser> getUsers(List<Comment> comments);
}
