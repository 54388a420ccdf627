// Stand-in for Confluence's PageResponse: the results of a search.
package com.atlassian.confluence.api.model.pagination;

import java.util.List;

public interface PageResponse<T> {
    List<T> getResults();
}
