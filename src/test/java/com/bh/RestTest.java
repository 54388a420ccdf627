/*
 * Calls the plugin's REST resources under /rest/bht-comments/1.0 as bob or admin and checks the
 * results against the sample site. It covers comment counts, comment lists by space, page and
 * user, date windows, what each user may see, and the stored banner spaces. Lists are compared as
 * whole lists of comment bodies, so both content and order matter. Date bounds are built from
 * today with LocalDate, whose toString gives the ISO year-month-day form.
 */
package com.bh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RestTest extends HostTest {
    private static final String REST = "/rest/bht-comments/1.0";

    /**
     * Collects the body field of each element in array order; an element without body would throw
     * NullPointerException.
     */
    private static List<String> bodies(JsonNode comments) {
        List<String> bodies = new ArrayList<>();
        comments.forEach(c -> bodies.add(c.get("body").asText()));
        return bodies;
    }

    private static List<String> spaceComments(String user, String query) throws Exception {
        return bodies(json(user, REST + "/bht-comments/spaces?" + query));
    }

    @Test
    void countsFooterCommentsOfTheLastTwelveMonths() throws Exception {
        // Compared as raw text, so the key name and the space after the colon must match exactly.
        assertEquals("{\"size\": 6}", get("bob", REST + "/bht-comments/stats/footer-comments"));
    }

    @Test
    void countsInlineCommentsByStatus() throws Exception {
        // The 6 inline comments split into 4 unresolved and 2 resolved; the paths for these are
        // unres-comments and res-comments.
        assertEquals(6, json("bob", REST + "/bht-comments/stats/inline-comments").get("size").asInt());
        assertEquals(4, json("bob", REST + "/bht-comments/stats/unres-comments").get("size").asInt());
        assertEquals(2, json("bob", REST + "/bht-comments/stats/res-comments").get("size").asInt());
    }

    @Test
    void listsSpaceCommentsOfEachType() throws Exception {
        // The first Simple comment of DOC has type footer, so Simple means footer comments.
        JsonNode footer = json("bob", REST + "/bht-comments/spaces?spaceKeys=DOC&commentType=Simple").get(0);
        assertEquals("Nice page", footer.get("body").asText());
        assertEquals("Bob Reader", footer.get("creator").get("name").asText());
        assertEquals("Home", footer.get("page").get("title").asText());
        assertEquals("footer", footer.get("type").asText());
        List<String> simple = List.of("Nice page", "Thanks", "Child note");
        List<String> inline = List.of("Please fix this", "Fixed soon", "Why this?", "Done already", "Lost marker",
                "Child inline resolved");
        assertEquals(simple, spaceComments("bob", "spaceKeys=DOC&commentType=Simple"));
        assertEquals(inline, spaceComments("bob", "spaceKeys=DOC&commentType=Inline"));
        List<String> all = new ArrayList<>(simple);
        all.addAll(inline);
        // All lists the 3 footer bodies first and then the 6 inline ones, 9 in all.
        assertEquals(all, spaceComments("bob", "spaceKeys=DOC&commentType=All"));
        // Without commentType, the list is empty rather than holding every comment.
        assertEquals(List.of(), spaceComments("bob", "spaceKeys=DOC"));
    }

    @Test
    void spaceCommentsKeepToTheDateWindow() throws Exception {
        String window = "&dateFrom=" + LocalDate.now().minusDays(30) + "&dateTo=" + LocalDate.now().minusDays(1);
        // Old remark appears only inside an explicit window; without dates, as in
        // listsSpaceCommentsOfEachType, it is left out.
        assertEquals(List.of("Nice page", "Thanks", "Old remark", "Child note"),
                spaceComments("bob", "spaceKeys=DOC&commentType=Simple" + window));
        window = "&dateFrom=" + LocalDate.now().minusDays(30) + "&dateTo=" + LocalDate.now().minusDays(10);
        // Moving dateTo back to 10 days ago keeps only Old remark, so the other three fall after
        // that day.
        assertEquals(List.of("Old remark"), spaceComments("bob", "spaceKeys=DOC&commentType=Simple" + window));
        // An unparseable bound on either side gives an empty list.
        assertEquals(List.of(), spaceComments("bob", "spaceKeys=DOC&commentType=Simple&dateFrom=soon"));
        assertEquals(List.of(), spaceComments("bob", "spaceKeys=DOC&commentType=Simple&dateTo=soon"));
    }

    @Test
    void spaceCommentsOnlyOfViewablePages() throws Exception {
        // admin also gets Secret note, which bob does not see.
        assertEquals(List.of("Nice page", "Thanks", "Child note", "Secret note"),
                spaceComments("admin", "spaceKeys=DOC&commentType=Simple"));
        // spaceKeys takes a comma-separated list; adding DEV appends Dev note after DOC's
        // comments.
        assertEquals(List.of("Nice page", "Thanks", "Child note", "Dev note"),
                spaceComments("bob", "spaceKeys=DOC,DEV&commentType=Simple"));
        // With no spaceKeys, the result is empty.
        assertEquals(List.of(), spaceComments("bob", "commentType=All"));
    }

    @Test
    void listsCommentsOfAPageInsideItsWindow() throws Exception {
        // Page 1 alone gives its 2 footer and 5 inline comments, without Child note or Child
        // inline resolved from page Child.
        assertEquals(List.of("Nice page", "Thanks", "Please fix this", "Fixed soon", "Why this?", "Done already",
                "Lost marker"), bodies(json("bob", REST + "/bht-comments-pages/page?id=1&commentType=All")));
        // This resource names its bounds fromDate and toDate, unlike dateFrom and dateTo on the
        // space resource. It also returns Old remark without any commentType.
        assertEquals(List.of("Old remark"), bodies(json("bob", REST + "/bht-comments-pages/page?id=1&fromDate="
                + LocalDate.now().minusDays(30) + "&toDate=" + LocalDate.now().minusDays(10))));
        // A bad toDate gives the literal body [].
        assertEquals("[]", get("bob", REST + "/bht-comments-pages/page?id=1&toDate=soon"));
    }

    @Test
    void pageCommentsOfAHiddenOrMissingPageAreEmpty() throws Exception {
        assertEquals(List.of("Secret note"), bodies(json("admin", REST + "/bht-comments-pages/page?id=3")));
        // bob gets the same [] for a page he cannot see as for id 999, which does not exist.
        assertEquals("[]", get("bob", REST + "/bht-comments-pages/page?id=3"));
        assertEquals("[]", get("bob", REST + "/bht-comments-pages/page?id=999"));
    }

    @Test
    void listsCommentsOfAUserThroughTheSearch() throws Exception {
        // Uses request rather than get so the vendor header can be read as well as the body.
        HttpResponse<String> response = request("bob", REST + "/bht-comments/user?userName=sam");
        // orElse(null) turns a missing header into a failed comparison instead of an exception.
        assertEquals("BHT", response.headers().firstValue("vendor").orElse(null));
        JsonNode comments = new ObjectMapper().readTree(response.body());
        // sam's three comments in this order: a footer comment, an inline one, and one on an
        // attachment.
        assertEquals(List.of("Thanks", "Fixed soon", "Attachment answer"), bodies(comments));
        assertEquals("footer", comments.get(0).get("location").asText());
        assertEquals("Sam Spaceadmin", comments.get(0).get("creator").get("displayName").asText());
        // For the attachment comment, the page title is the attachment's file name.
        assertEquals("spec.pdf", comments.get(2).get("page").get("title").asText());
    }

    @Test
    void userNameWithAQuoteStaysInsideTheSearchString() throws Exception {
        // The encoded value is one user name holding quotes and the words or creator = sam. The
        // search must treat it as a single name, so it finds nobody and returns [] with status 200
        // instead of sam's comments.
        String userName = URLEncoder.encode("bob\" or creator = \"sam", StandardCharsets.UTF_8);
        HttpResponse<String> response = request("bob", REST + "/bht-comments/user?userName=" + userName);
        assertEquals(200, response.statusCode());
        assertEquals("[]", response.body());
    }

    @Test
    void listsTheSpacesOfTheBannerSetting() throws Exception {
        // Exact JSON text of the SpaceBannerModelDto list; DEV is the one stored space, with
        // display value hide.
        assertEquals("[{\"spaceKey\":\"DEV\",\"displayValue\":\"hide\"}]", get("bob", REST + "/bht-comments/panel/location"));
    }
}
