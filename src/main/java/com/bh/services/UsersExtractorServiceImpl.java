/*
 * Collects the authors of comments without repeats, as a plain list.
 */
package com.bh.services;

import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class UsersExtractorServiceImpl implements UsersExtractorService {

    // The authors of the comments, each once, in order of first appearance
    @Override
    public List<ConfluenceUser> getUsers(List<Comment> comments) {
        // Repeats are judged by ConfluenceUser equals. A comment with no creator adds a single
        // null entry, since LinkedHashSet accepts null.
        Set<ConfluenceUser> users = new LinkedHashSet<>();
        for (Comment comment : comments) {
            users.add(comment.getCreator());
        }
        // Copied into an ArrayList so callers get a list they can index and change.
        return new ArrayList<>(users);
    }
}
