/*
 * Checks the page banner through HTTP page views against a Host built from the sample site. The
 * cases are: the simple and advanced panels with their counts, the defaults when nothing is
 * stored, the spaces the icon switcher picks, the no-license view, and the space-tools link.
 * Settings go straight into the stored PanelType and IconSwitcher, and the license into
 * PluginLicenseManager, before a page is fetched. This matters because all tests of the class
 * share one Host, which keeps whatever the previous test stored.
 */
package com.bh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bh.models.IconSwitcher;
import com.bh.models.PanelType;
import com.bh.services.AoModelsService;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Site;

class BannerTest extends HostTest {

    /**
     * Changes the rows that getPanelType and getIconSwitcher return, and saves each one. Because
     * those getters create a row on first read, this works even when nothing is stored yet.
     */
    private static void settings(String panelTypeValue, boolean displayMainDialog, String whatToDisplay) {
        PanelType panelType = host.getBean(AoModelsService.class).getPanelType();
        panelType.setPanelTypeValue(panelTypeValue);
        panelType.setDisplayMainDialog(displayMainDialog);
        panelType.save();
        IconSwitcher iconSwitcher = host.getBean(AoModelsService.class).getIconSwitcher();
        iconSwitcher.setWhatToDisplay(whatToDisplay);
        iconSwitcher.save();
    }

    /**
     * Matches the exact opening tag of the banner in bob's view of the page.
     */
    private static boolean bannerShows(int pageId) throws Exception {
        return get("bob", "/pages/viewpage.action?pageId=" + pageId).contains("<div class=\"bht-banner\">");
    }

    @Test
    void simplePanelShowsTheCounts() throws Exception {
        license(true);
        settings("Default", true, "always");
        String page = get("bob", "/pages/viewpage.action?pageId=1");
        assertTrue(page.contains("Footer comments: 4"));
        assertTrue(page.contains("Unresolved inline comments: 2"));
        assertTrue(page.contains("Resolved inline comments: 2"));
        assertTrue(page.contains("Unresolved attachment comments: 1"));
        assertTrue(page.contains("Resolved attachment comments: 1"));
        // The simple panel leaves out the first-comment lines that the advanced panel adds.
        assertFalse(page.contains("First unresolved comment"));
    }

    @Test
    void advancedPanelShowsTheFirstCommentsParticipantsAndLists() throws Exception {
        license(true);
        settings("Advanced", true, "always");
        // Addressed by space key and title instead of by id.
        String page = get("bob", "/pages/viewpage.action?spaceKey=DOC&title=Home");
        // split gives two pieces only when the text appears exactly once and not at the very end,
        // so the footer count is not printed twice.
        assertEquals(2, page.split("Footer comments: 4").length);
        assertTrue(page.contains("Unresolved inline comments: 2"));
        assertTrue(page.contains("First unresolved comment: Why this?"));
        assertTrue(page.contains("First resolved comment: Done already"));
        // The participant avatar carries the user's full name as alt text.
        assertTrue(page.contains("<img src=\"/images/sam.png\" alt=\"Sam Spaceadmin\""));
        assertTrue(page.contains("<li>Sam Spaceadmin: Fixed soon</li>"));
        // With the main dialog off, the advanced panel drops its lists, so no <li> is left
        // anywhere on page 1.
        settings("Advanced", false, "always");
        assertFalse(get("bob", "/pages/viewpage.action?pageId=1").contains("<li>"));
    }

    @Test
    void withNoSettingsStoredTheSimplePanelShowsEverywhere() throws Exception {
        // The shared host is set aside and restored in finally, so later tests run against it even
        // if an assertion here fails.
        Host sampleHost = host;
        Site site = Site.read(new File("stubs/site.json"));
        // With the entities emptied, nothing is stored, so the first page view makes
        // AoModelsServiceImpl store Default and always.
        site.entities.clear();
        // Swapping the static host field makes get and license in HostTest talk to this new host.
        host = new Host(site, 0);
        try {
            license(true);
            String page = get("bob", "/pages/viewpage.action?pageId=4");
            assertTrue(page.contains("<div class=\"bht-banner\">"));
            // With the defaults, the simple panel shows and the advanced one does not.
            assertFalse(page.contains("bht-banner-advanced"));
        } finally {
            host.stop();
            host = sampleHost;
        }
    }

    @Test
    void iconSwitcherChoosesTheSpacesThatShowTheBanner() throws Exception {
        license(true);
        settings("Default", true, "always");
        assertTrue(bannerShows(2) && bannerShows(4));
        // The space-tools links below show page 2 is in DOC and page 4 in DEV, and RestTest shows
        // DEV is the one listed space. So hide removes the banner from page 4 only, and display
        // shows it on page 4 only.
        settings("Default", true, "hide");
        assertTrue(bannerShows(2));
        assertFalse(bannerShows(4));
        settings("Default", true, "display");
        assertFalse(bannerShows(2));
        assertTrue(bannerShows(4));
    }

    @Test
    void bannerShowsTheNoLicenseViewWithoutALicense() throws Exception {
        // Here the license is cleared outright rather than made invalid. The page then carries the
        // no-license text and nothing with the bht-banner class.
        host.getBean(PluginLicenseManager.class).setLicense(null);
        settings("Default", true, "always");
        String page = get("bob", "/pages/viewpage.action?pageId=4");
        assertTrue(page.contains("BHT Comments Manager has no valid license."));
        assertFalse(page.contains("bht-banner"));
    }

    @Test
    void spaceToolsLinkShowsToAdminsOnly() throws Exception {
        // The expected link for space DOC, asking the REST list for every comment type.
        String link = "<a href=\"/rest/bht-comments/1.0/bht-comments/spaces?spaceKeys=DOC&commentType=All\">BHT Comments</a>";
        assertTrue(get("sam", "/pages/viewpage.action?pageId=2").contains(link));
        assertFalse(get("bob", "/pages/viewpage.action?pageId=2").contains("BHT Comments</a>"));
        // sam gets the link in DOC but not in DEV, bob gets it in neither, and admin gets it in
        // DEV too.
        assertFalse(get("sam", "/pages/viewpage.action?pageId=4").contains("BHT Comments</a>"));
        assertTrue(get("admin", "/pages/viewpage.action?pageId=4").contains("spaceKeys=DEV&commentType=All"));
        // Making eve a Confluence admin on the shared site is enough to give her the DEV link. The
        // change stays for any later test of this class.
        host.getBean(Site.class).user("eve").confluenceAdmin = true;
        assertTrue(get("eve", "/pages/viewpage.action?pageId=4").contains("spaceKeys=DEV&commentType=All"));
    }
}
