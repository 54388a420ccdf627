/*
 * Collects Confluence comments for the REST layer and turns each into a BhtCommentWebModel through
 * CommentToModelConv. Space and page queries first keep only pages the current user may view, then
 * filter comments by creation date. The date bounds are parsed as yyyy-MM-dd in the JVM time zone.
 * User queries instead run a CQL search and convert the returned Content. SimpleDateFormat is held
 * per thread because it is not thread-safe, while the immutable DateTimeFormatter is shared.
 */
package com.bh.services;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.Expansions;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.bh.models.dto.BhtCommentWebModel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BhtCommentsServiceImpl implements BhtCommentsService {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());
    ThreadLocal<SimpleDateFormat> formatterOld = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private final PageManager pageManager;
    private final PageService pageService;
    private final SpaceManager spaceManager;
    private final PermissionManager permissionManager;
    private final CommentToModelConv commentToModelConv;
    private final CQLSearchService cqlSearchService;

    @Autowired
    public BhtCommentsServiceImpl(final PageManager pageManager,
                                  final PageService pageService,
                                  final SpaceManager spaceManager,
                                  final PermissionManager permissionManager,
                                  final CommentToModelConv commentToModelConv,
                                  final CQLSearchService cqlSearchService ) {
        this.pageManager = pageManager;
        this.pageService = pageService;
        this.spaceManager = spaceManager;
        this.permissionManager = permissionManager;
        this.commentToModelConv = commentToModelConv;
        this.cqlSearchService = cqlSearchService;
    }

    @Override
    public List<BhtCommentWebModel> getSpaceComments(String spaceKeys, String commentType, String dateFrom, String dateTo) {

        // An empty key list returns before any date parsing or page loading.
        if (spaceKeys == null || spaceKeys.isEmpty())
        {
            return new ArrayList<>();
        }

        Date dateFromNew = null;
        Date dateToNew = null;

        if (dateFrom == null || dateFrom.isEmpty())
        {
            // With no lower bound, the window starts exactly seven days before now, keeping the
            // current time of day rather than starting at midnight.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            dateFromNew = cal.getTime();
        }
        else {
            try {
                // A dateFrom that fails to parse ends the whole query with an empty list.
                dateFromNew = formatterOld.get().parse(dateFrom);
            } catch (ParseException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        if (dateTo == null || dateTo.isEmpty())
        {
            dateToNew = new Date();
        }
        else {
            try {
                // The upper bound moves to midnight at the start of the next day, so the whole
                // named day counts. With dateTo set to day D, comments made up to the last instant
                // of D pass the before() test.
                Calendar cal = Calendar.getInstance();
                cal.setTime(formatterOld.get().parse(dateTo));
                cal.add(Calendar.DATE, 1);
                dateToNew = cal.getTime();
            } catch (ParseException e) {
                LOG.error(" [BHT Comments Manager] . Error getting Space" + spaceKeys + " comments: " + e.getMessage());
                return new ArrayList<>();
            }
        }
        final List<Page> allPages = new ArrayList<>();

        //get pages from spaces, filter by permissions

        String[] spaceKeysArr = spaceKeys.split(",");

        // Keys are split on commas exactly as given, so any surrounding spaces stay part of a key.
        // The pages of each space are loaded, and only those the current user may view are kept.
        for (String key: spaceKeysArr){
            List<Page> spacePages = pageManager.getPages(spaceManager.getSpace(key), true);

            for (Page page: spacePages){
                if (permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page))
                {
                    allPages.add(page);
                }
            }
        }

        // commentType is matched case-sensitively against All, Simple and Inline. Any other value,
        // including null, falls through to the empty list at the end.
        if ("All".equals(commentType))
        {
            List<Comment> allComments = new ArrayList<>();
            List<Comment> simpleComments = new ArrayList<>();
            List<Comment> inlineComments = new ArrayList<>();

            //get all footer comments

            for (Page page: allPages)
            {
                // Every non-inline comment counts as a footer comment, replies included, since no
                // parent check is made here.
                for (Comment comment: page.getComments()) {

                    if (!comment.isInlineComment()) {
                        simpleComments.add(comment);
                    }
                }
            }

            //get all inline comments

            for (Page page: allPages)
            {
                for (Comment comment: page.getComments()) {

                    if (comment.isInlineComment()) {

                        // Only top-level inline comments start a thread. Each is added followed by
                        // its direct children, so replies are reached through their parent rather
                        // than through the page's own list.
                        if (comment.getParent() == null) {
                            inlineComments.add(comment);

                            for (Comment child: comment.getChildren()) {
                                // Copies the thread's status onto each reply, so the converter
                                // reports the reply as resolved or unresolved like its thread.
                                // This changes the loaded Comment object in place.
                                child.setStatus(comment.getStatus());
                                inlineComments.add(child);
                            }
                        }
                    }
                }
            }

            // Footer comments come first in the result, followed by the inline threads in page
            // order.
            allComments.addAll(simpleComments);
            allComments.addAll(inlineComments);
            List<BhtCommentWebModel> returnComments = new ArrayList<>();

            for (Comment comment: allComments)
            {
                // Both bounds are exclusive, and each comment is tested on its own date. A reply
                // inside the window can therefore appear without the comment that opened its
                // thread.
                if (comment.getCreationDate().after(dateFromNew) && comment.getCreationDate().before(dateToNew)) {
                    returnComments.add(commentToModelConv.convertToModel(comment));
                }
            }

            return returnComments;
        }
        else if ("Simple".equals(commentType))
        {
            // Uses the same footer collection and date test as the All branch, without inline
            // comments.
            List<Comment> simpleComments = new ArrayList<>();

            for (Page page: allPages)
            {
                for (Comment comment: page.getComments()) {

                    if (!comment.isInlineComment()) {
                        simpleComments.add(comment);
                    }
                }
            }

            List<BhtCommentWebModel> returnComments = new ArrayList<>();

            for (Comment comment: simpleComments)
            {
                if (comment.getCreationDate().after(dateFromNew) && comment.getCreationDate().before(dateToNew)) {
                    returnComments.add(commentToModelConv.convertToModel(comment));
                }
            }

            return returnComments;
        }
        else if ("Inline".equals(commentType))
        {
            // Uses the same inline thread collection, status copying and date test as the All
            // branch, without footer comments.
            List<Comment> inlineComments = new ArrayList<>();

            for (Page page: allPages)
            {
                for (Comment comment: page.getComments()) {

                    if (comment.isInlineComment()) {

                        if (comment.getParent() == null) {
                            inlineComments.add(comment);

                            for (Comment child: comment.getChildren()) {
                                child.setStatus(comment.getStatus());
                                inlineComments.add(child);
                            }
                        }
                    }
                }
            }

            List<BhtCommentWebModel> returnComments = new ArrayList<>();

            for (Comment comment: inlineComments)
            {
                if (comment.getCreationDate().after(dateFromNew) && comment.getCreationDate().before(dateToNew)) {
                    returnComments.add(commentToModelConv.convertToModel(comment));
                }
            }

            return returnComments;
        }

        return new ArrayList<>();
    }

    @Override
    public List<Comment> getPageInlineComments(long pageId) {
        // Returns every inline comment of the page, replies included, with no permission or date
        // check.
        return pageService.getIdPageLocator(pageId).getPage().getComments().stream().filter(Comment::isInlineComment).collect(Collectors.toList());
    }

    @Override
    public List<Comment> getCommentsByDates(List<Comment> comments, String dateFrom, String dateTo) {
        List<Comment> commentList = new ArrayList<>();

        try {
            // Both strings are parsed as yyyy-MM-dd; if either fails, the error is logged and an
            // empty list is returned. Unlike the space query, dateTo is not moved forward a day,
            // so the window ends at the start of that day and leaves out comments made on it.
            Date fromDate = formatterOld.get().parse(dateFrom);
            Date toDate = formatterOld.get().parse(dateTo);
            comments.stream().filter(c -> c.getCreationDate().after(fromDate) && c.getCreationDate().before(toDate)).forEach(commentList::add);
        } catch (ParseException e) {
            LOG.error(" [BHT Comments Manager] . Error in method getCommentsByDates: " + e.getMessage());
        }
        return commentList;
    }

    @Override
    public List<BhtCommentWebModel> getPageComments(long pageId, String commentsType, String dateFrom, String dateTo) {
        // The page is looked up by id through the page service. A missing page, or one the current
        // user may not view, gives an empty list.
        final Page page = pageService.getIdPageLocator(pageId).getPage();
        final List<BhtCommentWebModel> models = new ArrayList<>();

        if (page == null || !permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
            return models;
        }

        final List<Comment> comments = page.getComments();

        if (comments != null) {
            try {
                // A missing or empty dateFrom, or one that contains a space, falls back to the
                // start of the day eight days ago in the JVM time zone.
                final Date dateFromDate = (dateFrom != null
                        && !dateFrom.equals("")
                        && !dateFrom.contains(" ")
                ) ? formatterOld.get().parse(dateFrom) : Date.from(LocalDate.now().minusDays(8).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());

                // A given dateTo ends the window at 01:01 on the following day, so comments from
                // the first minute after that midnight still pass. Without dateTo, the window ends
                // at the start of tomorrow and covers all of today.
                final Date dateToDate = (dateTo != null
                        && !dateTo.isEmpty()
                ) ? Date.from(LocalDate.parse(dateTo, formatter)
                        .plusDays(1).atTime(1, 1).atZone(ZoneId.systemDefault()).toInstant())
                        : Date.from(LocalDate.now().plusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());

                // Null comments and comments without a creation date are dropped before the
                // exclusive date test, so after() and before() never see null.
                comments.stream()
                        .filter(Objects::nonNull)
                        .filter(c -> Objects.nonNull(c.getCreationDate()))
                        .filter(c -> c.getCreationDate().after(dateFromDate) && c.getCreationDate().before(dateToDate))
                        .forEach(c -> models.add(commentToModelConv.convertToModel(c)));

            } catch (ParseException | DateTimeParseException e) {
                // dateFrom is parsed by SimpleDateFormat and dateTo by DateTimeFormatter, which is
                // why two exception types are caught. Either failure leaves the list empty,
                // because both dates are parsed before any comment is added.
                LOG.error(" [BHT Comments Manager] . Error parsing comment dates: " + e.getMessage());
            }
        }
        return models;
    }

    @Override
    public List<Content> getUserComments(String userName) {

        // Searches all comments whose creator matches the quoted name. It expands the body in view
        // form, the space, the container and the history, which the Content overload of the
        // converter reads.
        return cqlSearchService.searchContent(String.format("type=comment and creator = %s", quoteCql(userName)), new Expansion("body", Expansions.of("view")), new Expansion("space"), new Expansion("container"), new Expansion("history")).getResults();
    }

    @Override
    @Deprecated
    public List<Content> getFooterComments() {
        // Returns null rather than a list, so callers must handle null.
        return null;
    }

    @Override
    public List<BhtCommentWebModel> getUserBhtComments(String username) {
        List<Content> comments = cqlSearchService.searchContent(String.format("type=comment and creator = %s", quoteCql(username)), new Expansion("body", Expansions.of("view")), new Expansion("space"), new Expansion("container"), new Expansion("history")).getResults();

        // Each result goes through the Content overload. Its checked IOException is wrapped in a
        // RuntimeException so it can leave the lambda, which stops the whole conversion.
        return comments.stream().map(c -> {
            try {
                return commentToModelConv.convertToModel(c);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).collect(Collectors.toList());
    }

    @Override
    @Deprecated
    public List<Content> getInlineComments() {
        return null;
    }

    // Wraps a value as a quoted CQL string literal so it cannot alter the query
    private static String quoteCql(String value) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled: the input a"b becomes "a\"b". A null value becomes the text null inside quotes.
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

}
