// The stand-in Confluence host's in-memory site: users, spaces, pages, attachments and comments read from a JSON site
// file into the stand-in types' public fields and linked to each other, and the rows of the plugin's entities.
package standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Jackson fills the lists from the file, then read links pages, then attachments, then comments,
 * so a comment's attachment already has its page; comment dates are daysAgo days before one shared
 * read time. Lookups scan their list and return the first match or null.
 */
public class Site {
    public List<ConfluenceUser> users = new ArrayList<>();
    public List<Space> spaces = new ArrayList<>();
    public List<Page> pages = new ArrayList<>();
    public List<Attachment> attachments = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public Map<String, List<Map<String, Object>>> entities = new LinkedHashMap<>();

    public static Site read(File file) throws IOException {
        Site site = new ObjectMapper().readValue(file, Site.class);
        Instant now = Instant.now();
        for (Page page : site.pages) {
            page.space = site.space(page.spaceKey);
            if (page.parentId != null) {
                site.page(page.parentId).children.add(page);
            }
        }
        for (Attachment attachment : site.attachments) {
            attachment.page = site.page(attachment.pageId);
            attachment.page.attachments.add(attachment);
        }
        for (Comment comment : site.comments) {
            Attachment attachment = comment.attachmentId == null ? null : site.find(site.attachments, comment.attachmentId);
            Page page = attachment == null ? site.page(comment.pageId) : attachment.page;
            comment.container = attachment == null ? page : attachment;
            comment.container.comments.add(comment);
            comment.page = page;
            comment.creator = site.user(comment.author);
            comment.creationDate = Date.from(now.minus(comment.daysAgo, ChronoUnit.DAYS));
            if (comment.parentId != null) {
                comment.parent = site.find(site.comments, comment.parentId);
                comment.parent.children.add(comment);
            }
        }
        return site;
    }

    public Page page(long id) {
        return find(pages, id);
    }

    public Space space(String key) {
        return spaces.stream().filter(s -> s.key.equals(key)).findFirst().orElse(null);
    }

    public ConfluenceUser user(String name) {
        return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    private <T extends ContentEntityObject> T find(List<T> contents, long id) {
        return contents.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }
}
