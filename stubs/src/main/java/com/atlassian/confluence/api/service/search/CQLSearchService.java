// Stand-in for Confluence's CQLSearchService: answers "type=comment", optionally with ' and creator = "name"' (a quoted
// CQL string), with the comments of the stand-in host's site that the current user may view, or their count.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentBody;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.History;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.link.Link;
import com.atlassian.confluence.api.model.link.LinkType;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.model.people.Person;
import com.atlassian.confluence.api.model.web.Icon;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.Site;

public class CQLSearchService {
    /**
     * Only this one query form is understood and any other CQL throws IllegalArgumentException,
     * while Confluence parses the full CQL language.
     */
    private static final Pattern CQL = Pattern.compile("type=comment(?: and creator = \"((?:[^\"\\\\]|\\\\.)*)\")?");

    private final Site site;
    private final PermissionManager permissionManager;
    private final UserAccessor userAccessor;

    public CQLSearchService(Site site, PermissionManager permissionManager, UserAccessor userAccessor) {
        this.site = site;
        this.permissionManager = permissionManager;
        this.userAccessor = userAccessor;
    }

    /**
     * The expansions are ignored and every field of each result is filled, while Confluence leaves
     * fields that were not expanded collapsed.
     */
    public PageResponse<Content> searchContent(String cql, Expansion... expansions) {
        Matcher matcher = CQL.matcher(cql);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Unsupported CQL: " + cql);
        }
        String creator = matcher.group(1) == null ? null : matcher.group(1).replaceAll("\\\\(.)", "$1");
        List<Content> results = site.comments.stream()
                .filter(c -> !c.isDeleted() && (creator == null || c.author.equals(creator)))
                .filter(c -> permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, c.page))
                .map(this::toContent)
                .collect(Collectors.toList());
        return () -> results;
    }

    public int countContent(String cql) {
        return searchContent(cql).getResults().size();
    }

    private Content toContent(Comment comment) {
        ConfluenceUser user = comment.getCreator();
        Person person = new Person(user.getFullName(), user.getName(),
                new Icon(userAccessor.getUserProfilePicture(user).getUriReference()));
        Space space = new Space(comment.getSpace().getDisplayTitle());
        Content container = new Content(comment.getContainer().getDisplayTitle(), Map.of(), null, space, Map.of(), null,
                Map.of(LinkType.WEB_UI, new Link(comment.getContainer().getUrlPath())));
        return new Content(null, Map.of(ContentRepresentation.VIEW, new ContentBody(comment.body)),
                new History(comment.getCreationDate().toInstant().atOffset(ZoneOffset.UTC), person), space,
                Map.of("location", comment.isInlineComment() ? "inline" : "footer"), container, Map.of());
    }
}
