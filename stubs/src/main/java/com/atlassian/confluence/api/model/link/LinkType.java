// Stand-in for Confluence's LinkType: the stand-in search gives web UI links.
package com.atlassian.confluence.api.model.link;

public enum LinkType {
    WEB_UI
}
