// Stand-in for the host's SpaceService: only imported by ConfluenceImports, so it holds nothing.
package com.atlassian.confluence.api.service.content;

public interface SpaceService {
}
