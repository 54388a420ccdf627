/*
 * Comment lookups by spaces and comment type, by page, by user name and by date range. Results
 * come back as Confluence Comments, as Contents, or as BhtCommentWebModels ready for output.
 */
package com.bh.services;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.pages.Comment;
import com.bh.models.dto.BhtCommentWebModel;

import java.util.List;

public interface BhtCommentsService {
    List<BhtCommentWebModel> getSpaceComments(String spaceKeys, String commentType, String dateFrom, String dateTo);

    List<Comment> getPageInlineComments(long pageId);

    List<Comment> getCommentsByDates(List<Comment> comments, String dateFrom, String dateTo);

    List<BhtCommentWebModel> getPageComments(long pageId, String commentsType, String dateFrom, String dateTo);

    List<Content> getUserComments(String userName);

    @Deprecated
    List<Content> getFooterComments();

    List<BhtCommentWebModel> getUserBhtComments(String username);

    @Deprecated
    List<Content> getInlineComments();
}
