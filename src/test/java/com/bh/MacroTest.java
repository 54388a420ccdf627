/*
 * Checks the pages-comments and attachments-comments macros by viewing pages as bob. It covers
 * which comments, attachments and participants they list, how parameters narrow the lists, and
 * what they show with no license, an invalid license, or a page bob cannot see. Most tests rewrite
 * page 2's body to hold a single macro and then view it. That body is never restored and the Host
 * is shared across the class, so each test sets the license first and builds the body it needs.
 */
package com.bh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.upm.api.license.PluginLicenseManager;

import org.junit.jupiter.api.Test;

import standin.Site;

class MacroTest extends HostTest {
    /**
     * The same message that the banner shows, so one page view can hold it twice.
     */
    private static final String NO_LICENSE = "BHT Comments Manager has no valid license.";

    // Views page Child as bob, its body holding only the macro with these parameters
    private static String viewMacro(String name, String... params) throws Exception {
        // For ("pages-comments", "page-title", "Home") the body becomes <ac:structured-macro
        // ac:name="pages-comments"><ac:parameter
        // ac:name="page-title">Home</ac:parameter></ac:structured-macro>.
        StringBuilder body = new StringBuilder("<ac:structured-macro ac:name=\"" + name + "\">");
        // params are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at the last name.
        for (int i = 0; i < params.length; i += 2) {
            body.append("<ac:parameter ac:name=\"").append(params[i]).append("\">").append(params[i + 1]).append("</ac:parameter>");
        }
        // Changes page 2 in place on the host's Site bean, and it stays changed after the test.
        host.getBean(Site.class).page(2).body = body.append("</ac:structured-macro>").toString();
        return get("bob", "/pages/viewpage.action?pageId=2");
    }

    @Test
    void pagesCommentsListsThePageAndItsDescendants() throws Exception {
        license(true);
        String page = get("bob", "/pages/viewpage.action?pageId=1");
        assertTrue(page.contains("<td>Bob Reader</td>"));
        assertTrue(page.contains("<td>Nice page</td>"));
        assertTrue(page.contains("<td>Child note</td>"));
        // Please fix this is an inline comment of page 1, as RestTest shows, so the default
        // listing leaves inline comments out.
        assertFalse(page.contains("Please fix this"));
        // Participants appear each once, in this exact order, separated by spaces.
        assertTrue(page.contains("Participants: Eve Outsider Bob Reader Sam Spaceadmin</p>"));
    }

    @Test
    void attachmentsCommentsListsUnresolvedCommentsOfThePageAttachments() throws Exception {
        license(true);
        String page = get("bob", "/pages/viewpage.action?pageId=1");
        // The table is captioned with the page title, which is Home for page 1.
        assertTrue(page.contains("<caption>Home</caption>"));
        assertTrue(page.contains("<td>spec.pdf</td>"));
        assertTrue(page.contains("<td>First draft</td>"));
        assertTrue(page.contains("<td>Attachment question</td>"));
        // Attachment answer is resolved, as the is-resolved case below shows, so the default list
        // of unresolved comments leaves it out.
        assertFalse(page.contains("Attachment answer"));
        assertFalse(page.contains("Deleted question"));
        // child.png belongs to a descendant, which stays out until include-descendents is set.
        assertFalse(page.contains("child.png"));
    }

    @Test
    void macrosShowTheNoLicenseViewWithoutAValidLicense() throws Exception {
        // Two ways to have no valid license: none at all, then one that reports an error. Each is
        // checked for both macros.
        host.getBean(PluginLicenseManager.class).setLicense(null);
        assertNoLicenseInBannerAndMacro(viewMacro("pages-comments"));
        assertNoLicenseInBannerAndMacro(viewMacro("attachments-comments"));
        license(false);
        assertNoLicenseInBannerAndMacro(viewMacro("pages-comments"));
        assertNoLicenseInBannerAndMacro(viewMacro("attachments-comments"));
    }

    private static void assertNoLicenseInBannerAndMacro(String page) {
        // Three pieces from split mean the message appears twice, once from the banner and once
        // from the macro, provided it is not the last text on the page.
        assertEquals(3, page.split(NO_LICENSE).length);
    }

    @Test
    void macrosOfAHiddenOrMissingPageSaySo() throws Exception {
        license(true);
        String noAccess = "You have no access to this page or it does not exist";
        // Secret is a page bob cannot see, and it gets the same message as a page that does not
        // exist.
        assertTrue(viewMacro("pages-comments", "page-title", "Secret").contains(noAccess));
        // DOC:Missing gives space and title in one value; the last case below passes them as
        // separate space and page-title parameters.
        assertTrue(viewMacro("pages-comments", "page-title", "DOC:Missing").contains(noAccess));
        assertTrue(viewMacro("attachments-comments", "page-title", "Secret").contains(noAccess));
        assertTrue(viewMacro("attachments-comments", "space", "DOC", "page-title", "Missing").contains(noAccess));
    }

    @Test
    void macrosIncludeDescendantsOnlyWhenAsked() throws Exception {
        license(true);
        assertFalse(viewMacro("pages-comments", "page-title", "Home").contains("Child note"));
        // The parameter must be spelled include-descendents as here; the value true turns it on.
        assertTrue(viewMacro("pages-comments", "page-title", "Home", "include-descendents", "true").contains("Child note"));
        String attachments = viewMacro("attachments-comments", "page-title", "Home", "inline", "true", "include-descendents", "true");
        assertTrue(attachments.contains("<td>child.png</td>"));
        assertTrue(attachments.contains("<td>Child attachment note</td>"));
        assertFalse(attachments.contains("secret.doc"));
    }

    @Test
    void inlineCommentsAreNarrowedToResolvedOrUnresolved() throws Exception {
        license(true);
        // inline-comments turns inline comments on, and inline-comments-type picks resolved or
        // unresolved. Lost marker counts as resolved.
        String resolved = viewMacro("pages-comments", "page-title", "Home", "inline-comments", "true", "inline-comments-type", "resolved");
        assertTrue(resolved.contains("<td>Done already</td>") && resolved.contains("<td>Lost marker</td>"));
        assertFalse(resolved.contains("Please fix this"));
        String unresolved = viewMacro("pages-comments", "page-title", "Home", "inline-comments", "true", "inline-comments-type", "unresolved");
        assertTrue(unresolved.contains("<td>Please fix this</td>") && unresolved.contains("<td>Why this?</td>"));
        assertFalse(unresolved.contains("Done already"));
        // For attachments the switch is is-resolved, not inline-comments-type. With true,
        // Attachment answer shows and Attachment question does not.
        String answered = viewMacro("attachments-comments", "page-title", "Home", "inline", "true", "is-resolved", "true");
        assertTrue(answered.contains("<td>Attachment answer</td>"));
        assertFalse(answered.contains("Attachment question"));
    }
}
