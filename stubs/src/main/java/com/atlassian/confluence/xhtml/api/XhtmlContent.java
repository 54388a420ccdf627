// Stand-in for the host's XhtmlContent: only imported by ConfluenceImports, so it holds nothing.
package com.atlassian.confluence.xhtml.api;

public interface XhtmlContent {
}
