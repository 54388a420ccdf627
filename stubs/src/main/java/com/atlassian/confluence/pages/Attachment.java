// Stand-in for Confluence's Attachment: a file on a page of the stand-in host's site, its title the file name.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Attachment extends ContentEntityObject {
    public long pageId;
    public String versionComment;
    public Page page;

    public String getFileName() {
        return title;
    }

    public Page getContainer() {
        return page;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public boolean isVersionCommentAvailable() {
        return versionComment != null && !versionComment.isEmpty();
    }

    @Override
    public String getUrlPath() {
        return "/download/attachments/" + pageId + "/" + title;
    }
}
