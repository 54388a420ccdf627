package com.bh.services;

import com.atlassian.confluence.pages.Comment;

import java.util.Comparator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MarkersServiceImpl implements MarkersService {

    // The comment whose inline marker stands first in the page body; comments whose marker is not there come after
    @Override
    public String getFirstComment(List<Comment> comments, String pageBody) {
        // Ties, such as several comments without a marker, go to the earliest in the list.
        return comments.stream()
                .min(Comparator.comparingInt(c -> markerPosition(c, pageBody)))
                .map(Comment::getBodyAsStringWithoutMarkup)
                .orElse("");
    }

    private int markerPosition(Comment comment, String pageBody) {
        String markerRef = comment.getProperties().getStringProperty("inline-marker-ref");
        // Matching the closing quote too keeps ref "ab" from hitting ac:ref="abc".
        int position = markerRef == null ? -1 : pageBody.indexOf("ac:ref=\"" + markerRef + "\"");
        // MAX_VALUE sorts missing markers after every found one.
        return position < 0 ? Integer.MAX_VALUE : position;
    }
}
