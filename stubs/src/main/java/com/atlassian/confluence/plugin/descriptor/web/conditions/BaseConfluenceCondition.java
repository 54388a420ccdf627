// Stand-in for Confluence's BaseConfluenceCondition: asks its subclass with the context's "webInterfaceContext".
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

public abstract class BaseConfluenceCondition implements Condition {
    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay((WebInterfaceContext) context.get("webInterfaceContext"));
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext webInterfaceContext);
}
