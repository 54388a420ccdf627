/*
 * Reports comment counts for the Confluence instance. One method asks the CQL search service for a
 * total of all comment content. The four other methods walk every space returned by the space
 * manager and fetch each page's comments from roughly the last twelve months. Each then counts the
 * comments that match its own filter: non-inline, inline, inline unresolved or inline resolved.
 * The class holds only the injected managers, so each call repeats the full walk and nothing is
 * cached between calls.
 */
package com.bh.services;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.spaces.SpaceManager;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommentsStatsServiceImpl implements CommentsStatsService {

    private final Logger LOG = LoggerFactory.getLogger(CommentsStatsServiceImpl.class);

    private final CQLSearchService cqlSearchService;
    private final CommentManager commentManager;
    private final SpaceManager spaceManager;
    private final PageManager pageManager;

    @Autowired
    public CommentsStatsServiceImpl(CQLSearchService cqlSearchService, 
                                    CommentManager commentManager,
                                    SpaceManager spaceManager,
                                    PageManager pageManager) {
        this.cqlSearchService = cqlSearchService;
        this.commentManager = commentManager;
        this.spaceManager = spaceManager;
        this.pageManager = pageManager;
    }
    
    @Override
    public int getAllCommentsSize() {
        // The count comes straight from a CQL query, so unlike the methods below it has no
        // twelve-month window and does not walk spaces or pages itself.
        return cqlSearchService.countContent("type=comment");
    }

    @Override
    public long getFooterCommentsSize() {
        // AtomicLong is used because a lambda cannot reassign a captured local variable.
        AtomicLong total = new AtomicLong(0);

        spaceManager.getAllSpaces().forEach(s -> {
            List<Page> pages = pageManager.getPages(s, true);
            pages.forEach(p -> {
                // The cutoff is midnight UTC on the same calendar day twelve months back, and
                // minusMonths moves a day the target month lacks to that month's last day. It is
                // rebuilt for every page, so a walk that crosses midnight can use two cutoffs.
                Date since = Date.from(LocalDate.now().minusMonths(12).atStartOfDay().toInstant(ZoneOffset.UTC));
                List<Comment> pageComments = commentManager.getPageComments(p.getId(),since,"");
                long count = pageComments.stream().filter(c -> !c.isInlineComment()).count();
                // addAndGet already adds the count and returns the new sum, and set stores that
                // same sum again, so the total grows by count exactly once per page.
                total.set(total.addAndGet(count));
            });
        });

        return total.get();
    }

    @Override
    public long getInlineCommentsSize() {
        AtomicLong total = new AtomicLong(0);

        spaceManager.getAllSpaces().forEach(s -> {
            List<Page> pages = pageManager.getPages(s, true);
            pages.forEach(p -> {
                Date since = Date.from(LocalDate.now().minusMonths(12).atStartOfDay().toInstant(ZoneOffset.UTC));
                List<Comment> pageComments = commentManager.getPageComments(p.getId(),since,"");
                long count = pageComments.stream().filter(c -> c.isInlineComment()).count();
                total.set(total.addAndGet(count));
            });
        });

        return total.get();
    }
    @Override
    public long getInlineUNRESCommentsSize() {
        AtomicLong total = new AtomicLong(0);

        spaceManager.getAllSpaces().forEach(s -> {
            List<Page> pages = pageManager.getPages(s, true);
            pages.forEach(p -> {
                Date since = Date.from(LocalDate.now().minusMonths(12).atStartOfDay().toInstant(ZoneOffset.UTC));
                List<Comment> pageComments = commentManager.getPageComments(p.getId(),since,"");
                // Unresolved means inline and not reported resolved by the comment status. The
                // filter in the next method counts the complementary inline set, so over the same
                // comments the two counts add up to the inline count.
                long count = pageComments.stream().filter(c -> c.isInlineComment() && !c.getStatus().isResolved()).count();
                total.set(total.addAndGet(count));
            });
        });

        return total.get();
    }
    
    @Override
    public long getInlineRESCommentsSize() {
        AtomicLong total = new AtomicLong(0);

        spaceManager.getAllSpaces().forEach(s -> {
            List<Page> pages = pageManager.getPages(s, true);
            pages.forEach(p -> {
                Date since = Date.from(LocalDate.now().minusMonths(12).atStartOfDay().toInstant(ZoneOffset.UTC));
                List<Comment> pageComments = commentManager.getPageComments(p.getId(),since,"");
                long count = pageComments.stream().filter(c -> c.isInlineComment() && c.getStatus().isResolved()).count();
                total.set(total.addAndGet(count));
            });
        });

        return total.get();
    }
}
