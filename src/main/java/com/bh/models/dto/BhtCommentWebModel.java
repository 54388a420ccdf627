/*
 * Mutable bean for one comment as shown on the web: its text, its author as a BhtCommentCreator,
 * its page as a BhtPage and everything else as plain strings. Every field starts null and is
 * filled only through the setters. The JSON that RestTest reads back uses the same names, such as
 * body, creator, page, type and location.
 */
package com.bh.models.dto;

import com.bh.rest.BhtCommentCreator;
import com.bh.rest.BhtPage;


public class BhtCommentWebModel {
    private String body;
    private BhtCommentCreator creator;
    private String space;
    private BhtPage page;
    /**
     * For a footer comment listed by space, RestTest receives footer here.
     */
    private String type;
    private String markedContent;
    private String status;
    private String link;
    /**
     * Kept as a string, not a date, so no format is checked or converted in this class.
     */
    private String creationDate;
    /**
     * For a footer comment found by the user search, RestTest receives footer here.
     */
    private String location;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public BhtCommentCreator getCreator() {
        return creator;
    }

    public void setCreator(BhtCommentCreator creator) {
        this.creator = creator;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public BhtPage getPage() {
        return page;
    }

    public void setPage(BhtPage page) {
        this.page = page;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMarkedContent() {
        return markedContent;
    }

    public void setMarkedContent(String markedContent) {
        this.markedContent = markedContent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
