// Stand-in for Confluence's CommentStatus: "open", "resolved" or "dangling", as the site file gives it.
package com.atlassian.confluence.pages;

public class CommentStatus {
    private final String value;

    public CommentStatus(String value) {
        this.value = value;
    }

    public boolean isResolved() {
        return "resolved".equals(value);
    }

    public boolean isDangling() {
        return "dangling".equals(value);
    }
}
