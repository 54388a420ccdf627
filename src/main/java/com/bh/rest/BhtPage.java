/*
 * Mutable title and link of the page a comment points to. For an attachment comment, the title is
 * the file name.
 */
package com.bh.rest;

public class BhtPage {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
