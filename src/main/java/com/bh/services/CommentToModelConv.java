/*
 * Turns a Confluence Comment, or a Content from the search API, into a BhtCommentWebModel. Only
 * the Content form declares IOException.
 */
package com.bh.services;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.pages.Comment;
import com.bh.models.dto.BhtCommentWebModel;

import java.io.IOException;

public interface CommentToModelConv {
    BhtCommentWebModel convertToModel(Comment comment);

    BhtCommentWebModel convertToModel(Content content) throws IOException;
}
