// Stand-in for Confluence's HttpContext: the stand-in host sets each request here for its thread.
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public class HttpContext {
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<>();

    public HttpServletRequest getRequest() {
        return request.get();
    }

    public void setRequest(HttpServletRequest request) {
        this.request.set(request);
    }
}
